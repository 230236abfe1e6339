#!/bin/bash
# Run by the build (pom.xml) before compiling:
#  1. unpacks each AAR in target/aar, puts its classes.jar into target/classes, collects its res/ and package;
#  2. aapt makes R.java for the app's package and every --extra-packages name (final ids), and
#     target/resources.ap_, which Robolectric reads through test_config.properties;
#  3. gcc builds each stubs/native/NAME.c into target/native/libNAME.so (JNI stand-ins).
set -e
cd "$(dirname "$0")"
res=""; pk=""
mkdir -p target/classes target/generated-sources/r target/native
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
# the other R packages that the code imports besides the manifest's
pk="$pk:com.melnetor.faceeditor:com.cydelor.shop:com.cydelor.gallery:com.cydelor.share:com.melnetor.collage:com.melnetor.filter:com.cydelor.ad.common:com.cydelor.watermark"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${pk#:}" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "target/native/lib$n.so" "$c"
done

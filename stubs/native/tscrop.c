/*
 * Stand-in for the native crop library "tscrop" behind com.cydelor.engine.CropUtil: the crop
 * returns its input bytes unchanged.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_cydelor_engine_CropUtil_cropusebytes(JNIEnv *env, jclass cls, jbyteArray src,
        jint left, jint top, jint right, jint bottom, jint exif) {
    return src;
}

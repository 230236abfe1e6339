/*
 * Stand-in for the native face beautify library "facebeautify_4" behind com.melnetor.util.BeautyUtil
 * (com.cydelor.engine.MakeUpEngine loads it too). Beautifying leaves the pixels as they are and
 * finds one face in the middle of the picture: getFaceRect gives the middle half of the last
 * picture beautified.
 */
#include <jni.h>

static jint lastWidth = 0;
static jint lastHeight = 0;

JNIEXPORT void JNICALL Java_com_melnetor_util_BeautyUtil_beautifyBitmap(JNIEnv *env, jclass cls, jobject bitmap, jint level) {
    if (bitmap == NULL) return;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    lastWidth = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    lastHeight = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
}

JNIEXPORT void JNICALL Java_com_melnetor_util_BeautyUtil_beautifyNv21(JNIEnv *env, jclass cls, jbyteArray nv21,
        jint width, jint height, jint level, jobject face) {
    lastWidth = width;
    lastHeight = height;
}

JNIEXPORT jobject JNICALL Java_com_melnetor_util_BeautyUtil_getFaceRect(JNIEnv *env, jclass cls) {
    if (lastWidth <= 0 || lastHeight <= 0) return NULL;
    jclass rc = (*env)->FindClass(env, "android/graphics/Rect");
    jmethodID init = (*env)->GetMethodID(env, rc, "<init>", "(IIII)V");
    return (*env)->NewObject(env, rc, init, lastWidth / 4, lastHeight / 4, lastWidth * 3 / 4, lastHeight * 3 / 4);
}

JNIEXPORT void JNICALL Java_com_melnetor_util_BeautyUtil_beautifyUnInit(JNIEnv *env, jclass cls) {
    lastWidth = 0;
    lastHeight = 0;
}

JNIEXPORT void JNICALL Java_com_melnetor_util_BeautyUtil_setHighQuality(JNIEnv *env, jclass cls, jboolean high) {
}

JNIEXPORT void JNICALL Java_com_melnetor_util_BeautyUtil_beautifyUseBeauty4(JNIEnv *env, jclass cls, jboolean use) {
}

/*
 * Stand-in for the native makeup engine library "makeup" behind com.cydelor.engine.MakeUpEngine.
 * It keeps a copy of the source pixels under a non-zero handle, finds one face in the middle of the
 * image (or of the given rectangle) with 77 landmarks laid out in proportion to it, and leaves the
 * pixels as they are: every result is the source image.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint width;
    jint height;
    jint *pixels;
} Session;

static void copy_pixels(JNIEnv *env, jobject bitmap, jboolean write, Session *s) {
    if (bitmap == NULL || s == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (write) {
        if (w > s->width) w = s->width;
        if (h > s->height) h = s->height;
    } else {
        s->width = w;
        s->height = h;
        free(s->pixels);
        s->pixels = calloc((size_t) w * h + 1, sizeof(jint));
    }
    if (w <= 0 || h <= 0) return;
    jintArray array = (*env)->NewIntArray(env, s->width * h);
    if (array == NULL) return;
    const char *name = write ? "setPixels" : "getPixels";
    jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
    if (write) (*env)->SetIntArrayRegion(env, array, 0, s->width * h, s->pixels);
    (*env)->CallVoidMethod(env, bitmap, m, array, 0, s->width, 0, 0, w, h);
    if (!write && !(*env)->ExceptionCheck(env))
        (*env)->GetIntArrayRegion(env, array, 0, s->width * h, s->pixels);
    (*env)->DeleteLocalRef(env, array);
}

#define SESSION(handle) ((Session *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL Java_com_cydelor_engine_MakeUpEngine_init(JNIEnv *env, jobject self, jobject src) {
    Session *s = calloc(1, sizeof(Session));
    copy_pixels(env, src, JNI_FALSE, s);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_unInit(JNIEnv *env, jobject self, jlong handle) {
    Session *s = SESSION(handle);
    if (s != NULL) {
        free(s->pixels);
        free(s);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_engine_MakeUpEngine_detectFace(JNIEnv *env, jobject self, jlong handle,
        jobjectArray coords, jobject rect, jintArray detectRect, jint isBeauty) {
    Session *s = SESSION(handle);
    if (s == NULL || s->width <= 0 || s->height <= 0) return 0;
    jint left = s->width / 4, top = s->height / 4, right = s->width * 3 / 4, bottom = s->height * 3 / 4;
    if (rect != NULL) {
        jclass rc = (*env)->GetObjectClass(env, rect);
        left = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, rc, "left", "I"));
        top = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, rc, "top", "I"));
        right = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, rc, "right", "I"));
        bottom = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, rc, "bottom", "I"));
    }
    if (detectRect != NULL && (*env)->GetArrayLength(env, detectRect) >= 4) {
        jint box[4] = {left, top, bottom, right};
        (*env)->SetIntArrayRegion(env, detectRect, 0, 4, box);
    }
    if (coords != NULL) {
        jclass pc = (*env)->FindClass(env, "android/graphics/Point");
        jmethodID ctor = (*env)->GetMethodID(env, pc, "<init>", "(II)V");
        jsize n = (*env)->GetArrayLength(env, coords);
        /* 77 points on an 11 x 7 grid spread over the face box */
        for (jsize i = 0; i < n; i++) {
            jint x = left + (jint) ((2 * (i % 11) + 1) * (long) (right - left) / 22);
            jint y = top + (jint) ((2 * (i / 11 % 7) + 1) * (long) (bottom - top) / 14);
            jobject p = (*env)->NewObject(env, pc, ctor, x, y);
            (*env)->SetObjectArrayElement(env, coords, i, p);
            (*env)->DeleteLocalRef(env, p);
        }
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_faceBeaty(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_refineFacialLandmark(JNIEnv *env, jobject self, jlong handle,
        jobjectArray old, jobjectArray refine, jint size) {
    if (old == NULL || refine == NULL) return;
    jsize n = (*env)->GetArrayLength(env, refine);
    for (jsize i = 0; i < size && i < n && i < (*env)->GetArrayLength(env, old); i++)
        (*env)->SetObjectArrayElement(env, refine, i, (*env)->GetObjectArrayElement(env, old, i));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFirstLut(JNIEnv *env, jobject self, jlong handle, jobject sc) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFacePart(JNIEnv *env, jobject self, jlong handle,
        jobject sc, jobject ele) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupFacePartWithDst(JNIEnv *env, jobject self, jlong handle,
        jobject sc, jobject ele, jobject dst) {
    copy_pixels(env, dst, JNI_TRUE, SESSION(handle));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupLastLutWithOutDst(JNIEnv *env, jobject self, jlong handle,
        jobject sc) {
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_makeupLastLut(JNIEnv *env, jobject self, jlong handle,
        jobject dst, jobject sc) {
    copy_pixels(env, dst, JNI_TRUE, SESSION(handle));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getOri(JNIEnv *env, jclass cls, jlong handle, jobject dst) {
    copy_pixels(env, dst, JNI_TRUE, SESSION(handle));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_getDst(JNIEnv *env, jclass cls, jlong handle, jobject dst) {
    copy_pixels(env, dst, JNI_TRUE, SESSION(handle));
}

JNIEXPORT void JNICALL Java_com_cydelor_engine_MakeUpEngine_restorepng(JNIEnv *env, jclass cls, jobject dst) {
}

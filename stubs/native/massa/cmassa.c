/*
 * Stand-in for the Massa-K scales library "cmassa" (a serial-port driver that cannot be had here):
 * the four JNI functions of ru.zalnera.massa.MassaNative. The scales' weight is read from a text
 * file, named by the Java system property stubs.massa.file (default massa_weight.txt in the working
 * directory): the weight in grams, then optionally the word "unstable" while it settles. A port
 * opens while that file exists; a measurement fails once it is gone.
 * Build (README): gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux"
 *                     -o <dir>/libcmassa.so stubs/native/massa/cmassa.c
 * and put <dir> on java.library.path (LD_LIBRARY_PATH=<dir>).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DIVISION_1_G 1

struct scales {
    char file[4096];
    char port[64];
    int open;
};

/* The weight file named by the system property stubs.massa.file, as the JVM holds it now. */
static void weight_file(JNIEnv *env, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "stubs.massa.file"), (*env)->NewStringUTF(env, "massa_weight.txt"));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jlong JNICALL Java_ru_zalnera_massa_MassaNative_initializeLibrary(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct scales));
}

JNIEXPORT jboolean JNICALL Java_ru_zalnera_massa_MassaNative_openConnection(JNIEnv *env, jclass cls,
        jlong ptr, jstring port) {
    struct scales *s = (struct scales *) (intptr_t) ptr;
    weight_file(env, s->file, sizeof s->file);
    FILE *f = fopen(s->file, "r");
    if (f == NULL) {
        return JNI_FALSE;
    }
    fclose(f);
    const char *chars = (*env)->GetStringUTFChars(env, port, NULL);
    snprintf(s->port, sizeof s->port, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, port, chars);
    s->open = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_ru_zalnera_massa_MassaNative_closeConnection(JNIEnv *env, jclass cls, jlong ptr) {
    ((struct scales *) (intptr_t) ptr)->open = 0;
}

/* measurements: {stable 1/0, weight in divisions, division code}; 0 on success. */
JNIEXPORT jlong JNICALL Java_ru_zalnera_massa_MassaNative_getMeasurements(JNIEnv *env, jclass cls,
        jlong ptr, jlongArray measurements) {
    struct scales *s = (struct scales *) (intptr_t) ptr;
    if (!s->open) {
        return 1;
    }
    FILE *f = fopen(s->file, "r");
    if (f == NULL) {
        return 2;
    }
    long grams;
    char state[32] = "";
    int read = fscanf(f, "%ld %31s", &grams, state);
    fclose(f);
    if (read < 1) {
        return 3;
    }
    jlong values[3] = {strcmp(state, "unstable") != 0, grams, DIVISION_1_G};
    (*env)->SetLongArrayRegion(env, measurements, 0, 3, values);
    return 0;
}

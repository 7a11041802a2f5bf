/*
 * Stand-in for the controller's operating system: the agent entry of the stand-in library.
 * HotSpot looks up the natives of boot classes in agent libraries, so the library is loaded with
 * -agentpath; at load it keeps a copy of the process environment as the system environment.
 */
#include <jni.h>
#include <stdlib.h>
#include "standin.h"

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    environ_snapshot();
    return JNI_OK;
}

int standin_throw(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c)
        (*env)->ThrowNew(env, c, msg);
    return 0;
}

jobjectArray standin_strings(JNIEnv *env, char **strs, int count)
{
    jobjectArray a = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, strs[i]);
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(strs[i]);
    }
    free(strs);
    return a;
}

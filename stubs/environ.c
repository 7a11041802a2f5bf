/*
 * Stand-in for the controller's operating system: the process environment of
 * com.dallelor.system.JANOS. The table is the JVM's own process environment (setenv, environ), so
 * TZ set here is the zone the clock natives read; the system environment is a copy taken when the
 * stand-in loads. Blocks are "name=value\0" entries ended by an empty entry.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "standin.h"

extern char **environ;
pthread_mutex_t standin_env_lock = PTHREAD_MUTEX_INITIALIZER;
static char *snapshot;
static size_t snapshot_size;

/* Copies environ into a new block; call under standin_env_lock or before threads start. */
static char *env_block(size_t *size)
{
    size_t n = 1;
    for (char **e = environ; *e; e++)
        n += strlen(*e) + 1;
    char *b = malloc(n), *p = b;
    for (char **e = environ; *e; e++)
        p = stpcpy(p, *e) + 1;
    *p = 0;
    *size = n;
    return b;
}

void environ_snapshot(void)
{
    snapshot = env_block(&snapshot_size);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_JANOS_getCurrEnv(JNIEnv *env, jclass c, jint type)
{
    size_t n = snapshot_size;
    char *b = type == 1 ? snapshot : NULL;
    if (type == 0) {
        pthread_mutex_lock(&standin_env_lock);
        b = env_block(&n);
        pthread_mutex_unlock(&standin_env_lock);
    }
    if (!b)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (jbyte *)b);
    if (b != snapshot)
        free(b);
    return a;
}

/* Sets name to value; a null value removes the entry. */
JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_setCurrEnv(JNIEnv *env, jclass c, jstring name, jstring value)
{
    if (!name) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return;
    }
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    pthread_mutex_lock(&standin_env_lock);
    if (v)
        setenv(n, v, 1);
    else
        unsetenv(n);
    pthread_mutex_unlock(&standin_env_lock);
    if (v)
        (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

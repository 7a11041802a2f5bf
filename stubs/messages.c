/*
 * Stand-in for the controller's operating system: the system message bus behind
 * com.dallelor.system.MessagePump. One queue for the whole JVM: a posted frame (the bytes the
 * library packed) is delivered once, to the next getSystemMsg of any open pump, which blocks until
 * one arrives. Closing a pump releases its waiting readers with null.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "standin.h"

struct frame { struct frame *next; int len; unsigned char data[]; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t arrived = PTHREAD_COND_INITIALIZER;
static struct frame *head, *tail;
static unsigned char *pumps;    /* open flag of each pump; handle = index + 1 */
static jlong npumps;

static int is_open(jlong h)
{
    return h > 0 && h <= npumps && pumps[h - 1];
}

void message_post(const void *data, int len)
{
    struct frame *f = malloc(sizeof *f + len);
    f->next = NULL;
    f->len = len;
    memcpy(f->data, data, len);
    pthread_mutex_lock(&lock);
    if (tail)
        tail->next = f;
    else
        head = f;
    tail = f;
    pthread_cond_broadcast(&arrived);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_MessagePump_openMessagePump(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    unsigned char *p = realloc(pumps, npumps + 1);
    jlong h = 0;
    if (p) {
        pumps = p;
        pumps[npumps++] = 1;
        h = npumps;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MessagePump_closeMessagePump(JNIEnv *env, jclass c, jlong h)
{
    pthread_mutex_lock(&lock);
    if (is_open(h))
        pumps[h - 1] = 0;
    pthread_cond_broadcast(&arrived);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_MessagePump_getSystemMsg(JNIEnv *env, jclass c, jlong h)
{
    pthread_mutex_lock(&lock);
    while (is_open(h) && !head)
        pthread_cond_wait(&arrived, &lock);
    struct frame *f = is_open(h) ? head : NULL;
    if (f && !(head = f->next))
        tail = NULL;
    pthread_mutex_unlock(&lock);
    if (!f)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, f->len);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, f->len, (jbyte *)f->data);
    free(f);
    return a;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_MessagePump_putSystemMsg(JNIEnv *env, jclass c, jlong h, jbyteArray msg)
{
    pthread_mutex_lock(&lock);
    int open = is_open(h);
    pthread_mutex_unlock(&lock);
    if (!open || !msg)
        return JNI_FALSE;
    jsize len = (*env)->GetArrayLength(env, msg);
    jbyte *b = (*env)->GetByteArrayElements(env, msg, NULL);
    message_post(b, len);
    (*env)->ReleaseByteArrayElements(env, msg, b, JNI_ABORT);
    return JNI_TRUE;
}

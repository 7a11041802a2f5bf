/*
 * Stand-in for the controller's operating system: the I/O log of com.dallelor.system.Iolog. The
 * digital I/O (dio.c) records every change of the outputs and of the inputs with its time,
 * changed-bit mask and new states in a ring of the latest LOG_SIZE changes a side. A handle holds
 * the snapshot its last refresh took, newest first.
 */
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include "standin.h"

#define LOG_SIZE 4096

typedef struct {
    long long time;
    unsigned mask, states;
} entry;

typedef struct {
    int used, n[2];
    long long time, seq;
    entry *ev[2];
} snapshot;

static entry ring[2][LOG_SIZE]; /* [0] outputs, [1] inputs */
static long long total[2], seq;
static snapshot *snaps;
static int snap_count;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t log_changed = PTHREAD_COND_INITIALIZER;

static void push(int side, long long time, unsigned mask, unsigned states)
{
    if (mask)
        ring[side][total[side]++ % LOG_SIZE] = (entry){time, mask, states};
}

void iolog_record(long long time, unsigned out_mask, unsigned outputs, unsigned in_mask, unsigned inputs)
{
    pthread_mutex_lock(&log_lock);
    push(0, time, out_mask, outputs);
    push(1, time, in_mask, inputs);
    seq++;
    pthread_cond_broadcast(&log_changed);
    pthread_mutex_unlock(&log_lock);
}

static snapshot *find(int h)
{
    return h > 0 && h <= snap_count && snaps[h - 1].used ? &snaps[h - 1] : NULL;
}

/* Takes a snapshot for the handle; log_lock held. */
static void take(snapshot *s)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    s->time = tv.tv_sec * 1000LL + tv.tv_usec / 1000;
    s->seq = seq;
    for (int side = 0; side < 2; side++) {
        int n = total[side] < LOG_SIZE ? total[side] : LOG_SIZE;
        s->ev[side] = realloc(s->ev[side], (n ? n : 1) * sizeof(entry));
        for (int i = 0; i < n; i++)
            s->ev[side][i] = ring[side][(total[side] - 1 - i) % LOG_SIZE];
        s->n[side] = n;
    }
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Iolog_iolog_1open(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&log_lock);
    int h = 0;
    while (h < snap_count && snaps[h].used)
        h++;
    if (h == snap_count) {
        snaps = realloc(snaps, ++snap_count * sizeof *snaps);
        memset(&snaps[h], 0, sizeof *snaps);
    }
    snaps[h].used = 1;
    pthread_mutex_unlock(&log_lock);
    return h + 1;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Iolog_iolog_1refresh(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    if (s)
        take(s);
    pthread_mutex_unlock(&log_lock);
}

/* Waits up to timeout ms for a change after the handle's last snapshot, then takes a snapshot. */
JNIEXPORT void JNICALL Java_com_dallelor_system_Iolog_iolog_1filter(JNIEnv *env, jclass c, jint h, jlong timeout)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    long long end = tv.tv_sec * 1000000LL + tv.tv_usec + (timeout > 0 ? timeout : 0) * 1000;
    struct timespec ts = {end / 1000000, end % 1000000 * 1000};
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    while (s && seq == s->seq && pthread_cond_timedwait(&log_changed, &log_lock, &ts) != ETIMEDOUT)
        s = find(h);
    if (s)
        take(s);
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Iolog_iolog_1release(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    if (s) {
        free(s->ev[0]);
        free(s->ev[1]);
        memset(s, 0, sizeof *s);
    }
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Iolog_iolog_1time(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    jlong t = s ? s->time : 0;
    pthread_mutex_unlock(&log_lock);
    return t;
}

static jobject new_event(JNIEnv *env, entry *e)
{
    jclass c = (*env)->FindClass(env, "com/dallelor/system/IoEvent");
    jobject o = (*env)->AllocObject(env, c);
    if (o) {
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, "timestamp", "J"), e->time);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "mask", "I"), e->mask);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "states", "I"), e->states);
    }
    return o;
}

JNIEXPORT jobjectArray JNICALL Java_com_dallelor_system_Iolog_iolog_1events(JNIEnv *env, jclass c, jint h, jboolean input, jint length)
{
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    int n = s ? s->n[input != 0] : 0;
    if (length > 0 && length < n)
        n = length;
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/dallelor/system/IoEvent"), NULL);
    for (int i = 0; a && i < n; i++) {
        jobject o = new_event(env, &s->ev[input != 0][i]);
        (*env)->SetObjectArrayElement(env, a, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    pthread_mutex_unlock(&log_lock);
    return a;
}

/* Times of the changes of one channel, newest first: edges 0 falling, 1 rising, 2 any. */
JNIEXPORT jlongArray JNICALL Java_com_dallelor_system_Iolog_iolog_1marks(JNIEnv *env, jclass c, jint h, jint line, jboolean input, jint edges, jint count)
{
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    int n = s ? s->n[input != 0] : 0, k = 0;
    jlong *marks = malloc((n ? n : 1) * sizeof(jlong));
    unsigned b = (unsigned)line < 32 ? 1u << line : 0;
    for (int i = 0; i < n && (count <= 0 || k < count); i++) {
        entry *e = &s->ev[input != 0][i];
        if (e->mask & b && (edges == 2 || edges == ((e->states & b) != 0)))
            marks[k++] = e->time;
    }
    pthread_mutex_unlock(&log_lock);
    jlongArray a = (*env)->NewLongArray(env, k);
    if (a)
        (*env)->SetLongArrayRegion(env, a, 0, k, marks);
    free(marks);
    return a;
}

/* The newest event of the snapshot at that time, or null. */
JNIEXPORT jobject JNICALL Java_com_dallelor_system_Iolog_iolog_1entry(JNIEnv *env, jclass c, jint h, jlong time, jboolean input)
{
    jobject o = NULL;
    pthread_mutex_lock(&log_lock);
    snapshot *s = find(h);
    for (int i = 0; s && !o && i < s->n[input != 0]; i++)
        if (s->ev[input != 0][i].time == time)
            o = new_event(env, &s->ev[input != 0][i]);
    pthread_mutex_unlock(&log_lock);
    return o;
}

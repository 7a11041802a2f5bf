/*
 * Stand-in for the controller's operating system: application watchdogs behind
 * com.dallelor.system.Watchdog and WatchdogThread. One timer thread per JVM watches the active
 * watchdogs; one that is not refreshed within its duration triggers once: it is marked triggered,
 * and with action WDT_EVENT its waiting listener thread wakes, with WDT_MESSAGE an SM_WATCHDOG
 * system message carrying its text is posted. The other actions would act on the whole
 * controller; here they only mark the watchdog. Codes are the numbers Watchdog passes:
 * commands 0 delete, 1 activate, 2 deactivate, 3 refresh; settings 1 duration, 2 triggered
 * (query only), 3 action; text 1.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "standin.h"

#define WDT_MESSAGE 5
#define WDT_EVENT 6
#define SM_WATCHDOG 0x11

struct wd {
    int bound, action, duration, armed, triggered, event;
    char *text;
    long long deadline;     /* monotonic ms */
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t tick, notify = PTHREAD_COND_INITIALIZER;
static struct wd *wds;      /* handle = index + 1; slots are never reused */
static int nwds;
static jweak *stops;        /* the WatchdogThreads asked to stop that have not seen it yet */
static int nstops;
static int timer_started;

static long long now_ms(clockid_t clk)
{
    struct timespec ts;
    clock_gettime(clk, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* The bound watchdog of the handle, or NULL. */
static struct wd *find(jint h)
{
    return h > 0 && h <= nwds && wds[h - 1].bound ? &wds[h - 1] : NULL;
}

static void put_be(unsigned char *p, unsigned long long v, int n)
{
    while (n--)
        p[n] = v & 0xFF, v >>= 8;
}

static void fire(int i)
{
    struct wd *w = &wds[i];
    w->armed = 0;
    w->triggered = 1;
    if (w->action == WDT_EVENT) {
        w->event = 1;
        pthread_cond_broadcast(&notify);
    } else if (w->action == WDT_MESSAGE) {
        int len = w->text ? strlen(w->text) : 0;
        unsigned char *f = calloc(1, 36 + len);
        put_be(f + 8, i + 1, 4);
        put_be(f + 12, now_ms(CLOCK_REALTIME), 8);
        put_be(f + 28, SM_WATCHDOG, 4);
        put_be(f + 32, len, 4);
        if (len)
            memcpy(f + 36, w->text, len);
        message_post(f, 36 + len);
        free(f);
    }
}

static void *timer(void *arg)
{
    pthread_mutex_lock(&lock);
    for (;;) {
        long long now = now_ms(CLOCK_MONOTONIC), next = -1;
        for (int i = 0; i < nwds; i++) {
            if (wds[i].armed && wds[i].deadline <= now)
                fire(i);
            else if (wds[i].armed && (next < 0 || wds[i].deadline < next))
                next = wds[i].deadline;
        }
        if (next < 0) {
            pthread_cond_wait(&tick, &lock);
        } else {
            struct timespec ts = { next / 1000, next % 1000 * 1000000 };
            pthread_cond_timedwait(&tick, &lock, &ts);
        }
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Watchdog_WDbind(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    if (!timer_started) {
        pthread_condattr_t a;
        pthread_condattr_init(&a);
        pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
        pthread_cond_init(&tick, &a);
        pthread_t t;
        timer_started = !pthread_create(&t, NULL, timer, NULL);
        if (timer_started)
            pthread_detach(t);
    }
    struct wd *p = realloc(wds, (nwds + 1) * sizeof *p);
    jint h = 0;
    if (p) {
        wds = p;
        memset(&wds[nwds], 0, sizeof *p);
        wds[nwds++].bound = 1;
        h = nwds;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Watchdog_WDdefine(JNIEnv *env, jclass c, jint cmd, jbyteArray bytes, jint h)
{
    jsize len = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    char *s = calloc(1, len + 1);
    if (bytes)
        (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)s);
    pthread_mutex_lock(&lock);
    struct wd *w = find(h);
    if (w && cmd == 1) {
        free(w->text);
        w->text = s;
        s = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(s);
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_Watchdog_WDtext(JNIEnv *env, jclass c, jint cmd, jint h)
{
    pthread_mutex_lock(&lock);
    struct wd *w = find(h);
    char *s = w && cmd == 1 && w->text ? strdup(w->text) : NULL;
    pthread_mutex_unlock(&lock);
    jstring r = s ? (*env)->NewStringUTF(env, s) : NULL;
    free(s);
    return r;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Watchdog_WDset(JNIEnv *env, jclass c, jint cmd, jint val, jint h)
{
    pthread_mutex_lock(&lock);
    struct wd *w = find(h);
    if (w && cmd == 1)
        w->duration = val;
    else if (w && cmd == 3)
        w->action = val;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Watchdog_WDquery(JNIEnv *env, jclass c, jint cmd, jint h)
{
    pthread_mutex_lock(&lock);
    struct wd *w = find(h);
    jint r = !w ? 0 : cmd == 1 ? w->duration : cmd == 2 ? w->triggered : cmd == 3 ? w->action : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Watchdog_WDcommand(JNIEnv *env, jclass c, jint cmd, jint h)
{
    pthread_mutex_lock(&lock);
    struct wd *w = find(h);
    if (w && cmd == 0) {
        free(w->text);
        w->text = NULL;
        w->bound = w->armed = 0;
    } else if (w && (cmd == 1 || (cmd == 3 && w->armed))) {
        if (cmd == 1)
            w->triggered = 0;
        w->armed = 1;
        w->deadline = now_ms(CLOCK_MONOTONIC) + w->duration;
        pthread_cond_signal(&tick);
    } else if (w && cmd == 2) {
        w->armed = 0;
    }
    pthread_mutex_unlock(&lock);
}

/* Blocks until the watchdog of the handle signals an event (true) or a stop is asked of this
 * thread (false). */
JNIEXPORT jboolean JNICALL Java_com_dallelor_system_WatchdogThread_waitOnWatchdogNotify(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    int i;
    for (;;) {
        for (i = 0; i < nstops && !(*env)->IsSameObject(env, stops[i], self); i++)
            ;
        if (i < nstops || (h > 0 && h <= nwds && wds[h - 1].event))
            break;
        pthread_cond_wait(&notify, &lock);
    }
    jboolean r = i == nstops;
    if (h > 0 && h <= nwds)
        wds[h - 1].event = 0;
    if (!r) {
        (*env)->DeleteWeakGlobalRef(env, stops[i]);
        stops[i] = stops[--nstops];
    }
    pthread_mutex_unlock(&lock);
    return r;
}

/* Releases the wait of this thread; kept pending for it when it does not wait yet. */
JNIEXPORT void JNICALL Java_com_dallelor_system_WatchdogThread_stopWatchdogNotify(JNIEnv *env, jobject self, jint h)
{
    pthread_mutex_lock(&lock);
    /* drops the stops of threads that ended without waiting again and have been collected */
    for (int i = 0; i < nstops;)
        if ((*env)->IsSameObject(env, stops[i], NULL)) {
            (*env)->DeleteWeakGlobalRef(env, stops[i]);
            stops[i] = stops[--nstops];
        } else
            i++;
    jweak *p = realloc(stops, (nstops + 1) * sizeof *p);
    if (p) {
        stops = p;
        stops[nstops++] = (*env)->NewWeakGlobalRef(env, self);
    }
    pthread_cond_broadcast(&notify);
    pthread_mutex_unlock(&lock);
}

/*
 * Stand-in for the controller's operating system: processes and system services of
 * com.dallelor.system.JANOS, taken from the host: its processes (/proc, signals), commands run by
 * /bin/sh in the current environment, a table of registered process names, syslog lines on the
 * JVM's standard error, and the ^C switch and the status LED as state only.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>
#include "standin.h"

extern char **environ;

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getProcessID(JNIEnv *env, jclass c)
{
    return (jint)getpid();
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_JANOS_getProcessName(JNIEnv *env, jclass c, jint id)
{
    char path[64], name[256] = "";
    snprintf(path, sizeof path, "/proc/%d/comm", (int)id);
    FILE *f = fopen(path, "r");
    if (f) {
        if (fgets(name, sizeof name, f))
            name[strcspn(name, "\n")] = 0;
        fclose(f);
    }
    return f ? (*env)->NewStringUTF(env, name) : NULL;
}

/* The host's process ids in ascending order (free them); count in *n. */
static int *process_ids(int *n)
{
    int *ids = NULL;
    *n = 0;
    DIR *d = opendir("/proc");
    struct dirent *e;
    while (d && (e = readdir(d))) {
        if (!isdigit((unsigned char)e->d_name[0]))
            continue;
        ids = realloc(ids, (*n + 1) * sizeof *ids);
        ids[(*n)++] = atoi(e->d_name);
    }
    if (d)
        closedir(d);
    for (int i = 1; i < *n; i++)
        for (int j = i; j > 0 && ids[j - 1] > ids[j]; j--) {
            int t = ids[j];
            ids[j] = ids[j - 1];
            ids[j - 1] = t;
        }
    return ids;
}

static jintArray int_array(JNIEnv *env, const int *v, int n)
{
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)v);
    return a;
}

JNIEXPORT jintArray JNICALL Java_com_dallelor_system_JANOS_getProcessIDs(JNIEnv *env, jclass c)
{
    int n, *ids = process_ids(&n);
    jintArray a = int_array(env, ids, n);
    free(ids);
    return a;
}

/* The names of the processes, in the order of getProcessIDs; "" for one gone meanwhile. */
JNIEXPORT jobjectArray JNICALL Java_com_dallelor_system_JANOS_getProcessTable(JNIEnv *env, jclass c)
{
    int n, *ids = process_ids(&n);
    jstring empty = (*env)->NewStringUTF(env, "");
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), empty);
    for (int i = 0; i < n; i++) {
        jstring s = Java_com_dallelor_system_JANOS_getProcessName(env, c, ids[i]);
        if (s) {
            (*env)->SetObjectArrayElement(env, a, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    free(ids);
    return a;
}

/* Running: the process exists and is not a zombie. */
JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isProcessRunning(JNIEnv *env, jclass c, jint id)
{
    char path[64], stat[512] = "";
    snprintf(path, sizeof path, "/proc/%d/stat", (int)id);
    FILE *f = id > 0 ? fopen(path, "r") : NULL;
    if (!f)
        return JNI_FALSE;
    size_t n = fread(stat, 1, sizeof stat - 1, f);
    fclose(f);
    stat[n] = 0;
    char *p = strrchr(stat, ')');
    return p && p[1] && p[2] != 'Z' && p[2] != 'X';
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_killProcess(JNIEnv *env, jclass c, jint id)
{
    if (id > 0)
        kill((pid_t)id, SIGTERM);
}

static void *reap(void *pid)
{
    waitpid((pid_t)(long)pid, NULL, 0);
    return NULL;
}

/* Runs /bin/sh -c cmd in the current environment; waits for it unless nowait. */
JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_exec(JNIEnv *env, jclass c, jstring cmd, jboolean nowait)
{
    if (!cmd) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return;
    }
    const char *s = (*env)->GetStringUTFChars(env, cmd, NULL);
    char *argv[] = {"sh", "-c", (char *)s, NULL};
    pid_t pid;
    pthread_mutex_lock(&standin_env_lock);
    int r = posix_spawn(&pid, "/bin/sh", NULL, NULL, argv, environ);
    pthread_mutex_unlock(&standin_env_lock);
    (*env)->ReleaseStringUTFChars(env, cmd, s);
    if (r)
        return;
    pthread_t t;
    if (!nowait)
        waitpid(pid, NULL, 0);
    else if (!pthread_create(&t, NULL, reap, (void *)(long)pid))
        pthread_detach(t);
}

/* Registered names, each with the process that registered it. */
static struct registration {
    char *name;
    int pid;
} *registered;
static int registered_count;
static pthread_mutex_t registered_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_registerProcess(JNIEnv *env, jclass c, jstring name)
{
    if (!name)
        return standin_throw(env, "java/lang/NullPointerException", NULL);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int pid = getpid(), i;
    pthread_mutex_lock(&registered_lock);
    for (i = 0; i < registered_count; i++)
        if (registered[i].pid == pid && !strcmp(registered[i].name, n))
            break;
    if (i == registered_count) {
        registered = realloc(registered, (registered_count + 1) * sizeof *registered);
        registered[registered_count++] = (struct registration){strdup(n), pid};
    }
    pthread_mutex_unlock(&registered_lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return pid;
}

/* The running processes registered under name. */
JNIEXPORT jintArray JNICALL Java_com_dallelor_system_JANOS_getRegistered(JNIEnv *env, jclass c, jstring name)
{
    if (!name)
        return standin_throw(env, "java/lang/NullPointerException", NULL), NULL;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&registered_lock);
    int *pids = malloc((registered_count + 1) * sizeof *pids), count = 0;
    for (int i = 0; i < registered_count; i++)
        if (!strcmp(registered[i].name, n) && Java_com_dallelor_system_JANOS_isProcessRunning(env, c, registered[i].pid))
            pids[count++] = registered[i].pid;
    pthread_mutex_unlock(&registered_lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    jintArray a = int_array(env, pids, count);
    free(pids);
    return a;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_countRegistered(JNIEnv *env, jclass c, jstring name)
{
    jintArray a = Java_com_dallelor_system_JANOS_getRegistered(env, c, name);
    return a ? (*env)->GetArrayLength(env, a) : 0;
}

static jboolean ctrl_c = JNI_TRUE;

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_setCtrlC(JNIEnv *env, jclass c, jboolean onoff)
{
    ctrl_c = onoff;
}

/* The status LED: busy until the end of the last pattern given (monotonic ms). */
static long long led_busy_until;

static long long monotonic_millis(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void led_run(long long ms)
{
    led_busy_until = monotonic_millis() + (ms > 0 ? ms : 0);
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isbusyStatusLED(JNIEnv *env, jclass c)
{
    return monotonic_millis() < led_busy_until;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_flashStatusLED(JNIEnv *env, jclass c)
{
    led_run(100);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_pulseStatusLED(JNIEnv *env, jclass c, jint count, jint on, jint off)
{
    led_run((long long)count * ((long long)on + off));
}

/* Morse at speed words a minute: a unit of 1200/speed ms; '.' 1 unit on, '-' 3, each followed
 * by a unit off; ' ' a word gap. */
JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_morseStatusLED(JNIEnv *env, jclass c, jstring morse, jint speed)
{
    if (!morse) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return;
    }
    const char *m = (*env)->GetStringUTFChars(env, morse, NULL);
    long long units = 0;
    for (const char *p = m; *p; p++)
        units += *p == '.' ? 2 : *p == '-' ? 4 : *p == ' ' ? 6 : 0;
    (*env)->ReleaseStringUTFChars(env, morse, m);
    led_run(units * 1200 / (speed > 0 ? speed : 1));
}

/* One line on System.err: the level's name, the destinations (bits 1 local, 2 remote, 4 boot). */
JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_logmessage(JNIEnv *env, jclass c, jstring msg, jint priority, jint type)
{
    static const char *levels[] = {"EMERGENCY", "ALERT", "CRITICAL", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG"};
    char level[16], *line;
    snprintf(level, sizeof level, "%s", priority >= 0 && priority < 8 ? levels[priority] : "");
    if (!*level)
        snprintf(level, sizeof level, "LEVEL%d", (int)priority);
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    if (asprintf(&line, "syslog %s to%s%s%s%s: %s", level, type & 1 ? " local" : "", type & 2 ? " remote" : "",
                 type & 4 ? " boot" : "", type & 7 ? "" : " none", m ? m : "null") < 0)
        line = NULL;
    if (m)
        (*env)->ReleaseStringUTFChars(env, msg, m);
    if (!line)
        return;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jstring s = (*env)->NewStringUTF(env, line);
    free(line);
    jmethodID println = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/PrintStream"), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, s);
}

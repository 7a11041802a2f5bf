/*
 * Stand-in for the controller's operating system: the clock and the time zones
 * (com.dallelor.system.Timebase, java.util.TimeZone). Time comes from the host's clock, moved by an
 * offset that setCurrentTime keeps; zones come from the host's zoneinfo, read through the POSIX
 * rule at the end of each TZif file and through the C library, or from an ID that is a POSIX rule.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include "standin.h"

#define ZONEINFO "/usr/share/zoneinfo"
#define NTP_OFFSET_MS 2208988800000LL

static long long clock_offset;

static long long host_millis(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static long long uptime_micros(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_BOOTTIME, &ts);
    return ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_uptimeMillis(JNIEnv *env, jclass c)
{
    return uptime_micros() / 1000;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_uptimeMicros(JNIEnv *env, jclass c)
{
    return uptime_micros();
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_Timebase_getTimeZone(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&standin_env_lock);
    const char *tz = getenv("TZ");
    jstring s = (*env)->NewStringUTF(env, tz && *tz ? tz : "UTC");
    pthread_mutex_unlock(&standin_env_lock);
    return s;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_currentTimeMillis(JNIEnv *env, jclass c)
{
    return host_millis() + clock_offset;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_currentTimeRTC(JNIEnv *env, jclass c)
{
    return host_millis();
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Timebase_setCurrentTime(JNIEnv *env, jclass c, jlong t)
{
    clock_offset = t - host_millis();
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_currentTimeOffset(JNIEnv *env, jclass c)
{
    return clock_offset;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_convertFromNTP(JNIEnv *env, jclass c, jlong t)
{
    return t - NTP_OFFSET_MS;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_convertToNTP(JNIEnv *env, jclass c, jlong t)
{
    return t + NTP_OFFSET_MS;
}

/* Copies a Java byte[] into a NUL-terminated C string (free it). */
static char *zone_name(JNIEnv *env, jbyteArray b)
{
    jsize n = (*env)->GetArrayLength(env, b);
    char *s = calloc(n + 1, 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)s);
    return s;
}

/* Sets the C library's zone to tz (a zoneinfo ID or a POSIX string) under standin_env_lock; the
 * old TZ is returned for zone_end. */
static char *zone_begin(const char *tz)
{
    pthread_mutex_lock(&standin_env_lock);
    const char *old = getenv("TZ");
    char *saved = old ? strdup(old) : NULL;
    setenv("TZ", tz, 1);
    tzset();
    return saved;
}

static void zone_end(char *saved)
{
    if (saved)
        setenv("TZ", saved, 1);
    else
        unsetenv("TZ");
    tzset();
    free(saved);
    pthread_mutex_unlock(&standin_env_lock);
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_Timebase_tz_1isDST(JNIEnv *env, jclass c, jlong t, jbyteArray tz)
{
    char *name = zone_name(env, tz);
    char *saved = zone_begin(name);
    time_t secs = (time_t)(t / 1000);
    struct tm tm;
    localtime_r(&secs, &tm);
    zone_end(saved);
    free(name);
    return tm.tm_isdst > 0;
}

static int zone_rule(const char *id, char *buf, size_t size);
static const char *skip_name(const char *p);
static const char *read_offset(const char *p, int *secs);

/* The DST name of the zone's present rule (of its zoneinfo file, else of tz as a POSIX string). */
JNIEXPORT jstring JNICALL Java_com_dallelor_system_Timebase_tz_1DSTnam(JNIEnv *env, jclass c, jbyteArray tz)
{
    char *name = zone_name(env, tz), rule[256], dst[256];
    int secs;
    const char *p = read_offset(skip_name(zone_rule(name, rule, sizeof rule) ? rule : name), &secs);
    const char *e = *p == ',' ? p : skip_name(p);
    if (*p == '<')
        p++, e--;
    snprintf(dst, sizeof dst, "%.*s", (int)(e - p), p);
    free(name);
    return (*env)->NewStringUTF(env, dst);
}

/* Reads the POSIX rule string at the end of a TZif file into buf; returns 0 when the file is not
 * a zone. */
static int zone_rule(const char *id, char *buf, size_t size)
{
    char path[512];
    if (!*id || strstr(id, "..") || snprintf(path, sizeof path, ZONEINFO "/%s", id) >= (int)sizeof path)
        return 0;
    FILE *f = fopen(path, "rb");
    if (!f)
        return 0;
    char magic[4];
    int ok = fread(magic, 1, 4, f) == 4 && !memcmp(magic, "TZif", 4);
    if (ok && fseek(f, -(long)(size - 1), SEEK_END) != 0)
        fseek(f, 4, SEEK_SET);
    size_t n = ok ? fread(buf, 1, size - 1, f) : 0;
    fclose(f);
    if (n < 2 || buf[n - 1] != '\n')
        return 0;
    buf[n - 1] = 0;
    char *nl = memrchr(buf, '\n', n - 1);
    if (!nl)
        return 0;
    memmove(buf, nl + 1, strlen(nl + 1) + 1);
    return 1;
}

static const char *skip_name(const char *p)
{
    if (*p == '<') {
        const char *e = strchr(p, '>');
        return e ? e + 1 : p + strlen(p);
    }
    while ((*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z'))
        p++;
    return p;
}

/* [+-]hh[:mm[:ss]] in seconds */
static const char *read_offset(const char *p, int *secs)
{
    int sign = 1, part = 0, v[3] = {0, 0, 0};
    if (*p == '+' || *p == '-')
        sign = *p++ == '-' ? -1 : 1;
    while (part < 3) {
        v[part] = (int)strtol(p, (char **)&p, 10);
        if (*p != ':')
            break;
        p++;
        part++;
    }
    *secs = sign * (v[0] * 3600 + v[1] * 60 + v[2]);
    return p;
}

/* One transition: Mm.w.d, Jn or n, then [/time]; gives month 1-12, day, day-of-week (1 = Sunday,
 * 0 for an exact day) and minutes. */
static const char *read_change(const char *p, int *r)
{
    static const int mdays[12] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int secs = 7200;
    if (*p == 'M') {
        int m = (int)strtol(p + 1, (char **)&p, 10);
        int w = (int)strtol(p + 1, (char **)&p, 10);
        int d = (int)strtol(p + 1, (char **)&p, 10);
        r[0] = m;
        r[1] = w == 5 ? mdays[m - 1] - 6 : 1 + (w - 1) * 7;
        r[2] = d + 1;
    } else {
        int julian = *p == 'J';
        int n = (int)strtol(p + julian, (char **)&p, 10);
        if (!julian)
            n++;
        int m = 0;
        while (m < 11 && n > mdays[m])
            n -= mdays[m++];
        r[0] = m + 1;
        r[1] = n;
        r[2] = 0;
    }
    if (*p == '/')
        p = read_offset(p + 1, &secs);
    /* A time outside 0-24 h (POSIX allows -167 to 167 h) moves the day and weekday instead. */
    int shift = (secs - (secs < 0 ? 86399 : 0)) / 86400;
    r[1] += shift;
    if (r[2])
        r[2] = ((r[2] - 1 + shift) % 7 + 7) % 7 + 1;
    r[3] = (secs - shift * 86400) / 60;
    return p;
}

/* The present rule of the zone's zoneinfo file, else with posix set of an id that is a name
 * followed by an offset, as a POSIX string. */
static int zone_load(const char *id, int posix, jint *r)
{
    char rule[256];
    const char *p = skip_name(id);
    if (zone_rule(id, rule, sizeof rule))
        p = skip_name(rule);
    else if (!posix || p == id || !*p || !strchr("+-0123456789", *p))
        return 0;
    memset(r, 0, 9 * sizeof *r);
    int secs;
    p = read_offset(p, &secs);
    r[0] = -secs / 60;
    if (*p && *p != ',')
        p = skip_name(p);
    int dst = secs - 3600;
    if (*p && *p != ',')
        p = read_offset(p, &dst);
    if (*p == ',') {
        p = read_change(p + 1, r + 1);
        if (*p == ',')
            read_change(p + 1, r + 5);
    }
    /* DST behind standard time (Europe/Dublin): the DST time is the standard one, in the months
     * between the end and the start. */
    if (dst > secs && r[2]) {
        jint start[4];
        memcpy(start, r + 1, sizeof start);
        memcpy(r + 1, r + 5, sizeof start);
        memcpy(r + 5, start, sizeof start);
        r[0] = -dst / 60;
    }
    return 1;
}

JNIEXPORT jintArray JNICALL Java_java_util_TimeZone_tz_1load(JNIEnv *env, jclass c, jbyteArray tz)
{
    char *name = zone_name(env, tz);
    jint r[9];
    int ok = zone_load(name, 1, r);
    free(name);
    if (!ok)
        return NULL;
    jintArray a = (*env)->NewIntArray(env, 9);
    (*env)->SetIntArrayRegion(env, a, 0, 9, r);
    return a;
}

/* Collects the zone IDs below dir (relative to ZONEINFO) whose raw offset is minutes, or all of
 * them when all is set. */
static void zone_walk(const char *dir, int all, int minutes, char ***ids, int *count)
{
    char path[512];
    snprintf(path, sizeof path, ZONEINFO "/%s", dir);
    DIR *d = opendir(path);
    if (!d)
        return;
    struct dirent *e;
    while ((e = readdir(d))) {
        char id[512];
        struct stat st;
        if (e->d_name[0] == '.' || (!*dir && (!strcmp(e->d_name, "posix") || !strcmp(e->d_name, "right"))))
            continue;
        snprintf(id, sizeof id, "%s%s%s", dir, *dir ? "/" : "", e->d_name);
        snprintf(path, sizeof path, ZONEINFO "/%s", id);
        if (stat(path, &st) != 0)
            continue;
        if (S_ISDIR(st.st_mode)) {
            zone_walk(id, all, minutes, ids, count);
            continue;
        }
        jint r[9];
        if (!zone_load(id, 0, r) || (!all && r[0] != minutes) || !strcmp(id, "posixrules") || !strcmp(id, "localtime"))
            continue;
        *ids = realloc(*ids, (*count + 1) * sizeof **ids);
        (*ids)[(*count)++] = strdup(id);
    }
    closedir(d);
}

static int compare_ids(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

static jobjectArray zone_ids(JNIEnv *env, int all, int minutes)
{
    char **ids = NULL;
    int count = 0;
    zone_walk("", all, minutes, &ids, &count);
    qsort(ids, count, sizeof *ids, compare_ids);
    return standin_strings(env, ids, count);
}

JNIEXPORT jobjectArray JNICALL Java_java_util_TimeZone_tz_1getAvailableIDs(JNIEnv *env, jclass c)
{
    return zone_ids(env, 1, 0);
}

JNIEXPORT jobjectArray JNICALL Java_java_util_TimeZone_tz_1getOffsetIDs(JNIEnv *env, jclass c, jint minutes)
{
    return zone_ids(env, 0, minutes);
}

/*
 * Stand-in for the controller's operating system: the registry of com.dallelor.system.JANOS, an
 * in-memory table of named string settings, each with the time it was last set. Names are paths
 * with '/' between levels; the keys under a key are the names that continue it past a '/'.
 * getRegistryKey gives the names at and under a key, getRegistryList the next level of keys under
 * it; setRegistryKey sets "name=value" items (the properties format) under a key.
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include "standin.h"

typedef struct {
    char *name;
    char *value;
    long long modified;
} setting;

static setting *settings;
static int setting_count;
static pthread_mutex_t registry_lock = PTHREAD_MUTEX_INITIALIZER;

static setting *find_setting(const char *name)
{
    for (int i = 0; i < setting_count; i++)
        if (!strcmp(settings[i].name, name))
            return &settings[i];
    return NULL;
}

void registry_set(const char *name, const char *value)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    pthread_mutex_lock(&registry_lock);
    setting *s = find_setting(name);
    if (!s) {
        settings = realloc(settings, (setting_count + 1) * sizeof *settings);
        s = &settings[setting_count++];
        s->name = strdup(name);
        s->value = NULL;
    }
    free(s->value);
    s->value = strdup(value);
    s->modified = tv.tv_sec * 1000LL + tv.tv_usec / 1000;
    pthread_mutex_unlock(&registry_lock);
}

/* The value of a setting as a new Java string, or NULL when it is not set. */
static jstring registry_get(JNIEnv *env, jstring key)
{
    if (!key)
        return NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&registry_lock);
    setting *s = find_setting(k);
    jstring v = s ? (*env)->NewStringUTF(env, s->value) : NULL;
    pthread_mutex_unlock(&registry_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return v;
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_JANOS_getRegistryString(JNIEnv *env, jclass c, jstring key, jstring deflt)
{
    jstring v = registry_get(env, key);
    return v ? v : deflt;
}

/* Parses the setting with the named static parse method of a boxing class; 0 when absent or
 * unparsable. */
static int registry_parse(JNIEnv *env, jstring key, const char *cls, const char *method, const char *sig, jvalue *out)
{
    jstring v = registry_get(env, key);
    if (!v)
        return 0;
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, c, method, sig);
    if (sig[strlen(sig) - 1] == 'Z')
        out->z = (*env)->CallStaticBooleanMethod(env, c, m, v);
    else if (sig[strlen(sig) - 1] == 'I')
        out->i = (*env)->CallStaticIntMethod(env, c, m, v);
    else
        out->d = (*env)->CallStaticDoubleMethod(env, c, m, v);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_getRegistryBoolean(JNIEnv *env, jclass c, jstring key, jboolean deflt)
{
    jvalue v;
    return registry_parse(env, key, "java/lang/Boolean", "parseBoolean", "(Ljava/lang/String;)Z", &v) ? v.z : deflt;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getRegistryInt(JNIEnv *env, jclass c, jstring key, jint deflt)
{
    jvalue v;
    return registry_parse(env, key, "java/lang/Integer", "parseInt", "(Ljava/lang/String;)I", &v) ? v.i : deflt;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_system_JANOS_getRegistryDouble(JNIEnv *env, jclass c, jstring key, jdouble deflt)
{
    jvalue v;
    return registry_parse(env, key, "java/lang/Double", "parseDouble", "(Ljava/lang/String;)D", &v) ? v.d : deflt;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_setRegistryString(JNIEnv *env, jclass c, jstring key, jstring value)
{
    if (!key || !value)
        return JNI_FALSE;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    registry_set(k, v);
    (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_JANOS_getRegistryLastModified(JNIEnv *env, jclass c, jstring key)
{
    if (!key)
        return 0;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&registry_lock);
    setting *s = find_setting(k);
    jlong t = s ? s->modified : 0;
    pthread_mutex_unlock(&registry_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return t;
}

static int compare_names(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* The names at and under key (all), or the distinct next levels of the keys under it, sorted. */
static jobjectArray registry_names(JNIEnv *env, jstring key, int all)
{
    if (!key)
        return standin_throw(env, "java/lang/NullPointerException", NULL), NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    size_t n = strlen(k);
    while (n && k[n - 1] == '/')
        n--;
    pthread_mutex_lock(&registry_lock);
    char **names = malloc((setting_count + 1) * sizeof *names);
    int count = 0;
    for (int i = 0; i < setting_count; i++) {
        const char *name = settings[i].name;
        int at = n && !strncmp(name, k, n) && !name[n];
        if (n && (strncmp(name, k, n) || name[n] != '/') && !(all && at))
            continue;
        const char *rest = name + n + (n > 0);
        if (all)
            names[count++] = strdup(name);
        else if (*rest)
            names[count++] = strndup(rest, strcspn(rest, "/"));
    }
    pthread_mutex_unlock(&registry_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    qsort(names, count, sizeof *names, compare_names);
    int distinct = 0;
    for (int i = 0; i < count; i++)
        if (!distinct || strcmp(names[i], names[distinct - 1]))
            names[distinct++] = names[i];
        else
            free(names[i]);
    return standin_strings(env, names, distinct);
}

JNIEXPORT jobjectArray JNICALL Java_com_dallelor_system_JANOS_getRegistryKey(JNIEnv *env, jclass c, jstring key)
{
    return registry_names(env, key, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_dallelor_system_JANOS_getRegistryList(JNIEnv *env, jclass c, jstring key)
{
    return registry_names(env, key, 0);
}

/* Sets key/name to value for each "name=value" item; false when an item is null or has no '='. */
JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_setRegistryKey(JNIEnv *env, jclass c, jstring key, jobjectArray values)
{
    if (!key || !values)
        return JNI_FALSE;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jboolean ok = JNI_TRUE;
    for (jsize i = 0; i < (*env)->GetArrayLength(env, values); i++) {
        jstring item = (*env)->GetObjectArrayElement(env, values, i);
        const char *v = item ? (*env)->GetStringUTFChars(env, item, NULL) : NULL;
        const char *eq = v ? strchr(v, '=') : NULL;
        if (eq) {
            char *name;
            if (asprintf(&name, "%s%s%.*s", k, *k ? "/" : "", (int)(eq - v), v) >= 0) {
                registry_set(name, eq + 1);
                free(name);
            }
        } else
            ok = JNI_FALSE;
        if (v)
            (*env)->ReleaseStringUTFChars(env, item, v);
        (*env)->DeleteLocalRef(env, item);
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    return ok;
}

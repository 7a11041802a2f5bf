/*
 * Stand-in for the controller's operating system: JSON documents (java.util.Json and
 * JsonEnumerator). Each handle names a cJSON document kept in memory until jsondel; values go to
 * Java as strings (numbers as their text), Booleans, or the JSON text of nested objects and arrays.
 */
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <cjson/cJSON.h>
#include "standin.h"

static cJSON **docs;
static int doc_count;
static pthread_mutex_t json_lock = PTHREAD_MUTEX_INITIALIZER;

/* The document of a handle (index + 1), or NULL. Callers hold json_lock. */
static cJSON *doc(jint h)
{
    return h > 0 && h <= doc_count ? docs[h - 1] : NULL;
}

static jint add_doc(JNIEnv *env, cJSON *d)
{
    if (!d)
        return standin_throw(env, "java/lang/IllegalArgumentException", "not a JSON document");
    pthread_mutex_lock(&json_lock);
    int i = 0;
    while (i < doc_count && docs[i])
        i++;
    if (i == doc_count)
        docs = realloc(docs, ++doc_count * sizeof *docs);
    docs[i] = d;
    pthread_mutex_unlock(&json_lock);
    return i + 1;
}

static jstring new_string(JNIEnv *env, const char *s)
{
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* A value as jsonget gives it. */
static jobject to_java(JNIEnv *env, const cJSON *v)
{
    char buf[32];
    if (cJSON_IsString(v))
        return new_string(env, v->valuestring);
    if (cJSON_IsNumber(v)) {
        double d = v->valuedouble;
        if (d == floor(d) && fabs(d) < 1e18)
            snprintf(buf, sizeof buf, "%lld", (long long)d);
        else {
            snprintf(buf, sizeof buf, "%.15g", d);
            if (strtod(buf, NULL) != d)
                snprintf(buf, sizeof buf, "%.17g", d);
        }
        return new_string(env, buf);
    }
    if (cJSON_IsBool(v)) {
        jclass c = (*env)->FindClass(env, "java/lang/Boolean");
        jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(Z)Ljava/lang/Boolean;");
        return (*env)->CallStaticObjectMethod(env, c, m, (jboolean)cJSON_IsTrue(v));
    }
    if (cJSON_IsObject(v) || cJSON_IsArray(v)) {
        char *s = cJSON_PrintUnformatted(v);
        jstring r = new_string(env, s);
        free(s);
        return r;
    }
    return NULL;
}

/* A new cJSON value for a Java object: String, the Number types, Boolean, a Json's document, or
 * anything else by its toString. */
static cJSON *from_java(JNIEnv *env, jobject o)
{
    if (!o)
        return cJSON_CreateNull();
    jclass json = (*env)->FindClass(env, "java/util/Json");
    if ((*env)->IsInstanceOf(env, o, json)) {
        pthread_mutex_lock(&json_lock);
        cJSON *d = doc((*env)->GetIntField(env, o, (*env)->GetFieldID(env, json, "handle", "I")));
        d = d ? cJSON_Duplicate(d, 1) : cJSON_CreateNull();
        pthread_mutex_unlock(&json_lock);
        return d;
    }
    jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
    if ((*env)->IsInstanceOf(env, o, boolean))
        return cJSON_CreateBool((*env)->CallBooleanMethod(env, o, (*env)->GetMethodID(env, boolean, "booleanValue", "()Z")));
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jstring text = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
    if (!text)
        return cJSON_CreateNull();
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    const char *numbers[] = {"java/lang/Integer", "java/lang/Long", "java/lang/Float", "java/lang/Double"};
    int number = 0;
    for (int i = 0; i < 4; i++)
        number |= (*env)->IsInstanceOf(env, o, (*env)->FindClass(env, numbers[i]));
    cJSON *v = number ? cJSON_CreateNumber(strtod(s, NULL)) : cJSON_CreateString(s);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return v;
}

JNIEXPORT jint JNICALL Java_java_util_Json_jsonnew(JNIEnv *env, jclass c, jstring data)
{
    if (!data)
        return add_doc(env, cJSON_CreateObject());
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    cJSON *d = cJSON_Parse(s);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return add_doc(env, d);
}

JNIEXPORT jint JNICALL Java_java_util_Json_jsonfile(JNIEnv *env, jclass c, jstring filename)
{
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (!f)
        return standin_throw(env, "java/lang/IllegalArgumentException", "cannot read the file");
    char *text = NULL;
    size_t n = 0, got;
    do {
        text = realloc(text, n + 4097);
        n += got = fread(text + n, 1, 4096, f);
    } while (got > 0);
    fclose(f);
    text[n] = 0;
    cJSON *d = cJSON_Parse(text);
    free(text);
    return add_doc(env, d);
}

JNIEXPORT void JNICALL Java_java_util_Json_jsondel(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&json_lock);
    cJSON_Delete(doc(h));
    if (doc(h))
        docs[h - 1] = NULL;
    pthread_mutex_unlock(&json_lock);
}

JNIEXPORT jstring JNICALL Java_java_util_Json_jsontostr(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&json_lock);
    char *s = doc(h) ? cJSON_PrintUnformatted(doc(h)) : NULL;
    pthread_mutex_unlock(&json_lock);
    jstring r = new_string(env, s);
    free(s);
    return r;
}

JNIEXPORT jobject JNICALL Java_java_util_Json_jsonget(JNIEnv *env, jclass c, jint h, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&json_lock);
    jobject r = to_java(env, cJSON_GetObjectItemCaseSensitive(doc(h), k));
    pthread_mutex_unlock(&json_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return r;
}

JNIEXPORT jobject JNICALL Java_java_util_Json_jsonset(JNIEnv *env, jclass c, jint h, jstring key, jobject o)
{
    cJSON *v = from_java(env, o), *d;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&json_lock);
    if (!(d = doc(h)))
        cJSON_Delete(v);
    else if (!cJSON_ReplaceItemInObjectCaseSensitive(d, k, v))
        cJSON_AddItemToObject(d, k, v);
    pthread_mutex_unlock(&json_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return NULL;
}

JNIEXPORT void JNICALL Java_java_util_Json_jsonremove(JNIEnv *env, jclass c, jint h, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&json_lock);
    cJSON_DeleteItemFromObjectCaseSensitive(doc(h), k);
    pthread_mutex_unlock(&json_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL Java_java_util_Json_jsonsave(JNIEnv *env, jclass c, jint h, jstring filename)
{
    pthread_mutex_lock(&json_lock);
    char *s = doc(h) ? cJSON_Print(doc(h)) : NULL;
    pthread_mutex_unlock(&json_lock);
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = s ? fopen(name, "w") : NULL;
    (*env)->ReleaseStringUTFChars(env, filename, name);
    if (f) {
        fputs(s, f);
        fclose(f);
    }
    free(s);
}

JNIEXPORT jint JNICALL Java_java_util_Json_jsoncnt(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&json_lock);
    jint n = cJSON_GetArraySize(doc(h));
    pthread_mutex_unlock(&json_lock);
    return n;
}

JNIEXPORT jobjectArray JNICALL Java_java_util_Json_jsonarr(JNIEnv *env, jclass c, jint h, jboolean values)
{
    pthread_mutex_lock(&json_lock);
    cJSON *d = doc(h), *v;
    jclass type = (*env)->FindClass(env, values ? "java/lang/Object" : "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, cJSON_GetArraySize(d), type, NULL);
    int i = 0;
    cJSON_ArrayForEach(v, d) {
        jobject e = values ? to_java(env, v) : new_string(env, v->string);
        (*env)->SetObjectArrayElement(env, a, i++, e);
        (*env)->DeleteLocalRef(env, e);
    }
    pthread_mutex_unlock(&json_lock);
    return a;
}

JNIEXPORT jobjectArray JNICALL Java_java_util_JsonEnumerator_jsonarr(JNIEnv *env, jclass c, jint h, jboolean values)
{
    return Java_java_util_Json_jsonarr(env, c, h, values);
}

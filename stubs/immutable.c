/*
 * Stand-in for the controller's operating system: immutable storage behind
 * com.dallelor.system.Immutable. Arrays (created by element type code, as the JVM's newarray
 * codes) and byte stores (handle API, big-endian access by byte index) are kept by ident for the
 * life of the JVM as global references; a get returns the same array that create made. One ident
 * names one entry; creating it again replaces the entry. Handles are never reused.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "standin.h"

struct entry { char *ident; int store; jobject ref; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct entry *entries;   /* store handle = index + 1 */
static int nentries;

static char *ident_of(JNIEnv *env, jbyteArray b)
{
    jsize len = (*env)->GetArrayLength(env, b);
    char *s = calloc(1, len + 1);
    (*env)->GetByteArrayRegion(env, b, 0, len, (jbyte *)s);
    return s;
}

static int find(const char *ident)
{
    for (int i = 0; i < nentries; i++)
        if (entries[i].ident && !strcmp(entries[i].ident, ident))
            return i;
    return -1;
}

static void drop(JNIEnv *env, int i)
{
    free(entries[i].ident);
    (*env)->DeleteGlobalRef(env, entries[i].ref);
    entries[i].ident = NULL;
    entries[i].ref = NULL;
}

/* Keeps the new array under the ident, replacing any entry of that ident; returns the handle. */
static jint add(JNIEnv *env, jbyteArray ident, int store, jobject array)
{
    if (!array)
        return 0;
    char *s = ident_of(env, ident);
    pthread_mutex_lock(&lock);
    int i = find(s);
    if (i >= 0)
        drop(env, i);
    struct entry *p = realloc(entries, (nentries + 1) * sizeof *p);
    jint h = 0;
    if (p) {
        entries = p;
        entries[nentries] = (struct entry){ s, store, (*env)->NewGlobalRef(env, array) };
        h = ++nentries;
    } else {
        free(s);
    }
    pthread_mutex_unlock(&lock);
    return h;
}

/* A local reference to the entry of the ident (-1: by handle h) when its kind matches, or NULL. */
static jobject lookup(JNIEnv *env, jbyteArray ident, jint h, int store)
{
    char *s = ident ? ident_of(env, ident) : NULL;
    pthread_mutex_lock(&lock);
    int i = s ? find(s) : h > 0 && h <= nentries && entries[h - 1].ident ? h - 1 : -1;
    jobject r = i >= 0 && entries[i].store == store ? (*env)->NewLocalRef(env, entries[i].ref) : NULL;
    pthread_mutex_unlock(&lock);
    free(s);
    return r;
}

static jbyteArray store_of(JNIEnv *env, jint h)
{
    jobject r = lookup(env, NULL, h, 1);
    if (!r)
        standin_throw(env, "java/lang/IllegalStateException", "not open");
    return r;
}

/* Reads n big-endian bytes at the byte index of the store. */
static jlong get_be(JNIEnv *env, jint h, jint index, int n)
{
    jbyteArray a = store_of(env, h);
    return a ? (jlong)standin_get_be(env, a, index, n) : 0;
}

static void put_be(JNIEnv *env, jint h, jint index, jlong value, int n)
{
    jbyteArray a = store_of(env, h);
    if (a)
        standin_put_be(env, a, index, (unsigned long long)value, n);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_system_Immutable_immGetArray(JNIEnv *env, jclass c, jbyteArray ident)
{
    return lookup(env, ident, 0, 0);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_system_Immutable_immNewArray(JNIEnv *env, jclass c, jbyteArray ident, jint type, jint length)
{
    jobject a = NULL;
    if (length < 0)
        return standin_throw(env, "java/lang/NegativeArraySizeException", NULL), NULL;
    switch (type) {
    case 4: a = (*env)->NewBooleanArray(env, length); break;
    case 5: a = (*env)->NewCharArray(env, length); break;
    case 6: a = (*env)->NewFloatArray(env, length); break;
    case 7: a = (*env)->NewDoubleArray(env, length); break;
    case 8: a = (*env)->NewByteArray(env, length); break;
    case 9: a = (*env)->NewShortArray(env, length); break;
    case 10: a = (*env)->NewIntArray(env, length); break;
    case 11: a = (*env)->NewLongArray(env, length); break;
    default: return standin_throw(env, "java/lang/IllegalArgumentException", "array type"), NULL;
    }
    add(env, ident, 0, a);
    return a;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Immutable_immGetHandle(JNIEnv *env, jclass c, jbyteArray ident)
{
    char *s = ident_of(env, ident);
    pthread_mutex_lock(&lock);
    int i = find(s);
    jint h = i >= 0 && entries[i].store ? i + 1 : 0;
    pthread_mutex_unlock(&lock);
    free(s);
    if (!h)
        standin_throw(env, "java/io/IOException", "not found");
    return h;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Immutable_immCreate(JNIEnv *env, jclass c, jbyteArray ident, jint length)
{
    if (length < 0)
        return standin_throw(env, "java/lang/NegativeArraySizeException", NULL);
    return add(env, ident, 1, (*env)->NewByteArray(env, length));
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immRemove(JNIEnv *env, jclass c, jbyteArray ident)
{
    char *s = ident_of(env, ident);
    pthread_mutex_lock(&lock);
    int i = find(s);
    if (i >= 0)
        drop(env, i);
    pthread_mutex_unlock(&lock);
    free(s);
}

JNIEXPORT jbyte JNICALL Java_com_dallelor_system_Immutable_immGetByte(JNIEnv *env, jclass c, jint h, jint index)
{
    return (jbyte)get_be(env, h, index, 1);
}

JNIEXPORT jshort JNICALL Java_com_dallelor_system_Immutable_immGetShort(JNIEnv *env, jclass c, jint h, jint index)
{
    return (jshort)get_be(env, h, index, 2);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Immutable_immGetInt(JNIEnv *env, jclass c, jint h, jint index)
{
    return (jint)get_be(env, h, index, 4);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Immutable_immGetLong(JNIEnv *env, jclass c, jint h, jint index)
{
    return get_be(env, h, index, 8);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immPutByte(JNIEnv *env, jclass c, jint h, jint index, jint value)
{
    put_be(env, h, index, value, 1);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immPutShort(JNIEnv *env, jclass c, jint h, jint index, jint value)
{
    put_be(env, h, index, value, 2);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immPutInt(JNIEnv *env, jclass c, jint h, jint index, jint value)
{
    put_be(env, h, index, value, 4);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immPutLong(JNIEnv *env, jclass c, jint h, jint index, jlong value)
{
    put_be(env, h, index, value, 8);
}

/* Copies count bytes between the store (from the byte index) and data (from offset). */
static void copy(JNIEnv *env, jint h, jint index, jbyteArray data, jint offset, jint count, int put)
{
    jbyteArray a = store_of(env, h);
    if (!a)
        return;
    if (!data)
        return (void)standin_throw(env, "java/lang/NullPointerException", NULL);
    if (count < 0)
        return (void)standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", "out of bounds");
    jbyte *b = malloc(count + 1);
    (*env)->GetByteArrayRegion(env, put ? data : a, put ? offset : index, count, b);
    if (!(*env)->ExceptionCheck(env))
        (*env)->SetByteArrayRegion(env, put ? a : data, put ? index : offset, count, b);
    free(b);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immGetBytes(JNIEnv *env, jclass c, jint h, jint index, jbyteArray data, jint offset, jint count)
{
    copy(env, h, index, data, offset, count, 0);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Immutable_immPutBytes(JNIEnv *env, jclass c, jint h, jint index, jbyteArray data, jint offset, jint count)
{
    copy(env, h, index, data, offset, count, 1);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_Immutable_immGetSize(JNIEnv *env, jclass c, jint h)
{
    jbyteArray a = store_of(env, h);
    return a ? (*env)->GetArrayLength(env, a) : 0;
}

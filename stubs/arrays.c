/*
 * Stand-in for the controller's operating system: array helpers of com.dallelor.system.ArrayUtils
 * (copies between arrays of any type, unequal copies between byte[] and char[], comparison, fill,
 * big-endian access and byte swapping).
 */
#include <string.h>
#include "standin.h"

/* Size in bytes of one element of a primitive array, or 0 for an object array. */
static int element_size(JNIEnv *env, jobject a)
{
    static const char *sigs = "ZBCSIJFD";
    static const int sizes[] = {1, 1, 2, 2, 4, 8, 4, 8};
    jclass cls = (*env)->GetObjectClass(env, a);
    jmethodID getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Class"), "getName", "()Ljava/lang/String;");
    jstring name = (*env)->CallObjectMethod(env, cls, getName);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int size = 0;
    if (n[0] == '[' && n[1] && !n[2] && strchr(sigs, n[1]))
        size = sizes[strchr(sigs, n[1]) - sigs];
    (*env)->ReleaseStringUTFChars(env, name, n);
    return size;
}

static int in_range(JNIEnv *env, jobject a, jint index, jint count)
{
    return a && index >= 0 && count >= 0 && index <= (*env)->GetArrayLength(env, a) - count;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ArrayUtils_arraycopy(JNIEnv *env, jclass c, jobject src, jint si, jobject dst, jint di, jint count)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID copy = (*env)->GetStaticMethodID(env, system, "arraycopy", "(Ljava/lang/Object;ILjava/lang/Object;II)V");
    (*env)->CallStaticVoidMethod(env, system, copy, src, si, dst, di, count);
    return count;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_ArrayUtils_arrayCopyUnequal(JNIEnv *env, jclass c, jobject src, jint si, jobject dst, jint di, jint count)
{
    if (!in_range(env, src, si, count) || !in_range(env, dst, di, count)) {
        standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
        return;
    }
    int ss = element_size(env, src), ds = element_size(env, dst);
    if (ss == ds) {
        Java_com_dallelor_system_ArrayUtils_arraycopy(env, c, src, si, dst, di, count);
        return;
    }
    for (jint i = 0; i < count; i++) {
        if (ss == 1 && ds == 2) {
            jbyte b;
            (*env)->GetByteArrayRegion(env, src, si + i, 1, &b);
            jchar ch = (unsigned char)b;
            (*env)->SetCharArrayRegion(env, dst, di + i, 1, &ch);
        } else if (ss == 2 && ds == 1) {
            jchar ch;
            (*env)->GetCharArrayRegion(env, src, si + i, 1, &ch);
            jbyte b = (jbyte)(ch & 0xFF);
            (*env)->SetByteArrayRegion(env, dst, di + i, 1, &b);
        } else {
            standin_throw(env, "java/lang/ArrayStoreException", NULL);
            return;
        }
    }
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_ArrayUtils_arrayComp(JNIEnv *env, jclass c, jobject a, jint ai, jobject b, jint bi, jint count)
{
    if (!in_range(env, a, ai, count) || !in_range(env, b, bi, count))
        return JNI_FALSE;
    int size = element_size(env, a);
    if (size != element_size(env, b))
        return JNI_FALSE;
    if (size == 0) {
        for (jint i = 0; i < count; i++) {
            jobject x = (*env)->GetObjectArrayElement(env, a, ai + i);
            jobject y = (*env)->GetObjectArrayElement(env, b, bi + i);
            int same = (*env)->IsSameObject(env, x, y);
            (*env)->DeleteLocalRef(env, x);
            (*env)->DeleteLocalRef(env, y);
            if (!same)
                return JNI_FALSE;
        }
        return JNI_TRUE;
    }
    char *pa = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
    char *pb = (*env)->GetPrimitiveArrayCritical(env, b, NULL);
    int same = !memcmp(pa + (size_t)ai * size, pb + (size_t)bi * size, (size_t)count * size);
    (*env)->ReleasePrimitiveArrayCritical(env, b, pb, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, a, pa, JNI_ABORT);
    return same ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_ArrayUtils_arrayFill(JNIEnv *env, jclass c, jbyteArray a, jint off, jint len, jbyte v)
{
    if (!in_range(env, a, off, len)) {
        standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
        return;
    }
    jbyte *p = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
    memset(p + off, v, len);
    (*env)->ReleasePrimitiveArrayCritical(env, a, p, 0);
}

/* Big-endian store and load of size bytes at off; 0 when out of range (an exception is pending). */
int standin_put_be(JNIEnv *env, jbyteArray a, jint off, unsigned long long v, int size)
{
    if (!in_range(env, a, off, size))
        return standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
    jbyte b[8];
    for (int i = size - 1; i >= 0; i--, v >>= 8)
        b[i] = (jbyte)(v & 0xFF);
    (*env)->SetByteArrayRegion(env, a, off, size, b);
    return 1;
}

unsigned long long standin_get_be(JNIEnv *env, jbyteArray a, jint off, int size)
{
    if (!in_range(env, a, off, size))
        return standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
    jbyte b[8];
    unsigned long long v = 0;
    (*env)->GetByteArrayRegion(env, a, off, size, b);
    for (int i = 0; i < size; i++)
        v = (v << 8) | (unsigned char)b[i];
    return v;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_ArrayUtils_setShort(JNIEnv *env, jclass c, jbyteArray a, jint off, jshort v)
{
    standin_put_be(env, a, off, (unsigned short)v, 2);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_ArrayUtils_setInt(JNIEnv *env, jclass c, jbyteArray a, jint off, jint v)
{
    standin_put_be(env, a, off, (unsigned int)v, 4);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_ArrayUtils_setLong(JNIEnv *env, jclass c, jbyteArray a, jint off, jlong v)
{
    standin_put_be(env, a, off, (unsigned long long)v, 8);
    return a;
}

JNIEXPORT jshort JNICALL Java_com_dallelor_system_ArrayUtils_getShort(JNIEnv *env, jclass c, jbyteArray a, jint off)
{
    return (jshort)standin_get_be(env, a, off, 2);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ArrayUtils_getInt(JNIEnv *env, jclass c, jbyteArray a, jint off)
{
    return (jint)standin_get_be(env, a, off, 4);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_ArrayUtils_getLong(JNIEnv *env, jclass c, jbyteArray a, jint off)
{
    return (jlong)standin_get_be(env, a, off, 8);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ArrayUtils_sendian(JNIEnv *env, jclass c, jint v)
{
    return (jshort)__builtin_bswap16((unsigned short)v);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ArrayUtils_iendian(JNIEnv *env, jclass c, jint v)
{
    return (jint)__builtin_bswap32((unsigned int)v);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_ArrayUtils_lendian(JNIEnv *env, jclass c, jlong v)
{
    return (jlong)__builtin_bswap64((unsigned long long)v);
}

/*
 * Stand-in for the controller's operating system: the class tables of com.dallelor.reflect.Tools,
 * mapped onto the JVM's reflection. Class numbers are handed out in the order classes are first
 * asked for and kept (global refs) for the JVM's life; the methods and fields of a class are
 * numbered in the order its getDeclaredMethods/getDeclaredFields list them, kept likewise.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "standin.h"

typedef struct {
    jclass cls;
    jobjectArray members[2]; /* declared methods, declared fields; fetched when first asked for */
} class_entry;

static class_entry *classes;
static int class_count;
static pthread_mutex_t tools_lock = PTHREAD_MUTEX_INITIALIZER;

/* Calls a no-argument method returning an object or an int. */
static jobject call(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, cls), name, sig);
    return (*env)->CallObjectMethod(env, o, m);
}

static jint call_int(JNIEnv *env, jobject o, const char *cls, const char *name)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, cls), name, "()I");
    return (*env)->CallIntMethod(env, o, m);
}

/* The number of a class, handed out when first asked for; -1 (NullPointerException) for null. */
static jint class_number(JNIEnv *env, jclass cls)
{
    if (!cls)
        return standin_throw(env, "java/lang/NullPointerException", NULL) - 1;
    pthread_mutex_lock(&tools_lock);
    int n = 0;
    while (n < class_count && !(*env)->IsSameObject(env, classes[n].cls, cls))
        n++;
    if (n == class_count) {
        classes = realloc(classes, (class_count + 1) * sizeof *classes);
        classes[n].cls = (*env)->NewGlobalRef(env, cls);
        classes[n].members[0] = classes[n].members[1] = NULL;
        class_count++;
    }
    pthread_mutex_unlock(&tools_lock);
    return n;
}

/* The class of a number, or NULL with IllegalArgumentException when no class has it. */
static jclass class_of(JNIEnv *env, jint n)
{
    pthread_mutex_lock(&tools_lock);
    jclass cls = n >= 0 && n < class_count ? classes[n].cls : NULL;
    pthread_mutex_unlock(&tools_lock);
    if (!cls)
        standin_throw(env, "java/lang/IllegalArgumentException", "no such class number");
    return cls;
}

/* The declared methods (kind 0) or fields (kind 1) of a class number, or NULL with an exception. */
static jobjectArray members(JNIEnv *env, jint n, int kind)
{
    jclass cls = class_of(env, n);
    if (!cls)
        return NULL;
    pthread_mutex_lock(&tools_lock);
    jobjectArray a = classes[n].members[kind];
    pthread_mutex_unlock(&tools_lock);
    if (a)
        return a;
    a = call(env, cls, "java/lang/Class", kind ? "getDeclaredFields" : "getDeclaredMethods",
             kind ? "()[Ljava/lang/reflect/Field;" : "()[Ljava/lang/reflect/Method;");
    if (!a)
        return NULL;
    pthread_mutex_lock(&tools_lock);
    if (!classes[n].members[kind])
        classes[n].members[kind] = (*env)->NewGlobalRef(env, a);
    a = classes[n].members[kind];
    pthread_mutex_unlock(&tools_lock);
    return a;
}

/* Member m of a class number, or NULL with ArrayIndexOutOfBoundsException when it has none. */
static jobject member(JNIEnv *env, jint n, jint m, int kind)
{
    jobjectArray a = members(env, n, kind);
    return a ? (*env)->GetObjectArrayElement(env, a, m) : NULL;
}

/* The index of the first member of a class number with the name, or -1. */
static jshort find_member(JNIEnv *env, jint n, jstring name, int kind)
{
    jobjectArray a = members(env, n, kind);
    if (!a)
        return -1;
    jint count = (*env)->GetArrayLength(env, a);
    jmethodID equals = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "equals", "(Ljava/lang/Object;)Z");
    for (jint i = 0; i < count; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, a, i);
        jobject s = call(env, o, kind ? "java/lang/reflect/Field" : "java/lang/reflect/Method", "getName", "()Ljava/lang/String;");
        if ((*env)->CallBooleanMethod(env, s, equals, name))
            return i;
        (*env)->DeleteLocalRef(env, o);
        (*env)->DeleteLocalRef(env, s);
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getClassNumber(JNIEnv *env, jclass c, jstring name)
{
    jclass cl = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallStaticObjectMethod(env, cl, (*env)->GetStaticMethodID(env, cl, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jmethodID forName = (*env)->GetStaticMethodID(env, cc, "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    jclass found = (*env)->CallStaticObjectMethod(env, cc, forName, name, JNI_FALSE, loader);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return class_number(env, found);
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getClassNumberFromClass(JNIEnv *env, jclass c, jclass cls)
{
    return class_number(env, cls);
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getDaClassNumber(JNIEnv *env, jclass c, jobject obj)
{
    return class_number(env, obj ? (*env)->GetObjectClass(env, obj) : NULL);
}

JNIEXPORT jstring JNICALL Java_com_dallelor_reflect_Tools_getClassNameFromNum(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    return cls ? call(env, cls, "java/lang/Class", "getName", "()Ljava/lang/String;") : NULL;
}

JNIEXPORT jclass JNICALL Java_com_dallelor_reflect_Tools_getStoredClass(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    return cls ? (*env)->NewLocalRef(env, cls) : NULL;
}

/* -1 for Object, interfaces, primitives and void, which have no superclass. */
JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getSuperclassNumber(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    jclass sup = cls ? (*env)->GetSuperclass(env, cls) : NULL;
    return sup ? class_number(env, sup) : -1;
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getAccessFlags(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    return cls ? call_int(env, cls, "java/lang/Class", "getModifiers") : 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getMethodCount(JNIEnv *env, jclass c, jint n)
{
    jobjectArray a = members(env, n, 0);
    return a ? (*env)->GetArrayLength(env, a) : 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getFieldCount(JNIEnv *env, jclass c, jint n)
{
    jobjectArray a = members(env, n, 1);
    return a ? (*env)->GetArrayLength(env, a) : 0;
}

/* String type 0 is the method's name; no other type is kept here (null). */
JNIEXPORT jstring JNICALL Java_com_dallelor_reflect_Tools_getMethodString(JNIEnv *env, jclass c, jint n, jint m, jint type)
{
    jobject method = type == 0 ? member(env, n, m, 0) : NULL;
    return method ? call(env, method, "java/lang/reflect/Method", "getName", "()Ljava/lang/String;") : NULL;
}

JNIEXPORT jstring JNICALL Java_com_dallelor_reflect_Tools_getFieldString(JNIEnv *env, jclass c, jint n, jint f)
{
    jobject field = member(env, n, f, 1);
    return field ? call(env, field, "java/lang/reflect/Field", "getName", "()Ljava/lang/String;") : NULL;
}

/* The modifiers of method m of the class. */
JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getModifiers0(JNIEnv *env, jclass c, jint n, jint m)
{
    jobject method = member(env, n, m, 0);
    return method ? call_int(env, method, "java/lang/reflect/Method", "getModifiers") : 0;
}

JNIEXPORT jshort JNICALL Java_com_dallelor_reflect_Tools_findMethodByName(JNIEnv *env, jclass c, jint n, jstring name)
{
    return find_member(env, n, name, 0);
}

JNIEXPORT jshort JNICALL Java_com_dallelor_reflect_Tools_findFieldByName(JNIEnv *env, jclass c, jint n, jstring name)
{
    return find_member(env, n, name, 1);
}

/* Appends the handle of a type: a primitive is one byte, bit 7 set, the array dimensions in bits
 * 4-6 and its index in "VZCFDBSIJ" below; a class is a dimensions byte, then its class number low
 * byte first. Returns the new length. */
static int put_handle(JNIEnv *env, jclass t, jbyte *out, int len)
{
    int dims = 0;
    jclass e;
    while ((e = call(env, t, "java/lang/Class", "getComponentType", "()Ljava/lang/Class;"))) {
        t = e;
        dims++;
    }
    jstring d = call(env, t, "java/lang/Class", "descriptorString", "()Ljava/lang/String;");
    const char *s = (*env)->GetStringUTFChars(env, d, NULL);
    static const char *prims = "VZCFDBSIJ";
    int prim = s[1] ? -1 : strchr(prims, s[0]) - prims;
    (*env)->ReleaseStringUTFChars(env, d, s);
    if (prim >= 0) {
        out[len++] = 0x80 | dims << 4 | prim;
    } else {
        jint n = class_number(env, t);
        out[len++] = dims << 4;
        out[len++] = n & 0xFF;
        out[len++] = n >> 8 & 0xFF;
    }
    return len;
}

/* Byte array type 1 is the handles of method m's parameter types, then of its return type; no
 * other type is kept here (null). */
JNIEXPORT jbyteArray JNICALL Java_com_dallelor_reflect_Tools_getMethodByteArray(JNIEnv *env, jclass c, jint n, jint m, jint type)
{
    jobject method = type == 1 ? member(env, n, m, 0) : NULL;
    if (!method)
        return NULL;
    jobjectArray params = call(env, method, "java/lang/reflect/Method", "getParameterTypes", "()[Ljava/lang/Class;");
    jint count = (*env)->GetArrayLength(env, params);
    jbyte *out = malloc(3 * (count + 1));
    int len = 0;
    for (jint i = 0; i < count; i++)
        len = put_handle(env, (*env)->GetObjectArrayElement(env, params, i), out, len);
    len = put_handle(env, call(env, method, "java/lang/reflect/Method", "getReturnType", "()Ljava/lang/Class;"), out, len);
    jbyteArray r = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, r, 0, len, out);
    free(out);
    return r;
}

/* Field f of a class number: its ID, with the class in *cls and the first letter of the field
 * type's descriptor in *type; NULL with an exception when there is no such field. */
static jfieldID field_id(JNIEnv *env, jint n, jint f, jclass *cls, char *type)
{
    jobject field = member(env, n, f, 1);
    if (!field)
        return NULL;
    jstring d = call(env, call(env, field, "java/lang/reflect/Field", "getType", "()Ljava/lang/Class;"),
                     "java/lang/Class", "descriptorString", "()Ljava/lang/String;");
    const char *s = (*env)->GetStringUTFChars(env, d, NULL);
    *type = s[0];
    (*env)->ReleaseStringUTFChars(env, d, s);
    *cls = class_of(env, n);
    return (*env)->FromReflectedField(env, field);
}

/* The field of target, or the static field of cls when target is null. */
#define GET(T) (target ? (*env)->Get##T##Field(env, target, id) : (*env)->GetStatic##T##Field(env, cls, id))
#define SET(T, v) (target ? (*env)->Set##T##Field(env, target, id, v) : (*env)->SetStatic##T##Field(env, cls, id, v))

/* An int; boolean, byte, char and short widened, a float as its raw bits. */
JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_getFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    jfloat v;
    jint bits;
    if (!id)
        return 0;
    switch (type) {
    case 'Z': return GET(Boolean);
    case 'B': return GET(Byte);
    case 'C': return GET(Char);
    case 'S': return GET(Short);
    case 'F': v = GET(Float); memcpy(&bits, &v, sizeof bits); return bits;
    }
    return GET(Int);
}

/* An int; narrowed to a boolean, byte, char or short, taken as the raw bits of a float. */
JNIEXPORT void JNICALL Java_com_dallelor_reflect_Tools_setFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f, jint value)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    jfloat v;
    memcpy(&v, &value, sizeof v);
    if (!id)
        return;
    switch (type) {
    case 'Z': SET(Boolean, value); break;
    case 'B': SET(Byte, value); break;
    case 'C': SET(Char, value); break;
    case 'S': SET(Short, value); break;
    case 'F': SET(Float, v); break;
    default: SET(Int, value);
    }
}

/* A long; a double as its raw bits. */
JNIEXPORT jlong JNICALL Java_com_dallelor_reflect_Tools_getWideFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    jdouble v;
    jlong bits;
    if (!id)
        return 0;
    if (type != 'D')
        return GET(Long);
    v = GET(Double);
    memcpy(&bits, &v, sizeof bits);
    return bits;
}

JNIEXPORT void JNICALL Java_com_dallelor_reflect_Tools_setWideFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f, jlong value)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    jdouble v;
    memcpy(&v, &value, sizeof v);
    if (!id)
        return;
    if (type == 'D')
        SET(Double, v);
    else
        SET(Long, value);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_getObjectFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    return id ? GET(Object) : NULL;
}

JNIEXPORT void JNICALL Java_com_dallelor_reflect_Tools_setObjectFieldValue(JNIEnv *env, jclass c, jobject target, jint n, jint f, jobject value)
{
    jclass cls;
    char type;
    jfieldID id = field_id(env, n, f, &cls, &type);
    if (id)
        SET(Object, value);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_getFieldClass(JNIEnv *env, jclass c, jint n, jint f)
{
    return member(env, n, f, 1);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_getMethodClass(JNIEnv *env, jclass c, jint n, jint m)
{
    return member(env, n, m, 0);
}

/* Constructor m in the order getDeclaredConstructors lists them. */
JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_getConstructorClass(JNIEnv *env, jclass c, jint n, jint m)
{
    jclass cls = class_of(env, n);
    jobjectArray a = cls ? call(env, cls, "java/lang/Class", "getDeclaredConstructors", "()[Ljava/lang/reflect/Constructor;") : NULL;
    return a ? (*env)->GetObjectArrayElement(env, a, m) : NULL;
}

/* A new instance with no constructor run. */
JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_allocateClass(JNIEnv *env, jclass c, jclass clazz)
{
    return (*env)->AllocObject(env, clazz);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_arrayNewInstance(JNIEnv *env, jclass c, jclass clazz, jint length)
{
    jclass a = (*env)->FindClass(env, "java/lang/reflect/Array");
    jmethodID m = (*env)->GetStaticMethodID(env, a, "newInstance", "(Ljava/lang/Class;I)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, a, m, clazz, length);
}

JNIEXPORT jobject JNICALL Java_com_dallelor_reflect_Tools_arrayNewInstance2(JNIEnv *env, jclass c, jclass clazz, jintArray dims)
{
    jclass a = (*env)->FindClass(env, "java/lang/reflect/Array");
    jmethodID m = (*env)->GetStaticMethodID(env, a, "newInstance", "(Ljava/lang/Class;[I)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, a, m, clazz, dims);
}

/* The class numbers of the interfaces the class declares, in the order getInterfaces lists them. */
JNIEXPORT jintArray JNICALL Java_com_dallelor_reflect_Tools_getInterfacesNative(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    jobjectArray a = cls ? call(env, cls, "java/lang/Class", "getInterfaces", "()[Ljava/lang/Class;") : NULL;
    if (!a)
        return NULL;
    jint count = (*env)->GetArrayLength(env, a);
    jintArray r = (*env)->NewIntArray(env, count);
    for (jint i = 0; i < count; i++) {
        jint k = class_number(env, (*env)->GetObjectArrayElement(env, a, i));
        (*env)->SetIntArrayRegion(env, r, i, 1, &k);
    }
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_reflect_Tools_isInterfaceAssignableFrom(JNIEnv *env, jclass c, jint subClass, jint interfaceClass)
{
    jclass sub = class_of(env, subClass);
    jclass iface = sub ? class_of(env, interfaceClass) : NULL;
    return iface && (*env)->IsAssignableFrom(env, sub, iface);
}

/* Initialises the class through Class.forName with initialize set; 0 when done. */
JNIEXPORT jint JNICALL Java_com_dallelor_reflect_Tools_runInitializer(JNIEnv *env, jclass c, jint n)
{
    jclass cls = class_of(env, n);
    if (!cls)
        return -1;
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jmethodID forName = (*env)->GetStaticMethodID(env, cc, "forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    (*env)->CallStaticObjectMethod(env, cc, forName, call(env, cls, "java/lang/Class", "getName", "()Ljava/lang/String;"),
                                   JNI_TRUE, call(env, cls, "java/lang/Class", "getClassLoader", "()Ljava/lang/ClassLoader;"));
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/*
 * Stand-in for the controller's operating system: device facts of com.dallelor.system.JANOS,
 * Network and Debug, taken from the host: its kernel release as the OS version, its host id as the
 * serial number, the JVM's heap as RAM, the free space of the working directory's file system, its
 * uptime and TZ (through the clock natives), its network interfaces. The host keeps no power-on
 * restart count, and the opcode trace has nothing to trace.
 */
#include <ifaddrs.h>
#include <limits.h>
#include <net/if.h>
#include <stdlib.h>
#include <sys/statvfs.h>
#include <sys/utsname.h>
#include <unistd.h>
#include "standin.h"

JNIEXPORT jlong JNICALL Java_com_dallelor_system_Timebase_uptimeMillis(JNIEnv *env, jclass c);
JNIEXPORT jstring JNICALL Java_com_dallelor_system_Timebase_getTimeZone(JNIEnv *env, jclass c);

static jint clamp(unsigned long long v)
{
    return v > INT_MAX ? INT_MAX : (jint)v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getPOR(JNIEnv *env, jclass c)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_JANOS_getVersion(JNIEnv *env, jclass c)
{
    struct utsname u;
    uname(&u);
    return (*env)->NewStringUTF(env, u.release);
}

/* Up to three numbers of the version string, major first, each ended by '.' but the last. */
JNIEXPORT jintArray JNICALL Java_com_dallelor_system_JANOS_getVersionNum(JNIEnv *env, jclass c)
{
    struct utsname u;
    uname(&u);
    jint v[3];
    int n = 0;
    char *p = u.release, *end;
    while (n < 3 && *p >= '0' && *p <= '9') {
        v[n++] = (jint)strtol(p, &end, 10);
        if (*end != '.')
            break;
        p = end + 1;
    }
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getSerialNumber(JNIEnv *env, jclass c)
{
    return (jint)gethostid();
}

/* The answer of Runtime.getRuntime().freeMemory() or totalMemory(). */
static jint heap(JNIEnv *env, const char *method)
{
    jclass r = (*env)->FindClass(env, "java/lang/Runtime");
    jobject rt = (*env)->CallStaticObjectMethod(env, r, (*env)->GetStaticMethodID(env, r, "getRuntime", "()Ljava/lang/Runtime;"));
    return clamp((*env)->CallLongMethod(env, rt, (*env)->GetMethodID(env, r, method, "()J")));
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getFreeRAMNative(JNIEnv *env, jclass c)
{
    return heap(env, "freeMemory");
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getTotalRAMNative(JNIEnv *env, jclass c)
{
    return heap(env, "totalMemory");
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_gFreeFlash(JNIEnv *env, jclass c)
{
    struct statvfs fs;
    return statvfs(".", &fs) ? 0 : clamp((unsigned long long)fs.f_bavail * fs.f_frsize);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_JANOS_uptimeMillis(JNIEnv *env, jclass c)
{
    return Java_com_dallelor_system_Timebase_uptimeMillis(env, c);
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_JANOS_getTimeZone(JNIEnv *env, jclass c)
{
    return Java_com_dallelor_system_Timebase_getTimeZone(env, c);
}

/* Active when an interface other than loopback is up. */
JNIEXPORT jboolean JNICALL Java_com_dallelor_system_Network_netActive(JNIEnv *env, jclass c)
{
    struct ifaddrs *list;
    int up = 0;
    if (getifaddrs(&list))
        return JNI_FALSE;
    for (struct ifaddrs *i = list; i; i = i->ifa_next)
        up |= (i->ifa_flags & IFF_UP) && !(i->ifa_flags & IFF_LOOPBACK);
    freeifaddrs(list);
    return up ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Debug_setOpcodeTrace(JNIEnv *env, jclass c, jint level)
{
}

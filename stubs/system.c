/*
 * Stand-in for the controller's operating system: processes and system facts of
 * com.dallelor.system.JANOS, taken from the host (/proc, the JVM's own process).
 */
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include "standin.h"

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

/*
 * Stand-in for the controller's operating system: the sensor port and external devices of
 * com.dallelor.sensor.SensorPort. One loopback analog module: each 0-10 V and 4-20 mA output feeds
 * the input of the same channel; temperature channels read the host's first thermal zone, NaN
 * without one. The device list holds one quad-analog device (type 0xFE) whose block is what was
 * last written to it (8 zero bytes at first); no device alarms. The bus itself echoes what is
 * sent. SensorPort's lock serializes these calls.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include "standin.h"

#define CHANNELS 4
#define QUAD_ANALOG 0x00000000A5C3D2FELL

static double volts[CHANNELS], amps[CHANNELS] = {4, 4, 4, 4};
static jbyte *block;
static int block_len = 8;

static int channel(JNIEnv *env, jint ch)
{
    if ((unsigned)ch < CHANNELS)
        return 1;
    return standin_throw(env, "java/io/IOException", "no such channel");
}

static int device(JNIEnv *env, jlong dev)
{
    if (dev == QUAD_ANALOG)
        return 1;
    return standin_throw(env, "java/io/IOException", "no such device");
}

/* The bus has nothing to open, reset or select. */
JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_sensopn(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_senscls(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_sensrst(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_senssel(JNIEnv *env, jclass c, jlong dev)
{
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_sensdata(JNIEnv *env, jclass c, jbyteArray data, jint off, jint len)
{
    if (!data)
        standin_throw(env, "java/lang/NullPointerException", NULL);
    else if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, data) - len)
        standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
}

static double host_temp(void)
{
    double t = NAN;
    FILE *f = fopen("/sys/class/thermal/thermal_zone0/temp", "r");
    if (f) {
        if (fscanf(f, "%lf", &t) == 1)
            t /= 1000;
        fclose(f);
    }
    return t;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_gTemp(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? host_temp() : 0;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_gRtdIn(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? host_temp() : 0;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_g10vIn(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? volts[ch] : 0;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_g10vOut(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? volts[ch] : 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_s10vOut(JNIEnv *env, jclass c, jint ch, jdouble v)
{
    if (channel(env, ch))
        volts[ch] = v < 0 ? 0 : v > 10 ? 10 : v;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_g420In(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? amps[ch] : 0;
}

JNIEXPORT jdouble JNICALL Java_com_dallelor_sensor_SensorPort_g420Out(JNIEnv *env, jclass c, jint ch)
{
    return channel(env, ch) ? amps[ch] : 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_s420Out(JNIEnv *env, jclass c, jint ch, jdouble ma)
{
    if (channel(env, ch))
        amps[ch] = ma < 4 ? 4 : ma > 20 ? 20 : ma;
}

JNIEXPORT jlongArray JNICALL Java_com_dallelor_sensor_SensorPort_gExtDevLst(JNIEnv *env, jclass c)
{
    jlong dev = QUAD_ANALOG;
    jlongArray a = (*env)->NewLongArray(env, 1);
    if (a)
        (*env)->SetLongArrayRegion(env, a, 0, 1, &dev);
    return a;
}

JNIEXPORT jlongArray JNICALL Java_com_dallelor_sensor_SensorPort_gAlarmDevLst(JNIEnv *env, jclass c)
{
    return (*env)->NewLongArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_sensor_SensorPort_rDevBlk(JNIEnv *env, jclass c, jlong dev)
{
    if (!device(env, dev))
        return NULL;
    if (!block)
        block = calloc(block_len, 1);
    jbyteArray a = (*env)->NewByteArray(env, block_len);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, block_len, block);
    return a;
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_wDevBlk(JNIEnv *env, jclass c, jlong dev, jbyteArray data)
{
    if (!data) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return;
    }
    if (!device(env, dev))
        return;
    block_len = (*env)->GetArrayLength(env, data);
    block = realloc(block, block_len ? block_len : 1);
    (*env)->GetByteArrayRegion(env, data, 0, block_len, block);
}

/*
 * Stand-in for the controller's operating system: checksums of com.dallelor.system.JANOS and
 * com.dallelor.sensor.SensorPort over buf[off, off+len) from the given initial value: CRC-8
 * (poly 0x07), CRC-16-CCITT (poly 0x1021), CRC-32 as zlib's crc32 (reflected 0xEDB88320).
 */
#include "standin.h"

/* The bytes of buf[off, off+len), or NULL with an exception pending; free with release(). */
static jbyte *bytes(JNIEnv *env, jbyteArray buf, jint off, jint len)
{
    if (!buf)
        return standin_throw(env, "java/lang/NullPointerException", NULL), NULL;
    if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, buf) - len)
        return standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL), NULL;
    return (*env)->GetByteArrayElements(env, buf, NULL);
}

static void release(JNIEnv *env, jbyteArray buf, jbyte *p)
{
    (*env)->ReleaseByteArrayElements(env, buf, p, JNI_ABORT);
}

static jint crc8(JNIEnv *env, jbyteArray buf, jint off, jint len, jint init)
{
    jbyte *p = bytes(env, buf, off, len);
    unsigned int crc = init & 0xFF;
    if (!p)
        return 0;
    for (jint i = off; i < off + len; i++) {
        crc ^= (unsigned char)p[i];
        for (int b = 0; b < 8; b++)
            crc = (crc & 0x80 ? crc << 1 ^ 0x07 : crc << 1) & 0xFF;
    }
    release(env, buf, p);
    return crc;
}

static jint crc16(JNIEnv *env, jbyteArray buf, jint off, jint len, jint init)
{
    jbyte *p = bytes(env, buf, off, len);
    unsigned int crc = init & 0xFFFF;
    if (!p)
        return 0;
    for (jint i = off; i < off + len; i++) {
        crc ^= (unsigned char)p[i] << 8;
        for (int b = 0; b < 8; b++)
            crc = (crc & 0x8000 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
    }
    release(env, buf, p);
    return crc;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_CRC8(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc8(env, buf, off, len, init);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_CRC16(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc16(env, buf, off, len, init);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_CRC32(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    jbyte *p = bytes(env, buf, off, len);
    unsigned int crc = ~(unsigned int)init;
    if (!p)
        return 0;
    for (jint i = off; i < off + len; i++) {
        crc ^= (unsigned char)p[i];
        for (int b = 0; b < 8; b++)
            crc = crc & 1 ? crc >> 1 ^ 0xEDB88320 : crc >> 1;
    }
    release(env, buf, p);
    return (jint)~crc;
}

JNIEXPORT jint JNICALL Java_com_dallelor_sensor_SensorPort_CRC8(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc8(env, buf, off, len, init);
}

JNIEXPORT jint JNICALL Java_com_dallelor_sensor_SensorPort_CRC16(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc16(env, buf, off, len, init);
}

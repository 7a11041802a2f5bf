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

/* A CRC of the given width (8 or 16 bits) over the bytes most significant bit first, as CRC-8 and
 * CRC-16-CCITT are. */
static jint crc_msb(JNIEnv *env, jbyteArray buf, jint off, jint len, jint init, int width, unsigned int poly)
{
    jbyte *p = bytes(env, buf, off, len);
    unsigned int top = 1u << (width - 1), mask = (top << 1) - 1, crc = init & mask;
    if (!p)
        return 0;
    for (jint i = off; i < off + len; i++) {
        crc ^= (unsigned char)p[i] << (width - 8);
        for (int b = 0; b < 8; b++)
            crc = (crc & top ? crc << 1 ^ poly : crc << 1) & mask;
    }
    release(env, buf, p);
    return crc;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_CRC8(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc_msb(env, buf, off, len, init, 8, 0x07);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_CRC16(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc_msb(env, buf, off, len, init, 16, 0x1021);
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
    return crc_msb(env, buf, off, len, init, 8, 0x07);
}

JNIEXPORT jint JNICALL Java_com_dallelor_sensor_SensorPort_CRC16(JNIEnv *env, jclass c, jbyteArray buf, jint off, jint len, jint init)
{
    return crc_msb(env, buf, off, len, init, 16, 0x1021);
}

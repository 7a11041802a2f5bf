/*
 * Stand-in for the controller's operating system: the UTF-8 encoder natives of
 * com.dallelor.io.CharToByteUTF8. The standard form writes U+0000 as one zero byte and a
 * surrogate pair as four bytes; the modified form writes U+0000 as C0 80 and each surrogate as
 * its own three bytes. A lone surrogate takes three bytes in both forms.
 */
#include <stdlib.h>
#include "standin.h"

/* Encodes n chars into out (when not NULL); returns the number of bytes. */
static int utf8_encode(const jchar *s, int n, jbyte *out, int modified)
{
    int len = 0;
    for (int i = 0; i < n; i++) {
        unsigned c = s[i];
        unsigned char b[4];
        int k;
        if (c >= 0xD800 && c < 0xDC00 && !modified && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000) {
            unsigned cp = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
            b[0] = 0xF0 | cp >> 18; b[1] = 0x80 | ((cp >> 12) & 0x3F);
            b[2] = 0x80 | ((cp >> 6) & 0x3F); b[3] = 0x80 | (cp & 0x3F); k = 4;
        } else if (c < 0x80 && (c != 0 || !modified)) {
            b[0] = c; k = 1;
        } else if (c < 0x800) {
            b[0] = 0xC0 | c >> 6; b[1] = 0x80 | (c & 0x3F); k = 2;
        } else {
            b[0] = 0xE0 | c >> 12; b[1] = 0x80 | ((c >> 6) & 0x3F); b[2] = 0x80 | (c & 0x3F); k = 3;
        }
        for (int j = 0; j < k; j++, len++)
            if (out)
                out[len] = b[j];
    }
    return len;
}

/* The chars src[offset, offset + length) of a char[] or a String, or NULL with an exception
 * pending. */
static jchar *get_chars(JNIEnv *env, jobject src, jint offset, jint length, int string)
{
    if (!src) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return NULL;
    }
    if (length < 0) {
        standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
        return NULL;
    }
    jchar *s = malloc(length * sizeof *s + 1);
    if (string)
        (*env)->GetStringRegion(env, src, offset, length, s);
    else
        (*env)->GetCharArrayRegion(env, src, offset, length, s);
    if ((*env)->ExceptionCheck(env)) {
        free(s);
        return NULL;
    }
    return s;
}

static jint utf8_length(JNIEnv *env, jobject src, jint offset, jint length, int modified, int string)
{
    jchar *s = get_chars(env, src, offset, length, string);
    if (!s)
        return 0;
    int n = utf8_encode(s, length, NULL, modified);
    free(s);
    return n;
}

static jint utf8_convert(JNIEnv *env, jobject src, jint srcOffset, jbyteArray dst, jint dstOffset, jint srcLength, int modified, int string)
{
    jchar *s = dst ? get_chars(env, src, srcOffset, srcLength, string) : NULL;
    if (!s)
        return dst ? 0 : standin_throw(env, "java/lang/NullPointerException", NULL);
    jbyte *out = malloc(utf8_encode(s, srcLength, NULL, modified) + 1);
    int n = utf8_encode(s, srcLength, out, modified);
    (*env)->SetByteArrayRegion(env, dst, dstOffset, n, out);
    free(out);
    free(s);
    return n;
}

JNIEXPORT jint JNICALL Java_com_dallelor_io_CharToByteUTF8_getCharToUTF8Length(JNIEnv *env, jclass c, jcharArray src, jint offset, jint length, jboolean modified)
{
    return utf8_length(env, src, offset, length, modified, 0);
}

JNIEXPORT jint JNICALL Java_com_dallelor_io_CharToByteUTF8_convertCharToUTF8(JNIEnv *env, jclass c, jcharArray src, jint srcOffset, jbyteArray dst, jint dstOffset, jint srcLength, jboolean modified)
{
    return utf8_convert(env, src, srcOffset, dst, dstOffset, srcLength, modified, 0);
}

/* The String forms have no flag: they write the standard form. */
JNIEXPORT jint JNICALL Java_com_dallelor_io_CharToByteUTF8_getStringToUTF8Length(JNIEnv *env, jclass c, jstring s, jint offset, jint length)
{
    return utf8_length(env, s, offset, length, 0, 1);
}

JNIEXPORT jint JNICALL Java_com_dallelor_io_CharToByteUTF8_convertStringToUTF8(JNIEnv *env, jclass c, jstring src, jint srcOffset, jbyteArray dst, jint dstOffset, jint srcLength)
{
    return utf8_convert(env, src, srcOffset, dst, dstOffset, srcLength, 0, 1);
}

/*
 * Stand-in for the controller's operating system: cryptography of com.dallelor.system.Security.
 * libcrypto does the digests, base64 and the key pair; RC4 is written out here (libcrypto 3 keeps
 * it in the legacy provider). The system key (RC4) and the key pair are made once per JVM.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/x509.h>
#include "standin.h"

static unsigned char system_key[16];
static unsigned char *public_key;
static int public_len;
static pthread_once_t key_once = PTHREAD_ONCE_INIT, pair_once = PTHREAD_ONCE_INIT;

static void make_key(void) { RAND_bytes(system_key, sizeof system_key); }

static void make_pair(void)
{
    EVP_PKEY *k = EVP_RSA_gen(2048);
    if (k)
        public_len = i2d_PUBKEY(k, &public_key);
    EVP_PKEY_free(k);
}

/* Whether a[off, off+len) lies in a; throws (NullPointer or ArrayIndexOutOfBounds) when not. */
static int in_range(JNIEnv *env, jbyteArray a, jint off, jint len)
{
    if (!a)
        return standin_throw(env, "java/lang/NullPointerException", NULL);
    if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, a) - len)
        return standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", NULL);
    return 1;
}

static jbyteArray new_array(JNIEnv *env, const void *p, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, len, p);
    return a;
}

static void digest(JNIEnv *env, const EVP_MD *md, jbyteArray msg, jint ofs, jint len, jbyteArray sig, jint ofs2)
{
    if (!in_range(env, msg, ofs, len) || !in_range(env, sig, ofs2, EVP_MD_get_size(md)))
        return;
    unsigned char out[EVP_MAX_MD_SIZE];
    jbyte *p = (*env)->GetByteArrayElements(env, msg, NULL);
    EVP_Digest(p + ofs, len, out, NULL, md, NULL);
    (*env)->ReleaseByteArrayElements(env, msg, p, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, sig, ofs2, EVP_MD_get_size(md), (jbyte *)out);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Security_messageDigest(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jint len, jbyteArray sig, jint ofs2)
{
    digest(env, EVP_md5(), msg, ofs, len, sig, ofs2);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Security_hashMessage(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jint len, jbyteArray sig, jint ofs2)
{
    digest(env, EVP_sha1(), msg, ofs, len, sig, ofs2);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_Security_hashMessage256(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jint len, jbyteArray sig, jint ofs2)
{
    digest(env, EVP_sha256(), msg, ofs, len, sig, ofs2);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_b64encode(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jint len)
{
    if (!in_range(env, msg, ofs, len))
        return NULL;
    unsigned char *in = malloc(len + 1), *out = malloc(4 * ((len + 2) / 3) + 1);
    (*env)->GetByteArrayRegion(env, msg, ofs, len, (jbyte *)in);
    jbyteArray a = new_array(env, out, EVP_EncodeBlock(out, in, len));
    free(in), free(out);
    return a;
}

/* The decoded bytes, or null when the text is not base64. */
JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_b64decode(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jint len)
{
    if (!in_range(env, msg, ofs, len))
        return NULL;
    unsigned char *in = malloc(len + 1), *out = malloc(3 * (len / 4) + 3);
    (*env)->GetByteArrayRegion(env, msg, ofs, len, (jbyte *)in);
    while (len > 0 && memchr(" \t\r\n", in[len - 1], 4))
        len--;
    int n = EVP_DecodeBlock(out, in, len);
    for (int i = len - 1; n > 0 && i >= 0 && in[i] == '='; i--)
        n--;
    jbyteArray a = n < 0 ? NULL : new_array(env, out, n);
    free(in), free(out);
    return a;
}

/* RC4 over p[0, len) with the key (the system key when null), run passes times in one stream. */
static void rc4(JNIEnv *env, unsigned char *p, int len, jbyteArray key, int passes)
{
    unsigned char k[256], s[256], t;
    int kl = sizeof system_key;
    if (key && (kl = (*env)->GetArrayLength(env, key)) > 256)
        kl = 256;
    if (key)
        (*env)->GetByteArrayRegion(env, key, 0, kl, (jbyte *)k);
    else
        pthread_once(&key_once, make_key), memcpy(k, system_key, kl);
    for (int i = 0; i < 256; i++)
        s[i] = i;
    for (int i = 0, j = 0; kl && i < 256; i++) {
        j = (j + s[i] + k[i % kl]) & 255;
        t = s[i], s[i] = s[j], s[j] = t;
    }
    for (int n = 0, i = 0, j = 0; n < passes; n++)
        for (int m = 0; m < len; m++) {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            t = s[i], s[i] = s[j], s[j] = t;
            p[m] ^= s[(s[i] + s[j]) & 255];
        }
}

/* Ciphers msg in place from ofs to its end; returns msg. */
JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_rc4cipher(JNIEnv *env, jclass c, jbyteArray msg, jint ofs, jbyteArray key)
{
    if (!in_range(env, msg, ofs, 0))
        return NULL;
    jbyte *p = (*env)->GetByteArrayElements(env, msg, NULL);
    rc4(env, (unsigned char *)p + ofs, (*env)->GetArrayLength(env, msg) - ofs, key, 1);
    (*env)->ReleaseByteArrayElements(env, msg, p, 0);
    return msg;
}

/* msg zero-padded to padlen bytes (never cut), ciphered in recursion passes (at least one); RC4
 * undoes itself. */
static jbyteArray crypt(JNIEnv *env, jbyteArray msg, jint padlen, jbyteArray key, jint recursion)
{
    if (!in_range(env, msg, 0, 0))
        return NULL;
    int len = (*env)->GetArrayLength(env, msg), out_len = padlen > len ? padlen : len;
    jbyteArray a = (*env)->NewByteArray(env, out_len);
    if (!a)
        return NULL;
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    (*env)->GetByteArrayRegion(env, msg, 0, len, p);
    rc4(env, (unsigned char *)p, out_len, key, recursion < 1 ? 1 : recursion);
    (*env)->ReleaseByteArrayElements(env, a, p, 0);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_encrypt(JNIEnv *env, jclass c, jbyteArray msg, jint padlen, jbyteArray key, jint recursion)
{
    return crypt(env, msg, padlen, key, recursion);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_decrypt(JNIEnv *env, jclass c, jbyteArray msg, jint padlen, jbyteArray key, jint recursion)
{
    return crypt(env, msg, padlen, key, recursion);
}

/* The public key of the system key pair (DER SubjectPublicKeyInfo), or null when none was made. */
JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_Security_pubkey(JNIEnv *env, jclass c)
{
    pthread_once(&pair_once, make_pair);
    return public_len > 0 ? new_array(env, public_key, public_len) : NULL;
}

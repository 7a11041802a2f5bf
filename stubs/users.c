/*
 * Stand-in for the controller's operating system: user accounts of com.dallelor.system.User.
 * The users are the host's accounts (getpwnam/getpwuid); uid 0 is the administrator, none is
 * disabled. The sign-in service has no passwords here and refuses every sign-in.
 */
#include <pwd.h>
#include <string.h>
#include <unistd.h>
#include <openssl/evp.h>
#include "standin.h"

#define PERMS_ADMIN 0x80

/* Looks up the account of a Java user name; 0 when there is none (or name is null). */
static int lookup(JNIEnv *env, jstring name, struct passwd *pw, char *buf, size_t size)
{
    struct passwd *r = NULL;
    if (!name)
        return 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    getpwnam_r(n, pw, buf, size, &r);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return r != NULL;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_User_getCurrentUID(JNIEnv *env, jclass c)
{
    return (jint)getuid();
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_User_isUser(JNIEnv *env, jclass c, jstring user)
{
    struct passwd pw;
    char buf[4096];
    return lookup(env, user, &pw, buf, sizeof buf) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_User_perms(JNIEnv *env, jclass c, jstring user)
{
    struct passwd pw;
    char buf[4096];
    return lookup(env, user, &pw, buf, sizeof buf) && pw.pw_uid == 0 ? PERMS_ADMIN : 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_User_getUserID(JNIEnv *env, jclass c, jstring user)
{
    struct passwd pw;
    char buf[4096];
    return lookup(env, user, &pw, buf, sizeof buf) ? (jint)pw.pw_uid : -1;
}

JNIEXPORT jstring JNICALL Java_com_dallelor_system_User_getUserName(JNIEnv *env, jclass c, jint uid)
{
    struct passwd pw, *r = NULL;
    char buf[4096];
    getpwuid_r((uid_t)uid, &pw, buf, sizeof buf, &r);
    return r ? (*env)->NewStringUTF(env, pw.pw_name) : NULL;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_User_validate(JNIEnv *env, jclass c, jstring name, jstring pwd)
{
    return -1;
}

/* Digest of the seed (4 bytes, big-endian), the name and the password (UTF-8). */
static jbyteArray digest(JNIEnv *env, const EVP_MD *md, jint seed, jstring name, jstring pwd)
{
    if (!name || !pwd) {
        standin_throw(env, "java/lang/NullPointerException", NULL);
        return NULL;
    }
    unsigned char s[4] = {seed >> 24, seed >> 16, seed >> 8, seed}, out[EVP_MAX_MD_SIZE];
    unsigned int len = 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pwd, NULL);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, md, NULL);
    EVP_DigestUpdate(ctx, s, 4);
    EVP_DigestUpdate(ctx, n, strlen(n));
    EVP_DigestUpdate(ctx, p, strlen(p));
    EVP_DigestFinal_ex(ctx, out, &len);
    EVP_MD_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, pwd, p);
    (*env)->ReleaseStringUTFChars(env, name, n);
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a)
        (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)out);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_User_digestMD5(JNIEnv *env, jclass c, jint seed, jstring name, jstring pwd)
{
    return digest(env, EVP_md5(), seed, name, pwd);
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_User_digestSHA1(JNIEnv *env, jclass c, jint seed, jstring name, jstring pwd)
{
    return digest(env, EVP_sha1(), seed, name, pwd);
}

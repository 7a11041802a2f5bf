/*
 * Stand-in for the controller's operating system: mail behind com.dallelor.system.MailComposer
 * and JANOS.sendMail. No mail server can be had: a message is delivered by appending it, with its
 * headers, body and the names of its attachments, to the mailbox file that the environment
 * variable STANDIN_MAILBOX names (read at send time). Without that variable, or without any
 * recipient, or when the file cannot be written, the send is refused (mailer_send answers false).
 */
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "standin.h"

struct buf { char *s; size_t n; };
struct mail { struct buf to, cc, bcc, subject, body, attach; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct mail **mails;     /* handle = index + 1; slots are never reused */
static int nmails;

static void append(struct buf *b, const char *sep, const void *data, size_t n)
{
    size_t m = b->n && sep ? strlen(sep) : 0;
    char *s = realloc(b->s, b->n + m + n + 1);
    if (!s)
        return;
    if (m)
        memcpy(s + b->n, sep, m);
    if (n)
        memcpy(s + b->n + m, data, n);
    b->n += m + n;
    s[b->n] = 0;
    b->s = s;
}

static void free_mail(struct mail *m)
{
    if (m)
        free(m->to.s), free(m->cc.s), free(m->bcc.s), free(m->subject.s), free(m->body.s), free(m->attach.s);
    free(m);
}

static int deliver(struct mail *m)
{
    const char *path = getenv("STANDIN_MAILBOX");
    if (!path || !*path || !(m->to.n || m->cc.n || m->bcc.n))
        return 0;
    FILE *f = fopen(path, "a");
    if (!f)
        return 0;
    time_t t = time(NULL);
    char when[32];
    strftime(when, sizeof when, "%a %b %e %H:%M:%S %Y", gmtime(&t));
    fprintf(f, "From standin %s\n", when);
    if (m->to.n) fprintf(f, "To: %s\n", m->to.s);
    if (m->cc.n) fprintf(f, "Cc: %s\n", m->cc.s);
    if (m->bcc.n) fprintf(f, "Bcc: %s\n", m->bcc.s);
    fprintf(f, "Subject: %s\n", m->subject.n ? m->subject.s : "");
    if (m->attach.n) fprintf(f, "%s\n", m->attach.s);
    fputc('\n', f);
    fwrite(m->body.s ? m->body.s : "", 1, m->body.n, f);
    fputs("\n\n", f);
    return !fclose(f);
}

/* Adds the bytes to the part of the mail of the handle: after sep and prefix, or in place of
 * what the part held when sep is NULL. */
static void add(JNIEnv *env, jint h, size_t part, const char *sep, const char *prefix, const void *data, size_t n)
{
    pthread_mutex_lock(&lock);
    if (h > 0 && h <= nmails && mails[h - 1]) {
        struct buf *p = (struct buf *)((char *)mails[h - 1] + part);
        if (!sep)
            p->n = 0;
        append(p, sep, prefix, strlen(prefix));
        append(p, NULL, data, n);
    }
    pthread_mutex_unlock(&lock);
}

static void add_bytes(JNIEnv *env, jint h, size_t part, const char *sep, const char *prefix, jbyteArray bytes)
{
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    add(env, h, part, sep, prefix, b, n);
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
}

static jint create(void)
{
    struct mail *m = calloc(1, sizeof *m);
    pthread_mutex_lock(&lock);
    struct mail **p = m ? realloc(mails, (nmails + 1) * sizeof *p) : NULL;
    jint h = 0;
    if (p) {
        mails = p;
        mails[nmails] = m;
        h = ++nmails;
    } else {
        free(m);
    }
    pthread_mutex_unlock(&lock);
    return h;
}

static void close_mail(jint h)
{
    pthread_mutex_lock(&lock);
    if (h > 0 && h <= nmails) {
        free_mail(mails[h - 1]);
        mails[h - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_MailComposer_mailer_1create(JNIEnv *env, jclass c)
{
    return create();
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1addto(JNIEnv *env, jclass c, jint h, jbyteArray name)
{
    add_bytes(env, h, offsetof(struct mail, to), ", ", "", name);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1addcc(JNIEnv *env, jclass c, jint h, jbyteArray name)
{
    add_bytes(env, h, offsetof(struct mail, cc), ", ", "", name);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1addbcc(JNIEnv *env, jclass c, jint h, jbyteArray name)
{
    add_bytes(env, h, offsetof(struct mail, bcc), ", ", "", name);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1setsubject(JNIEnv *env, jclass c, jint h, jbyteArray subject)
{
    add_bytes(env, h, offsetof(struct mail, subject), NULL, "", subject);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1append(JNIEnv *env, jclass c, jint h, jbyteArray text)
{
    add_bytes(env, h, offsetof(struct mail, body), "", "", text);
}

/* Appends the content of the named file to the body; an unreadable file adds nothing. */
JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1setmsgfile(JNIEnv *env, jclass c, jint h, jbyteArray fname)
{
    jsize n = (*env)->GetArrayLength(env, fname);
    char *name = calloc(1, n + 1);
    struct buf text = { 0 };
    (*env)->GetByteArrayRegion(env, fname, 0, n, (jbyte *)name);
    FILE *f = fopen(name, "rb");
    char chunk[4096];
    size_t k;
    while (f && (k = fread(chunk, 1, sizeof chunk, f)) > 0)
        append(&text, NULL, chunk, k);
    if (f)
        fclose(f);
    add(env, h, offsetof(struct mail, body), "", "", text.s, text.n);
    free(name);
    free(text.s);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1setattach(JNIEnv *env, jclass c, jint h, jbyteArray fname)
{
    add_bytes(env, h, offsetof(struct mail, attach), "\n", "Attachment: ", fname);
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_MailComposer_mailer_1send(JNIEnv *env, jclass c, jint h)
{
    pthread_mutex_lock(&lock);
    jboolean r = h > 0 && h <= nmails && mails[h - 1] && deliver(mails[h - 1]);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_MailComposer_mailer_1close(JNIEnv *env, jclass c, jint h)
{
    close_mail(h);
}

static void add_string(JNIEnv *env, jint h, size_t part, jstring s)
{
    if (!s)
        return;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    add(env, h, part, "", "", u, strlen(u));
    (*env)->ReleaseStringUTFChars(env, s, u);
}

/* One message to one recipient, delivered like a composed one. */
JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_sendMail(JNIEnv *env, jclass c, jstring to, jstring subject, jstring msg)
{
    jint h = create();
    add_string(env, h, offsetof(struct mail, to), to);
    add_string(env, h, offsetof(struct mail, subject), subject);
    add_string(env, h, offsetof(struct mail, body), msg);
    Java_com_dallelor_system_MailComposer_mailer_1send(env, c, h);
    close_mail(h);
}

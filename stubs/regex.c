/*
 * Stand-in for the controller's operating system: the regular expressions of java.util.regex
 * Pattern and Matcher, on the C library's POSIX regcomp/regexec (extended syntax, in the C.UTF-8
 * locale, with \d and \D read as [0-9] and [^0-9]). A compiled program also keeps the state of its
 * last match: the input (modified UTF-8, one lead byte a char) and the byte offsets of the whole
 * match and of each group, which the natives give as char indices.
 */
#include <locale.h>
#include <pthread.h>
#include <regex.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "standin.h"

struct prog {
    regex_t re;
    char *input;        /* the input of the last match */
    regmatch_t *m;      /* 1 + re_nsub entries; m[0].rm_so is -1 while there is no match */
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct prog **progs;     /* handle = index + 1; slots are never reused */
static int nprogs;
static locale_t utf8;

/* Takes the lock and the C.UTF-8 locale for this thread; gives the locale it had. */
static locale_t enter(void)
{
    pthread_mutex_lock(&lock);
    if (!utf8)
        utf8 = newlocale(LC_ALL_MASK, "C.UTF-8", 0);
    return uselocale(utf8);
}

static void leave(locale_t old)
{
    uselocale(old);
    pthread_mutex_unlock(&lock);
}

/* The program of a handle, or NULL (IllegalArgumentException); lock held. */
static struct prog *prog_of(JNIEnv *env, jint h)
{
    struct prog *p = h > 0 && h <= nprogs ? progs[h - 1] : NULL;
    if (!p)
        standin_throw(env, "java/lang/IllegalArgumentException", "no such program");
    return p;
}

static jint char_index(const char *s, regoff_t off)
{
    jint n = 0;
    for (regoff_t i = 0; i < off; i++)
        n += (s[i] & 0xC0) != 0x80;
    return off < 0 ? -1 : n;
}

static regoff_t byte_offset(const char *s, jint index)
{
    regoff_t off = 0;
    for (; index > 0; index--)
        do off++; while ((s[off] & 0xC0) == 0x80);
    return off;
}

/* The pattern with \d and \D outside bracket expressions as [0-9] and [^0-9]; inside one, POSIX
 * reads a backslash as itself. */
static char *translate(const char *p)
{
    char *out = malloc(3 * strlen(p) + 1), *o = out;
    const char *br = NULL;      /* the '[' of the bracket expression p is in */
    for (; *p; p++) {
        if (br && *p == ']' && p > br + 1 + (br[1] == '^'))
            br = NULL;
        else if (!br && *p == '[')
            br = p;
        else if (!br && *p == '\\' && (p[1] == 'd' || p[1] == 'D')) {
            o = stpcpy(o, *++p == 'd' ? "[0-9]" : "[^0-9]");
            continue;
        } else if (!br && *p == '\\' && p[1])
            *o++ = *p++;
        *o++ = *p;
    }
    *o = 0;
    return out;
}

JNIEXPORT jint JNICALL Java_java_util_regex_Pattern_regexCompile(JNIEnv *env, jclass cls, jstring pattern, jint flags)
{
    if (!pattern)
        return standin_throw(env, "java/lang/NullPointerException", NULL);
    const char *s = (*env)->GetStringUTFChars(env, pattern, NULL);
    char *t = translate(s), msg[256];
    (*env)->ReleaseStringUTFChars(env, pattern, s);
    struct prog *p = calloc(1, sizeof *p);
    locale_t old = enter();
    int err = regcomp(&p->re, t, REG_EXTENDED | (flags & 1 ? REG_ICASE : 0));
    if (err) {
        regerror(err, &p->re, msg, sizeof msg);
        free(p);
    } else {
        p->m = malloc((p->re.re_nsub + 1) * sizeof *p->m);
        p->m[0].rm_so = -1;
        progs = realloc(progs, (nprogs + 1) * sizeof *progs);
        progs[nprogs++] = p;
    }
    jint h = err ? 0 : nprogs;
    leave(old);
    free(t);
    if (err) {
        jclass c = (*env)->FindClass(env, "java/util/regex/PatternSyntaxException");
        jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V");
        (*env)->Throw(env, (*env)->NewObject(env, c, init, (*env)->NewStringUTF(env, msg), pattern, -1));
    }
    return h;
}

JNIEXPORT void JNICALL Java_java_util_regex_Pattern_regexRelease(JNIEnv *env, jclass cls, jint prog)
{
    pthread_mutex_lock(&lock);
    struct prog *p = prog > 0 && prog <= nprogs ? progs[prog - 1] : NULL;
    if (p) {
        regfree(&p->re);
        free(p->input), free(p->m), free(p);
        progs[prog - 1] = NULL;
    }
    pthread_mutex_unlock(&lock);
}

/* Searches input[start, start + length). REG_STARTEND keeps the chars before start as the context
 * of the search, so `^` matches only at index 0 and \b sees the char before start. */
JNIEXPORT jboolean JNICALL Java_java_util_regex_Matcher_regexMatch(JNIEnv *env, jclass cls, jint prog, jstring input, jint start, jint length)
{
    if (start < 0 || length < 0 || length > (*env)->GetStringLength(env, input) - start)
        return standin_throw(env, "java/lang/StringIndexOutOfBoundsException", NULL);
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    locale_t old = enter();
    struct prog *p = prog_of(env, prog);
    int found = 0;
    if (p) {
        free(p->input);
        p->input = strdup(s);
        p->m[0].rm_so = byte_offset(s, start);
        p->m[0].rm_eo = byte_offset(s, start + length);
        found = !regexec(&p->re, p->input, p->re.re_nsub + 1, p->m, REG_STARTEND);
        if (!found)
            p->m[0].rm_so = -1;
    }
    leave(old);
    (*env)->ReleaseStringUTFChars(env, input, s);
    return found;
}

/* The char indices of the starts (or ends) of the last match and of its groups; -1 for a group
 * that took no part. */
static jintArray offsets(JNIEnv *env, jint prog, int ends)
{
    pthread_mutex_lock(&lock);
    struct prog *p = prog_of(env, prog);
    jintArray a = NULL;
    if (p) {
        int n = p->re.re_nsub + 1;
        jint v[n];
        for (int i = 0; i < n; i++)
            v[i] = p->m[0].rm_so < 0 ? -1 : char_index(p->input, ends ? p->m[i].rm_eo : p->m[i].rm_so);
        a = (*env)->NewIntArray(env, n);
        (*env)->SetIntArrayRegion(env, a, 0, n, v);
    }
    pthread_mutex_unlock(&lock);
    return a;
}

JNIEXPORT jintArray JNICALL Java_java_util_regex_Matcher_regexBeg(JNIEnv *env, jclass cls, jint prog)
{
    return offsets(env, prog, 0);
}

JNIEXPORT jintArray JNICALL Java_java_util_regex_Matcher_regexEnd(JNIEnv *env, jclass cls, jint prog)
{
    return offsets(env, prog, 1);
}

/* The replacement text for the last match: $n is group n's text, \ takes the next char as is. */
JNIEXPORT jstring JNICALL Java_java_util_regex_Matcher_regexReplstr(JNIEnv *env, jclass cls, jint prog, jstring replace)
{
    if (!replace)
        return standin_throw(env, "java/lang/NullPointerException", NULL), NULL;
    const char *r = (*env)->GetStringUTFChars(env, replace, NULL);
    char *out = NULL;
    size_t len = 0;
    FILE *f = open_memstream(&out, &len);
    pthread_mutex_lock(&lock);
    struct prog *p = prog_of(env, prog);
    if (p && p->m[0].rm_so < 0)
        standin_throw(env, "java/lang/IllegalStateException", "no match");
    else if (p)
        for (const char *c = r; *c; c++) {
            if (*c == '$' && c[1] >= '0' && c[1] <= '9') {
                size_t g = *++c - '0';
                if (g > p->re.re_nsub) {
                    standin_throw(env, "java/lang/IndexOutOfBoundsException", "no group");
                    break;
                }
                if (p->m[g].rm_so >= 0)
                    fwrite(p->input + p->m[g].rm_so, 1, p->m[g].rm_eo - p->m[g].rm_so, f);
                continue;
            }
            if (*c == '\\' && c[1])
                c++;
            fputc(*c, f);
        }
    pthread_mutex_unlock(&lock);
    fclose(f);
    (*env)->ReleaseStringUTFChars(env, replace, r);
    jstring s = (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, out);
    free(out);
    return s;
}

/*
 * Stand-in for the controller's operating system: console processes (com.dallelor.system.
 * ConsoleProcess) and their pipes (com.dallelor.comm.ConsoleInputStream, ConsoleErrorStream,
 * ConsoleOutputStream). A pipe is three host pipes for the console's standard input, output and
 * error; a console is /bin/sh -c <command> (no command: an interactive /bin/sh -i) spawned in
 * its own process group with the environment block it is given. Its environment reads back as
 * that block plus ERRORLEVEL=<exit code> once it has ended (128 + signal when killed). Flags:
 * 1 (prompted) while a process of the console waits reading its standard input, 8 (ready) while
 * the console runs; asking with reset waits until the flag is up or the console has ended.
 * Handles are 1-based slots of the tables below; 0 is none.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <fcntl.h>
#include <errno.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/syscall.h>
#include <sys/wait.h>
#include <unistd.h>
#include "standin.h"

#define SLOTS 64

typedef struct {
    int used;
    int fd[6]; /* ours: stdin write, stdout read, stderr read; the console's: the other ends */
} cpipe;

typedef struct {
    int used, ended, code;
    pid_t pid;
    char *env; /* the entries, each null terminated */
    int envlen;
} cproc;

static cpipe pipes[SLOTS];
static cproc procs[SLOTS];
static pthread_mutex_t console_lock = PTHREAD_MUTEX_INITIALIZER;

static cpipe *get_pipe(int h)
{
    return h > 0 && h <= SLOTS && pipes[h - 1].used ? &pipes[h - 1] : NULL;
}

static cproc *get_proc(int h)
{
    return h > 0 && h <= SLOTS && procs[h - 1].used ? &procs[h - 1] : NULL;
}

/* Blocking mode waits for the console to end. Returns whether it has ended. */
static int reap(cproc *p, int block)
{
    siginfo_t si;
    if (block)
        while (waitid(P_PID, p->pid, &si, WEXITED | WNOWAIT) < 0 && errno == EINTR)
            ;
    pthread_mutex_lock(&console_lock);
    if (!p->ended) {
        int st;
        pid_t r;
        while ((r = waitpid(p->pid, &st, WNOHANG)) < 0 && errno == EINTR)
            ;
        if (r == p->pid || r < 0) {
            p->ended = 1;
            p->code = r < 0 ? -1 : WIFEXITED(st) ? WEXITSTATUS(st) : 128 + WTERMSIG(st);
        }
    }
    int ended = p->ended;
    pthread_mutex_unlock(&console_lock);
    return ended;
}

/* Whether a process of the console's group sits in read() on its standard input. */
static int waits_for_input(pid_t pgrp)
{
    DIR *d = opendir("/proc");
    struct dirent *e;
    int found = 0;
    while (d && !found && (e = readdir(d))) {
        char path[300], buf[512];
        long g = 0, nr = -1, fd = -1;
        snprintf(path, sizeof path, "/proc/%s/stat", e->d_name);
        FILE *f = fopen(path, "r");
        if (!f)
            continue;
        size_t n = fread(buf, 1, sizeof buf - 1, f);
        fclose(f);
        buf[n] = 0;
        char *q = strrchr(buf, ')');
        if (!q || sscanf(q + 1, " %*c %*d %ld", &g) != 1 || g != pgrp)
            continue;
        snprintf(path, sizeof path, "/proc/%s/syscall", e->d_name);
        if ((f = fopen(path, "r"))) {
            found = fscanf(f, "%ld %lx", &nr, &fd) == 2 && nr == SYS_read && fd == 0;
            fclose(f);
        }
    }
    if (d)
        closedir(d);
    return found;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ConsoleProcess_pipeCreate(JNIEnv *env, jclass c, jint in, jint out, jint err)
{
    int fd[6];
    for (int i = 0; i < 3; i++)
        if (pipe2(fd + 2 * i, O_CLOEXEC) < 0) {
            while (i--)
                close(fd[2 * i]), close(fd[2 * i + 1]);
            return 0;
        }
    pthread_mutex_lock(&console_lock);
    int h = 0;
    for (int i = 0; i < SLOTS && !h; i++)
        if (!pipes[i].used) {
            h = i + 1;
            pipes[i].used = 1;
            /* pipe2 gives read end, write end: stdin is written by us, the others read */
            int mine[6] = {fd[1], fd[2], fd[4], fd[0], fd[3], fd[5]};
            memcpy(pipes[i].fd, mine, sizeof mine);
        }
    pthread_mutex_unlock(&console_lock);
    if (!h)
        for (int i = 0; i < 6; i++)
            close(fd[i]);
    return h;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_ConsoleProcess_pipeRelease(JNIEnv *env, jclass c, jint h)
{
    cpipe *p = get_pipe(h);
    if (!p)
        return;
    for (int i = 0; i < 6; i++)
        if (p->fd[i] >= 0)
            close(p->fd[i]);
    p->used = 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ConsoleProcess_consoleOpen(JNIEnv *env, jclass c, jint pipe, jstring command, jbyteArray environ)
{
    cpipe *pp = get_pipe(pipe);
    if (!pp || pp->fd[3] < 0)
        return 0;
    int len = environ ? (*env)->GetArrayLength(env, environ) : 0;
    char *block = calloc(len + 2, 1);
    if (environ)
        (*env)->GetByteArrayRegion(env, environ, 0, len, (jbyte *)block);
    char **envp = calloc(len / 2 + 2, sizeof *envp);
    int n = 0;
    char *e = block;
    for (; *e; e += strlen(e) + 1)
        envp[n++] = e;
    const char *cmd = command ? (*env)->GetStringUTFChars(env, command, NULL) : NULL;
    char *argv[] = {"/bin/sh", cmd ? "-c" : "-i", (char *)cmd, NULL};

    posix_spawn_file_actions_t fa;
    posix_spawnattr_t at;
    sigset_t none, deflt;
    posix_spawn_file_actions_init(&fa);
    for (int i = 0; i < 3; i++)
        posix_spawn_file_actions_adddup2(&fa, pp->fd[3 + i], i);
    posix_spawnattr_init(&at);
    sigemptyset(&none);
    sigfillset(&deflt);
    posix_spawnattr_setsigmask(&at, &none);
    posix_spawnattr_setsigdefault(&at, &deflt);
    posix_spawnattr_setpgroup(&at, 0);
    posix_spawnattr_setflags(&at, POSIX_SPAWN_SETPGROUP | POSIX_SPAWN_SETSIGMASK | POSIX_SPAWN_SETSIGDEF);
    pid_t pid;
    int failed = posix_spawn(&pid, "/bin/sh", &fa, &at, argv, envp);
    posix_spawn_file_actions_destroy(&fa);
    posix_spawnattr_destroy(&at);
    if (cmd)
        (*env)->ReleaseStringUTFChars(env, command, cmd);
    free(envp);
    if (failed) {
        free(block);
        return 0;
    }
    for (int i = 3; i < 6; i++) {
        close(pp->fd[i]);
        pp->fd[i] = -1;
    }
    pthread_mutex_lock(&console_lock);
    int h = 0;
    for (int i = 0; i < SLOTS && !h; i++)
        if (!procs[i].used) {
            h = i + 1;
            procs[i] = (cproc){1, 0, 0, pid, block, e - block};
        }
    pthread_mutex_unlock(&console_lock);
    if (!h) {
        kill(-pid, SIGKILL);
        waitpid(pid, NULL, 0);
        free(block);
    }
    return h;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_ConsoleProcess_consoleAlive(JNIEnv *env, jclass c, jint h)
{
    cproc *p = get_proc(h);
    return p && !reap(p, 0);
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_ConsoleProcess_consoleFlag(JNIEnv *env, jclass c, jint h, jint flags, jboolean reset)
{
    cproc *p = get_proc(h);
    for (;;) {
        int ended = !p || reap(p, 0);
        int up = (flags & 1 && !ended && waits_for_input(p->pid)) || (flags & 8 && !ended);
        if (up || !reset || ended)
            return up;
        usleep(5000);
    }
}

JNIEXPORT void JNICALL Java_com_dallelor_system_ConsoleProcess_consoleClose(JNIEnv *env, jclass c, jint h)
{
    cproc *p = get_proc(h);
    if (p && !reap(p, 0)) {
        kill(-p->pid, SIGKILL);
        reap(p, 1);
    }
}

JNIEXPORT void JNICALL Java_com_dallelor_system_ConsoleProcess_consoleRelease(JNIEnv *env, jclass c, jint h)
{
    cproc *p = get_proc(h);
    if (!p)
        return;
    Java_com_dallelor_system_ConsoleProcess_consoleClose(env, c, h);
    free(p->env);
    p->used = 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_ConsoleProcess_consoleExit(JNIEnv *env, jclass c, jint h)
{
    cproc *p = get_proc(h);
    return p && reap(p, 1) ? p->code : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_dallelor_system_ConsoleProcess_consoleGetEnv(JNIEnv *env, jclass c, jint h)
{
    cproc *p = get_proc(h);
    if (!p)
        return NULL;
    char level[32] = "";
    int n = reap(p, 0) ? snprintf(level, sizeof level, "ERRORLEVEL=%d", p->code) + 1 : 0;
    jbyteArray a = (*env)->NewByteArray(env, p->envlen + n + 1);
    if (a) {
        (*env)->SetByteArrayRegion(env, a, 0, p->envlen, (jbyte *)p->env);
        (*env)->SetByteArrayRegion(env, a, p->envlen, n, (jbyte *)level);
    }
    return a;
}

/* One byte from our end i of the pipe, blocking; -1 at its end. */
static jint pipe_read(JNIEnv *env, int h, int i)
{
    cpipe *p = get_pipe(h);
    unsigned char b;
    ssize_t r;
    if (!p)
        return standin_throw(env, "java/io/IOException", "no such pipe") - 1;
    while ((r = read(p->fd[i], &b, 1)) < 0 && errno == EINTR)
        ;
    if (r < 0)
        return standin_throw(env, "java/io/IOException", strerror(errno)) - 1;
    return r ? b : -1;
}

static jint pipe_avail(JNIEnv *env, int h, int i)
{
    cpipe *p = get_pipe(h);
    int n = 0;
    if (!p)
        return standin_throw(env, "java/io/IOException", "no such pipe");
    return ioctl(p->fd[i], FIONREAD, &n) < 0 ? 0 : n;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_ConsoleInputStream_pipeStdout(JNIEnv *env, jclass c, jint h)
{
    return pipe_read(env, h, 1);
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_ConsoleInputStream_pipeAvailStdout(JNIEnv *env, jclass c, jint h)
{
    return pipe_avail(env, h, 1);
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_ConsoleErrorStream_pipeStderr(JNIEnv *env, jclass c, jint h)
{
    return pipe_read(env, h, 2);
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_ConsoleErrorStream_pipeAvailStderr(JNIEnv *env, jclass c, jint h)
{
    return pipe_avail(env, h, 2);
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_ConsoleOutputStream_pipeStdin(JNIEnv *env, jclass c, jint b, jint h)
{
    cpipe *p = get_pipe(h);
    unsigned char v = b;
    ssize_t r;
    if (!p) {
        standin_throw(env, "java/io/IOException", "no such pipe");
        return;
    }
    while ((r = write(p->fd[0], &v, 1)) < 0 && errno == EINTR)
        ;
    if (r < 0)
        standin_throw(env, "java/io/IOException", strerror(errno));
}

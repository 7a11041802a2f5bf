/*
 * Stand-in for the controller's operating system: the serial ports and console streams of
 * com.dallelor.comm. COM (port 4: input handle 4, output 5) and AUX (port 6: input 6, output 7)
 * keep their settings in memory and loop back: bytes written to a port come in on the same port,
 * and AUX's RTS drives its CTS. Handles 1, 2 and 3 are the JVM's own stdin, stdout and stderr.
 */
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <time.h>
#include <unistd.h>
#include "standin.h"

#define RXSIZE 65536

struct stop { jweak thread; struct stop *next; };

static struct port {
    int owner, baud, format, flow, inbuf, outbuf, timeout, thresh;
    unsigned char rx[RXSIZE], brk[256];
    int head, count, nbrk;
    int mask, pending, ctsold, ctsnew;
    int rts, cts, rs485, drivers, receivers;
    struct stop *stops;
} ports[2] = {
    { .baud = 115200, .inbuf = 4096, .outbuf = 4096, .thresh = 1 },
    { .baud = 115200, .inbuf = 4096, .outbuf = 4096, .thresh = 1 },
};
static int bootDialog = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

/* The port of a port number or handle: 4 and 5 are COM, 6 and 7 AUX. */
static struct port *port_of(int h)
{
    return h == 4 || h == 5 ? &ports[0] : h == 6 || h == 7 ? &ports[1] : NULL;
}

/* Latches the events the port asked for and wakes every waiter; call with the lock held. */
static void raise_events(struct port *p, int bits)
{
    p->pending |= bits & p->mask;
    pthread_cond_broadcast(&cond);
}

static void send_break(struct port *p)
{
    p->nbrk = 0;
    raise_events(p, 0x40);
}

/* Writes to an output handle: the console, or a port's loopback into its own receive buffer. */
static void out(int h, const unsigned char *b, int n)
{
    struct port *p = port_of(h);
    if (h == 2 || h == 3) {
        if (write(h - 1, b, n) < 0)
            return;
    }
    if (!p || n <= 0)
        return;
    pthread_mutex_lock(&lock);
    int ev = 0x30;
    for (int i = 0; i < n; i++) {
        if (p->count < RXSIZE)
            p->rx[(p->head + p->count++) % RXSIZE] = b[i];
        else
            ev |= 0x04;
        if (p->nbrk < (int)sizeof p->brk)
            p->brk[p->nbrk++] = b[i];
    }
    raise_events(p, ev);
    pthread_mutex_unlock(&lock);
}

/* Ports */

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_SerialPort_commSetOwnership(JNIEnv *env, jclass c, jint port, jboolean own)
{
    struct port *p = port_of(port);
    jboolean ok = JNI_TRUE;
    pthread_mutex_lock(&lock);
    if (!own)
        p->owner = 0;
    else if (p->owner)
        ok = JNI_FALSE;
    else {
        /* A new owner starts with an empty receive buffer and no event requests. */
        p->owner = getpid();
        p->count = p->mask = p->pending = 0;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetOwnerProcID(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->owner;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSetBaudRate(JNIEnv *env, jclass c, jint port, jint v)
{
    port_of(port)->baud = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetBaudRate(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->baud;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSetFormat(JNIEnv *env, jclass c, jint port, jint v)
{
    port_of(port)->format = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetFormat(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->format;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSetFlow(JNIEnv *env, jclass c, jint port, jint v)
{
    port_of(port)->flow = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetFlow(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->flow;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSetBuffer(JNIEnv *env, jclass c, jint port, jint v)
{
    port_of(port)->inbuf = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetBuffer(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->inbuf;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSetOutBuffer(JNIEnv *env, jclass c, jint port, jint v)
{
    port_of(port)->outbuf = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPort_commGetOutBuffer(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->outbuf;
}

/* The break comes back as a break interrupt on the same port. */
JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commSendBreak(JNIEnv *env, jclass c, jint port, jint duration)
{
    pthread_mutex_lock(&lock);
    send_break(port_of(port));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPort_commAddNotify(JNIEnv *env, jclass c, jint port, jboolean enable, jint ev)
{
    struct port *p = port_of(port);
    pthread_mutex_lock(&lock);
    p->mask = enable ? p->mask | ev : p->mask & ~ev;
    p->pending &= p->mask;
    pthread_mutex_unlock(&lock);
}

/* Events: a stop is kept for the thread it was meant for until that thread waits. */

static int take_stop(JNIEnv *env, struct port *p, jobject thread)
{
    for (struct stop **s = &p->stops; *s; ) {
        int mine = (*env)->IsSameObject(env, (*s)->thread, thread);
        if (mine || (*env)->IsSameObject(env, (*s)->thread, NULL)) {
            struct stop *gone = *s;
            *s = gone->next;
            (*env)->DeleteWeakGlobalRef(env, gone->thread);
            free(gone);
            if (mine)
                return 1;
        } else
            s = &(*s)->next;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialPortThread_waitOnSerialNotify(JNIEnv *env, jobject self, jint port)
{
    struct port *p = port_of(port);
    int status = 0;
    pthread_mutex_lock(&lock);
    while (!take_stop(env, p, self)) {
        if (p->pending) {
            status = p->pending;
            if (status & 0x01)
                status |= p->ctsold << 8 | p->ctsnew << 16;
            p->pending = 0;
            break;
        }
        pthread_cond_wait(&cond, &lock);
    }
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialPortThread_stopSerialNotify(JNIEnv *env, jobject self, jint port)
{
    struct port *p = port_of(port);
    struct stop *s = malloc(sizeof *s);
    pthread_mutex_lock(&lock);
    s->thread = (*env)->NewWeakGlobalRef(env, self);
    s->next = p->stops;
    p->stops = s;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
}

/* Streams */

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialOutputStream_putchar(JNIEnv *env, jclass c, jint ch, jint h)
{
    unsigned char b = (unsigned char)ch;
    out(h, &b, 1);
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialInputStream_putchar(JNIEnv *env, jclass c, jint ch, jint h)
{
    Java_com_dallelor_comm_SerialOutputStream_putchar(env, c, ch, h);
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialOutputStream_putstr(JNIEnv *env, jclass c, jbyteArray a, jint off, jint len, jint h)
{
    jbyte *b = malloc(len > 0 ? len : 1);
    (*env)->GetByteArrayRegion(env, a, off, len, b);
    if (!(*env)->ExceptionCheck(env))
        out(h, (unsigned char *)b, len);
    free(b);
}

/* Blocks until a byte comes or the receive timeout (ms, 0 = none) passes; then -1. */
JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialInputStream_getchar(JNIEnv *env, jclass c, jint h)
{
    struct port *p = port_of(h);
    unsigned char b;
    if (h == 1)
        return read(0, &b, 1) == 1 ? b : -1;
    if (!p)
        return -1;
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += p->timeout / 1000;
    until.tv_nsec += (p->timeout % 1000) * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    int ch = -1;
    pthread_mutex_lock(&lock);
    while (!p->count) {
        if (!p->timeout)
            pthread_cond_wait(&cond, &lock);
        else if (pthread_cond_timedwait(&cond, &lock, &until) == ETIMEDOUT)
            break;
    }
    if (p->count) {
        ch = p->rx[p->head];
        p->head = (p->head + 1) % RXSIZE;
        p->count--;
    }
    pthread_mutex_unlock(&lock);
    return ch;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialInputStream_avail(JNIEnv *env, jclass c, jint h)
{
    int n = 0;
    if (h == 1 && ioctl(0, FIONREAD, &n) < 0)
        n = 0;
    return port_of(h) ? port_of(h)->count : n;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialInputStream_commSetThreshEnable(JNIEnv *env, jclass c, jint h, jint v)
{
    if (port_of(h))
        port_of(h)->thresh = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialInputStream_commGetThreshEnable(JNIEnv *env, jclass c, jint h)
{
    return port_of(h) ? port_of(h)->thresh : 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_SerialInputStream_commSetTimeout(JNIEnv *env, jclass c, jint h, jint v)
{
    if (port_of(h))
        port_of(h)->timeout = v;
}

JNIEXPORT jint JNICALL Java_com_dallelor_comm_SerialInputStream_commGetTimeout(JNIEnv *env, jclass c, jint h)
{
    return port_of(h) ? port_of(h)->timeout : 0;
}

/* AUX line control; RTS is wired to CTS. */

JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_commSetRTS(JNIEnv *env, jclass c, jint port, jboolean on)
{
    struct port *p = port_of(port);
    pthread_mutex_lock(&lock);
    p->rts = on;
    if (p->cts != on) {
        if (!(p->pending & 0x01))
            p->ctsold = p->cts;
        p->cts = p->ctsnew = on;
        raise_events(p, 0x01);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_AUXSerialPort_commGetRTS(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->rts;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_AUXSerialPort_commGetCTS(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->cts;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_commSetRS485(JNIEnv *env, jclass c, jint port, jboolean on)
{
    port_of(port)->rs485 = on;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_AUXSerialPort_commGetRS485(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->rs485;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_commEnableDrivers(JNIEnv *env, jclass c, jint port, jboolean on)
{
    port_of(port)->drivers = on;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_AUXSerialPort_commGetDriversEnabled(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->drivers;
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_commEnableReceivers(JNIEnv *env, jclass c, jint port, jboolean on)
{
    port_of(port)->receivers = on;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_comm_AUXSerialPort_commGetReceiversEnabled(JNIEnv *env, jclass c, jint port)
{
    return port_of(port)->receivers;
}

/* A break, then the character: both come back on the same port. */
JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_commMarkAfterBreak(JNIEnv *env, jclass c, jint port, jint ch, jint len)
{
    unsigned char b = (unsigned char)ch;
    pthread_mutex_lock(&lock);
    send_break(port_of(port));
    pthread_mutex_unlock(&lock);
    out(port + 1, &b, 1);
}

/* Copies the bytes AUX received since its last break (as many as fit) into the buffer. */
JNIEXPORT void JNICALL Java_com_dallelor_comm_AUXSerialPort_captureAfterBreak(JNIEnv *env, jclass c, jbyteArray buf)
{
    struct port *p = &ports[1];
    if (!buf)
        return (void)standin_throw(env, "java/lang/NullPointerException", NULL);
    pthread_mutex_lock(&lock);
    int n = (*env)->GetArrayLength(env, buf);
    (*env)->SetByteArrayRegion(env, buf, 0, n < p->nbrk ? n : p->nbrk, (jbyte *)p->brk);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dallelor_comm_COMSerialPort_setBootDialog(JNIEnv *env, jclass c, jboolean enable)
{
    bootDialog = enable;
}

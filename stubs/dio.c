/*
 * Stand-in for the controller's operating system: the digital I/O of com.dallelor.system.JANOS
 * and com.dallelor.sensor.SensorPort. 32 outputs in memory; each output drives the input of the
 * same number through that input's conditioning (two bits an input, INPUT_COND_*: invert, or count
 * on the transition to low or to high). Every input latches (a running OR until reset); usage
 * meters add up the ms each output has been on; pulses run on a thread of their own. Each change
 * goes to the I/O log (iolog.c).
 */
#include <pthread.h>
#include <stdlib.h>
#include <sys/time.h>
#include <unistd.h>
#include "standin.h"

static pthread_mutex_t dio_lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned outputs, inputs, latched, cond;
static int counters[32];
static long long on_since[32], on_ms[32], signature;

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static unsigned bit(int n)
{
    return (unsigned)n < 32 ? 1u << n : 0;
}

/* The INPUT_COND_* mode of input n; inputs past 15 have none. */
static unsigned mode(int n)
{
    return n < 16 ? cond >> 2 * n & 3 : 0;
}

/* Sets new output states, the inputs they drive, latches, counters and meters; dio_lock held. */
static void update(unsigned out)
{
    long long t = now_ms();
    unsigned oc = outputs ^ out, in = out;
    for (int n = 0; n < 32; n++) {
        if (oc & bit(n)) {
            if (out & bit(n))
                on_since[n] = t;
            else
                on_ms[n] += t - on_since[n];
        }
        if (mode(n) == 1)
            in ^= bit(n);
    }
    unsigned ic = inputs ^ in;
    for (int n = 0; n < 16; n++)
        if (ic & bit(n) && ((mode(n) == 2 && !(in & bit(n))) || (mode(n) == 3 && in & bit(n))))
            counters[n]++;
    outputs = out;
    inputs = in;
    latched |= in;
    if (oc || ic) {
        signature = t;
        iolog_record(t, oc, out, ic, in);
    }
}

static void set_outputs(unsigned states, unsigned mask)
{
    pthread_mutex_lock(&dio_lock);
    update((outputs & ~mask) | (states & mask));
    pthread_mutex_unlock(&dio_lock);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_JANOS_getIoSignature(JNIEnv *env, jclass c)
{
    return signature;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getInputStates(JNIEnv *env, jclass c)
{
    return inputs;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getOutputStates(JNIEnv *env, jclass c)
{
    return outputs;
}

JNIEXPORT jint JNICALL Java_com_dallelor_sensor_SensorPort_getOutputStates(JNIEnv *env, jclass c)
{
    return outputs;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isInputSet(JNIEnv *env, jclass c, jint n)
{
    return (inputs & bit(n)) != 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isOutputSet(JNIEnv *env, jclass c, jint n)
{
    return (outputs & bit(n)) != 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_sensor_SensorPort_isOutputSet(JNIEnv *env, jclass c, jint n)
{
    return (outputs & bit(n)) != 0;
}

JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isInputLatched(JNIEnv *env, jclass c, jint n)
{
    return (latched & bit(n)) != 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_resetLatchedInput(JNIEnv *env, jclass c, jint n)
{
    pthread_mutex_lock(&dio_lock);
    latched &= ~bit(n) | inputs;
    pthread_mutex_unlock(&dio_lock);
}

/* Every input latches. */
JNIEXPORT jboolean JNICALL Java_com_dallelor_system_JANOS_isLatching(JNIEnv *env, jclass c, jint n)
{
    return bit(n) != 0;
}

JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getInputCounter(JNIEnv *env, jclass c, jint n)
{
    return bit(n) ? counters[n] : 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_setInputCounter(JNIEnv *env, jclass c, jint n, jint value)
{
    pthread_mutex_lock(&dio_lock);
    if (bit(n))
        counters[n] = value;
    pthread_mutex_unlock(&dio_lock);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_resetInputCounter(JNIEnv *env, jclass c, jint n)
{
    Java_com_dallelor_system_JANOS_setInputCounter(env, c, n, 0);
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_incInputCounter(JNIEnv *env, jclass c, jint n)
{
    pthread_mutex_lock(&dio_lock);
    if (bit(n))
        counters[n]++;
    pthread_mutex_unlock(&dio_lock);
}

JNIEXPORT jlong JNICALL Java_com_dallelor_system_JANOS_getUsageMeter(JNIEnv *env, jclass c, jint n)
{
    pthread_mutex_lock(&dio_lock);
    jlong ms = !bit(n) ? 0 : on_ms[n] + (outputs & bit(n) ? now_ms() - on_since[n] : 0);
    pthread_mutex_unlock(&dio_lock);
    return ms;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_resetUsageMeter(JNIEnv *env, jclass c, jint n)
{
    pthread_mutex_lock(&dio_lock);
    if (bit(n)) {
        on_ms[n] = 0;
        on_since[n] = now_ms();
    }
    pthread_mutex_unlock(&dio_lock);
}

/* The mode of one input (two bits at 2 * n of the conditioning word). */
JNIEXPORT jint JNICALL Java_com_dallelor_system_JANOS_getInputConditioning(JNIEnv *env, jclass c, jint n)
{
    return bit(n) ? mode(n) : 0;
}

JNIEXPORT void JNICALL Java_com_dallelor_system_JANOS_setInputConditioning(JNIEnv *env, jclass c, jint or_mask, jint and_mask)
{
    pthread_mutex_lock(&dio_lock);
    cond = (cond & and_mask) | or_mask;
    update(outputs);
    pthread_mutex_unlock(&dio_lock);
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_sOutStates(JNIEnv *env, jclass c, jint states, jint mask)
{
    set_outputs(states, mask);
}

JNIEXPORT void JNICALL Java_com_dallelor_sensor_SensorPort_sOutRelay(JNIEnv *env, jclass c, jint n, jboolean on)
{
    set_outputs(on ? bit(n) : 0, bit(n));
}

typedef struct {
    unsigned mask;
    int count, ms;
} pulse;

static void *pulse_run(void *arg)
{
    pulse *p = arg;
    for (int i = 0; i < p->count; i++) {
        if (i)
            usleep(p->ms * 1000);
        set_outputs(p->mask, p->mask);
        usleep(p->ms * 1000);
        set_outputs(0, p->mask);
    }
    free(p);
    return NULL;
}

/* As JANOS.setOutputPulsed passes them: the outputs to pulse (a mask), the number of pulses and
 * the interval in ms for which each pulse is on and then off. */
JNIEXPORT jboolean JNICALL Java_com_dallelor_sensor_SensorPort_sOutPulsed(JNIEnv *env, jclass c, jint outs, jint count, jint ms)
{
    pthread_t th;
    pthread_attr_t attr;
    pulse *p = malloc(sizeof *p);
    if (!outs || count <= 0 || ms < 0 || !p) {
        free(p);
        return JNI_FALSE;
    }
    *p = (pulse){outs, count, ms};
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int failed = pthread_create(&th, &attr, pulse_run, p);
    pthread_attr_destroy(&attr);
    if (failed)
        free(p);
    return !failed;
}

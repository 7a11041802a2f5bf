/*
 * Stand-in for the controller's operating system: shared declarations of the JNI natives that
 * the stubs/ files implement for the library's classes when it runs on a desktop JVM.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <pthread.h>

/* Throws a new exception of the named class with the message; returns 0 for the caller to pass. */
int standin_throw(JNIEnv *env, const char *cls, const char *msg);

/* A new String[] of the count strings; frees each of them and the array (agent.c). */
jobjectArray standin_strings(JNIEnv *env, char **strs, int count);

/* Big-endian store and load of size bytes at off of a byte[]; out of range, an
 * ArrayIndexOutOfBoundsException is thrown and 0 returned (arrays.c). */
int standin_put_be(JNIEnv *env, jbyteArray a, jint off, unsigned long long v, int size);
unsigned long long standin_get_be(JNIEnv *env, jbyteArray a, jint off, int size);

/* Posts a system message frame (36-byte header, payload) to the JVM's message bus (messages.c). */
void message_post(const void *frame, int len);

/* Records one change of the digital I/O in the I/O log (iolog.c): the time (UNIX ms), the changed
 * bits and new states of the outputs and of the inputs; a mask of 0 records nothing on that side. */
void iolog_record(long long time, unsigned out_mask, unsigned outputs, unsigned in_mask, unsigned inputs);

/* Guards the process environment (environ.c): its reads and every setenv, TZ included. */
extern pthread_mutex_t standin_env_lock;

/* Copies the process environment as the system environment (environ.c, at load). */
void environ_snapshot(void);

#endif

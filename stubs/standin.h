/*
 * Stand-in for the controller's operating system: shared declarations of the JNI natives that
 * the stubs/ files implement for the library's classes when it runs on a desktop JVM.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>

/* Throws a new exception of the named class with the message; returns 0 for the caller to pass. */
int standin_throw(JNIEnv *env, const char *cls, const char *msg);

/* Posts a system message frame (36-byte header, payload) to the JVM's message bus (messages.c). */
void message_post(const void *frame, int len);

#endif

/*
 * Reads bytes from a native input handle and can echo each byte to a second handle. The constants
 * name the native handles; SerialPort builds its stream from its port handle and the next one,
 * such as COMIN and COMOUT.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.InputStream;

public class SerialInputStream extends InputStream {

    public static final int NULL = 0;
    public static final int STDIN = 1;
    public static final int STDOUT = 2;
    public static final int STDERR = 3;
    public static final int COMIN = 4;
    public static final int COMOUT = 5;
    public static final int AUXIN = 6;
    public static final int AUXOUT = 7;

    /**
     * Echo starts on, so the no-argument constructor reads STDIN and echoes to STDOUT.
     */
    private boolean inputEcho = true;
    public int inputHandle = STDIN;
    public int echoHandle = STDOUT;

    public SerialInputStream() {
    }

    public SerialInputStream(int input, int echo) {
        this.inputHandle = input;
        this.echoHandle = echo;
    }

    protected void open() {
    }

    public void close() {
    }

    private static native int getchar(int inputHandle);

    private static native int avail(int inputHandle);

    private static native void putchar(int ch, int echoHandle);

    public synchronized int read() throws IOException {
        int ch = getchar(inputHandle);
		// A -1 from native means a timeout, not end of stream, so read never returns -1; the
		// inherited bulk read therefore throws on a first-byte timeout and stops early on a later
		// one.
		if (ch == -1)
			throw new IOException("timeout");
        // No echo when echo is turned off or the echo handle is NULL.
        if (inputEcho && echoHandle != NULL)
            putchar(ch, echoHandle);
        return ch;
    }

    public synchronized int available() {
        return avail(inputHandle);
    }

    public synchronized void setEcho(boolean echo) {
        inputEcho = echo;
    }

    /**
     * Native treats 0 as disabled, and the is-enabled checks accept any nonzero native value;
     * timeouts follow the same rule.
     */
    void enableReceiveThreshold(int threshold) {
        commSetThreshEnable(inputHandle, threshold);
    }
    private static native void commSetThreshEnable(int inputHandle, int threshold);

    void disableReceiveThreshold() {
        commSetThreshEnable(inputHandle, 0);
    }

    boolean isReceiveThresholdEnabled() {
        return (commGetThreshEnable(inputHandle) != 0);
    }
    private static native int commGetThreshEnable(int inputHandle);

    void enableReceiveTimeout(int timeout) {
        commSetTimeout(inputHandle, timeout);
    }
    private static native void commSetTimeout(int inputHandle, int timeout);

    void disableReceiveTimeout() {
        commSetTimeout(inputHandle, 0);
    }

    boolean isReceiveTimeoutEnabled() {
        return (commGetTimeout(inputHandle) != 0);
    }
    private static native int commGetTimeout(int inputHandle);

    int getHandle() {
        return inputHandle;
    }
}

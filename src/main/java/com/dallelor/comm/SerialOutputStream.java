/*
 * Writes bytes to one native output handle fixed at construction, singly or as a range in one
 * native call; open, close and flush do nothing.
 */
package com.dallelor.comm;

import java.io.OutputStream;

public class SerialOutputStream extends OutputStream {

    public static final int NULL = 0;
    public static final int STDOUT = 2;
    public static final int STDERR = 3;
    public static final int COMOUT = 5;
    public static final int AUXOUT = 7;
    public int outputHandle = STDOUT;

    private SerialOutputStream() {
    }

    public SerialOutputStream(int output) {
        this.outputHandle = output;
    }

    public void open() {
    }

    public void close() {
    }

    static native void putchar(int ch, int outputHandle);

    static native void putstr(byte[] b, int off, int len, int outputHandle);

    public synchronized void write(int b) {
        putchar(b, outputHandle);
    }

    public synchronized void write(byte[] buffer, int off, int len) {
        // Empty writes return before the bounds check; otherwise off 2 and len 3 on a 4-byte
        // buffer gives 5 > 4 and throws.
        if (len == 0) {
            return;
        }
        if ((len < 0) || (off < 0) || ((off + len) > buffer.length)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        putstr(buffer, off, len, outputHandle);
    }

    public void flush() {
    }

}

/*
 * Sends each byte through the native pipeStdin call for the given pipe handle; with pipe 0 bytes
 * are dropped, and flush does nothing.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream {

    private int pipe = 0;

    public ConsoleOutputStream(int pipe) {
        this.pipe = pipe;
    }

    public void write(int b) throws IOException {
        if (pipe != 0)
            pipeStdin(b, pipe);
    }

    private static native void pipeStdin(int b, int pipe);

    public void flush() throws IOException {
    }

}

/*
 * Reads single bytes through the native pipeStdout call for the given pipe handle; a pipe of 0
 * gives an empty stream, with available 0 and read returning -1.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.InputStream;

public class ConsoleInputStream extends InputStream {

    private int pipe = 0;

    public ConsoleInputStream(int pipe) {
        this.pipe = pipe;
    }

    public int available() throws IOException {
        return pipe == 0 ? 0 : pipeAvailStdout(pipe);
    }

    public int read() throws IOException {
        return pipe == 0 ? -1 : pipeStdout(pipe);
    }

    private static native int pipeStdout(int pipe);

    private static native int pipeAvailStdout(int pipe);

}

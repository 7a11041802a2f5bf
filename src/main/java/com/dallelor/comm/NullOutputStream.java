/*
 * Output stream that discards every byte written; flush does nothing either.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

    public void flush() throws IOException {
    }

    public void write(int b) throws IOException {
    }

}

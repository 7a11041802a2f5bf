/*
 * Input stream with no data: every read reports end of stream.
 */
package com.dallelor.comm;

import java.io.IOException;
import java.io.InputStream;

public class NullInputStream extends InputStream {

    public int read() throws IOException {
        return -1;
    }

}

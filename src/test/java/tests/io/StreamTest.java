/*
 * Runs the byte and char buffer streams end to end: a small output buffer, a buffered input over
 * part of an array with mark, reset and skip, then a growing char writer read back through a char
 * reader window.
 */
package tests.io;

import static org.junit.Assert.*;

import java.io.*;
import org.junit.Test;

public class StreamTest {

    @Test
    public void buffersPassBytesAndCharsThroughInOrder() throws IOException {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // A 4-byte buffer: the 5-byte write is at least the buffer size, so "a" is flushed and
        // "bcdef" goes straight to the sink, giving 6 bytes while "hi" waits.
        BufferedOutputStream out = new BufferedOutputStream(sink, 4);
        out.write('a');
        out.write("bcdef".getBytes(), 0, 5);
        out.write("ghij".getBytes(), 1, 2);
        assertEquals(6, sink.size());
        out.flush();
        assertEquals("abcdefhi", sink.toString());

        // A length of 100 runs past the array's end, so the stream holds only "bcdefhi" from
        // offset 1.
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(sink.toByteArray(), 1, 100), 2);
        assertEquals('b', in.read());
        in.mark(5);
        byte[] b = new byte[4];
        // The first bulk read gives only 'c', the byte left in the 2-byte buffer; the next fills
        // all four with "defh".
        assertEquals(1, in.read(b, 0, 4));
        assertEquals(4, in.read(b, 0, 4));
        assertEquals("defh", new String(b));
        in.reset();
        assertEquals(2, in.skip(2));
        assertEquals('e', in.read());
        assertEquals(3, in.skip(5));
        assertEquals(-1, in.read());
        ByteArrayInputStream part = new ByteArrayInputStream("abc".getBytes(), 1, 2);
        assertEquals('b', part.read());
        // The stream's starting mark is its offset, so reset goes back to 'b', not to 'a'.
        part.reset();
        assertEquals('b', part.read());

        CharArrayWriter w = new CharArrayWriter(2);
        w.write("xyz", 1, 2);
        w.write('!');
        w.write(new char[] {'a', 'b'}, 0, 2);
        assertEquals("yz!ab", w.toString());
        // The window from 1 of length 3 over "yz!ab" is "z!a".
        CharArrayReader r = new CharArrayReader(w.toCharArray(), 1, 3);
        char[] c = new char[5];
        assertEquals(2, r.read(c, 0, 2));
        // With the mark just before 'a', reset after end of input returns to 'a'.
        r.mark(0);
        assertEquals('a', r.read());
        assertFalse(r.ready());
        assertEquals(-1, r.read(c, 0, 5));
        r.reset();
        assertEquals('a', r.read());
    }
}

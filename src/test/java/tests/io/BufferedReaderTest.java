/*
 * Checks line reading on a buffered character reader: lines ended by \n, \r\n or a lone \r, mark
 * and reset across lines, skipping, and a \n owed to a \r at a buffer edge or across a reset.
 */
package tests.io;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StringReader;
import org.junit.Test;

public class BufferedReaderTest {

    /**
     * Wraps every remaining line in brackets, so an empty line still shows as "[]".
     */
    private static String lines(BufferedReader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String s; (s = r.readLine()) != null;)
            sb.append('[').append(s).append(']');
        return sb.toString();
    }

    @Test
    public void readsLinesEndedByAnyLineEnd() throws IOException {
        BufferedReader r = new BufferedReader(new CharArrayReader("one\ntwo\r\nthree\rfour".toCharArray()), 3);
        assertEquals('o', r.read());
        // The mark limit of 20 is larger than the 3-char buffer, so reset only works if the reader
        // keeps the marked chars beyond its buffer size.
        r.mark(20);
        assertEquals("ne", r.readLine());
        assertEquals("two", r.readLine());
        r.reset();
        // Reset returns to just after 'o', so skipping "ne\n" lands on "two".
        assertEquals(3, r.skip(3));
        assertEquals('t', r.read());
        assertTrue(r.ready());
        assertEquals("wo[three][four]", r.readLine() + lines(r));
        assertFalse(r.ready());
        char[] c = new char[4];
        assertEquals(-1, r.read(c, 0, 4));
    }

    @Test
    public void emptyLineAfterALineEndedByCarriageReturnIsKept() throws IOException {
        assertEquals("[a][b][][c]", lines(new BufferedReader(new StringReader("a\rb\n\nc"))));
    }

    @Test
    public void readAfterCarriageReturnGoesOnPastTheBuffer() throws IOException {
        // With a 3-char buffer the first fill is "a\r\n", so the \n owed to the \r ends one fill
        // and "bc" has to come from the next.
        BufferedReader r = new BufferedReader(new StringReader("a\r\nbc"), 3);
        assertEquals("a", r.readLine());
        char[] c = new char[4];
        assertEquals(2, r.read(c, 0, 4));
        assertEquals('b', c[0]);
    }

    @Test
    public void resetRestoresThePendingSkipOfTheLineFeed() throws IOException {
        BufferedReader r = new BufferedReader(new StringReader("a\r\nb\nc\n"));
        assertEquals("a", r.readLine());
        r.mark(100);
        assertEquals("b", r.readLine());
        // The line "a" stopped at \r with its \n still unread; reset must bring back that pending
        // skip, or the next line would read as empty.
        r.reset();
        assertEquals("b", r.readLine());
    }
}

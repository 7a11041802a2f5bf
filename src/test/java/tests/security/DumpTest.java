/*
 * Checks the hex dump: sixteen bytes a line as hex with a dash between the two halves, padded to
 * 52 columns, then the same bytes as text with a space between halves and dots for bytes that are
 * not printed as text.
 */
package tests.security;

import static org.junit.Assert.*;

import com.dallelor.system.Debug;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class DumpTest {

    /**
     * Twenty bytes: A to Q, a space, 0x7F and 0x80, so the second line holds four bytes.
     */
    private static final byte[] DATA = "ABCDEFGHIJKLMNOPQ \u007f\u0080".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    private static final String LINE1 = " 41 42 43 44 45 46 47 48-49 4a 4b 4c 4d 4e 4f 50    ABCDEFGH IJKLMNOP\n";
    /**
     * The space, 0x7F and 0x80 all print as dots in the text column.
     */
    private static final String FULL = LINE1 + String.format("%-52s", " 51 20 7f 80") + "Q...\n";

    /**
     * Captures standard output while one of the three dump forms runs, and restores it in the
     * finally block so a failing dump cannot leave output redirected.
     */
    private static String dump(byte[] data, int length, boolean toOut) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(b, true), old = System.out;
        System.setOut(ps);
        try {
            if (!toOut) Debug.dump(data, length, ps);
            else if (length == DATA.length) Debug.dump(data);
            else Debug.dump(data, length);
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    public static void main(String[] args) {
        // The split at runs of digits gives "a", "b", "c", so three bytes, "ABC", are dumped.
        Debug.dump(DATA, "a1b22c".split("\\d+").length);
    }

    @Test
    public void programsRunWithTheStandinArgsDump() throws Exception {
        // Starts a second JVM with the argument file from target, the same class path and this
        // class as main, merging its error output into the output read back.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@target/standin.args",
                "-cp", System.getProperty("java.class.path"), DumpTest.class.getName()).redirectErrorStream(true).start();
        assertEquals(String.format("%-52s", " 41 42 43") + "ABC\n", new String(p.getInputStream().readAllBytes()));
    }

    @Test
    public void dumpsHexAndTextSixteenBytesALine() {
        assertEquals(FULL, dump(DATA, DATA.length, false));
        assertEquals(FULL, dump(DATA, DATA.length, true));
        assertEquals(String.format("%-52s", " 41 42 43") + "ABC\n", dump(DATA, 3, true));
    }

    @Test
    public void lengthIsClampedAndBadInputPrintsNothing() {
        // A length of 99 is cut to the 20 bytes there are; a negative length or a null array
        // prints nothing at all.
        assertEquals(FULL, dump(DATA, 99, false));
        assertEquals("", dump(DATA, -1, false));
        assertEquals("", dump(null, 1, false));
    }
}

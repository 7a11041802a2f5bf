/*
 * Runs this class's main in a child JVM so that the console handles are the child's process pipes,
 * feeds "ab" on its stdin, and checks what comes out on its stdout and stderr. main reads one byte
 * through the default input stream, which echoes it to stdout, and one through a stream whose echo
 * goes to the null handle, then reports the timeout a third read meets once stdin is closed. A
 * second test checks the bounds rules on output writes.
 */
package tests.comm;

import static org.junit.Assert.*;

import com.dallelor.comm.SerialInputStream;
import com.dallelor.comm.SerialOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Test;

/** Console streams on handles 1, 2 and 3, seen from outside a JVM of their own. */
public class ConsoleStreamTest {

    /** Echoes stdin to stdout as it reads, and writes what it read, plus one, to stderr. */
    public static void main(String[] args) throws Exception {
        SerialOutputStream err = new SerialOutputStream(SerialOutputStream.STDERR);
        // Reads 'a' (97), which is echoed to stdout, and writes 98, which is 'b', to stderr.
        err.write(new SerialInputStream().read() + 1);
        SerialInputStream quiet = new SerialInputStream(SerialInputStream.STDIN, SerialInputStream.NULL);
        // Reads 'b' with its echo sent to the null handle, so stdout stays "a", and writes 'c' to
        // stderr.
        err.write(quiet.read() + 1);
        try {
            quiet.read();
        } catch (IOException e) {
            // Writes the first 7 bytes of the exception message; the test expects "timeout", which
            // is exactly 7 characters.
            err.write(e.getMessage().getBytes(), 0, 7);
        }
    }

    @Test
    public void consoleHandlesReachTheProcessStreams() throws Exception {
        // The argument file under target supplies the child JVM's options, and the class path and
        // main class come from this test run.
        Process c = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@target/standin.args",
                "-cp", System.getProperty("java.class.path"), ConsoleStreamTest.class.getName()).start();
        // Closing the child's stdin after two bytes leaves nothing more to read, so the child's
        // third read fails.
        try (OutputStream in = c.getOutputStream()) {
            in.write("ab".getBytes());
        }
        assertEquals(0, c.waitFor());
        assertEquals("a", new String(c.getInputStream().readAllBytes()));
        // endsWith leaves room for anything the JVM itself writes to stderr before the test's
        // bytes.
        assertTrue(new String(c.getErrorStream().readAllBytes()).endsWith("bctimeout"));
    }

    @Test
    public void outputBoundsChecked() {
        SerialOutputStream out = new SerialOutputStream(SerialOutputStream.STDERR);
        // A null array with length 0 is accepted; offset 1 plus length 2 runs past a 2-byte array
        // and throws.
        out.write(null, 0, 0);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> out.write(new byte[2], 1, 2));
    }
}

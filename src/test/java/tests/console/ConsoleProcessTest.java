/*
 * Checks the console process: a command runs with the environment table given, its output and
 * error streams are read line by line, and its exit value comes back from waitFor and as
 * ERRORLEVEL in the environment. A null command gives an interactive console that prompts and runs
 * what it is sent. Kill and destroy end the process but keep the output stream, and console
 * streams built on handle 0 behave like the null streams.
 */
package tests.console;

import static org.junit.Assert.*;

import com.dallelor.comm.ConsoleErrorStream;
import com.dallelor.comm.ConsoleInputStream;
import com.dallelor.comm.ConsoleOutputStream;
import com.dallelor.comm.NullInputStream;
import com.dallelor.comm.NullOutputStream;
import com.dallelor.system.ConsoleProcess;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import org.junit.Test;

public class ConsoleProcessTest {

    /**
     * Builds the environment from PATH plus name-value pairs so the shell can find echo and cat;
     * env must hold an even count of strings or env[i + 1] runs past its end.
     */
    private static ConsoleProcess run(String command, String... env) {
        Hashtable<String, String> t = new Hashtable<>();
        t.put("PATH", System.getenv("PATH"));
        for (int i = 0; i < env.length; i += 2)
            t.put(env[i], env[i + 1]);
        return new ConsoleProcess(command, t);
    }

    /**
     * Reads up to a newline or end of stream and drops the newline; each byte is cast to a char on
     * its own, so only single-byte text reads correctly.
     */
    private static String line(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\n' && b != -1; )
            sb.append((char) b);
        return sb.toString();
    }

    @Test
    public void runsACommandWithItsOutputErrorAndExitValue() throws Exception {
        ConsoleProcess p = run("echo hi; echo err >&2; exit 3");
        try {
            assertEquals("hi", line(p.getInputStream()));
            assertEquals("err", line(p.getErrorStream()));
            assertEquals(3, p.waitFor());
            assertEquals(3, p.exitValue());
            // Once the process has exited and its output has been read, the stream reports end of
            // stream.
            assertEquals(-1, p.getInputStream().read());
        } finally {
            p.destroy();
        }
    }

    @Test
    public void writesALineThroughAnAutoflushPrintStream() throws Exception {
        ConsoleProcess p = run("cat");
        try {
            // Autoflush on println sends the line to cat at once; without it the line could stay
            // in the buffer and the read below would block.
            new PrintStream(p.getOutputStream(), true).println("to cat");
            assertEquals("to cat", line(p.getInputStream()));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void passesTheEnvironmentAndReadsItBackWithErrorlevel() throws Exception {
        ConsoleProcess p = run("echo \"$B\"", "B", "x=y");
        try {
            assertEquals("x=y", line(p.getInputStream()));
            assertEquals(0, p.waitFor());
            Hashtable e = p.getEnvironment();
            assertEquals("x=y", e.get("B"));
            assertEquals("0", e.get("ERRORLEVEL"));
            // Three entries: PATH, B, and ERRORLEVEL holding the exit value as a string.
            assertEquals(3, e.size());
        } finally {
            p.destroy();
        }
    }

    @Test
    public void anInteractiveConsolePromptsAndRunsWhatItIsGiven() throws Exception {
        // A null command with an empty table starts a console that takes commands from the output
        // stream; waitPrompt blocks until it prompts.
        ConsoleProcess p = new ConsoleProcess(null, new Hashtable());
        try {
            p.waitPrompt();
            assertTrue(p.isPrompted());
            new PrintStream(p.getOutputStream(), true).println("echo ok; exit 5");
            assertEquals("ok", line(p.getInputStream()));
            assertEquals(5, p.waitFor());
        } finally {
            p.destroy();
        }
    }

    @Test
    public void killAndDestroyEndTheConsoleButKeepItsStreams() throws Exception {
        ConsoleProcess p = run("cat");
        assertTrue(p.isAlive());
        // killProcess ends the process, and destroy may still be called after it, twice.
        p.killProcess();
        assertFalse(p.isAlive());
        InputStream out = p.getInputStream();
        p.destroy();
        p.destroy();
        assertFalse(p.isAlive());
        // After destroy the environment is empty and exitValue is 0 though the process was killed;
        // the input stream taken earlier is the same object, while getErrorStream throws.
        assertTrue(p.getEnvironment().isEmpty());
        assertEquals(0, p.exitValue());
        assertSame(out, p.getInputStream());
        try {
            p.getErrorStream();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void streamsWithoutAPipeActAsNullStreams() throws Exception {
        // On handle 0 the console streams read end of stream with nothing available, like
        // NullInputStream, and their writes are dropped without error.
        for (InputStream in : new InputStream[] {new ConsoleInputStream(0), new ConsoleErrorStream(0), new NullInputStream()}) {
            assertEquals(-1, in.read());
            assertEquals(0, in.available());
        }
        new PrintStream(new ConsoleOutputStream(0), true).println("dropped");
        new PrintStream(new NullOutputStream(), true).println("dropped");
    }
}

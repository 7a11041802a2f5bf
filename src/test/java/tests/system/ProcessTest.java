/*
 * Runs shell commands through execute in the foreground and in the background, finds the JVM in
 * the process table, registers names, and watches the status LED go busy and idle.
 */
package tests.system;

import static org.junit.Assert.*;

import com.dallelor.system.JANOS;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/** Processes: commands through execute, the process table, registered names, the status LED. */
@SuppressWarnings("deprecation")
public class ProcessTest {
    private static String read(File f) throws Exception {
        // A file not written yet reads as "", so polling loops can wait on it.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    @Test
    public void executeWaitsInTheCurrentEnvironment() throws Exception {
        File f = File.createTempFile("sysT", ".txt");
        JANOS.setInCurrentEnvironment("SYS_T_CMD", "x=y");
        try {
            // With the last argument false the call waits, so the file is complete at once; the
            // shell sees the entry just set, and echo adds the \n.
            JANOS.execute("echo \"$SYS_T_CMD\" > " + f, null, null, null, null, false);
            assertEquals("x=y\n", read(f));
        } finally {
            JANOS.setInCurrentEnvironment("SYS_T_CMD", null);
            f.delete();
        }
    }

    @Test
    public void backgroundCommandRunsUntilKilled() throws Exception {
        File f = File.createTempFile("sysT", ".pid");
        long start = System.nanoTime();
        // echo $$ writes the shell's PID, and exec keeps that PID for sleep; with true the call
        // must return well before the 30 s sleep ends.
        JANOS.execute("echo $$ > " + f + "; exec sleep 30", null, null, null, null, true);
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        // Polls up to 500 times 10 ms for the PID line to be written in full.
        for (int i = 0; i < 500 && !read(f).endsWith("\n"); i++)
            Thread.sleep(10);
        int pid = Integer.parseInt(read(f).trim());
        f.delete();
        assertTrue(JANOS.isTaskRunning(pid));
        assertTrue(Arrays.stream(JANOS.getTaskTableIDs()).anyMatch(id -> id == pid));
        JANOS.killTask(pid, true);
        // Waits up to 5 s for the killed process to leave the table.
        for (int i = 0; i < 500 && JANOS.isProcessRunning(pid); i++)
            Thread.sleep(10);
        assertFalse(JANOS.isProcessRunning(pid));
    }

    @Test
    public void processTableNamesTheJvm() {
        int me = JANOS.getProcessID();
        // binarySearch only works because the ID list is expected in ascending order.
        assertTrue(Arrays.binarySearch(JANOS.getProcessIDs(), me) >= 0);
        assertTrue(Arrays.asList(JANOS.getTaskTable()).contains(JANOS.getProcessName(me)));
    }

    @Test
    public void registeredNamesCountOncePerProcess() {
        int me = JANOS.getProcessID();
        assertEquals(me, JANOS.registerProcess("sysT-reg"));
        // Registering the same name again must not add a second entry.
        JANOS.registerProcess("sysT-reg");
        assertEquals(1, JANOS.countRegistered("sysT-reg"));
        assertArrayEquals(new int[] {me}, JANOS.getRegistered("sysT-reg"));
        assertEquals(0, JANOS.countRegistered("sysT-none"));
    }

    @Test
    public void statusLedIsBusyForItsPattern() throws Exception {
        JANOS.setCtrlC(true);
        JANOS.pulseStatusLED(2, 50, 50);
        // Busy right after the pulse starts, idle again 300 ms later; the test assumes this
        // pattern ends by then.
        assertTrue(JANOS.isbusyStatusLED());
        Thread.sleep(300);
        assertFalse(JANOS.isbusyStatusLED());
    }
}

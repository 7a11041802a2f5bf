/*
 * Compares device facts with each other and with the host JVM and network interfaces, and checks
 * that syslog lines on standard error name their level and destinations.
 */
package tests.system;

import static org.junit.Assert.*;

import com.dallelor.system.Debug;
import com.dallelor.system.JANOS;
import com.dallelor.system.Network;
import com.dallelor.system.Timebase;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import org.junit.Test;

/** Device facts from the host, and syslog lines on standard error. */
public class DeviceTest {
    @Test
    public void factsAgreeWithEachOtherAndTheHost() throws Exception {
        StringBuilder v = new StringBuilder();
        for (int n : JANOS.getVersionNum())
            v.append(v.length() > 0 ? "." : "").append(n);
        assertTrue(v.length() > 0 && JANOS.getVersion().startsWith(v.toString()));
        long heap = Runtime.getRuntime().totalMemory();
        assertTrue(JANOS.getFreeRAM() > 0 && JANOS.getFreeRAM() <= JANOS.getTotalRAM());
        // The JVM heap can grow between reads, so the total may match the size read before or the
        // one read after.
        assertTrue(JANOS.getTotalRAM() == heap || JANOS.getTotalRAM() == Runtime.getRuntime().totalMemory());
        assertTrue(JANOS.getFreeFlash() > 0);
        assertTrue(JANOS.getPOR() >= 0);
        // Only checks that the call does not throw.
        JANOS.getSerialNumber();
        Debug.setOpcodeTrace(1);
        // Both uptimes are read a moment apart, so they may differ by up to a second.
        assertTrue(Math.abs(JANOS.uptimeMillis() - Timebase.uptimeMillis()) < 1000);
        boolean up = false;
        for (NetworkInterface i : java.util.Collections.list(NetworkInterface.getNetworkInterfaces()))
            up |= i.isUp() && !i.isLoopback();
        assertEquals(up, Network.isActive());
    }

    @Test
    public void syslogNamesLevelAndDestinations() {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer and put back in the finally block even if a call
        // throws.
        System.setErr(new PrintStream(out, true));
        try {
            JANOS.syslog("m1");
            JANOS.syslog("m2", JANOS.SYSLOG_ERROR);
            JANOS.syslog("m3", JANOS.SYSLOG_DEBUG, JANOS.REMOTE_SYSLOG | JANOS.BOOT_SYSLOG);
        } finally {
            System.setErr(old);
        }
        String[] lines = out.toString().split("\n");
        assertEquals(3, lines.length);
        // With no level or destination given, a line is INFO and goes to local and remote.
        assertTrue(lines[0], lines[0].matches(".*INFO.* local remote.*m1"));
        assertTrue(lines[1], lines[1].matches(".*ERROR.* local remote.*m2"));
        // The given destinations replace the defaults, so local is absent from this line.
        assertTrue(lines[2], lines[2].matches(".*DEBUG to remote boot.*m3"));
    }
}

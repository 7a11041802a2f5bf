/*
 * Checks the AUX port's line control: RTS drives CTS, raising RTS fires a CTS event carrying the
 * old and new levels, fast slew is tied to RTS, and line-control calls on a port that was never
 * opened throw IllegalStateException. The port is closed after each test, whether or not it was
 * opened.
 */
package tests.comm;

import static org.junit.Assert.*;

import com.dallelor.comm.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** AUX line control: RTS, CTS and its event, fast slew, and the closed-port rule. */
public class AuxPortTest {
    private final AUXSerialPort p = new AUXSerialPort();

    @After
    public void close() {
        p.close();
    }

    @Test
    public void rtsRaisesCtsEvent() throws Exception {
        BlockingQueue<SerialPortEvent> q = new LinkedBlockingQueue<>();
        p.open();
        // RTS is forced low before CTS notification and the listener are set, so the later raise
        // is a false-to-true change, which the event reports as its old and new values.
        p.setRTS(false);
        p.notifyOnCTS(true);
        p.addEventListener(q::add);
        p.setRTS(true);
        SerialPortEvent e = q.poll(2, TimeUnit.SECONDS);
        assertEquals(SerialPortEvent.CTS, e.getEventType());
        assertFalse(e.getOldValue());
        assertTrue(e.getNewValue());
        assertTrue(p.getCTS());
    }

    @Test
    public void fastSlewRidesOnRts() throws Exception {
        p.open();
        // Turning fast slew on also raises RTS, and dropping RTS turns fast slew off.
        p.setFastSlew(true);
        assertTrue(p.getRTS());
        p.setRTS(false);
        assertFalse(p.getFastSlew());
    }

    @Test
    public void closedPortRefusesLineControl() {
        // p is never opened in this test, so each of these calls must throw.
        for (ThrowingRunnable r : new ThrowingRunnable[] { () -> p.setRTS(true), p::getCTS, () -> p.setRS485(true),
                () -> p.enableDrivers(true), () -> p.enableReceivers(true), () -> p.sendMarkAfterBreak(0, 1),
                () -> p.readAfterBreak(new byte[1]) })
            assertThrows(IllegalStateException.class, r);
    }
}

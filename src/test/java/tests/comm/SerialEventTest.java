/*
 * Checks event delivery on the COM port: a listener receives only the event types turned on with
 * the notifyOn calls, with the port as the event's source, through the port's event thread, and
 * removing the listener ends that thread. Events go into a queue that the test polls with a
 * two-second limit.
 */
package tests.comm;

import static org.junit.Assert.*;

import com.dallelor.comm.*;
import java.util.TooManyListenersException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/** Serial events on the COM port, delivered by the port's event thread. */
public class SerialEventTest {
    private final COMSerialPort p = new COMSerialPort();
    private final BlockingQueue<SerialPortEvent> q = new LinkedBlockingQueue<>();

    @After
    public void close() {
        p.close();
    }

    private int next() throws InterruptedException {
        // poll returns null on timeout, so a missing event shows up here as a
        // NullPointerException.
        return q.poll(2, TimeUnit.SECONDS).getEventType();
    }

    @Test
    public void dataAvailableReachesListener() throws Exception {
        p.open();
        p.addEventListener(q::add);
        p.notifyOnDataAvailable(true);
        p.getOutputStream().write('x');
        SerialPortEvent e = q.poll(2, TimeUnit.SECONDS);
        assertEquals(SerialPortEvent.DATA_AVAILABLE, e.getEventType());
        assertSame(p, e.getSource());
        // For a data-available event, the old and new values are both false.
        assertFalse(e.getOldValue() || e.getNewValue());
    }

    @Test
    public void onlyRequestedEventsFireUntilRemoved() throws Exception {
        p.open();
        p.notifyOnBreakInterrupt(true);
        p.addEventListener(q::add);
        p.removeEventListener(); // stopped before its thread waits
        p.addEventListener(q::add);
        // Only one listener may be added at a time.
        assertThrows(TooManyListenersException.class, () -> p.addEventListener(q::add));
        // Data-available notification is off, so writing 'x' should put nothing in the queue ahead
        // of the break's BI event.
        p.getOutputStream().write('x');
        p.sendBreak(10);
        assertEquals(SerialPortEvent.BI, next());
        // Output-empty notification is turned on only now, so the write of 'y' is what yields
        // OUTPUT_BUFFER_EMPTY.
        p.notifyOnOutputEmpty(true);
        p.getOutputStream().write('y');
        assertEquals(SerialPortEvent.OUTPUT_BUFFER_EMPTY, next());
        p.removeEventListener();
        // Any thread whose class is named SerialPortThread must end within two seconds of the
        // removal, and no event may be queued after it.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("SerialPortThread")) {
                t.join(2000);
                assertFalse(t.isAlive());
            }
        assertTrue(q.isEmpty());
    }
}

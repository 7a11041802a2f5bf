/*
 * Checks the COM port: line settings read back as set, written bytes come back on the input stream
 * through loopback, receive timeout and threshold turn on and off with their defaults, only one
 * COMSerialPort may be open at a time, and a closed or never-opened port throws
 * IllegalStateException. Both objects stand for the one port, so q serves to test ownership and
 * also as a port that is never opened; both are closed after each test.
 */
package tests.comm;

import static org.junit.Assert.*;

import com.dallelor.comm.*;
import java.io.IOException;
import java.io.InputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The COM port: ownership, line settings, loopback, timeouts and the rules they rest on. */
public class SerialPortTest {
    private final COMSerialPort p = new COMSerialPort(), q = new COMSerialPort();

    @After
    public void close() {
        p.close();
        q.close();
    }

    @Test
    public void lineSettingsReadBack() throws Exception {
        p.open();
        // Settings go in as SerialPort constants and come back as plain counts: DATABITS_7 reads
        // back as 7 and STOPBITS_2 as 2.
        p.setSerialPortParams(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_2, SerialPort.PARITY_EVEN);
        assertEquals(9600, p.getBaudRate());
        assertEquals(7, p.getDataBits());
        assertEquals(2, p.getStopBits());
        assertEquals(SerialPort.PARITY_EVEN, p.getParity());
        // setBitParameters changes only data bits, stop bits and parity; it takes no baud rate.
        p.setBitParameters(SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
        assertEquals(8, p.getDataBits());
        assertEquals(1, p.getStopBits());
        assertEquals(SerialPort.PARITY_ODD, p.getParity());
    }

    @Test
    public void writtenBytesComeBack() throws Exception {
        p.open();
        // ISO-8859-1 maps each char to one byte, so six bytes are written and the last reads back
        // as 255, not -1.
        p.getOutputStream().write("hello\u00ff".getBytes("ISO-8859-1"));
        InputStream in = p.getInputStream();
        // All six bytes are already waiting when available is asked.
        assertEquals(6, in.available());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 5; i++)
            s.append((char) in.read());
        assertEquals("hello", s.toString());
        assertEquals(255, in.read());
    }

    @Test
    public void readTimesOutAndThresholdsSwitch() throws Exception {
        p.open();
        p.enableReceiveTimeout(100);
        assertTrue(p.isReceiveTimeoutEnabled());
        assertEquals(100, p.getReceiveTimeout());
        IOException e = assertThrows(IOException.class, () -> p.getInputStream().read());
        // With nothing written, the read waits 100 ms and then throws IOException with the message
        // "timeout".
        assertEquals("timeout", e.getMessage());
        p.disableReceiveTimeout();
        assertFalse(p.isReceiveTimeoutEnabled());
        // When disabled, the timeout reads back as 0x3fffffff rather than 0, and a disabled
        // threshold reads back as 1.
        assertEquals(0x3fffffff, p.getReceiveTimeout());
        p.enableReceiveThreshold(5);
        assertTrue(p.isReceiveThresholdEnabled());
        assertEquals(5, p.getReceiveThreshold());
        p.disableReceiveThreshold();
        assertFalse(p.isReceiveThresholdEnabled());
        assertEquals(1, p.getReceiveThreshold());
    }

    @Test
    public void secondOpenRefusedUntilClosed() throws Exception {
        p.open();
        // The exception names the owner by thread name: this test's thread, which opened p.
        PortInUseException e = assertThrows(PortInUseException.class, q::open);
        assertEquals(Thread.currentThread().getName(), e.currentOwner);
        AUXSerialPort aux = new AUXSerialPort();
        aux.open();
        aux.close(); // leaves the owner of COM recorded
        // Opening and closing AUX leaves COM's ownership as it was, so q is still refused.
        e = assertThrows(PortInUseException.class, q::open);
        assertEquals(Thread.currentThread().getName(), e.currentOwner);
        // Only closing p frees COM for q.
        p.close();
        q.open();
    }

    @Test
    public void closedPortRefusesUse() throws Exception {
        p.open();
        p.close();
        // Closing a port a second time is allowed.
        p.close();
        assertThrows(IllegalStateException.class, p::getInputStream);
        // q is never opened, so each call on it must throw.
        for (ThrowingRunnable r : new ThrowingRunnable[] { () -> q.setSerialPortParams(9600, 8, 1, 0),
                () -> q.setBitParameters(8, 1, 0), q::getOutputStream, () -> q.setFlowControlMode(0),
                q::getFlowControlMode, () -> q.sendBreak(1), () -> q.addEventListener(ev -> {}),
                () -> q.enableReceiveTimeout(1), q::disableReceiveTimeout, () -> q.enableReceiveThreshold(1) })
            assertThrows(IllegalStateException.class, r);
    }

    @Test
    public void badBitValuesRejected() throws Exception {
        p.open();
        p.setSerialPortParams(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_2, SerialPort.PARITY_EVEN);
        // Each triple has one bad value: 6 data bits, 3 stop bits, or parity 3.
        for (int[] b : new int[][] { { 6, 1, 0 }, { 8, 3, 0 }, { 8, 1, 3 } })
            assertThrows(UnsupportedCommOperationException.class, () -> p.setBitParameters(b[0], b[1], b[2]));
        assertThrows(UnsupportedCommOperationException.class, () -> p.setSerialPortParams(19200, 5, 1, 0));
        assertEquals(19200, p.getBaudRate()); // the rate is set before the bits are checked
        // The failed calls leave the bit settings from the last good call in place.
        assertEquals(7, p.getDataBits());
        assertEquals(SerialPort.PARITY_EVEN, p.getParity());
    }
}

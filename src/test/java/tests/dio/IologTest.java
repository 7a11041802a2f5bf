/*
 * Checks the I/O log: a pulse train on output 2, which drives input 2, is read back as periods,
 * high and low widths and events, and each query works on what the last refresh gathered. Widths
 * and periods are checked against ranges around the sleep times, since timing varies.
 */
package tests.dio;

import static org.junit.Assert.*;

import com.dallelor.system.IoEvent;
import com.dallelor.system.Iolog;
import com.dallelor.system.JANOS;
import org.junit.Test;

public class IologTest {

    /**
     * Asserts exactly n values, each in [lo, hi): for example, two periods between 110 and 160 for
     * a cycle of 30 ms high plus 80 ms low.
     */
    private static void within(long[] v, int n, long lo, long hi) {
        assertEquals(n, v.length);
        for (long x : v)
            assertTrue(x + " not in [" + lo + "," + hi + ")", x >= lo && x < hi);
    }

    @Test
    public void pulseTrainGivesInputPeriodsAndWidths() throws Exception {
        Iolog log = new Iolog();
        try {
            for (int i = 0; i < 3; i++) {
                JANOS.setOutputStates(4, 4);
                Thread.sleep(30);
                JANOS.setOutputStates(0, 4);
                Thread.sleep(80);
            }
        } finally {
            JANOS.setOutputStates(0, 4);
        }
        log.refresh();
        // Each cycle sleeps 30 + 80 = 110 ms, so the periods start at 110.
        within(log.getInputPeriod(2, 2), 2, 110, 160);
        // The newest mark is a fall: false starts there and gives the high widths, true the lows.
        within(log.getInputWidth(2, false, 3), 3, 30, 60);
        within(log.getInputWidth(2, true, 2), 2, 80, 110);
        // The newest event has input 2 in its mask and low in its states: the final fall.
        IoEvent[] ev = log.getInputEvents(1);
        assertEquals(1, ev.length);
        assertEquals(4, ev[0].mask & 4);
        assertEquals(0, ev[0].states & 4);
        // The log's time is at or after its newest event's timestamp.
        assertTrue(log.gettime() >= ev[0].timestamp);
    }

    @Test
    public void noMarksGiveNoPeriodsOrWidths() {
        Iolog log = new Iolog();
        // A log that was never refreshed gives empty arrays, not null.
        assertEquals(0, log.getInputPeriod(2).length);
        assertEquals(0, log.getInputWidth(2, true).length);
    }

    @Test
    public void refreshWithTimeoutWaitsForAChange() throws Exception {
        Iolog log = new Iolog();
        log.refresh();
        long t0 = System.currentTimeMillis();
        JANOS.setOutputPulsed(1 << 7, 1, 60);
        // refresh with a timeout returns once the pulse changes the output, well before its 1000
        // ms limit.
        log.refresh(1000);
        assertTrue(System.currentTimeMillis() - t0 < 500);
        assertEquals(1, log.getOutputTransitions(7, Iolog.EDGE_RISING, 1).length);
        // Sleeps past the end of the 60 ms pulse so that output 7 is low before the next test.
        Thread.sleep(100);
    }
}

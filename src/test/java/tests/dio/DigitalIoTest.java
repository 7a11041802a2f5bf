/*
 * Checks digital I/O where each output drives the input of the same number: setting outputs moves
 * inputs, latches and counters, input conditioning changes how inputs read and count, a relay runs
 * a usage meter, and pulses run off the caller's thread and show up in the I/O log. The first two
 * tests put outputs, conditioning, latches and counters back in finally blocks so later tests
 * start from a known state.
 */
package tests.dio;

import static org.junit.Assert.*;

import com.dallelor.system.Iolog;
import com.dallelor.system.JANOS;
import org.junit.Test;

public class DigitalIoTest {

    /**
     * Conditioning takes two bits per input: for input 3 the value shifts left by 6, and the
     * second argument, ~(3 << 6), covers every bit except bits 6 and 7, so only input 3's pair is
     * meant to change.
     */
    private static void mode(int in, int cond) {
        JANOS.setInputConditioning(cond << 2 * in, ~(3 << 2 * in));
    }

    @Test
    public void outputDrivesItsInputLatchAndCounter() throws Exception {
        mode(3, JANOS.INPUT_COND_1);
        try {
            JANOS.resetLatchedInput(3);
            JANOS.setInputCounter(3, 5);
            JANOS.incInputCounter(3);
            // The first argument is the states and the second the mask, as setOutputStates(0,
            // 0x08) turning output 3 off shows; here only output 3 changes, and it turns on.
            JANOS.setOutputStates(0x18, 0x08);
            assertEquals(0x08, JANOS.getOutputStates() & 0x18);
            assertTrue(JANOS.isInputSet(3) && (JANOS.getInputStates() & 0x08) != 0);
            JANOS.setOutputStates(0, 0x08);
            assertFalse(JANOS.isInputSet(3));
            assertTrue(JANOS.isInputLatched(3));
            // The counter was set to 5 and incremented to 6; the one rise of input 3 under
            // INPUT_COND_1 adds one more, giving 7, and the fall adds none.
            assertEquals(7, JANOS.getInputCounter(3));
            assertEquals(JANOS.INPUT_COND_1, JANOS.getInputConditioning(3));
        } finally {
            JANOS.setOutputStates(0, 0x08);
            mode(3, JANOS.INPUT_COND_NONE);
            JANOS.resetLatchedInput(3);
            JANOS.resetInputCounter(3);
        }
        assertFalse(JANOS.isInputLatched(3));
        assertEquals(0, JANOS.getInputCounter(3));
    }

    @Test
    public void invertAndCountOnTheTransitionToLow() throws Exception {
        try {
            mode(4, JANOS.INPUT_COND_INVERT);
            // With inversion, input 4 reads as set though output 4 has not been turned on here.
            assertTrue(JANOS.isInputSet(4));
            mode(4, JANOS.INPUT_COND_0);
            JANOS.setInputCounter(4, 0);
            JANOS.setOutputStates(0x10, 0x10);
            // Under INPUT_COND_0 the rise is not counted and the fall is.
            assertEquals(0, JANOS.getInputCounter(4));
            JANOS.setOutputStates(0, 0x10);
            assertEquals(1, JANOS.getInputCounter(4));
        } finally {
            JANOS.setOutputStates(0, 0x10);
            mode(4, JANOS.INPUT_COND_NONE);
            JANOS.resetLatchedInput(4);
            JANOS.resetInputCounter(4);
        }
    }

    @Test
    public void relayRunsTheUsageMeterAndSignsTheChange() throws Exception {
        long t0 = System.currentTimeMillis();
        JANOS.resetUsageMeter(5);
        JANOS.setOutputRelay(5, true);
        Thread.sleep(40);
        JANOS.setOutputRelay(5, false);
        assertFalse(JANOS.isOutputSet(5));
        long used = JANOS.getUsageMeter(5);
        // 40 ms with the relay on must give at least 40 on the meter, with room up to 200 for
        // scheduling delay.
        assertTrue(used >= 40 && used < 200);
        // Switching the relay moves the I/O signature to a time no earlier than the test's start.
        assertTrue(JANOS.getIoSignature() >= t0);
        Thread.sleep(20);
        // With the relay off the meter stays still, so it reads the same 20 ms later.
        assertEquals(used, JANOS.getUsageMeter(5));
    }

    @Test
    public void pulsesRunOffTheCallersThread() throws Exception {
        long t0 = System.currentTimeMillis();
        // Asks for three 40 ms pulses on output 6; the call must return within 100 ms, before the
        // pulses can have finished.
        assertTrue(JANOS.setOutputPulsed(1 << 6, 3, 40));
        assertTrue(System.currentTimeMillis() - t0 < 100);
        Thread.sleep(350);
        assertFalse(JANOS.isOutputSet(6));
        Iolog log = new Iolog();
        log.refresh();
        long[] up = log.getOutputTransitions(6, Iolog.EDGE_RISING, 4);
        // Rising edges come newest first: the third must be at or after t0 and a fourth, if there
        // is one, before it, so exactly three rises come from this call.
        assertTrue(up.length >= 3 && up[2] >= t0 && (up.length == 3 || up[3] < t0));
        // A pulse count of zero is refused with false.
        assertFalse(JANOS.setOutputPulsed(1 << 6, 0, 40));
    }
}

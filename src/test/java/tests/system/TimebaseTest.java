/*
 * Checks the clock and zone helpers: DST names and rules of named zones and POSIX TZ strings,
 * moving the clock by an offset over the real-time clock, and conversion to and from NTP time.
 */
package tests.system;

import static org.junit.Assert.*;

import com.dallelor.system.Timebase;
import java.util.Date;
import org.junit.Test;

/** The clock, its offset, DST rules of zones and NTP time. */
public class TimebaseTest {
    private static final long JULY = 1719835200000L, JANUARY = 1704110400000L; // 2024, 12:00 UTC

    @Test
    public void dstNameOfAZoneWithAndWithoutDst() {
        assertEquals("EDT", Timebase.getDSTTimeZone("America/New_York"));
        assertEquals("", Timebase.getDSTTimeZone("UTC"));
        assertEquals("", Timebase.getDSTTimeZone("Asia/Tokyo"));
        // In a POSIX TZ string the name after the offset is the DST name; "<+03>-3" has none, so
        // it gives "".
        assertEquals("EDT", Timebase.getDSTTimeZone("EST5EDT,M3.2.0,M11.1.0"));
        assertEquals("", Timebase.getDSTTimeZone("<+03>-3"));
    }

    @Test
    public void isDstFollowsTheZonesRule() {
        assertTrue(Timebase.isDST(JULY, "America/New_York"));
        assertFalse(Timebase.isDST(JANUARY, "America/New_York"));
        // Sydney is in the southern hemisphere, so its DST covers January.
        assertTrue(Timebase.isDST(JANUARY, "Australia/Sydney"));
        assertFalse(Timebase.isDST(JULY, "UTC"));
    }

    @Test
    public void setCurrentTimeMovesTheClockAndDate() {
        long t = Timebase.currentTimeRTC() + 86400000L;
        // Setting the time a day ahead leaves the real-time clock alone and stores the difference
        // as an offset, which Date follows.
        Timebase.setCurrentTime(t);
        try {
            assertEquals(86400000L, Timebase.currentTimeOffset(), 1000);
            assertEquals(t, new Date().getTime(), 1000);
            assertEquals(t - 86400000L, Timebase.currentTimeRTC(), 1000);
        } finally {
            // Setting the time to the real-time clock brings the offset back to about 0.
            Timebase.setCurrentTime(Timebase.currentTimeRTC());
        }
    }

    @Test
    public void ntpTimeCountsFrom1900() {
        // The NTP count starts 2,208,988,800 s before the Unix one; given in milliseconds here.
        assertEquals(2208988800000L, Timebase.convertToNTP(0));
        assertEquals(JULY, Timebase.convertFromNTP(Timebase.convertToNTP(JULY)));
    }
}

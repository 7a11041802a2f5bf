/*
 * Checks named time zones for raw offsets and daylight rules in both hemispheres, null for unknown
 * IDs, filtering IDs by offset, and zones built from POSIX rule strings.
 */
package tests.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

public class TimeZoneTest {

    /**
     * Tests noon UTC on the 15th of the given zero-based month in 2024 (year 124 counts from
     * 1900).
     */
    private static boolean dst(String id, int month) {
        return TimeZone.getTimeZone(id).inDaylightTime(new Date(Date.UTC(124, month, 15, 12, 0, 0)));
    }

    @Test
    public void zonesComeWithTheirOffsetsAndDaylightRules() {
        TimeZone ny = TimeZone.getTimeZone("America/New_York");
        assertEquals(-5 * 3600000, ny.getRawOffset());
        assertTrue(ny.useDaylightTime());
        assertTrue(dst("America/New_York", 6));
        assertFalse(dst("America/New_York", 0));
        // Sydney keeps daylight time in the southern summer, so January is in DST and July is not.
        assertTrue(dst("Australia/Sydney", 0));
        assertFalse(dst("Australia/Sydney", 6));
        assertEquals(0, TimeZone.getTimeZone("Europe/Dublin").getRawOffset());
        assertTrue(dst("Europe/Dublin", 6));
        assertTrue(dst("Asia/Jerusalem", 6));
        assertFalse(TimeZone.getTimeZone("Asia/Tokyo").useDaylightTime());
        // Per this assertion, an unknown ID yields null.
        assertNull(TimeZone.getTimeZone("No/Such_Zone"));
        assertTrue(Arrays.asList(TimeZone.getAvailableIDs()).contains("Europe/Paris"));
        // The IDs are filtered by raw offset, so Paris at UTC+1 is excluded.
        assertTrue(Arrays.asList(TimeZone.getAvailableIDs(-5 * 3600000)).contains("America/New_York"));
        assertFalse(Arrays.asList(TimeZone.getAvailableIDs(-5 * 3600000)).contains("Europe/Paris"));
    }

    @Test
    public void aPosixRuleIsAZone() {
        // The POSIX sign is inverted, so CET-1 is UTC+1; daylight runs from the last Sunday of
        // March at 2:00 local to the last Sunday of October at 3:00, which in 2024 fall at 01:00
        // UTC on 31 March and 27 October.
        TimeZone cet = TimeZone.getTimeZone("CET-1CEST,M3.5.0,M10.5.0/3");
        assertEquals(3600000, cet.getRawOffset());
        assertFalse(cet.inDaylightTime(new Date(Date.UTC(124, 2, 31, 0, 59, 0))));
        assertTrue(cet.inDaylightTime(new Date(Date.UTC(124, 2, 31, 1, 0, 0))));
        assertTrue(cet.inDaylightTime(new Date(Date.UTC(124, 9, 27, 0, 59, 0))));
        assertFalse(cet.inDaylightTime(new Date(Date.UTC(124, 9, 27, 1, 0, 0))));
        // With no daylight part after JST-9, the zone has no DST.
        assertEquals(9 * 3600000, TimeZone.getTimeZone("JST-9").getRawOffset());
        assertFalse(TimeZone.getTimeZone("JST-9").useDaylightTime());
    }
}

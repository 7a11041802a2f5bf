package tests.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

public class TimeZoneTest {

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
        assertTrue(dst("Australia/Sydney", 0));
        assertFalse(dst("Australia/Sydney", 6));
        assertEquals(0, TimeZone.getTimeZone("Europe/Dublin").getRawOffset());
        assertTrue(dst("Europe/Dublin", 6));
        assertTrue(dst("Asia/Jerusalem", 6));
        assertFalse(TimeZone.getTimeZone("Asia/Tokyo").useDaylightTime());
        assertNull(TimeZone.getTimeZone("No/Such_Zone"));
        assertTrue(Arrays.asList(TimeZone.getAvailableIDs()).contains("Europe/Paris"));
        assertTrue(Arrays.asList(TimeZone.getAvailableIDs(-5 * 3600000)).contains("America/New_York"));
        assertFalse(Arrays.asList(TimeZone.getAvailableIDs(-5 * 3600000)).contains("Europe/Paris"));
    }
}

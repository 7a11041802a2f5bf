/*
 * Checks Date's local-time constructors, offsets, formatting and string parsing with the default
 * zone pinned to New York. The Before method saves the prior default and the After method restores
 * it, since these Date methods read the process-wide default zone.
 */
package tests.util;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTest {

    private TimeZone saved;

    @Before
    public void inNewYork() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void datesReadAndWriteInTheDefaultZone() {
        // Year counts from 1900 and month from 0, so this is noon on 1 Jan 2000 in EST (UTC-5),
        // which is 17:00 UTC and an offset of 300 minutes.
        Date winter = new Date(100, 0, 1, 12, 0, 0);
        assertEquals(Date.UTC(100, 0, 1, 17, 0, 0), winter.getTime());
        assertEquals(300, winter.getTimezoneOffset());
        assertEquals("1 Jan 2000 17:00:00 GMT", winter.toGMTString());
        // The parenthesised text is skipped and no zone is given, so the default zone applies.
        assertEquals(winter, new Date("Sat, Jan 1 2000 12:00 (local)"));
        // 1 PM EDT is UTC-4, which lands on the same 17:00 UTC instant.
        assertEquals(winter.getTime(), Date.parse("1/1/2000 1:00 PM EDT"));
        assertEquals(winter.getTime(), Date.parse("Jan 1 2000 17:00 +0000"));
        Date summer = new Date(100, 6, 1, 12, 0);
        // July is in daylight time, so the offset drops to 240 minutes.
        assertEquals(240, summer.getTimezoneOffset());
        assertEquals("Sat Jul 01 12:00:00 EDT 2000", summer.toString());
        try {
            // An unclosed parenthesis is rejected.
            Date.parse("Jan 1 2000 (open");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parseTakesANumberBeforeTheMonthNameAsTheDay() {
        assertEquals(Date.UTC(95, 7, 12, 13, 30, 0), Date.parse("12 Aug 1995 13:30:00 GMT"));
    }

    @Test
    public void parseReadsUTAsUniversalTime() {
        assertEquals(Date.UTC(100, 0, 1, 12, 0, 0), Date.parse("Jan 1 2000 12:00:00 UT"));
    }
}

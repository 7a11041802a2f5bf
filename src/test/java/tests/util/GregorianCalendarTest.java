/*
 * Checks GregorianCalendar's conversion between fields and epoch time in New York and UTC: add,
 * roll, daylight-saving gaps, month-length clamping, field precedence, leap years and dates before
 * 1970. The helper at builds a New York calendar at an ISO instant, and ymd prints year-month-day
 * and 24-hour time for compact assertions.
 */
package tests.util;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

import java.time.Instant;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class GregorianCalendarTest {

    static final TimeZone NY = TimeZone.getTimeZone("America/New_York");

    private static GregorianCalendar at(String instant) {
        GregorianCalendar c = new GregorianCalendar(NY);
        c.setTimeInMillis(Instant.parse(instant).toEpochMilli());
        return c;
    }

    private static String ymd(GregorianCalendar c) {
        // MONTH is zero-based, so one is added for display.
        return c.get(YEAR) + "-" + (c.get(MONTH) + 1) + "-" + c.get(DATE) + " " + c.get(HOUR_OF_DAY) + "h";
    }

    @Test
    public void fieldsAndTimeConvertBothWays() {
        // 16:30 UTC is 12:30 EDT (UTC-4); day of year is 31+29+31+30+31+30+4 = 186.
        GregorianCalendar c = at("2024-07-04T16:30:15Z");
        assertEquals("2024-7-4 12h", ymd(c));
        assertEquals(THURSDAY, c.get(DAY_OF_WEEK));
        assertEquals(186, c.get(DAY_OF_YEAR));
        assertEquals(3600000, c.get(DST_OFFSET));
        // Month 2 is March; 9 March 2024 is still EST, so noon is 17:00 UTC.
        c.set(2024, 2, 9, 12, 0, 0);
        assertEquals(Instant.parse("2024-03-09T17:00:00Z").toEpochMilli(), c.getTimeInMillis());
    }

    @Test
    public void addCarriesAndRollWraps() {
        GregorianCalendar c = at("2024-03-09T17:00:00Z");
        // Adding a day keeps local noon across the 10 March change to EDT, so the instant moves
        // only 23 hours, to 16:00 UTC.
        c.add(DATE, 1);
        assertEquals(Instant.parse("2024-03-10T16:00:00Z").toEpochMilli(), c.getTimeInMillis());
        c.add(MONTH, -3);
        assertEquals("2023-12-10 12h", ymd(c));
        // 12h plus 13 hours carries to 11 Dec 1h; minus 10 days gives 1 Dec 1h.
        c.add(HOUR_OF_DAY, 13);
        c.add(DATE, -10);
        assertEquals("2023-12-1 1h", ymd(c));
        // Rolling DATE down from 1 wraps to 31 in the same month, and rolling MONTH up from
        // December wraps to January without touching the year.
        c.roll(DATE, false);
        c.roll(MONTH, true);
        assertEquals("2023-1-31 1h", ymd(c));
    }

    @Test
    public void timeFieldsMoveTheTimeAcrossASpringForward() {
        // 05:00 UTC is midnight EST; two real hours later the clocks have jumped from 2:00 to
        // 3:00, so local time reads 3h.
        GregorianCalendar c = at("2021-03-14T05:00:00Z");
        c.add(HOUR_OF_DAY, 2);
        assertEquals("2021-3-14 3h", ymd(c));
    }

    @Test
    public void monthsAndYearsKeepTheDayInTheNewMonth() {
        GregorianCalendar c = at("2024-01-31T17:00:00Z");
        // 31 February does not exist, so the day clamps to 29 in leap 2024, then to 28 in 2025.
        c.add(MONTH, 1);
        assertEquals("2024-2-29 12h", ymd(c));
        c.add(YEAR, 1);
        assertEquals("2025-2-28 12h", ymd(c));
    }

    @Test
    public void aClearedEraCountsAsAD() {
        GregorianCalendar c = new GregorianCalendar(NY);
        // clear also unsets ERA; the expected instant (noon EDT is 16:00 UTC) shows it is read as
        // AD.
        c.clear();
        c.set(2021, JULY, 4, 12, 0, 0);
        assertEquals(Instant.parse("2021-07-04T16:00:00Z").toEpochMilli(), c.getTimeInMillis());
    }

    @Test
    public void theFieldSetLastWins() {
        GregorianCalendar c = at("2024-01-15T17:00:00Z");
        // In leap 2024, January through March cover 91 days, so day 100 is 9 April.
        c.set(DAY_OF_YEAR, 100);
        c.getActualMaximum(DATE); // works on a copy
        assertEquals("2024-4-9 12h", ymd(c));
        c.set(DATE, 20);
        assertEquals("2024-4-20 12h", ymd(c));
        // HOUR is the 12-hour field and AM_PM stays PM from noon, so 3 becomes 15h.
        c.set(HOUR, 3);
        assertEquals("2024-4-20 15h", ymd(c));
    }

    @Test
    public void midnightBefore1970IsItsOwnDay() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Exactly one day before the epoch must floor to midnight on 31 Dec 1969, not round toward
        // zero.
        c.setTimeInMillis(-86400000L);
        assertEquals("1969-12-31 0h", ymd(c));
    }

    @Test
    public void datesLongBefore1970KeepTheirYear() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(LocalDate.of(1895, 11, 30).toEpochDay() * 86400000L);
        assertEquals("1895-11-30 0h", ymd(c));
    }

    @Test
    public void centuryYearsOtherThanEvery400thHaveNoLeapDay() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        for (int year : new int[] {1900, 2000, 2100}) {
            // 1900 and 2100 lack 29 February while 2000 has it; LocalDate gives the reference day
            // count.
            c.set(year, MARCH, 1, 0, 0, 0);
            // The six-field set leaves milliseconds from construction time, so they are zeroed
            // before comparing.
            c.set(MILLISECOND, 0);
            assertEquals(LocalDate.of(year, 3, 1).toEpochDay() * 86400000L, c.getTimeInMillis());
        }
    }

    @Test
    public void monthPastDecemberCarriesBeforeTheLeapDayIsCounted() {
        GregorianCalendar c = at("2024-01-01T17:00:00Z");
        // Month 13 is February of the next year, so 2025 is the year whose leap status counts.
        c.set(2024, 13, 1);
        assertEquals("2025-2-1 12h", ymd(c));
    }

    @Test
    public void calendarsAtTheSameTimeAreEqual() {
        GregorianCalendar c = at("2024-07-04T16:30:15Z");
        assertTrue(c.equals(c));
        assertTrue(c.equals(at("2024-07-04T16:30:15Z")));
        assertFalse(c.equals(at("2024-07-04T16:30:16Z")));
    }
}

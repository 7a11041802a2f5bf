/*
 * Checks the process environment: an entry set at run time reads back by name and through the
 * table, is absent from the start-up snapshot, and TZ set there becomes the system zone.
 */
package tests.system;

import static org.junit.Assert.*;

import com.dallelor.system.JANOS;
import com.dallelor.system.Timebase;
import org.junit.Test;

/** The process environment: its entries, the start-up snapshot, and TZ as the system zone. */
public class EnvironmentTest {
    @Test
    public void entrySetReadsBackThroughLookupAndTable() {
        // A value containing '=' must come back whole.
        JANOS.setInCurrentEnvironment("SYS_T_ENV", "a=b=c");
        try {
            assertEquals("a=b=c", JANOS.getFromCurrentEnvironment("SYS_T_ENV"));
            assertEquals("a=b=c", JANOS.getCurrentEnvironment().get("SYS_T_ENV"));
            // The system table is fixed at start-up, so entries set later are not in it.
            assertNull(JANOS.getSystemEnvironment().get("SYS_T_ENV"));
        } finally {
            // A null value removes the entry.
            JANOS.setInCurrentEnvironment("SYS_T_ENV", null);
        }
        assertNull(JANOS.getFromCurrentEnvironment("SYS_T_ENV"));
    }

    @Test
    public void systemEnvironmentIsTheJvmsOwn() {
        assertEquals(System.getenv("PATH"), JANOS.getSystemEnvironment().get("PATH"));
    }

    @Test
    public void tzOfTheEnvironmentIsTheSystemZone() {
        String old = JANOS.getFromCurrentEnvironment("TZ");
        JANOS.setInCurrentEnvironment("TZ", "America/New_York");
        try {
            assertEquals("America/New_York", JANOS.getTimeZone());
            assertEquals("America/New_York", Timebase.getTimeZone());
            JANOS.setInCurrentEnvironment("TZ", null);
            // With TZ removed, the zone falls back to "UTC".
            assertEquals("UTC", JANOS.getTimeZone());
        } finally {
            // Putting back the old value, which may be null and so remove TZ again.
            JANOS.setInCurrentEnvironment("TZ", old);
        }
    }
}

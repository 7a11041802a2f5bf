/*
 * Checks the registry: a string read back as text, int, double and boolean, modification times,
 * writing several keys at once, listing child names and full keys, and the defaults given for
 * missing or unparsable values.
 */
package tests.system;

import static org.junit.Assert.*;

import com.dallelor.system.JANOS;
import org.junit.Test;

/** Registry settings: typed getters, key lists, setRegistryKey and the deprecated setSystemKey. */
public class RegistryTest {
    @Test
    public void setKeyReadsBackThroughEveryGetterAndTheKeyLists() {
        long before = System.currentTimeMillis();
        assertTrue(JANOS.setRegistryString("sysK/a/n", "42"));
        assertEquals("42", JANOS.getRegistryString("sysK/a/n", "x"));
        assertEquals(42, JANOS.getRegistryInt("sysK/a/n", 0));
        assertEquals(42.0, JANOS.getRegistryDouble("sysK/a/n", 0), 0);
        // Text that is not a boolean reads as false, even with true as the default.
        assertFalse(JANOS.getRegistryBoolean("sysK/a/n", true));
        // Times are in milliseconds, so the write is stamped no earlier than the clock read before
        // it.
        assertTrue(JANOS.getRegistryLastModified("sysK/a/n") >= before);
        // Each entry splits at its first '=', so x gets "1=2", and a '/' in the name makes a
        // deeper key.
        assertTrue(JANOS.setRegistryKey("sysK/b", new String[] {"x=1=2", "y/z=TRUE"}));
        assertEquals("1=2", JANOS.getRegistryString("sysK/b/x", null));
        assertTrue(JANOS.getRegistryBoolean("sysK/b/y/z", false));
        // Only direct child names are listed, not full paths.
        assertArrayEquals(new String[] {"a", "b"}, JANOS.getRegistryList("sysK"));
        assertArrayEquals(new String[] {"sysK/b/x", "sysK/b/y/z"}, JANOS.getRegistryKey("sysK/b"));
        // A leaf key has no children.
        assertEquals(0, JANOS.getRegistryList("sysK/a/n").length);
    }

    @Test
    public void absentOrUnparsableSettingsGiveTheDefault() {
        JANOS.setRegistryString("sysT/bad", "4x");
        // "4x" does not parse as a number, so the given default comes back.
        assertEquals(7, JANOS.getRegistryInt("sysT/bad", 7));
        assertEquals(1.5, JANOS.getRegistryDouble("sysT/bad", 1.5), 0);
        assertEquals(3, JANOS.getRegistryInt("sysT/none", 3));
        assertNull(JANOS.getRegistryString("sysT/none", null));
        assertEquals(0, JANOS.getRegistryLastModified("sysT/none"));
        // An entry without '=' cannot be split, and the call reports false.
        assertFalse(JANOS.setRegistryKey("sysT/c", new String[] {"noEquals"}));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void setSystemKeyWritesTheRegistry() {
        JANOS.setSystemKey("sysT/sys", "on");
        assertEquals("on", JANOS.getRegistryString("sysT/sys", null));
    }
}

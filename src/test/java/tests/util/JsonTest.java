/*
 * Exercises the library's Json object as an ordered key/value document: typed puts and getters,
 * replacement, lookup, removal, enumeration and a round trip through a temporary file.
 */
package tests.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Json;
import org.junit.Test;

public class JsonTest {

    @Test
    public void documentsHoldTypedValuesAndSurviveAFile() throws Exception {
        Json j = new Json();
        assertTrue(j.isEmpty());
        j.put("s", "text");
        j.put("i", 42);
        j.put("l", 1L << 40);
        j.put("d", 2.5);
        j.put("b", Boolean.TRUE);
        j.put("n", new Json("{\"x\":[1,2]}"));
        // Replacing "i" leaves the size at 6 and keeps the key in its first position.
        j.put("i", 7);
        assertEquals(6, j.size());
        assertEquals("text", j.getString("s"));
        assertEquals(7, j.getInt("i"));
        assertEquals(1L << 40, j.getLong("l"));
        assertEquals(2.5, j.getDouble("d"), 0);
        assertEquals(2.5f, j.getFloat("d"), 0);
        assertTrue(j.getBoolean("b"));
        // A nested object comes back as its compact JSON text.
        assertEquals("{\"x\":[1,2]}", j.get("n"));
        // Per this assertion, a boolean read as a string yields an empty string.
        assertEquals("", j.getString("b"));
        assertNull(j.get("none"));
        try {
            j.getInt("s");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertTrue(j.containsKey("b"));
        // Values are matched by their string form, so the int 7 matches "7".
        assertTrue(j.contains("7"));
        j.remove("n");
        assertEquals(Arrays.asList("s", "i", "l", "d", "b"), Arrays.asList(j.keyarray()));
        // Numbers enumerate as strings, while the boolean stays a Boolean.
        assertEquals(Arrays.asList("text", "7", "1099511627776", "2.5", true), Collections.list(j.elements()));

        File f = File.createTempFile("json", ".json");
        try {
            j.save(f);
            // Saving and reloading must give identical text; the finally block deletes the
            // temporary file either way.
            assertEquals(j.toString(), new Json(f).toString());
        } finally {
            f.delete();
        }
    }

    @Test
    public void containsPassesOverNullElements() {
        assertTrue(new Json("{\"a\":null,\"b\":\"x\"}").contains("x"));
    }
}

/*
 * Exercises the named store in two forms: typed arrays that are created, fetched and removed
 * through static calls by an identifier string, and instance handles that create or open a named
 * byte store and read and write it at offsets. Lookups by identifier are static, so each test
 * removes what it created before it ends, so that no identifier is left for a later test to find.
 */
package tests.bus;

import static org.junit.Assert.*;

import com.dallelor.system.Immutable;
import java.io.IOException;
import org.junit.Test;

public class ImmutableTest {

    @Test
    public void intArrayByIdentIsTheSameArray() {
        int[] a = Immutable.createIntArray("bus.ints", 4);
        a[2] = 7;
        // The getter returns the very array that create returned, not a copy: the write to a[2] is
        // what the later lookups see, through both the typed and the untyped getter.
        assertSame(a, Immutable.getIntArray("bus.ints"));
        assertSame(a, Immutable.getArray("bus.ints"));
        assertEquals(7, Immutable.getIntArray("bus.ints")[2]);
        Immutable.remove("bus.ints");
        // Once removed, a lookup of the identifier gives null rather than throwing.
        assertNull(Immutable.getIntArray("bus.ints"));
    }

    @Test
    public void storeWrittenWithWriteIntReadsBackBigEndian() throws IOException {
        Immutable s = new Immutable();
        s.create("bus.store", 8);
        // Big-endian: 0x01020384 puts bytes 01, 02, 03 and 0x84 at offsets 2 to 5 of the 8-byte
        // store.
        s.writeInt(2, 0x01020384);
        byte[] b = new byte[6];
        // Five bytes from offset 1 land in b[1..5]: offset 1 is still 0, then 1, 2, 3, and 0x84 as
        // the signed byte -124, while b[0] keeps its 0.
        s.readBytes(1, b, 1, 5);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 3, -124}, b);
        // size is the length given to create, not the count of bytes written.
        assertEquals(8, s.size());
        s.close();
        Immutable.remove("bus.store");
    }

    @Test
    public void eachCreateMakesItsElementTypeAndGetsCastToIt() {
        assertEquals(1, Immutable.createBooleanArray("bus.z", 1).length);
        assertEquals(2, Immutable.createCharArray("bus.c", 2).length);
        assertEquals(3, Immutable.createByteArray("bus.b", 3).length);
        assertEquals(4, Immutable.createShortArray("bus.s", 4).length);
        assertEquals(5, Immutable.createLongArray("bus.j", 5).length);
        assertEquals(6, Immutable.createFloatArray("bus.f", 6).length);
        assertEquals(7, Immutable.createDoubleArray("bus.d", 7).length);
        assertEquals(1, Immutable.getBooleanArray("bus.z").length);
        assertEquals(2, Immutable.getCharArray("bus.c").length);
        assertEquals(3, Immutable.getByteArray("bus.b").length);
        assertEquals(4, Immutable.getShortArray("bus.s").length);
        assertEquals(5, Immutable.getLongArray("bus.j").length);
        assertEquals(6, Immutable.getFloatArray("bus.f").length);
        assertEquals(7, Immutable.getDoubleArray("bus.d").length);
        // The getters cast to the asked element type, so asking for a long array as an int array
        // throws ClassCastException instead of converting.
        assertThrows(ClassCastException.class, () -> Immutable.getIntArray("bus.j"));
        for (String id : new String[] {"bus.z", "bus.c", "bus.b", "bus.s", "bus.j", "bus.f", "bus.d"})
            Immutable.remove(id);
    }

    @Test
    public void handleOpensOnlyKnownStoresAndOnlyOnce() throws IOException {
        Immutable s = new Immutable();
        // A handle with no store open can still answer exists, and the constructor that takes an
        // identifier throws IOException when no such store exists.
        assertFalse(s.exists("bus.h"));
        assertThrows(IOException.class, () -> new Immutable("bus.h"));
        s.create("bus.h", 2);
        s.write(0, 0xFF);
        // A handle that is already open refuses a second open or a create with IOException; the
        // message text is checked exactly.
        assertEquals("already open", assertThrows(IOException.class, () -> s.open("bus.h")).getMessage());
        assertThrows(IOException.class, () -> s.create("bus.x", 1));
        Immutable t = new Immutable("bus.h");
        // Two handles can be open on one store at once; this one reads -1 at offset 0 after 0xFF
        // was written there through the first.
        assertEquals(-1, t.read(0));
        assertTrue(t.exists("bus.h"));
        t.close();
        assertFalse(t.isOpen());
        // A closed handle can be opened again on the same identifier.
        t.open("bus.h");
        assertEquals(2, t.size());
        Immutable.remove("bus.h");
        // Removal by identifier shows even on the handle that created the store.
        assertFalse(s.exists("bus.h"));
    }
}

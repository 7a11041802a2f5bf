/*
 * Checks byte-order swaps, big-endian reads and writes of shorts, ints and longs into byte arrays,
 * and the copy, compare and fill helpers, including overlapping copies and copies between byte and
 * char arrays.
 */
package tests.security;

import static org.junit.Assert.*;

import com.dallelor.system.ArrayUtils;
import org.junit.Test;

public class ArrayUtilsTest {

    @Test
    public void swapEndian() {
        assertEquals(0x78563412, ArrayUtils.swapEndian(0x12345678));
        // Reversing 0x80 0xFF gives 0xFF 0x80, which as a signed short is negative.
        assertEquals((short) 0xFF80, ArrayUtils.swapEndian((short) 0x80FF));
        assertEquals(0x0807060504030201L, ArrayUtils.swapEndian(0x0102030405060708L));
    }

    @Test
    public void bigEndianAccess() {
        byte[] b = new byte[9];
        // Writes the bytes most significant first into indexes 1 to 4.
        ArrayUtils.setInt(b, 1, 0x0102F304);
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xF3, 4, 0, 0, 0, 0}, b);
        // Indexes 3 and 4 hold 0xF3 0x04, read back as the signed short 0xF304.
        assertEquals((short) 0xF304, ArrayUtils.getShort(b, 3));
        assertEquals(-5L, ArrayUtils.getLong(ArrayUtils.setLong(b, 1, -5L), 1));
        // setShort returns its array, holding {0, 0, 0x12, 0x34}, which as an int from index 0 is
        // 0x1234.
        assertEquals(0x1234, ArrayUtils.getInt(ArrayUtils.setShort(new byte[4], 2, (short) 0x1234), 0));
        try {
            // An int at 6 needs indexes 6 to 9, one past the 9-byte array.
            ArrayUtils.setInt(b, 6, 1);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void copyCompareAndFill() {
        int[] a = {1, 2, 3, 4, 5};
        // The copy overlaps its source one place on, yet the result matches a copy through a
        // temporary array, not a smeared {1,1,1,1,1}.
        assertEquals(4, ArrayUtils.arraycopy(a, 0, a, 1, 4));
        assertArrayEquals(new int[] {1, 1, 2, 3, 4}, a);
        assertTrue(ArrayUtils.arrayComp(a, 0, new int[] {0, 1, 1}, 1, 2));
        assertFalse(ArrayUtils.arrayComp(a, 0, new int[] {1, 2}, 0, 2));
        // The range from 3 would run past the five elements; the call is expected to give false
        // rather than throw.
        assertFalse(ArrayUtils.arrayComp(a, 3, a, 0, 3));
        char[] c = new char[2];
        ArrayUtils.arrayCopyUnequal(new byte[] {(byte) 0xE9, 'A'}, 0, c, 0, 2);
        assertArrayEquals(new char[] {'\u00E9', 'A'}, c);
        byte[] b = new byte[4];
        ArrayUtils.arrayCopyUnequal(new char[] {'\u0141', 'B'}, 0, b, 1, 2);
        ArrayUtils.arrayFill(b, 3, 1, (byte) 9);
        assertArrayEquals(new byte[] {0, 0x41, 'B', 9}, b);
    }
}

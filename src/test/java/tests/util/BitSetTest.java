/*
 * Checks BitSet operations on sets of different word lengths: and, or, xor and clear, equality and
 * hash codes, and reads past the end.
 */
package tests.util;

import static org.junit.Assert.*;

import java.util.BitSet;
import org.junit.Test;

public class BitSetTest {

    /**
     * Builds a set from the given bit indexes, growing it as needed.
     */
    private static BitSet of(int... bits) {
        BitSet s = new BitSet();
        for (int b : bits)
            s.set(b);
        return s;
    }

    @Test
    public void setsCombineWhateverTheirSizes() {
        BitSet s = of(1, 2, 70);
        s.and(of(2, 70, 200));
        assertEquals("{2, 70}", s.toString());
        s.or(of(3, 130));
        // {2,70} or {3,130} is {2,3,70,130}; xor {2,3} leaves {70,130}, and clearing 70 leaves
        // {130}.
        s.xor(of(2, 3));
        s.clear(70);
        assertEquals("{130}", s.toString());
        assertFalse(s.get(1000));
        // The set still has the longer words it grew, yet must equal and hash like a fresh {130}.
        assertEquals(of(130), s);
        assertEquals(of(130).hashCode(), s.hashCode());
    }

    @Test
    public void setsDifferingPastTheShorterAreNotEqual() {
        // Bit 100 lies past the shorter set's words, and equality must fail in both directions.
        assertNotEquals(of(1), of(1, 100));
        assertNotEquals(of(1, 100), of(1));
    }

    @Test
    public void xorWithALongerSetTakesItsWords() {
        BitSet s = new BitSet(150);
        s.set(1);
        // Bit 1 cancels out, and bit 200, past the 150 bits first asked for, is taken from the
        // longer set.
        s.xor(of(1, 200));
        assertEquals("{200}", s.toString());
    }
}

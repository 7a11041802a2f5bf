/*
 * Drives the legacy java.util collection classes (Vector, Observable, Hashtable through the
 * Dictionary type, and ListResourceBundle) through short sequences and asserts the exact contents,
 * order and notifications that result. Bundle serves a fixed key/value table and passes missed
 * keys to its parent. Watched joins the protected setChanged with notifyObservers so a test can
 * fire a change in one call.
 */
package tests.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import org.junit.Test;

public class CollectionsTest {

    /**
     * Each contents row is a {key, value} pair; lookups of keys not found here go on to the
     * parent.
     */
    static class Bundle extends ListResourceBundle {
        final Object[][] contents;

        Bundle(ResourceBundle parent, Object[]... contents) {
            this.contents = contents;
            setParent(parent);
        }

        protected Object[][] getContents() {
            return contents;
        }
    }

    static class Watched extends Observable {
        void change(Object arg) {
            setChanged();
            notifyObservers(arg);
        }
    }

    @Test
    public void collectionsKeepTheirElements() {
        Vector<String> v = new Vector<>(1);
        v.addElement("a");
        v.addElement("c");
        // Capacity 1 makes the second add grow the array; inserting at 1 pushes c right, giving
        // [a, b, c] before the second a.
        v.insertElementAt("b", 1);
        v.addElement("a");
        assertEquals("[a, b, c, a]", v.toString());
        assertEquals(3, v.lastIndexOf("a"));
        // Only the first "a", at index 0, is removed, leaving [b, c, a].
        assertTrue(v.removeElement("a"));
        // Shrinking drops the trailing "a"; growing back to 3 pads with null rather than restoring
        // it.
        v.setSize(2);
        assertEquals("[b, c]", v.toString());
        v.setSize(3);
        assertEquals("[b, c, null]", v.toString());
        assertEquals("c", Collections.list(v.elements()).get(1));

        Watched w = new Watched();
        List<Object> seen = new ArrayList<>();
        Observer o = (src, arg) -> seen.add(arg);
        w.addObserver(o);
        // Registering the same observer twice is expected to keep one entry, since "x" shows up
        // once in seen.
        w.addObserver(o);
        // Without setChanged first, this delivers nothing.
        w.notifyObservers("unchanged");
        w.change("x");
        assertFalse(w.hasChanged());
        w.deleteObserver(o);
        w.change("y");
        assertEquals(Arrays.asList("x"), seen);

        Dictionary<String, Integer> d = new Hashtable<>();
        d.put("k", 1);
        assertEquals(1, d.size());
        assertEquals(Integer.valueOf(1), d.get("k"));

        // Child and parent both map "a", so the child's "A" shadows "parent"; "p" exists only in
        // the parent.
        Bundle b = new Bundle(new Bundle(null, new Object[] {"a", "parent"}, new Object[] {"p", "P"}),
                new Object[] {"a", "A"}, new Object[] {"b", "B"});
        assertEquals("A", b.getString("a"));
        assertEquals("P", b.getString("p"));
        // Keys from both levels are merged with "a" listed once; a null comparator sorts by
        // natural order.
        List<Object> keys = Collections.list(b.getKeys());
        Collections.sort(keys, null);
        assertEquals(Arrays.asList("a", "b", "p"), keys);
    }

    @Test
    public void aNotificationFromAnUpdateLeavesTheRunningOneAlone() {
        Watched w = new Watched();
        List<String> seen = new ArrayList<>();
        // The expected list shows observers called in the order added: the first removes itself,
        // adds c and fires change(2), which reaches b then c before the outer notification goes on
        // to b with 1.
        Observer b = (src, arg) -> seen.add("b" + arg), c = (src, arg) -> seen.add("c" + arg);
        w.addObserver(new Observer() {
            public void update(Observable src, Object arg) {
                w.deleteObserver(this);
                w.addObserver(c);
                w.change(2);
            }
        });
        w.addObserver(b);
        w.change(1);
        assertEquals(Arrays.asList("b2", "c2", "b1"), seen);
    }

    @Test
    public void bundleLookupPrintsNothing() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer, and the finally block puts it back even if the
        // lookup throws.
        System.setOut(new PrintStream(printed));
        try {
            new Bundle(null, new Object[] {"a", "A"}).getObject("a");
        } finally {
            System.setOut(out);
        }
        assertEquals(0, printed.size());
    }
}

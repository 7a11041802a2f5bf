/*
 * Checks the class-and-member-number reflection helpers: method descriptors built from a class
 * number and a method number found by name, names read back from numbers, field reads and writes
 * on instances and, with a null object, on static fields, method invocation, array creation,
 * allocation without a constructor, and the interface list of a class.
 */
package tests.reflect;

import static org.junit.Assert.*;

import com.dallelor.reflect.Tools;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.Test;

public class ToolsTest {

    /**
     * Looks up the class by name, then the method by name in it, and builds the descriptor from
     * both numbers.
     */
    private static String descriptor(String cls, String method) {
        int c = Tools.getClassNumber(cls);
        return Tools.getFullMethodDescriptor(c, Tools.findMethodByName(c, method));
    }

    @Test
    public void buildsDescriptorsOfPrimitiveArrayAndClassTypes() {
        // Primitives show as one letter (B for byte), arrays with a leading [, and classes as L
        // with slashes and a closing ;.
        assertEquals("(Ljava/nio/charset/Charset;B[B)[B", descriptor("java.lang.String", "encode"));
        // A nested class keeps its $ in the descriptor, and Z stands for boolean.
        assertEquals("(Ljava/lang/String;[Ljava/lang/Class;Z)Ljava/lang/PublicMethods$MethodList;",
                descriptor("java.lang.Class", "getMethodsRecursive"));
    }

    @Test
    public void namesMembersFoundByName() {
        int c = Tools.stringClassNum;
        assertEquals("encode", Tools.getMethodName(c, Tools.findMethodByName(c, "encode")));
        assertEquals("hash", Tools.getFieldName(c, Tools.findFieldByName(c, "hash")));
    }

    @Test
    public void readsWritesAndMakesByNumber() throws Exception {
        Vector<String> v = new Vector<>();
        v.addElement("a");
        int vec = Tools.getDaClassNumber(v), countField = Tools.findFieldByName(vec, "elementCount");
        assertEquals(1, Tools.getFieldValue(v, vec, countField));
        // Setting the count to 0 through the field number is seen by size, which the object
        // returned for the method number invokes.
        Tools.setFieldValue(v, vec, countField, 0);
        assertEquals(0, Tools.getMethodClass(vec, Tools.findMethodByName(vec, "size")).invoke(v));
        int tz = Tools.getClassNumber("java.util.TimeZone"), def = Tools.findFieldByName(tz, "defaultTimeZone");
        TimeZone old = TimeZone.getDefault(), gmt = TimeZone.getTimeZone("GMT");
        // A null object selects the static field; the default zone read through it is the same
        // object getDefault returns.
        assertSame(old, Tools.getObjectFieldValue(null, tz, def));
        Tools.setObjectFieldValue(null, tz, def, gmt);
        assertSame(gmt, TimeZone.getDefault());
        TimeZone.setDefault(old);
        assertEquals(3, ((int[]) Tools.arrayNewInstance(int.class, 3)).length);
        assertEquals(4, ((String[][]) Tools.arrayNewInstance2(String.class, new int[] {2, 4}))[1].length);
        // The instance is made without a constructor running, so elementData, which a constructor
        // would fill, is still null.
        Object made = Tools.allocateClass(Vector.class);
        assertNull(Tools.getObjectFieldValue(made, vec, Tools.findFieldByName(vec, "elementData")));
        // Only one interface number, that of Cloneable, is expected.
        assertArrayEquals(new int[] {Tools.cloneableClassNum}, Tools.getInterfacesNative(vec));
    }
}

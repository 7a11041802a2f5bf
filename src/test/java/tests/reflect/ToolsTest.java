package tests.reflect;

import static org.junit.Assert.*;

import com.dallelor.reflect.Tools;
import org.junit.Test;

public class ToolsTest {

    private static String descriptor(String cls, String method) {
        int c = Tools.getClassNumber(cls);
        return Tools.getFullMethodDescriptor(c, Tools.findMethodByName(c, method));
    }

    @Test
    public void buildsDescriptorsOfPrimitiveArrayAndClassTypes() {
        assertEquals("(Ljava/nio/charset/Charset;B[B)[B", descriptor("java.lang.String", "encode"));
        assertEquals("(Ljava/lang/String;[Ljava/lang/Class;Z)Ljava/lang/PublicMethods$MethodList;",
                descriptor("java.lang.Class", "getMethodsRecursive"));
    }

    @Test
    public void namesMembersFoundByName() {
        int c = Tools.stringClassNum;
        assertEquals("encode", Tools.getMethodName(c, Tools.findMethodByName(c, "encode")));
        assertEquals("hash", Tools.getFieldName(c, Tools.findFieldByName(c, "hash")));
    }
}

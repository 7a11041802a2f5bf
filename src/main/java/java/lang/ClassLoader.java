package java.lang;

import java.io.InputStream;

public abstract class ClassLoader
{
    /**
     * Both lookups throw UnsupportedOperationException on every call.
     */
    InputStream getResourceAsStream(String componentType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    static InputStream getSystemResourceAsStream(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

/*
 * Gives access to named native storage in two ways. Static methods create, fetch or remove whole
 * typed arrays by identifier. Instances open one named region through a native handle and read or
 * write bytes, shorts, ints and longs at an index. Identifiers reach the natives as
 * String.getBytes in the platform charset. An instance holds at most one handle: open and create
 * refuse while one is held, and close only forgets it. Every instance method is synchronized, so
 * calls on one object don't interleave.
 */
package com.dallelor.system;

import java.io.IOException;

public class Immutable
{
    /**
     * Handle of the open region, or 0 when none is open, which isOpen tests.
     */
    private int m_handle;
    private String m_ident;

    static private final String NOT_OPEN = "not open";
    static private final String ALREADY_OPEN = "already open";
    static private final String OUT_OF_BOUNDS = "out of bounds";

    private static native Object immGetArray(byte[] ident);

    private static native Object immNewArray(byte[] ident, int type, int length);

    private static native int immGetHandle(byte[] ident)
        throws IOException;

    private static native int immCreate(byte[] ident, int length);

    private static native void immRemove(byte[] ident);

    private static native byte immGetByte(int handle, int index);

    private static native short immGetShort(int handle, int index);

    private static native int immGetInt(int handle, int index);

    private static native long immGetLong(int handle, int index);

    private static native void immGetBytes(
        int handle, int index, byte[] data, int offset, int count
    );

    private static native void immPutByte(int handle, int index, int value);

    private static native void immPutShort(int handle, int index, int value);

    private static native void immPutInt(int handle, int index, int value);

    private static native void immPutLong(int handle, int index, long value);

    private static native void immPutBytes(
        int handle, int index, byte[] data, int offset, int count
    );

    private static native int immGetSize(int handle);

    public Immutable()
    {
        m_handle = 0;
        m_ident = null;
    }

    public Immutable(String ident)
        throws IOException
    {
        // Opens at once; if immGetHandle throws IOException, construction fails.
        m_handle = immGetHandle(ident.getBytes());
        m_ident = ident;
    }

    public static Object getArray(String ident)
    {
        return immGetArray(ident.getBytes());
    }

    public static boolean[] createBooleanArray(String ident, int count)
    {
        // Each create method passes its own element-type code and casts the result to the matching
        // array type, so a getter used on an array of another type throws ClassCastException.
        return (boolean[])immNewArray(ident.getBytes(), 4, count);
    }

    public static boolean[] getBooleanArray(String ident)
    {
        return (boolean[])immGetArray(ident.getBytes());
    }

    public static char[] createCharArray(String ident, int count)
    {
        return (char[])immNewArray(ident.getBytes(), 5, count);
    }

    public static char[] getCharArray(String ident)
    {
        return (char[])immGetArray(ident.getBytes());
    }

    public static byte[] createByteArray(String ident, int count)
    {
        return (byte[])immNewArray(ident.getBytes(), 8, count);
    }

    public static byte[] getByteArray(String ident)
    {
        return (byte[])immGetArray(ident.getBytes());
    }

    public static short[] createShortArray(String ident, int count)
    {
        return (short[])immNewArray(ident.getBytes(), 9, count);
    }

    public static short[] getShortArray(String ident)
    {
        return (short[])immGetArray(ident.getBytes());
    }

    public static int[] createIntArray(String ident, int count)
    {
        return (int[])immNewArray(ident.getBytes(), 10, count);
    }

    public static int[] getIntArray(String ident)
    {
        return (int[])immGetArray(ident.getBytes());
    }

    public static long[] createLongArray(String ident, int count)
    {
        return (long[])immNewArray(ident.getBytes(), 11, count);
    }

    public static long[] getLongArray(String ident)
    {
        return (long[])immGetArray(ident.getBytes());
    }

    public static float[] createFloatArray(String ident, int count)
    {
        return (float[])immNewArray(ident.getBytes(), 6, count);
    }

    public static float[] getFloatArray(String ident)
    {
        return (float[])immGetArray(ident.getBytes());
    }

    public static double[] createDoubleArray(String ident, int count)
    {
        return (double[])immNewArray(ident.getBytes(), 7, count);
    }

    public static double[] getDoubleArray(String ident)
    {
        return (double[])immGetArray(ident.getBytes());
    }

    public synchronized boolean exists(String ident)
    {
        try
        {
            // Asks for a handle and discards it, leaving this object's own handle and identifier
            // unchanged; only IOException counts as absent.
            immGetHandle(ident.getBytes());
        }
        catch (IOException e)
        {
            return false;
        }
        
        return true;
    }

    public synchronized void open(String ident)
        throws IOException
    {
        // A held handle is an error rather than being replaced, so close must be called first.
        if (m_handle != 0)
        {
            throw new IOException(ALREADY_OPEN);
        }

        m_handle = immGetHandle(ident.getBytes());
        m_ident = ident;
    }

    public synchronized void close()
    {
        // Only clears the fields; no native call is made.
        m_handle = 0;
        m_ident = null;
    }

    public synchronized boolean isOpen()
    {
        return m_handle != 0;
    }

    public synchronized void create(String ident, int size)
        throws IOException
    {
        if (m_handle != 0)
        {
            throw new IOException(ALREADY_OPEN);
        }

        // size is passed to immCreate as the region's length, and the fields change only if the
        // native returns normally.
        m_handle = immCreate(ident.getBytes(), size);
        m_ident = ident;
    }

    public static void remove(String ident)
    {
        // Static and independent of any instance, so a handle already held by an instance is not
        // cleared.
        immRemove(ident.getBytes());
    }

    public synchronized void writeBytes(int offset, byte data[], int start, int count)
    {
        immPutBytes(m_handle, offset, data, start, count);
    }

    public synchronized int read(int index)
    {
        // The byte is sign-extended, so a stored 0xFF reads as -1 rather than 255.
        return immGetByte(m_handle, index);
    }

    public synchronized byte readByte(int index)
    {
        return immGetByte(m_handle, index);
    }

    public synchronized short readShort(int index)
    {
        return immGetShort(m_handle, index);
    }

    public synchronized int readInt(int index)
    {
        return immGetInt(m_handle, index);
    }

    public synchronized long readLong(int index)
    {
        return immGetLong(m_handle, index);
    }

    public synchronized void readBytes(int offset, byte[] data, int start, int count)
    {
        // Copies count bytes from region index offset into data starting at start; writeBytes uses
        // the same argument order in the other direction.
        immGetBytes(m_handle, offset, data, start, count);
    }

    public synchronized void write(int offset, int value)
    {
        immPutByte(m_handle, offset, value);
    }

    public synchronized void writeByte(int index, byte value)
    {
        immPutByte(m_handle, index, value);
    }

    public synchronized void writeShort(int index, short value)
    {
        immPutShort(m_handle, index, value);
    }

    public synchronized void writeInt(int index, int value)
    {
        immPutInt(m_handle, index, value);
    }

    public synchronized void writeLong(int index, long value)
    {
        immPutLong(m_handle, index, value);
    }
    
    public synchronized int size()
    {
    	return immGetSize(m_handle);
    }
}

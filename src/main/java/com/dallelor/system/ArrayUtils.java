/*
 * Static byte and array helpers: copying, comparing and filling ranges, storing and loading 16-,
 * 32- and 64-bit values at a byte offset in a byte array, and reversing byte order. All of the
 * work is done in native methods, the public swapEndian overloads only forward to private natives,
 * and the private constructor keeps the class from being instantiated.
 */
package com.dallelor.system;

public class ArrayUtils
{
    public static native int arraycopy(
        Object first, int firstindex, Object second, int secindex, int count
    );

    public static native void arrayCopyUnequal(
        Object first, int firstindex, Object second, int secindex, int count
    );

    public static native boolean arrayComp(
        Object first, int firstindex, Object second, int secindex, int count
    );

    public static native void arrayFill(
        byte[] data, int offset, int length, byte value
    );

    public static native byte[] setShort(byte[] data, int offset, short value);

    public static native byte[] setInt(byte[] data, int offset, int value);

    public static native byte[] setLong(byte[] data, int offset, long value);

    public static native short getShort(byte[] data, int offset);

    public static native int getInt(byte[] data, int offset);

    public static native long getLong(byte[] data, int offset);

    /**
     * The short is sign-extended to int for the native, and the cast keeps only the low 16 bits of
     * its result.
     */
    public static short swapEndian(short value)
    {
        return (short)sendian(value);
    }

    private static native int sendian(int value);

    public static int swapEndian(int value)
    {
        return iendian(value);
    }

    private static native int iendian(int value);

    public static long swapEndian(long value)
    {
        return lendian(value);
    }

    private static native long lendian(long value);

    private ArrayUtils()
    {
    }
}

/*
 * Prints byte arrays as a hex dump of sixteen bytes per line, and exposes a native switch for
 * opcode tracing; all members are static.
 */
package com.dallelor.system;

import java.io.PrintStream;

public class Debug
{
    private Debug()
    {
    }

    public static native void setOpcodeTrace(int level);

    public static void dump(byte[] data)
    {
        dump(data, data.length, System.out);
    }

    public static void dump(byte[] data, int length)
    {
        dump(data, length, System.out);
    }

    public static void dump(byte[] data, int length, PrintStream out)
    {
        // A negative length prints nothing, and a length past the array's end is cut to the
        // array's size.
        if (data == null || out == null || length < 0)
        {
            return;
        }

        if (length > data.length)
        {
            length = data.length;
        }

        StringBuilder oct = new StringBuilder(80);
        StringBuilder ascii = new StringBuilder();
        
        int count = 0;
        for (int i = 0; i < length; i++)
        {
            // The ninth byte of each line is preceded by '-' instead of a space, and the text
            // column gets a matching gap.
            oct.append(count == 8 ? "-" : " ");
            oct.append(String.format("%02x", data[i] & 0xff));
            if (count == 8)
            {
                ascii.append(" ");
            }

            // Because byte is signed, values 0x80 to 0xff are negative and also print as '.', as
            // do control characters and space.
            ascii.append(data[i] <= 0x20 || data[i] >= 0x7f ? '.' : (char)data[i]);

            count++;
            if (count == 16 || i == length - 1)
            {
                // Sixteen bytes fill 48 hex characters, which are padded to 52 so the text column
                // lines up; a short final line is padded the same way.
                out.printf("%-52s%s\n", oct.toString(), ascii.toString());
                oct.setLength(0);
                ascii.setLength(0);
                count = 0;
            }
        }
    }
}

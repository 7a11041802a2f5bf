/*
 * Collects written bytes in an array and passes them to the wrapped stream when the array fills,
 * on flush, or when a single write is at least as large as the array. count is the number of
 * pending bytes at the start of buf.
 */
package java.io;

public
class BufferedOutputStream extends FilterOutputStream
{
    protected byte buf[];
    protected int count;

    public BufferedOutputStream(OutputStream outputstream)
    {
	super(outputstream);
        buf = new byte[512];
    }

    public BufferedOutputStream(OutputStream outputstream, int size)
    {
	super(outputstream);
        buf = new byte[size];
    }

    public synchronized void flush()
     throws IOException
    {
        out.write(buf, 0, count);
        count = 0;
        out.flush();
    }

    public synchronized void write(int b)
     throws IOException
    {
        if(count == buf.length)
        {
            out.write(buf, 0, count);
            count = 0;
        }
        buf[count++] = (byte)b;
    }

    public synchronized void write(byte b[], int off, int len)
     throws IOException
    {
        if(len >= buf.length)
        {
            // Pending bytes go out first so that output order is kept, then the large block is
            // written directly.
            out.write(buf, 0, count);
            count = 0;
            out.write(b, off, len);
        } else
        {
            int space = buf.length - count;
            // Fill the remaining space, send the full array, then copy the rest to its start; this
            // fits because len is below the array size. For example, a 512-byte buf with count 500
            // and len 30 sends 512 bytes and leaves 18 pending.
            if(len > space)
            {
                System.arraycopy(b, off, buf, count, space);
                out.write(buf, 0, buf.length);
                count = 0;
                off += space;
                len -= space;
            }
            System.arraycopy(b, off, buf, count, len);
            count += len;
        }
    }
}

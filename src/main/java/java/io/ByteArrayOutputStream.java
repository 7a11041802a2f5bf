/*
 * Gathers written bytes in a growing array, where count is the number written and buf may hold
 * spare room past it. Reading the contents copies or decodes only the first count bytes. reset
 * sets count back to 0 but keeps the array for reuse.
 */
package java.io;

public
class ByteArrayOutputStream extends OutputStream
{
    protected byte buf[];
    protected int count;

    public ByteArrayOutputStream()
    {
        buf = new byte[32];
    }

    public ByteArrayOutputStream(int size)
    {
        if(size < 0)
        {
            throw new IllegalArgumentException("Neg size: " + size);
        } else
        {
            buf = new byte[size];
            return;
        }
    }

    public synchronized void reset()
    {
        count = 0;
    }

    public int size()
    {
        return count;
    }

    public synchronized byte[] toByteArray()
    {
        byte copy[] = new byte[count];
        System.arraycopy(buf, 0, copy, 0, count);
        return copy;
    }

    public String toString()
    {
        synchronized(this)
        {
            // Decodes with the platform default charset.
            return new String(buf, 0, count);
        }
    }

    public String toString(int hibyte)
    {
        synchronized(this)
        {
            // Uses the String constructor that takes hibyte as the high 8 bits of every char, with
            // each stored byte as the low 8 bits.
            return new String(buf, hibyte, 0, count);
        }
    }

    public String toString(String s)
     throws UnsupportedEncodingException
    {
        synchronized(this)
        {
            return new String(buf, 0, count, s);
        }
    }

    public synchronized void write(int b)
    {
        if(count == buf.length)
        {
            // Shift binds looser than +, so the new length is (count + 1) * 2; a full 32-byte
            // array becomes 66 bytes.
            byte newbuf[] = new byte[count + 1 << 1];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count++] = (byte)b;
    }

    /**
     * The data stays in memory, so there is nothing to push out.
     */
    public void flush()
    {
    }

    public synchronized void write(byte b[], int off, int len)
    {
        if(b == null)
            throw new NullPointerException();
        if(off < 0 || len < 0)
            throw new ArrayIndexOutOfBoundsException();
        if(len == 0)
            return;
        // The new length is (count + len) * 2; for example, count 10, len 40 and a 32-byte array
        // give 100 bytes.
        if(count + len > buf.length)
        {
            byte newbuf[] = new byte[count + len << 1];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public synchronized void writeTo(OutputStream outputstream)
     throws IOException
    {
        // Only the first count bytes are written, not any spare room in buf.
        outputstream.write(buf, 0, count);
    }
}

/*
 * Gathers written chars in a growing array, where count is the number written. toCharArray and
 * toString copy the first count chars, and writeTo hands them to another writer. reset sets count
 * back to 0 but keeps the array. close and flush do nothing, so writing after close still works.
 */
package java.io;

public
class CharArrayWriter extends Writer
{
    protected char buf[];
    protected int count;

    public CharArrayWriter()
    {
        buf = new char[32];
    }

    public CharArrayWriter(int size)
    {
        buf = new char[size];
    }

    public void close()
    {
    }

    public void flush()
    {
    }

    public void reset()
    {
        count = 0;
    }

    public int size()
    {
        return count;
    }

    public char[] toCharArray()
    {
        synchronized(lock)
        {
            char copy[] = new char[count];
            System.arraycopy(buf, 0, copy, 0, count);
            return copy;
        }
    }

    public String toString()
    {
        synchronized(lock)
        {
            return new String(buf, 0, count);
        }
    }

    public void write(int c)
    {
        synchronized(lock)
        {
            if(count == buf.length)
            {
                // Grows by 33 chars at a time; a full 32-char array becomes 65.
                char newbuf[] = new char[count + 33];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = newbuf;
            }
            buf[count++] = (char)c;
        }
    }

    public void write(String s, int off, int len)
    {
        synchronized(lock)
        {
            // Grows to fit the new chars plus 32 spare; for example, count 30 and len 10 give 72.
            if(count + len > buf.length)
            {
                char newbuf[] = new char[count + len + 32];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = newbuf;
            }
            s.getChars(off, off + len, buf, count);
            count += len;
        }
    }

    public void write(char cbuf[], int off, int len)
    {
        synchronized(lock)
        {
            if(count + len > buf.length)
            {
                // Same growth rule as the String write: room for the new chars plus 32.
                char newbuf[] = new char[count + len + 32];
                System.arraycopy(buf, 0, newbuf, 0, count);
                buf = newbuf;
            }
            System.arraycopy(cbuf, off, buf, count, len);
            count += len;
        }
    }

    public void writeTo(Writer writer)
     throws IOException
    {
        synchronized(lock)
        {
            writer.write(buf, 0, count);
        }
    }
}

/*
 * Wraps another byte stream and serves reads from an internal array that refillBuffer tops up from
 * it, with count marking the end of valid data and pos the next byte to hand out. mark records pos
 * in markpos. refillBuffer keeps the bytes from markpos onward while fewer than marklimit bytes
 * lie past the mark; otherwise it drops the mark by setting markpos to -1, after which reset
 * throws. Every method that changes state is synchronized on the stream.
 */
package java.io;

public
class BufferedInputStream extends FilterInputStream
{
    protected byte buf[];
    protected int count;
    protected int pos;
    protected int markpos;
    protected int marklimit;

    public BufferedInputStream(InputStream inputstream)
    {
	super(inputstream);
        // A markpos of -1 means no mark is held.
        markpos = -1;
        buf = new byte[512];
    }

    public BufferedInputStream(InputStream inputstream, int size)
    {
	super(inputstream);
        markpos = -1;
        buf = new byte[size];
    }

    public synchronized int available()
     throws IOException
    {
        // Bytes still buffered are added to what the wrapped stream reports.
        return (count - pos) + in.available();
    }

    public synchronized void mark(int readlimit)
    {
        marklimit = readlimit;
        markpos = pos;
    }

    public boolean markSupported()
    {
        return true;
    }

    public synchronized int read()
     throws IOException
    {
        if(pos >= count)
            refillBuffer();
        if(pos < count)
            return buf[pos++] & 0xff;
        else
            return -1;
    }

    public synchronized int read(byte b[], int off, int len)
     throws IOException
    {
        if(pos >= count)
        {
            // Large reads bypass the buffer when no mark has to be kept
            if(markpos < 0 && len >= buf.length)
                return in.read(b, off, len);
            refillBuffer();
        }
        int avail = count - pos;
        if(avail > 0)
        {
            if(len < avail)
                avail = len;
            System.arraycopy(buf, pos, b, off, avail);
            pos += avail;
            return avail;
        } else
        {
            return -1;
        }
    }

    private void refillBuffer()
     throws IOException
    {
        // Example: a 512-byte buffer with markpos 400, marklimit 200 and pos 512 keeps the mark,
        // since 400 + 200 > 512. Bytes 400..511 move to 0..111, pos becomes 112, and up to 400 new
        // bytes are read after them.
        if(markpos >= 0 && markpos + marklimit > pos)
        {
            // Keep the marked region at the start of the buffer
            pos -= markpos;
            if(buf.length < marklimit)
            {
                byte newbuf[] = new byte[marklimit];
                System.arraycopy(buf, markpos, newbuf, 0, pos);
                buf = newbuf;
            } else
            {
                System.arraycopy(buf, markpos, buf, 0, pos);
            }
            markpos = 0;
        } else
        {
            if(buf.length < marklimit)
                buf = new byte[marklimit];
            markpos = -1;
            pos = 0;
        }
        // count is set to pos first, so a -1 from the wrapped stream leaves no unread bytes and
        // callers see end of data.
        count = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if(n != -1)
            count = pos + n;
    }

    public synchronized void reset()
     throws IOException
    {
        if(markpos < 0)
        {
            throw new IOException("Mark Invalid");
        } else
        {
            pos = markpos;
            return;
        }
    }

    public synchronized long skip(long n)
     throws IOException
    {
        if(n <= 0L)
            return 0L;
        long avail = count - pos;
        if(n <= avail)
        {
            pos += n;
            return n;
        } else
        {
            pos = count;
            // Buffered bytes are consumed first, then the remainder is skipped on the wrapped
            // stream, and the result is their sum.
            return avail + in.skip(n - avail);
        }
    }
}

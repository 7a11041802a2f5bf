/*
 * Reads chars from the caller's array between pos and count, with markedPos saved by mark and
 * restored by reset. The read-ahead limit is ignored because every char stays in the array. close
 * moves pos to count, so reads then report end of data.
 */
package java.io;

public
class CharArrayReader extends Reader
{
    protected char buf[];
    protected int pos;
    protected int markedPos;
    protected int count;

    public CharArrayReader(char data[])
    {
	buf = data;
	pos = 0;
	count = data.length;
    }

    public CharArrayReader(char data[], int offset, int length)
    {
	buf = data;
	pos = offset;
	markedPos = offset;
	int end = length + offset;
	// count is capped at the array length, so a length that runs past the end is cut short.
	if(end > data.length)
	    count = data.length;
	else
	    count = end;
    }

    public void close()
    {
	pos = count;
    }

    public void mark(int readAheadLimit)
     throws IOException
    {
        synchronized(lock)
        {
            markedPos = pos;
        }
    }

    public boolean markSupported()
    {
	return true;
    }

    public int read()
     throws IOException
    {
        synchronized(lock)
        {
            // The char widens to an int in the range 0..65535, so it never collides with the -1
            // end marker.
            return pos != count ? buf[pos++] : -1;
        }
    }

    public int read(char cbuf[], int off, int len)
     throws IOException
    {
        synchronized(lock)
        {
            int avail = count - pos;
            // At end of data -1 is returned, even when len is 0.
            if(avail == 0)
                return -1;
            if(avail > len)
                avail = len;
            if(avail > 0)
            {
                System.arraycopy(buf, pos, cbuf, off, avail);
                pos += avail;
                return avail;
            } else
            {
                return 0;
            }
        }
    }

    public boolean ready()
     throws IOException
    {
        synchronized(lock)
        {
            return pos < count;
        }
    }

    public void reset()
     throws IOException
    {
        synchronized(lock)
        {
            pos = markedPos;
        }
    }

    public long skip(long n)
     throws IOException
    {
        if(n <= 0L)
            return 0L;
        synchronized(lock)
        {
            long avail = count - pos;
            // Skips at most the chars left and returns the number actually skipped.
            if(avail > n)
                avail = n;
            if(avail > 0L)
            {
                pos += avail;
                return avail;
            } else
            {
                return 0L;
            }
        }
    }
}

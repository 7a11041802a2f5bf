/*
 * Gathers chars in buf and sends them to the wrapped Writer in full-array blocks, on flush, on
 * close, or directly for char arrays at least as long as buf. pos counts the pending chars, and -1
 * marks the writer as closed. close writes what is pending, closes the wrapped writer and sets pos
 * to -1. After that the other methods throw, while a further close does nothing.
 */
package java.io;

public
class BufferedWriter extends Writer
{
    private Writer out;
    private char buf[];
    private int pos;

    public BufferedWriter(Writer writer)
    {
	out = writer;
        buf = new char[512];
    }

    public BufferedWriter(Writer writer, int size)
    {
	if(size <= 0)	throw new IllegalArgumentException();
	out = writer;
        buf = new char[size];
    }

    public void close()
     throws IOException
    {
        synchronized(lock)
        {
			if(pos >= 0)
        	{
             	out.write(buf, 0, pos);
            	pos = -1;
            	out.close();
			}
       	}
    }

    public void flush()
     throws IOException
    {
        synchronized(lock)
        {
            if(pos < 0)
                throw new IOException("Stream Closed");
            out.write(buf, 0, pos);
            pos = 0;
            out.flush();
        }
    }

    public void newLine()
     throws IOException
    {
        synchronized(lock)
        {
            if(pos < 0)
                throw new IOException("Stream Closed");
            // Writes a carriage return then a line feed. When the array has room for one char or
            // none, it is flushed between or before them so both chars still go out in order.
            int space = buf.length - pos;
            if(space == 0)
            {
                out.write(buf, 0, buf.length);
                pos = 2;
                buf[0] = 13;
                buf[1] = 10;
            } else
            if(space == 1)
            {
                buf[pos] = 13;
                out.write(buf, 0, buf.length);
                pos = 1;
                buf[0] = 10;
            } else
            {
                buf[pos++] = 13;
                buf[pos++] = 10;
            }
        }
    }

    public void write(int c)
     throws IOException
    {
        synchronized(lock)
        {
            if(pos < 0)
                throw new IOException("Stream Closed");
            if(pos == buf.length)
            {
                out.write(buf, 0, buf.length);
                pos = 0;
            }
            buf[pos++] = (char)c;
        }
    }

    public void write(String s, int off, int len)
     throws IOException
    {
        synchronized(lock)
        {
        	// Works on local copies of pos and buf and stores p back only after the loop.
        	int p = pos;
            if(p < 0)
                throw new IOException("Stream Closed");
            char chars[] = buf;
        	int length = chars.length;
            do
            {
                int chunk;
                if(len == 0)
                    break;
                if(p == length)
                {
                    out.write(chars, 0, length);
                    p = 0;
                }
                int space = length - p;
                // Each pass copies as much as fits. For example, a 512-char buf with pos 500 and
                // len 30 copies 12 chars, flushes the full array, then copies 18 to its start.
                // getChars receives the old off and the advanced off, because arguments are
                // evaluated left to right.
                chunk = len >= space ? space : len;
            	s.getChars(off, off += chunk, chars, p);
				p += chunk;
				len -= chunk;
            } while(true);
			pos = p;
        }
    }

    public void write(char cbuf[], int off, int len)
     throws IOException
    {
        synchronized(lock)
        {
            if(pos < 0)
                throw new IOException("Stream Closed");
            if(len >= buf.length)
            {
                // Pending chars go out first to keep the order, then the large block bypasses buf.
                out.write(buf, 0, pos);
                pos = 0;
                out.write(cbuf, off, len);
            } else
            {
                int space = buf.length - pos;
                if(len > space)
                {
                    System.arraycopy(cbuf, off, buf, pos, space);
                    out.write(buf, 0, buf.length);
                    pos = 0;
                    off += space;
                    len -= space;
                }
                System.arraycopy(cbuf, off, buf, pos, len);
                pos += len;
            }
        }
    }
}

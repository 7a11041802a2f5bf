/*
 * Reads chars from a wrapped Reader through an array refilled by refillBuffer, with bufcnt the end
 * of valid chars and bufpos the next one, and splits text into lines ending in '\r', '\n' or
 * "\r\n". A bufpos of -1 marks the reader as closed. refillBuffer keeps the chars from markpos
 * onward while fewer than marklimit of them lie past the mark, and otherwise drops the mark.
 * skipLF carries a pending "\r\n" across calls: once a line ends at '\r', the next char is dropped
 * if it is '\n'. All work on the fields happens under lock.
 */
package java.io;

public
class BufferedReader extends Reader
{
    private Reader in;
    private char buffer[];
    private int bufcnt;
    private int bufpos;
    private int markpos;
    private int marklimit;
    private boolean skipLF;
    private boolean markedSkipLF;
    private boolean terminated;

    public BufferedReader(Reader reader)
    {
        markpos = -1;
        skipLF = false;
        terminated = false;
	in = reader;
        buffer = new char[512];
    }

    public BufferedReader(Reader reader, int size)
    {
        markpos = -1;
        skipLF = false;
        terminated = false;
	in = reader;
        buffer = new char[size];
    }

    public void close()
     throws IOException
    {
        synchronized(lock)
        {
            // -1 is the closed marker that read, readLine, ready and skip test before doing
            // anything.
            bufpos = -1;
            in.close();
        }
    }

    public void mark(int readAheadLimit)
     throws IOException
    {
        if(readAheadLimit < 0)
            throw new IllegalArgumentException("Negative Read Ahead Limit");
        synchronized(lock)
        {
            marklimit = readAheadLimit;
            markpos = bufpos;
            // The pending-'\n' flag is saved with the position so that reset can restore both
            // together.
            markedSkipLF = skipLF;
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
            if(bufpos < 0)
                throw new IOException("Stream Closed");
            if(bufpos >= bufcnt)
                refillBuffer();
            if(bufpos < bufcnt)
            {
                char c = buffer[bufpos++];
                // A '\n' right after a line that ended at '\r' belongs to that terminator, so it
                // is dropped and the next char is read instead.
                if(skipLF && c == '\n')
                {
                    skipLF = false;
                    return read();
                } else
                {
                    skipLF = false;
                    return c;
                }
            } else
            {
                return -1;
            }
        }
    }

    public int read(char cbuf[], int off, int len)
     throws IOException
    {
        synchronized(lock)
        {
            if(bufpos < 0)
                throw new IOException("Stream Closed");
            if(len == 0)
                return 0;
            if(bufpos >= bufcnt)
                refillBuffer();
            int avail = bufcnt - bufpos;
            if(avail > 0)
            {
                // The pending '\n' is dropped and the read starts over, which refills the buffer
                // when the '\n' was the last char in it.
                if(skipLF && buffer[bufpos] == '\n')
                {
                    bufpos++;
                    skipLF = false;
                    return read(cbuf, off, len);
                }
                skipLF = false;
                if(avail > 0)
                {
                    if(len < avail)
                        avail = len;
                    System.arraycopy(buffer, bufpos, cbuf, off, avail);
                    bufpos += avail;
                    return avail;
                }
            }
            return -1;
        }
    }

    public String readLine()
     throws IOException
    {
        synchronized(lock)
        {
            if(bufpos < 0)
                throw new IOException("Stream Closed");
            // Records whether this call stopped at a line terminator; it stays false when the line
            // runs to end of input, and terminated() reports it.
            terminated = false;
            String s = null;
            do
            {
                if(terminated)
                    break;
                // Drop the '\n' of a "\r\n" pair split across calls; any next char clears the flag
                if(skipLF && bufpos < bufcnt)
                {
                    if(buffer[bufpos] == '\n')
                        bufpos++;
                    skipLF = false;
                }
                int end = bufcnt;
                int scan;
                // Finds the first '\r' or '\n' between bufpos and bufcnt, or stops at bufcnt.
                for(scan = bufpos; scan < end && buffer[scan] != '\r' && buffer[scan] != '\n'; scan++);
                if(scan < end)
                {
                    terminated = true;
                    // A '\r' may be followed by '\n' in the next call or the next buffer, so
                    // skipLF asks for that '\n' to be dropped then.
                    if(buffer[scan] == '\r')
                        skipLF = true;
                }
                // Empty chunks are skipped unless they end the line, so a bare terminator yields
                // "" and input that ends with nothing read leaves s null. Example: "ab\r\ncd"
                // followed by end of input gives "ab", then "cd" with terminated() false, then
                // null.
                if(scan > bufpos || terminated)
                    s = s != null ? s + new String(buffer, bufpos, scan - bufpos) : new String(buffer, bufpos, scan - bufpos);
                if(terminated)
                {
                    bufpos = scan + 1;
                } else
                {
                    bufpos = end;
                    // The partial line is already in s, so bufpos moves to the end before
                    // refilling. If the refill adds nothing, the input is exhausted and s is
                    // returned as it stands.
                    refillBuffer();
                    if(bufpos >= bufcnt)
                        break;
                }
            } while(true);
            return s;
        }
    }

    public boolean terminated()
    {
        return terminated;
    }

    public boolean ready()
     throws IOException
    {
        synchronized(lock)
        {
            if(bufpos < 0)
                throw new IOException("Stream Closed");
            return bufpos < bufcnt || in.ready();
        }
    }

    private void refillBuffer()
     throws IOException
    {
        if(markpos >= 0 && markpos + marklimit > bufpos)
        {
            // Keep the marked region at the start of the buffer
            bufpos -= markpos;
            if(buffer.length < marklimit)
            {
                char newbuf[] = new char[marklimit];
                System.arraycopy(buffer, markpos, newbuf, 0, bufpos);
                buffer = newbuf;
            } else
            {
                System.arraycopy(buffer, markpos, buffer, 0, bufpos);
            }
            markpos = 0;
        } else
        {
            // With no valid mark, the whole array is reused from index 0, and it is grown to
            // marklimit when that is larger.
            if(buffer.length < marklimit)
                buffer = new char[marklimit];
            markpos = -1;
            bufpos = 0;
        }
        // bufcnt is set to bufpos first, so end of input leaves nothing unread.
        bufcnt = bufpos;
        int n = in.read(buffer, bufpos, buffer.length - bufpos);
        if(n != -1)
            bufcnt = bufpos + n;
    }

    public void reset()
     throws IOException
    {
        synchronized(lock)
        {
            if(markpos < 0)
            {
                throw new IOException("Position not marked");
            } else
            {
                bufpos = markpos;
                // Restoring skipLF makes a "\r\n" split at the mark be handled the same way when
                // the text is read again.
                skipLF = markedSkipLF;
                return;
            }
        }
    }

    public long skip(long n)
     throws IOException
    {
        if(n < 0L)
            throw new IllegalArgumentException("skip value is negative");
        synchronized(lock)
        {
            if(bufpos < 0)
                throw new IOException("Stream Closed");
            int skipped;
            // Chars are taken one at a time through read(), so a dropped '\n' is not counted. The
            // loop stops early at end of input and returns how many chars were skipped.
            for(skipped = 0; skipped < n && read() >= 0; skipped++);
            return skipped;
        }
    }
}

/*
 * Reads bytes from the caller's array between pos and count without copying that array. mark saves
 * a position for reset to return to. close only sets a flag that makes read and skip report end of
 * data.
 */
package java.io;

public
class ByteArrayInputStream extends InputStream
{
	protected byte buf[];
	protected int pos;
	protected int mark;
	protected int count;
	private boolean closed;

	public ByteArrayInputStream(byte data[])
	{
		buf = data;
		count = data.length;
	}

	public ByteArrayInputStream(byte data[], int offset, int length)
	{
		buf = data;
		pos = offset;
		// reset without a mark goes back to the offset.
		mark = offset;
		int end = length + offset;
		// count is capped at the array length; for example, a 10-byte array with offset 4 and
		// length 20 gives count 10.
		if(end > data.length)
			count = data.length;
		else
			count = end;
	}

	public synchronized int available()
	{
		return count - pos;
	}

	public void mark(int readlimit)
	{
		mark = pos;
	}

	public boolean markSupported()
	{
		return true;
	}

	public synchronized int read()
	{
		// closed is set by close; once it is set the stream reports end of data.
		return !closed && pos != count ? buf[pos++] & 0xff : -1;
	}

	public synchronized int read(byte b[], int off, int len)
	{
		if(b == null)
			throw new NullPointerException();
		if(off < 0 || len < 0)
			throw new ArrayIndexOutOfBoundsException();
		// A zero-length request returns 0 before the closed and end-of-data checks.
		if(len == 0)
			return 0;
		int avail = count - pos;
		if(closed || avail == 0)
			return -1;
		if(avail > len)
			avail = len;
		if(avail > 0)
		{
			System.arraycopy(buf, pos, b, off, avail);
			pos += avail;
			return avail;
		} else
		{
			return 0;
		}
	}

	public synchronized void reset()
	{
		pos = mark;
	}

	public synchronized long skip(long n)
	{
		if(closed || n <= 0L)
			return 0L;
		long avail = count - pos;
		// Skips at most the bytes left; for example, with 5 left and n of 8, pos moves to count
		// and 5 is returned.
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

	public void close()
	{
		closed = true;
	}
}

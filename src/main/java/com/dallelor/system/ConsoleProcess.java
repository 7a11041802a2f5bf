/*
 * Runs a console command as a Process whose three standard streams share one native pipe handle.
 * The constructor creates the pipe, encodes an environment into a null-separated byte block and
 * opens the console on that pipe. Both handles stay in the object until destroy releases them,
 * which finalize also does. The stream getters wrap the pipe on first use, and exitValue and
 * getEnvironment read back the console's environment block by reversing the constructor's
 * encoding.
 */
package com.dallelor.system;

import com.dallelor.comm.ConsoleErrorStream;
import com.dallelor.comm.ConsoleInputStream;
import com.dallelor.comm.ConsoleOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConsoleProcess extends Process
{
    /**
     * Native pipe handle, where 0 means none exists or it has been released; the stream getters
     * refuse to create a stream then.
     */
    private int pipe;
    /**
     * Native console handle, where 0 means not started or destroyed; isAlive and getEnvironment
     * skip their native calls then.
     */
    private int process;
    private ConsoleInputStream stdout;
    private ConsoleErrorStream stderr;
    private ConsoleOutputStream stdin;

    public ConsoleProcess(String command, Hashtable environment)
    {
        pipe = 0;
        process = 0;
        stdout = null;
        stderr = null;
        stdin = null;

        pipe = pipeCreate(128, 2048, 128);
        if (pipe == 0)
        {
            throw new RuntimeException("failed to create pipe");
        }
        
        byte[] envblock = null;
        if (environment == null)
        {
            // A null table is replaced by the current environment, so the console gets the
            // caller's variables unless a table is passed.
            environment = JANOS.getCurrentEnvironment();
        }
        
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	
    	// environment block: "name=value" entries, each null terminated, ending with an extra null
    	for (Enumeration keys = environment.keys(); keys.hasMoreElements();)
    	{
    		// Keys and values must be Strings, or these casts throw ClassCastException.
    		String item = (String)keys.nextElement();
    		
    		for (int i = 0; i < item.length(); i++)
    		{
    			// Only the low 8 bits of each char are written.
    			out.write((byte)item.charAt(i));
    		}
    		
    		out.write('=');
    		
    		String value = (String)environment.get(item);
    		for (int i = 0; i < value.length(); i++)
    		{
    			out.write((byte)value.charAt(i));
    		}
    		
    		out.write(0);
    	}

    	// The extra null ends the block: {A=1, B=2} becomes A=1\0B=2\0\0 in the table's
    	// enumeration order, and an empty table gives a single 0 byte.
    	out.write(0);
    	envblock = out.toByteArray();
        
        process = consoleOpen(pipe, command, envblock);

        if (process == 0)
        {
            // The pipe is released before the throw, as no caller gets the object to destroy.
            destroy();
            throw new RuntimeException("cannot start console");
        }
    }

    public ConsoleProcess(String command)
    {
        this(command, null);
    }

    public ConsoleProcess()
    {
        this(null, null);
    }

    public void destroy()
    {
        // Close comes before release, and each handle is zeroed afterwards, so a second destroy,
        // such as the one from finalize, does nothing.
        if (process != 0)
        {
            consoleClose(process);
            consoleRelease(process);
            process = 0;
        }

        if (pipe != 0)
        {
            pipeRelease(pipe);
            pipe = 0;
        }
    }

    public void killProcess()
    {
        consoleClose(process);
    }

    public boolean isAlive()
    {
        return process != 0
            ? consoleAlive(process)
            : false;
    }

    public boolean isPrompted()
    {
        // Reads flag value 1 without resetting it; waitPrompt passes the same value with reset set
        // and ignores the result, and isReady reads value 8.
        return consoleFlag(process, 1, false);
    }

    private static native boolean consoleFlag(int process, int flags, boolean reset);

    public void waitPrompt()
    {
        consoleFlag(process, 1, true);
    }

    public boolean isReady()
    {
        return consoleFlag(process, 8, false);
    }

    public int exitValue()
        throws IllegalThreadStateException
    {
        // ERRORLEVEL comes from the console's environment; if it is missing, rejected by
        // Integer.valueOf, or the process is destroyed (empty table), the result is 0.
        Hashtable environment = getEnvironment();
        String value = (String)environment.get("ERRORLEVEL");
        if (null == value)
        {
            return 0;
        }

        try
        {
            return Integer.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public InputStream getErrorStream()
    {
        // Each stream is built on first request and cached, so repeated calls return the same
        // object; once destroy has released the pipe, a first request throws.
        if (stderr == null)
        {
            if (pipe == 0) {
                throw new RuntimeException();
            }
            
            stderr = new ConsoleErrorStream(pipe);
        }
        return stderr;
    }

    public InputStream getInputStream()
    {
        if (stdout == null)
        {
            if (pipe == 0) {
                throw new RuntimeException();
            }
            
            stdout = new ConsoleInputStream(pipe);
        }
        return stdout;
    }

    public OutputStream getOutputStream()
    {
        if (stdin == null)
        {
            if (pipe == 0) {
                throw new RuntimeException();
            }
            
            stdin = new ConsoleOutputStream(pipe);
        }
        return stdin;
    }

    public Hashtable getEnvironment()
    {
        Hashtable table = new Hashtable();

        if (process != 0)
        {
            byte[] block = consoleGetEnv(process);
            if (block != null)
            {
                // Entries are parsed in place: count runs to the next null, the entry is split at
                // its first '=', and offset jumps to that null so the loop's increment lands on
                // the next entry. For A=1\0B=2\0\0, entries start at 0 and 4, and the zero byte at
                // 8 ends the loop.
                for (int offset = 0; offset < block.length && block[offset] != 0; offset++)
                {
                    int count = 0;
                    for (; count + offset < block.length; count++)
                    {
                        if (block[offset + count] == 0)
                        {
                            break;
                        }
                    }

                    // an entry without a terminating null is not parsed
                    if (count + offset >= block.length)
                    {
                        continue;
                    }

                    String value = new String(block, offset, count);

                    int pos = value.indexOf('=');
                    if (pos == -1)
                    {
                        // An entry with no '=' ends parsing, and only the entries before it are
                        // kept.
                        break;
                    }

                    table.put(value.substring(0, pos), value.substring(pos + 1));
                    offset += count;
                }
            }
        }

        return table;
    }

    public int waitFor()
        throws InterruptedException
    {
        // Returns consoleExit's result directly, whereas exitValue reads ERRORLEVEL from the
        // environment.
        return consoleExit(process);
    }

    protected void finalize()
        throws Throwable
    {
        destroy();
        super.finalize();
    }

    private static native int consoleOpen(int pipe, String command, byte[] environ);

    private static native boolean consoleAlive(int process);

    private static native void consoleClose(int process);

    private static native void consoleRelease(int process);

    private static native int consoleExit(int process);

    private static native byte[] consoleGetEnv(int process);

    private static native int pipeCreate(int in_capacity, int outCapacity, int errCapacity);

    private static native void pipeRelease(int pipe);
}

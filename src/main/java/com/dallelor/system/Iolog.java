/*
 * Reads a native log of I/O transitions through one handle, taken at construction and released in
 * finalize. refresh updates the log, with or without a time argument. The getters return events or
 * per-channel transition times for inputs or outputs. Period and pulse width are derived in Java
 * from those times, using the event at the first time to learn the channel's level there.
 */
package com.dallelor.system;

public class Iolog
{
    public static final int EDGE_FALLING = 0;
    public static final int EDGE_RISING = 1;
    public static final int EDGE_ANY = 2;

    /**
     * Handle from iolog_open; finalize releases it and sets it to 0, after which the refresh
     * methods do nothing.
     */
    private int m_handle;

    public Iolog()
    {
        m_handle = iolog_open();
    }

    public void refresh()
    {
        if (m_handle != 0)
        {
            iolog_refresh(m_handle);
        }
    }

    public void refresh(long timeout)
    {
        if (m_handle != 0)
        {
            iolog_filter(m_handle, timeout);
        }
    }

    public long gettime()
    {
        return iolog_time(m_handle);
    }

    public IoEvent[] getInputEvents()
    {
        return iolog_events(m_handle, true, 0);
    }

    public IoEvent[] getInputEvents(int count)
    {
        return iolog_events(m_handle, true, count);
    }

    public IoEvent[] getOutputEvents()
    {
        return iolog_events(m_handle, false, 0);
    }

    public IoEvent[] getOutputEvents(int count)
    {
        return iolog_events(m_handle, false, count);
    }

    public long[] getInputTransitions(int channel)
    {
        return iolog_marks(m_handle, channel, true, EDGE_ANY, 0);
    }

    public long[] getOutputTransitions(int channel, int edge, int maxValue)
    {
        return iolog_marks(m_handle, channel, false, edge, maxValue);
    }

    public long[] getOutputTransitions(int channel)
    {
        return iolog_marks(m_handle, channel, false, EDGE_ANY, 0);
    }

    public long[] getInputTransitions(int channel, int edge, int count)
    {
        return iolog_marks(m_handle, channel, true, edge, count);
    }

    public IoEvent getInputEvent(long time)
    {
        return iolog_entry(m_handle, time, true);
    }

    public IoEvent getOutputEvent(long time)
    {
        return iolog_entry(m_handle, time, false);
    }

    public long[] getInputPeriod(int channel)
    {
        return getInputPeriod(channel, 0);
    }

    public long[] getInputPeriod(int channel, int count)
    {
        // Asking for 2*count+1 transitions yields count periods, and a count of 0 is passed to the
        // native as 0.
        long[] data = getInputTransitions(channel, EDGE_ANY, count == 0 ? 0 : 2 * count + 1);
        // Each period spans two transitions, which are like edges: marks 50,40,30,20,10 give size
        // 2 and periods 20 and 20. An empty array gives (0-1)/2 = 0, because integer division
        // rounds toward zero.
        int size = (data.length - 1) / 2;
        long[] result = new long[size];
        for (int i = 0; i < size; i++)
        {
            result[i] = data[2 * i] - data[2 * (i + 1)];
        }

        return result;
    }

    public long[] getInputWidth(int channel, boolean initial)
    {
        return getInputWidth(channel, initial, 0);
    }

    public long[] getInputWidth(int channel, boolean initial, int count)
    {
        long[] data = getInputTransitions(channel, EDGE_ANY, count == 0 ? 0 : 2 * count + 1);
        if (data.length == 0)
        {
            return new long[0];
        }

        IoEvent event = getInputEvent(data[0]);
        if (event == null)
        {
            return new long[0];
        }

        // The channel's level at data[0] is read from bit 1 << channel of the event's states.
        boolean state = (event.states & (1 << channel)) != 0;

        int start = 0;
        int size = data.length / 2;
        // When that level differs from the one asked for, data[0] is skipped so that each width
        // starts on the right edge: with 5 marks, a match gives d0-d1 and d2-d3, and a mismatch
        // gives d1-d2 and d3-d4.
        if (initial ^ state)
        {
            start = 1;
            size = (data.length - 1) / 2;
        }

        long[] result = new long[size];
        for (int i = 0; i < size; i++)
        {
            result[i] = data[2 * i + start] - data[2 * i + start + 1];
        }

        return result;
    }

    protected void finalize()
        throws Throwable
    {
        iolog_release(m_handle);
        m_handle = 0;
        super.finalize();
    }

    private static native int iolog_open();

    private static native void iolog_refresh(int handle);

    private static native void iolog_filter(int handle, long time);

    private static native void iolog_release(int handle);

    private static native long iolog_time(int handle);

    private static native IoEvent[] iolog_events(int handle, boolean input, int length);

    private static native long[] iolog_marks(
        int handle, int line, boolean input, int edges, int count
    );

    private static native IoEvent iolog_entry(int handle, long time, boolean input);
}

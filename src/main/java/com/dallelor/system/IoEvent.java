/*
 * Holds one I/O log entry: a timestamp with mask, state and flag bits; Iolog reads states per
 * channel.
 */
package com.dallelor.system;

public class IoEvent
{
    public static final int FLAGS_MASK1 = 0x01;
    public static final int FLAGS_MASK2 = 0x02;
    public static final int FLAGS_MASK3 = 0x04;

    public long timestamp;
    public int mask;
    public int states;
    public int flags;
}

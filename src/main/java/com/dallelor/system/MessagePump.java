package com.dallelor.system;

/**
    Class for retrieving and sending Integration System messages using the Dallelor SystemMessagePump subsystem.
*/
public class MessagePump 
{
    /**
     * Native pump handle; 0 means the pump is not open.
     */
    private long handle = 0;
    
    /** Message type System Shutdown message. */
    public static final int SM_SHUTDOWN = 0x0001;

    /** Message type System Probe message. */
    public static final int SM_PROBE = 0x0002;

    /** Message type System Power Supply message. */
    public static final int SM_PWRSUPP = 0x0003;

    /** Message type Garbage Collector Run message. */
    public static final int SM_GCRUN = 0x0010;

    /** Message type System Watchdog message. */
    public static final int SM_WATCHDOG = 0x0011;

    /** Message type Register Update message. */
    public static final int SM_REGUPDATE = 0x0040;

    /** Message type Web Services Startup message. */
    public static final int SM_WEBSTARTUP = 0x0060;

    /** Message type Web Services Shutdown message. */
    public static final int SM_WEBSHUTDOWN = 0x0061;

    /** Message type Protocol Server Request Command message. */
    public static final int SM_PROTCMDMSG = 0x0070;

    /** Message type Protocol Server Response Command message. */
    public static final int SM_PROTCMDRESP = 0x0071;

    /** Message type Pipe Open message. */
    public static final int SM_PIPEOPEN = 0x0080;

    /** Message type Pipe Close message. */
    public static final int SM_PIPECLOSE = 0x0081;
    
    /**
     * Opens the pump and reports whether a nonzero handle was obtained.
     */
    public boolean open() {
        handle = openMessagePump();
        return (handle != 0);
    }
    
    /**
     * The field is cleared before the native close so that a second close or a later finalize does
     * not reuse the old handle.
     */
    public void close() {
        long h = handle;
        handle = 0;
        closeMessagePump(h);
    }
    
    /**
        Returns the next waiting message with the specified type.  This method blocks until a
        message is available.  Messages that are not matching the parameter type are put back 
        into the stream.
        @param type the message type of interest
        @return the retrieved waiting message handle
    */
    public SystemMsg getMessage(int type) {
        // A single type is treated as a range with the same lower and upper bound.
        return getMessage(type, type);
    }

    /**
        Retrieves the next waiting message with the specified type range.  This method blocks until a
        matching message is available.  Messages that are not matching the parameter type index are
        put back into the stream.
        @param minType the lowest message type of interest
        @param maxType the highest message type of interest
        @return the retrieved waiting message handle
    */
    public SystemMsg getMessage(int minType, int maxType) {
        // Starts empty; the loop runs until a message in range is found.
        SystemMsg sm = null;
        
        while (sm == null) {
            sm = getMessage();
            // Both bounds are inclusive.
            if ((sm.type >= minType) && (sm.type <= maxType)) break;
            // Messages outside the range are posted back to the pump. This keeps them for others,
            // but it can also spin if only non-matching messages arrive.
            postMessage(sm);
            sm = null;
        }
        return sm;
    }
    
    /**
        Retrieves the next waiting message.  This method blocks until a message is available in the pump.
        @return the retrieved waiting message handle
    */
    public SystemMsg getMessage() {
        // Blocks until a well-formed message arrives.
        SystemMsg sm = null;
        byte[] msg;
        int len;
        
        //  36 byte header: owner, id, time, history, type, data length
        while (true) {
            msg = getSystemMsg(handle);
            // Buffers shorter than the 36-byte header are thrown away and the read is retried.
            if (msg.length < 36) continue;
            // The payload length sits at offset 32 of the header.
            len = ArrayUtils.getInt(msg, 32);
            // The frame is accepted only if the whole declared payload is present; for example,
            // len 10 needs at least 46 bytes.
            if (msg.length >= (len + 36)) break;
        }

        //  create system message
        sm = new SystemMsg();
        // Header layout: owner at 0 (8 bytes), id at 8, time at 12, history at 20, type at 28 and
        // length at 32.
        sm.owner = ArrayUtils.getLong(msg, 0);
        sm.id = ArrayUtils.getInt(msg, 8);
        sm.time = ArrayUtils.getLong(msg, 12);
        sm.history = ArrayUtils.getLong(msg, 20);
        sm.type = ArrayUtils.getInt(msg, 28);
        // Any bytes past 36 plus len are ignored.
        sm.msg = new byte[len];
        ArrayUtils.arraycopy(msg, 36, sm.msg, 0, len);

        // The returned message holds a copy of the payload, separate from the native buffer.
        return sm;
    }
    
    /**
     * Packs the message into the same 36-byte header layout that getMessage() reads; sm.msg must
     * not be null.
     */
    public boolean postMessage(SystemMsg sm) {
        // The frame is the 36-byte header followed by the payload.
        byte[] msg = new byte[sm.msg.length + 36];
        
        // The header offsets here must stay in step with the ones in getMessage().
        ArrayUtils.setLong(msg, 0, sm.owner);
        ArrayUtils.setInt(msg, 8, sm.id);
        ArrayUtils.setLong(msg, 12, sm.time);
        ArrayUtils.setLong(msg, 20, sm.history);
        ArrayUtils.setInt(msg, 28, sm.type);
        // The length field is taken from the payload itself.
        ArrayUtils.setInt(msg, 32, sm.msg.length);
        ArrayUtils.arraycopy(sm.msg, 0, msg, 36, sm.msg.length);
        
        // Returns whether the native layer accepted the frame.
        return putSystemMsg(handle, msg);
    }
    
    /**
     * Returns 0 on failure.
     */
    private static native long openMessagePump();
    /**
     * Closes the pump handle.
     */
    private static native void closeMessagePump(long handle);
    /**
     * Returns the next raw message frame for the handle.
     */
    private static native byte[] getSystemMsg(long handle);
    /**
     * Posts a raw frame; the result tells whether it was accepted.
     */
    private static native boolean putSystemMsg(long handle, byte[] msg);
    
    /**
     * Closes the pump before running the superclass finalizer.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

}

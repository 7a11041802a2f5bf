package com.dallelor.system;

/**
    Class for containing a system message instance.  These message instances are to be managed only 
    by the Integration System/jNIOR Messages subsystem.
*/
public class SystemMsg 
{
    /** Message type System Shutdown message. */
    public static final int SM_SHUTDOWN = 0x0001;

    /** Message type System Probe message. */
    public static final int SM_PROBE = 0x0002;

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

    /** Message owner. */
    protected long owner;
    
    /** Message ID. */
    protected int id;
    
    /** Message time. */
    protected long time;
    
    /** Message history. */
    protected long history;
    
    /** Message type. */
    public int type;
    
    /** Message data. */
    public byte[] msg;
    
    /**
        Returns the id for the system message.
        @return the message ID
    */
    public int getID() {
        // The id is set from the message header when a message is read.
        return id;
    }
    
    /** 
        Returns the system messages message body as an instance of a string object.
        @return a string object containing the system message maessage body data
    */
    public String toString() {
        // Decodes the payload with the platform default charset; a null msg throws.
        return new String(msg);
    }
    
}

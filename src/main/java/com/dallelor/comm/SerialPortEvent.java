package com.dallelor.comm;

import java.util.EventObject;

/**
 * An event on a serial port, passed to its SerialPortEventListener. The type is the status bit
 * that fired. The old and new values are the line state before and after; they are false for
 * every type but CTS.
 */
public class SerialPortEvent extends EventObject {

    public static final int CTS = 1;
    public static final int PE = 2;
    public static final int OE = 4;
    public static final int FE = 8;
    public static final int OUTPUT_BUFFER_EMPTY = 16;
    public static final int DATA_AVAILABLE = 32;
    public static final int BI = 64;

    private int eventType;
    private boolean oldValue;
    private boolean newValue;

    public SerialPortEvent(SerialPort srcport, int eventtype, boolean oldvalue, boolean newvalue) {
        super(srcport);
        eventType = eventtype;
        oldValue = oldvalue;
        newValue = newvalue;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean getOldValue() {
        return oldValue;
    }

    public boolean getNewValue() {
        return newValue;
    }
}

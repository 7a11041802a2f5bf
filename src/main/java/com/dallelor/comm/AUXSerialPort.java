package com.dallelor.comm;

/**
 * Serial port number 6, passed to the SerialPort constructor, which accepts only this number and
 * STDCOM. Until open() succeeds, every method below throws IllegalStateException.
 */
public class AUXSerialPort extends SerialPort {
    
    private static String name = "AUX";
    private static int port = 6;

    public AUXSerialPort() {
        super(port);
    }
    
    public static String getName() {
        return name;
    }
    
    /*
     *  AUX specific capabilities
     */

    /**
     * Changes the state of the RTS signal.
     * @param on        Set to <i>true</i> to turn on the RTS signal
     */
    public void setRTS(boolean on) {
        // portState starts at PORT_STATE_CLOSED, so this check rejects a port that was never
        // opened as well as one that was closed.
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        commSetRTS(port, on);
    }

    private static native void commSetRTS(int port, boolean on);

    /**
     * Returns the state of the RTS signal.
     * @return          true if signal is high, false otherwise.
     */
    public boolean getRTS() {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetRTS(port);
    }

    private static native boolean commGetRTS(int port);

    /**
     * Gets the state of the CTS signal
     * @return          true if the signal is high, false otherwise.
     */
    public boolean getCTS() {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetCTS(port);
    }

    private static native boolean commGetCTS(int port);

    /**
     * Sets the RS-422/RS-485 mode of the interface.
     * @param enable
     */
    public void setRS485(boolean enable) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        commSetRS485(port, enable);
    }

    private static native void commSetRS485(int port, boolean on);

    /**
     * Gets the enabled state of the RS-422/RS-485 transmitter for the interface
     * @return          true if enabled, false otherwise.
     */
    public boolean getRS485() {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetRS485(port);
    }

    private static native boolean commGetRS485(int port);

    /**
     * Sets the fast slew mode, which is driven through the RTS signal.
     * @param enable
     */
    public void setFastSlew(boolean enable) {
        // Fast slew is carried on the RTS line, so setRTS and setFastSlew overwrite each other's
        // setting.
        setRTS(enable);
    }

    /**
     * Gets the Fast Slew mode
     * @return      true if fast slew is enabled, false otherwise.
     */
    public boolean getFastSlew() {
        // Reports the RTS state, so it also reflects any change made through setRTS.
        return getRTS();
    }

    /**
     * Enables or disables the RS-422/RS-485 transmitter
     * @param enable
     */
    public void enableDrivers(boolean enable) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        commEnableDrivers(port, enable);
    }

    private static native void commEnableDrivers(int port, boolean on);

    /**
     * Get the Enable state of the RS-422/RS-485 transmitter
     * @return      true if enabled, false otherwise.
     */
    public boolean getDriversEnabled() {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetDriversEnabled(port);
    }

    private static native boolean commGetDriversEnabled(int port);

    /**
     * Enables or disables the RS-422/RS-485 receiver
     * @param enable
     */
    public void enableReceivers(boolean enable) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        commEnableReceivers(port, enable);
    }
    
    private static native void commEnableReceivers(int port, boolean on);

    /**
     * Gets the Enabled state of the RS-422/RS-485 receiver
     * @return      true if enabled, false otherwise.
     */
    public boolean getReceiversEnabled() {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetReceiversEnabled(port);
    }

    private static native boolean commGetReceiversEnabled(int port);

    /**
     * Sends the character to the remote system as a mark for the specified length
     * of time
     * @param character
     * @param length
     */
    public void sendMarkAfterBreak(int character, int length) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        // portNum holds 6 here, the same value as the static port field.
        commMarkAfterBreak(portNum, character, length);
    }

    private static native void commMarkAfterBreak(int portNum, int character, int length);

    /**
     * Captures the characters received after a break into the buffer.
     * @param buffer
     */
    public void readAfterBreak(byte[] buffer) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        captureAfterBreak(buffer);
    }

    private static native void captureAfterBreak(byte[] buffer);
}

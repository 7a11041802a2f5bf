package com.dallelor.comm;

/**
 * Uses STDCOM (4). setBootDialog is static and works without opening the port.
 */
public class COMSerialPort extends SerialPort {

    private static String name = "COM";
    private static int port = SerialPort.STDCOM;

    public COMSerialPort() {
        super(port);
    }

    public static String getName() {
        return name;
    }

    /**
     * Sets the state of the boot dialog on the COM port.
     * @param enable    the state of the boot dialog.
     */
    public static native void setBootDialog(boolean enable);

}

/*
 * Drives one native serial port, COM or AUX, through static native calls keyed by portNum. A new
 * instance counts as closed; open() claims native ownership, records the owning thread in static
 * per-port tables, then sets up a SerialInputStream on handle portNum and a SerialOutputStream on
 * portNum+1. Most configuration methods throw IllegalStateException while closed. An event thread
 * runs only once a listener is added and at least one notifyOn event is enabled, in either order.
 * close() stops that thread, releases ownership and clears the owner record.
 */
package com.dallelor.comm;

import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialPort {

    public final static int STDCOM = 4;
    public final static int STDAUX = 5;
    public static final int SPEED_110 = 110;		/* some standard baud rates */
    public static final int SPEED_150 = 150;
    public static final int SPEED_300 = 300;
    public static final int SPEED_600 = 600;
    public static final int SPEED_1200 = 1200;
    public static final int SPEED_2400 = 2400;
    public static final int SPEED_4800 = 4800;
    public static final int SPEED_9600 = 9600;
    public static final int SPEED_14400 = 14400;
    public static final int SPEED_19200 = 19200;
    public static final int SPEED_28800 = 28800;
    public static final int SPEED_31250 = 31250;
    public static final int SPEED_38400 = 38400;
    public static final int SPEED_56000 = 56000;
    public static final int SPEED_57600 = 57600;
    public static final int SPEED_115200 = 115200;
    public static final int SPEED_128000 = 128000;
    public static final int SPEED_250000 = 250000;
    public static final int DATABITS_7 = 7;		/* bit definitions */
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int FLOWCONTROL_NONE = 0;	/* flow control */
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;
    /**
     * portState holds one of these; its default 0 makes a new instance closed until open succeeds.
     */
    static final int PORT_STATE_CLOSED = 0;
    static final int PORT_STATE_OPEN = 1;
    boolean isOpen = false;
    SerialPortEventListener eventListener;
    SerialPortThread serialthread;
    /**
     * Value reported by getReceiveTimeout when no timeout is set: 2^30 - 1 = 1073741823.
     */
    static final int DEFAULT_SERIAL_READ_TIMEOUT = (1024 * 1024 * 1024) - 1; // 0x3fffffff
    /**
     * Bit flags passed to commAddNotify, one per notifyOn method.
     */
    static final int NOTIFY_ON_CTS = 0x0001;		/* serial event definitions */
    static final int NOTIFY_ON_PARITY_ERROR = 0x0002;
    static final int NOTIFY_ON_OVERRUN_ERROR = 0x0004;
    static final int NOTIFY_ON_FRAMING_ERROR = 0x0008;
    static final int NOTIFY_ON_OUTPUT_EMPTY = 0x0010;
    static final int NOTIFY_ON_DATA_AVAILABLE = 0x0020;
    static final int NOTIFY_ON_BREAK_INTERRUPT = 0x0040;
    /**
     * Each flag keeps the last value passed to its notifyOn method; addEventListener starts the
     * event thread only if at least one is true.
     */
    boolean requestedNotifyOnDataAvailable; /* event request variables */
    boolean requestedNotifyOnOutputEmpty;
    boolean requestedNotifyOnCTS;
    boolean requestedNotifyOnOverrunError;
    boolean requestedNotifyOnParityError;
    boolean requestedNotifyOnFramingError;
    boolean requestedNotifyOnBreakInterrupt;

    private native static int commGetBaudRate(int port);

    private native static int commGetFlow(int port);

    private native static int commGetFormat(int port);

    private native static int commGetOwnerProcID(int port);

    private native static void commSendBreak(int port, int duration);

    private native static void commSetBaudRate(int port, int baudRate);

    private native static void commSetFlow(int port, int flowcontrolmode);

    private native static void commSetFormat(int port, int format);

    private native static boolean commSetOwnership(int port, boolean own);
    /**
     * threshold and receiveTimeout are cached for their getters and never read back from native;
     * flowControl is stored, but getFlowControlMode asks native instead.
     */
    private int threshold = 1;
    private int receiveTimeout = DEFAULT_SERIAL_READ_TIMEOUT;
    private int flowControl = FLOWCONTROL_NONE;
    private static String[] portNames;
    /**
     * Native handle of this port, 4 for COM or 6 for AUX, set once by the constructor.
     */
    int portNum;
    /**
     * owned and owner are static and indexed by port number (handles 0 to 7), so every SerialPort
     * instance of the same port shares one record, and COM and AUX each have their own.
     */
    private static boolean[] owned = new boolean[8];
    /**
     * Thread name recorded by open; when the native claim is refused while owned is set, open
     * reports this name.
     */
    private static String[] owner = new String[8];
    int portState;
    /**
     * Created on first use and kept afterwards; close() closes but does not clear these, so
     * reopening reuses the same stream objects.
     */
    private SerialInputStream inputStream;
    private SerialOutputStream outputStream;

    protected SerialPort(int port) {
        // the AUX port is port 6
        if (port != STDCOM && port != 6) {
            // Only handles 4 and 6 are accepted here.
            throw new IllegalArgumentException("Invalid port " + port);
        }
        portNum = port;
    }

    public void open() throws PortInUseException, IOException {
        // The native claim comes first; on refusal, a set owned entry means another SerialPort
        // instance holds the port and its thread name is reported, otherwise the owning process is
        // named from its native process ID.
        if (!commSetOwnership(portNum, true)) {
            if (owned[portNum]) {
                throw new PortInUseException(owner[portNum]);
            }
            throw new PortInUseException(JANOS.getProcessName(commGetOwnerProcID(portNum)));
        }

        owned[portNum] = true;
        owner[portNum] = Thread.currentThread().getName();
        // Must be OPEN before the stream getters run, because they throw while closed.
        portState = PORT_STATE_OPEN;

        inputStream = getInputStream();
        inputStream.open();
        outputStream = getOutputStream();
        outputStream.open();
        // Every open applies a receive threshold of 1, whatever an earlier enableReceiveThreshold
        // set; the cached threshold field is not reset to match.
        inputStream.enableReceiveThreshold(1);
    }

    /**
     * Closes the port and releases its ownership.
     */
    public void close() {
        // Closing a port that is not open does nothing.
        if (portState != PORT_STATE_OPEN) {
            return;
        }
        // The event thread is stopped before ownership is released.
        removeEventListener();
        try {
            // Exceptions inside this block are discarded, so close does not report a failed
            // release.
            portState = PORT_STATE_CLOSED;
            commSetOwnership(portNum, false);
            owned[portNum] = false;
            owner[portNum] = null;
            inputStream.close();
            outputStream.close();
        } catch (Exception ioe) {
        }
    }

    /**
     * Sets the baud rate and the data, stop and parity bits.
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) {
            throw new IllegalStateException("serial port is closed");
        }
		// The baud rate is applied before the bit arguments are checked, so an invalid dataBits,
		// stopBits or parity throws after the new baud rate has already taken effect.
		commSetBaudRate(portNum, baudRate);
        setBitParameters(dataBits, stopBits, parity);
    }

	public int getBaudRate() {
		return commGetBaudRate(portNum);
	}

    public void setBitParameters(int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) {
            throw new IllegalStateException("serial port is closed");
        }

		// Bit layout: 0x40 for 7 data bits, 0x08 for 2 stop bits, low two bits 0x03 odd or 0x02
		// even; 7 data, 2 stop, even parity gives 0x40|0x08|0x02 = 0x4A. All three are checked
		// before commSetFormat, so a bad one leaves the format unchanged.
		int format = 0;

		switch (dataBits) {
			case DATABITS_7: format |= 0x40; break;
			case DATABITS_8: break;
			default:
				throw new UnsupportedCommOperationException("invalid dataBits");
		}


		switch (stopBits) {
			case STOPBITS_1: break;
			case STOPBITS_2: format |= 0x08; break;
			default:
				throw new UnsupportedCommOperationException("invalid stopBits");
		}

		switch (parity) {
			case PARITY_NONE: break;
			case PARITY_ODD: format |= 0x03; break;
			case PARITY_EVEN: format |= 0x02; break;
			default:
				throw new UnsupportedCommOperationException("invalid parity");
		}

        commSetFormat(portNum, format);
    }

    /**
     * Decodes the native format with the same layout; this and the other format getters run
     * without an open check.
     */
    public int getDataBits() {
        int format = commGetFormat(portNum);

		if ((format & 0x40) != 0) {
            return DATABITS_7;
        }

        return DATABITS_8;
    }

    public int getStopBits() {
        int format = commGetFormat(portNum);

        if ((format & 0x08) != 0) {
            return STOPBITS_2;
        }
        return STOPBITS_1;
    }

    public int getParity() {
        int format = commGetFormat(portNum);
		// Both low bits set reads as odd and only 0x02 as even; 0x00 and 0x01 both read as none.
		if ((format & 0x03) == 0x03) return PARITY_ODD;
        if ((format & 0x03) == 0x02) return PARITY_EVEN;
        return PARITY_NONE;
    }

    public SerialInputStream getInputStream() throws IOException {
        if (portState == PORT_STATE_CLOSED) {
            throw new IllegalStateException("serial port is closed");
        }
        if (inputStream == null) {
            // Input on portNum with echo handle portNum+1, e.g. 4 and 5 for COM; echo is turned
            // off so received bytes are not written back out.
            inputStream = new SerialInputStream(portNum, portNum+1);
            inputStream.setEcho(false);
        }
        return inputStream;
    }

    public SerialOutputStream getOutputStream() throws IOException {
        if (portState == PORT_STATE_CLOSED) {
            throw new IllegalStateException("serial port is closed");
        }
        if (outputStream == null) {
            // Output goes to portNum+1: 5 for COM, 7 for AUX.
            outputStream = new SerialOutputStream(portNum+1);
        }
        return outputStream;
    }

    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        
        // The mode is passed on unchecked; modes are bit flags, so RTSCTS_IN | RTSCTS_OUT is 3.
        flowControl = flowcontrol;
        commSetFlow(portNum, flowcontrol);
    }

    public int getFlowControlMode() {
		if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        return commGetFlow(portNum);
    }

    public void sendBreak(int duration) {
        if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        commSendBreak(portNum, duration);
    }

    public void addEventListener(SerialPortEventListener listener)
            throws TooManyListenersException {
        if (portState == PORT_STATE_CLOSED) {
            throw new IllegalStateException("serial port is closed");
        }
        // One listener at a time; further calls throw until removeEventListener clears it.
        if (eventListener != null) {
            throw new TooManyListenersException();
        }

        eventListener = listener;

        // Starts the thread only if an event was already requested; otherwise addNotification
        // starts it once one is enabled. The null check keeps at most one thread per instance.
        if (serialthread == null && (
                requestedNotifyOnOutputEmpty
                | requestedNotifyOnDataAvailable
                | requestedNotifyOnCTS
                | requestedNotifyOnOverrunError
                | requestedNotifyOnParityError
                | requestedNotifyOnFramingError
                | requestedNotifyOnBreakInterrupt)) {
            serialthread = new SerialPortThread(this);
            serialthread.start();
        }
    }

    /**
     * Works with no listener or thread set; clearing both fields lets addEventListener accept a
     * new listener.
     */
    public synchronized void removeEventListener() {
        if (serialthread != null) {
            serialthread.stopEventListener();
        }
        serialthread = null;
        eventListener = null;
    }

    public void notifyOnDataAvailable(boolean enable) {
        requestedNotifyOnDataAvailable = enable;
        addNotification(enable, NOTIFY_ON_DATA_AVAILABLE);
    }

   /**
    * Add events. After adding the notification, start the SerialPortThread if
    * it has not started already.
    * @param enable
    * @param eventname
    */
    private void addNotification(boolean enable, int eventname) {
        // The native request is sent for enable and disable alike; disabling an event never stops
        // the thread, only removeEventListener does.
        commAddNotify(portNum, enable, eventname);
        if (enable && eventListener != null && serialthread == null) {
            serialthread = new SerialPortThread(this);
            serialthread.start();
        }
    }

    private native static void commAddNotify(int port, boolean enable, int eventname);

    public void notifyOnOutputEmpty(boolean enable) {
        requestedNotifyOnOutputEmpty = enable;
        addNotification(enable, NOTIFY_ON_OUTPUT_EMPTY);
    }

    public void notifyOnCTS(boolean enable) {
        requestedNotifyOnCTS = enable;
        addNotification(enable, NOTIFY_ON_CTS);
    }

    public void notifyOnOverrunError(boolean enable) {
        requestedNotifyOnOverrunError = enable;
        addNotification(enable, NOTIFY_ON_OVERRUN_ERROR);
    }

    public void notifyOnParityError(boolean enable) {
        requestedNotifyOnParityError = enable;
        addNotification(enable, NOTIFY_ON_PARITY_ERROR);
    }

    public void notifyOnFramingError(boolean enable) {
        requestedNotifyOnFramingError = enable;
        addNotification(enable, NOTIFY_ON_FRAMING_ERROR);
    }

    public void notifyOnBreakInterrupt(boolean enable) {
        requestedNotifyOnBreakInterrupt = enable;
        addNotification(enable, NOTIFY_ON_BREAK_INTERRUPT);
    }

    public void enableReceiveThreshold(int threshold)
            throws UnsupportedCommOperationException {
        // No open check here, but getInputStream throws IllegalStateException when closed, and
        // only IOException is caught, so that reaches the caller.
        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to get inputstream");
        }
        // Not range-checked; cached for getReceiveThreshold.
        this.threshold = threshold;
        inputStream.enableReceiveThreshold(threshold);
    }

    public void disableReceiveThreshold() {
        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (IOException e) {
            return;
        }
        // The cache returns to 1 while native is passed 0.
        threshold = 1;
        inputStream.disableReceiveThreshold();
    }

    public boolean isReceiveThresholdEnabled() {
        // Before the first open there is no stream, so this reports false without asking native.
        if (inputStream == null) {
            return false;
        }
        return inputStream.isReceiveThresholdEnabled();
    }

    public int getReceiveThreshold() {
        return threshold;
    }

    public void enableReceiveTimeout(int timeout)
            throws UnsupportedCommOperationException {
		if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");

        try {
            if (inputStream == null) {
                inputStream = getInputStream();
            }
        } catch (Exception e) {
            // If the stream cannot be obtained the call returns quietly and the cached timeout
            // stays as it was.
            return;
        }
        inputStream.enableReceiveTimeout(timeout);
        this.receiveTimeout = timeout;
    }

    public void disableReceiveTimeout() {
		if (portState == PORT_STATE_CLOSED) throw new IllegalStateException("serial port is closed");
        // The cache resets even when no stream exists yet; native receives 0 for disabled.
        receiveTimeout = DEFAULT_SERIAL_READ_TIMEOUT;
		if (inputStream == null) return;
		inputStream.disableReceiveTimeout();
    }

    public boolean isReceiveTimeoutEnabled() {
        if (inputStream == null) return false;
        return inputStream.isReceiveTimeoutEnabled();
    }

    public int getReceiveTimeout() {
        // Stays DEFAULT_SERIAL_READ_TIMEOUT until enableReceiveTimeout reaches native.
        return receiveTimeout;
    }

    public void enableReceiveFraming(int framing)
            throws UnsupportedCommOperationException {
		// Receive framing is not supported: enabling throws, and the queries report it disabled
		// with framing byte -1.
		throw new UnsupportedCommOperationException();
    }

    public void disableReceiveFraming() {
	}

    public boolean isReceiveFramingEnabled() {
	return false;
    }

    public int getReceiveFramingByte() {
        return -1;
    }

    public void setInputBufferSize(int size) {
        // The buffer size calls go straight to native, with no open check and no size check.
        commSetBuffer(portNum, size);
    }

    private native static void commSetBuffer(int port, int size);

    public int getInputBufferSize() {
        return commGetBuffer(portNum);
    }

    private native static int commGetBuffer(int port);

    public void setOutputBufferSize(int size) {
        commSetOutBuffer(portNum, size);
    }

    private native static void commSetOutBuffer(int port, int size);

    public int getOutputBufferSize() {
        return commGetOutBuffer(portNum);
    }

    private native static int commGetOutBuffer(int port);

    static String[] getPortNames() {
        // The array is built once and the same array is returned afterwards; index 0 is COM and 1
        // is AUX, matching the names COMSerialPort and AUXSerialPort return.
        if (portNames == null) {
            portNames = new String[2];
            portNames[0] = "COM";
            portNames[1] = "AUX";
        }
        return portNames;
    }
}

/*
 * Runs a daemon thread that blocks in a native wait for events on one serial port and passes each
 * event to that port's listener. The thread reads the port's portNum, its requestedNotifyOn flags
 * and its eventListener on every pass. stopEventListener is the only way to end the loop. Each
 * status bit that is set, and that the port asked to be told about, yields one SerialPortEvent
 * whose type equals that bit's value.
 */
package com.dallelor.comm;

/**
 * The SerialPortThread class provides support for SerialPort events in a
 * separate thread.
 */

class SerialPortThread extends Thread
{
    /**
     * Read by run on every pass; it stays false with the no-argument constructor, so run then
     * returns at once.
     */
    private volatile boolean eventListenerEnabled;

    private SerialPort jSerialPort;
    private SerialPortEvent serialPortEvent;

    SerialPortThread()
    {
    }

    public SerialPortThread(SerialPort parent)
    {
        jSerialPort = parent;
        eventListenerEnabled = true;
        // As a daemon the thread does not keep the JVM running; this must be set before start,
        // which is why it is done here.
        setDaemon(true);
    }

    private native int waitOnSerialNotify(int portNum);
    private native void stopSerialNotify(int portNum);

    /**
    * Disables the SerialEvent listener.
    */

    void stopEventListener()
    {
        // The flag is cleared before the native stop, so when the blocked wait returns, run sees
        // false and leaves the loop without firing.
        eventListenerEnabled = false;
        stopSerialNotify(jSerialPort.portNum);
    }

    /**
     * The thread run method consists of a loop that waits for a serial
     * event and sends it to the event listener.
     */
    public void run()
    {
        while (eventListenerEnabled)
        {
            // Any exception from the wait or from a listener is swallowed and the loop carries on,
            // so one failing callback does not end event delivery.
            try
            {
                // Blocks until the port reports events; the low byte holds one bit per event kind
                // and several can be set at once, e.g. 0x22 fires data-available first, then
                // parity error.
                int status = waitOnSerialNotify(jSerialPort.portNum);
                int events = status & 0xFF;

                //If the event listener was disabled while the thread was
                //listening for an event, the event should not be fired.

                if (eventListenerEnabled)
                {
                    if ((events & SerialPort.NOTIFY_ON_DATA_AVAILABLE) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnDataAvailable)
                        {
                            fireEvent(SerialPortEvent.DATA_AVAILABLE, 0);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_PARITY_ERROR) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnParityError)
                        {
                            fireEvent(SerialPortEvent.PE, 0);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_CTS) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnCTS)
                        {
                            // the upper bytes of the status carry the line states
                            fireEvent(SerialPortEvent.CTS, status);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_OVERRUN_ERROR) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnOverrunError)
                        {
                            fireEvent(SerialPortEvent.OE, 0);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_OUTPUT_EMPTY) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnOutputEmpty)
                        {
                            fireEvent(SerialPortEvent.OUTPUT_BUFFER_EMPTY, 0);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_FRAMING_ERROR) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnFramingError)
                        {
                            fireEvent(SerialPortEvent.FE, 0);
                        }
                    }

                    if ((events & SerialPort.NOTIFY_ON_BREAK_INTERRUPT) != 0)
                    {
                        if (jSerialPort.requestedNotifyOnBreakInterrupt)
                        {
                            fireEvent(SerialPortEvent.BI, 0);
                        }
                    }
                }
                else
                {
                    break;
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Fire the event to the event listener.
     *
     * @param type Type of event being fired.
     * @param status Status word holding the old and new line states.
     *
     */

    public void fireEvent(int type, int status)
    {
        // Only CTS events pass the status; its second byte sets the first line-state flag and its
        // third byte the second, so 0x010001 gives false then true, while fireEvent(x, 0) gives
        // both false.
        serialPortEvent = new SerialPortEvent(jSerialPort, type, (status & 0xFF00) != 0, (status & 0xFF0000) != 0);
        // The listener runs on this thread, so a slow serialEvent delays the next wait.
        jSerialPort.eventListener.serialEvent(serialPortEvent);
    }
}

package com.dallelor.system;

import com.dallelor.sensor.SensorPort;

import java.io.IOException;
import java.util.Hashtable;

/**
    This class contains a large group of native system utility functions and additional functions
    used by jNet SDK custom applications for the jNet class subsystem.
*/
public class JANOS 
{
    /**
     * Throwing from the private constructor keeps the class uninstantiable even through
     * reflection; every member is static.
     */
    private JANOS() throws Exception {
        throw new Exception();
    }
    
    /**
        Log message type to JNIOR syslog output only.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int JNIOR_SYSLOG = 1;
    
    /**
        Log message type to REMOTE syslog services only.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int REMOTE_SYSLOG = 2;
    
    /**
        Log message type to BOOT syslog output only.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int BOOT_SYSLOG = 4;
    
    /**
        Log message level to EMERGENCY.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_EMERGENCY = 0;

    /**
        Log message level to ALERT.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_ALERT = 1;

    /**
        Log message level to CRITICAL.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_CRITICAL = 2;

    /**
        Log message level to ERROR.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_ERROR = 3;

    /**
        Log message level to WARNING.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_WARNING = 4;

    /**
        Log message level to NOTICE.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_NOTICE = 5;

    /**
        Log message level to INFORMATIONAL.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_INFO = 6;

    /**
        Log message level to DEBUG.
        @see #syslog(String, int)
        @see #syslog(String, int, int)
    */
    public static final int SYSLOG_DEBUG = 7;

    /** 
        Input condition settings.
        @see #getInputConditioning(int)
        @see #setInputConditioning(int, int)
        @see #isLatching(int)
        @see #getInputCounter(int)
        @see #resetInputCounter(int)
        @see #setInputCounter(int, int)
        @see #incInputCounter(int)
    */
    public static final int INPUT_COND_NONE = 0;
    
    /** 
        Input condition settings.
        @see #getInputConditioning(int)
        @see #setInputConditioning(int, int)
        @see #isLatching(int)
    */
    public static final int INPUT_COND_INVERT = 1;
    
    /** 
        INPUT COUNTER: Input counter increments on transition to LOW state.
        @see #getInputConditioning(int)
        @see #setInputConditioning(int, int)
        @see #getInputCounter(int)
        @see #resetInputCounter(int)
        @see #setInputCounter(int, int)
        @see #incInputCounter(int)
    */
    public static final int INPUT_COND_0 = 2;
    
    /** 
        INPUT COUNTER: Input counter increments on transition to HIGH state.
        @see #getInputConditioning(int)
        @see #setInputConditioning(int, int)
        @see #getInputCounter(int)
        @see #resetInputCounter(int)
        @see #setInputCounter(int, int)
        @see #incInputCounter(int)
    */
    public static final int INPUT_COND_1 = 3;

    /**
        Retrieves the system's current power-on restart count.
        @return the power-on restart count
    */
    public static native int getPOR();
    
    /**
        Retrieves the current system OS version.
        @return the OS version information
    */
    public static native String getVersion();
    
    /**
        Retrieves the current system OS version as a 3 element array comprised of the major,
        minor, and micro (patch) OS version numbers.  Note that the array will contain only the
        successfully parsed version numbers in order from major to micro.  If the array contains
        fewer than 3 elements, the default 0 value is assumed as the unparsable version number. 
        @return the OS version numbers (may contain less than 3 elements)
    */
    public static native int[] getVersionNum();
    
    /**
     * Returns the raw environment block selected by type, 0 for the current process and 1 for the
     * system snapshot, or null when none is available.
     */
    private static native byte[] getCurrEnv(int type);
    private static native void setCurrEnv(String name, String value);
    
    /**
     * Parses an environment block into a name to value table. A null block yields an empty table,
     * and a later duplicate name replaces the earlier value.
     */
    private static Hashtable getenviron(int which) {
        Hashtable hash = new Hashtable();
        byte[] buf;
        int len;

        buf = getCurrEnv(which);
        if (buf != null) {
            //  the block holds null terminated name=value entries, ended by an empty entry
            for (int offset = 0; (offset < buf.length) && buf[offset]!=0; offset = offset + len + 1) {
                // Measures this entry up to its terminating zero, never past the end of the
                // buffer.
                len = 0;
                while (((len + offset) < buf.length) && (buf[offset + len] != 0)) len++;
                // An entry that runs to the end of the buffer with no terminator is treated as
                // truncated and ends parsing without being stored.
                if ((offset + len) >= buf.length) break;
                String entry = new String(buf, offset, len);
                // Splits on the first '=' only, so "A=b=c" gives name "A" and value "b=c".
                int i = entry.indexOf('=');
                // An entry without '=' stops parsing, so any later entries are dropped as well.
                if (i == -1) break;
                hash.put(entry.substring(0,i), entry.substring(i+1));
            }
        }
        return hash;
    }
    
    /**
        Retrieves the serial number of the hardware configuration used in this controller.
        @return the hardware serial number integer
    */
    public static native int getSerialNumber();
    
    /**
        Retrieves the current user ID mask.
        This method is no longer used and will always return -128.
        @deprecated always returns -128, use {@link User} instead
        @return always returns -128
    */
    @Deprecated
    public static byte getCurrentUID() {
        // Constant result kept for callers of the old API; user identity comes from
        // User.getCurrentUID().
        return -128;
    }
    
    /**
        Retrieves the current process environment.  Returns a hashtable containing all elements
        of the current environment settings as set by the exec command.
        @see #setInCurrentEnvironment(String, String)
        @see #getFromCurrentEnvironment(String)
        @see #getSystemEnvironment()
        @return a Hashtable of current environment settings
    */
    public static Hashtable getCurrentEnvironment() {
        // Selector 0 picks the current process environment block.
        return JANOS.getenviron(0);
    }
    
    /**
        Retrieves a specific environment entry from the current environment.
        @see #getCurrentEnvironment()
        @see #getSystemEnvironment()
        @see #setInCurrentEnvironment(String, String)
        @param key the name key of the environment setting
        @return the environment value string or <code>null</code> if not found
    */
    public static String getFromCurrentEnvironment(String key) {
        // The whole block is reparsed on every lookup, so callers reading many keys should use
        // getCurrentEnvironment() once instead.
        return (String)JANOS.getenviron(0).get(key);
    }
    
    /**
        Sets an environment entry into the current environment during exec.
        @see #getCurrentEnvironment()
        @see #getSystemEnvironment()
        @see #getFromCurrentEnvironment(String)
        @param key the name key of the environment setting
        @param val the environment value string
    */
    public static void setInCurrentEnvironment(String key, String val) {
        // This changes the native environment directly; tables returned earlier by
        // getCurrentEnvironment() are separate and do not see the change.
        JANOS.setCurrEnv(key, val);
    }
    
    /**
        Retrieves the target system environment block.  Note that this environment block is a snapshot at
        Linux startup.  Returns a Hashtable containing all the environment settings from Linux startup.
        @see #getCurrentEnvironment()
        @see #getFromCurrentEnvironment(String)
        @see #setInCurrentEnvironment(String, String)
        @return a Hashtable of system environment settings
    */
    public static Hashtable getSystemEnvironment() {
        // Selector 1 picks the system environment snapshot.
        return JANOS.getenviron(1);
    }
    
    /**
        Execute the requested command on the target system.
        @deprecated the sysenviron, environ, cleanup and wait parameters are ignored
        @param cmd_line the command line string to execute
        @param sysenviron ignored - deprecated method
        @param environ ignored - deprecated method
        @param cleanup ignored - deprecated method
        @param wait ignored - deprecated method
        @param noWait should the program run in background mode
    */
    @Deprecated
    public static void execute(String cmd_line, Object sysenviron, Object environ, Object cleanup, Object wait, boolean noWait) {
        // Only cmd_line and noWait reach the native exec; the four Object parameters are dropped.
        JANOS.exec(cmd_line, noWait);
    }
    
    /**
        Executes an external command on the target system.
        @param cmd_line the command line to execute
        @param nowait should the program run in background mode
    */
    private static native void exec(String cmd_line, boolean nowait);
    
    /**
        Returns the amount of free RAM remaining in JVM
        @return the size of the JVM free RAM memory pool
    */
    public static int getFreeRAM() {
        // Thin public wrapper so the native entry point stays private.
        return getFreeRAMNative();
    }
    
    /**
     * Native backing for getFreeRAM().
     */
    private static native int getFreeRAMNative();
    
    /**
        Returns the total RAM available to the JVM
        @return the size of the total RAM memory pool available to the JVM
    */
    public static int getTotalRAM() {
        // Thin public wrapper around the native total RAM query.
        return getTotalRAMNative();
    }
    
    /**
     * Native backing for getTotalRAM().
     */
    private static native int getTotalRAMNative();
    
    /**
        Returns the amount of free flash
        @return the amount of flash storage remaining free on the system
    */
    public static int getFreeFlash() {
        // Thin public wrapper so the native flash query stays private.
        return gFreeFlash();
    }
    
    /**
     * Native backing for getFreeFlash().
     */
    private static native int gFreeFlash();
    
    /**
        Returns the system uptime in millisecond quanta.
        @return the number of milliseconds since the system booted
    */
    public static native long uptimeMillis();
    
    /**
        Returns the system timezone string.
        @return the current system timezone string
    */
    public static native String getTimeZone();
    
    /**
        Logs a message to the system logs with a default INFO priority to both REMOTE and JNIOR
        syslog services.  Equivalent to calling (syslog(msg, JANOS.SYSLOG_INFO, REMOTE_SYSLOG | 
        JNIOR_SYSLOG)).
        @see #syslog(String, int, int)
        @param msg the message to log
    */
    public static void syslog(String msg) {
        // Both bits are set so the message goes to the remote and the local syslog together.
        logmessage(msg, SYSLOG_INFO, REMOTE_SYSLOG|JNIOR_SYSLOG);
    }

    /**
        Logs a message to the system logs to both the REMOTE and JNIOR syslog services.  The 
        priority can be set from EMERGENCY to DEBUG.
        @see #syslog(String)
        @see #syslog(String, int, int)
        @param msg the message to log
        @param priority the log level priority of this message
    */
    public static void syslog(String msg, int priority) {
        // The caller chooses the level, but the destinations stay fixed to remote plus local.
        logmessage(msg, priority, REMOTE_SYSLOG|JNIOR_SYSLOG);
    }

    /**
        Logs a message to the system logs to either the REMOTE or JNIOR syslog services.  The 
        priority can be set from EMERGENCY to DEBUG.  The message type can be either REMOTE_SYSLOG,
        JNIOR_SYSLOG, or BOOT_SYSLOG.
        @see #syslog(String)
        @see #syslog(String, int)
        @see #JNIOR_SYSLOG
        @see #REMOTE_SYSLOG
        @see #BOOT_SYSLOG
        @see #SYSLOG_EMERGENCY
        @see #SYSLOG_ALERT
        @see #SYSLOG_CRITICAL
        @see #SYSLOG_ERROR
        @see #SYSLOG_WARNING
        @see #SYSLOG_NOTICE
        @see #SYSLOG_INFO
        @see #SYSLOG_DEBUG
        @param msg the message to log
        @param priority the log level priority of this message
        @param type either REMOTE_SYSLOG, JNIOR_SYSLOG , or BOOT_SYSLOG
    */
    public static void syslog(String msg, int priority, int type) {
        // type is a bitmask, so destinations can be combined, for example REMOTE_SYSLOG |
        // BOOT_SYSLOG = 6.
        logmessage(msg, priority, type);
    }

    /**
     * Shared native sink for every syslog overload.
     */
    private static native void logmessage(String msg, int priority, int type);
    
    /**
        Sends an email message to the address as specified in the target configuration.
        @param to the destination address of the email message.
        @param subject the subject line of the email message
        @param msg the email message body
    */
    public static native void sendMail(String to, String subject, String msg);

    /** 
        Retrieves the 64 bit UNIX EPOCH time signature for changes in system IO states.
        @return the UNIX EPOCH time signature corresponding to the time of the last IO change
    */
    public static native long getIoSignature();

    /**
        Returns the current input states of the system ports.  Each bit position corresponds
        to an input from 0 (LSB) to 31 (MSB).
        @see com.dallelor.jnio.Input#isSet()
        @return the current input port states
    */
    public static native int getInputStates();

    /**
        Returns the current output states of the system ports.  Each bit position corresponds 
        to an output from 0 (LSB) to 23 (MSB).
        @see com.dallelor.jnio.Output#isSet()
        @return the current output port states
    */
    public static native int getOutputStates();

    /**
        Sets the port outputs to the specified states.  Only those vitual ports are updated 
        which are specified in the mask.
        @see com.dallelor.jnio.Output#set(boolean)
        @see com.dallelor.jnio.Output#set()
        @see com.dallelor.jnio.Output#clear()
        @param datMask the output data values
        @param clkMask the clock validation mask
    */
    public static void setOutputStates(int datMask, int clkMask) throws IOException {
        // Only the bits set in clkMask are changed; with datMask 0x01 and clkMask 0x03, output 0
        // is set, output 1 is cleared and all others stay as they are.
        SensorPort.setOutputStates(datMask, clkMask);
    }

    /**
        Pulses the specified output a specific number of times at a specified frequency.
        Maximum pulse rates and times can vary significantly and should be tested to ensure 
        the desired performance for the particular hardware being used.
        @see com.dallelor.jnio.Output#set(boolean)
        @param ctrlBit the comtrol bit to pulse
        @param pulseCnt the number of times to pulse the output bit
        @param milliInterval the interval between pulses in milliseconds
        @return true if the update succeeds false otherwise
    */
    public static boolean setOutputPulsed(int ctrlBit, int pulseCnt, int milliInterval) throws IOException {
        // Delegates to SensorPort, whose result is passed back unchanged.
        return SensorPort.setOutputPulsed(ctrlBit, pulseCnt, milliInterval);
    }

    /**
        Returns the condition of the specified input port.
        @see com.dallelor.jnio.Input#isSet()
        @param inputPort a value from 0 (LSB) to 31 (MSB) specifying the input port to check
        @return the port's current condition where true = set false = clear
    */
    public static native boolean isInputSet(int inputPort);

    /**
        Returns the condition of the specified output port.
        @see com.dallelor.jnio.Output#isSet()
        @param outPort a value from  0 (LSB) to 23 (MSB) specifying the output port to check
        @return boolean value of the port's current condition where true = set false = clear
    */
    public static native boolean isOutputSet(int outPort);
    
    /**
        Sets the condition of the selected O4Rly or AIO boards on the jNio bus.  If the 
        condition value is true, the relay is energized otherwise the relay is de-energized.  
        The specified location parameter should have a value of 0 for AIO boards or 1 to 64 
        for IO expander addresses in the specific range for O4Rly based expander boards.
        @see com.dallelor.jnio.Output#set(boolean)
        @param boardLoc the IO board location ( boardLoc > 0 = IO expander boards, 0 = AIO board)
        @param condition the relay state where true = set or energized
    */
    public static void setOutputRelay(int boardLoc, boolean condition) throws IOException {
        // Delegates to SensorPort; boardLoc 0 selects the AIO board and other values select
        // expander addresses.
        SensorPort.setOutputRelay(boardLoc, condition);
    }

    /**
        Returns if the input latching register has been set. The latching register contains a running 
        logical OR operation of the input ports.  The register remains set indefinitely until it is
        cleared by an a user program using a call to JANOS.resetLatchedInput(int).
        @see #resetLatchedInput(int)
        @see com.dallelor.jnio.Input#reset()
        @see com.dallelor.jnio.Input#isLatching()
        @see com.dallelor.jnio.Input#isLastSet()
        @param inPort the port to check
        @return true if the input latching register has been set
    */
    public static native boolean isInputLatched(int inPort);
    
    /**
        Clears the latching state on the selected input port.
        @see #isInputLatched(int)
        @see com.dallelor.jnio.Input#reset()
        @see com.dallelor.jnio.Input#isLatching()
        @see com.dallelor.jnio.Input#isLastSet()
        @param inPort the port to reset
    */
    public static native void resetLatchedInput(int inPort);
    
    /**
        Returns the input counter for the selected input port
        @see #resetInputCounter(int)
        @see #setInputCounter(int, int)
        @see #incInputCounter(int)
        @see com.dallelor.jnio.Input#getCounter()
        @param port the input port for which to retrieve a counter value
        @return the counter value    
    */
    public static native int getInputCounter(int port);
    
    /**
        Resets the counter for the selected input port
        @see #getInputCounter(int)
        @see #setInputCounter(int, int)
        @see #incInputCounter(int)
        @see com.dallelor.jnio.Input#resetCounter()
        @param port the input port for which to reset the counter
    */
    public static native void resetInputCounter(int port);
    
    /**
        Sets the counter for the selected input port
        @see #getInputCounter(int)
        @see #resetInputCounter(int)
        @see #incInputCounter(int)
        @see com.dallelor.jnio.Input#setCounter(int)
        @param port the input port for which to set the counteriod
        @param value the value to set to the counter
    */
    public static native void setInputCounter(int port, int value);
    
    /**
        Increments the counter for the selected input port
        @see #getInputCounter(int)
        @see #resetInputCounter(int)
        @see #setInputCounter(int, int)
        @see com.dallelor.jnio.Input#incCounter()
        @param port the input port for which to increment the counter
    */
    public static native void incInputCounter(int port);
    
    /**
        Returns a millisecond accumulator usage for the device item requested.
        @see com.dallelor.system.JANOS#resetUsageMeter(int)
        @param meterId identifies which meter to return 
        @return millisecond accumulator usage for the device item
    */
    public static native long getUsageMeter(int meterId);
    
    /**
        Resets a device usage meter.
        @see com.dallelor.system.JANOS#getUsageMeter(int)
        @param meterId identifies which meter to reset 
    */
    public static native void resetUsageMeter(int meterId);
    
    /**
        Retrieve the requested registry setting as a string.  This method returns a string value
        located at the request key or call.  If no value exists at the location, then the default
        deflt string is returned to the caller.  
        @see #getRegistryBoolean(String, boolean)
        @see #getRegistryInt(String, int)
        @see #getRegistryDouble(String, double)
        @param key package key or this requesting the registry entry string
        @param deflt default value to return if key isn't found in registry
        @return the registry value as a string or the default value if key isn't the registry
    */
    public static native String getRegistryString(String key, String deflt);

    /**
        Returns the value associated with the setting using a boolean value.
        @see #getRegistryString(String, String)
        @see #getRegistryInt(String, int)
        @see #getRegistryDouble(String, double)
        @param key the settingString the registry setting being request
        @param deflt the default value to return in case the key can not be found
        @return boolean representation for the setting in the registry
    */
    public static native boolean getRegistryBoolean(String key, boolean deflt);
    
    /**
        Returns the value associated with the registry setting using an integer value.
        @see #getRegistryString(String, String)
        @see #getRegistryBoolean(String, boolean)
        @see #getRegistryDouble(String, double)
        @param key the registry setting being request
        @param deflt the default value to return in case the key can not be found
        @return as integer representation for the setting in the registry
    */
    public static native int getRegistryInt(String key, int deflt);

    /**
        Returns the value associated with the setting using a double value.
        @see #getRegistryString(String, String)
        @see #getRegistryBoolean(String, boolean)
        @see #getRegistryInt(String, int)
        @param key the registry setting being request
        @param deflt the default value to return in case the key can not be found in the registry
        @return the registry value as a double or the default value 
    */
    public static native double getRegistryDouble(String key, double deflt);
    
    /**
        Returns all keys or setting items found registered after (and at) the specified key location in the registry.
        @see #getRegistryList(String)
        @param key the base key for registry search
        @return a string array containing all keys found in the search
    */
    public static native String[] getRegistryKey(String key);

    /**
        Returns all keys or setting items found registered in the registry.
        @see #getRegistryKey(String)
        @param key the base key for registry search
        @return array containing all keys found in the search
    */
    public static native String[] getRegistryList(String key);

    /**
        Returns the last modified time for the specified registry entry.  The returned value corresponds
        to the UNIX time format.
        @see com.dallelor.system.JANOS#getRegistryString(String, String)
        @see com.dallelor.system.JANOS#getRegistryBoolean(String, boolean)
        @see com.dallelor.system.JANOS#getRegistryInt(String, int)
        @see com.dallelor.system.JANOS#getRegistryDouble(String, double)
        @param key the key for which to return the last modified time
        @return the last modified time in UNIX time format 
    */
    public static native long getRegistryLastModified(String key);

    /**
        Sets the value associated with the registry setting using a string value.
        @see #getRegistryString(String, String)
        @see #getRegistryBoolean(String, boolean)
        @see #getRegistryInt(String, int)
        @see #getRegistryDouble(String, double)
        @param key the registry setting being set
        @param value the string value to set for the setting in the registry
        @return true if the registry entry update call succeeds
    */
    public static native boolean setRegistryString(String key, String value);

    /**
        Sets the given key to the list of values presented..
        @see #getRegistryKey(String)
        @see #getRegistryList(String)
        @param key the registry setting being set
        @param values string array of values for setting in the registry
        @return true if the registry entry update call succeeds
    */
    public static native boolean setRegistryKey(String key, String[] values);

    /**
        Returns if an input is configured as a latching input.  When the input 
        latches it will cause the latching status indication to be set to true
        even if the input goes false.  The status indication can be reset by 
        the user only.
        @see #isInputLatched(int)
        @see #resetLatchedInput(int)
        @param inPort the port to check
        @return true if the selected input is marked as a latching input
    */
    public static native boolean isLatching(int inPort);
    
    /**
        Returns the current input conditioning settings as a bitmask where each bit represents a single 
        input from 0 (LSB) to 31 (MSB).  If the bit value is 0, normal input equals false.
        @see #setInputConditioning(int, int)
        @see com.dallelor.jnio.Input#getConditioning()
        @param inPort the port for which to return the conditioning
        @return the bitmask of input conditioning for each input port
    */
    public static native int getInputConditioning(int inPort);

    /**
        Sets the input conditioning bit for receiving falling edge interrupts.
        @see #getInputConditioning(int)
        @see com.dallelor.jnio.Input#setConditioning(int)
        @param orMask the bit to OR with the bitmask for setting the value of the input
        @param andMask the bit to AND with the bitmask for clearing the value of the input
    */
    public static native void setInputConditioning(int orMask, int andMask);
    
    /**
        Retrieves the temperature for an onboard remote sensor port on the selected
        address when a sensor board is attached.  If the sensor port address is
        marked invalid, the jNeg temperature is returned.
        @see #getRtdIn(int) 
        @param address the port number to return the temperature from
        @return the temperature value detected on the requested port
    */
    @Deprecated
    public static double getTemp(int address) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.getTemp(address);
    }
    
    /**
        Retrieves the value of an onboard remote sensor port input 0 - 10V at the selected address 
        when a sensor board is attached.
        @see #set10vOut(int, double) 
        @see #get420In(int)
        @param inputPort the port number to return the value from
        @return value the value from a port configured with a range of 0 - 10V
    */
    @Deprecated
    public static double get10vIn(int inputPort) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.get10vIn(inputPort);
    }
    
    /**
        Retrieves the currently configured output value of an onboard remote sensor port output 0 - 10V at the selected address.
        @see #set10vOut(int, double)
        @see #get10vIn(int)
        @see #get420Out(int)
        @see #set420Out(int, double)
        @param outPort the port number to return the value from
        @return value of a port configured with a range of 0 - 10V
    */
    @Deprecated
    public static double get10vOut(int outPort) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.get10vOut(outPort);
    }
    
    /**
        Sets the output voltage value of an onboard remote sensor port output 0 - 10V at the selected address to the specified input value or.
        @see #get10vOut(int)
        @see #get10vIn(int)
        @see #get420Out(int)
        @see #set420Out(int, double)
        @param outPort the port number to set
        @param volts the output voltage
    */
    @Deprecated
    public static void set10vOut(int outPort, double volts) throws IOException {
        // Delegates to SensorPort.
        SensorPort.set10vOut(outPort, volts);
    }

    /**
        Retrieves the value of an onboard remote sensor port input 4 - 20 mA at the selected address 
        when a sensor board is attached.
        @see #set420Out(int, double)
        @see #get10vIn(int)
        @param inputPort the port number to return the value from
        @return value the value from a port configured with a range of 4 - 20 mA
    */
    @Deprecated
    public static double get420In(int inputPort) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.get420In(inputPort);
    }
    
    /**
        Retrieves the currently configured output value of an onboard remote sensor port output 4 - 20 mA at the selected address
        when a sensor board is attached.
        @see #set420Out(int, double)
        @see #get420In(int)
        @see #get10vOut(int)
        @see #set10vOut(int, double)
        @param outPort the port number to return the value from
        @return value of a port configured with a range of 4 - 20mA
    */
    @Deprecated
    public static double get420Out(int outPort) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.get420Out(outPort);
    }
    
    /**
        Sets the output current value of an onboard remote sensor port output 4 - 20mA at the selected address to the specified input value
        when a sensor board is attached.
        @see #get420Out(int)
        @see #get420In(int)
        @see #get10vOut(int)
        @see #set10vOut(int, double)
        @param outPort the port number to set
        @param amps the output current
    */
    @Deprecated
    public static void set420Out(int outPort, double amps) throws IOException {
        // Delegates to SensorPort.
        SensorPort.set420Out(outPort, amps);
    }

    /**
        Retrieves the temperature for an onboard remote sensor port on the selected
        address when a sensor board is attached.  If the sensor port address is
        marked invalid, the jNeg temperature is returned.
        @see #getTemp(int) 
        @param address the port number to return the temperature from.
        @return the temperature value detected on the requested port.
    */
    @Deprecated
    public static double getRtdIn(int address) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.getRtdIn(address);
    }
    
    /**
        Returns a long array list of all the external devices attached to the JNIOR.
        @see #getDeviceType(long)
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @see #readAnalogInputs(long)
        @see #readDeviceBlock(long)
        @see #writeDeviceBlock(long, byte[])
        @return an array of all the external device communications ports found on the JNIOR
    */
    @Deprecated
    public static long[] getExternalDeviceList() throws IOException {
        // Each long identifies one device; its low byte is the device type read by
        // getDeviceType().
        return SensorPort.externalDeviceList();
    }
    
    /**
        Returns a long array list of all the external devices attached to the JNIOR
        that are currently alarming on one or more of their channels.
        @see #getDeviceType(long)
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @see #readAnalogInputs(long)
        @see #readDeviceBlock(long)
        @see #writeDeviceBlock(long, byte[])
        @return an array of all the external device communications ports found on the JNIOR which are currently alarming
    */
    @Deprecated
    public static long[] getAlarmingDeviceList() throws IOException {
        // Uses the same long device encoding as getExternalDeviceList().
        return SensorPort.alarmingDeviceList();
    }
    
    /**
        This method returns the device signature of an external peripheral device.
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @param ext24Device the external peripheral device to query
        @return the device signature of the external device
    */
    @Deprecated
    public static int getDeviceType(long ext24Device) {
        // Keeps only the low 8 bits of the device id, so 0x1234FE gives 0xFE, which is 254.
        return (int) (ext24Device & 0xFF);
    }

    /**
        This method returns an array of 32 bit analog values from an external peripheral device.
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @see #readDeviceBlock(long)
        @see #writeDeviceBlock(long, byte[])
        @param ext24Device the external peripheral device to query
        @return int array containing signed integer analog values
    */
    @Deprecated
    public static int[] readAnalogInputs(long ext24Device) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.readAnalogInputs(ext24Device);
    }

    /**
        This method reads a data block from an external peripheral device.
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @see #readAnalogInputs(long)
        @see #writeDeviceBlock(long, byte[])
        @param ext24Device the external peripheral device to query
        @return Array of bytes containing the raw data from the device
    */
    @Deprecated
    public static byte[] readDeviceBlock(long ext24Device) throws IOException {
        // Delegates to SensorPort.
        return SensorPort.readDeviceBlock(ext24Device);
    }

    /**
        This method writes a block of data to the external device if it is writable
        @see #getExternalDeviceList()
        @see #getAlarmingDeviceList()
        @see #readAnalogInputs(long)
        @see #readDeviceBlock(long)
        @param ext24Device the external peripheral device to query
        @param bytes an array of bytes to write to the external device
    */
    @Deprecated
    public static void writeDeviceBlock(long ext24Device, byte[] bytes) throws IOException {
        // Delegates to SensorPort.
        SensorPort.writeDeviceBlock(ext24Device, bytes);
    }

    /**
        Returns the CRC8 CCITT checksum for a buffer specified by parameters.
        @param buffer the buffer which contains the data
        @param offset the starting offset for the buffer
        @param length the length of the bufffer to compute the checksum for
        @param initCCValue the initialization value for computing the CRC8 checksum
        @return the CRC8 checksum value for the specified data buffer
    */
    public static native int CRC8(byte buffer[], int offset, int length, int initCCValue);
    
    /**
        Returns the CRC16 CCITT checksum for a buffer specified by parameters.
        @param buffer the buffer which contains the data
        @param offset the starting offset for the buffer
        @param length the length of the bufffer to compute the checksum for
        @param initCCValue the initialization value for computing the CRC16 checksum
        @return the CRC16 checksum value for the specified data buffer
    */
    public static native int CRC16(byte buffer[], int offset, int length, int initCCValue);

    /**
        Returns the CRC32 CCITT checksum for a buffer specified by parameters.
        @param buffer the buffer which contains the data
        @param offset the starting offset for the buffer
        @param length the length of the bufffer to compute the checksum for
        @param initCCValue the initialization value for computing the CRC32 checksum
        @return the CRC32 checksum value for the specified data buffer
    */
    public static native int CRC32(byte buffer[], int offset, int length, int initCCValue);

    // TASK METHODS
    
    /**
        Return the process ID for the current process.
        @see #getProcessIDs()
        @see #getProcessTable()
        @see #getProcessName(int)
        @return the process ID for the current process
    */
    public static native int getProcessID();
    
    /**
        Returns a list of all active task ids.
        @see #getProcessID()
        @see #getProcessTable()
        @see #getProcessName(int)
        @return array of all active process ids
    */
    public static native int[] getProcessIDs();
    
    /**
        Retrieves the table of process names for monitoring purposes.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessName(int)
        @return the process table of process names
    */
    public static native String[] getProcessTable();
   
    /**
        Retrieves the task name for the specified task ID
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @param taskId the task ID for which to return the task name
        @return the task name for the specified task ID
    */
    public static native String getProcessName(int taskId);    
    
    /**
        Checks if a specific task is currently running.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @param taskId the task ID to check
        @return true if the task is running, false otherwise
    */
    public static native boolean isProcessRunning(int taskId);
    
    /**
        Stops a specific task based on the task id.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @param taskId the task ID of the task to stop
    */
    public static native void killProcess(int taskId);
    
    // CTRL-C 
    
    /**
        Enable/Disable an the control-c (^C) escape function while Java code is executing.   Because 
        it is possible to write Java programs in such a manner that they are not controlable remotly, 
        (example while(true); or Thread.sleep(1000000000)) some instances it may be wise to disable 
        the ^C escape to force a hardware reset.
        @param onoff enable or disable the ^C function
    */
    public static native void setCtrlC(boolean onoff);
    
    // Status (BUSY) LED API
    
    public static native boolean isbusyStatusLED();
    /**
     * Native status LED control; the meaning of its arguments is set by the native side.
     */
    public static native void flashStatusLED();
    /**
     * Flashes the LED flashcnt times, with onTime and offTime as passed to the native call.
     */
    public static native void pulseStatusLED(int flashcnt, int onTime, int offTime);
    /**
     * Plays the morse string on the LED at the given speed.
     */
    public static native void morseStatusLED(String morse, int speed);

    /**
        Returns a list of all active task ids.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @deprecated see {@link JANOS#getProcessIDs()}
        @return array of all active task ids
    */
    @Deprecated
    public static int[] getTaskTableIDs() {
        // Plain alias kept for older callers.
        return JANOS.getProcessIDs();
    }

    /**
        Retrieves the table of process names for debugging purposes.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @deprecated see {@link JANOS#getProcessTable()}
        @return the task table of task names
    */
    @Deprecated
    public static String[] getTaskTable() {
        // Plain alias kept for older callers.
        return JANOS.getProcessTable();
    }

    /**
        Stops a specific process based on the process id.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @deprecated see {@link JANOS#killProcess(int)}
        @param taskID the process ID of the process to stop
    */
    @Deprecated
    public static void killTask(int taskID) {
        // Plain alias kept for older callers.
        JANOS.killProcess(taskID);
    }

    /**
        Stops a specific process based on the process id.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @deprecated the force parameter is not used - see {@link JANOS#killProcess(int)}
        @param taskID the process ID of the process to stop
        @param force parameter is not used
    */
    @Deprecated
    public static void killTask(int taskID, boolean force) {
        // force is never passed on, so this behaves exactly like killTask(int).
        JANOS.killProcess(taskID);
    }

    /**
        Checks if a specific process is currently running.
        @see #getProcessID()
        @see #getProcessIDs()
        @see #getProcessTable()
        @deprecated see {@link JANOS#isProcessRunning(int)}
        @param taskID the process ID to check
        @return true if the process is running, false otherwise
    */
    @Deprecated
    public static boolean isTaskRunning(int taskID) {
        // Plain alias kept for older callers.
        return JANOS.isProcessRunning(taskID);
    }

    /**
        Sets a system wide key value using the java.util.Properties class key=value format.
        This method moved to the Registry Data Base (RDB) and is no longer needed.
        @see com.dallelor.system.JANOS#getRegistryKey(String)
        @see com.dallelor.system.JANOS#getRegistryList(String)
        @param key the key name
        @param val the key value
    */
    @Deprecated
    public static void setSystemKey(String key, String val) {
        // Writes to the registry; the boolean result of setRegistryString is thrown away.
        JANOS.setRegistryString(key, val);
    }


    /**
        Registers a process name on the target system.  The process id is returned, and the
        registration can be checked at a later time using the <code>countRegistered</code> method.
        @see #countRegistered(String)
        @see #getRegistered(String)
        @param name the process name string to register
        @return the process ID of the registered process
    */
    public static native int registerProcess(String name);

    /**
        Returns the number of processes which match the specified name
        which have previously been registered.
        @see #registerProcess(String)
        @see #getRegistered(String)
        @param name the process name string to check
        @return the number of processes matching the name
    */
    public static native int countRegistered(String name);

    /**
        Returns the process IDs of the processes which match the specified name
        which have previously been registered.
        @see #registerProcess(String)
        @see #countRegistered(String)
        @param name the process name string to check
        @return the process IDs for each process which matches the specified name
    */
    public static native int[] getRegistered(String name);
    
}

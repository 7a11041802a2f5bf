package com.dallelor.system;

/**
    Watchdog timer instance which can monitor and trigger various target system operations.
*/
public class Watchdog 
{
    //  data members
    protected int handle = -1;
    
    /** Watchdog data member: jNIOR is to reboot. */
    public static final int WDT_REBOOT = 0;
    
    /** Watchdog data member: interrupt running system application. */
    public static final int WDT_APPLICATION = 1;
    
    /** Watchdog data member: terminate program. */
    public static final int WDT_TERMINATE = 2;
    
    /** Watchdog data member: break program. */
    public static final int WDT_BREAK = 3;
    
    /** Watchdog data member: restart jVM. */
    public static final int WDT_RESTART = 4;
    
    /** Watchdog data member: send a message to the command processor. */
    public static final int WDT_MESSAGE = 5;
   
    /** Watchdog data member: signal application watchdog event. */
    public static final int WDT_EVENT = 6;

    //	watchdog listener members
    WatchdogEventListener eventListener;
    /**
     * Created lazily by setEventListener() and cleared by removeEventListener().
     */
    WatchdogThread watchdogthread;
    
    /**
        Creates a watchdog whose text is the default object string. 
    */
    public Watchdog() {
        // Binds a native watchdog and sets its text (code 1) to the default object string.
        handle = WDbind();
        WDdefine(1, super.toString().getBytes(), handle);
    }
    /**
     * msg must not be null; it becomes the watchdog text.
     */
    public Watchdog(String msg) {
        handle = WDbind();
        WDdefine(1, msg.getBytes(), handle);
    }
    
   /**
        Returns the current watchdog action setting.  This setting will determine if a jNIOR
        will reboot automatically if the watchdog is triggered, among other options.
        @return one of the defined WDT_ action constants
    */
    public int getAction() {
        // Code 3 reads the action setting.
        return WDquery(3, handle);
    }
    
    /**
        Sets the selected watchdog action to occur when the timer triggers.
        @param action one of the defined WDT_ action constants
    */
    public void setAction(int action) {
        // Code 3 writes the action setting.
        WDset(3, action, handle);
    }

    /**
        Returns the current watchdog duration.
        @return the time in milliseconds 
    */
    public int getDuration() {
        // Code 1 reads the duration.
        return WDquery(1, handle);
    }
    
    /**
        Sets the watchdog duration, or in other words the amount of time 
        to wait for broadcast message before triggering a watchdog event.
        @param duration the time in milliseconds 
    */
    public void setDuration(int duration) {
        // Code 1 writes the duration.
        WDset(1, duration, handle);
    }
    
    /**
        Returns the current string message used for logging and 
        other command process alerting when the watchdog expires
        without a refresh command being received.
        @return the current syslog duration message
    */
    public String getText() {
        // Code 1 selects the text, the same slot the constructors fill.
        return WDtext(1, handle);
    }
    
    /**
        Sets the text message to be displayed or syslogged for the watchdog.
        @param text message to display on watchdog expiration
    */
    public void setText(String text) {
        // text must not be null.
        WDdefine(1, text.getBytes(), handle);
    }
    
    /**
        Activates the watchdog using the current duration time setting.
    */
    public void activate() {
        // Command 1 starts the timer.
        WDcommand(1, handle);
    }
    
    /**
        Activates the watchdog using a supplied duration time setting.
        @param duration watchdog event duration
    */
    public void activate(int duration) {
        // The duration is stored before the timer starts so that the new value takes effect.
        WDset(1, duration, handle);
        // Command 1 starts the timer.
        WDcommand(1, handle);
    }
    
    /**
        Disables the watchdog timer instance.
    */
    public void deactivate() {
        // Command 2 stops the timer.
        WDcommand(2, handle);
    }
    
    /**
        Resets / refreshes the watchdog timer count.
    */
    public void refresh() {
        // Command 3 refreshes the timer.
        WDcommand(3, handle);
    }
    
    /**
        Indicates whether the watchdog has expired or been tripped.
        @return true if the watchdog expired false otherwise 
    */
    public boolean triggered() {
        // Query 2 returns a nonzero value once the watchdog has triggered.
        return (WDquery(2, handle) != 0);
    }
    
    /**
        Deletes the watchdog timer instance from the system.
    */
    public void delete() {
        // Command 0 deletes the watchdog; the handle is then set to -1 so it is not used again.
        WDcommand(0, handle);
        handle = -1;
    }
    
    /**
        Sets the event listener to be signalled on watchdog events, starts the
        listener thread if needed and sets the watchdog action to WDT_EVENT.
        @param listener class instance of an implementation of the watchdog event listener 
    */
    public void setEventListener(WatchdogEventListener listener) {
        // Only one listener is held; setting another replaces the first.
        eventListener = listener;
        // At most one listener thread is started per watchdog.
        if (watchdogthread == null) {
            watchdogthread = new WatchdogThread(this);
            watchdogthread.start();
        }
        // The action is switched to event only after the thread exists to receive notifications.
        setAction(WDT_EVENT);
    }
    
    /**
        Removes the event listener from the watchdog instance and stops any associated thread
        execution that had previously been started within the watchdog event listener thread.
    */
    public synchronized void removeEventListener() {
        // Falls back to the application action only if the event action is still in place.
        if (getAction() == WDT_EVENT) setAction(WDT_APPLICATION);
        // Stops the thread and wakes it from its blocking wait.
        if (watchdogthread != null) watchdogthread.stopEventListener();
        watchdogthread = null;
        eventListener = null;
    }
    
    /**
        Returns the current string message used for logging and other 
        command process alerting when the watchdog expires without a 
        refresh command being received or the text of the watchdog message.
        @return the current syslog duration message
    */
    public String toString() {
        // Shows the watchdog text, or the default object string when there is none.
        String s = WDtext(1, handle);
        if (s == null) s = super.toString();
        return s;
    }

    private static native int WDbind();
    private static native void WDcommand(int cmd, int handle);
    private static native int WDquery(int cmd, int handle);
    private static native String WDtext(int cmd, int handle);
    private static native void WDset(int cmd, int val, int handle);
    private static native void WDdefine(int cmd, byte[] bytes, int handle);
}

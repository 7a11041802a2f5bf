package com.dallelor.system;

/**
        Class which encapsulates the watchdog thread listener functionality
		inside this class.
*/
class WatchdogThread extends Thread
{
    //	thead implementation data members
    private volatile boolean eventListenerEnabled;
    /**
     * Owning watchdog, whose handle and listener are read on each event.
     */
    private Watchdog watchdog;
    
    //	waitOnWatchdogNotify blocks until the watchdog signals, stopWatchdogNotify releases the wait
    private native boolean waitOnWatchdogNotify(int wdid);
    /**
     * Releases a thread blocked in waitOnWatchdogNotify for the same handle.
     */
    private native void stopWatchdogNotify(int wdid);
    
    /**
     * Constructor with no watchdog; run() would fail on the null watchdog.
     */
    WatchdogThread() {}
    
    public WatchdogThread(Watchdog watchdog) {
        this.watchdog = watchdog;
        this.eventListenerEnabled = true;
        // Daemon so it does not keep the JVM alive.
        this.setDaemon(true);
    }
    
    void stopEventListener() {
        eventListenerEnabled = false;
        // The flag is cleared before the wait is released, so the woken thread exits without
        // calling the listener.
        stopWatchdogNotify(watchdog.handle);  
    }
    
    public void run() {
        while(eventListenerEnabled) {
            waitOnWatchdogNotify(watchdog.handle);
            // The flag is checked again after waking so that a stop does not fire the listener.
            if (eventListenerEnabled) watchdog.eventListener.watchdogEvent();
        }
    }
}

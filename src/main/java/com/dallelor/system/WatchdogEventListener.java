package com.dallelor.system;

import java.util.EventListener;

/**
    Listener interface for watchdog timer application watchdog events
*/
public interface WatchdogEventListener extends EventListener
{
    /** Signifies a valid watchdog event. */
    void watchdogEvent();
}

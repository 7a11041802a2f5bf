/*
 * Single-method callback that receives a SerialPortEvent through serialEvent.
 */
package com.dallelor.comm;

import java.util.EventListener;

public abstract interface SerialPortEventListener extends EventListener {

    public abstract void serialEvent(SerialPortEvent event);
}

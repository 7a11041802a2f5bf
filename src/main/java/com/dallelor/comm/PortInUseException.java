/*
 * Reports a port that is already claimed; currentOwner holds the given owner name, or null from
 * the no-argument constructor.
 */
package com.dallelor.comm;

public class PortInUseException extends Exception {
    public String currentOwner;

    public PortInUseException() {
        super();
    }

    public PortInUseException(String currentOwner) {
        super("Port currently owned by " + currentOwner);
        this.currentOwner = currentOwner;
    }
}

/*
 * Checked exception whose constructors are package-private, so only this package creates it.
 */
package com.dallelor.comm;

public class NoSuchPortException extends Exception {

    NoSuchPortException() {
        super();
    }

    NoSuchPortException(String s) {
        super(s);
    }
}

/*
 * Checked exception that carries an optional message and adds nothing else to Exception.
 */
package com.dallelor.comm;

public class UnsupportedCommOperationException extends Exception
{
    public UnsupportedCommOperationException()
    {
        super();
    }

    public UnsupportedCommOperationException(String s)
    {
        super(s);
    }
}

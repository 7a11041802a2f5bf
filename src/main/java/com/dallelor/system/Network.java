package com.dallelor.system;

/**
    Network utility class to provide network activity signalling.
*/
public class Network 
{
    /**
        Returns the activity state of the network interface connection.
        @return true if active connection is detected on the network interface connection
    */
    public static boolean isActive() {
        // Public wrapper around the native network activity check.
        return netActive();
    }
    
    /**
     * Native network activity query.
     */
    private static native boolean netActive();
}

package com.dallelor.system;

/** Time and Timebase manipulation and retrieval methods.
*/
public final class Timebase 
{
    /**
     * Throwing keeps the class uninstantiable even through reflection.
     */
    private Timebase() throws Exception {
        throw new Exception();
    }
    
    /** Returns the system uptime quanta.
        @return the number of milliseconds since the system booted
    */
    public static native long uptimeMillis();

    /** Returns the system uptime quanta in microseconds..
        @return the number of microseconds since the system booted
    */
    public static native long uptimeMicros();

    /**
        Returns the system timezone string.
        @return the current system timezone string
    */
    public static native String getTimeZone();
    
    /**
        Gets the current system time as a milliseconds count starting 
        from the UNIX EPOCH, 1970-01-01 00:00:00 UTC.
        @return the time in milliseconds from the UNIX EPOCH
    */
    public static native long currentTimeMillis();
    
    /**
        Gets the current hardware time as a milliseconds count starting 
        from the UNIX EPOCH, 1970-01-01 00:00:00 UTC.
        @return the time in milliseconds from the UNIX EPOCH
    */
    public static native long currentTimeRTC();
    
    /**
        Sets the current system time as a milliseconds count starting 
        from the UNIX EPOCH, 1970-01-01 00:00:00 UTC.
        @param time the new time value in millisedonds from the UNIX EPOCH
    */
    public static native void setCurrentTime(long time);
    
    /**
        Gets the current clock time offset as a milliseconds count from the UTC time.
        @return the amount of time from UTC for the ssytem clock offset
    */
    public static native long currentTimeOffset();
    
    /** Returns if the current time is daylight savings time for the located represented by the specified time zone.
        @param timemsec the time in milliseconds from the UNIX EPOCH
        @param tz the time zone to check for daylight savings time values
        @return true if the specified time represents the date/time is during daylight savings time
    */
    public static boolean isDST(long timemsec, String tz) {
        // A null tz throws; the zone name is passed as default charset bytes.
        return tz_isDST(timemsec, tz.getBytes());
    }
    
    /**
     * Native DST check for the given time and zone.
     */
    private static native boolean tz_isDST(long timemsec, byte[] tz);    
    
    /** Returns the name for the desingated daylight savings time zone for this time zone.
        @param tz the time zone to check for daylight savings time values
        @return the name of the timezone if daylight savings time values are observed at this location
    */
    public static String getDSTTimeZone(String tz) {
        // A null tz throws.
        return tz_DSTnam(tz.getBytes());
    }
    
    /**
     * Returns the DST zone name, as the native side gives it.
     */
    private static native String tz_DSTnam(byte[] tz);    
    
    /**
        Converts a time value giving as NTP time value to an UNIX EPOCH time value.
        @param ntptimemsec the NTP time value in milliseconds
        @return a UNIX EPOCH time value in milliseconds
    */
    public static native long convertFromNTP(long ntptimemsec);
    
    /**
        Converts a time value giving as UNIX EPOCH time to a NTP time value.
        @param timemsec the UNIX EPCH time value in milliseconds
        @return a NTP time value in milliseconds
    */
    public static native long convertToNTP(long timemsec);
}

/*
 * Base class for time zones that keeps the zone ID and builds concrete zones from native tables.
 * getTimeZone asks the native loader for a rule array, converts its units and day rules, and wraps
 * the result in a SimpleTimeZone. getDefault resolves the system zone name through getTimeZone
 * once and caches it under the class lock; setDefault replaces that cached zone.
 */
package java.util;

import com.dallelor.system.Timebase;

public abstract class TimeZone implements Cloneable {

    static final TimeZone NO_TIMEZONE = null;

    private String ID = null;

    public Object clone() throws CloneNotSupportedException {
        final TimeZone result = (TimeZone) super.clone();
        result.setID(this.ID);
        return result;
    }

    public static String[] getAvailableIDs() {
        return TimeZone.tz_getAvailableIDs();
    }

    private native static String[] tz_getAvailableIDs();

    public static String[] getAvailableIDs(int rawOffset) {
        // The offset arrives in milliseconds and the native takes whole minutes, so 19800000
        // becomes 330; the integer division truncates.
        return TimeZone.tz_getOffsetIDs(rawOffset / (60 * 1000));
    }

    private native static String[] tz_getOffsetIDs(int rawOffsetMinutes);

    private static TimeZone defaultTimeZone;

    public synchronized static TimeZone getDefault() {
        if (null == TimeZone.defaultTimeZone) {
            final String defaultTZID = Timebase.getTimeZone();
            if (null != defaultTZID) {
                defaultTimeZone = getTimeZone(defaultTZID);
                if (null != defaultTimeZone)
                    return defaultTimeZone;
                // Fall back to interpreting the ID as an hour offset
                try {
                    // A zone built here is returned without being stored in defaultTimeZone, so
                    // the next call repeats the lookup. For example, "5" gives 18000000 ms, while
                    // a non-numeric name throws and ends in GMT.
                    return new SimpleTimeZone((new Integer(defaultTZID)).intValue() * 3600 * 1000,
                            defaultTZID);
                } catch (Exception e) {
                }
            }
            TimeZone.defaultTimeZone = getTimeZone("GMT");
        }
        return TimeZone.defaultTimeZone;
    }

    public String getID() {
        return this.ID;
    }

    public abstract int getOffset(int era, int year, int month, int day_in_month, int day, int millis);

    public abstract int getRawOffset();

    public synchronized static TimeZone getTimeZone(String ID) {
        // The native array is read as the raw offset, then the DST start month, day, day-of-week
        // and time, then the same four values for the end, in the SimpleTimeZone argument order
        // used below. A null result means the ID is unknown.
        int[] time_zone = tz_load(ID.getBytes());

        if (time_zone == null) {
            return null;
        }

        // Convert offsets to ms
        time_zone[0] *= 60 * 1000;
        time_zone[4] *= 60 * 1000;
        time_zone[8] *= 60 * 1000;

        // Convert months to 0-bound
        time_zone[1]--;
        time_zone[5]--;

        // Normalize the day / day-of-week rule encoding for SimpleTimeZone.
        if (time_zone[2] < 0) {
            time_zone[2] = -1;
            time_zone[3] = time_zone[3] < 0 ? time_zone[3] : -time_zone[3];
        } else if (time_zone[3] < 0) {
            time_zone[2] = -time_zone[2];
        } else {
            time_zone[3] = -time_zone[3];
        }
        if (time_zone[6] < 0) {
            time_zone[6] = -1;
            time_zone[7] = time_zone[7] < 0 ? time_zone[7] : -time_zone[7];
        } else if (time_zone[7] < 0) {
            time_zone[6] = -time_zone[6];
        } else {
            time_zone[7] = -time_zone[7];
        }

        return new SimpleTimeZone(
                          time_zone[0], ID,
                          // DST start
                          time_zone[1], time_zone[2], time_zone[3], time_zone[4],
                          // DST end
                          time_zone[5], time_zone[6], time_zone[7], time_zone[8]);
    }
    
    private native static int[] tz_load(byte[] tz);

    public abstract boolean inDaylightTime(Date date);

    public synchronized static void setDefault(TimeZone newDefault) {
        TimeZone.defaultTimeZone = newDefault;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public abstract void setRawOffset(int offsetMillis);

    public abstract boolean useDaylightTime();
}

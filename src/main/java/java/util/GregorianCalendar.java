package java.util;

import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Timebase;

public class GregorianCalendar
	extends Calendar
{
// Era constants
public static final int BC = 0;
public static final int AD = 1;
/**
 * Least maximum per field, indexed by field number (17 entries). It is shared by all instances and
 * filled by the first constructor.
 */
private static int[] lMaxVals = null;  // max values
/**
 * Order in which the fields were set: set(int, int) gives a field the next value of nextStamp,
 * computeFields marks every field 1.
 */
private int[] stamp = new int[FIELD_COUNT];
private int nextStamp = 2;

public GregorianCalendar()
	{
	this(TimeZone.getDefault(), Locale.getDefault());
	}

public GregorianCalendar(int year, int month, int day)
	{
	this(TimeZone.getDefault(), Locale.getDefault());
	clear();
	set(year, month, day);
	fields[ERA] = AD;
	isSet[ERA] = true;
	}

public GregorianCalendar(int year, int month, int day, int hour, int minute)
	{
	this(TimeZone.getDefault(), Locale.getDefault());
	clear();
	fields[ERA] = AD;
	set(year, month, day, hour, minute);
	isSet[ERA] = true;
	}

public GregorianCalendar(int year, int month, int day, int hour,
	int minute, int second)
	{
	this(year, month, day, hour, minute);
	fields[SECOND] = second;
	isSet[SECOND] = true;
	}

public GregorianCalendar(Locale locale)
	{
	this(TimeZone.getDefault(), locale);
	}

public GregorianCalendar(TimeZone timezone)
	{
	this(timezone, Locale.getDefault());
	}

public GregorianCalendar(TimeZone timezone, Locale locale)
	{
	super(timezone, locale);
	if (lMaxVals == null)
		{
		lMaxVals = new int[] {1, 5000000, 11, 53, 4, 28, 365,
			7, 4, 1, 11, 23, 59, 59, 999, 43200000, 3600000};
		}
	setTimeInMillis(Timebase.currentTimeMillis());
	}

public void set(int field, int value)
	{
	super.set(field, value);
	stamp[field] = nextStamp++;
	}

/**
 * A copy gets its own stamps, so that setting its fields leaves this calendar's order alone.
 */
public Object clone()
	{
	GregorianCalendar copy = (GregorianCalendar) super.clone();
	copy.stamp = (int[]) stamp.clone();
	return copy;
	}

/**
 * Moves the field by amount, carrying into the larger fields. Day and week fields move the time by
 * whole days, keeping the wall clock across a DST change; time fields move the time itself by their
 * unit; months and years carry into the year here, since computeTime carries only months of 12 or
 * more, and keep the day within the new month; the rest go through set, which computeTime
 * renormalises.
 */
public void add(int field, int amount)
	{
	int days = field == DATE || field == DAY_OF_YEAR || field == DAY_OF_WEEK ? amount :
		field == WEEK_OF_YEAR || field == WEEK_OF_MONTH ||
			field == DAY_OF_WEEK_IN_MONTH ? amount * 7 : 0;
	long unit = field == MILLISECOND ? 1 : field == SECOND ? 1000 : field == MINUTE ? 60000 :
		field == HOUR_OF_DAY || field == HOUR ? 3600000 : field == AM_PM ? 43200000 : 0;

	if (days != 0)
		{
		int dstOffset = get(DST_OFFSET);

		setTimeInMillis(getTimeInMillis() + days * 86400000L);
		setTimeInMillis(getTimeInMillis() + dstOffset - get(DST_OFFSET));
		}
	else if (unit != 0)
		setTimeInMillis(getTimeInMillis() + amount * unit);
	else if (field == MONTH || field == YEAR)
		{
		int month = get(MONTH) + (field == YEAR ? amount * 12 : amount);
		int year = get(YEAR), day = get(DATE);

		set(YEAR, year + (month < 0 ? (month - 11) / 12 : month / 12));
		set(MONTH, (month % 12 + 12) % 12);
		if (day > getActualMaximum(DATE))
			set(DATE, getActualMaximum(DATE));
		}
	else
		set(field, get(field) + amount);
	}

/**
 * Any argument that is not a GregorianCalendar, including null, gives false.
 */
public boolean after(Object when)
	{
	try
		{
		GregorianCalendar cIn = (GregorianCalendar) when;

		if (getTimeInMillis() <= cIn.getTimeInMillis())
			return false;
		}

	catch (Exception e)
		{
		return false;
		}

	return true;
	}

public boolean before(Object when)
	{
	try
		{
		GregorianCalendar cIn = (GregorianCalendar) when;

		if (getTimeInMillis() >= cIn.getTimeInMillis())
			return false;
		}

	catch (Exception e)
		{
		return false;
		}

	return true;
	}

/**
 * Uses Zeller's Congruence to determine the day of the week
 * for the Gregorian Calendar.
 */
private static int calculateDayOfWeek(int month, int day, int year)
	{
	if (month <= 2)
		{
		month += 12;
		year--;
		}

	int cent = year / 100;
	year %= 100;
	int dayOfWeek = (day + (month + 1) * 26 / 10 +
			year + year / 4 + (cent / 4) -
				(cent << 1)) % 7;

	if (dayOfWeek < 0)
		dayOfWeek += 7;

	return (dayOfWeek == 0 ? 7 : dayOfWeek);
	}

/**
 * Converts a time in milliseconds to the era, year, month, day of
 * month, day of week, day of year and week fields via the Julian
 * Day Number.
 */
private void caldat(long lTime)
	{
	synchronized (this)
		{
		// The epoch-day count is offset to a Julian Day Number. Negative times move to the earlier
		// day instead of truncating toward zero, so -1 ms gives day -1.
		long JDN = (lTime < 0 ?
			2440588L + (lTime - 86399999L) / 86400000L :
			2440588L + lTime / 86400000L);
		long jd, gyc, z, e, m, f;

		// Gregorian correction after the 1582 calendar reform
		if (lTime >= -12219292800000L)
			{
			z = (4 * JDN - 7468865L) / 146097;
			jd = JDN + 1525 + z - z / 4;
			}
		else
			jd = JDN + 1524;

		e = (long) (6680 + (((float) ((jd - 2439870) << 2) -
			488.4) / 1461.0));
		gyc = 1461 * e / 4;
		m = 10000 * (jd - gyc) / 306001;
		f = (int) (jd - gyc - (306001 * m / 10000));
		int month = (int) m - 1;
		int year;

		if ((month = (month - 1) % 12) < 0)
			month = -month;

		year = (int) (e - 4715);

		if (month > 1)
			year--;

		int[] cal = fields;
	    // For an epoch JDN this gives 4, plus 1 below: 5, Thursday.
	    int dayOfWeek = (int) ((JDN + 1) % 7);
		boolean[] sFlag = isSet;

		if (year <= 0)
			{
			cal[ERA] = BC;
			cal[YEAR] = 1 - year;
			}
		else
			{
			cal[ERA] = AD;
			cal[YEAR] = year;
			}

		cal[MONTH] = month;
		cal[DAY_OF_MONTH] = (int) f;

		cal[DAY_OF_WEEK] = dayOfWeek += dayOfWeek < 0 ? 8 : 1;

		int day_of_year = 0;
		int n;

		// two bits per month hold the days beyond 28
		for (n = 0; n < month; n++)
			day_of_year += 28 | ((15662003 >> (n << 1)) & 3);

		// The leap day is counted only in months after February.
		if (!(month > 1 && leapYear(year)))
			day_of_year += (f);
		else
			day_of_year += (f + 1);

		cal[DAY_OF_YEAR] = day_of_year;

		cal[WEEK_OF_YEAR] = getWeekNumber(day_of_year, dayOfWeek);
		cal[WEEK_OF_MONTH] = getWeekNumber((int) f, dayOfWeek);
		cal[DAY_OF_WEEK_IN_MONTH] = (int) (f - 1) / 7 + 1;

		sFlag[ERA] = true;
		sFlag[YEAR] = true;
		sFlag[MONTH] = true;
		sFlag[DAY_OF_MONTH] = true;
		sFlag[DAY_OF_WEEK] = true;
		sFlag[DAY_OF_YEAR] = true;
		sFlag[WEEK_OF_YEAR] = true;
		sFlag[WEEK_OF_MONTH] = true;
		sFlag[DAY_OF_WEEK_IN_MONTH] = true;
		}
	}

protected void computeFields()
	{
	synchronized (this)
		{
		/*
		 * This routine is similar to 'caldat', except it also
		 * calculates the milliseconds, seconds, minutes, hours,
		 * a.m./p.m. and DST offset.
		 */

		int[] cal = fields;
		int rawOffset = getTimeZone().getRawOffset();
		// Fields are worked out on local standard time. DST is added after, since it depends on
		// those local fields.
		long lTime = time + rawOffset;
		int millis, dstOffset;

		caldat(lTime);
		millis = (int) (lTime % 86400000L);

		if (millis < 0)
			millis += 86400000;

		dstOffset = getTimeZone().getOffset(cal[ERA],
				cal[YEAR], cal[MONTH],
				cal[DAY_OF_MONTH], cal[DAY_OF_WEEK], millis)
			- rawOffset;

		if ((millis += dstOffset) >= 86400000)
			{
			// Daylight saving time moved past midnight.

			caldat(lTime + dstOffset);
			millis -= 86400000;
			}

		int hours, minutes;

		cal[MILLISECOND] = millis % 1000;
		cal[SECOND] = (millis /= 1000) % 60;
		cal[MINUTE] = (minutes = millis / 60) % 60;
		cal[HOUR_OF_DAY] = hours = minutes / 60;
		cal[AM_PM] = hours / 12;
		cal[HOUR] = hours % 12;
		cal[ZONE_OFFSET] = rawOffset;
		cal[DST_OFFSET] = dstOffset;

		// Marks all fields as set, with the lowest stamp.
		for (int i = 0; i < FIELD_COUNT; i++)
			{
			isSet[i] = true;
			stamp[i] = 1;
			}
		}
	}

protected void computeTime()
	{
	synchronized (this)
		{
		int[] cal = fields;
		boolean renormalise = false;
		boolean[] sFlag = isSet;
		int leapAdjust, date = 0, month = 0, days, minutes = 0,
			hour = 0, milliseconds = 0, seconds = 0;

		int year = 1970;

		if (sFlag[YEAR])
			year = cal[YEAR];

		if (sFlag[ERA] && cal[ERA] == BC)
			year = 1 - year;

		if (sFlag[MONTH])
			month = cal[MONTH];

		if (sFlag[DATE])
			date = cal[DATE];

		// DAY_OF_YEAR wins only when it was stamped later than both MONTH and DATE. It then counts
		// days from January.
		if (sFlag[DAY_OF_YEAR])
			{
			if (stamp[DAY_OF_YEAR] > stamp[MONTH] &&
					stamp[DAY_OF_YEAR] > stamp[DATE])
				{
				date = cal[DAY_OF_YEAR];
				month = 0;
				}
			}

		// A day outside 1..28, which may lie past its month's end, or a time of day outside 0..24 h,
		// makes caldat renormalise the fields from the computed time, as getOffset takes only a
		// real date and time of day.
		renormalise = date < 1 || date > 28;

		if (sFlag[MINUTE])
			minutes = cal[MINUTE];

		if (stamp[HOUR_OF_DAY] > stamp[HOUR])
			hour = cal[HOUR_OF_DAY];
		else if (sFlag[HOUR])
			{
			hour = cal[HOUR];
			if (cal[AM_PM] == 1)
				hour += hour != 12 ? 12 : 0;
			else hour = hour == 12 ? 0 : hour;
			}
		else if (sFlag[HOUR_OF_DAY])
			hour = cal[HOUR_OF_DAY];

		if (sFlag[SECOND])
			seconds = cal[SECOND];

		if (sFlag[MILLISECOND])
			milliseconds = cal[MILLISECOND];

		if (month >= 12)
			{
			year += (month / 12);
			month = month % 12;
			}

		leapAdjust = month > 1 && leapYear(year) || date == 0 ? 0 : -1;

		// days before the month: 30 per month plus a 3-bit correction
		days = 30 * month + (int) ((48929247761L >> (month * 3)) & 7) - 1;

		year -= 1970;
		// The leap days of past years are counted from 1970, less the century years that are not
		// leap years. For 1973, year = 3 gives 3*365 + 1 = 1096 days; for 2101, 131*365 + 33 - 1 days.
		days += year * 365 + ((year + 1) >> 2) - (year + 1969) / 100 + (year + 1969) / 400 + 15 +
			date + leapAdjust;

		date = hour * 3600000 + minutes * 60000 + seconds * 1000 + milliseconds;

		if (date < 0 || date >= 86400000)
			renormalise = true;

		time = days * 86400000L + date;

		if (renormalise)
			{
			caldat(time);
			year = cal[YEAR];
			month = cal[MONTH];
			date = (int) ((time % 86400000L + 86400000L) % 86400000L);
			}
		else
			{
			cal[DAY_OF_WEEK] = calculateDayOfWeek(cal[MONTH] + 1, cal[DATE], cal[YEAR]);
			year += 1970;
			}

		date = getTimeZone().getOffset(sFlag[ERA] ? cal[ERA] : AD, year, month,
			cal[DAY_OF_MONTH], cal[DAY_OF_WEEK], date);

		cal[DST_OFFSET] = date - getTimeZone().getRawOffset();
		// The fields are local wall time, so the zone and DST offset is removed to get UTC.
		time -= date;
		}
	}

public boolean equals(Object object)
	{
	try
		{
		if (!(object instanceof GregorianCalendar))
			return false;

		GregorianCalendar gc = (GregorianCalendar) object;
		int length = fields.length;

		if (!ArrayUtils.arrayComp(fields, 0, gc.fields, 0, length))
			return false;

		// Time zones must be the same object, not merely equal.
		if (getTimeInMillis() != gc.getTimeInMillis() ||
				getFirstDayOfWeek() != gc.getFirstDayOfWeek() ||
				getTimeZone() != gc.getTimeZone() ||
				getMinimalDaysInFirstWeek() != gc.getMinimalDaysInFirstWeek())
			{
			return false;
			}

		return true;
		}

	catch (Exception e)
		{
		}

	return false;
	}

public int getGreatestMinimum(int field)
	{
	return getMinimum(field);  // same
	}

public int getLeastMaximum(int field)
	{
	return lMaxVals[field];
	}

public int getMaximum(int field)
	{
	// Adds a 2-bit per-field allowance to the least maximum.
	return lMaxVals[field] + ((1187392 >> (field << 1)) & 3);
	}

public int getMinimum(int field)
	{
	return (field == DAY_OF_WEEK_IN_MONTH ? -1 :
		(field == ZONE_OFFSET ? -43200000 :
			(226 >> field) & 1));
	}

/**
 * Counts weeks from the first-day-of-week. A leading partial week counts as week 1 only if it
 * holds at least the minimal days.
 */
private int getWeekNumber(int day_of_year, int day_of_week)
	{
	int delta = (day_of_week - getFirstDayOfWeek() - day_of_year + 1) % 7;

	if (delta < 0)
		delta += 7;

	int weekNum = ((day_of_year + delta - 1) / 7);

	if (7 - delta >= getMinimalDaysInFirstWeek())
		weekNum++;

	return weekNum;
	}

// Get a hashcode for the Calendar.

synchronized public int hashCode()
	{
	// Uses only values that equals also compares, so equal calendars hash alike.
	return getFirstDayOfWeek() ^ getMinimalDaysInFirstWeek();
	}

/**
 * Returns true if this is a leap year or false if it is not.
 */
private boolean leapYear(int year)
	{
	if (year % 400 == 0)
		return true;

	if ((year % 100) == 0)
		return false;

	return ((year & 3) == 0);
	}

/**
 * At either end of the field's range the value wraps to the other end, so the larger fields keep
 * their values.
 */
public void roll(int field, boolean up)
	{
	int value = get(field), min = getMinimum(field), max = getActualMaximum(field);

	add(field, up ? (value < max ? 1 : min - max) : (value > min ? -1 : max - min));
	}

}

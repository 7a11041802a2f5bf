/*
 * Holds a moment as milliseconds inside a Calendar and exposes it through the older year-from-1900
 * date API. Constructors fill the calendar from the clock, from field values, from milliseconds or
 * from parsed text; getters and setters read and write single calendar fields. The static parse
 * method tokenizes free-form date text into a year, month, day, time and zone, then builds the
 * milliseconds through a GregorianCalendar. myFormat renders the fields in a local layout or a GMT
 * layout.
 */
package java.util;

import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Timebase;

public class Date
	implements Cloneable
{
	/**
	 * Every constructor creates this calendar, and every accessor reads or writes it, so it is
	 * never null after construction.
	 */
	private transient Calendar gCal;

public Date()
	{
	this(Timebase.currentTimeMillis());
	}

public Date(int year, int month, int day)
	{
	this(year, month, day, 0, 0, 0);
	}

public Date(int year, int month, int day, int hour, int minute)
	{
	this(year, month, day, hour, minute, 0);
	}

public Date(int year, int month, int day, int hour, int minute, int second)
	{
	// The year counts from 1900 and the month from 0, so (99, 11, 31) becomes 31 December 1999, at
	// midnight when the time is omitted.
	gCal = new GregorianCalendar(year + 1900, month, day, hour, minute, second);
	}

public Date(long date)
	{
	gCal = new GregorianCalendar();
	gCal.setTimeInMillis(date);
	}

public Date(String sDate)
	throws IllegalArgumentException
	{
	gCal = new GregorianCalendar();
	gCal.setTimeInMillis(parse(sDate));
	}

public static long UTC(int year, int month, int date,
		int hour, int minute, int second)
	{
	// Working in GMT keeps the result independent of the default time zone.
	GregorianCalendar myCal = new GregorianCalendar(
		TimeZone.getTimeZone("GMT"));

	myCal.clear();  // clean up any leftovers
	myCal.set(year + 1900, month, date, hour, minute, second);

	return myCal.getTimeInMillis();
	}

public boolean after(Date when)
	{
	return gCal.getTimeInMillis() > when.getTime();
	}

public boolean before(Date when)
	{
	return gCal.getTimeInMillis() < when.getTime();
	}

public boolean equals(Object obj)
	{
	return obj != null && obj instanceof Date &&
		getTime() == ((Date) obj).getTime();
	}

public int getDate()
	{
	return gCal.get(Calendar.DATE);
	}

public int getDay()
	{
	// Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday, matching
	// day_table in myFormat.
	return gCal.get(Calendar.DAY_OF_WEEK) - 1;
	}

public int getHours()
	{
	return gCal.get(Calendar.HOUR_OF_DAY);
	}

public int getMinutes()
	{
	return gCal.get(Calendar.MINUTE);
	}

public int getMonth()
	{
	return gCal.get(Calendar.MONTH);
	}

public int getSeconds()
	{
	return gCal.get(Calendar.SECOND);
	}

public long getTime()
	{
	return gCal.getTimeInMillis();
	}

public int getTimezoneOffset()
	{
	// Gives minutes west of GMT: a zone at -5 h with no DST yields -(-18000000 / 60000) = 300.
	return -((gCal.get(Calendar.ZONE_OFFSET) +
		gCal.get(Calendar.DST_OFFSET)) / 60000);
	}

public int getYear()
	{
	return gCal.get(Calendar.YEAR) - 1900;
	}

public int hashCode()
	{
	long lTime = getTime();
	// Folds the high and low 32 bits of the milliseconds, so dates that are equal by getTime hash
	// alike.
	return (int) (lTime ^ (lTime >>> 32));
	}

/**
 * Type 1 produces "Mon Jan 05 13:04:09 EST 1998" in the calendar's own zone; type 2 produces "5
 * Jan 1998 18:04:09 GMT".
 */
private String myFormat(int type)
	{
	String month_table = "JanFebMarAprMayJunJulAugSepOctNovDec";
	String day_table = "SunMonTueWedThuFriSat";
	String timeZone = null;
	Calendar lCal = gCal;
	int i, hms[] = new int[3];

	// A GMT copy gives GMT field values without altering gCal.
	if (type == 2)
		{
		lCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		lCal.setTimeInMillis(gCal.getTimeInMillis());
		}

	timeZone = lCal.getTimeZone().getID();

	// See if the timezone has a daylight savings version and if the
	// calendar is currently in daylight savings time.  If so, set
	// the string to the current time zone name.

	String dstzone = Timebase.getDSTTimeZone(timeZone);

	if (dstzone.length() > 0 && Timebase.isDST(gCal.getTimeInMillis(),
			timeZone))
			timeZone = dstzone;

	if (timeZone == null)
		timeZone = "";
	else
		timeZone += " ";

	// Each name is 3 characters, so index times 3 is its start: March (2) gives "Mar" at 6..9.
	int month = lCal.get(Calendar.MONTH) * 3;
	int dayOfWeek = (lCal.get(Calendar.DAY_OF_WEEK) - 1) * 3;
	int date = lCal.get(Calendar.DATE);
	int year = lCal.get(Calendar.YEAR);
	String sMonth = month_table.substring(month, month + 3);
    StringBuilder sbTime = new StringBuilder();

	hms[0] = lCal.get(Calendar.HOUR_OF_DAY);
	hms[1] = lCal.get(Calendar.MINUTE);
	hms[2] = lCal.get(Calendar.SECOND);

	if (type == 1)
	    sbTime.append(day_table.substring(dayOfWeek, dayOfWeek + 3));
	else
		sbTime.append(date);

	sbTime.append(' ');
	sbTime.append(sMonth);
	sbTime.append(' ');

	if (type == 1)
		{
		if (date < 10)
			sbTime.append('0');

		sbTime.append(date);
		}
	else
		sbTime.append(year);

	sbTime.append(' ');

	for (i = 0; i < 3; i++)
		{
		if (hms[i] < 10)
			sbTime.append('0');

		sbTime.append(hms[i]);

		if (i < 2)
			sbTime.append(':');
		else
			sbTime.append(' ');
		}

	if (type == 1)
		{
		sbTime.append(timeZone);
		sbTime.append(year);
		}
	else
		sbTime.append("GMT");

	return sbTime.toString();
	}

/**
 * part is filled token by token, and the position of each number relative to its delimiters
 * decides which slot it takes.
 */
public static long parse(String dateString) throws IllegalArgumentException
	{
	String s = dateString.toUpperCase();
	TimeZone myTZ = null;

	// part holds year, month, day, hour, minute, second, millisecond;
	// -1 means not given.
	int pos0, pos1, part[] = {-1, -1, -1, -1, -1, -1, -1};
	char[] chars = s.toCharArray();
	char c;

	while ((pos0 = s.indexOf('(')) != -1)
		{
		int numParens = 1;

		// When the loop ends, pos1 is one past the matching ')', so nested groups are removed
		// whole.
		for (pos1 = pos0 + 1; numParens != 0; pos1++)
			{
			if (pos1 == chars.length)
				{
				throw new IllegalArgumentException(
					"bad paren grouping");
				}
			if (chars[pos1] == ')')
				numParens--;
			if (chars[pos1] == '(')
				numParens++;
			}

		// A comment group may not follow a digit, nor sit between an
		// upper case alpha A-Z and a digit or upper case alpha.

		if (pos0 > 0 && pos1 < chars.length)
			{
			c = chars[pos0 - 1];

			if (c >= '0' && c <= '9')
				{
				throw new IllegalArgumentException(
					"group follows digit");
				}

			if (c >= 'A' && c <= 'Z' && ((c = chars[pos1]) >= '0'
					&& c <= '9' || c >= 'A' && c <= 'Z'))
				{
				throw new IllegalArgumentException("group embedded");
				}
			}

		// chars is rebuilt so that later indexes stay aligned with s.
		s = s.substring(0, pos0) + s.substring(pos1);
		chars = s.toCharArray();
		}

	for (pos0 = 0; pos0 < chars.length; pos0++)
		{
		c = chars[pos0];

		// Allows '+' through ':' (digits and + , - . / :), upper-case letters, and tab through
		// space.
		if ((c < '+' || c > ':') &&
				(c < 'A' || c > 'Z') &&
				(c < 9 || c > 32))
			{
			throw new IllegalArgumentException("illegal characters");
			}
		}

	StringTokenizer st = new StringTokenizer(s, "\t\n\r:,/+-. ");
	// Each entry takes 3 bytes, and a trailing space means only 2 are compared: entries 0-1 are AM
	// and PM, 2-13 the months, 14-16 GMT, UT and UTC, 17-20 the standard zones, 21-24 the daylight
	// zones.
	byte[] tz = "AM PM JA FE MA AP MAYJUNJULAU SE OC NO DE ".
		concat("GMTUT UTCESTCSTMSTPSTEDTCDTMDTPDT").getBytes();
	int offset = -1;

	pos0 = 0;
	pos1 = tz.length / 3;

	while (st.hasMoreTokens())
		{
		char pre, lastc;
		int i, limit;

		String token = st.nextToken();	// get the next token in line

		// Searching from the end of the previous token finds this occurrence, so pre and the
		// following character are its real neighbours.
		i = s.indexOf(token, pos0);
		c = chars[i];

		if (i == 0)
			pre = 32;
		else
			pre = chars[i - 1];

		// See if the token is a number.

		if (c >= '0' && c <= '9')
			{
			int number, j;

			for (j = i + 1, number = c - '0', limit =
					i + token.length(); j < limit &&
					(c = chars[j++]) >= '0' && c <= '9';)
				{
				number = number * 10 + c - '0';
				}

			j = limit - i;	// length of the token

			if (limit < chars.length)
				c = chars[limit];

			// lastc is the character after the token, or the token's last digit at the end of the
			// string.
			lastc = c;

			// This section of code does the string-to-integer
			// conversions of the time/date based on the
			// delimiter.

			if (pre == '+' || pre == '-')
				{
				if (part[0] == -1)
					{
					if (part[2] == -1)
						part[2] = number;
					else
						part[0] = number;
					}
				else
					{
					// Values under 24 are hours; larger ones are hhmm, so "-0500" gives -(5 *
					// 3600000) = -18000000.
					offset = number < 24 ?
						number * 60 * 60000 :
						(number / 100) * 60 * 60000 +
						(number % 100) * 60000;
					if (pre == '-' && offset != -1)
						offset = -offset;
					}
				}
			else if (pre == '.')
				{
				if (part[6] == -1)
					{
					if (part[5] == -1 || j != 3 && j != 6)
						{
						throw new IllegalArgumentException(
							"bad millisecond format");
						}
					if (j == 3)
						part[6] = number;
					else part[6] = (number +
						500) / 1000;
					}
				}
			else if (number > 70 && pre != ':' &&
					part[0] == -1)
				{
				part[0] = number;
				}
			else if (lastc == ':')
				{
				if (part[2] == -1)
					throw new IllegalArgumentException("6");

				// Load the time values into the table.

				if (part[3] == -1)
					part[3] = number;
				else if (part[4] == -1)
					part[4] = number;
				}
			else if (lastc == '/')
				{
				if (part[1] == -1)
					part[1] = number - 1;
				else if (part[2] == -1)
					part[2] = number;
				}
			else if (part[1] == -1 && pre != ':')
				part[1] = number - 1;
			else if (part[2] == -1 && pre != ':')
				part[2] = number;
			else if (part[0] == -1 && pre != ':')
				part[0] = number;
			else if (part[3] == -1)
				throw new IllegalArgumentException("unrecognized time format");
			else if (part[4] == -1)
				part[4] = number;
			else if (part[5] == -1)
				part[5] = number;
			}
		else if (c >= 'A' && c <= 'Z')
			{
			// Twice the entry count can never be an index, so it marks "no match".
			int match = pos1 << 1;	// no match yet
			byte ba[] = token.getBytes();

			for (int j = 0; j < pos1; j++)
				{
				int k = j * 3;
				if (ArrayUtils.arrayComp(ba, 0, tz, k, tz[k + 2] ==
						32 ? 2 : 3))
					{
					if (j < 2)
						{
						// AM or PM must follow an hour of 1 to 12: PM adds 12 to hours 1-11, and
						// 12 AM becomes 0.
						if (part[3] == 0 ||
							part[3] == -1 ||
							part[3] > 12)
							{
							throw new IllegalArgumentException(
								"bad hours for AM");
							}
						else if (part[3] < 12)
							part[3] += 12 * j; // AM PM adjust
						else if (part[3] == 12 && j == 0)
							part[3] = 0;
						}
					else if (j <= 13)
						{
						// A bare number already taken as the month is the day.
						if (part[1] != -1 && part[2] == -1)
							part[2] = part[1] + 1;
						part[1] = j - 2;            // Month
						}
					else if (j >= 14 && j <= 16)
						{
						myTZ = TimeZone.getTimeZone("GMT");
						}
					else
						{
						int rawOffset;

						// EST (17) gives (12 - 17) = -5 h and PDT (24) gives (17 - 24) = -7 h; the
						// zone is looked up under its standard name with this raw offset, and any
						// numeric offset is dropped.
						rawOffset = ((j >= 21 ? 17 : 12) - j) *
							60 * 60000;
						myTZ = TimeZone.getTimeZone(
							new String(tz, j * 3, 3).replace('D', 'S'));
						myTZ.setRawOffset(rawOffset);
						offset = -1;
						}
					match = j;
					}
				// Scanning stops three entries past the last match.
				if (j == match + 3)     // Speed up the checking
					j = pos1;           // Terminate loop
				}

			// An unmatched word is ignored only if its first two letters are listed, as "MONDAY"
			// through "MO"; otherwise parsing fails.
			if (match == pos1 << 1 && (token.length() <= 1 ||
				"CD CS ED ES FR GM MD MO MS PD PS SA SU TH TU UT WE".
							indexOf(token.substring(0, 2)) == -1))
				{
				throw new IllegalArgumentException("9");
				}
			}

		lastc = c;
		pos0 = i + token.length();
		}

	// Month and day are required; the time fields default to zero.
	if (part[1] == -1 || part[2] == -1 || part[4] > 59 || part[5] > 59)
		throw new IllegalArgumentException("cannot interpret date");

	if (part[3] == -1)
		part[3] = 0;	// Hours
	if (part[4] == -1)
		part[4] = 0;	// Minutes
	if (part[5] == -1)
		part[5] = 0;	// Seconds
	if (part[6] == -1)
		part[6] = 0;	// Milliseconds

	// Without a year, the current year is used, or the previous year if the month is later than
	// the current month.
	if (part[0] == -1)  // year not given
		{
		Date now = new Date();

		part[0] = now.getYear() + 1900;

		if (part[1] > now.getMonth())
			part[0]--;
		}

	// If the year is specified as 0-99, then convert the year
	// to between 1980 and 2079.

	if (part[0] < 100)
		part[0] += part[0] < 80 ? 2000 : 1900;

	// A numeric offset is applied to a GMT time; otherwise the named zone or the default zone
	// decides.
	if (offset != -1)
		myTZ = TimeZone.getTimeZone("GMT");
	else
		{
		offset = 0;
		if (myTZ == null)
			myTZ = TimeZone.getDefault();
		}

	GregorianCalendar gc = new GregorianCalendar(myTZ);

	// The six-field set does not take milliseconds, so they are set on their own.
	gc.set(Calendar.MILLISECOND, part[6]);
	gc.set(part[0], part[1], part[2], part[3], part[4], part[5]);

	// Account for the time zone (offset).

	return gc.getTimeInMillis() - offset;
	}

public void setDate(int date)
	{
	gCal.set(Calendar.DATE, date);
	}

public void setHours(int hours)
	{
	gCal.set(Calendar.HOUR_OF_DAY, hours);
	}

public void setMinutes(int minutes)
	{
	gCal.set(Calendar.MINUTE, minutes);
	}

public void setMonth(int month)
	{
	gCal.set(Calendar.MONTH, month);
	}

public void setSeconds(int seconds)
	{
	gCal.set(Calendar.SECOND, seconds);
	}

public void setTime(long time)
	{
	gCal.setTimeInMillis(time);
	}

public void setYear(int year)
	{
	// Like the constructors, the year passed here counts from 1900.
	gCal.set(Calendar.YEAR, year + 1900);
	}

public String toGMTString()
	{
	return myFormat(2);
	}

public String toLocaleString()
	{
	return myFormat(1);
	}

public String toString()
	{
	return myFormat(1);
	}

}

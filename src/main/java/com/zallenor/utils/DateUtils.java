package com.zallenor.utils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Collection of {@link Date} related utilities.
 * 
 */
public class DateUtils {
	/**
	 * Value of 1 milliseconds as <tt>1x10-3</tt>
	 */
	public static final int ONE_MILLIS = 1;

	/**
	 * Value of 1 second in milliseconds as <tt>1x10^3</tt>
	 */
	public static final int ONE_SECOND = 1000;

	/**
	 * Value of 1 minute in milliseconds as <tt>6x10^4</tt>
	 */
	public static final int ONE_MINUTE = 60 * ONE_SECOND;

	/**
	 * Value of 1 hour in milliseconds as <tt>36x10^5</tt>
	 */
	public static final int ONE_HOUR = 60 * ONE_MINUTE;

	/**
	 * Value of 1 day in milliseconds as <tt>864x10^5</tt>
	 */
	public static final int ONE_DAY = 24 * ONE_HOUR;

	/**
	 * Value of 1 week in milliseconds as <tt>6048x10^5</tt>
	 */
	public static final long ONE_WEEK = 7l * 24l * 60l * 60l * 1000l;

	/**
	 * Default simple date format (currently <tt>yyyy/MM/dd</tt>)
	 */
	private final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Default simple date format (currently <tt>yyyy/MM/dd HH:mm:ss</tt>)
	 */
	private final static SimpleDateFormat SIMPLE_DATETIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Compact date format (currently <tt>yyyyMMdd</tt>)
	 */
	private final static SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Compact date time format (currently <tt>yyyyMMddHHmmssSSS</tt>)
	 */
	private final static SimpleDateFormat COMPACT_LONG_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	
	/**
	 * Creates a new instance of DateUtils. Never called
	 */
	private DateUtils() {
	}

	/**
	 * Formats the duration, passed as a millisecond duration, as a string as
	 * <tt>hh:mm:ss.msec</tt>. Hours, minutes and seconds are all two digits
	 * where leading zeros are inserted when necessary. Milliseconds are
	 * expressed as three digits where leading zeros are also inserted when
	 * necessary.
	 * 
	 * @param interval
	 *            milliseconds duration as a long number
	 * @return the passed time, expressed in the format <tt>hh:mm:ss.msec</tt>.
	 */
	public static final String formatDuration(long interval) {
		// Each field is the remainder below the next larger unit, divided by its own unit.
		// Example: 3,723,045 ms gives h=1, m=2, s=3, ms=45, printed "01:02:03.045".
		int ms = (int) (interval % ONE_SECOND);
		int s = (int) (interval % ONE_MINUTE / ONE_SECOND);
		int m = (int) (interval % ONE_HOUR / ONE_MINUTE);
		// Whole days are dropped by the modulo, so hours stay within 0 to 23; 90,000,000 ms (25
		// hours) prints "01:00:00.000". Negative input yields negative fields because Java's %
		// keeps the sign of the dividend.
		int h = (int) (interval % ONE_DAY / ONE_HOUR);

		// Capacity 12 is the exact length of "hh:mm:ss.mmm".
		StringBuilder sb = new StringBuilder(12);
		sb.append(StringUtils.padLeadingZero(h, 2));
		sb.append(':');
		sb.append(StringUtils.padLeadingZero(m, 2));
		sb.append(':');
		sb.append(StringUtils.padLeadingZero(s, 2));
		sb.append('.');
		sb.append(StringUtils.padLeadingZero(ms, 3));

		return sb.toString();
	}

	/**
	 * Extracts the value of specified field from a <tt>Date</tt> object
	 * using a <tt>Calendar</tt> instance.
	 * 
	 * @param date
	 *            a date from which to get the value of the field
	 * @param field
	 *            the field to retrieve a value
	 * @return the value of the specified field
	 * 
	 * @see java.util.Calendar
	 */
	public static final int getDateField(Date date, int field) {
		// Fields are read in the JVM default time zone and locale, so the same Date can give
		// different values on differently configured hosts. A null date throws
		// NullPointerException.
		return getCalendarInstance(date.getTime()).get(field);
	}

	/**
	 * Returns a <tt>Calendar</tt> instance set as a <tt>Date</tt>
	 * expressed as a <tt>Date</tt> object.
	 * 
	 * @param date
	 *            the date to set to the calendar instance
	 * @return a calendar instance set to the specified date or milliseconds
	 * 
	 * @see java.util.Calendar
	 */
	public static final Calendar getCalendarInstance(Date date) {
		return getCalendarInstance(date.getTime());
	}

	/**
	 * Returns a <tt>Calendar</tt> instance set as a <tt>Date</tt>
	 * expressed in milliseconds.
	 * 
	 * @param millisDate
	 *            the date to set to the calendar instance as milliseconds
	 * @return a calendar instance set to the specified date or milliseconds
	 * 
	 * @see java.util.Calendar
	 */
	public static final Calendar getCalendarInstance(long millisDate) {
		// A new Calendar is built per call, so callers may change the returned instance freely; it
		// uses the default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millisDate);

		return calendar;
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified date is in a leap
	 * year.
	 * 
	 * @param date
	 *            a date to be checked for within a leap year
	 * @return <tt>true</tt> if the specified date is in a leap year,
	 *         <tt>false</tt> otherwise
	 * 
	 */
	public static final boolean isLeapYear(Date date) {
		// The year comes from the default time zone, so an instant near midnight on New Year's Eve
		// can fall in either year depending on the host.
		return isLeapYear(getCalendarInstance(date));
	}

	/**
	 * Returns <tt>true</tt> if and only if the calendar is in a leap year.
	 * 
	 * @param calendar
	 *            the calendar instance being checked if it is in a leap year
	 * @return <tt>true</tt> if the calendar is in a leap year,
	 *         <tt>false</tt> otherwise
	 * 
	 */
	public static final boolean isLeapYear(Calendar calendar) {
		return isLeapYear(calendar.get(Calendar.YEAR));
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified year is a leap year.
	 * 
	 * @param year
	 *            the year specified to check if it is a leap year
	 * @return <tt>true</tt> if the specified year is a leap year,
	 *         <tt>false</tt> otherwise
	 * 
	 */
	public static final boolean isLeapYear(int year) {
		// Gregorian rule: divisible by 4, except centuries, unless divisible by 400. Examples:
		// 1996 and 2000 are leap years, 1900 and 2023 are not.
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified date is a valid date.
	 * A valid date is one that could be represented as a java <tt>Date</tt>
	 * 
	 * @param date
	 *            the date to check if it is a valid date.
	 * @return <tt>true</tt> if the specified date is a valid date,
	 *         <tt>false</tt> otherwise.
	 */
	public static final boolean isValidDate(Date date) {
		boolean result = false;

		Calendar calendar = Calendar.getInstance();
		// Non-lenient mode makes getTime throw IllegalArgumentException for out-of-range fields
		// instead of rolling them over; catching that exception is the only path to false. A null
		// date throws NullPointerException from setTime.
		calendar.setLenient(false);
		calendar.setTime(date);

		try {
			calendar.getTime();
			result = true;
		} catch (IllegalArgumentException e) {
			// ignore
		}

		return result;
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified <tt>year</tt>,
	 * <tt>month</tt> and <tt>date</tt> form a valid date. Values for
	 * <tt><b>year</b></tt>, <tt><b>month</b></tt> and <tt><b>date</b></tt>
	 * must match the rules for component fields of standard JAVA
	 * <tt>GREGORIAN</tt> calendar.
	 * <ul>
	 * <li><tt><b>year</b></tt> - any positive value</li>
	 * <li><tt><b>month</b></tt> - zero based (i.e. January has a value of zero)</li>
	 * <li><tt><b>date</b></tt> - from one to the maximum of
	 * days in the month</li>
	 * </ul>
	 * 
	 * @param year
	 *            positive year value
	 * @param month
	 *            zero based month value
	 * @param date
	 *            number of day within the month
	 * @return <tt>true</tt> if the specified <tt>year</tt>, <tt>month</tt>
	 *         and <tt>date</tt> values form a valid standard <tt>GRIGORIAN</tt>
	 *         date specified, <tt>false</tt> otherwise.
	 */
	public static final boolean isValidDate(int year, int month, int date) {
		// Time fields are fixed at midnight, so only year, zero-based month and day decide the
		// result. Example: (2024, 1, 29) is valid and (2023, 1, 29) is not, since month 1 is
		// February.
		return isValidDate(year, month, date, 0, 0, 0);
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified <tt>hour</tt>,
	 * <tt>minute</tt> and <tt>second</tt> form a valid time. Values for
	 * <tt><b>hour</b></tt>, <tt><b>minute</b></tt> and <tt><b>second</b></tt>
	 * must match the rules for components fields of standard JAVA
	 * <tt>GREGORIAN</tt> calendar.
	 * <ul>
	 * <li><tt><b>hour</b></tt> - from 0 to less than 24</li>
	 * <li><tt><b>minute</b></tt> - from 0 to less than 60</li>
	 * <li><tt><b>second</b></tt> - from 0 to less than 60</li>
	 * </ul>
	 * 
	 * @param hour
	 *            specifying the hours
	 * @param minute
	 *            specifying the minutes
	 * @param second
	 *            specifying the seconds
	 * @return <tt>true</tt> if the specified <tt>hour</tt>, <tt>minute</tt>
	 *         and <tt>second</tt> values form a valid standard <tt>GRIGORIAN</tt>
	 *         time specified, <tt>false</tt> otherwise.
	 */
	public static final boolean isValidTime(int hour, int minute, int second) {
		// The date part is held constant, so only hour, minute and second decide the result; (24,
		// 0, 0) or (12, 60, 0) return false.
		return isValidDate(1976, Calendar.FEBRUARY, 7, hour, minute, second);
	}

	/**
	 * Returns <tt>true</tt> if and only if the specified <tt>year</tt>,
	 * <tt>month</tt> and <tt>date</tt> form a valid date. Values for
	 * <tt><b>year</b></tt>, <tt><b>month</b></tt> and <tt><b>date</b></tt>
	 * must match the rules for component fields of standard JAVA
	 * <tt>GREGORIAN</tt> calendar.
	 * <ul>
	 * <li><tt><b>year</b></tt> - any positive value</li>
	 * <li><tt><b>month</b></tt> - zero based (i.e. January has a value of zero)</li>
	 * <li><tt><b>date</b></tt> - from one to the maximum of days in the month</li>
	 * <li><tt><b>hour</b></tt> - from 0 to less than 24</li>
	 * <li><tt><b>minute</b></tt> - from 0 to less than 60</li>
	 * <li><tt><b>second</b></tt> - from 0 to less than 60</li>
	 * </ul>
	 * 
	 * @param year
	 *            positive year value
	 * @param month
	 *            zero based month value
	 * @param date
	 *            number of day within the month
	 * @param hour
	 *            hours component of time
	 * @param minute
	 *            minute component of time
	 * @param second
	 *            second component of time
	 * 
	 * @return <tt>true</tt> if the specified <tt>year</tt>, <tt>month</tt>
	 *         and <tt>date</tt> values form a valid standard <tt>GRIGORIAN</tt>
	 *         date specified, <tt>false</tt> otherwise.
	 * 
	 */
	public static final boolean isValidDate(int year, int month, int date, int hour, int minute, int second) {
		boolean result = true;

		// The calendar starts at the current time; MILLISECOND keeps that value, which cannot
		// affect validity since it is always within 0 to 999. ERA also stays AD, so a year of 0 or
		// below fails.
		Calendar cal = Calendar.getInstance();
		// Without this, out-of-range values would roll over silently, e.g. February 30 becoming a
		// day in March, and every input would look valid.
		cal.setLenient(false);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);

		try {
			// Validation happens here, not in set(): getTime forces the fields to be recomputed,
			// and a non-lenient calendar throws at that point.
			cal.getTime();
		} catch (IllegalArgumentException e) {
			// ignore
			result = false;
		}

		return result;
	}

	/**
	 * Formats date given by using specified date format.
	 * 
	 * @param date
	 *            to be formatted
	 * @param dateFormat
	 *            format string to be used as a pattern
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDate(long date, String dateFormat) {
		// A fresh formatter per call shares no state between threads; the long is boxed and
		// DateFormat treats a Number as epoch milliseconds. A null pattern returns null; an
		// invalid pattern throws IllegalArgumentException.
		return (dateFormat != null) ? new SimpleDateFormat(dateFormat).format(date) : null;
	}

	/**
	 * Formats date given by using specified date format.
	 * 
	 * @param date
	 *            to be formatted
	 * @param dateFormat
	 *            format string to be used as a pattern
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDate(Date date, String dateFormat) {
		// A null date throws NullPointerException here; only a null pattern gives null.
		return formatDate(date.getTime(), dateFormat);
	}

	/**
	 * Formats date given by using specified date formatter.
	 * 
	 * @param date
	 *            to be formatted
	 * @param formatter
	 *            instance to be used to format the date
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDate(Date date, DateFormat formatter) {
		// Same contract: a null date throws, a null formatter returns null.
		return formatDate(date.getTime(), formatter);
	}

	/**
	 * Formats date given by using specified date formatter.
	 * 
	 * @param date
	 *            to be formatted
	 * @param formatter
	 *            instance to be used to format the date
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDate(long date, DateFormat formatter) {
		String formattedDate = null;
		if (formatter != null) {
			// DateFormat instances keep mutable internal state, so the shared static formats are
			// locked per call. This only protects them if every other user of the same formatter
			// also locks on it.
			synchronized (formatter) {
				formattedDate = formatter.format(date);
			}
		}
		return formattedDate;
	}

	/**
	 * Parses specified date String into <tt>Date</tt> instance using date
	 * format specified.
	 * 
	 * @param dateStr
	 *            string to be parsed as a date
	 * @param dateFormat
	 *            to be used to parse the date
	 * 
	 * @return <tt>Date</tt> instance parsed from the specified date
	 *         <tt>String</tt>.
	 * 
	 * @throws ParseException
	 *             if the specified date can not be parsed using the specified
	 *             date format
	 */
	public static final Date parseDateString(String dateStr, String dateFormat) throws ParseException {
		// Null or empty input, or a null pattern, returns null instead of throwing.
		if (dateStr != null && dateStr.length() > 0 && dateFormat != null) {
			// SimpleDateFormat parses leniently by default and may stop before the end of the
			// string, so out-of-range fields roll over and trailing text is ignored.
			return new SimpleDateFormat(dateFormat).parse(dateStr);
		} else {
			return null;
		}
	}

	/**
	 * Parses specified date String into <tt>Date</tt> instance using date
	 * formatter specified.
	 * 
	 * @param dateStr
	 *            string to be parsed as a date
	 * @param formatter
	 *            to be used to parse the date
	 * 
	 * @return <tt>Date</tt> instance parsed from the specified date
	 *         <tt>String</tt>.
	 * 
	 * @throws ParseException
	 *             if the specified date can not be parsed using the specified
	 *             date format
	 */
	public static final Date parseDateString(String dateStr, DateFormat formatter) throws ParseException {
		Date date = null;

		if (dateStr != null && dateStr.length() > 0 && formatter != null) {
			synchronized (formatter) {
				// Same locking rule as formatDate(long, DateFormat); null or empty input or a null
				// formatter returns null.
				date = formatter.parse(dateStr);
			}
		}

		return date;
	}

	/**
	 * Parses specified date String into <tt>Date</tt> instance (default date
	 * format: "yyyy/MM/dd")
	 * 
	 * @param dateStr
	 *            string to be parsed as a date
	 * 
	 * @return <tt>Date</tt> instance parsed from the specified date
	 *         <tt>String</tt>.
	 * 
	 * @throws ParseException
	 *             if the specified date can not be parsed using the specified
	 *             date format
	 */
	public static final Date parseDate(String dateStr) throws ParseException {
		// Parses in the default time zone with lenient rules, so "2024/13/01" yields 2025/01/01
		// rather than a ParseException.
		return parseDateString(dateStr, SIMPLE_DATE_FORMAT);
	}

	/**
	 * Formats date given by using default simple date format
	 * ("yyyy/MM/dd")
	 * 
	 * @param date
	 *            to be formatted
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDateString(Date date) {
		// Example output: "2024/03/07".
		return formatDate(date, SIMPLE_DATE_FORMAT);
	}

	/**
	 * Formats date given by using compact date format ("yyyyMMdd")
	 * 
	 * @param date
	 *            to be formatted
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatCompatDateString(Date date) {
		// Eight digits, e.g. "20240307"; parseCompatDate reads the same layout back.
		return formatDate(date, COMPACT_DATE_FORMAT);
	}
	
	/**
	 * Parses specified compact date String ("yyyyMMdd") into <tt>Date</tt> instance
	 * 
	 * @param dateStr
	 *            string to be parsed as a date
	 * 
	 * @return <tt>Date</tt> instance parsed from the specified date
	 *         <tt>String</tt>.
	 * 
	 * @throws ParseException
	 *             if the specified date can not be parsed using the specified
	 *             date format
	 */
	public static final Date parseCompatDate(String dateStr) throws ParseException {
		return parseDateString(dateStr, COMPACT_DATE_FORMAT);
	}

	/**
	 * Formats date given by using compact date format ("yyyyMMddHHmmssSSS")
	 * 
	 * @param date
	 *            to be formatted
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatCompatDateTimeString(Date date) {
		// Seventeen digits down to milliseconds, e.g. "20240307143005123"; the hour field is
		// 24-hour.
		return formatDate(date, COMPACT_LONG_DATE_FORMAT);
	}
	
	/**
	 * Formats date given by using default simple date format
	 * ("yyyy/MM/dd HH:mm:ss")
	 * 
	 * @param date
	 *            to be formatted
	 * 
	 * @return formatted date as an instance of <tt>String</tt>.
	 */
	public static final String formatDateTimeString(Date date) {
		// HH is 24-hour, e.g. "2024/03/07 14:30:05"; parseDateTime reads the same layout.
		return formatDate(date, SIMPLE_DATETIME_FORMAT);
	}

	/**
	 * Parses specified date String into <tt>Date</tt> instance (default date
	 * format: "yyyy/MM/dd HH:mm:ss")
	 * 
	 * @param dateStr
	 *            string to be parsed as a date
	 * 
	 * @return <tt>Date</tt> instance parsed from the specified date
	 *         <tt>String</tt>.
	 * 
	 * @throws ParseException
	 *             if the specified date can not be parsed using the specified
	 *             date format
	 */
	public static final Date parseDateTime(String dateStr) throws ParseException {
		return parseDateString(dateStr, SIMPLE_DATETIME_FORMAT);
	}

	/**
	 * Returns the current <code>Timestamp</code> (using
	 * <code>System.currentTimeMillis()</code>).
	 * 
	 * @return the current <code>Timestamp</code>
	 */
	public static final Timestamp getCurrentTimestamp() {
		return toSQLTimestamp(System.currentTimeMillis());
	}

	/**
	 * Returns the current <code>java.sql.Date</code> (using
	 * <code>System.currentTimeMillis()</code>).
	 * 
	 * @return the current date
	 */
	public static final java.sql.Date getCurrenSQLDate() {
		// Carries the full current instant; no time-of-day truncation is done.
		return toSQLDate(System.currentTimeMillis());
	}

	/**
	 * Returns the current <code>java.sql.Time</code> (using
	 * <code>System.currentTimeMillis()</code>).
	 * 
	 * @return the current time
	 */
	public static final Time getCurrenSQLTime() {
		return toSQLTime(System.currentTimeMillis());
	}

	/**
	 * Converts a <code>Date</code> object to a <code>java.sql.Date</code>
	 * object by using <code>toSQLDate(long)</code> method.
	 * 
	 * @param date
	 *            A <code>Date</code> object to be cnverted.
	 * @return a <code>java.sql.Date</code> object, or <code>null</code> if
	 *         the specified date is <code>null</code>.
	 * @see #toSQLDate(long)
	 */
	public static final java.sql.Date toSQLDate(Date date) {
		// Null in gives null out, unlike formatDate(Date, ...), which throws on a null date.
		return (date == null) ? null : toSQLDate(date.getTime());
	}

	/**
	 * Converts a <code>Date</code> object to a <code>java.sql.Time</code>
	 * object by using <code>toSQLTime(long)</code> method.
	 * 
	 * @param date
	 *            A <code>Date</code> object to be cnverted.
	 * @return a <code>java.sql.Time</code> object, or <code>null</code> if the
	 *         specified date is <code>null</code>.
	 * 
	 * @see #toSQLTime(long)
	 */
	public static final Time toSQLTime(Date date) {
		return (date == null) ? null : toSQLTime(date.getTime());
	}

	/**
	 * Converts a <code>Date</code> object to a <code>Timestamp</code> object
	 * by using <code>toSQLTimestamp(long)</code> method.
	 * 
	 * @param date
	 *            A <code>Date</code> object to be cnverted.
	 * @return a <code>Timestamp</code> object, or <code>null</code> if the
	 *         specified date is <code>null</code>.
	 * 
	 * @see #toSQLTimestamp(long)
	 */
	public static final Timestamp toSQLTimestamp(Date date) {
		return (date == null) ? null : toSQLTimestamp(date.getTime());
	}

	/**
	 * Converts milliseconds number to a <code>java.sql.Time</code> object.
	 * 
	 * @param milliseconds
	 *            The milliseconds number to be converted
	 * @return the <code>java.sql.Time</code> object of the specified
	 *         milliseconds number
	 * @see java.sql.Time
	 */
	public static final Time toSQLTime(long milliseconds) {
		// The date part of the milliseconds stays inside the Time value.
		return new Time(milliseconds);
	}

	/**
	 * Converts milliseconds number to a <code>java.sql.Date</code> object.
	 * 
	 * @param milliseconds
	 *            The milliseconds number to be converted
	 * @return the <code>java.sql.Date</code> object of the specified
	 *         milliseconds number
	 * @see java.sql.Date
	 */
	public static final java.sql.Date toSQLDate(long milliseconds) {
		// The milliseconds are passed through unchanged, so the time of day stays inside the
		// java.sql.Date value.
		return new java.sql.Date(milliseconds);
	}

	/**
	 * Converts milliseconds number to a <code>Timestamp</code> object.
	 * 
	 * @param milliseconds
	 *            The milliseconds number to be converted
	 * @return the <code>Timestamp</code> object of the specified
	 *         milliseconds number
	 * @see Timestamp
	 */
	public static final Timestamp toSQLTimestamp(long milliseconds) {
		// Nanoseconds come from the millisecond remainder, so precision finer than a millisecond
		// is always zero.
		return new Timestamp(milliseconds);
	}
}

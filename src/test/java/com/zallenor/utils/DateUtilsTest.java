/*
 * Each test feeds DateUtils fixed inputs and checks the exact strings, fields or booleans it
 * returns, covering formatting, parsing, calendar validity, leap years and conversion to java.sql
 * types.
 */
package com.zallenor.utils;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * UTIL-1: DateUtils formats, parses and checks dates.
 */
public class DateUtilsTest {

	@Test
	public void formatDurationPrintsHoursMinutesSecondsMillis() {
		// 3723045 ms is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 45 ms, printed as two-digit
		// fields and three-digit millis.
		assertEquals("01:02:03.045", DateUtils.formatDuration(3723045));
	}

	@Test
	public void parsedDatesFormatBackInEachLayout() throws Exception {
		Date d = DateUtils.parseDateTime("2024/03/07 14:30:05");
		assertEquals("2024/03/07 14:30:05", DateUtils.formatDateTimeString(d));
		assertEquals("2024/03/07", DateUtils.formatDateString(d));
		assertEquals("20240307", DateUtils.formatCompatDateString(d));
		// The compact date-time form runs on into milliseconds, here 000.
		assertEquals("20240307143005000", DateUtils.formatCompatDateTimeString(d));
		assertEquals(DateUtils.parseDate("2024/03/07"), DateUtils.parseCompatDate("20240307"));
		// Calendar months start at 0, so MARCH is 2.
		assertEquals(Calendar.MARCH, DateUtils.getDateField(d, Calendar.MONTH));
		assertEquals("07-03-2024", DateUtils.formatDate(d, "dd-MM-yyyy"));
	}

	@Test
	public void emptyInputAndNullPatternGiveNull() throws Exception {
		assertNull(DateUtils.parseDate(""));
		assertNull(DateUtils.parseDateTime(null));
		assertNull(DateUtils.formatDate(0L, (String) null));
	}

	@Test(expected = java.text.ParseException.class)
	public void unparsableDateThrows() throws Exception {
		DateUtils.parseDate("7 March 2024");
	}

	@Test
	public void validityFollowsTheCalendar() {
		// Months are zero-based here too: month 1 is February, so day 29 is valid in 2024 but not
		// in 2023, and month 12 is out of range.
		assertTrue(DateUtils.isValidDate(2024, 1, 29));
		assertFalse(DateUtils.isValidDate(2023, 1, 29));
		assertFalse(DateUtils.isValidDate(2024, 12, 1));
		assertTrue(DateUtils.isValidTime(23, 59, 59));
		// Hours run 0 to 23 and minutes 0 to 59.
		assertFalse(DateUtils.isValidTime(24, 0, 0));
		assertFalse(DateUtils.isValidTime(12, 60, 0));
		assertTrue(DateUtils.isValidDate(new Date()));
	}

	@Test
	public void leapYearsFollowTheGregorianRule() throws Exception {
		assertTrue(DateUtils.isLeapYear(1996));
		assertTrue(DateUtils.isLeapYear(2000));
		assertFalse(DateUtils.isLeapYear(1900));
		assertFalse(DateUtils.isLeapYear(2023));
		// The Date overload takes the year of the date, here 2024.
		assertTrue(DateUtils.isLeapYear(DateUtils.parseDate("2024/12/31")));
	}

	@Test
	public void sqlTypesKeepTheInstant() throws Exception {
		Date d = DateUtils.parseDateTime("2024/03/07 14:30:05");
		// Each java.sql type is built from the same millisecond value, so the time of day survives
		// even in the sql Date.
		assertEquals(d.getTime(), DateUtils.toSQLDate(d).getTime());
		assertEquals(d.getTime(), DateUtils.toSQLTime(d).getTime());
		Timestamp ts = DateUtils.toSQLTimestamp(d);
		assertEquals(d.getTime(), ts.getTime());
		assertNull(DateUtils.toSQLDate((Date) null));
		assertNull(DateUtils.toSQLTimestamp((Date) null));
		long before = System.currentTimeMillis();
		assertTrue(DateUtils.getCurrentTimestamp().getTime() >= before);
	}
}

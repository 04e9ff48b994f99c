/*
 * Checks RglsDateTime, whose SQL date literals take the form set by the chosen properties file.
 * The tests also cover conversions between ISO strings and those literals, and the static
 * formatting and parsing helpers. DT is 23 December 2006 at 16:05:22, since GregorianCalendar
 * counts months from 0.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class RglsDateTimeTest
{
	static final Date DT = new GregorianCalendar(2006, 11, 23, 16, 5, 22).getTime();

	@Test
	void datesInTheConfiguredDatabasesSqlForm() throws Exception
	{
		RglsDateTime d = new RglsDateTime("2006-12-23T16:05:22");
		assertEquals("'2006-12-23 16:05:22'", d.getSQLDateTime());
		// Each properties file selects a form: oracle.properties wraps the value in TO_DATE,
		// mssql.properties in {ts ...}, and mysql.properties only in quotes.
		d.setConfFileName("oracle.properties");
		assertEquals("TO_DATE('2006-12-23 16:05:22', 'YYYY-MM-DD HH24:MI:SS')", d.getSQLDateTime());
		d.setConfFileName("mssql.properties");
		assertEquals("{ts '2006-12-23 16:05:22'}", d.getSQLDateTime());
		// An explicit date is formatted instead of the stored one, using the current form.
		assertEquals("{ts '2006-12-24 00:00:00'}", d.getSQLDateTime(new GregorianCalendar(2006, 11, 24).getTime()));
		d.setConfFileName("mysql.properties");
		assertEquals("mysql.properties", d.getConfFileName());
		assertEquals("'2006-12-23 16:05:22'", d.getSQLDateTime());
		// true sets the end of the day and false its start.
		d.setDate("2006-12-23", true);
		assertEquals("'2006-12-23 23:59:59'", d.getSQLDateTime());
		d.setDate("2006-12-23", false);
		assertEquals("'2006-12-23 00:00:00'", d.getSQLDateTime());
		d.setDateTime("2007-01-02T03:04:05");
		assertEquals("'2007-01-02 03:04:05'", d.getSQLDateTime());
		assertEquals("'2006-12-23 00:00:00'", new RglsDateTime("2006-12-23").getSQLDateTime());
		// An empty string stores no date, which renders as NULL, but an explicit date still
		// renders.
		assertEquals("NULL", new RglsDateTime("").getSQLDateTime());
		assertEquals("'2006-12-23 16:05:22'", new RglsDateTime("").getSQLDateTime(DT));
		assertEquals("NULL", new RglsDateTime().getSQLDateTime(null));
		d.setConfFileName("no-such.properties");
		// When the properties file cannot be found, the test expects the TO_DATE form.
		assertEquals("TO_DATE('2007-01-02 03:04:05', 'YYYY-MM-DD HH24:MI:SS')", d.getSQLDateTime());
		// The int is taken as seconds before now, so 3600 gives one hour back. The result is
		// parsed with the quoted pattern and compared with the clock within five seconds.
		assertTrue(Math.abs(DBUtil.valueOfStringDate("''yyyy-MM-dd HH:mm:ss''", new RglsDateTime(3600).getSQLDateTime()).getTime()
				- (System.currentTimeMillis() - 3600000)) < 5000);
		assertTrue(new RglsDateTime().getSQLDateTime().startsWith("'" + RglsDateTime.getISODate(new Date())));
	}

	@Test
	void convertsBetweenIsoAndSqlDates() throws Exception
	{
		RglsDateTime d = new RglsDateTime();
		assertEquals("'2006-12-23 16:05:22'", d.ISO2SqlDate("20061223160522", "yyyyMMddHHmmss"));
		assertEquals("NULL", d.ISO2SqlDate("x", "yyyyMMddHHmmss"));
		assertEquals("20061223160522", d.SqlDate2ISO("'2006-12-23 16:05:22'", "yyyyMMddHHmmss"));
		// Without the quotes of a literal, the input is not recognised and gives an empty string.
		assertEquals("", d.SqlDate2ISO("2006-12-23", "yyyyMMdd"));
		d.setConfFileName("oracle.properties");
		assertEquals("20061223", d.SqlDate2ISO("TO_DATE('2006-12-23 16:05:22', 'YYYY-MM-DD HH24:MI:SS')", "yyyyMMdd"));
	}

	@Test
	void staticConverters()
	{
		assertEquals("2006-12-23", RglsDateTime.getISODate(DT));
		assertEquals("2006-12-23", RglsDateTime.DateToXml(DT));
		assertEquals("2006-12-23T16:05:22", RglsDateTime.getISODateTime(DT));
		assertEquals("2006-12-23T16:05:22", RglsDateTime.DateTimeToXml(DT));
		assertEquals("20061223160522", RglsDateTime.getStreamDateTime(DT));
		assertEquals("23/12/2006 16:05:22", RglsDateTime.DateToString(DT, RglsDateTime.LOG_DATETIME));
		assertEquals(DT, RglsDateTime.XmlToDateTime("2006-12-23T16:05:22"));
		assertEquals(new GregorianCalendar(2006, 11, 23).getTime(), RglsDateTime.XmlToDate("2006-12-23"));
		assertEquals(DT, RglsDateTime.StringToDate("23/12/2006 16:05:22", RglsDateTime.LOG_DATETIME));
		assertNull(RglsDateTime.StringToDate("x", RglsDateTime.LOG_DATETIME));
		// q is not a SimpleDateFormat pattern letter, so building the format throws
		// IllegalArgumentException. StringToDate is expected to return null instead.
		assertNull(RglsDateTime.StringToDate("x", "bad pattern q"));
		assertFalse(RglsDateTime.isValidDate(null));
		assertEquals(new GregorianCalendar().get(GregorianCalendar.YEAR), RglsDateTime.getCurrentYear());
	}
}

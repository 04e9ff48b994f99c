/*
 * Checks the DBUtil helpers that build SQL text and handle dates and numbers. They quote and
 * escape values, write NULL for a null value or an empty key, and build ISO date strings and date
 * differences. They also show cents with a comma and pad numbers with zeros. The last test calls
 * the date formatter from many threads at once and compares each result with java.time.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class DBUtilTest
{
	@Test
	void formatsValuesForSqlText()
	{
		Date d = DBUtil.valueOfISOStringDate("20061223160522");
		// Quotes inside the value are doubled, as SQL string literals require.
		assertEquals("n='O''Hara'", DBUtil.createParam("n", (Object)"O'Hara"));
		assertEquals("n=5", DBUtil.createParam("n", (Object)Integer.valueOf(5)));
		assertEquals("n='2006-12-23 16:05:22'", DBUtil.createParam("n", (Object)d));
		assertEquals("n=2.5", DBUtil.createParam("n", 2.5));
		assertEquals("n=true", DBUtil.createParam("n", true));
		assertEquals("'it''s'", DBUtil.createParam((Object)"it's"));
		assertEquals("'2006-12-23 16:05:22'", DBUtil.createParam(new java.sql.Timestamp(d.getTime())));
		assertEquals("NULL", DBUtil.createParam((Object)null));
		assertEquals("7", DBUtil.createParam(7L));
		// A type with no SQL form gives an empty string.
		assertEquals("", DBUtil.createParam(new StringBuilder("x")));
		assertEquals("NULL", DBUtil.createParamFK(""));
		assertEquals("'a'", DBUtil.createParamFK("a"));
		assertEquals("a''b''", DBUtil.toDBString("a'b'"));
		assertEquals("", DBUtil.toDBString(null));
		assertEquals("F IS NULL OR F = ''", DBUtil.buildFieldNullabilityCheck("F", true));
		assertEquals("F IS NOT NULL AND F <> ''", DBUtil.buildFieldNullabilityCheck("F", false));
	}

	@Test
	void dateNumberAndMoneyHelpers()
	{
		Date d1 = DBUtil.valueOfISOStringDate("20061223160522");
		Date d2 = DBUtil.valueOfShortISOStringDate("20061223");
		assertEquals("20061223160522", DBUtil.ISOvalueOfDate(d1));
		assertEquals("20061223", DBUtil.shortISOvalueOfDate(d1));
		assertEquals(d2, DBUtil.valueOfStringDate("dd/MM/yyyy", "23/12/2006"));
		assertNull(DBUtil.valueOfStringDate("dd/MM/yyyy", "x"));
		assertEquals("", DBUtil.ISOvalueOfDate(null));
		// d2 is midnight of the same day, so the gap is 16:05:22. That makes 16 whole hours, 965
		// minutes, 57922 seconds and 57922000 milliseconds.
		assertEquals(16, DBUtil.dateDiffOre(d1, d2));
		assertEquals(965, DBUtil.dateDiffMin(d1, d2));
		assertEquals(57922, DBUtil.dateDiffSec(d1, d2));
		assertEquals(57922000, DBUtil.dateDiffMill(d1, d2));
		assertEquals(0, DBUtil.dateDiffSec(d1, null));
		// The int is in cents, so 123 becomes 1,23, and -5 keeps its sign as -0,05.
		assertEquals("1,23", DBUtil.currency2String(123));
		assertEquals("0,50", DBUtil.currency2String(50));
		assertEquals("0,05", DBUtil.currency2String(5));
		assertEquals("-0,05", DBUtil.currency2String(-5));
		assertEquals("0042", DBUtil.number2String(42, 4));
		assertEquals("", DBUtil.number2String(42, 13));
		assertEquals("", DBUtil.valueOfString(null));
		assertEquals("12", DBUtil.valueOfString(12));
		assertEquals(d1.getTime(), DBUtil.utilDate2sqlDate(d1).getTime());
		assertTrue(Math.abs(DBUtil.now().getTime() - System.currentTimeMillis()) < 5000);
		assertEquals(14, DBUtil.ISOvalueOfDate().length());
	}

	@Test
	void formatsDatesFromSeveralThreadsAtOnce()
	{
		DateTimeFormatter iso = DateTimeFormatter.ofPattern(DBUtil.ISODateFormat).withZone(ZoneId.systemDefault());
		// A date formatter shared by threads could produce garbled strings when calls run at the
		// same time. 20000 parallel calls make such a mismatch likely to show.
		assertTrue(IntStream.range(0, 20000).parallel().allMatch(i -> {
			// i is widened to long before the multiplication, so 19999 steps of just over one day
			// do not overflow.
			long ms = 1_000_000_000_000L + i * 86_400_123L;
			return DBUtil.ISOvalueOfDate(new Date(ms)).equals(iso.format(Instant.ofEpochMilli(ms)));
		}));
	}
}

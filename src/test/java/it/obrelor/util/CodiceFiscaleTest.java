/*
 * Checks codiceFiscale.check against sample codes, with and without a surname, name and birth date
 * to compare. The samples cover wrong check characters, name mismatches, omocode letters, a
 * woman's day offset, an impossible date, eleven-digit codes, and malformed or missing input. Each
 * check leaves gender, birth date and person type readable through getters, which the tests call
 * right after it.
 */
package it.obrelor.util;

import static it.obrelor.util.codiceFiscale.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class CodiceFiscaleTest
{
	private final codiceFiscale cf = new codiceFiscale();

	@Test
	void checksACodiceFiscale()
	{
		assertEquals(CE_OK, cf.check("RSSMRA80A01H501U", "Rossi", "Mario"));
		assertEquals("M", cf.getGender());
		// GregorianCalendar counts months from zero, so 0 is January, and getBirthDateXXC is
		// expected to read the year 80 as 1980.
		assertEquals(new GregorianCalendar(1980, 0, 1).getTime(), cf.getBirthDateXXC());
		assertEquals(PERSONA_FISICA, cf.getTipoPersona());
		assertEquals(CE_OK, cf.check("rssmra80a01h501u"));
		assertEquals(CE_OK, cf.check("RSSMRA80A01H501U", "Rossi", "Mario", new GregorianCalendar(1980, 0, 1).getTime()));
		assertEquals(PERSONA_GIURIDICA, tipoPersonaDaCodiceFiscale("12345678903"));
		assertEquals(PERSONA_INDEFINITA, tipoPersonaDaCodiceFiscale("123"));
	}

	@Test
	void checksumNameAndSurnameCodes()
	{
		assertEquals(CE_ERR_CHECKSUM, cf.check("RSSMRA80A01H501A", "Rossi", "Mario"));
		assertEquals(CE_ERR_CHECKSUM, cf.check("RSSMRA80A01H501A"));
		assertEquals(CE_ERR_SURNAME, cf.check("RSSMRA80A01H501U", "Bianchi", "Mario"));
		assertEquals(CE_ERR_NAME, cf.check("RSSMRA80A01H501U", "Rossi", "Luca"));
		// more than three consonants drop the second: Gianfranco gives GFR; Luca gives LCU
		assertEquals(CE_OK, cf.check("RSSGFR80A01H501K", "Rossi", "Gianfranco"));
		assertEquals(CE_ERR_NAME, cf.check("RSSGNF80A01H501F", "Rossi", "Gianfranco"));
		assertEquals(CE_OK, cf.check("BNCLCU05A01Z110K", "Bianchi", "Luca"));
		assertEquals(new GregorianCalendar(2005, 0, 1).getTime(), cf.getBirthDateXXIC());
		assertEquals(CE_ERR_SURNAME, cf.check("BNCLCU05A01Z110K", "", "Luca"));
	}

	@Test
	void omocodeWomenAndDates()
	{
		// The last digit 1 of the town code is replaced by M, its omocode letter, and the check
		// character is recomputed. This gives a warning, not an error.
		assertEquals(CE_WNG_OMOCODE, cf.check("RSSMRA80A01H50MM", "Rossi", "Mario"));
		assertEquals(CE_WNG_OMOCODE, cf.check("RSSMRA80A01H50MM"));
		// Adding 40 to the day marks a woman, so day 41 is the 1st and the gender is F.
		assertEquals(CE_OK, cf.check("RSSMRA80A41H501Y"));
		assertEquals("F", cf.getGender());
		assertEquals(new GregorianCalendar(1980, 0, 1).getTime(), cf.getBirthDateXXC());
		// Month letter D is April, which has no 31st.
		assertEquals(CE_ERR_BIRTHDAY, cf.check("RSSMRA80D31H501D"));
		assertEquals(CE_ERR_BIRTHDAY, cf.check("RSSMRA80A01H501U", "Rossi", "Mario", new GregorianCalendar(1980, 0, 2).getTime()));
		assertEquals(CE_ERR_PARAM, cf.check("RSSMRA80A01H501U", "Rossi", "Mario", null));
	}

	@Test
	void elevenDigitsAndErrors()
	{
		// Under the standard eleven-digit check, the odd places of 1234567890 sum to 25. The
		// doubled even places give 4, 8, 3, 7 and 0, which sum to 22. The total is 47, and 10
		// minus 7 makes 3 the check digit, so a code ending in 0 fails.
		assertEquals(CE_OK, cf.check("12345678903"));
		assertEquals(PERSONA_GIURIDICA, cf.getTipoPersona());
		assertEquals(CE_OK, cf.check("01234567897", null, null));
		assertEquals(CE_ERR_CHECKSUM, cf.check("12345678900"));
		assertEquals(CE_ERR_CHECKSUM, cf.check("12345678900", "", ""));
		// When name arguments are passed, a code in the wrong format is reported as a parameter
		// error, while the one-argument call below reports it as malformed.
		assertEquals(CE_ERR_PARAM, cf.check("1234567890A", "", ""));
		assertEquals(CE_ERR_MALFORMED, cf.check("1234567890A"));
		assertEquals(CE_ERR_MALFORMED, cf.check("RSSMRA8XA01H501U"));
		// a letter that is no omocode letter in the year or the day, under a right checksum
		assertEquals(CE_ERR_MALFORMED, cf.check("RSSMRA8XA01H501R", "Rossi", "Mario"));
		assertEquals(CE_ERR_PARAM, cf.check(""));
		assertEquals(CE_ERR_PARAM, cf.check(null, "Rossi", "Mario"));
		assertEquals(CE_ERR_PARAM, cf.check("RSSMRA80A01H501", "Rossi", "Mario"));
	}
}

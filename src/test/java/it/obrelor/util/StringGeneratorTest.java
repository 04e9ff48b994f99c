/*
 * Checks StringGenerator: random passwords with minimum counts for each character class, and hex
 * output. It also checks identifiers with fixed counts of digits and letters, initials in several
 * modes, hex and offset text encodings, and the char string that carries the length settings.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringGeneratorTest
{
	@Test
	void generatesPasswordsIdentifiersAndInitials()
	{
		StringGenerator g = new StringGenerator();
		String s = g.Stringa();
		assertTrue(s.length() >= 13 && s.length() <= 20, s);
		// The lookaheads require at least 4 upper-case letters, 4 lower-case letters, 3 digits and
		// 2 of £ ? - _ @, in any order.
		assertTrue(s.matches("(?=(.*[A-Z]){4})(?=(.*[a-z]){4})(?=(.*[0-9]){3})(?=(.*[£?\\-_@]){2}).*"), s);
		assertEquals(10, g.StringaLen(10).length());
		// A length of 6 gives 12 hex digits, two per character.
		assertTrue(g.StringaLenHex(6).matches("[0-9a-f]{12}"));
		assertEquals(g.MaxLen() * 2, g.StringaHex().length());
		g.SetNumeri("7");
		g.SetLettereMaiuscole("");
		g.SetLettereMinuscole("");
		g.SetSpeciali("");
		// With only the digit 7 left and every other set empty, the test expects two characters
		// instead of eight.
		assertEquals("77", g.StringaLen(8));
		g.SoloMaiuscole(true);
		g.SetLettereMinuscole("x");
		// SoloMaiuscole turns the lower-case x into X, and the result is four characters with at
		// least two X.
		assertTrue(g.StringaLen(8).matches("(?=.*X.*X)[X7]{4}"));
		assertTrue(StringGenerator.Identificativo().matches("\\d{17}[A-Za-z]{3}"));
		// The prefix is upper-cased and takes the place of one letter, so the length stays at 20.
		assertTrue(StringGenerator.Identificativo('x').matches("X\\d{17}[A-Za-z]{2}"));
		assertTrue(StringGenerator.IdentificativoOrdine().matches("O\\d{17}[A-Za-z]{2}"));
		assertTrue(StringGenerator.IdentificativoOrdine(12).matches("\\d{12}"));
		assertTrue(StringGenerator.IdentificativoSottoscrizione().startsWith("C"));
		assertTrue(StringGenerator.IdentificativoSessione().startsWith("S"));
		assertTrue(StringGenerator.IdentificativoInt() >= 0);
		assertEquals("M.Rossi", g.Sigla("Mario", "Rossi", StringGenerator.INIZIALECONPUNTO));
		assertTrue(g.Sigla("Mario", "Rossi", StringGenerator.APPOSIZIONECONTRATTONUMERO).matches("Mario_Rossi\\d{4}"));
		assertTrue(g.Sigla("Mario", "Rossi", StringGenerator.INIZIALESTRINGA).matches("MRossi[A-Z]{4}"));
		assertEquals("", g.Sigla("", "Rossi", StringGenerator.INIZIALE));
		// An unknown mode gives an empty string.
		assertEquals("", g.Sigla("Mario", "Rossi", 99));
	}

	@Test
	void hexAndOffsetEncodings()
	{
		StringGenerator g = new StringGenerator();
		assertEquals("4142", g.Ascii2Hex("AB"));
		assertEquals("AB", g.Hex2Ascii("4142"));
		assertEquals("", g.Hex2Ascii("4G"));
		assertEquals("0112", g.Ascii2Cod("0A"));
		assertEquals("0A", g.Cod2Ascii("0112"));
		assertEquals("", g.Cod2Ascii("zz"));
	}

	@Test
	void charStringSetsEachBound()
	{
		StringGenerator g = new StringGenerator();
		assertEquals("040604060305020300", g.SetCharString());
		g.SetCharString("010201020102000010");
		assertEquals(3, g.MinLen());
		assertEquals(6, g.MaxLen());
		String s = g.Stringa();
		assertEquals(s.toLowerCase(), s);
		assertTrue(s.length() >= 3 && s.length() <= 6, s);
		// Each of these four strings is expected to be refused, which leaves the string set
		// earlier in place.
		g.SetCharString("0201010101010000x0");
		g.SetCharString("020101010101000000");
		g.SetCharString("0102");
		g.SetCharString("010201020102030200");
		assertEquals("010201020102000010", g.SetCharString());
		g.Stringa();
	}

	@Test
	void lengthsReachEachBoundAndTheCharStringReadsBack()
	{
		StringGenerator g = new StringGenerator();
		g.MinLen(8);
		g.MaxLen(12);
		java.util.Set<Integer> lengths = new java.util.TreeSet<>();
		// 400 draws between 8 and 12 should reach every length, which shows that neither bound is
		// lost to an off-by-one.
		for (int i = 0; i < 400; i++)
			lengths.add(g.Stringa().length());
		assertEquals("[8, 9, 10, 11, 12]", lengths.toString());
		g.MinLen(13);
		g.MaxLen(40);
		assertEquals("031004100310031000", g.SetCharString());
		StringGenerator g2 = new StringGenerator();
		// Copying the string to a new generator carries the bounds over, including MaxLen 40.
		g2.SetCharString(g.SetCharString());
		assertEquals(40, g2.MaxLen());
		assertEquals("031004100310031000", g2.SetCharString());
	}
}

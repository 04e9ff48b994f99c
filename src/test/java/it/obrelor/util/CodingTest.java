/*
 * Checks hex conversion, MD5 digests and object serialisation to text, using known values and
 * round trips.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CodingTest
{
	@Test
	void hexEncodingAndMd5Digests()
	{
		assertEquals("00ff7f10", new String(Hex.encode(new byte[] {0, -1, 127, 16})));
		assertArrayEquals(new byte[] {0, -1, 127, 16}, Hex.decode("00ff7f10"));
		assertArrayEquals(new byte[] {-1, 10}, Hex.decode("FF0A".getBytes()));
		// Offset 1 and length 2 take "bc" out of "abc", which are bytes 0x62 and 0x63.
		assertEquals("6263", new String(Hex.encode("abc".getBytes(), 1, 2)));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.buildDigest16("abc"));
		// This is the digest of empty input, and buildDigest16 shows the 16 digest bytes as 32 hex
		// digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.buildDigest16(new byte[0]));
		assertEquals(16, md5.buildDigest("abc").length);
		assertArrayEquals(md5.buildDigest("abc"), md5.buildDigest("abc".getBytes()));
	}

	@Test
	void serialisesAnObjectToAStringAndBack()
	{
		ArrayList<String> list = new ArrayList<>(Arrays.asList("uno", "perché"));
		String s = EasySerializer.Serialize(list, true);
		assertTrue(s.matches("[A-Za-z0-9+/=]+"), s);
		assertEquals(list, EasySerializer.Deserialize(s, true));
		// A plain Object does not implement Serializable, so serialisation is expected to give
		// null.
		assertNull(EasySerializer.Serialize(new Object(), true));
		assertEquals(list, EasySerializer.Deserialize(EasySerializer.Serialize(list, false), false));
	}
}

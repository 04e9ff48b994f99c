/*
 * Converts bytes to text as two lowercase hexadecimal digits per byte, and converts such digit
 * pairs back to bytes. Both methods write into a caller-supplied buffer at an offset and return
 * how many bytes they wrote.
 */
package it.obrelor.util;

/**
 * Translates bytes to two lowercase hex digits each, and back.
 */
public class HexTranslator implements Translator
{
	private static final String DIGITS = "0123456789abcdef";

	public int getEncodedBlockSize()
	{
		return 2;
	}

	public int encode(byte[] inBuff, int inOff, int inLen, byte[] outBuff, int outOff)
	{
		for (int i = 0; i < inLen; i++)
		{
			// The mask removes the sign extension of the shift: byte -1 shifted right by four is
			// still -1, and & 0x0f turns it into 15, which is 'f'.
			outBuff[outOff + i * 2] = (byte)DIGITS.charAt((inBuff[inOff + i] >> 4) & 0x0f);
			outBuff[outOff + i * 2 + 1] = (byte)DIGITS.charAt(inBuff[inOff + i] & 0x0f);
		}
		return inLen * 2;
	}

	public int getDecodedBlockSize()
	{
		return 1;
	}

	public int decode(byte[] inBuff, int inOff, int inLen, byte[] outBuff, int outOff)
	{
		// With an odd input length the last char is dropped, so 5 chars decode to 2 bytes.
		int iLen = inLen / 2;
		for (int i = 0; i < iLen; i++)
			outBuff[outOff + i] = (byte)((Character.digit(inBuff[inOff + i * 2], 16) << 4)
					| Character.digit(inBuff[inOff + i * 2 + 1], 16));
		return iLen;
	}
}

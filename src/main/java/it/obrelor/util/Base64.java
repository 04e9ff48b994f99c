package it.obrelor.util;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 coding, done by java.util.Base64.
 */
public class Base64
{
	public static byte[] decode(byte[] source, int off, int len)
	{
		return java.util.Base64.getDecoder().decode(Arrays.copyOfRange(source, off, off + len));
	}

	/**
	 * Base64-encodes what is written to it; close() writes the last group and closes out.
	 * Only encoding is offered: encode must be true.
	 */
	public static class OutputStream extends java.io.FilterOutputStream
	{
		public OutputStream(java.io.OutputStream out, boolean encode)
		{
			super(java.util.Base64.getEncoder().wrap(out));
			if (!encode)
				throw new UnsupportedOperationException("Base64.OutputStream decodes nothing");
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
		}
	}

	/**
	 * The type of a decoding stream; EasySerializer decodes with decode() instead.
	 */
	public abstract static class InputStream extends java.io.InputStream
	{
	}
}

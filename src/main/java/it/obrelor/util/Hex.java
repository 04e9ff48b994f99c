package it.obrelor.util;

/**
 * utility class for converting hex byte strings to an from byte arrays.
 */
public class Hex
{
    private static HexTranslator encoder = new HexTranslator();
    private static byte[] hexTable =
    {
        (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', 
        (byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };


    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public static byte[] encode(
        byte[]    data)
    {
        return encode(data, 0, data.length);
    }

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public static byte[] encode(
        byte[]    data,
        int       off,
        int       length)
    {
        // Each input byte becomes two hex bytes, so 3 bytes give 6.
        byte[]    enc = new byte[length * 2];

        encoder.encode(data, off, length, enc, 0);

        return enc;
    }

    /**
     * decode the Hex encoded byte data.
     *
     * @return a byte array containing the decoded data.
     */
    public static byte[] decode(
        byte[]    data)
    {
        // Two hex characters make one byte, so "0a1b" gives 2 bytes.
        byte[]    bytes = new byte[data.length / 2];

        encoder.decode(data, 0, data.length, bytes, 0);

        return bytes;
    }

    /**
     * decode the Hex encoded string data.
     *
     * @return a byte array containing the decoded data.
     */
    public static byte[] decode(
        String    data)
    {
        byte[]    bytes = new byte[data.length() / 2];

        // The length passed is the string's char count. It equals the byte count of getBytes()
        // only for single-byte characters such as hex digits.
        encoder.decode(data.getBytes(), 0, data.length(), bytes, 0);

        return bytes;
    }
}

package it.obrelor.util;

/**
 * Static MD5 helpers. Each call creates a new obj_md5, so calls share no state.
 */
public class md5 {
	/**
	 * this class implements a md5 digest interface calculator
	 * Return a byte array with the MD5 digest
	 * @param   s the string (byte) to calculate digest
	 * @return  the MD5 digest
	**/
    static public byte [] buildDigest(byte [] s) {
		obj_md5 objmd5 = new obj_md5();
		return(objmd5.digest(s));
	}

	/**
	 * this class implements a md5 digest interface calculator
	 * Return a byte array with the MD5 digest
	 * @param   s the string to calculate digest
	 * @return  the MD5 digest
	**/
    static public byte [] buildDigest(String s) {
		// getBytes() uses the platform default charset, so a non-ASCII string can hash differently
		// on different machines.
		return(buildDigest(s.getBytes()));
	}

	/**
	 * this class implements a md5 digest interface calculator
	 * Return a string with the MD5 digest of s expressed in hexadecimal
	 * @param   s the string (byte) to calculate digest
	 * @return  the MD5 digest
	**/
    static public String buildDigest16(byte [] s) {
		return(new String(Hex.encode(buildDigest(s))));
	}

	/**
	 * this class implements a md5 digest interface calculator
	 * Return a string with the MD5 digest of s expressed in hexadecimal
	 * @param   s the string to calculate digest
	 * @return  the MD5 digest
	**/
    static public String buildDigest16(String s) {
		return(new String(Hex.encode(buildDigest(s.getBytes()))));
	}
}

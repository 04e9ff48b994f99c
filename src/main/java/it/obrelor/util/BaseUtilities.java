package it.obrelor.util;

import java.util.regex.Pattern;

public class BaseUtilities
{
	/**
	 * false per una stringa null o vuota.
	 */
	public static boolean isValidString(String sValue)
	{
		return (sValue != null) && (sValue.length() > 0);
	}

	/**
	 * true quando l'intero valore rispetta l'espressione regolare.
	 */
	public static boolean isValidExpr(String sValue, String sRegExp)
	{
		return Pattern.matches(sRegExp, sValue);
	}
}

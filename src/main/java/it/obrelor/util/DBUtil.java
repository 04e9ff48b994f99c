package it.obrelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBUtil  {

	public static final String ISODateFormat = "yyyyMMddHHmmss";
	public static final String ShortISODateFormat = "yyyyMMdd";
	public static final String ItalianDateFormat = "dd/MM/yyyy HH:mm:ss"; 
	
	protected static final String SEPARATOREDEC = ",";

	protected static SimpleDateFormat oSQLFormatter = new SimpleDateFormat(CostantiJDBC.FORMATODATA);
	protected static SimpleDateFormat oISOFormatter = new SimpleDateFormat(ISODateFormat);
	protected static SimpleDateFormat oISOsFormatter = new SimpleDateFormat(ShortISODateFormat);
	
	// the formatters are shared by every thread, and a SimpleDateFormat must be used by one at a time
	static String format(SimpleDateFormat oFormatter, Date d)
	{
		synchronized (oFormatter)
		{
			return oFormatter.format(d);
		}
	}

	public static Date now()
	{
		return new Date();
	}

	/**
	 * Restituisce una stringa contenente il nome del parametro e il relativo valore
	 * correttamente formattato per un query SQL PreparedStatement.
	 *
	 * @param sNome stringa con il nome del parametro
	 * @param oParam oggetto generico contenente il valore del parametro
	 * @return stringa formattata Esempio nome='valore'
	 *
	 */
	public static String createParam(String sNome, Object oParam) {
		if (oParam == null)
			return sNome + "=NULL";
		String sClassName = oParam.getClass().getName();
		if (sClassName.compareToIgnoreCase("java.lang.String") == 0) {
			return sNome + "='" + toDBString((String)oParam) + "'";
		} else if (sClassName.compareToIgnoreCase("java.lang.Integer") == 0) {
			return sNome + "=" + ((Integer)oParam).intValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Byte") == 0) {
			return sNome + "=" + ((Byte)oParam).byteValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Short") == 0) {
			return sNome + "=" + ((Short)oParam).shortValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Long") == 0) {
			return sNome + "=" + ((Long)oParam).longValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Boolean") == 0) {
			return sNome + "=" + ((Boolean)oParam).booleanValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Double") == 0) {
			return sNome + "=" + ((Double)oParam).doubleValue();
		} else if (sClassName.compareToIgnoreCase("java.lang.Float") == 0) {
			return sNome + "=" + ((Float)oParam).floatValue();
		} else if (sClassName.compareToIgnoreCase("java.util.Date") == 0) {
			return sNome + "=" + format(oSQLFormatter, (Date)oParam);
		} else if (sClassName.compareToIgnoreCase("java.sql.Date") == 0) { 
				return sNome + "=" + format(oSQLFormatter, (java.sql.Date)oParam); 
		} else if (sClassName.compareToIgnoreCase("java.sql.Time") == 0) {
				return sNome + "=" + format(oSQLFormatter, (java.sql.Time)oParam);
		} else
			return "";
	}

	public static String createParam(String sNome, int iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, byte iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, short iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, long iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, boolean iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, double iParam) {
		return sNome + "=" + iParam;
	}

	public static String createParam(String sNome, float iParam) {
		return sNome + "=" + iParam;
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement; una stringa vuota diventa NULL.
	 *
	 * @param oParam Object oggetto generico contenente il valore del parametro
	 * @return stringa formattata Esempio: 'valore'
	 *
	 */
	
	public static String createParamFK(Object oParam)
	{
		String s = createParam(oParam);
		if (s.compareTo("''") == 0) s = "NULL";
		return s;
	}

	
	public static String createParam(Object oParam)
	{
		if (oParam == null)
		{
			return "NULL";
		}
		
		String sClassName = oParam.getClass().getName();

		if (sClassName.compareToIgnoreCase("java.lang.String") == 0)
		{
			return "'" + toDBString((String)oParam) + "'";
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Integer") == 0)
		{
			return ((Integer)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Byte") == 0)
		{
			return ((Byte)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Short") == 0)
		{
			return ((Short)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Long") == 0)
		{
			return ((Long)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Boolean") == 0)
		{
			return ((Boolean)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Double") == 0)
		{
			return ((Double)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.lang.Float") == 0)
		{
			return ((Float)oParam).toString();
		}

		else if (sClassName.compareToIgnoreCase("java.util.Date") == 0)
		{
			return format(oSQLFormatter, (Date)oParam);
		}
		else if (sClassName.compareToIgnoreCase("java.sql.Date") == 0)
		{
			return format(oSQLFormatter, (java.sql.Date)oParam);
		}
		else if (sClassName.compareToIgnoreCase("java.sql.Time") == 0)
		{
			return format(oSQLFormatter, (java.sql.Time)oParam);
		}
		else if (sClassName.compareToIgnoreCase("java.sql.Timestamp") == 0)
		{
			return format(oSQLFormatter, (java.sql.Timestamp)oParam);
		}

		else
			return "";

	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam intero contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123
	 *  						  Esempio per ORACLE: 123
	 *
	 */
	public static String createParam(int iParam)
	{
    return Integer.toString(iParam);
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam byte contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123
	 *  						  Esempio per ORACLE: 123
	 *
	 */
	public static String createParam(byte iParam)
	{
    return Byte.toString(iParam);
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam short contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123
	 *  						  Esempio per ORACLE: 123
	 *
	 */
	public static String createParam(short iParam)
	{
    return Short.toString(iParam);
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam long contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123
	 *  						  Esempio per ORACLE: 123
	 *
	 */
	public static String createParam(long iParam)
	{
    return Long.toString(iParam);
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam boolean contenente il valore del parametro
	 * @return stringa formattata Esempio: true
	 *
	 */
	public static String createParam(boolean iParam)
	{
    return (new Boolean(iParam)).toString();
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam double contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123.0
	 *  						  Esempio per ORACLE: 123.0
	 *
	 */
	public static String createParam(double iParam)
	{
    return Double.toString(iParam);
	}

	/**
	 * Restituisce una stringa contenente il valore del parametro correttamente formattato
	 * per un query SQL PreparedStatement.
	 *
	 * @param iParam float contenente il valore del parametro
	 * @return stringa formattata Esempio per SQL Server: 123.0
	 *  						  Esempio per ORACLE: 123.0
	 *
	 */
	public static String createParam(float iParam)
	{
    return Float.toString(iParam);
	}

	public static java.sql.Date utilDate2sqlDate(java.util.Date utilDate)
	{
	  return new java.sql.Date(utilDate.getTime());
	}

	
	/**
	 * Restituisce una stringa contenente il valore in ingresso con
	 * raddoppiati eventuali singoli apici.
	 * @return stringa con gli apici raddoppiati
	*/
	public static String toDBString(String sInput)
	{
		int nPos = 0;
		int nStart = 0;
		StringBuffer buffOut = new StringBuffer();
		if (sInput != null)
		{
			while ((nPos = sInput.indexOf("'", nStart)) != -1)
			{
				buffOut.append(sInput.substring(nStart,nPos) + "''");
				nStart = nPos + 1;
			}
			buffOut.append(sInput.substring(nStart));
		}
		return buffOut.toString();
	}

	
	/**
	 * Ritorna la stringa passata; se l'oggetto passato è null restituisce una stringa vuota "".
	 */
	static public String valueOfString(String s)
	{
		if (s == null)
		  return new String("");
		return s;	
	}

	/**
	 * Ritorna la rappresentazione testuale dell'intero passato.
	 */
	static public String valueOfString(int i)
	{
		return new Integer(i).toString();	
	}

	
	static public String ISOvalueOfDate(Date d)
	{
		if (d == null)
		  return new String("");
		return format(oISOFormatter, d);
	}

	static public String ISOvalueOfDate()
	{
		return format(oISOFormatter, new Date());
	}

	
	static public String shortISOvalueOfDate(Date d)
	{
		if (d == null)
		  return new String("");
		return format(oISOsFormatter, d);
	}
	
	static public String shortISOvalueOfDate()
	{
		return format(oISOsFormatter, new Date());
	}

	
	static public Date valueOfISOStringDate(String sDate)
	{
		return valueOfStringDate(ISODateFormat,sDate);
	}
	
	static public Date valueOfShortISOStringDate(String sDate)
	{
		return valueOfStringDate(ShortISODateFormat,sDate);
	}
	
	static public Date valueOfStringDate(String sFormat,String sDate)
	{
		try
		{
			SimpleDateFormat oFormat = new SimpleDateFormat(sFormat);
			return oFormat.parse(sDate);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
	
	/**
	 * Restituisce il numero di ore tra Date1 e Date2.
	 */
	public static long dateDiffOre(Date d1, Date d2) {
			if ((d1 == null)||(d2 == null))
			  return 0;
			
			return (d1.getTime() - d2.getTime()) / 3600000;
	}

	/**
	 * Restituisce il numero di minuti tra Date1 e Date2.
	 */
	public static long dateDiffMin(Date d1, Date d2) {
			if ((d1 == null)||(d2 == null))
			  return 0;
			
			return (d1.getTime() - d2.getTime()) / 60000;
	}

	/**
	 * Restituisce il numero di secondi tra Date1 e Date2.
	 */
	public static long dateDiffSec(Date d1, Date d2) {
			if ((d1 == null)||(d2 == null))
			  return 0;
			
			return (d1.getTime() - d2.getTime()) / 1000;
	}
	
	/**
	 * Restituisce il numero di millisecondi tra Date1 e Date2.
	 */
	public static long dateDiffMill(Date d1, Date d2) {
			if ((d1 == null)||(d2 == null))
			  return 0;
			
			return d1.getTime() - d2.getTime();
	}


	  static public String currency2String(int v)
	  {
	  	String r = "";
	    String s = Long.toString(Math.abs((long)v));
	    int l = s.length();
	    if (l < 3)
					r = "0" + SEPARATOREDEC + (l == 1 ? "0" : "") + s;
	    else
			{
				r = s.substring(0, l - 2);
				r += SEPARATOREDEC;
				r += s.substring(l - 2);
			}
			return (v < 0 ? "-" : "") + r;	  	  	
	  }

		static public String number2String(int v,int l)
		{
			try
			{
				String s = "0000000000" + v;
				return s.substring(s.length() - l);
			}
			catch (Exception e)
			{
			}
			return "";
	  }


		public static String buildFieldNullabilityCheck(String sField, boolean bNullable)
	  {
	    String sSQL = "";
	    if (CostantiJDBC.ISORACLE)
			  sSQL = sField + (bNullable ? " IS NULL" : " IS NOT NULL");
			else
			{
			  if (bNullable)
				{
					sSQL = sField + " IS NULL OR " + sField + " = ''";
				}
				else
					sSQL = sField + " IS NOT NULL AND " + sField + " <> ''";
			}
			return sSQL;
		}
	
}

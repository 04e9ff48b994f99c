/*
 * Holds one instant as epoch milliseconds and renders it as an SQL date literal for the database
 * type named in a Config file. Static helpers convert between Date and ISO 8601 or caller-given
 * pattern strings. CaricaFormatoData picks the SQL pattern lazily and caches it per configuration
 * file name in a map shared by all instances, and per instance until setConfFileName resets it. A
 * stored zero or a null Date renders as the literal NULL.
 */
package it.obrelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Classe per la gestione di formattazioni di date.
 **/

public class RglsDateTime
{
	//Costanti standard. Usare queste costanti alla progettazione di nuovi metodi!!
	public static final String XML_ISO8601_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String XML_ISO8601_DATE = "yyyy-MM-dd";
	
	//Formati alternativi di data
	public static final String LOG_DATETIME	= "dd/MM/yyyy HH:mm:ss";
	public static final String STREAM_DATETIME = "yyyyMMddHHmmss";
	
	public static final String CONF_ORACLE = "ORACLE";
	public static final String CONF_MSSQL = "MSSQL";
	public static final String CONF_MYSQL = "MYSQL";	
	public static final String DB_NULL_VALUE = "NULL";

	//eccezioni microsoft: {ts 'data'}; '
	private static final String FORMATODATA_MICROSOFT = "'{ts '''yyyy-MM-dd HH:mm:ss'''}'";
	/**
	 * Example output: TO_DATE('2006-12-23 16:05:22', 'YYYY-MM-DD HH24:MI:SS').
	 */
	private static final String FORMATODATA_ORACLE = "'TO_DATE('''yyyy-MM-dd HH:mm:ss''', ''YYYY-MM-DD HH24:MI:SS'')'";
	/**
	 * Example output: '2006-12-23 16:05:22', quotes included.
	 */
	private static final String FORMATODATA_MYSQL = "''yyyy-MM-dd HH:mm:ss''";

	/**
	 * Static cache from configuration file name to chosen pattern, so each file's Config is read
	 * at most once for all instances.
	 */
	private static HashMap m_hmDatabaseTypes = new HashMap(2);

	private String m_sConfFileName = null;

	private long m_lDTValue;
	private String m_sFormatoData;
	private boolean m_bCaricato;

	private void Init(long lDTValue)
	{
		m_bCaricato = false;
		m_lDTValue = lDTValue;
	}
	
	private String CaricaFormatoData()
	{
		String sDBType;

		// Recomputes only after construction or setConfFileName, or when the cached pattern is not
		// a valid string.
		if(!m_bCaricato || !BaseUtilities.isValidString(m_sFormatoData))
		{
			String sFormatoData = (String)m_hmDatabaseTypes.get(m_sConfFileName);
			if(sFormatoData == null)
			{
				//Verifichiamo il tipo di connessione al db corrente
				Config oConf = new Config(m_sConfFileName);
				sDBType = oConf.getData("DataBaseType");
				if(sDBType != null)
				{
					// Upper-casing makes the match case-insensitive, so "mysql" selects the MySQL
					// pattern. A missing or unrecognized type falls back to the Oracle pattern.
					sDBType = sDBType.toUpperCase();
					if(sDBType.equals(CONF_ORACLE))
						sFormatoData = FORMATODATA_ORACLE;
					else if(sDBType.equals(CONF_MYSQL))
						sFormatoData = FORMATODATA_MYSQL;
					else if(sDBType.equals(CONF_MSSQL))
						sFormatoData = FORMATODATA_MICROSOFT;
					else //Settiamo di default ORACLE
						sFormatoData = FORMATODATA_ORACLE;
				}
				else
				{
					//Settiamo di default ORACLE
					sFormatoData = FORMATODATA_ORACLE;
				}
				m_hmDatabaseTypes.put(m_sConfFileName, sFormatoData);
			}
			m_sFormatoData = sFormatoData;
			m_bCaricato = true;
		}
		
		return m_sFormatoData;
	}
			
	//Costruttore senza parametri
	public RglsDateTime()
	{
		//Utilizziamo il valore corrente
		Init((new Date()).getTime()); 
	}

	//Costruttore che prende 1 parametro di tipo stringa (Esempio: 2006-12-23T16:05:22)
	
  public RglsDateTime(String sXMLDateTime) throws ParseException	
  {
	  long lDT = 0;
		// A 10-character input matches the length of yyyy-MM-dd and is parsed as a midnight date;
		// any other length is parsed as a full date-time. An input rejected by isValidString
		// leaves zero, which later renders as NULL.
		if(BaseUtilities.isValidString(sXMLDateTime))
  			if(sXMLDateTime.length() == XML_ISO8601_DATE.length())
	  			lDT = (new SimpleDateFormat(XML_ISO8601_DATE)).parse(sXMLDateTime).getTime();
	  		else
	  			lDT = (new SimpleDateFormat(XML_ISO8601_DATETIME)).parse(sXMLDateTime).getTime();
  		Init(lDT);
	}
	public RglsDateTime(long SecondsToDecrement)
	{
		// The argument is in seconds. Example: 3600 gives the current time minus 3600000 ms, one
		// hour ago.
		Init((new Date()).getTime() - (SecondsToDecrement * 1000));
	}
	//Per informare sul tipo di db per cui lavoriamo con questa istanza della classe
	public String getConfFileName()
		{return m_sConfFileName;}
	public void setConfFileName(String sConfFileName)
	{
		m_sConfFileName = sConfFileName;
		// Clearing the flag makes the next SQL conversion resolve the pattern for the new file.
		m_bCaricato = false;
	}

	//Recupera la data specificando la stringa in formato XML ISO8601 e se abbiamo a che fare con l'inizio giornata o la fine
	public void setDate(String sXMLDate, boolean bEndOfDay) throws ParseException
	{
  		if(bEndOfDay)
  			m_lDTValue = (new SimpleDateFormat(XML_ISO8601_DATETIME)).parse(sXMLDate+ "T23:59:59").getTime();
  		else
  			m_lDTValue = (new SimpleDateFormat(XML_ISO8601_DATE)).parse(sXMLDate).getTime();
  	}
  	
  	public void setDateTime(String sXMLDateTime) throws ParseException
	{
  		m_lDTValue = (new SimpleDateFormat(XML_ISO8601_DATETIME)).parse(sXMLDateTime).getTime();
  	}

	//Restituisce la data memorizzata nel formato SQL del tipo di database configurato
  	public String getSQLDateTime()
	{
		// Zero serves as the empty marker, so an instant exactly at the epoch also renders as
		// NULL.
		if(m_lDTValue == 0)
			return DB_NULL_VALUE;
		else
			return (new SimpleDateFormat(CaricaFormatoData())).format(new Date(m_lDTValue));
  	}
  	//Restituisce la data passata come parametro in formato SQL
	public String getSQLDateTime(Date dtValue)
	{
		if(!isValidDate(dtValue))
			return DB_NULL_VALUE;
		else
			return (new SimpleDateFormat(CaricaFormatoData())).format(dtValue);
	}

	public String ISO2SqlDate(String sDate, String sFormat) throws ParseException 
	{
		Date dtDate;
		String sSqlDate;

		// An unparsable input gives a null Date from StringToDate, which becomes NULL rather than
		// an exception.
		dtDate = StringToDate(sDate, sFormat);
		if(dtDate != null)
			sSqlDate = (new SimpleDateFormat(CaricaFormatoData())).format(dtDate);
		else
			sSqlDate = DB_NULL_VALUE;
	
		return sSqlDate;
	}
	
	public String SqlDate2ISO(String sSqlDate, String sFormat) throws ParseException
	{
		Date date;
		String sISODate;
		try
		{
			// Parses with the configured SQL pattern, quotes included. Any failure, including a
			// null input or pattern, returns an empty string instead of throwing.
			date = (new SimpleDateFormat(CaricaFormatoData())).parse(sSqlDate);
			sISODate = (new SimpleDateFormat(sFormat)).format(date);
		}
		catch(Exception exc)
		{
			sISODate = "";
		}	
		return sISODate;
	}
	
	//Fornisce l'anno corrente
	public static int getCurrentYear()
	{
		return ((new GregorianCalendar()).get(GregorianCalendar.YEAR));
	}

	public static String getISODate(Date dtDate)
	{
		return DateToString(dtDate, XML_ISO8601_DATE);
	}

	public static String getISODateTime(Date dtDate)
	{
		return DateToString(dtDate, XML_ISO8601_DATETIME);
	}

	public static String getStreamDateTime(Date dtDate)
	{
		return (new SimpleDateFormat(STREAM_DATETIME)).format(dtDate);
	}

	public static String DateToString(Date dtDate, String sFormat)
	{
		return (new SimpleDateFormat(sFormat)).format(dtDate);
	}
	
	public static Date StringToDate(String sDate, String sFormat)
	{
		SimpleDateFormat sdf;
		
		try
		{
			sdf = new SimpleDateFormat(sFormat);
			// Any parse or pattern error yields null; SimpleDateFormat is lenient by default, so
			// out-of-range fields such as month 13 roll over instead of failing.
			return sdf.parse(sDate);
		}
		catch(Exception exc)
		{
			return null;
		}
	}
	
	public static boolean isValidDate(Date dtValue)
	{
		return (dtValue != null);
	}
	
	public static Date XmlToDate(String sDate)
	{
		return StringToDate(sDate, XML_ISO8601_DATE);
		
	}
	
	public static Date XmlToDateTime(String sDate)
	{
		return StringToDate(sDate, XML_ISO8601_DATETIME);
		
	}
	
	public static String DateToXml(Date dtValue)
	{
		return (new SimpleDateFormat(XML_ISO8601_DATE)).format(dtValue);
	}

	public static String DateTimeToXml(Date dtValue)
	{
		return (new SimpleDateFormat(XML_ISO8601_DATETIME)).format(dtValue);
	}
}

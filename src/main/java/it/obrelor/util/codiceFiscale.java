/*
 * Validates Italian tax codes of 11 characters (legal persons, with a Luhn-style check digit) or
 * 16 characters (natural persons, with a weighted check letter). For 16-character codes it also
 * decodes the birth dates, gender and birth town into instance fields. Each check overload first
 * resets those fields and then branches on length: the three-argument form matches the surname and
 * name codes, the one-argument form applies a regular expression and round-trips the date, and the
 * four-argument form calls the three-argument one and compares a given birth date. The decoded
 * values are read back through the getters after a check call, so an instance reflects only its
 * latest call. The birth town name comes from a database lookup in getTown.
 */
package it.obrelor.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Every check call overwrites the instance fields, so concurrent calls on one instance mix their
 * results.
 */
public class codiceFiscale 
{
	/**
	 * Created per instance with the class name; it receives entry, exit and warning traces from
	 * the check methods and error traces from getTown.
	 */
	private Tracer m_oTracer;
	
	// codiceFiscale object instance
	protected String m_sCodiceFiscale;
	// last birth date with birth year 19xx
	protected Date  m_dBirthDateXXC;
	// last birth date with birth year 20xx
	protected Date  m_dBirthDateXXIC;
	// gender
	protected String  m_sGender;
	// Birthtown
	protected String m_sBirthTown;
	// true if check of codice fiscale checksum returned a warning
	protected boolean m_bChecksumWarning;
	// type of person (PERSONA_FISICA, PERSONA_GIURIDICA)
	protected int m_iPersonType;
	
	// Tipo Persona
	public static final int PERSONA_INDEFINITA = -1; 	// codiceFiscale errata 
	public static final int PERSONA_FISICA = 0; 	// codiceFiscale valida per persona fisica
	public static final int PERSONA_GIURIDICA = 1; 	// codiceFiscale valida per persona giuridica

	// Ritorni dei metodi di codiceFiscale relativi a codiceFiscale
	public static final int CE_OK            	 =	0 ;	// ok
	/**
	 * Returned instead of CE_OK when a year, day or town digit was written as a letter L..V but
	 * the code is otherwise valid.
	 */
	public static final int CE_WNG_OMOCODE 	 =	1 ;	// Attenzione: codiceFiscale omocodice
	public static final int CE_ERR_SURNAME		 =	2 ;
	public static final int CE_ERR_NAME			 =	3 ;
	public static final int CE_ERR_BIRTHTOWN  =   4 ;
	public static final int CE_ERR_PARAM		 =	5 ;    // Uno o piu' parametri nulli
	public static final int CE_ERR_CHECKSUM	 =  6 ;    // 16 digit checksum error
	public static final int CE_ERR_INTERNAL	 =  7 ;    // Internal error
	public static final int CE_ERR_MALFORMED  =  8 ;    // Espressione regolare non rispettata
	public static final int CE_ERR_BIRTHDAY   =  9 ;    // Data di nascita errata nel codice fiscale

	/**
	 * Apart from CPE_OK these values are distinct powers of two, so several can be combined in one
	 * int without overlap.
	 */
	public static final int CPE_OK               =  0 ;
	public static final int CPE_ERR_MUNICIPALITY =  1 ;
	public static final int CPE_ERR_PROVINCE     =  2 ;
	public static final int CPE_ERR_CAP          =  4 ;
	public static final int CPE_ERR_INTERNAL     =  8 ;
	
	/**
	 *  codiceFiscale constructor
	 */
	public codiceFiscale() 
	{
		m_oTracer = new Tracer(getClass().getName());
	}
	
	/**
	 * return the birth date as coded in the codiceFiscale for people born
	 * afted XXC
	 * @return Date
	 */
	public Date getBirthDateXXC()
	{
		// Date(0) when the last check failed before decoding; otherwise the decoded day read with
		// century 1900.
		return m_dBirthDateXXC;
	}

	/**
	 * return the birth date as coded in the codiceFiscale for people born
	 * afted XXIC
	 * @return Date
	 */
	public Date getBirthDateXXIC()
	{
		// Also stays Date(0) when the two year digits exceed the current year minus 2000, since
		// such a year cannot yet fall in the 2000s.
		return m_dBirthDateXXIC;
	}

	/**
	 * return the gender as coded in the codiceFiscale
	 * @return gender
	 */
	public String getGender()
	{
		// M or F, or empty when the last check failed before the day was decoded.
		return m_sGender;
	}

	/**
	 * return the Birth Town as coded in the codiceFiscale
	 * @return BirthTown
	 */
	public String getBirthTown()
	{
		// Empty when the last check failed early, or when getTown found no row or caught an
		// exception.
		return m_sBirthTown;
	}
	
	/**
	 * returns type of people according to codiceFiscale format rules
	 * @return int
	 */
	public int getTipoPersona()
	{
		// Not reset by check, so it keeps the previous value when a call rejects a null or empty
		// code before the length switch.
		return m_iPersonType;
	}
	
	private boolean checkOmocode(StringBuffer sbValue)
	{
		return checkOmocode(sbValue, 0);
	}

	/**
	 * Rewrites each omocode letter L..V in place as digit 0..9, starting at iStart; for example
	 * "LM" becomes "01". Returns true if any character from iStart was not a digit, including
	 * letters outside L..V, which stay unchanged and later make Integer.parseInt throw.
	 */
	private boolean checkOmocode(StringBuffer sbValue, int iStart)
	{
		boolean bIsNum = true;
		for (int iInd=iStart; iInd<sbValue.length(); iInd++)
			if (!Character.isDigit(sbValue.charAt(iInd)))
			{
				bIsNum = false;
				switch(sbValue.charAt(iInd))
				{
					case 'L':	sbValue.setCharAt(iInd, '0');
								break;

					case 'M':	sbValue.setCharAt(iInd, '1');
								break;
					
					case 'N':	sbValue.setCharAt(iInd, '2');
								break;
					
					case 'P':	sbValue.setCharAt(iInd, '3');
								break;
					
					case 'Q':	sbValue.setCharAt(iInd, '4');
								break;
					
					case 'R':	sbValue.setCharAt(iInd, '5');
								break;
					
					case 'S':	sbValue.setCharAt(iInd, '6');
								break;
					
					case 'T':	sbValue.setCharAt(iInd, '7');
								break;
					
					case 'U':	sbValue.setCharAt(iInd, '8');
								break;
					
					case 'V':	sbValue.setCharAt(iInd, '9');
								break;
					
				}
			}
		return !bIsNum;
	}
	
	/**
	 * Takes the surname's consonants in order, then its vowels, pads with X and keeps the first
	 * three: ROSSI gives RSS, FO gives FOX. Characters outside A-Z are skipped, so the caller
	 * passes upper-case text.
	 */
	private String getCodedSurname(String sSurname)
	{
		StringBuffer sbResult = new StringBuffer();
		char ch;
		
		for (int iId = 0; iId < sSurname.length(); iId++)
		{
			ch = sSurname.charAt(iId);
			if("BCDFGHJKLMNPQRSTVWXYZ".indexOf(ch) != -1)
				sbResult.append(ch);
		}
		
		if(sbResult.length()<3)
		{
			for (int iId = 0; iId < sSurname.length(); iId++)
			{
				ch = sSurname.charAt(iId);
				if("AEIOU".indexOf(ch) != -1)
					sbResult.append(ch);
			}
		}
		
		if(sbResult.length()<3)
			sbResult.append("XXX");
		
		return sbResult.toString().substring(0,3);
	}

	private String getCodedName(String sName)
	{
		StringBuffer sbResult = new StringBuffer();
		char ch;
		
		for (int iId = 0; iId < sName.length(); iId++)
		{
			ch = sName.charAt(iId);
			if("BCDFGHJKLMNPQRSTVWXYZ".indexOf(ch) != -1)
				sbResult.append(ch);
		}
		
		// When there are four or more consonants, the name code uses the first, third and fourth,
		// so the second is dropped: GIANFRANCO has GNFRNC, which becomes GFRNC and yields GFR.
		if(sbResult.length()>3)
			sbResult = sbResult.deleteCharAt(1);
		
		if(sbResult.length()<3)
		{
			for (int iId = 0; iId < sName.length(); iId++)
			{
				ch = sName.charAt(iId);
				if("AEIOU".indexOf(ch) != -1)
					sbResult.append(ch);
			}
		}
		
		if(sbResult.length()<3)
			sbResult.append("XXX");
		
		return sbResult.toString().substring(0,3);
	}
	

	/**
	 * Maps months 1..12 to their code letters, the reverse of getMonth; returns null outside that
	 * range.
	 */
	private String elaboraMese(int iMese)
	{
		switch(iMese)
			{
				case 1: return "A";
				case 2: return "B";
				case 3: return "C";
				case 4: return "D";
				case 5: return "E";
				case 6: return "H";
				case 7: return "L";
				case 8: return "M";
				case 9: return "P";
				case 10: return "R";
				case 11: return "S";
				case 12: return "T";
			}
		
		return null;
	}
	
	/**
	 * Returns a zero-based Calendar month constant (JANUARY is 0) for a month letter, or -1 for
	 * any other character.
	 */
	private int getMonth(char cMonth)
	{
		switch(cMonth)
		{
			case 'A': return Calendar.JANUARY;
			case 'B': return Calendar.FEBRUARY;
			case 'C': return Calendar.MARCH;
			case 'D': return Calendar.APRIL;
			case 'E': return Calendar.MAY;
			case 'H': return Calendar.JUNE;
			case 'L': return Calendar.JULY;
			case 'M': return Calendar.AUGUST;
			case 'P': return Calendar.SEPTEMBER;
			case 'R': return Calendar.OCTOBER;
			case 'S': return Calendar.NOVEMBER;
			case 'T': return Calendar.DECEMBER;
			default:
		}
		return -1;
	}
	

    /**
     * Layout of a 16-character code: six letters, two year digits, a month letter, two day digits,
     * a letter and three town digits, then the check letter; the digit positions also accept the
     * omocode letters L..V.
     */
    private static final String REGEXP_FISCCODE_PF         =
        "([A-Z]){6}([LMNPQRSTUV0-9]){2}([ABCDEHLMPRST]){1}([LMNPQRSTUV0-9]){2}([A-Z]){1}([LMNPQRSTUV0-9]){3}([A-Z]){1}";

    private static final String REGEXP_FISCCODE_PG  = "(\\d){11}";

	/**
	 * Runs without a format regex and compares the name parts to sCognome and sNome; a null or
	 * empty name part is treated as empty, which codes to XXX.
	 */
	public int check(String sCodiceFiscale, String sCognome, String sNome)
	{
        m_oTracer.traceInfo("check(): entering function; CodiceFiscale[" + sCodiceFiscale + "], Cognome[" + sCognome + "], Nome[" + sNome + "]");

		// Inizialize
		m_dBirthDateXXC    = new Date(0); 
		m_dBirthDateXXIC   = new Date(0); 
		m_sGender    = ""; 
		m_sBirthTown = ""; 

		if(!BaseUtilities.isValidString(sCodiceFiscale))
		{
            m_oTracer.traceWarning("check(): CodiceFiscale null or empty");
			return CE_ERR_PARAM;
		}

		// Upper-casing lets lower-case input match the letter tables in testCheckSum, getMonth and
		// checkOmocode.
		m_sCodiceFiscale = sCodiceFiscale.toUpperCase();

		if(!BaseUtilities.isValidString(sCognome))
			sCognome = "";

		if(!BaseUtilities.isValidString(sNome))
			sNome = "";
		
		int iInd;
		int iEven;
		int iTot;
		int iResult = CE_ERR_PARAM;
		
		switch(m_sCodiceFiscale.length())
		{
			// Digits at even indexes 0..8 are added as they are; digits at odd indexes 1..9 are
			// doubled, with the two digits of the product summed. For 1234567890 the total is
			// 1+4+3+8+5+3+7+7+9+0=47, so the last digit must be 10-7=3.
			case 11 : 	m_iPersonType = PERSONA_GIURIDICA;
				      	iTot = 0;
				      	for(iInd=0; iInd<11; iInd++)
				      		if(Character.isDigit(m_sCodiceFiscale.charAt(iInd)))
					      	{
				      			if(iInd<10)
				      			{
				      				if(iInd%2==0)
					      				iTot += Character.getNumericValue(m_sCodiceFiscale.charAt(iInd));
				      				else 
				      				{
				      					iEven = Character.getNumericValue(m_sCodiceFiscale.charAt(iInd))*2;
				      					if(iEven > 9)
				      						iEven = (iEven%10)+(iEven/10);
				      					iTot += iEven;
				      				}
				      			}
					      	}
					      	else
					      		break;

				      	// A total ending in 0 gives 10 here, which stands for check digit 0.
				      	iTot = 10-(iTot%10);
				      	if(iTot == 10)
				      		iTot = 0;
			    
				      	// iInd reaches 11 only when all eleven characters are digits; the break on
				      	// a non-digit leaves it smaller and the result is CE_ERR_PARAM. Index 10
				      	// is tested for being a digit but is not added to the total.
				      	if(iInd == m_sCodiceFiscale.length()) 
				         	iResult = Character.getNumericValue(m_sCodiceFiscale.charAt(10)) == iTot ? CE_OK : CE_ERR_CHECKSUM;
				      	else
				      		iResult = CE_ERR_PARAM;
				 
				        break;
				        
			case 16	:
					  	m_iPersonType = PERSONA_FISICA;
				      	// Surname and name are compared only after the check letter matches, and
				      	// the first mismatch decides the error code.
				      	if(testCheckSum(m_sCodiceFiscale))
				      	{
					      	// controllo Cognome
				      		if(m_sCodiceFiscale.substring(0,3).equals(getCodedSurname(sCognome.toUpperCase())))
					      	{
								// controllo Nome
					      		if(m_sCodiceFiscale.substring(3,6).equals(getCodedName(sNome.toUpperCase())))
								{
									// Controllo omocode
									boolean bOmocode = false;
									// Characters 11..14 are the town code. Index 0 of it is a
									// letter, so only the three digits are scanned. The code, its
									// omocode letters turned back into digits, names the birth town.
									StringBuffer sTemp = new StringBuffer(m_sCodiceFiscale.substring(11,15));
									bOmocode	= checkOmocode(sTemp,1) || bOmocode;
									// The town is looked up before the date is parsed, so
									// m_sBirthTown is set even when the result becomes
									// CE_ERR_MALFORMED.
									m_sBirthTown = getTown(sTemp.toString());
									// A letter other than L..V in the year or the day makes the code malformed.
									try {
									// Calcolo Data di nascita 19XX
									sTemp = new StringBuffer(m_sCodiceFiscale.substring(6,8));
									bOmocode	= checkOmocode(sTemp) || bOmocode;
									int iYear = Integer.parseInt(sTemp.toString(), 10);
									// Calcolo Giorno data di nascita
									sTemp = new StringBuffer(m_sCodiceFiscale.substring(9,11));
									bOmocode	= checkOmocode(sTemp) || bOmocode;
									int iDay = Integer.parseInt(sTemp.toString(),10);
									// Day values of 40 or more mark gender F: 41 gives day 1 and
									// F.
									if(iDay < 40)
										m_sGender = "M";
									else
									{
										iDay -= 40;
										m_sGender = "F";
									}

									// The 2000s reading is stored only when the two-digit year is
									// not later than the current year minus 2000; otherwise XXIC
									// stays Date(0).
									if (iYear <= Integer.parseInt((new SimpleDateFormat("yyyy")).format(new Date())) - 2000)
										m_dBirthDateXXIC = new GregorianCalendar(2000+iYear, getMonth(m_sCodiceFiscale.charAt(8)), iDay).getTime();
									// GregorianCalendar is lenient, so an impossible day such as
									// 31 in a 30-day month rolls into the next month without an
									// exception; this overload does not round-trip the result.
									m_dBirthDateXXC = new GregorianCalendar(1900+iYear, getMonth(m_sCodiceFiscale.charAt(8)), iDay).getTime();
									if (bOmocode)
										iResult = CE_WNG_OMOCODE;
									else
										iResult = CE_OK;

									} catch (NumberFormatException e) {
										iResult = CE_ERR_MALFORMED;
									}
								}
								else
						      		iResult = CE_ERR_NAME;
							}
						    else
					      		iResult = CE_ERR_SURNAME;
							
					    }
						else
							iResult = CE_ERR_CHECKSUM;

						break;
				        
			default: iResult = CE_ERR_PARAM;
				     break;
		}
        m_oTracer.traceInfo("check(): exiting function - result: " + iResult);
		return iResult;
	}

	/**
	 * Checks the format regex, then the check letter, then the decoded date, without comparing
	 * surname or name.
	 */
	public int check(String sCodiceFiscale)
	{
        m_oTracer.traceInfo("check(): entering function; CodiceFiscale[" + sCodiceFiscale + "]");

        // Inizialize
		m_dBirthDateXXC     = new Date(0); 
		m_dBirthDateXXIC   = new Date(0); 
		m_sGender    = ""; 
		m_sBirthTown = ""; 

		if(!BaseUtilities.isValidString(sCodiceFiscale))
		{
			m_oTracer.traceWarning("check(): CodiceFiscale null or empty");
			return CE_ERR_PARAM;
		}

		m_sCodiceFiscale = sCodiceFiscale.toUpperCase();
		int iInd;
		int iEven;
		int iTot;
		int iResult = CE_ERR_PARAM;
		
		switch(m_sCodiceFiscale.length())
		{
			case 11 : 	m_iPersonType = PERSONA_GIURIDICA;
					  	// Controllo formato 
						if(BaseUtilities.isValidExpr(m_sCodiceFiscale,REGEXP_FISCCODE_PG))
						{
					      	iTot = 0;
					      	for(iInd=0; iInd<10; iInd++)
					      	{
				      			if(iInd%2==0)
					      		{
					      			iTot += Character.getNumericValue(m_sCodiceFiscale.charAt(iInd));
					      		}
					      		else 
				      			{
				      				iEven = Character.getNumericValue(m_sCodiceFiscale.charAt(iInd))*2;
				      				if(iEven > 9)
				      					iEven = (iEven%10)+(iEven/10);
				      				iTot += iEven;
				      			}
					      	}

					      	iTot = 10-(iTot%10);
					      	if(iTot == 10)
					      		iTot = 0;

				            iResult = Character.getNumericValue(m_sCodiceFiscale.charAt(10)) == iTot ? CE_OK : CE_ERR_CHECKSUM;
						} 
						else
							iResult = CE_ERR_MALFORMED;
				        break;
				        
			case 16	:	
					  	m_iPersonType = PERSONA_FISICA;
						// Controllo formato 
						if(BaseUtilities.isValidExpr(m_sCodiceFiscale,REGEXP_FISCCODE_PF))
						{
							if(testCheckSum(m_sCodiceFiscale))
							{
								// controllo data di nascita
						      	// Controllo omocode
						      	boolean bOmocode = false;
						      	StringBuffer sTemp = new StringBuffer(m_sCodiceFiscale.substring(11,15));
						      	bOmocode	= checkOmocode(sTemp,1) || bOmocode;
						      	m_sBirthTown = getTown(sTemp.toString());
						      	// Calcolo Data di nascita 19XX
						      	sTemp = new StringBuffer(m_sCodiceFiscale.substring(6,8));
						      	bOmocode	= checkOmocode(sTemp) || bOmocode;
						      	int iYear = Integer.parseInt(sTemp.toString(), 10);
						      	// Calcolo Giorno data di nascita
						      	sTemp = new StringBuffer(m_sCodiceFiscale.substring(9,11));
						      	bOmocode	= checkOmocode(sTemp) || bOmocode;
						      	int iDay = Integer.parseInt(sTemp.toString(), 10);
						      	if(iDay < 40)
						      		m_sGender = "M";
						      	else
						      	{
						      		iDay -= 40;
						      		m_sGender = "F";
						      	}
						      	int iMonth = getMonth(m_sCodiceFiscale.charAt(8));
						      	// Controllo che la data ricavata sia valida
						      	if (iYear <= Integer.parseInt((new SimpleDateFormat("yyyy")).format(new Date())) - 2000)
						      	{
						      		m_dBirthDateXXIC = new GregorianCalendar(2000+iYear, iMonth, iDay).getTime();
						      	}
                                m_dBirthDateXXC = new GregorianCalendar(1900+iYear, iMonth, iDay).getTime();
						      	// Round trip: the lenient calendar normalises an impossible date,
						      	// for example day 31 with month letter D (April) becomes 1 May.
						      	// Any field that differs therefore means an invalid date and gives
						      	// CE_ERR_BIRTHDAY; only the 1900 reading is tested.
						      	GregorianCalendar oCal = new GregorianCalendar();
	                    		oCal.setTime(m_dBirthDateXXC);
						      	if(oCal.get(Calendar.DATE) == iDay && oCal.get(Calendar.MONTH) == iMonth && oCal.get(Calendar.YEAR)-1900 == iYear)
						      	{		
								   	if (bOmocode)
								   		iResult = CE_WNG_OMOCODE;
								   	else
								   		iResult = CE_OK;
						      	}
						      	else
							   		iResult = CE_ERR_BIRTHDAY;
						    }
							else
								iResult = CE_ERR_CHECKSUM;
						}
						else
							iResult = CE_ERR_MALFORMED;
						
						break;
				        
			default: iResult = CE_ERR_PARAM;
				     break;
		}
        m_oTracer.traceInfo("check(): exiting function - result: " + iResult);
		return iResult;
	}

	/**
	 * Adds a birth-date match to the three-argument check; returns CE_ERR_PARAM without touching
	 * instance state when oDataNascita is null.
	 */
	public int check(String sCodiceFiscale, String sCognome, String sNome, Date oDataNascita)
	{
        m_oTracer.traceInfo("check(): entering function; CodiceFiscale[" + sCodiceFiscale + "], Cognome[" + sCognome + "], Nome[" + sNome + "]");
		int iResult = CE_ERR_PARAM;
		// Check DataNascita
	    if(oDataNascita==null)
		{
	        m_oTracer.traceWarning("check(): DataNascita null or empty");
			return iResult;
		}
	    
	    // Check CodiceFiscale
	    iResult = check(sCodiceFiscale, sCognome, sNome); 
        if((iResult == CE_OK || iResult == CE_WNG_OMOCODE))
        {
        	// The year of the given date chooses the century to compare with; for example, a date
        	// in year 2005 is compared with getBirthDateXXIC, which is Date(0) if the code's year
        	// digits are later than the current year minus 2000.
        	int iYear = Integer.parseInt((new SimpleDateFormat("yyyy")).format(oDataNascita));
        	Date oDate;
        	if (iYear >= 2000)
        		oDate = getBirthDateXXIC();
        	else 
        		oDate = getBirthDateXXC();
        	// Date.equals compares milliseconds, and the decoded dates fall at midnight in the
        	// default time zone, so oDataNascita must carry no time of day. A mismatch returns
        	// before the exit trace.
        	if (!oDataNascita.equals(oDate))
		     	return CE_ERR_BIRTHDAY;
        }

        m_oTracer.traceInfo("check(): exiting function - result: " + iResult);
		return iResult;
	}

    /**
     * returns type of people according to the length of the codiceFiscale
     * @param sCodiceFiscale
     * @return PERSONA_GIURIDICA, PERSONA_FISICA or PERSONA_INDEFINITA
     */
    public static int tipoPersonaDaCodiceFiscale(String sCodiceFiscale)
    {
        // Decides by length alone, without checking content; a null argument throws
        // NullPointerException at length().
        int iResult = PERSONA_INDEFINITA;
        switch(sCodiceFiscale.length())
        {
        case 11: iResult = PERSONA_GIURIDICA; break;
        case 16: iResult = PERSONA_FISICA; break;
        default: iResult = PERSONA_INDEFINITA;
        }
        return iResult;
    }

	/**
	 * Computes the check letter of a 16-character code. Characters at even indexes (odd positions
	 * counting from 1) add a value from the first table; the others add 0..25 for A..Z, with
	 * digits counted like A..J. The sum modulo 26 picks the letter A..Z expected at index 15: a
	 * sum of 53 gives 53 % 26 = 1, so the 16th character must be B. Characters outside 0-9 and A-Z
	 * add nothing.
	 */
	private boolean testCheckSum(String sCodiceFiscale)
	{
		int s = 0;
		char cCheckSum = 0;
		for(int i=0; i<15; i++ )
		{
			if(i%2==0)
			{
				switch(sCodiceFiscale.charAt(i))
				{
					case '0':
					case 'A': s++; break;
					case '1':
					case 'B': s+=0; break;
					case '2':
					case 'C': s+=5; break;
					case '3':
					case 'D': s+=7; break;
					case '4':
					case 'E': s+=9; break;
					case '5': 
					case 'F': s+=13; break;
					case '6':
					case 'G': s+=15; break;
					case '7':
					case 'H': s+=17; break;
					case '8':
					case 'I': s+=19; break;
					case '9':
					case 'J': s+=21; break;
					case 'K': s+=2; break;
					case 'L': s+=4; break;
					case 'M': s+=18; break;
					case 'N': s+=20; break;
					case 'O': s+=11; break;
					case 'P': s+=3; break;
					case 'Q': s+=6; break;
					case 'R': s+=8; break;
					case 'S': s+=12; break;
					case 'T': s+=14; break;
					case 'U': s+=16; break;
					case 'V': s+=10; break;
					case 'W': s+=22; break;
					case 'X': s+=25; break;
					case 'Y': s+=24; break;
					case 'Z': s+=23; break;
				}
			}
			else
			{
				switch(sCodiceFiscale.charAt(i))
				{
					case '0': 
					case 'A': s+=0; break;
					case '1': 
					case 'B': s++; break;
					case '2': 
					case 'C': s+=2; break;
					case '3': 
					case 'D': s+=3; break;
					case '4': 
					case 'E': s+=4; break;
					case '5': 
					case 'F': s+=5; break;
					case '6': 
					case 'G': s+=6; break;
					case '7': 
					case 'H': s+=7; break;
					case '8': 
					case 'I': s+=8; break;
					case '9': 
					case 'J': s+=9; break;
					case 'K': s+=10; break;
					case 'L': s+=11; break;
					case 'M': s+=12; break;
					case 'N': s+=13; break;
					case 'O': s+=14; break;
					case 'P': s+=15; break;
					case 'Q': s+=16; break;
					case 'R': s+=17; break;
					case 'S': s+=18; break;
					case 'T': s+=19; break;
					case 'U': s+=20; break;
					case 'V': s+=21; break;
					case 'W': s+=22; break;
					case 'X': s+=23; break;
					case 'Y': s+=24; break;
					case 'Z': s+=25; break;
				}
			}
		}
		switch(s % 26)
		{
			case 0 : cCheckSum = 'A'; break;
			case 1 : cCheckSum = 'B'; break;
			case 2 : cCheckSum = 'C'; break;
			case 3 : cCheckSum = 'D'; break;
			case 4 : cCheckSum = 'E'; break;
			case 5 : cCheckSum = 'F'; break;
			case 6 : cCheckSum = 'G'; break;
			case 7 : cCheckSum = 'H'; break;
			case 8 : cCheckSum = 'I'; break;
			case 9 : cCheckSum = 'J'; break;
			case 10 : cCheckSum = 'K'; break;
			case 11 : cCheckSum = 'L'; break;
			case 12 : cCheckSum = 'M'; break;
			case 13 : cCheckSum = 'N'; break;
			case 14 : cCheckSum = 'O'; break;
			case 15 : cCheckSum = 'P'; break;
			case 16 : cCheckSum = 'Q'; break;
			case 17 : cCheckSum = 'R'; break;
			case 18 : cCheckSum = 'S'; break;
			case 19 : cCheckSum = 'T'; break;
			case 20 : cCheckSum = 'U'; break;
			case 21 : cCheckSum = 'V'; break;
			case 22 : cCheckSum = 'W'; break;
			case 23 : cCheckSum = 'X'; break;
			case 24 : cCheckSum = 'Y'; break;
			case 25 : cCheckSum = 'Z'; break;
		}
		
		return (sCodiceFiscale.charAt(15) == cCheckSum);
	}

	/**
	 * Finds the town name for a four-character code: codes starting with Z read table StatiEsteri,
	 * others read Comuni, and both queries alias the name column as Nome. Returns an empty string
	 * when no row matches or any exception is caught.
	 */
	private String getTown(String sTownCode)
	{
		String sResult = "";
		try 
		{
	        RglsDBConnection oDBConnection = new RglsDBConnection();
			if(oDBConnection == null)
			{
				m_oTracer.traceError("Check(): invalid DB Connession");
				return sResult;
			}
		
			Statement oStmt = oDBConnection.createStatement() ;
            String sSQL;
			if(sTownCode.startsWith("Z"))
                sSQL = "SELECT Stato AS Nome FROM StatiEsteri WHERE StatoID='"+DBUtil.toDBString(sTownCode)+"'";
			else
                sSQL = "SELECT Comune AS Nome FROM Comuni WHERE ComuneID='" +DBUtil.toDBString(sTownCode)+"'";

            ResultSet oRslt = oStmt.executeQuery(sSQL);
			// If several rows match, only the first is used.
			if(oRslt.next())
                sResult = oRslt.getString("Nome");
			else
				m_oTracer.traceError("Check(): data not found");
			
			oRslt.close();
			oStmt.close();
			oDBConnection.close();
			return sResult;
		}
		catch (SQLException e)
        {
            m_oTracer.traceException("Check(): unexpected DB error", e);
            return sResult;
        }
		catch (Exception e)
        {
            m_oTracer.traceException("Check(): unexpected Exception", e);
            return sResult;
        }
}
}

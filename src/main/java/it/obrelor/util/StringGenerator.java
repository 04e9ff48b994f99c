/*
 * Generates random strings and identifiers, and converts strings to and from two-digit hex codes.
 * An instance holds four character sets (upper-case, lower-case, digits, specials), each with a
 * minimum and maximum count. GeneraStringa2 draws a count for each set, fills it from
 * SecureRandom, then interleaves the sets into one string. Total and per-set bounds are kept in
 * step: setting a total splits it over the sets, and setting a set bound recomputes the totals.
 * The per-set bounds and case flags can be saved to and loaded from an 18-digit string, while
 * static methods build timestamp-based identifiers with random suffixes.
 */
package it.obrelor.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class StringGenerator{
    /**
     * Static and shared by every caller; its pattern yields 17 characters, which the identifier
     * methods put after their one-letter prefix.
     */
    protected static SimpleDateFormat 	p_oFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    protected static SimpleDateFormat 	p_oFormatterInv = new SimpleDateFormat("SSSssmmHHddMMyyyy");
    /**
     * Default character pools, copied into each instance's p_sSetChar by the constructor and used
     * directly by the static identifier methods.
     */
    private static String	p_sLettereMaiu	= "QWERTYUIOPLKJHGFDSAZXCVBNM", 
                                            p_sLettereMin   = "qwertyuioplkjhgfdsazxcvbnm",
                                            p_sNumeri	= "1234567890",
                                            p_sSpeciali	= "£?-_@";
    /**
     * Indices into p_sSetChar, p_lMinSetLen and p_lMaxSetLen; NUM_SET sizes those arrays and
     * bounds every loop over them.
     */
    private static int		ID_SET_LETTERE_MAIU = 0,
                                            ID_SET_LETTERE_MIN = 1,
                                            ID_SET_NUMERI = 2,
                                            ID_SET_SPECIALI = 3,
                                            NUM_SET = 4;
    /**
     * Total length bounds, kept equal to the sums of the per-set bounds whenever a per-set setter
     * runs.
     */
    private int				p_lMinLen,
                                                p_lMaxLen;
                                              /**
                                               * Per-instance character pools, one per ID_SET
                                               * index; an empty pool makes its part of the string
                                               * empty whatever its bounds.
                                               */
                                              private String[]	p_sSetChar = new String[NUM_SET];
                                              private int[]		p_lMinSetLen = new int[NUM_SET],
                                                                        p_lMaxSetLen = new int[NUM_SET];
                                                                                           private String 		p_sPrefix;
                                                                   /**
                                                                    * When set, GeneraStringa2 upper-cases its result;
                                                                    * p_fMinuscole lower-cases it afterwards, so with
                                                                    * both set the lower-case form wins.
                                                                    */
                                                                   private boolean 	p_fMaiuscole;
                                                                   private boolean 	p_fMinuscole;

    // tipi di sigla per Sigla()
    public static final int APPOSIZIONE = 0;
    public static final int APPOSIZIONECONPUNTO = 1;
    public static final int APPOSIZIONECONTRATTO = 2;
    public static final int INIZIALE = 3;
    public static final int INIZIALECONPUNTO = 4;
    public static final int INIZIALECONTRATTO = 5;
    public static final int APPOSIZIONENUMERO = 6;
    public static final int APPOSIZIONECONPUNTONUMERO = 7;
    public static final int APPOSIZIONECONTRATTONUMERO = 8;
    public static final int INIZIALENUMERO = 9;
    public static final int INIZIALECONPUNTONUMERO = 10;
    public static final int INIZIALECONTRATTONUMERO = 11;
    public static final int APPOSIZIONESTRINGA = 12;
    public static final int APPOSIZIONECONPUNTOSTRINGA = 13;
    public static final int APPOSIZIONECONTRATTOSTRINGA = 14;
    public static final int INIZIALESTRINGA = 15;
    public static final int INIZIALECONPUNTOSTRINGA = 16;
    public static final int INIZIALECONTRATTOSTRINGA = 17;

                                                                                                        /**
                                                                                                         * These return the static default pools, not the
                                                                                                         * pools this instance currently uses.
                                                                                                         */
                                                                                                        public String SetLettereMaiuscoleDefault(){return p_sLettereMaiu;}
                                                                                                        public String SetLettereMinuscoleDefault(){return p_sLettereMin;}
                                                                                                        public String SetNumeriDefault(){return p_sNumeri;}
                                                                                                        public String SetSpecialiDefault(){return p_sSpeciali;}

                                                                                                        public void SoloMaiuscole(boolean f){p_fMaiuscole = f;}
public void SoloMinuscole(boolean f){p_fMinuscole = f;}

/**
 * Replaces only this instance's pool; the bounds are left as they are.
 */
public void SetLettereMaiuscole(String s){p_sSetChar[ID_SET_LETTERE_MAIU] = s;}
public void SetLettereMinuscole(String s){p_sSetChar[ID_SET_LETTERE_MIN] = s;}
public void SetNumeri(String s){p_sSetChar[ID_SET_NUMERI] = s;}
public void SetSpeciali(String s){p_sSetChar[ID_SET_SPECIALI] = s;}


/**
 * Setting a total overwrites every per-set bound of that kind by splitting it evenly, so earlier
 * per-set choices are lost.
 */
public void MaxLen(int l){p_lMaxLen = l; AssegnaMaxSetLen();}
public void MinLen(int l){p_lMinLen = l; AssegnaMinSetLen();}
public int MaxLen(){return(p_lMaxLen);}
public int MinLen(){return(p_lMinLen);}


/**
 * Expects 18 digits: min/max pairs for lower-case, upper-case, digits and specials, then the
 * lower-case-only and upper-case-only flags. Input that fails pCheckCharString is ignored without
 * any signal. Each per-set setter also recomputes the totals, so they match the loaded pairs
 * afterwards.
 */
public void SetCharString(String s)
  {
      if(pCheckCharString(s))
                {
                          MinSetLenMinuscole(new Integer(s.substring(0,2)).intValue());
                          MaxSetLenMinuscole(new Integer(s.substring(2,4)).intValue());
                          MinSetLenMaiuscole(new Integer(s.substring(4,6)).intValue());
                          MaxSetLenMaiuscole(new Integer(s.substring(6,8)).intValue());
                          MinSetLenNumeri(new Integer(s.substring(8,10)).intValue());
                          MaxSetLenNumeri(new Integer(s.substring(10,12)).intValue());
                          MinSetLenSpeciali(new Integer(s.substring(12,14)).intValue());
                          MaxSetLenSpeciali(new Integer(s.substring(14,16)).intValue());
                          SoloMinuscole(s.substring(16,17).compareToIgnoreCase("1") == 0);
                          SoloMaiuscole(s.substring(17,18).compareToIgnoreCase("1") == 0);
                }
  }




/**
 * Writes the same field order, each value as two decimal digits (the last two of Int2String4), so
 * that SetCharString(String) reads it back: 10 becomes "10".
 */
public String SetCharString()
  {
      String s = Int2String4(p_lMinSetLen[ID_SET_LETTERE_MIN]).substring(2);
      s += Int2String4(p_lMaxSetLen[ID_SET_LETTERE_MIN]).substring(2);
      s += Int2String4(p_lMinSetLen[ID_SET_LETTERE_MAIU]).substring(2);
      s += Int2String4(p_lMaxSetLen[ID_SET_LETTERE_MAIU]).substring(2);
      s += Int2String4(p_lMinSetLen[ID_SET_NUMERI]).substring(2);
      s += Int2String4(p_lMaxSetLen[ID_SET_NUMERI]).substring(2);
      s += Int2String4(p_lMinSetLen[ID_SET_SPECIALI]).substring(2);
      s += Int2String4(p_lMaxSetLen[ID_SET_SPECIALI]).substring(2);
      if(p_fMinuscole) s += "1"; else s += "0";
      if(p_fMaiuscole) s += "1"; else s += "0";

      return(s);
  }


/**
 * Each per-set setter recomputes the matching total from all four sets, so totals always follow
 * the last per-set change.
 */
public void MaxSetLenMaiuscole(int l){p_lMaxSetLen[ID_SET_LETTERE_MAIU] = l; AssegnaMaxLen();}
public void MinSetLenMaiuscole(int l){p_lMinSetLen[ID_SET_LETTERE_MAIU] = l; AssegnaMinLen();}
public void MaxSetLenMinuscole(int l){p_lMaxSetLen[ID_SET_LETTERE_MIN] = l; AssegnaMaxLen();}
public void MinSetLenMinuscole(int l){p_lMinSetLen[ID_SET_LETTERE_MIN] = l; AssegnaMinLen();}
public void MaxSetLenNumeri(int l){p_lMaxSetLen[ID_SET_NUMERI] = l; AssegnaMaxLen();}
public void MinSetLenNumeri(int l){p_lMinSetLen[ID_SET_NUMERI] = l; AssegnaMinLen();}
public void MaxSetLenSpeciali(int l){p_lMaxSetLen[ID_SET_SPECIALI] = l; AssegnaMaxLen();}
public void MinSetLenSpeciali(int l){p_lMinSetLen[ID_SET_SPECIALI] = l; AssegnaMinLen();}



/**
 * Each call draws new random content using the current bounds.
 */
public String Stringa(){return(GeneraStringa2());}
/**
 * Setting both totals to l gives every set equal min and max, so the result has exactly l
 * characters. For example, l = 10 gives 4 upper-case and 2 each of lower-case, digits and
 * specials.
 */
public String StringaLen(int l){MaxLen(l); MinLen(l); return(GeneraStringa2());}
/**
 * The hex form is twice as long as the generated string, two hex digits per character.
 */
public String StringaHex(){return(pAscii2Hex(GeneraStringa2()));}
public String StringaLenHex(int l){MaxLen(l); MinLen(l); return(pAscii2Hex(GeneraStringa2()));}

public String Ascii2Hex(String s)
  {
      return(pAscii2Hex(s));
  }

public String Hex2Ascii(String s)
  {
      return(pHex2Ascii(s));
  }


public String Ascii2Cod(String s)
  {
      return(pAscii2Cod(s));
  }


public String Cod2Ascii(String s)
  {
      return(pCod2Ascii(s));
  }



public String Sigla(String sNome, String sCognome, int iTipo)
  {
      return(pSigla(sNome, sCognome, iTipo));
  }


/**
 * Defaults are per-set bounds 4–6, 4–6, 3–5 and 2–3, whose sums give the totals 13 and 20 set
 * here.
 */
public StringGenerator()
  {
      p_lMinLen = 13;
      p_lMaxLen = 20;
      p_sSetChar[ID_SET_LETTERE_MAIU] = p_sLettereMaiu; p_lMinSetLen[ID_SET_LETTERE_MAIU] = 4; p_lMaxSetLen[ID_SET_LETTERE_MAIU] = 6;
      p_sSetChar[ID_SET_LETTERE_MIN] = p_sLettereMin; p_lMinSetLen[ID_SET_LETTERE_MIN] = 4; p_lMaxSetLen[ID_SET_LETTERE_MIN] = 6;
      p_sSetChar[ID_SET_NUMERI] = p_sNumeri; p_lMinSetLen[ID_SET_NUMERI] = 3; p_lMaxSetLen[ID_SET_NUMERI] = 5;
      p_sSetChar[ID_SET_SPECIALI] = p_sSpeciali; p_lMinSetLen[ID_SET_SPECIALI] = 2;p_lMaxSetLen[ID_SET_SPECIALI] = 3;
                                                                                                             p_sPrefix 	= "";
                                                                                                             p_fMaiuscole = false;
                                                                                                             p_fMinuscole = false;
  }


/**
 * Produces "O", then the formatted current time, then two random letters drawn from both cases.
 */
public static String IdentificativoOrdine()
  {
      //yyyyMMddHHmmssSSS
      return("O" + DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 2));
  }

/**
 * Only 12 is treated specially; any other value gives the same form as IdentificativoOrdine().
 */
public static String IdentificativoOrdine(int iLen)
  {
      String sID = "";

      switch(iLen)
        {
          case 12:
            // Takes nine characters of the formatted timestamp (positions 3 to 11), then appends
            // three random digits, 12 characters in all.
            sID = DBUtil.format(p_oFormatter, new Date()).substring(3, 12);
            sID += GeneraStringa(p_sNumeri, 3);
            break;
          default:
            sID = "O" + DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 2);
            break;
        }

      return(sID);
  }


public static String IdentificativoSottoscrizione()
  {
      return("C" + DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 2));
  }


public static String IdentificativoSessione()
  {
      return("S" + DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 2));
  }


/**
 * Unprefixed form with three random letters instead of two.
 */
public static String Identificativo()
  {
      return(DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 3));
  }


/**
 * The given character is upper-cased, so 'x' and 'X' give the same prefix.
 */
public static String Identificativo(char cIniziale)
  {
      return(Character.toUpperCase(cIniziale) + DBUtil.format(p_oFormatter, new Date()) + GeneraStringa(p_sLettereMaiu + p_sLettereMin, 2));
  }


/**
 * Keeps only the last two hex digits, so 'A' (65) gives "41" and any value above 0xFF loses its
 * higher digits.
 */
private String Int2String2(int i)
  {
      String s = "00" + Integer.toHexString(i);
      return(s.substring(s.length()-2));
  }



/**
 * Left-pads the decimal value to four digits, so 7 gives "0007"; longer values keep only their
 * last four digits.
 */
private String Int2String4(int i)
  {
      String s = "0000" + String.valueOf(i);
      return(s.substring(s.length()-4));
  }



private void AssegnaMaxLen()
  {
      int i;
      int l = 0;
      for(i=0; i < NUM_SET; i++) l += p_lMaxSetLen[i];
      p_lMaxLen = l;
  }


private void AssegnaMinLen()
  {
      int i;
      int l = 0;
      for(i=0; i < NUM_SET; i++) l += p_lMinSetLen[i];
      p_lMinLen = l;
  }



/**
 * Splits the total evenly with integer division and adds the remainder to the upper-case set. For
 * example, a total of 10 gives 2 to each set, a sum of 8, so upper-case gets 4.
 */
private void AssegnaMaxSetLen()
  {
      int i;
      int l = 0;
      for(i=0; i < NUM_SET; i++)
                {
                          p_lMaxSetLen[i] = p_lMaxLen / NUM_SET;
                          l += p_lMaxSetLen[i];
                }
      if(l < p_lMaxLen) p_lMaxSetLen[ID_SET_LETTERE_MAIU] += p_lMaxLen - l;
  }



/**
 * Same split as AssegnaMaxSetLen, applied to the minimum.
 */
private void AssegnaMinSetLen()
  {
      int i;
      int l = 0;
      for(i=0; i < NUM_SET; i++)
                {
                          p_lMinSetLen[i] = p_lMinLen / NUM_SET;
                          l += p_lMinSetLen[i];
                }
      if(l < p_lMinLen) p_lMinSetLen[ID_SET_LETTERE_MAIU] += p_lMinLen - l;
  }



/**
 * Each character becomes two hex digits through Int2String2, so "AB" gives "4142".
 */
private String pAscii2Hex(String s)
  {
      int i, l = s.length();
      String sRet = "";
      for(i=0; i < l; i++) sRet += Int2String2(s.charAt(i));

      return(sRet);
  }



/**
 * Reads pairs of hex digits; an odd trailing character is ignored, and a single non-hex pair makes
 * the whole result "".
 */
private String pHex2Ascii(String s)
  {
      int i, l = s.length() / 2;
      int c;
      String sRet = "";

      for(i=0; i < l; i++)
                {
                          try{
                                    c = Integer.parseInt(s.substring(i*2, (i*2)+2), 16);
                            }catch(NumberFormatException e)
                            {
                                return("");
                            }
                          sRet += (char)c;
                }

      return(sRet);
  }



/**
 * Stores each character as its distance from '/', in two hex digits, so '0' gives "01" and 'A' (65
 * - 47 = 18) gives "12".
 */
private String pAscii2Cod(String s)
  {
      int i, l = s.length();
      String sRet = "";

      for(i=0; i < l; i++)
                sRet += Int2String2(s.charAt(i) - '/');

      return(sRet);
  }


/**
 * Reverses pAscii2Cod by adding '/' back to each parsed pair; a non-hex pair returns "".
 */
private String pCod2Ascii(String s)
  {
      int i, l = s.length() / 2;
      int c;
      String sRet = "";

      for(i=0; i < l; i++)
                {
                          try{
                                    c = Integer.parseInt(s.substring(i*2, (i*2)+2), 16) + '/';
                            }catch(NumberFormatException e)
                            {
                                return("");
                            }
                          sRet += (char)c;
                }

      return(sRet);
  }



/**
 * First builds one random run per set, then merges them into the result. The merge keeps each
 * set's characters in their generated order and uses every one of them, so the result length is
 * the sum of the run lengths.
 */
private String GeneraStringa2()
  {		
      int i, j, l = 0;
      String c;
      String[]	sParziali = new String[NUM_SET];
      int[] 	iIndici = new int[NUM_SET];

      Random rnd = new SecureRandom();
      for(i=0; i < NUM_SET; i++)
                {
                          iIndici[i] = 0;
                          // A set is skipped only when both bounds are 0. Otherwise its length is
                          // min plus generaCasuale(max - min + 1), a value in [0, max - min], so
                          // bounds 4 and 6 give 4, 5 or 6 characters. If max is more than one
                          // below min, nextInt throws.
                          if(p_lMaxSetLen[i] == 0 && p_lMinSetLen[i] == 0) sParziali[i] = "";
                          else sParziali[i] = GeneraStringa(p_sSetChar[i], generaCasuale(rnd, p_lMaxSetLen[i] - p_lMinSetLen[i] + 1) + p_lMinSetLen[i]);
                          l += sParziali[i].length();
                }

      String s = "";
      rnd = new SecureRandom();
      // mescola i caratteri dei singoli set partendo da un set scelto a caso
      for(j=0; j < l; j++)
                {
                          c = "";
                          // Each output character starts at a random set and scans forward,
                          // wrapping to 0, until a set with unused characters is found. The loop
                          // ends because j stays below the total of unused characters.
                          i = generaCasuale(rnd, NUM_SET);
                          while(c == "")
                                {
                                          if(i >= NUM_SET) i=0;
                                          if(iIndici[i] < sParziali[i].length())
                                                {
                                                            c = sParziali[i].substring(iIndici[i], iIndici[i] + 1);
                                                            iIndici[i]++;
                                                }
                                          else i++;
                                }
                          s += c;
                }

      if(p_fMaiuscole) s = s.toUpperCase();
      if(p_fMinuscole) s = s.toLowerCase();

      return(s);
  }



/**
 * Each character is drawn independently from sSet; an empty sSet, or lLen of zero or less, gives
 * "".
 */
private static String GeneraStringa(String sSet, long lLen)
  {		
      int i, l = sSet.length(), c;
      String s = "";

      if(l > 0)
                {
                          Random rnd = new SecureRandom();
                          for(i=0; i < lLen; i++)
                                {
                                          c = generaCasuale(rnd, l);
                                          s += sSet.substring(c, c + 1);
                                }
                }

      else s = "";

      return(s);
  }


/**
 * The random letters and the four-digit number are drawn on every call, even for types that use
 * neither. An iTipo outside 0–17 returns "", and the initial-based types also return "" when sNome
 * is empty. For example, sNome "ab", sCognome "cd" and INIZIALECONPUNTONUMERO give "a.cd" plus a
 * number such as "0042".
 */
private String pSigla(String sNome, String sCognome, int iTipo)
  {
      String s = GeneraStringa(p_sLettereMaiu, 4);
      Random rnd = new SecureRandom();
      String n = Int2String4(generaCasuale(rnd, 10000));
      String pSigla = "";

      switch(iTipo)
        {
          case APPOSIZIONE:
            pSigla = sNome + sCognome;
            break;
          case APPOSIZIONECONPUNTO:
            pSigla = sNome + "." + sCognome;
            break;
          case APPOSIZIONECONTRATTO:
            pSigla = sNome + "_" + sCognome;
            break;
          case INIZIALE:
            if (sNome.length() > 0) pSigla = sNome.substring(0, 1) + sCognome;
            break;
          case INIZIALECONPUNTO:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "." + sCognome;
            break;
          case INIZIALECONTRATTO:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "_" + sCognome;
            break;
          case APPOSIZIONENUMERO:
            pSigla = sNome + sCognome + n;
            break;
          case APPOSIZIONECONPUNTONUMERO:
            pSigla = sNome + "." + sCognome + n;
            break;
          case APPOSIZIONECONTRATTONUMERO:
            pSigla = sNome + "_" + sCognome + n;
            break;
          case INIZIALENUMERO:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + sCognome + n;
            break;
          case INIZIALECONPUNTONUMERO:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "." + sCognome + n;
            break;
          case INIZIALECONTRATTONUMERO:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "_" + sCognome + n;
            break;
          case APPOSIZIONESTRINGA:
            pSigla = sNome + sCognome + s;
            break;
          case APPOSIZIONECONPUNTOSTRINGA:
            pSigla = sNome + "." + sCognome + s;
            break;
          case APPOSIZIONECONTRATTOSTRINGA:
            pSigla = sNome + "_" + sCognome + s;
            break;
          case INIZIALESTRINGA:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + sCognome + s;
            break;
          case INIZIALECONPUNTOSTRINGA:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "." + sCognome + s;
            break;
          case INIZIALECONTRATTOSTRINGA:
            if(sNome.length() > 0) pSigla = sNome.substring(0, 1) + "_" + sCognome + s;
            break;
        }

      return(pSigla);
  }



/**
 * Digits are checked first, so an empty string passes that loop and is rejected only by the length
 * check.
 */
boolean pCheckCharString(String s)
  {
      int i;
      boolean f = true;

      for(i=0; i < s.length(); i++){if(s.charAt(i) < '0' || s.charAt(i) > '9') return(false);} // tutte cifre
      // Length is checked before the next line parses substrings at fixed offsets up to 14. A
      // shorter all-digit string therefore returns false instead of throwing.
      if(s.length() != 18) return(false); // lunghezza stringa
      // Compares the min/max pairs at offsets 0/2, 4/6, 8/10 and 12/14 as decimal numbers.
      for(i=0; i < NUM_SET; i++){if(Integer.parseInt(s.substring(i*4, (i*4)+2)) > Integer.parseInt(s.substring((i*4)+2, ((i*4)+2)+2))) return(false);} // min <= max
      // The last two characters must be a pair found in "00011011", so each flag digit must be 0
      // or 1.
      if("00011011".lastIndexOf(s.substring(s.length()-2)) == -1) return(false);

      return(f);
  }



/**
 * A bound of 0 gives 0 instead of calling nextInt, which would throw; results lie in [0, l).
 */
private static int generaCasuale(Random rnd, int l)
  {
      if(l == 0) return(0);
      else return(rnd.nextInt(l));
  }

/**
 * A new SecureRandom is created on each call; the drawn value passes through Math.abs.
 */
public static int IdentificativoInt()
  {
      Random rnd = new SecureRandom();
      return(Math.abs(rnd.nextInt()));
  }

}

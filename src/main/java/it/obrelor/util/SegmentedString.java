package it.obrelor.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// Spezzatura di stringhe lunghe: i primi 2048 caratteri formano la "radice",
// il resto viene diviso in segmenti di 4000 caratteri salvati in una tabella a segmenti.
// Colonne della tabella a segmenti:
//	MasterId      <--- chiave che lega i segmenti al record master
//	FieldName     <--- nome del campo spezzato (usato dalle versioni con FieldName)
//	SeqNumber     <--- sequenziale per la ricostruzione ordinata della stringa
//	Data          <--- la singola parte di stringa spezzata

public class SegmentedString 
{

	// Numerici Statici
	private static int miSegSize		 			= 4000; // lunghezza segmento dati
	private static int miRootSize					= 2048; // Lunghezza parte iniziale di "radice" 
	

	// stringa da suddividere in segmenti inseribile nel colonna della singola tupla
	private String 	msStr		= null;

	// stato dei segmenti
	private int 	miSegNumber = 0;
	/**
	 * Index of the next segment that getNextSegment returns. It only grows, so each instance can
	 * walk its segments just once.
	 */
	private int 	miCurrSeg	= 0;

	// per calcoli
	private int		miStringLength = 0;

	// costruttore
	public  SegmentedString(String sStr)
	{
		msStr = sStr;
		// A null string keeps length 0, so it has no segments and an empty root. Worked example:
		// 2048 characters give 0 segments, 2049 give 1, 6048 give 1 and 6049 give 2.
		if (sStr != null)
		{
			// Lunghezza stringa
			miStringLength = sStr.length();
            
			// Segmenti solo se la stringa supera la radice
			if (miStringLength > miRootSize)
			{
				// calcolare numero di segmenti (arrotondato per eccesso)
				miSegNumber = ((miStringLength - miRootSize - 1)/miSegSize) + 1;
			}
		}
        
	}

	public int 	getSegmentNumber()
	{
		return miSegNumber;
	}

	// legge il segmento successivo
	public String 	getNextSegment()
	{
		String sSeg;
		// se Stringa lunga e se ci sono altri segmenti validi
		if (miStringLength > miRootSize + (miCurrSeg * miSegSize))
		{
			// startIdx e EndIdx
			int iStartIdx = miRootSize + (miCurrSeg * miSegSize);
			// This end index is inclusive. Segment 0 covers characters 2048 to 6047, and the last
			// segment is cut at the end of the string.
			int iEndIdx   = miRootSize + ((miCurrSeg + 1) * miSegSize) - 1;
			// se si esonda dalla dimensione dela stringa, allora solo fino al termine della stessa
			iEndIdx = (iEndIdx >= miStringLength)?(miStringLength - 1):iEndIdx;
			// pronto per ritorno della "data" successiva 
			sSeg    = msStr.substring(iStartIdx, iEndIdx + 1);
			// adesso incremento il segmento
			miCurrSeg += 1;
		} else
		{	// nessun altro segmento: stringa vuota
			// Once the segments run out, every further call returns "" and leaves the cursor where
			// it is.
			sSeg    = "";
		}
		return sSeg;
	}

	public String getRootSegment()
	{
		// String null o vuota
		if (msStr == null 
			|| //OR
			miStringLength == 0)
		{
			return "";
		} 

		int iStartIdx = 0;
		int iEndIdx   = miStringLength - 1;
		// The root is the first min(length, 2048) characters. It is never written to the segment
		// table by this class.
		iEndIdx = (iEndIdx > miRootSize - 1) ? (miRootSize - 1) : iEndIdx;

		return msStr.substring(iStartIdx, iEndIdx + 1);
	}

	/**
	 * Legge i segmenti associati alla chiave, ordinati per SeqNumber.
	 * 
	 * @param sTracer Tracce di Debug
	 * @param sTable Tabella a segmenti di riferimento
	 * @param sKey Chiave primaria della stringa
	 * @return ResultSet dei segmenti, null in caso di errore
	 */
	public static ResultSet readSegmentedString(String sTracer, Statement oStmt, String sTable, String sKey)
	{
		Tracer oTracer = new Tracer(sTracer);
		
		try
		{
			// The table name is joined into the SQL and also used as its alias. Only the key
			// values are bound as parameters.
			String sSQL = "SELECT * FROM " + CostantiJDBC.DBOWNER + sTable + " " +sTable + " " +
							"WHERE MasterId=?" +
							" ORDER BY SeqNumber";
			
			PreparedStatement oPStmt = oStmt.getConnection().prepareStatement(sSQL);
			try
			{
				oPStmt.setString(1, sKey);
				// lo statement viene chiuso alla chiusura del ResultSet
				oPStmt.closeOnCompletion();
				// The statement closes when the caller closes the returned ResultSet, so the
				// caller must close it. On error this method returns null.
				return oPStmt.executeQuery();
			}
			catch (SQLException e)
			{
				oPStmt.close();
				throw e;
			}
		}
		catch (SQLException e)
		{
			oTracer.traceException(e, "readSegmentedString(): Unexpected DB error");
			return null;
		}
		catch (Exception e)
		{
			oTracer.traceException(e, "readSegmentedString(): Unexpected DB error");
			return null;
		}
	}
	
	// Versioni con un ulteriore campo di chiave (FieldName)
	public static boolean updateSegmentedString(String sTracer, Statement oStmt, String sTable, String sStr, String sKey, String sFieldName)
	{
		Tracer oTracer = new Tracer(sTracer);
		boolean fMeta = true;
		
		try
		{		
			String sqlDelete =  "DELETE FROM " + CostantiJDBC.DBOWNER + sTable + 
								" WHERE " +
								"MasterId = ?" +
								" AND " +
								"FieldName = ?";
			
			// rimuove i segmenti esistenti prima di reinserirli
			PreparedStatement oPStmt = oStmt.getConnection().prepareStatement(sqlDelete);
			try
			{
				oPStmt.setString(1, sKey);
				oPStmt.setString(2, sFieldName);
				// The delete runs before the insert. Rows for the same key and field could collide
				// with the new SeqNumber values from 0 upward.
				oPStmt.executeUpdate();
			}
			finally
			{
				oPStmt.close();
			}
			
			// Insert builds its own SegmentedString, so the segments are read from the start.
			return insertSegmentedString(sTracer, oStmt, sTable, sStr, sKey, sFieldName);
		}
		catch (SQLException e)
		{
			fMeta = false;
			oTracer.traceException(e, "insertSegmentedString(): Unexpected DB error");
		}
		catch (Exception e)
		{
			fMeta = false;
			oTracer.traceException(e, "insertSegmentedString(): Unexpected Exception");
		}
		
		return fMeta; 
	}
	
	public static boolean insertSegmentedString(String sTracer, Statement oStmt, String sTable, String sStr, String sKey, String sFieldName)
	{
		Tracer oTracer = new Tracer(sTracer);
		boolean fMeta = true;
		SegmentedString ssStr = new SegmentedString(sStr);
		int iSegNumber = ssStr.getSegmentNumber();
		
		try
		{		
			String sqlInsert =  "INSERT INTO " + CostantiJDBC.DBOWNER + sTable +
								" (" +
								"MasterId, " +
								"FieldName, " +
								"SeqNumber, " +
								"Data " +
								") VALUES (?, ?, ?, ?)";
			PreparedStatement oPStmt = oStmt.getConnection().prepareStatement(sqlInsert);
			try
			{
				// A string of 2048 characters or fewer inserts no rows and still returns true.
				for (int i = 0 ; i < iSegNumber ; i++)
				{
					oPStmt.setString(1, sKey);
					oPStmt.setString(2, sFieldName);
					oPStmt.setInt(3, i);
					oPStmt.setString(4, ssStr.getNextSegment());
					if (oPStmt.executeUpdate() != 1)
					{
						oTracer.traceError("insertSegmentedString(): Errore nell'inserimento in tabella " + sTable);
						// The statement is closed in finally, and rows already inserted stay in
						// the table.
						return false;
					}
						
				}
			}
			finally
			{
				oPStmt.close();
			}
		}
		catch (SQLException e)
		{
			fMeta = false;
			oTracer.traceException(e, "insertSegmentedString(): Unexpected DB error");
		}
		catch (Exception e)
		{
			fMeta = false;
			oTracer.traceException(e, "insertSegmentedString(): Unexpected Exception");
		}
		
		return fMeta; 
	}
	
	// Versione con FieldName: restituisce i segmenti ricomposti in un'unica stringa
	public static String readSegmentedString(String sTracer, Statement oStmt, String sTable, String sFieldName, String sKey)
	{
		Tracer oTracer = new Tracer(sTracer);
		String sData = "";
		
		try
		{
			String sSQL = "SELECT * FROM " + CostantiJDBC.DBOWNER + sTable + " " +sTable + " " +
							"WHERE MasterId=? AND FieldName=?" +
							" ORDER BY SeqNumber";
			
			PreparedStatement oPStmt = oStmt.getConnection().prepareStatement(sSQL);
			try
			{
				oPStmt.setString(1, sKey);
				oPStmt.setString(2, sFieldName);
				ResultSet oRslt = oPStmt.executeQuery();
			
				while (oRslt.next())
					sData += DBUtil.valueOfString(oRslt.getString("Data"));
				
				oRslt.close();
			}
			finally
			{
				oPStmt.close();
			}
		}
		catch (SQLException e)
		{
			sData = null;
			oTracer.traceException(e, "readSegmentedString(): Unexpected DB error");
		}
		catch (Exception e)
		{
			sData = null;
			oTracer.traceException(e, "readSegmentedString(): Unexpected Exception");
		}
		
		// This returns "" when there are no rows and null, as the ResultSet version does, when an
		// error occurs.
		return sData;		
	}

}

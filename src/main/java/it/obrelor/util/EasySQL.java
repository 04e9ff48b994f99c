package it.obrelor.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class EasySQL
{
	private RglsDBConnection mConnection = null;
	private Tracer mTracer = null;
	private String mError = "";
	
	public EasySQL()
	{
		mTracer = new Tracer(this.getClass().getName());
		mConnection = new RglsDBConnection();
	}
	
	public EasySQL(String sClassName,String sJDBCUrl)
	{
		mTracer = new Tracer(this.getClass().getName());
		mConnection = new RglsDBConnection(sClassName, sJDBCUrl);		
	}

	public EasySQL(RglsDBConnection oConn)
	{
		mTracer = new Tracer(this.getClass().getName());
		mConnection = oConn;
	}
	
	public String getError()
	{
		return mError;
	}
	
	public int Commit()
	{
		return mConnection.CommitTransaction();
	}
	
	public int Rollback()
	{
		return mConnection.RollbackTransaction();		
	}
	
	public int executeStatement(String sQuery, String [] args)
	{
		int iResult = -1;
		String sSQL = sQuery;

		mTracer.traceDebug(this, "executeStatement: entering function - sQuery = " + sQuery);
		try
		{
			Statement oStmt = mConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (args != null)
			{
				sSQL = MessageFormat.format(sQuery, args);
				mTracer.traceDebug(this, "executeStatement: resulting statement = " + sSQL);
			}
			iResult = oStmt.executeUpdate(sSQL);
			oStmt.close();
		}
		catch (IllegalArgumentException e)
		{
			mError = e.getMessage();
			mTracer.traceException(this, "executeStatement(): Unexpected Exception while formatting SQL string", e);
		}
		catch(SQLException e)
		{
			mError = e.getMessage();
			mTracer.traceException(this, "executeStatement(): Unexpected DB error", e);
		}
		catch(Exception e)
		{
			mError = e.getMessage();
			mTracer.traceException(this, "executeStatement(): Unexpected Exception", e);
		}

		mTracer.traceDebug(this, "executeStatement(): exiting function - Result = " + iResult);
		return iResult;
	}


}

/*
 * Runs one parameterised update statement over a wrapped database connection and leaves
 * transaction control to the caller through Commit and Rollback, which delegate to that
 * connection. No errors are thrown: executeStatement returns -1 and keeps the exception message
 * for getError.
 */
package it.obrelor.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasySQL
{
	private RglsDBConnection mConnection = null;
	private Tracer mTracer = null;
	private String mError = "";
	// an argument of the statement: {0}, {1}...
	private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)\\}");
	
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
	
	/**
	 * Each {n} in the text becomes ? and args[n] is bound in order of appearance, so "UPDATE t SET
	 * a={1} WHERE b={0}" with args {"x","y"} runs "UPDATE t SET a=? WHERE b=?" with "y" then "x";
	 * an index used twice is bound twice. An index outside args, or one too large for an int such
	 * as {99999999999}, ends in the catch blocks with result -1. A later successful call does not
	 * clear mError.
	 */
	public int executeStatement(String sQuery, String [] args)
	{
		int iResult = -1;
		String sSQL = sQuery;
		List<String> oValues = new ArrayList<String>();

		mTracer.traceDebug(this, "executeStatement: entering function - sQuery = " + sQuery);
		try
		{
			if (args != null)
			{
				// each {n} becomes a parameter bound to args[n]; the rest of the text stays as it is
				Matcher oArg = ARGUMENT.matcher(sQuery);
				StringBuffer sbSQL = new StringBuffer();
				while (oArg.find())
				{
					oValues.add(args[Integer.parseInt(oArg.group(1))]);
					oArg.appendReplacement(sbSQL, "?");
				}
				sSQL = oArg.appendTail(sbSQL).toString();
				mTracer.traceDebug(this, "executeStatement: resulting statement = " + sSQL);
			}
			PreparedStatement oStmt = mConnection.prepareStatement(sSQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			try
			{
				for (int i = 0; i < oValues.size(); i++)
					oStmt.setString(i + 1, oValues.get(i));
				iResult = oStmt.executeUpdate();
			}
			finally
			{
				oStmt.close();
			}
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

/*
 * Wraps one JDBC Connection and adds nested transaction counting on top of it. The connection
 * comes from a JNDI DataSource, a driver class plus URL, a Config file or the caller. Failures
 * while obtaining it are traced, not thrown, so the wrapped connection can remain null.
 * BeginTransaction, CommitTransaction and RollbackTransaction share a depth counter and a rollback
 * flag: autocommit is turned off at the first Begin and back on when the depth returns to zero.
 * The other public methods delegate straight to the connection. GenerateUniqueId uses the
 * transaction methods to increment and read a counter row, then closes the connection.
 */
package it.obrelor.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class RglsDBConnection
{
	/**
	 * Used as the trace source in the static GenerateUniqueId, where there is no instance to pass.
	 */
	private static final String CLASS_NAME = "it.obrelor.util.RglsDBConnection";

	/**
	 * Null until one of the setup paths succeeds; every delegate except isClosed then fails with a
	 * NullPointerException.
	 */
	private Connection p_oConnessione;

	/**
	 * Nesting depth of BeginTransaction calls not yet matched by a commit or rollback; zero means
	 * autocommit is on.
	 */
	private int p_iTransactionCounter = 0;
	/**
	 * Set by RollbackTransaction and cleared only when an outermost BeginTransaction starts; while
	 * set, every CommitTransaction rolls back instead of committing.
	 */
	private boolean p_bTransactionRollback = false;

    /**
     * getClass() gives the runtime class, so a subclass traces under its own name.
     */
    protected Tracer p_oTracer = new Tracer(getClass().getName());
                   
	/************************************************************************************************
	*	_RglsDBConnection:	RglsDBConnection ha una conn aperta al DB!
	*************************************************************************************************/
    	
	public void _RglsDBConnection(String sCtxFactory, String sJProvider, String sDSName)
	{
		// These setup methods are public and callable after construction; calling one again
		// replaces the connection without closing the previous one.
		p_oTracer.traceDebug(this, "_RglsDBConnection(): opening DS " + 
							   "- sCtxFactory=" + sCtxFactory +
							   " sJProvider=" + sJProvider + 
							   " sDSName=" + sDSName);
		try
		{
			Object ds = null;

			Hashtable ht = new Hashtable();
            // Only non-empty values go into the environment, so an empty factory or provider
            // leaves InitialContext to its default JNDI configuration.
            if (sCtxFactory != null && !sCtxFactory.equals(""))
            	ht.put(Context.INITIAL_CONTEXT_FACTORY, sCtxFactory);
            if (sJProvider != null && !sJProvider.equals(""))
            	ht.put(Context.PROVIDER_URL, sJProvider);
            Context initCtx = new InitialContext(ht);
            ds = initCtx.lookup(sDSName);
            p_oTracer.traceDebug(this, 
            							"got data source " +
            							"- class=" + ds.getClass().getName());
            // The lookup result is cast without a check; a non-DataSource object ends in the
            // generic Exception branch below and the connection stays unset.
            p_oConnessione = ((DataSource)ds).getConnection();
            p_oTracer.traceDebug(this,  "got connection");
		}
		catch(NamingException Ex)
		{
			p_oTracer.traceException( this, 
									  "RglsDBConnection(): exception while resolving context names",
									  Ex);
		}
		catch(SQLException Ex)
		{
			p_oTracer.traceException( this, 
									  "RglsDBConnection(): SQL exception getting connection",
									  Ex);
		}
		catch(Exception Ex)
		{
			p_oTracer.traceException( this, 
									  "RglsDBConnection(): Unexpected exception getting connection",
									  Ex);
		}
	}		

	
	public void _RglsDBConnection(String sClassName, String sJDBCUrl)
	{
		// Only the empty string is rejected here; a null value passes this test because
		// "".equals(null) is false.
		if(!"".equals(sClassName) && !"".equals(sJDBCUrl))
		{
			try
			{
				// Instantiating the driver class is what registers it with DriverManager under the
				// usual JDBC driver convention. A load failure is only traced, and the connection
				// attempt still follows.
				Class.forName(sClassName).newInstance();
			}
			catch( Exception Ex)
			{
				p_oTracer.traceException( this, 
													"RglsDBConnection(): unable to instantiate object "+
													"- class=" + sClassName,
													Ex);
           }
				
			try
			{
				p_oConnessione = DriverManager.getConnection(sJDBCUrl);
			}
			catch(SQLException Ex)
			{
				p_oTracer.traceException( this, 
													"RglsDBConnection(): exception while getting connection from "+sJDBCUrl,
													Ex);
			}
		}
		else
			p_oTracer.traceError( this, "RglsDBConnection(): ClassName e/o JDBCUrl invalidi");
	}								
	
	
	public void _RglsDBConnection(Config oConfig)
	{
		String sClassName, sJDBCUrl;
			
		sClassName = oConfig.getData("DataBaseDriver");
		sJDBCUrl = oConfig.getData("DataBaseURL");
		// A DataBaseDriver value of exactly "DataSource" switches to JNDI and reads the
		// DataSourceName, JNDIContextFactory and JNDIProvider keys. Any other value is treated as
		// a driver class name used with DataBaseURL.
		if ("DataSource".equals(sClassName))
		{
			String sDSName = oConfig.getData("DataSourceName");
			String sCtxFactory = oConfig.getData("JNDIContextFactory");
			String sProvider = oConfig.getData("JNDIProvider");
			_RglsDBConnection(sCtxFactory, sProvider, sDSName);
		}
		else
		{
			_RglsDBConnection(sClassName, sJDBCUrl);
		}	
	}	
	
	public RglsDBConnection(String sFileName)
	{
		_RglsDBConnection(new Config(sFileName));
	}

	/************************************************************************************************
	*	RglsDBConnection:	Costruttore di default se non ci sono errori di I/O ha una connessione al db aperta
	*************************************************************************************************/
	public RglsDBConnection()
	{
		_RglsDBConnection(new Config());
	}
	
	/************************************************************************************************
	*	RglsDBConnection:	Costruttore con parametri
	*************************************************************************************************/
			
	public RglsDBConnection(String sCtxFactory, String sJProvider, String sDSName)
	{
		_RglsDBConnection(sCtxFactory, sJProvider, sDSName);
	}
	
	public RglsDBConnection(String sClassName, String sJDBCUrl)
	{
		_RglsDBConnection(sClassName, sJDBCUrl);
	}

	/************************************************************************************************
   *	RglsDBConnection:	Costruttore con parametro Connection
   *************************************************************************************************/
	public RglsDBConnection(Connection oConnessione)
	{	
		try
		{
			// A closed connection is refused and the field stays null. A null argument is accepted
			// and stored as is.
			if(oConnessione!=null && oConnessione.isClosed())
			{
        		p_oTracer.traceInfo(this, "RglsDBConnection(): Connessione chiusa");
        		return;
			}
			p_oConnessione = oConnessione;
		}
		catch(SQLException sqlex)
		{
			// isClosed is only called on a non-null connection, so an SQLException reaches here
			// only with a non-null argument.
			if(oConnessione==null)
			{
				p_oTracer.traceException(this, "DBConnection(): DB error while closing DB", sqlex);
			}
			else
			{
				p_oTracer.traceException(this, "DBConnection(): DB error while opening DB", sqlex);
			}
		}
		catch(Exception e)
		{
			p_oTracer.traceException(this, "RglsDBConnection(): Error while setting DB connection" + e);
		}
		
	}
	
	
	/************************************************************************************************
	*	setDBConnection:	imposta la connessione al db da parametri
	*************************************************************************************************/
	public boolean setDBConnection(Connection oConnessione)
	{
		// Returns true once the connection is stored, null included. Returns false for a closed
		// connection or when isClosed throws, leaving the previous connection in place. The
		// transaction counter is not touched.
		boolean bFlag = false;

		try
		{
        	if(oConnessione!=null && oConnessione.isClosed())
			{
        		p_oTracer.traceInfo(this, "setDBConnection(): Connessione chiusa");
        		return bFlag;
			}
			p_oConnessione = oConnessione;
			bFlag = true;
        }
        catch(SQLException sqlex)
        {
			p_oTracer.traceException(sqlex,sqlex.toString());
		}
        return bFlag;

	}	

	/************************************************************************************************
*	BeginTransaction: gestione standard delle transazioni
*************************************************************************************************/
public synchronized int BeginTransaction()
{
    try 
    {
		p_oTracer.traceDebug(this, "BEGINTRANSACTION");        
      	// Autocommit is switched off only at depth 0, so nested calls share one database
      	// transaction. Example: Begin returns 1, Begin returns 2, Commit returns 1 without
      	// committing, Commit returns 0 after the real commit.
      	if(p_iTransactionCounter==0)
      	{
      		p_oConnessione.setAutoCommit(false);
      		p_bTransactionRollback = false;
      	}
      	p_iTransactionCounter++;
      	return p_iTransactionCounter;
	}
	catch(SQLException Ex)
	{
		p_oTracer.traceException(this, "BeginTransaction()", Ex);
		// On failure the counter is not incremented, so a matching CommitTransaction will find
		// depth 0 and return -1.
		return -1;
	}

}


/************************************************************************************************
*	CommitTransaction:	committa la transazione pendente e riabilita l'autocommit
*************************************************************************************************/
public synchronized int CommitTransaction()
{

	p_oTracer.traceDebug(this, "COMMITTRANSACTION");        
	try 
	{
		if (p_iTransactionCounter > 0)
		{
			p_iTransactionCounter--;
			// Once any level has rolled back, each later commit at any depth rolls back again.
			// Example: Begin 1, Begin 2, Rollback returns 1 and sets the flag; Commit then returns
			// 0 after a rollback and restores autocommit.
			if (p_bTransactionRollback)
			{
				p_oConnessione.rollback();
			}
			else
			{
				// Inner commits only decrement; the real commit happens when the outermost level
				// closes.
				if (p_iTransactionCounter==0)
					p_oConnessione.commit();
			}
			if (p_iTransactionCounter==0)
				p_oConnessione.setAutoCommit(true);
				
			return p_iTransactionCounter;
		}
		else
			return -1;
	}
	catch (SQLException Ex) 
	{
		p_oTracer.traceException(this, "CommitTransaction()", Ex);
		return -1;
	}

}

/************************************************************************************************
*	RollbackTransaction:	annulla la transazione pendente e riabilita l'autocommit
*************************************************************************************************/
public synchronized int RollbackTransaction()
{
	p_oTracer.traceDebug(this, "ROLLBACKTRANSACTION");        

    try 
	{
		if (p_iTransactionCounter>0)
		{
			p_iTransactionCounter--;
			// The rollback hits the whole connection transaction immediately, even at an inner
			// level, discarding the outer levels' work as well. The flag then turns their later
			// commits into rollbacks.
			p_oConnessione.rollback();
			p_bTransactionRollback = true;
			if(p_iTransactionCounter == 0)
				p_oConnessione.setAutoCommit(true);

			return p_iTransactionCounter;
		}
		else
			return -1;
	}
	catch (SQLException Ex) 
	{
		p_oTracer.traceException(this, "RollbackTransaction ", Ex);
		return -1;
	}

}

/************************************************************************************************
*	ForceRollbackTransaction:	annulla tutte le transazione pendenti e riabilita l'autocommit
*************************************************************************************************/
public synchronized void ForceRollbackTransaction()
{

    try 
	{
		// Drops all nesting at once but leaves the rollback flag as it was; the next outermost
		// BeginTransaction clears it. Errors from rollback or setAutoCommit are swallowed.
		p_iTransactionCounter = 0;
		p_oConnessione.rollback();
		p_oConnessione.setAutoCommit(true);
	}
	catch (SQLException e) 
	{
        //errori ignorati
	}
}
	
	/************************************************************************************************
	*	Metodi delegati alla classe Connection
	*************************************************************************************************/
	public void clearWarnings() throws SQLException {
		p_oConnessione.clearWarnings();
	}
	
	public void close() throws SQLException {
		p_oConnessione.close();
	}
	
	/**
	 * commit, rollback and setAutoCommit are private, so outside callers change transaction state
	 * only through the counted methods above.
	 */
	private void commit() throws SQLException {
		p_oConnessione.commit();
	}
	
	public Statement createStatement() throws SQLException {
		return p_oConnessione.createStatement();
	}
	
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		return p_oConnessione.createStatement(resultSetType, resultSetConcurrency);
	}
	
	public boolean getAutoCommit() throws SQLException {
		return p_oConnessione.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return p_oConnessione.getCatalog();
	}
	
	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		return p_oConnessione.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException {
		return p_oConnessione.getTransactionIsolation();
	}
	
	public java.util.Map getTypeMap() throws SQLException {
		return p_oConnessione.getTypeMap();
	}
	
	public SQLWarning getWarnings() throws SQLException {
		return p_oConnessione.getWarnings();
	}
	
	public boolean isClosed() throws SQLException {
		// A connection that was never obtained counts as closed, which lets callers test for a
		// failed setup without an exception.
		return (p_oConnessione == null) || p_oConnessione.isClosed();
	}
	
	public boolean isReadOnly() throws SQLException {
		return p_oConnessione.isReadOnly();
	}
	
	public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
		return p_oConnessione.nativeSQL(sql);
	}
	
	public CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
		return p_oConnessione.prepareCall(sql);
	}
	
	public CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency)
		throws java.sql.SQLException {
		
		return p_oConnessione.prepareCall(sql, resultSetType, resultSetConcurrency);
	}
	
	public PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
		return p_oConnessione.prepareStatement(sql);
	}
	
	public PreparedStatement prepareStatement(
		java.lang.String sql,
		int resultSetType,
		int resultSetConcurrency) 
		throws java.sql.SQLException 
	{
		return p_oConnessione.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}
	
	private void rollback() throws SQLException {
		p_oConnessione.rollback();
	}
	
	private void setAutoCommit(boolean autoCommit) throws SQLException {
		p_oConnessione.setAutoCommit(autoCommit);
	}
	
	public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
		p_oConnessione.setCatalog(catalog);
	}
	
	public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
		p_oConnessione.setReadOnly(readOnly);
	}
	
	public void setTransactionIsolation(int level) throws java.sql.SQLException {
		p_oConnessione.setTransactionIsolation(level);
	}
	
	public void setTypeMap(java.util.Map map) throws java.sql.SQLException {
		p_oConnessione.setTypeMap(map);
	}

/************************************************************
 * GenerateUniqueId
 * Questo metodo permette di generare un ID univoco. Viene eseguito un BEGIN TRANSACTION.
 * In caso di errore si esegue un ROLLBACK TRANSACTION, altrimenti il COMMIT TRANSACTION.
 * Parametri in ingresso:
 * 	- oConn: connessione al database
 * 	- oTracer: Tracer per la generazione di LOG (puo' essere un oggetto inizializzato o a null)
 * 	- sTableName: Nome della tabella di interesse (usato nella tabella Pivot)
 * 
 * Parametri di uscita:
 * 	- Intero generato dal contatore
 * 
 * ATTENZIONE: La connessione viene chiusa allo scadere del metodo.
************************************************************/
public static int GenerateUniqueId(RglsDBConnection oConn, Tracer oTracer, String sTableName) throws Exception
{
	String sSQL;
	String sWhereCond;
	int iResult = -1;
	
	PreparedStatement oStmt = null;
	ResultSet oRslt = null;

	if( oTracer != null )
		oTracer.traceDebug(CLASS_NAME,
							"GenerateUniqueId() - INIZIO: " + sTableName );

	try
	{
		// A null connection skips all work and returns -1 without throwing.
		if( oConn != null )
		{
			// The returned depth is not checked. If Begin fails, the later CommitTransaction
			// returns -1 and the result is forced to -1.
			oConn.BeginTransaction();
			// The same condition and parameter, the table name, select the Pivot row for both the
			// UPDATE and the SELECT.
			sWhereCond = " WHERE NomeTabella=?";
			sSQL =	"UPDATE " + CostantiJDBC.DBOWNER + "Pivot Pivot" +
							" SET Contatore=Contatore+1" + sWhereCond;
			if( oTracer != null )
				oTracer.traceInfo(CLASS_NAME,
													"RegistraPagamento() Table[Pivot] " +
													"Eseguo incremento contatore per " + sTableName + ":\r\n\t" +
													"[" + sSQL + "]");
			oStmt = oConn.prepareStatement(sSQL);
			oStmt.setString(1, sTableName);
			// The UPDATE runs first and the SELECT reads Contatore inside the same transaction, so
			// the value returned is the one this call's increment produced.
			oStmt.executeUpdate();
			oStmt.close();
			sSQL =	"SELECT Contatore FROM " + CostantiJDBC.DBOWNER + "Pivot Pivot" +
							sWhereCond;
			if( oTracer != null )
				oTracer.traceInfo(CLASS_NAME,
													"RegistraPagamento() Table[Pivot] " +
													"SQL-Query:\r\n\t" +
													"[" + sSQL + "]");
			// A scroll-insensitive result set is requested because first() is only allowed on
			// scrollable result sets under JDBC.
			oStmt = oConn.prepareStatement( sSQL,
																		ResultSet.TYPE_SCROLL_INSENSITIVE,
																		ResultSet.CONCUR_READ_ONLY );
			oStmt.setString(1, sTableName);
			oRslt = oStmt.executeQuery();
			if( oRslt.first() )
			{
				iResult = oRslt.getInt("Contatore");
			}
			else
			{
				if( oTracer != null )
					oTracer.traceError(CLASS_NAME,
																	"RegistraPagamento() Table[Pivot] " +
																	"SQL-QUERY:\r\n\t" +
																	"[Record per la tabella RecapitoAttPagam non trovato, IMPOSSIBILE!]");
			}
			oRslt.close();
			// -1 means no Pivot row matched, so the UPDATE changed nothing and nothing is
			// committed. An increment whose commit fails gives -1 too.
			if( iResult == -1 )
				oConn.RollbackTransaction();
			else if( oConn.CommitTransaction() == -1 )
				iResult = -1;
		}
		else
		{
			if( oTracer != null )
				oTracer.traceError(CLASS_NAME,
													"GenerateUniqueId() - Connessione nulla");
		}
	}
	catch( SQLException excSql )
	{
		if( oConn != null )
			oConn.RollbackTransaction();

 		if( oTracer != null )
 			oTracer.traceException(CLASS_NAME,
													"GenerateUniqueId() - SQLException[" + excSql.getErrorCode() + "]: " +
													excSql.getMessage(), excSql);
  	// The original SQLException is traced, then rethrown as a plain Exception carrying only its
  	// message, after the counted rollback.
  	throw new Exception( "GenerateUniqueId() [" + excSql.getMessage() + "]" );
	}
	catch( Exception exc )
	{
		if( oConn != null )
			oConn.RollbackTransaction();

 		if( oTracer != null )
 			oTracer.traceException(CLASS_NAME,
													"GenerateUniqueId() - Exception: " + exc.getMessage(), exc);
  	throw new Exception( "GenerateUniqueId() [" + exc.getMessage() + "]" );
	}
	finally
	{
		try
		{
			if( oStmt != null )
				oStmt.close();
			// The finally block closes the connection on every path, success or failure, so the
			// caller's RglsDBConnection is unusable afterwards. Close errors are ignored.
			if( oConn != null && !oConn.isClosed() )
				oConn.close();
		}
		catch( Exception exc )
		{}
	}

	if( oTracer != null )
		oTracer.traceDebug(CLASS_NAME,
						"GenerateUniqueId() - FINE");
	return iResult;
}
}

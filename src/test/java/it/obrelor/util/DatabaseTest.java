/*
 * Runs the database classes against an H2 database whose URL comes from the DataBaseURL key of the
 * default config file. The same database is also bound under a JNDI name. The tests open
 * RglsDBConnection in each supported way, follow its count of nested transactions, draw ids from
 * the Pivot counter table and run EasySQL statements with positional arguments. They also store
 * long strings in segments and look up birth towns for codiceFiscale. The count helper queries
 * over its own DriverManager connection, so rows inside a transaction that is still open are
 * expected not to show.
 */
package it.obrelor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatabaseTest
{
	static final String URL = new Config().getData("DataBaseURL");

	@BeforeAll
	static void bindDataSource() throws Exception
	{
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(URL);
		// rebind replaces any earlier binding, so running this setup again does not fail because
		// the name is already bound.
		new InitialContext().rebind("obrelorDS", ds);
	}

	static int count(String sWhere) throws Exception
	{
		try (Connection c = DriverManager.getConnection(URL);
				ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM Pivot WHERE " + sWhere))
		{
			r.next();
			return r.getInt(1);
		}
	}

	static void insertPivot(RglsDBConnection oConn, String sName) throws Exception
	{
		assertEquals(1, new EasySQL(oConn).executeStatement("INSERT INTO Pivot (NomeTabella, Contatore) VALUES ({0}, 0)", new String[] {sName}));
	}

	@Test
	void opensAConnectionEachWay() throws Exception
	{
		// There is one connection per constructor: a driver class with a URL, a JNDI context
		// factory with a data source name, two properties files, the no-argument default, and a
		// wrapped Connection.
		RglsDBConnection[] conns = {
			new RglsDBConnection("org.h2.Driver", URL),
			new RglsDBConnection("org.osjava.sj.MemoryContextFactory", "", "obrelorDS"),
			new RglsDBConnection("datasource.properties"),
			new RglsDBConnection("config.properties"),
			new RglsDBConnection(),
			new RglsDBConnection(DriverManager.getConnection(URL))
		};
		for (RglsDBConnection c : conns)
		{
			assertFalse(c.isClosed());
			assertTrue(c.getAutoCommit());
			assertEquals("H2", c.getMetaData().getDatabaseProductName());
			try (Statement s = c.createStatement(); ResultSet r = s.executeQuery("SELECT COUNT(*) FROM Segmenti"))
			{
				assertTrue(r.next());
			}
			c.close();
			assertTrue(c.isClosed());
		}
		// A URL that no driver accepts leaves no open connection, and isClosed reports that.
		// setDBConnection can then supply a connection, and it refuses one that is already closed.
		RglsDBConnection c = new RglsDBConnection("org.h2.Driver", "jdbc:nothing:here");
		assertTrue(c.isClosed());
		assertTrue(c.setDBConnection(DriverManager.getConnection(URL)));
		assertFalse(c.isClosed());
		Connection closed = DriverManager.getConnection(URL);
		closed.close();
		assertFalse(c.setDBConnection(closed));
		assertTrue(new RglsDBConnection(closed).isClosed());
		// The test expects an unknown driver class with a good URL to still connect. Empty
		// strings, a missing properties file and an unbound JNDI name are expected not to connect.
		assertFalse(new RglsDBConnection("no.such.Driver", URL).isClosed());
		assertTrue(new RglsDBConnection("", "").isClosed());
		assertTrue(new RglsDBConnection("no-such.properties").isClosed());
		assertTrue(new RglsDBConnection("org.osjava.sj.MemoryContextFactory", "", "noSuchDS").isClosed());
	}

	@Test
	void countsNestedTransactions() throws Exception
	{
		RglsDBConnection c = new RglsDBConnection();
		// With no transaction open, commit and rollback both return -1.
		assertEquals(-1, c.CommitTransaction());
		assertEquals(-1, c.RollbackTransaction());

		// BeginTransaction returns the new nesting depth and CommitTransaction returns the depth
		// left. Only the commit that brings the depth to 0 makes the insert visible to count.
		assertEquals(1, c.BeginTransaction());
		assertEquals(2, c.BeginTransaction());
		insertPivot(c, "tx1");
		assertEquals(1, c.CommitTransaction());
		assertEquals(0, count("NomeTabella='tx1'"));
		assertEquals(0, c.CommitTransaction());
		assertEquals(1, count("NomeTabella='tx1'"));
		assertTrue(c.getAutoCommit());

		c.BeginTransaction();
		c.BeginTransaction();
		insertPivot(c, "tx2");
		// A rollback at depth 2 is expected to discard the whole transaction. tx3 is inserted
		// after it and the outer commit returns 0, yet neither row is found.
		assertEquals(1, c.RollbackTransaction());
		insertPivot(c, "tx3");
		assertEquals(0, c.CommitTransaction());
		assertEquals(0, count("NomeTabella IN ('tx2', 'tx3')"));

		c.BeginTransaction();
		assertFalse(c.getAutoCommit());
		c.BeginTransaction();
		insertPivot(c, "tx4");
		// ForceRollbackTransaction drops every level at once and restores autocommit, so a later
		// commit finds no transaction.
		c.ForceRollbackTransaction();
		assertEquals(0, count("NomeTabella='tx4'"));
		assertTrue(c.getAutoCommit());
		assertEquals(-1, c.CommitTransaction());
		c.close();
	}

	@Test
	void generatesAUniqueIdFromThePivotTable() throws Exception
	{
		// The Pivot row for a table starts its counter at 0, so the first id handed out is 1. The
		// connection passed in is expected to be closed afterwards.
		insertPivot(new RglsDBConnection(), "Ordini");
		RglsDBConnection c = new RglsDBConnection();
		assertEquals(1, RglsDBConnection.GenerateUniqueId(c, new Tracer("test.pivot"), "Ordini"));
		assertTrue(c.isClosed());
		assertEquals(2, RglsDBConnection.GenerateUniqueId(new RglsDBConnection(), null, "Ordini"));
		// If the table has no Pivot row, or no connection is given, the result is -1.
		assertEquals(-1, RglsDBConnection.GenerateUniqueId(new RglsDBConnection(), null, "Nessuna"));
		assertEquals(-1, RglsDBConnection.GenerateUniqueId(null, null, "Ordini"));
		// an id whose counter could not be committed is not handed out
		Connection real = DriverManager.getConnection(URL);
		// The proxy passes each call on to a real connection, except commit, which throws.
		Connection noCommit = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
				(p, m, a) -> { if (m.getName().equals("commit")) throw new SQLException("commit refused"); return m.invoke(real, a); });
		assertEquals(-1, RglsDBConnection.GenerateUniqueId(new RglsDBConnection(noCommit), null, "Ordini"));
		// The counter is expected to remain 2, the value left by the two ids drawn above.
		assertEquals(1, count("NomeTabella='Ordini' AND Contatore=2"));
	}

	@Test
	void runsAStatementWithArguments() throws Exception
	{
		EasySQL sql = new EasySQL();
		assertEquals(1, sql.executeStatement("INSERT INTO Pivot VALUES ({0}, {1})", new String[] {"sql1", "5"}));
		// arguments are bound as parameters, and quotes in the statement's own text stay
		assertEquals(1, sql.executeStatement("INSERT INTO Pivot VALUES ({0}, 3)", new String[] {"O'Hara"}));
		// Two rows match, sql1 and O'Hara, and Contatore is set to 5, taken from {1}.
		assertEquals(2, sql.executeStatement("UPDATE Pivot SET Contatore={1} WHERE NomeTabella='sql1' OR NomeTabella={0}", new String[] {"O'Hara", "5"}));
		assertEquals(1, count("NomeTabella='O''Hara' AND Contatore=5"));
		assertEquals(1, new EasySQL("org.h2.Driver", URL).executeStatement("UPDATE Pivot SET Contatore=6 WHERE NomeTabella='sql1'", null));
		assertEquals(1, count("NomeTabella='sql1' AND Contatore=6"));

		RglsDBConnection c = new RglsDBConnection();
		EasySQL tx = new EasySQL(c);
		c.BeginTransaction();
		assertEquals(1, tx.executeStatement("DELETE FROM Pivot WHERE NomeTabella={0}", new String[] {"sql1"}));
		// EasySQL's Commit and Rollback act on the transaction of the connection it shares, and
		// return the depth left. With no transaction open they return -1.
		assertEquals(0, tx.Rollback());
		assertEquals(1, count("NomeTabella='sql1'"));
		c.BeginTransaction();
		tx.executeStatement("UPDATE Pivot SET Contatore=7 WHERE NomeTabella='sql1'", null);
		assertEquals(0, tx.Commit());
		assertEquals(1, count("NomeTabella='sql1' AND Contatore=7"));
		assertEquals(-1, tx.Commit());
		assertEquals(-1, tx.Rollback());

		assertEquals(-1, sql.executeStatement("INSERT INTO Nessuna VALUES (1)", null));
		// H2 folds unquoted names to upper case, so the error message names NESSUNA.
		assertTrue(sql.getError().contains("NESSUNA"), sql.getError());
		// A placeholder that is never closed is expected to give -1 and leave error text, not to
		// throw.
		assertEquals(-1, sql.executeStatement("SELECT {0", new String[] {"x"}));
		assertFalse(sql.getError().isEmpty());
	}

	static String text(char c, int n)
	{
		return String.valueOf(c).repeat(n);
	}

	@Test
	void storesAndReadsLongStringsInSegments() throws Exception
	{
		// The string is 2048 + 4000 + 10 chars: a root segment of 2048, followed by segments of up
		// to 4000. getSegmentNumber counts only the segments after the root, so 6048 chars still
		// give one.
		String sLong = text('r', 2048) + text('a', 4000) + text('b', 10);
		SegmentedString ss = new SegmentedString(sLong);
		assertEquals(2, ss.getSegmentNumber());
		assertEquals(text('r', 2048), ss.getRootSegment());
		assertEquals(text('a', 4000), ss.getNextSegment());
		assertEquals(text('b', 10), ss.getNextSegment());
		assertEquals("", ss.getNextSegment());
		assertEquals(0, new SegmentedString(text('r', 2048)).getSegmentNumber());
		assertEquals(1, new SegmentedString(text('r', 2049)).getSegmentNumber());
		assertEquals(1, new SegmentedString(text('r', 6048)).getSegmentNumber());
		assertEquals("", new SegmentedString(null).getRootSegment());

		RglsDBConnection c = new RglsDBConnection();
		Statement st = c.createStatement();
		assertTrue(SegmentedString.insertSegmentedString("test.seg", st, "Segmenti", sLong, "K1", "Note"));
		assertTrue(SegmentedString.insertSegmentedString("test.seg", st, "Segmenti", "x" + sLong, "K1", "Altro"));
		// Reading by field returns only the text that follows the root segment.
		assertEquals(text('a', 4000) + text('b', 10), SegmentedString.readSegmentedString("test.seg", st, "Segmenti", "Note", "K1"));
		try (ResultSet r = SegmentedString.readSegmentedString("test.seg", st, "Segmenti", "K1"))
		{
			int n = 0;
			while (r.next())
				n++;
			// Each stored string has two segments after its root, and both strings were stored
			// under K1, which gives 4 rows.
			assertEquals(4, n);
		}
		assertTrue(SegmentedString.updateSegmentedString("test.seg", st, "Segmenti", text('r', 2048) + "nuovo", "K1", "Note"));
		assertEquals("nuovo", SegmentedString.readSegmentedString("test.seg", st, "Segmenti", "Note", "K1"));
		// The other field under K1 keeps its value: 6059 chars minus the 2048 of the root leave
		// 4011.
		assertEquals(4011, SegmentedString.readSegmentedString("test.seg", st, "Segmenti", "Altro", "K1").length());
		assertEquals("", SegmentedString.readSegmentedString("test.seg", st, "Segmenti", "Note", "K2"));
		assertFalse(SegmentedString.insertSegmentedString("test.seg", st, "Nessuna", sLong, "K1", "Note"));
		assertNull(SegmentedString.readSegmentedString("test.seg", st, "Nessuna", "K1"));
		c.close();
	}

	@Test
	void looksUpTheBirthTown() throws Exception
	{
		EasySQL sql = new EasySQL();
		assertEquals(1, sql.executeStatement("INSERT INTO Comuni VALUES ('H501', 'Roma')", null));
		assertEquals(1, sql.executeStatement("INSERT INTO StatiEsteri VALUES ('Z110', 'Francia')", null));
		codiceFiscale cf = new codiceFiscale();
		assertEquals(codiceFiscale.CE_OK, cf.check("RSSMRA80A01H501U", "Rossi", "Mario"));
		assertEquals("Roma", cf.getBirthTown());
		assertEquals(codiceFiscale.CE_WNG_OMOCODE, cf.check("RSSMRA80A01H50MM"));
		assertEquals("Roma", cf.getBirthTown());
		assertEquals(codiceFiscale.CE_OK, cf.check("BNCLCU05A01Z110K"));
		assertEquals("Francia", cf.getBirthTown());
		assertEquals(codiceFiscale.CE_ERR_NAME, cf.check("BNCLCU05A01Z110K", "Bianchi", "Mario"));
		// After a name mismatch the birth town reads as empty, not as the town from the previous
		// check.
		assertEquals("", cf.getBirthTown());
	}
}

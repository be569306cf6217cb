/*
 * Checks connection behaviour of the acs.jdbc driver against the server that AccessStandIn starts
 * for the class: login with a database password, transactions, and close. Each test opens its own
 * connections from the shared url. The tests read driver fields such as ProtocolConnection.socket
 * and JdbcStatement.engine to close sockets or check whether they are closed, so the class sits in
 * the driver's package.
 */
package acs.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

public class ConnectionTest extends AccessStandIn {

	@Test
	public void logsInWithTheDatabasePasswordAndRefusesAWrongOne() throws Exception {
		// Secret.pwd is written into the server's data folder before any login to the Secret
		// database. The assertions below expect every login there to need a dbPasswd that matches
		// it.
		Files.write(new File(data.getRoot(), "Secret.pwd").toPath(), "sesame".getBytes());
		String secret = url.replace("IslamicMSS", "Secret");
		Properties info = new Properties();
		info.put("user", "Admin");
		info.put("password", "");
		info.put("dbPasswd", "wrong");
		try {
			DriverManager.getConnection(secret, info);
			fail();
		} catch (SQLException e) {
			assertEquals("Not a valid password.", e.getMessage());
			assertEquals(3031, e.getErrorCode());
		}
		info.put("dbPasswd", "sesame");
		DriverManager.getConnection(secret, info).close();
		// the password of the last connect is not kept for the next one
		info.remove("dbPasswd");
		try {
			DriverManager.getConnection(secret, info);
			fail();
		} catch (SQLException e) {
			assertEquals(3031, e.getErrorCode());
		}
		// a refused login leaves no socket open
		ProtocolConnection refused = new ProtocolConnection();
		try {
			// The port comes from the url: splitting jdbc:atinav:localhost:port:D:\... on ':'
			// gives jdbc, atinav, localhost, then the port, so index 3 is the port.
			refused.connect("localhost", Integer.parseInt(url.split(":")[3]), "D:\\Secret.mdb", "", "wrong", "Admin", "", "", "", "", "", "", 1, 0, 1, 0);
			fail();
		} catch (SQLException e) {
			// This is only reached after connect has thrown. The socket it opened must already be
			// closed, because nothing else closes it.
			assertTrue(refused.socket.isClosed());
		}
	}

	@Test
	public void rollbackUndoesAnInsertAndCommitKeepsOne() throws Exception {
		Connection con = connect();
		Statement st = con.createStatement();
		// Autocommit is turned off before the baseline count, so every insert below stays in one
		// transaction until commit or rollback.
		con.setAutoCommit(false);
		int before = count(st);
		st.executeUpdate("insert into TITLES (AUTHOR, TITLE) values ('Ibn Sina', 'Draft')");
		con.rollback();
		assertEquals(before, count(st));
		st.executeUpdate("insert into TITLES (AUTHOR, TITLE) values ('Ibn Sina', 'Final')");
		// an insert of a second statement closed before the commit is kept too
		Statement second = con.createStatement();
		second.executeUpdate("insert into TITLES (AUTHOR, TITLE) values ('Ibn Sina', 'Appendix')");
		second.close();
		con.commit();
		con.close();
		// The count runs on a fresh connection, so the two inserts must be committed data and not
		// this session's own uncommitted work.
		assertEquals(before + 2, count(connect().createStatement()));
		// a commit that cannot reach the server fails
		con = connect();
		con.setAutoCommit(false);
		st = con.createStatement();
		st.executeUpdate("insert into TITLES (AUTHOR, TITLE) values ('Ibn Sina', 'Lost')");
		((JdbcStatement) st).engine.socket.close();
		try {
			con.commit();
			fail();
		} catch (SQLException e) {
		}
		// so does a commit after a query of the transaction timed out, and its session with it
		con = connect();
		con.setAutoCommit(false);
		st = con.createStatement();
		st.executeUpdate("insert into TITLES (AUTHOR, TITLE) values ('Ibn Sina', 'Lost')");
		// A one-second timeout on a five-way join of TITLES with string comparisons; the test
		// expects the query to take longer than that.
		st.setQueryTimeout(1);
		try {
			st.executeQuery("select count(*) from TITLES a, TITLES b, TITLES c, TITLES d, TITLES e where a.TITLE || b.AUTHOR || c.TITLE < e.TITLE || d.AUTHOR || a.AUTHOR");
			fail();
		} catch (SQLTimeoutException e) {
		}
		try {
			con.commit();
			fail();
		} catch (SQLException e) {
		}
		// After the failed commit, rollback must still succeed. The count shows that neither
		// uncommitted insert was kept: it stays at before + 2.
		con.rollback();
		assertEquals(before + 2, count(st));
	}

	/**
	 * Each call runs a new query on the given statement, which closes that statement's previous
	 * result set under JDBC rules.
	 */
	private static int count(Statement st) throws SQLException {
		ResultSet rs = st.executeQuery("select count(*) from TITLES");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void closeEndsEverySocketOfTheConnection() throws Exception {
		Connection con = connect();
		JdbcStatement first = (JdbcStatement) con.createStatement();
		JdbcStatement second = (JdbcStatement) con.createStatement();
		// The catalog is the database path given at the end of the url.
		assertEquals("D:\\IslamicMSS.mdb", con.getCatalog());
		con.close();
		assertTrue(con.isClosed());
		// Each statement holds its own engine socket, and closing the connection must close every
		// one of them.
		assertTrue(first.engine.socket.isClosed());
		assertTrue(second.engine.socket.isClosed());
	}
}

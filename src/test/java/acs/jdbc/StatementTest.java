/*
 * Exercises acs.jdbc statements, plain, prepared and callable, against the TITLES table. The tests
 * cover max rows, the execute, getUpdateCount and getMoreResults sequence, vendor error codes,
 * query timeouts, lost connections, and how prepared parameters turn into SQL literals. Some steps
 * close a statement's engine socket, possibly from another thread, by reaching into JdbcStatement,
 * so the class sits in the driver's package.
 */
package acs.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

public class StatementTest extends AccessStandIn {

	@Test
	public void testJavaQueryStopsAtTheMaxRows() throws Exception {
		Statement stm = connect().createStatement();
		// The assertion needs TITLES to hold at least 21 rows, and the loop must stop at exactly
		// 21.
		stm.setMaxRows(21);
		assertTrue(stm.execute("select * from TITLES"));
		ResultSet result = stm.getResultSet();
		int count = 0;
		while (result.next())
			count++;
		assertEquals(21, count);
	}

	@Test
	public void executeFormsAndTheMoreResultsLoop() throws Exception {
		Statement st = connect().createStatement();
		st.setQueryTimeout(10);
		assertEquals(10, st.getQueryTimeout());
		// For an update, execute returns false and the count is read once. getMoreResults then
		// ends the sequence, returning false and leaving an update count of -1, which is the JDBC
		// sign that no results remain.
		assertFalse(st.execute("update TITLES set RATING = 4 where ID = 2"));
		assertEquals(1, st.getUpdateCount());
		assertFalse(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());
		assertTrue(st.execute("select TITLE from TITLES where ID = 2"));
		ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertEquals("Al-Muqaddimah", rs.getString(1));
		// A query result ends the same way: no further result, and an update count of -1.
		assertFalse(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());
		assertEquals(1, st.executeUpdate("update TITLES set RATING = 4.8 where ID = 2"));
		assertTrue(st.executeQuery("select RATING from TITLES where ID = 2").next());
		try {
			st.executeQuery("select * from NOSUCH");
			fail();
		} catch (SQLException e) {
			assertEquals(5501, e.getErrorCode());
		}
		// a query past its timeout leaves no answer behind for the next one
		st.setQueryTimeout(1);
		try {
			// The five-way join of TITLES is expected to outlast the one-second timeout.
			st.executeQuery("select count(*) from TITLES a, TITLES b, TITLES c, TITLES d, TITLES e where a.TITLE || b.AUTHOR || c.TITLE < e.TITLE || d.AUTHOR || a.AUTHOR");
			fail();
		} catch (SQLTimeoutException e) {
		}
		// This answer must be the one for ID = 2. If the timed-out join's answer were still
		// waiting unread, it would be read here instead.
		rs = st.executeQuery("select TITLE from TITLES where ID = 2");
		assertTrue(rs.next());
		assertEquals("Al-Muqaddimah", rs.getString(1));
		// statements used two at a time, the second cancelled and then closed, leave a working pool
		Connection con = st.getConnection();
		// Each round closes b right after cancelling it and before a. The query after the loop
		// shows the connection still serves a new statement after eight rounds.
		for (int i = 0; i < 8; i++) {
			Statement a = con.createStatement(), b = con.createStatement();
			b.cancel();
			b.close();
			a.close();
		}
		assertTrue(con.createStatement().executeQuery("select TITLE from TITLES where ID = 2").next());
		// a connection lost while the answer is awaited fails the query
		st.setQueryTimeout(0);
		JdbcStatement lost = (JdbcStatement) st;
		// The socket is closed half a second into the query, while executeQuery is still waiting
		// for the answer.
		new Thread(() -> {
			try {
				Thread.sleep(500);
				lost.engine.socket.close();
			} catch (Exception e) {
			}
		}).start();
		try {
			st.executeQuery("select count(*) from TITLES a, TITLES b, TITLES c, TITLES d, TITLES e where a.TITLE || b.AUTHOR || c.TITLE < e.TITLE || d.AUTHOR || a.AUTHOR");
			fail();
		} catch (SQLException e) {
			// SQLTimeoutException is also an SQLException, so only the message shows that the
			// failure came from the lost connection.
			assertEquals("Cannot execute Query", e.getMessage());
		}
		st.close();
	}

	@Test
	public void preparedParametersBecomeLiterals() throws Exception {
		Connection con = connect();
		PreparedStatement insert = con.prepareStatement("insert into TITLES (AUTHOR, TITLE, NOTES, ACQUIRED) values (?, ?, ?, ?)");
		// The apostrophe inside the value checks that the driver quotes the literal correctly.
		insert.setString(1, "Ibn Sina's pupil");
		insert.setString(2, "Notes");
		insert.setNull(3, Types.LONGVARCHAR);
		insert.setDate(4, Date.valueOf("2024-02-29"));
		assertEquals(1, insert.executeUpdate());
		PreparedStatement select = con.prepareStatement("select AUTHOR, NOTES from TITLES where ACQUIRED = ? and ID > ?");
		select.setDate(1, Date.valueOf("2024-02-29"));
		select.setInt(2, 0);
		ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals("Ibn Sina's pupil", rs.getString(1));
		assertNull(rs.getString(2));
		// a parameter never set is the literal null
		PreparedStatement unset = con.prepareStatement("select AUTHOR from TITLES where NOTES is ? and ACQUIRED = ?");
		unset.setDate(2, Date.valueOf("2024-02-29"));
		assertTrue(unset.executeQuery().next());
		// null values bind SQL NULL, and a stream is read to its length with its edge spaces
		PreparedStatement update = con.prepareStatement("update TITLES set NOTES = ?, PRICE = ?, ACQUIRED = ?, SCAN = ? where ID = 3");
		// Each null setter must bind SQL NULL for its column.
		update.setString(1, null);
		update.setBigDecimal(2, null);
		update.setTimestamp(3, null);
		update.setBytes(4, null);
		assertEquals(1, update.executeUpdate());
		// The two joined streams give " Al" and "-Jabr ", 3 + 6 = 9 bytes, so a length of 9 takes
		// every byte. The leading and trailing spaces must be kept.
		update.setAsciiStream(1, new SequenceInputStream(new ByteArrayInputStream(" Al".getBytes()), new ByteArrayInputStream("-Jabr ".getBytes())), 9);
		// Only parameter 1 was replaced; the other three still hold the nulls set before, as JDBC
		// keeps parameters between executions.
		assertEquals(1, update.executeUpdate());
		rs = con.createStatement().executeQuery("select NOTES, PRICE, ACQUIRED from TITLES where ID = 3");
		assertTrue(rs.next());
		assertEquals(" Al-Jabr ", rs.getString(1));
		assertNull(rs.getObject(2));
		assertNull(rs.getObject(3));
	}

	@Test
	public void callableStatementsRunTheDatabasesProcedures() throws Exception {
		Connection con = connect();
		// This procedure returns rows, so execute gives true and the rows come from getResultSet.
		CallableStatement titles = con.prepareCall("{call TITLES_BY(?)}");
		titles.setString(1, "Ibn Sina");
		assertTrue(titles.execute());
		ResultSet rs = titles.getResultSet();
		assertTrue(rs.next());
		assertEquals("Al-Qanun fi al-Tibb", rs.getString("TITLE"));
		// Parameter 1, set to 5, is what marks record 5 as on loan, as the check below shows. The
		// update count is 0.
		CallableStatement lend = con.prepareCall("{?= call LEND(?)}");
		lend.setBigDecimal(1, new BigDecimal(5));
		assertEquals(0, lend.executeUpdate());
		rs = con.createStatement().executeQuery("select ONLOAN from TITLES where ID = 5");
		assertTrue(rs.next());
		assertTrue(rs.getBoolean(1));
	}
}

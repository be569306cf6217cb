/*
 * Tests scripts, opening and closing databases, prepared statements, typed reading and scrolling
 * of result sets, updating rows through a result set, and result set metadata. Each test gets a
 * new server and one open admin connection, and the connection is closed before the server stops.
 * firstRow joins the columns of the next row as strings separated by '|', so a null value shows as
 * the word null. It returns null when no row is left. assertRefused and column1 are reused from
 * JdbcDriverTest.
 */
package com.quavera.jdbc;

import static com.quavera.jdbc.JdbcDriverTest.assertRefused;
import static com.quavera.jdbc.JdbcDriverTest.column1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fmpro.FmproStandIn;

import java.awt.Image;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Calls, prepared statements and result sets (reading, updating, metadata) of the XML-database
 * driver, through DriverManager against the stand-in server of stubs/fmpro.
 */
public class StatementsAndResultSetsTest {
	private FmproStandIn server;
	private Connection con;

	@Before
	public void connect() throws Exception {
		server = FmproStandIn.start(0, null);
		Class.forName("com.quavera.jdbc.JdbcDriver");
		con = DriverManager.getConnection("jdbc:fmpro:http://localhost:" + server.getPort(), "admin", "s3cret");
	}

	@After
	public void stopServer() throws SQLException {
		con.close();
		server.stop();
	}

	/** The columns of the first row found, as text split by '|', or null when none is found. */
	private String firstRow(ResultSet rs) throws SQLException {
		if (!rs.next())
			return null;
		StringBuilder row = new StringBuilder(rs.getString(1));
		// The column count is read from the metadata, and every column after the first is preceded
		// by '|'.
		for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
			row.append('|').append(rs.getString(i));
		return row.toString();
	}

	private String firstRow(String sql) throws SQLException {
		return firstRow(con.createStatement().executeQuery(sql));
	}

	@Test
	public void callsScriptsAndOpensAndClosesDatabases() throws Exception {
		// The CALL names the script, then the database and the layout; execute returns true
		// because a result set comes back, with the name and age columns of layout Short.
		CallableStatement call = con.prepareCall("{CALL Recalc(Contacts, Short)}");
		assertTrue(call.execute());
		assertEquals("Alice|31", firstRow(call.getResultSet()));

		Statement stmt = con.createStatement();
		// After dbclose a select on Archive fails with code 100; dbopen with the second argument
		// wrong fails with 972, and with arch1 it succeeds.
		assertTrue(stmt.execute("{CALL dbclose(Archive)}"));
		assertRefused(null, 100, () -> stmt.executeQuery("select title from Archive"));
		assertRefused(null, 972, () -> stmt.execute("{CALL dbopen(Archive, wrong)}"));
		assertTrue(stmt.execute("{CALL dbopen(Archive, arch1)}"));
		assertEquals("Maps", firstRow("select title from Archive order by year"));
	}

	@Test
	public void bindsParametersWithDatesAndTimesInTheDatabasesOwnPatterns() throws Exception {
		PreparedStatement insert = con.prepareStatement(
				"insert into Contacts (name, age, born, wakeup, vip, \"Home Town\") values (?, ?, ?, ?, ?, ?)");
		insert.setString(1, "Ivan");
		// 33500000.5 comes back unchanged in plain notation, not in exponent form.
		insert.setDouble(2, 33500000.5);
		insert.setDate(3, Date.valueOf("1991-06-07"));
		insert.setTime(4, Time.valueOf("06:00:00"));
		insert.setBoolean(5, true);
		insert.setNull(6, Types.VARCHAR);
		assertEquals(1, insert.executeUpdate());
		// The date is stored in the database's month/day/year pattern, true as 1, and the null
		// parameter as an empty field that firstRow shows as null.
		assertEquals("33500000.5|06/07/1991|06:00:00|1|null",
				firstRow("select age, born, wakeup, vip, \"Home Town\" from Contacts where name = 'Ivan'"));

		PreparedStatement find = con.prepareStatement("select title from Archive where filed = ? and year > ?");
		// A bound date is written in the same pattern, so it can match the filed field.
		find.setDate(1, Date.valueOf("2004-10-15"));
		find.setInt(2, 1800);
		assertEquals("Maps", firstRow(find.executeQuery()));
		// With the parameters cleared, the query finds no record and firstRow gives null.
		find.clearParameters();
		assertNull(firstRow(find.executeQuery()));
		// Parameter indexes run from 1 to the number of ? marks, here 2, so 3 and 0 are refused
		// with code 102.
		assertRefused(null, 102, () -> find.setString(3, "x"));
		assertRefused(null, 102, () -> find.setInt(0, 1));
	}

	@Test
	public void readsTypedValuesContainersAndRepeatingFieldsWhileScrolling() throws Exception {
		ResultSet rs = con.createStatement().executeQuery(
				"select name, age, wakeup, vip, \"Orders::Total\", photo, tags from Contacts order by name");
		assertTrue(rs.next());
		// Rows are ordered by name, so the first is Alice, age 31.
		assertEquals(31L, rs.getLong("age"));
		assertEquals(Double.valueOf(31), rs.getObject(2));
		assertEquals(120.5, rs.getDouble(5), 0);
		// getBigDecimal with scale 0 rounds 120.5 up to 121.
		assertEquals(new BigDecimal("121"), rs.getBigDecimal(5, 0));
		assertEquals(Time.valueOf("07:30:00"), rs.getObject(3));
		assertTrue(rs.getBoolean(4));
		// The container's bytes begin with the GIF header, and getObject turns them into an Image.
		assertEquals("GIF89a", new String(rs.getBinaryStream(6).readAllBytes(), 0, 6));
		assertTrue(rs.getObject(6) instanceof Image);
		Array tags = (Array) rs.getObject(7);
		// A repeating field reads as a java.sql.Array with one slot per repetition, null for the
		// empty third; getArray(2, 1) takes one element starting at the second, counting from 1.
		assertArrayEquals(new Object[] { "friend", "work", null }, (Object[]) tags.getArray());
		assertArrayEquals(new Object[] { "work" }, (Object[]) tags.getArray(2, 1));

		// On Bob's row vip is false and the photo is empty, so getBinaryStream returns null and
		// wasNull is set.
		assertTrue(rs.relative(1));
		assertFalse(rs.getBoolean(4));
		assertNull(rs.getBinaryStream(6));
		assertTrue(rs.wasNull());
		// absolute(-1) reaches row 8, the last; relative(-3) then lands on row 5, Eve.
		assertTrue(rs.absolute(-1));
		assertTrue(rs.isLast());
		assertTrue(rs.relative(-3));
		assertEquals("Eve", rs.getString(1));
		rs.afterLast();
		assertTrue(rs.isAfterLast());
		assertTrue(rs.previous());
		assertEquals(8, rs.getRow());
		rs.beforeFirst();
		assertTrue(rs.isBeforeFirst());
		assertTrue(rs.first());
		assertTrue(rs.isFirst());
	}

	@Test
	public void updatesDeletesInsertsAndRefreshesRowsOnTheServer() throws Exception {
		ResultSet rs = con.createStatement().executeQuery(
				"select name, age, born, RECORDID, MODID from Contacts where age > 40 order by age");
		assertTrue(rs.next());
		rs.updateInt(2, 43);
		rs.updateDate(3, Date.valueOf("1981-05-18"));
		// rowUpdated stays false until updateRow sends the changes to the server.
		assertFalse(rs.rowUpdated());
		rs.updateRow();
		assertTrue(rs.rowUpdated());
		// A fresh query sees the new age and the date in month/day/year form.
		assertEquals("43|05/18/1981", firstRow("select age, born from Contacts where name = 'Carol'"));
		rs.updateInt(2, 99);
		// cancelRowUpdates drops the pending 99 and keeps the stored 43.
		rs.cancelRowUpdates();
		assertEquals(43, rs.getInt(2));
		con.createStatement().executeUpdate("update Contacts set age = 44 where name = 'Carol'");
		// refreshRow rereads the record, picking up the 44 written by another statement.
		rs.refreshRow();
		assertEquals(44, rs.getInt(2));

		assertTrue(rs.next());
		rs.deleteRow();
		assertTrue(rs.rowDeleted());
		// insertRow sends Judy from the separate insert row, and moveToCurrentRow returns to the
		// row that was current before.
		rs.moveToInsertRow();
		rs.updateString(1, "Judy");
		rs.updateInt(2, 41);
		rs.insertRow();
		rs.moveToCurrentRow();
		assertFalse(rs.rowInserted());
		// Carol at 44, Dave, and Judy at 41 remain over 40; Heidi was deleted.
		assertEquals(Arrays.asList("Carol", "Dave", "Judy"),
				column1(con.createStatement().executeQuery("select name from Contacts where age > 40 order by name")));
	}

	@Test
	public void describesNamesTypesNullabilityAndFieldKinds() throws Exception {
		ResultSetMetaData md = con.createStatement().executeQuery(
				"select name, age, born, wakeup, tags, photo, \"Orders::Total\", RECORDID from Contacts").getMetaData();
		ResultSetMetaDataExt ext = (ResultSetMetaDataExt) md;
		assertEquals(8, md.getColumnCount());
		assertEquals("Orders::Total", md.getColumnName(7));
		int[] types = new int[8];
		boolean[] readOnly = new boolean[8];
		for (int i = 1; i <= 8; i++) {
			types[i - 1] = md.getColumnType(i);
			readOnly[i - 1] = md.isReadOnly(i);
		}
		// The repeating text field stays LONGVARCHAR, the container is LONGVARBINARY, and both the
		// related number and RECORDID are DOUBLE.
		assertArrayEquals(new int[] { Types.LONGVARCHAR, Types.DOUBLE, Types.DATE, Types.TIME, Types.LONGVARCHAR,
				Types.LONGVARBINARY, Types.DOUBLE, Types.DOUBLE }, types);
		// Only the container and RECORDID are read-only.
		assertArrayEquals(new boolean[] { false, false, false, false, false, true, false, true }, readOnly);
		assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
		assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
		assertTrue(ext.isRelated(7));
		// The relationship name is the part of the field name before ::.
		assertEquals("Orders", ext.getRelationship(7));
		assertFalse(ext.isRelated(1));
		assertTrue(ext.isRepeating(5));
		// tags holds three repetitions, and its column class is java.sql.Array.
		assertEquals(3, ext.getMaxRepeat(5));
		assertEquals("java.sql.Array", md.getColumnClassName(5));
	}

	@Test
	public void emptyValuesReadAsNullAndOtherTextIsRefusedAsNumberDateOrTime() throws Exception {
		ResultSet rs = con.createStatement().executeQuery(
				"select age, wakeup, \"Home Town\", born from Contacts where name = 'Eve' or name = 'Dave' order by name");
		// Dave sorts before Eve, so Dave's row comes first.
		assertTrue(rs.next());
		// Dave's wakeup is empty and reads as null rather than failing.
		assertNull(rs.getTime(2));
		// Text that is not empty and not a number is refused as a number or boolean with 22000 and
		// 502, and as a date with 22007 and 500; born read as a time gives 22007 and 501.
		assertRefused("22000", 502, () -> rs.getDouble(3));
		assertRefused("22000", 502, () -> rs.getBoolean(3));
		assertRefused("22007", 500, () -> rs.getDate(3));
		assertRefused("22007", 501, () -> rs.getTime(4));
		assertTrue(rs.next());
		// Eve's age is empty, so getInt gives 0 and sets wasNull, and getObject gives null.
		assertEquals(0, rs.getInt(1));
		assertTrue(rs.wasNull());
		assertNull(rs.getObject(1));

		// an empty repetition of a repeating container
		File seed = File.createTempFile("seed", ".txt");
		// The '|'-separated seed lines give an account, a database Album with its date and time
		// patterns, a container field shots marked YES with 2, and one record that sets shots.
		Files.write(seed.toPath(), Arrays.asList("account|admin|s3cret", "database|Album|MM/dd/yyyy|HH:mm:ss|open|",
				"field|shots|CONTAINER|YES|2", "record|shots=R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
		// A second server starts from this seed on a port of its own.
		FmproStandIn album = FmproStandIn.start(0, seed.getPath());
		try (Connection c = DriverManager.getConnection("jdbc:fmpro:http://localhost:" + album.getPort(), "admin", "s3cret")) {
			ResultSet shots = c.createStatement().executeQuery("select shots from Album");
			assertTrue(shots.next());
			// The filled repetition reads as an Image and the empty second one as null.
			Object[] images = (Object[]) shots.getArray(1).getArray();
			assertTrue(images[0] instanceof Image);
			assertNull(images[1]);
		} finally {
			album.stop();
			seed.delete();
		}
	}

	@Test
	public void cursorStaysWithinTheRowLimitAndNeedsARowForRowWork() throws Exception {
		Statement stmt = con.createStatement();
		// With maxRows 3 the cursor sees only Alice, Bob and Carol.
		stmt.setMaxRows(3);
		ResultSet rs = stmt.executeQuery("select name from Contacts order by name");
		assertTrue(rs.last());
		assertEquals("Carol", rs.getString(1));
		assertTrue(rs.isLast());
		// absolute(4) lies beyond the limit, so it returns false and leaves the cursor after the
		// last row.
		assertFalse(rs.absolute(4));
		assertTrue(rs.isAfterLast());
		// relative(-10) from after the last row goes before the first and returns false.
		assertFalse(rs.relative(-10));
		assertTrue(rs.isBeforeFirst());
		// With no current row, reading and row operations fail with 24000 and code 101.
		assertRefused("24000", 101, () -> rs.getString(1));
		assertRefused("24000", 101, () -> rs.rowUpdated());
		assertRefused("24000", 101, () -> rs.deleteRow());
	}
}

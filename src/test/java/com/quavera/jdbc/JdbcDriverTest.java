/*
 * Exercises the driver end to end through DriverManager: registration and URL matching, login from
 * arguments, properties or a URL query, and select, insert, update and delete in SQL. It also
 * covers native request strings, row and field limits, timeouts and cancel, auto-commit rules,
 * error codes and an example program. Each test gets a new server and URL, and connect logs in as
 * admin. column1 and assertRefused are static so StatementsAndResultSetsTest can reuse them.
 * assertRefused requires the Call to throw an SQLException with the given SQLState and vendor
 * code.
 */
package com.quavera.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fmpro.FmproStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the XML-database driver, through DriverManager against the stand-in server of
 * stubs/fmpro, started afresh on a free port for each test.
 */
public class JdbcDriverTest {
	private FmproStandIn server;
	private String url;

	@Before
	public void startServer() throws Exception {
		server = FmproStandIn.start(0, null);
		url = "jdbc:fmpro:http://localhost:" + server.getPort();
		Class.forName("com.quavera.jdbc.JdbcDriver");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(url, "admin", "s3cret");
	}

	/** Column 1 of each row, read forwards. */
	static List<String> column1(ResultSet rs) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(1));
		return values;
	}

	static void assertRefused(String state, int code, Call call) throws Exception {
		try {
			call.run();
			// fail() throws an AssertionError, not an SQLException, so a Call that returns
			// normally escapes the catch and fails the test.
			fail();
		} catch (SQLException e) {
			assertEquals(state, e.getSQLState());
			assertEquals(code, e.getErrorCode());
		}
	}

	/**
	 * Unlike Runnable, Call may throw checked exceptions, so lambdas can wrap JDBC calls directly.
	 */
	interface Call {
		void run() throws Exception;
	}

	@Test
	public void registersAcceptsItsUrlsDescribesItselfAndTracesToLogfile() throws Exception {
		java.sql.Driver driver = DriverManager.getDriver(url);
		assertTrue(driver instanceof JdbcDriver);
		// URL matching ignores the case of the jdbc:fmpro prefix and refuses other subprotocols.
		assertTrue(driver.acceptsURL("JDBC:FMPRO:http://host:80"));
		assertFalse(driver.acceptsURL("jdbc:odbc:http://host:80"));
		List<String> names = new ArrayList<String>();
		for (DriverPropertyInfo info : driver.getPropertyInfo(url, null))
			names.add(info.name);
		// getPropertyInfo promises no order, so the names are sorted before they are compared.
		names.sort(null);
		assertEquals(Arrays.asList("escape", "logfile", "password", "user"), names);

		File log = File.createTempFile("fmpro", ".log");
		Properties info = new Properties();
		info.setProperty("user", "admin");
		info.setProperty("password", "s3cret");
		// The logfile property makes the driver write a trace of calls, which is checked
		// afterwards for the executeQuery line.
		info.setProperty("logfile", log.getPath());
		try (Connection con = DriverManager.getConnection(url, info)) {
			con.createStatement().executeQuery("select name from Contacts");
		} finally {
			// The DriverManager log writer is shared by every test in the JVM, so it is cleared
			// whatever happens.
			DriverManager.setLogWriter(null);
		}
		// The file is read only after the connection has closed; the trace line names the method
		// and its SQL.
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Statement.executeQuery(select name from Contacts)"));
		log.delete();
	}

	@Test
	public void connectsWithUserAndPasswordAlsoFromUrlAndRefusesWrongPassword() throws Exception {
		try (Connection con = connect()) {
			// The catalog is the server address from the URL with /fmpro appended.
			assertEquals("http://localhost:" + server.getPort() + "/fmpro", con.getCatalog());
		}
		// Credentials can also come from a /properties?user=...&password=... suffix on the URL.
		DriverManager.getConnection(url + "/properties?user=admin&password=s3cret").close();
		// A wrong password gives SQLState 08006 and code 803, whichever way it is passed.
		assertRefused("08006", 803, () -> DriverManager.getConnection(url + "/properties?user=admin&password=bad"));
		assertRefused("08006", 803, () -> DriverManager.getConnection(url, "admin", "bad"));
	}

	@Test
	public void selectsWithFieldsCriteriaOrderLayoutAndPseudoColumnsScrollably() throws Exception {
		try (Connection con = connect()) {
			Statement stmt = con.createStatement();
			// The layout clause chooses the layout, and RECORDID and MODID are pseudo columns
			// asked for like fields. like 'ra' has no wildcard yet matches Frank and Grace, which
			// follow the age matches in descending age order.
			ResultSet rs = stmt.executeQuery("select name, age, born, RECORDID, MODID from Contacts layout Main"
					+ " where age >= 42 or name like 'ra' order by age desc");
			assertEquals(Arrays.asList("Dave", "Heidi", "Carol", "Frank", "Grace"), column1(rs));
			// column1 leaves the cursor after the last row; the result set scrolls, so absolute(2)
			// goes back to Heidi.
			assertTrue(rs.absolute(2));
			assertEquals("Heidi", rs.getString("name"));
			assertEquals(50, rs.getInt(2));
			assertEquals(Date.valueOf("1973-02-28"), rs.getDate(3));
			assertEquals(8, rs.getInt(4));
			assertEquals(0, rs.getInt(5));

			// is null finds the one record whose age is empty.
			assertEquals(Arrays.asList("Eve"), column1(stmt.executeQuery("select name from Contacts where age is null")));
			// Age 25 is excluded by <>, and < 40 removes older records, leaving three names in
			// name order.
			assertEquals(Arrays.asList("Alice", "Frank", "Grace"),
					column1(stmt.executeQuery("select name from Contacts where age <> 25 and age < 40 order by name")));
		}
	}

	@Test
	public void insertUpdateAndDeleteReturnTheirCounts() throws Exception {
		try (Connection con = connect()) {
			Statement stmt = con.createStatement();
			assertEquals(1, stmt.executeUpdate("insert into Contacts (name, age) values ('Zed', 44)"));
			// execute returns false for an update, so the count of 4 comes from getUpdateCount;
			// getMoreResults then moves past it, after which the count is -1.
			assertFalse(stmt.execute("update Contacts set vip = 'No' where age > 40"));
			assertEquals(4, stmt.getUpdateCount());
			assertFalse(stmt.getMoreResults());
			assertEquals(-1, stmt.getUpdateCount());
			// Zed, inserted after the eight seeded records, is targeted as record 9.
			assertEquals(1, stmt.executeUpdate("update Contacts set age = 45 where RECORDID = 9"));
			assertEquals(Arrays.asList("Zed"), column1(stmt.executeQuery("select name from Contacts where age = 45")));
			assertEquals(1, stmt.executeUpdate("delete from Contacts where RECORDID = 9"));
			// Double quotes let SQL name a field that contains a space.
			assertEquals(2, stmt.executeUpdate("delete from Contacts where \"Home Town\" = 'Oslo'"));
			// Eight seeded records, plus Zed, minus Zed and the two Oslo records, leaves 6.
			assertEquals(6, column1(stmt.executeQuery("select name from Contacts")).size());
		}
	}

	@Test
	public void sendsNativeRequestsAsTheyAre() throws Exception {
		try (Connection con = connect()) {
			Statement stmt = con.createStatement();
			// Request strings made of -name=value pairs go to the server unchanged; -edit on
			// record 1 counts one row.
			assertEquals(1, stmt.executeUpdate("-db=Contacts&-format=-fmp_xml&-recid=1&name=Alicia&-edit="));
			// -findall returns every record, and the first one now has the edited name Alicia.
			assertEquals("Alicia", column1(stmt.executeQuery("-db=Contacts&-format=-fmp_xml&-findall=")).get(0));
		}
	}

	@Test
	public void boundsRowsPagesAndTimesOut() throws Exception {
		try (Connection con = connect()) {
			Statement stmt = con.createStatement();
			// maxRows 2 cuts the eight records down to the first two by name.
			stmt.setMaxRows(2);
			assertEquals(Arrays.asList("Alice", "Bob"), column1(stmt.executeQuery("select name from Contacts")));

			stmt = con.createStatement();
			// A fetch size of 3 is smaller than the eight records, yet all eight names still
			// arrive in order.
			stmt.setFetchSize(3);
			assertEquals(Arrays.asList("Alice", "Bob", "Carol", "Dave", "Eve", "Frank", "Grace", "Heidi"),
					column1(stmt.executeQuery("select name from Contacts order by name")));

			stmt = con.createStatement();
			stmt.setMaxFieldSize(2);
			ResultSet rs = stmt.executeQuery("select name, born, \"Orders::Total\" from Contacts where name = 'Carol'");
			assertTrue(rs.next());
			// only the values of text fields are cut
			assertEquals("Ca", rs.getString(1));
			assertEquals(Date.valueOf("1981-05-17"), rs.getDate(2));
			assertEquals(310.25, rs.getDouble(3), 0);

			Statement timed = con.createStatement();
			// A one-second timeout on the Pause call ends with SQLState 08006 and code 803.
			timed.setQueryTimeout(1);
			assertRefused("08006", 803, () -> timed.executeQuery("{CALL Pause(Contacts)}"));

			// cancelled from another thread while a timed query waits for its answer
			Statement cancelled = con.createStatement();
			cancelled.setQueryTimeout(5);
			// The other thread waits one second, within the five-second timeout, so cancel arrives
			// while the query is still waiting; the refusal then has no SQLState and code 1.
			new Thread(() -> {
				try {
					Thread.sleep(1000);
					cancelled.cancel();
				} catch (Exception e) {
				}
			}).start();
			assertRefused(null, 1, () -> cancelled.executeQuery("{CALL Pause(Contacts)}"));
		}
	}

	@Test
	public void commitsAutomaticallyOnlyAndCloses() throws Exception {
		Connection con = connect();
		assertTrue(con.getAutoCommit());
		// commit is accepted under auto-commit, but rollback, switching auto-commit off, read-only
		// and isolation changes are all refused with 0A000 and code 3.
		con.commit();
		assertRefused("0A000", 3, () -> con.rollback());
		assertRefused("0A000", 3, () -> con.setAutoCommit(false));
		assertRefused("0A000", 3, () -> con.setReadOnly(true));
		assertRefused("0A000", 3, () -> con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE));
		Statement stmt = con.createStatement();
		assertFalse(con.isClosed());
		con.close();
		assertTrue(con.isClosed());
		// A statement created before close fails afterwards with 08003.
		assertRefused("08003", 3, () -> stmt.executeQuery("select name from Contacts"));
	}

	@Test
	public void errorsCarryStateCodeMessageAndChain() throws Exception {
		try (Connection con = connect()) {
			Statement stmt = con.createStatement();
			// Malformed SQL gives 2A000 and code 5.
			assertRefused("2A000", 5, () -> stmt.executeQuery("select from"));
			try {
				// An unknown field in an update gives error 102; the message starts with the code
				// in brackets, and an exception with the same code is chained as the next one.
				stmt.executeUpdate("update Contacts set nofield = 1 where age > 40");
				fail();
			} catch (SQLException e) {
				assertEquals(102, e.getErrorCode());
				assertEquals("[102] Field is missing", e.getMessage());
				assertEquals(102, e.getNextException().getErrorCode());
			}
		}
	}

	@Test
	public void exampleProgramPrintsRows() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer, and put back in finally, so the rows printed by the
		// example can be checked.
		System.setOut(new PrintStream(printed, true));
		try {
			// FmproTest lives in the default package, which an import cannot reach, so it is
			// loaded by name and given the URL as its only argument.
			Class.forName("FmproTest").getMethod("main", String[].class).invoke(null, (Object) new String[] { url });
		} finally {
			System.setOut(out);
		}
		// Only the start of the output is checked: Alice's line, then Carol's, joined by the
		// platform line separator.
		assertTrue(printed.toString().startsWith("Alice 31 Oslo 0" + System.lineSeparator() + "Carol 42 Ham & Eggs <Town> 1"));
	}
}

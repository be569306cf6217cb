/*
 * Checks what the driver reports through JDBC metadata: the server's databases, fields, scripts,
 * keys and type names, details of the driver itself, and how the escape connection property
 * rewrites names. Each test starts a new server on port 0 and builds the jdbc:fmpro URL from the
 * port it got. It loads JdbcDriver so DriverManager can find it, and stops the server afterwards.
 * connect logs in as admin through a Properties object so the escape property can be added when
 * asked for.
 */
package com.quavera.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavera.fmpdb.FMPLayoutField;
import com.quavera.fmpdb.FMPLayoutFieldEnumerator;
import com.quavera.fmpdb.FMPLayoutMetaData;

import fmpro.FmproStandIn;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Database and layout metadata of the XML-database driver, and the escape property, through
 * DriverManager against the stand-in server of stubs/fmpro.
 */
public class DatabaseMetaDataTest {
	private FmproStandIn server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server choose its port, which is why url can only be built after start
		// returns.
		server = FmproStandIn.start(0, null);
		url = "jdbc:fmpro:http://localhost:" + server.getPort();
		// JdbcDriver is loaded by name before any DriverManager call, so getConnection can find a
		// driver for the jdbc:fmpro URL.
		Class.forName("com.quavera.jdbc.JdbcDriver");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Connection connect(String escape) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", "admin");
		info.setProperty("password", "s3cret");
		// A null escape leaves the property unset, so names come back as they are; the escape test
		// passes space, colon and v.
		if (escape != null)
			info.setProperty("escape", escape);
		return DriverManager.getConnection(url, info);
	}

	/** Column c of each row, read forwards. */
	private static List<String> column(ResultSet rs, int c) throws SQLException {
		// Reading starts wherever the cursor already is, so after some next() calls this returns
		// only the remaining rows, which the getColumns check relies on.
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(c));
		return values;
	}

	@Test
	public void describesDatabasesFieldsCatalogScriptsKeysTypesAndTheServer() throws Exception {
		try (Connection con = connect(null)) {
			DatabaseMetaData md = con.getMetaData();
			// Column 3 of getTables is TABLE_NAME, and the rows come in the server's order,
			// Contacts before Archive.
			assertEquals(Arrays.asList("Contacts", "Archive"), column(md.getTables(null, null, "%", null), 3));
			ResultSet columns = md.getColumns(null, null, "Contacts", "%");
			// The first two field rows are checked one by one: text maps to LONGVARCHAR and is not
			// nullable, while the number field age maps to DOUBLE and is nullable.
			assertTrue(columns.next());
			assertEquals("name", columns.getString("COLUMN_NAME"));
			assertEquals(Types.LONGVARCHAR, columns.getInt("DATA_TYPE"));
			assertEquals(DatabaseMetaData.columnNoNulls, columns.getInt("NULLABLE"));
			assertTrue(columns.next());
			assertEquals("age", columns.getString("COLUMN_NAME"));
			assertEquals(Types.DOUBLE, columns.getInt("DATA_TYPE"));
			assertEquals(DatabaseMetaData.columnNullable, columns.getInt("NULLABLE"));
			// Reading goes on from the third row, and column 4 is COLUMN_NAME, so this lists the
			// remaining seven fields, among them a name with a space and the related field
			// Orders::Total.
			assertEquals(Arrays.asList("born", "wakeup", "tags", "photo", "Home Town", "vip", "Orders::Total"), column(columns, 4));
			assertEquals(Arrays.asList(con.getCatalog()), column(md.getCatalogs(), 1));
			// Scripts are listed as procedures of the database given as the schema pattern; column
			// 3 is PROCEDURE_NAME.
			assertEquals(Arrays.asList("Recalc", "Pause"), column(md.getProcedures(null, "Contacts", "%"), 3));
			assertEquals(Arrays.asList("TABLE"), column(md.getTableTypes(), 1));
			assertEquals(Arrays.asList("TEXT", "NUMBER", "DATE", "TIME", "CONTAINER"), column(md.getTypeInfo(), 1));
			// The RECORDID pseudo column serves as primary key, best row identifier and unique
			// index; columns 4, 2 and 9 are COLUMN_NAME in those three JDBC result layouts.
			assertEquals(Arrays.asList("RECORDID"), column(md.getPrimaryKeys(null, null, "Contacts"), 4));
			assertEquals(Arrays.asList("RECORDID"),
					column(md.getBestRowIdentifier(null, null, "Contacts", DatabaseMetaData.bestRowSession, true), 2));
			assertEquals(Arrays.asList("RECORDID"), column(md.getIndexInfo(null, null, "Contacts", true, false), 9));

			assertEquals("StandIn", md.getDatabaseProductName());
			assertEquals("7.3 1", md.getDatabaseProductVersion());
			// Major 7 and minor 3 match the leading 7.3 of the product version text.
			assertEquals(7, md.getDatabaseMajorVersion());
			assertEquals(3, md.getDatabaseMinorVersion());
			assertEquals(50, md.getMaxConnections());
			assertEquals(1024, md.getMaxCatalogNameLength());
			assertEquals(url, md.getURL());
			// The URL that getURL gives back must still be accepted by the driver registered for
			// it.
			assertTrue(DriverManager.getDriver(md.getURL()).acceptsURL(md.getURL()));
			assertEquals("Domain", md.getCatalogTerm());
			assertEquals("/", md.getCatalogSeparator());
			assertEquals("XML database JDBC driver", md.getDriverName());
			assertEquals("1.0 1", md.getDriverVersion());
		}
	}

	@Test
	public void listsLayoutsAndReadsTheirFieldsStylesAndValueLists() throws Exception {
		try (Connection con = connect(null)) {
			// getMetaData returns the driver's DatabaseMetaDataExt, which adds calls for layouts
			// on top of JDBC.
			DatabaseMetaDataExt md = (DatabaseMetaDataExt) con.getMetaData();
			assertEquals(Arrays.asList("Main", "Short"), column(md.getLayouts(null, null, "Contacts", null), 1));
			FMPLayoutMetaData layout = md.getLayoutMetaData(null, null, "Contacts", "Main");
			assertEquals("Main", layout.getLayoutName());
			List<String> fields = new ArrayList<String>();
			// The enumerator walks the layout's fields in order; each entry joins name, style
			// number and value list name, and an empty list name leaves a trailing space, as in
			// "name 6 ".
			for (FMPLayoutFieldEnumerator e = new FMPLayoutFieldEnumerator(layout); e.hasMoreFields();) {
				FMPLayoutField field = e.nextField();
				fields.add(field.getName() + " " + field.getStyle() + " " + field.getValueList());
			}
			assertEquals(Arrays.asList("name 6 ", "age 1 Ages", "born 6 ", "wakeup 6 ", "tags 2 Tags", "photo 6 ",
					"Home Town 4 ", "vip 3 YesNo", "Orders::Total 6 "), fields);
			assertEquals(3, layout.getValueListCount());
			assertEquals("YesNo", layout.getValueListName(2));
			// The value list of the field tags is looked up by the upper-case column name TAGS.
			assertArrayEquals(new String[] { "friend", "work", "family" },
					layout.getValueListValues(layout.getColumnValueListName("TAGS")));
		}
	}

	@Test
	public void escapesNamesThatNeedItAndFindsFieldsByTheEscapedName() throws Exception {
		// The escape value lists the characters to rewrite: space, colon and v. Each one becomes $
		// followed by its two lowercase hex digits, so Archive turns into Archi$76e and Home Town
		// into Home$20Town.
		try (Connection con = connect(" :v")) {
			DatabaseMetaData md = con.getMetaData();
			assertEquals(Arrays.asList("Contacts", "Archi$76e"), column(md.getTables(null, null, null, null), 3));
			// Column 3 is TABLE_NAME, so the three rows show that Archive has three fields, each
			// reported under the escaped table name.
			assertEquals(Arrays.asList("Archi$76e", "Archi$76e", "Archi$76e"),
					column(md.getColumns(null, null, "Archi$76e", null), 3));
			List<String> names = column(md.getColumns(null, null, "Contacts", null), 4);
			// Rows 7 to 9 are the fields whose names contain an escaped character; vip becomes
			// $76ip because v itself is escaped.
			assertEquals(Arrays.asList("Home$20Town", "$76ip", "Orders$3a$3aTotal"), names.subList(6, 9));
			// The query uses only the escaped names, and the test expects the real field values to
			// come back.
			ResultSet rs = con.createStatement().executeQuery(
					"select \"Home$20Town\", \"$76ip\" from Contacts where Orders$3a$3aTotal > 300");
			assertTrue(rs.next());
			assertEquals("Ham & Eggs <Town>", rs.getString(1));
			// Result set metadata also reports the escaped name, not vip.
			assertEquals("$76ip", rs.getMetaData().getColumnName(2));
		}
	}
}

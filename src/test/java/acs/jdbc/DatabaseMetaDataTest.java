/*
 * Checks the DatabaseMetaData calls of the acs.jdbc driver against the TITLES table and the LEND
 * procedure of the served database. The first test keeps several metadata result sets open at
 * once. The second checks that a later login sees a table created after a procedure call.
 */
package acs.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.junit.Test;

public class DatabaseMetaDataTest extends AccessStandIn {

	@Test
	public void catalogQueriesGiveTheDatabasesAnswers() throws Exception {
		Connection con = connect();
		DatabaseMetaData md = con.getMetaData();
		ResultSet tables = md.getTables(null, null, "TIT%", null);
		assertTrue(tables.next());
		assertEquals("TITLES", tables.getString("TABLE_NAME"));
		// the columns are read while the answer of getTables is still open
		ResultSet columns = md.getColumns(null, null, tables.getString("TABLE_NAME"), null);
		assertTrue(columns.next());
		assertEquals("ID", columns.getString("COLUMN_NAME"));
		ResultSet keys = md.getPrimaryKeys(null, null, "TITLES");
		assertTrue(keys.next());
		assertEquals("ID", keys.getString("COLUMN_NAME"));
		// Index info with unique=false and approximate=false must list at least one index, and
		// TITLES must export no foreign keys.
		assertTrue(md.getIndexInfo(null, null, "TITLES", false, false).next());
		assertFalse(md.getExportedKeys(null, null, "TITLES").next());
		ResultSet types = md.getTypeInfo();
		assertTrue(types.next());
		// JDBC defines 18 columns for the getTypeInfo result.
		assertEquals(18, types.getMetaData().getColumnCount());
		ResultSet schemas = md.getSchemas();
		assertTrue(schemas.next());
		assertEquals("DEFAULT", schemas.getString("TABLE_SCHEM"));
		ResultSet catalogs = md.getCatalogs();
		assertTrue(catalogs.next());
		assertEquals("DEFAULT", catalogs.getString("TABLE_CAT"));
		// This is checked last, so the getTables cursor must survive every other metadata query in
		// between; TIT% matches no table other than TITLES.
		assertFalse(tables.next());
	}

	@Test(timeout = 30000)
	public void aTableCreatedAfterACallIsListedOnALaterLogin() throws Exception {
		CallableStatement lend = connect().prepareCall("{call LEND(?)}");
		lend.setInt(1, 3);
		lend.executeUpdate();
		// The pause and the two logins must all fit in the 30000 ms test timeout.
		Thread.sleep(3000);
		connect().createStatement().executeUpdate("create table LATER (X INTEGER)");
		DatabaseMetaData md = connect().getMetaData();
		// A third login's metadata must list LATER, so the table list must not be one read before
		// the create.
		assertTrue(md.getTables(null, null, "LATER", null).next());
		// the login answer's byte (byte) 255 is read unsigned
		assertEquals(255, md.getMaxColumnsInTable());
	}
}

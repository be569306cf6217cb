package acs.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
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
		assertTrue(md.getIndexInfo(null, null, "TITLES", false, false).next());
		assertFalse(md.getExportedKeys(null, null, "TITLES").next());
		ResultSet types = md.getTypeInfo();
		assertTrue(types.next());
		assertEquals(18, types.getMetaData().getColumnCount());
		ResultSet schemas = md.getSchemas();
		assertTrue(schemas.next());
		assertEquals("DEFAULT", schemas.getString("TABLE_SCHEM"));
		ResultSet catalogs = md.getCatalogs();
		assertTrue(catalogs.next());
		assertEquals("DEFAULT", catalogs.getString("TABLE_CAT"));
		assertFalse(tables.next());
	}

	@Test
	public void loginAndConnectionAnswers() throws Exception {
		String mdw = url + ";D:\\system.mdw";
		DatabaseMetaData md = DriverManager.getConnection(mdw, "Admin", "").getMetaData();
		assertEquals("ACCESS", md.getDatabaseProductName());
		assertTrue(md.supportsStoredProcedures());
		assertEquals(10, md.getMaxColumnsInGroupBy());
		assertEquals(255, md.getMaxColumnsInTable());
		assertEquals(mdw, md.getURL());
		assertEquals("Admin", md.getUserName());
	}
}

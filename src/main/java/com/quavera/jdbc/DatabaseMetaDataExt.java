/*
 * Adds two lookups to JDBC database metadata, both keyed by catalog, schema pattern, table and
 * layout: one returns layouts as a result set, the other returns layout metadata.
 */
package com.quavera.jdbc;

import com.quavera.fmpdb.FMPLayoutMetaData;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface DatabaseMetaDataExt extends DatabaseMetaData {

	public ResultSet getLayouts(String catalog, String schemaPattern,
			String table, String layout) throws SQLException;

	public FMPLayoutMetaData getLayoutMetaData(String catalog,
			String schemaPattern, String table, String layout)
			throws SQLException;
}

/*
 * Adds per-column queries to JDBC result set metadata: a relationship name, a maximum repeat
 * count, and related and repeating flags.
 */
package com.quavera.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface ResultSetMetaDataExt extends ResultSetMetaData {

	public String getRelationship(int column) throws SQLException;

	public int getMaxRepeat(int column) throws SQLException;

	public boolean isRelated(int column) throws SQLException;

	public boolean isRepeating(int column) throws SQLException;

}

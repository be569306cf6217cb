/*
 * Adds string-array accessors to the JDBC array type, for either the whole array or a count of
 * elements from an index.
 */
package com.quavera.jdbc;

import java.sql.SQLException;

public interface Array extends java.sql.Array {

	Object getArray() throws SQLException;

	Object getArray(long index, int count) throws SQLException;

	int getBaseType() throws SQLException;

	String[] getStringArray() throws SQLException;

	String[] getStringArray(long index, int count) throws SQLException;

	String getBaseTypeName() throws SQLException;

}

package acs.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Each answer comes from a RecordSet accessor under a different name, and the mapping below is not
 * one-to-one.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {

	private String logPrefix;

	RecordSet resultSet;

	public boolean isWritable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isWritable]");
		// Returns the read-only flag of the RecordSet as writability.
		return resultSet.isReadOnly((column));
	}

	public boolean isSigned(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isSigned]");
		// Signedness is reported from the primary-key flag.
		if (resultSet.isPrimaryKey(column) == true)
			return true;
		return false;
	}

	public boolean isSearchable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isSearchable]");
		// Searchability is reported from the uniqueness flag.
		if (resultSet.isUnique(column) == true)
			return true;
		return false;
	}

	public boolean isReadOnly(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isReadOnly]");
		// Read-only is reported from the indexed flag.
		if (resultSet.isIndexed((column)))
			return true;
		return false;
	}

	public int isNullable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isNullable]");
		// Nullability comes from the int isSearchable of the RecordSet.
		return resultSet.isSearchable(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isDefinitelyWritable]");
		// Definite writability is reported from the generated flag.
		if (resultSet.isGenerated(column) == true)
			return true;
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isCurrency]");
		return resultSet.isDecimalColumn(column);
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isCaseSensitive]");
		// Case sensitivity is reported from the writable flag.
		if (resultSet.isWritable(column) == true)
			return true;
		return false;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isAutoIncrement]");
		// Auto-increment is reported from the nullable flag.
		if (resultSet.isNullable(column) == true)
			return true;
		return false;
	}

	public String getSchemaName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getSchemaName]");
		return resultSet.getSchemaName(column);
	}

	public String getTableName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getTableName]");
		return resultSet.getTableName(column);
	}

	public int getScale(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getScale]");
		return resultSet.getScale(column);
	}

	public int getPrecision(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getPrecision]");
		return resultSet.getPrecision(column);
	}

	public String getColumnTypeName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnTypeName]");
		return resultSet.getColumnTypeName(column);
	}

	public int getColumnType(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnType]");
		return resultSet.getColumnType(column);
	}

	public String getColumnName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnName]");
		return resultSet.getColumnName(column);
	}

	public String getColumnLabel(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnLabel]");
		return resultSet.getColumnLabel(column);
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnDisplaySize]");
		return resultSet.getColumnDisplaySize(column);
	}

	public int getColumnCount() throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnCount]");
		return resultSet.getColumnCount();
	}

	public String getColumnClassName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getColumnClassName]");
		return resultSet.getColumnClassName(column);
	}

	public String getCatalogName(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[getCatalogName]");
		return resultSet.getCatalogName(column);
	}	

	public JdbcResultSetMetaData(RecordSet resultSet) {
		logPrefix = "ResultSetMetaData";
		this.resultSet = resultSet;
	}

	/**
	 * resultSet stays null, so every accessor throws NullPointerException until it is assigned.
	 */
	public JdbcResultSetMetaData() {
		logPrefix = "ResultSetMetaData";
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}

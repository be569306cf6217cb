/*
 * Answers JDBC column-metadata questions by passing the same column number to a RecordSet and
 * returning its answer. Each call first logs its method name through Driver.logMessage. Column
 * numbering, range checks and errors are whatever RecordSet applies. unwrap and isWrapperFor are
 * the only methods that do not delegate; they give fixed answers. An instance made with the
 * no-argument constructor needs resultSet assigned from within the package before any delegating
 * call.
 */
package acs.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Each answer comes from the RecordSet accessor of the same name.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {

	/**
	 * Trace lines read like "ResultSetMetaData[getColumnCount]" after the driver's own prefix.
	 */
	private String logPrefix;

	/**
	 * Package-private, so code in acs.jdbc can set it after the no-argument constructor. Every
	 * delegating method dereferences it.
	 */
	RecordSet resultSet;

	public boolean isWritable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isWritable]");
		return resultSet.isWritable(column);
	}

	/**
	 * Comparing with true returns the delegate's boolean unchanged; the same holds for the other
	 * boolean checks below.
	 */
	public boolean isSigned(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isSigned]");
		if (resultSet.isSigned(column) == true)
			return true;
		return false;
	}

	public boolean isSearchable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isSearchable]");
		if (resultSet.isSearchable(column) == true)
			return true;
		return false;
	}

	public boolean isReadOnly(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isReadOnly]");
		if (resultSet.isReadOnly(column))
			return true;
		return false;
	}

	/**
	 * The RecordSet's int is passed through as is, so it must already use the columnNoNulls,
	 * columnNullable or columnNullableUnknown codes of ResultSetMetaData.
	 */
	public int isNullable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isNullable]");
		return resultSet.isNullable(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isDefinitelyWritable]");
		if (resultSet.isDefinitelyWritable(column) == true)
			return true;
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isCurrency]");
		return resultSet.isCurrency(column);
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isCaseSensitive]");
		if (resultSet.isCaseSensitive(column) == true)
			return true;
		return false;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		Driver.logMessage(logPrefix + "[isAutoIncrement]");
		if (resultSet.isAutoIncrement(column) == true)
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

	/**
	 * Callers compare this with java.sql.Types constants, so RecordSet must answer in those codes.
	 */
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

	/**
	 * The only delegation that takes no column number.
	 */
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

	/**
	 * Binds the wrapper to its RecordSet once; later changes to that RecordSet show through every
	 * answer.
	 */
	public JdbcResultSetMetaData(RecordSet resultSet) {
		logPrefix = "ResultSetMetaData";
		this.resultSet = resultSet;
	}

	public JdbcResultSetMetaData() {
		logPrefix = "ResultSetMetaData";
	}

	/**
	 * Answers null for any interface, and isWrapperFor answers false to match.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}

/*
 * Answers the JDBC metadata questions for the driver. Capability queries return fixed values, and
 * the version numbers come from the server's PRODUCT_VERSION property. Listings built by the
 * superclass become result sets through toResultSet. Listings the driver lacks throw the
 * not-supported error instead of returning an empty result.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.ServerInfo;
import com.quavera.jdbc.DatabaseMetaDataExt;
import com.quavera.jdbc.JdbcDriver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The driver's database metadata: FmpDatabaseMetaData answers from the server information, and
 * each list becomes a ResultSetImpl on a new statement of the connection.
 */
public class DatabaseMetaDataImpl extends FmpDatabaseMetaData implements DatabaseMetaDataExt {

	public DatabaseMetaDataImpl(ExtendedConnection connection, ServerInfo dbInfo) {
		super(connection, dbInfo);
	}

	/**
	 * Each call opens a new statement on the connection to own the result set, so getStatement on
	 * the listing reports that statement. The cast holds only while createStatement returns an
	 * ExtendedStatement.
	 */
	protected ResultSet toResultSet(FmpResultSource queryResult) throws SQLException {
		return new ResultSetImpl((ExtendedStatement) connection.createStatement(), queryResult);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	/**
	 * Only scroll-insensitive is accepted, which is the type ResultSetImpl.getType reports.
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	/**
	 * The concurrency argument is not consulted, so any concurrency is accepted with the
	 * scroll-insensitive type.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	/**
	 * This matches ResultSetImpl.getHoldability, which reports close-at-commit.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * Own updates show in the row they were made on. Own deletes and inserts are reported as not
	 * visible.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return true;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	/**
	 * Detection is reported for all three kinds of change, to go with the rowUpdated, rowDeleted
	 * and rowInserted checks of the result set.
	 */
	public boolean updatesAreDetected(int type) throws SQLException {
		return true;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return true;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return true;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	/**
	 * For a PRODUCT_VERSION of "12.0.3", the major version is 12 and the minor version is 0. A
	 * version of "12" also gives a minor version of 0.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return versionNumber(0);
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return versionNumber(1);
	}

	/**
	 * Number n of the server's PRODUCT_VERSION: 1 and 0 of "1.0"; 0 when the version has no such
	 * number.
	 */
	private int versionNumber(int n) throws SQLException {
		// The dot is escaped because split takes a regular expression. A bare dot would match
		// every character and leave no numbers, which would give 0.
		String[] numbers = getServerProperty("PRODUCT_VERSION").split("\\.");
		return n < numbers.length ? Integer.parseInt(numbers[n]) : 0;
	}

	/**
	 * JDBC 4.2 is reported.
	 */
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 2;
	}

	public int getSQLStateType() throws SQLException {
		return DatabaseMetaData.sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	/**
	 * The catalog and schema pattern are not used, so the answer is the full schema listing.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return getSchemas();
	}

	/**
	 * Returns this object for any interface it implements, DatabaseMetaDataExt included. Any other
	 * interface throws.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported("unwrap");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw notSupported("getUDTs");
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw notSupported("getSuperTypes");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw notSupported("getSuperTables");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw notSupported("getAttributes");
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		throw notSupported("getClientInfoProperties");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw notSupported("getFunctions");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw notSupported("getFunctionColumns");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw notSupported("getPseudoColumns");
	}
}

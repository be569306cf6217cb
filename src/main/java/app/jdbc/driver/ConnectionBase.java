package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.ServerConnection;
import com.quavera.fmpdb.ConnectionFactory;
import com.quavera.jdbc.JdbcDriver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * Base class for the driver's connections.
 */

public abstract class ConnectionBase  {

	/**
	 * Internal connection object
	 */

	protected ServerConnection session;

	/**
	 * The AutoCommit setting
	 */

	protected boolean autoCommit = true;

	/**
	 * IsReadOnly setting
	 */

	protected boolean readOnly = false;

	/**
	 * Transaction isolation level
	 */

	protected int isolation = Connection.TRANSACTION_NONE;

	/**
	 * The connection properties
	 */

	protected Properties properties;

	/**
	 * Open a session for the given url
	 *
	 * @param url
	 *            The jdbc url
	 * @param props
	 *            The connection properties
	 * @exception SQLException
	 *                Exception
	 */
	public ConnectionBase(String url, Properties props)
	throws SQLException {
		try {
			// The session opens with the DriverManager login timeout; a database failure becomes
			// an SQLException.
			session = ConnectionFactory.getInstance().createConnection(url, props, DriverManager.getLoginTimeout());
			// Properties are stored only after the session opens, so a failed open leaves them
			// unset.
			properties = props;
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Return the native representation of the given statement
	 *
	 * @param sql
	 *            Native SQL
	 * @return Native SQL
	 * @exception SQLException
	 *                Exception
	 */

	public String nativeSQL(String sql) throws SQLException {

		if (JdbcDriver.isLogOpen()) {
			logCall("nativeSQL", sql, sql);
		}

		return sql;

	}

	/**
	 * Create a new statement
	 *
	 * @return The new statement instance
	 * @exception SQLException
	 *                SQLException
	 */

	public abstract Statement createStatement()
    throws SQLException;

	/**
	 * Create a new prepared statement
	 *
	 * @param sql
	 *            The sql for the prepared statment
	 * @return The new prepared statement
	 * @exception SQLException
	 *                Exception
	 */
	public abstract PreparedStatement prepareStatement(
			String sql) throws SQLException;

	/**
	 * Prepare a new callable statment
	 *
	 * @param sql
	 *            The callable statement SQL
	 * @return The new callable statment
	 * @exception SQLException
	 *                SQL Exception
	 */

	public abstract CallableStatement prepareCall(String sql)
	throws SQLException;

	/**
	 * Get the current auto commit setting
	 *
	 * @return True if auto commit is on
	 * @exception SQLException
	 *                SQL Exception
	 */

	public boolean getAutoCommit() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("getAutoCommit", (Object[])null, new Boolean(
					autoCommit));
		}
		ensureOpen();
		return autoCommit;
	}

	/**
	 * Sets the auto commit setting. No transactions so auto commit always on
	 * If another value than true is passed we throw a not supported exception.
	 *
	 * @param isAutoCommit
	 *            The new auto commit setting
	 * @exception SQLException
	 *                SQL Exception
	 */

	public void setAutoCommit(boolean isAutoCommit) throws SQLException {

		if (JdbcDriver.isLogOpen()) {
			// Logging happens before ensureOpen, so calls on a closed connection are still logged.
			logCall("setAutoCommit", isAutoCommit, null);
		}

		ensureOpen();
		// Only true is accepted; asking to turn auto commit off throws feature not supported.
		if (!isAutoCommit)
			throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED,FMPError.UNAVAILABLE_COMMAND);

	}

	/**
	 * Get the connections properties
	 *
	 * @return The properties
	 */
	public Properties getProperties() {
		return this.properties;
	}

	/**
	 * Close the connection
	 *
	 * @exception SQLException
	 *                Exception
	 */

	public void close() throws SQLException {
		try {
			if (JdbcDriver.isLogOpen()) {
				logCall("close", (Object[])null, null);
			}

			session.disconnect();

		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Commit does nothing beyond checking that the connection is open
	 *
	 * @exception SQLException
	 *                Exception
	 */

	public void commit() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("commit", (Object[])null, null);
		}
		// Commit succeeds on an open connection with no other effect, since auto commit is always
		// on.
		ensureOpen();
	}

	/**
	 * Rollback is not supported
	 *
	 * @exception SQLException
	 *                Exception
	 */

	public void rollback() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("rollback", (Object[])null, null);
		}

		// Rollback fails with code 3 on a closed connection and feature not supported on an open
		// one.
		ensureOpen();
		// Not supported
		throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED,FMPError.UNAVAILABLE_COMMAND);
	}

	/**
	 * Throws a SQLException if the connection has been closed.
	 *
	 * @exception SQLException
	 */
	protected final void ensureOpen() throws SQLException {
		if (isClosed()) {
			// Code 3 is raised whenever the session reports itself closed.
			throw ErrorFactory.forCode(FMPError.UNAVAILABLE_COMMAND);
		}
	}

	/**
	 * Return true if the connection has been closed.
	 *
	 * @return True if the connection is closed false otherwise
	 * @exception SQLException
	 *                Exception
	 */
	public boolean isClosed() throws SQLException {
		try {
			boolean isClosed = session.isClosed();

			if (JdbcDriver.isLogOpen()) {
				logCall("isClosed", (Object[])null, new Boolean(isClosed));
			}

			return isClosed;
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Get the database metadata for the connection
	 *
	 * @return The current DataBaseMetaData
	 * @exception SQLException
	 *                Exception
	 */

	public abstract DatabaseMetaData getMetaData()
	throws SQLException;

	/**
	 * Set the readOnly flag. Only false is supported.
	 *
	 * @param ro
	 *            True if this is readonly False otherwise
	 * @exception SQLException
	 *                Exception
	 */
	public void setReadOnly(boolean ro) throws SQLException {

		if (JdbcDriver.isLogOpen()) {
			logCall("setReadOnly", ro, null);
		}

		ensureOpen();
		// Only false is accepted, so readOnly stays false.
		if (ro)
			throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED,FMPError.UNAVAILABLE_COMMAND);

	}

	/**
	 * Return true if this is a readonly connection
	 *
	 * @return True if this is readonly false otherwise
	 * @exception SQLException
	 *                SQL exception
	 */
	public boolean isReadOnly() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("isReadOnly", (Object[])null, new Boolean(
					readOnly));
		}

		ensureOpen();
		return readOnly;
	}

	/**
	 * Set the transaction isolation level. Only TRANSACTION_NONE is supported.
	 *
	 * @param level
	 *            The transaction isolation level
	 * @exception SQLException
	 *                SQL Exception
	 */
	public void setTransactionIsolation(int level)
	throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("setTransactionIsolation", level, null);
		}

		ensureOpen();
		// Only TRANSACTION_NONE is accepted; the stored isolation value is left unchanged.
		if (level != Connection.TRANSACTION_NONE) {
			throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED,FMPError.UNAVAILABLE_COMMAND);
		}
	}

	/**
	 * Get the transaction isolation level
	 *
	 * @return The transaction isolation level
	 * @exception SQLException
	 *                SQL Exception
	 */

	public int getTransactionIsolation() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("getTransactionIsolation", (Object[])null,
					new Integer(isolation));
		}
		ensureOpen();
		return isolation;
	}

	/**
	 * Warnings are not kept; always returns null.
	 *
	 * @return null
	 * @exception SQLException
	 *                Exception
	 */
	public SQLWarning getWarnings() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("getWarnings", (Object[])null, "null");
		}
		return null;
	}

	/**
	 * Warnings are not kept; only logs the call.
	 *
	 * @exception SQLException
	 *                Exception
	 */
	public void clearWarnings() throws SQLException {

		if (JdbcDriver.isLogOpen()) {
			logCall("clearWarnings", (Object[])null, null);
		}
	}

	protected void finalize() {
		try {
			// Closing during finalization swallows SQLExceptions so cleanup cannot throw.
			close();
		} catch (SQLException e) {
			;
		}
	}

	/**
	 * Get the current catalog name
	 *
	 * @return The current catalog name
	 * @exception SQLException
	 *                Exception
	 */

	public String getCatalog() throws SQLException {
		try {
			String catalog;
			ensureOpen();
			// The catalog is the session's request URL.
			catalog = session.getRequestUrl();
			if (JdbcDriver.isLogOpen()) {
				logCall("getCatalog", (Object[])null, catalog);
			}
			return catalog;
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Setting the catalog is ignored beyond checking that the connection is open
	 *
	 * @param catalog
	 *            The catalog name
	 * @exception SQLException
	 *                Exception
	 */
	public void setCatalog(String catalog) throws SQLException {

		if (JdbcDriver.isLogOpen()) {
			logCall("setCatalog", catalog, null);
		}

		// The catalog argument is only logged; nothing changes.
		ensureOpen();
	}

	protected void logCall(String methodName, Object[] args, Object result) {
		JdbcDriver.writeToLog("Connection", methodName, args, result);
	}

	/**
	 * Logs a call the driver does not support and returns the error to throw for it.
	 */
	protected SQLException notSupported(String methodName) {
		if (JdbcDriver.isLogOpen())
			logCall(methodName, (Object[]) null, "SQLException");
		return ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
	}

	protected void logCall(String methodName, Object arg, Object result) {
		JdbcDriver.writeToLog("Connection", methodName, arg, result);
	}
}

/*
 * Holds the statement behaviour shared by the driver's statements. Each JDBC call checks that the
 * statement is open, passes the work to the wrapped native command, and turns native exceptions
 * into SQL exceptions through the error factory. Every execution goes through run, runQuery or
 * runUpdate, and each of these closes the current result set first, so only one result set is held
 * at a time. Subclasses decide how a native result becomes a JDBC result set. Calls are logged
 * only while DriverManager has a log stream set.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FMPCommand;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.jdbc.JdbcDriver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public abstract class StatementBase {

	/**
	 * checkOpen tests this connection, so once it is closed every guarded call fails even though
	 * this statement is still open.
	 */
	private ExtendedConnection connection;
	/**
	 * Holds the query text set by the execute methods, along with the limit, field size and
	 * timeout settings that the getters read back.
	 */
	protected FMPCommand nativeStatement;
	/**
	 * Holds the result of the last execution that produced one. It is null before any execution,
	 * after close, and after an execution that returned no result set.
	 */
	protected ResultSet currentResultSet = null;

	/**
	 * Set to true by the constructor and to false by close.
	 */
	protected boolean open = false;

	// Set by getMoreResults and cleared by the next execution: getUpdateCount then gives -1.
	private boolean noMoreResults;

	/**
	 * Always reports that no further results exist. The flag it sets makes getUpdateCount return
	 * -1 until the next execution clears it.
	 */
	public boolean getMoreResults() throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("getMoreResults", null, Boolean.valueOf(false));

		// The open check runs after logging, so a call on a closed statement is still logged.
		checkOpen();

		noMoreResults = true;
		return false;
	}

	/**
	 * The native command is reset before the statement is marked closed. If reset throws, open
	 * stays true and the current result set is left open.
	 */
	public void close() throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("close", (Object[]) null, null);

			nativeStatement.reset();
			open = false;
			closeCurrentResultSet();
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * Every execution path calls this first, so clearing noMoreResults here is what restores the
	 * command's update count for the next execution.
	 */
	protected void closeCurrentResultSet() throws SQLException {
		noMoreResults = false;
		if (currentResultSet != null) {
			currentResultSet.close();
			currentResultSet = null;
		}
	}

	protected abstract ResultSet createResultSet(FmpResultSource result)
			throws SQLException;

	/**
	 * Returns whether the command produced a result set. If it did, the result set is built and
	 * kept for getResultSet; otherwise currentResultSet stays null.
	 */
	protected boolean run() throws SQLException {
		try {
			// Closing before execution means a failed execution also leaves no earlier result set
			// behind.
			closeCurrentResultSet();

			boolean hasResultSet = nativeStatement.execute();

        if (hasResultSet) {
            currentResultSet = createResultSet(nativeStatement.getResult());
        }

			return hasResultSet;

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * Logs only after the run succeeds, so a failed execute is not logged. executeQuery, by
	 * contrast, logs before it runs.
	 */
	public boolean execute(String sql) throws SQLException {
		try {
			checkOpen();
			// The query must be set before run executes the command.
			nativeStatement.setQuery(sql);

			boolean hasResultSet = run();

			if (JdbcDriver.isLogOpen())
				logCall("execute", sql, Boolean.valueOf(hasResultSet));

			return hasResultSet;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public FMPCommand getNativeStatement() {
		return nativeStatement;
	}

	/**
	 * Only checks that the statement is open; the flag is not stored.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("setEscapeProcessing", Boolean.valueOf(enable),
					null);

		checkOpen();

	}

	/**
	 * Example: after executeUpdate and then getMoreResults, this returns -1 rather than the
	 * command's count. A later execution clears the flag, and the command's count is read again.
	 */
	public int getUpdateCount() throws SQLException {
		try {
			checkOpen();

			int updateCount = noMoreResults ? -1 : nativeStatement.getUpdateCount();
			if (JdbcDriver.isLogOpen()) {
				logCall("getUpdateCount", (Object[]) null, Integer
						.valueOf(updateCount));
			}
			return updateCount;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public StatementBase(ExtendedConnection connection,
			FMPCommand nativeStatement) {
		this.connection = connection;
		this.nativeStatement = nativeStatement;
		open = true;
	}

	/**
	 * A closed statement and a closed connection both fail with the same unavailable-command
	 * error.
	 */
	protected final void checkOpen() throws SQLException {
		if (!open || connection.isClosed())
			throw ErrorFactory.fromCode(FMPError.UNAVAILABLE_COMMAND);
		else
			return;
	}

	/**
	 * Unlike run, this always builds a result set from the command.
	 */
	protected ResultSet runQuery() throws SQLException {
		try {

			closeCurrentResultSet();

			currentResultSet = createResultSet(nativeStatement
					.executeForResult());

			// The same object is kept, so getResultSet returns it until the next execution or
			// close.
			return currentResultSet;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * currentResultSet stays null after it is closed here, so getResultSet returns null following
	 * an update.
	 */
	protected int runUpdate() throws SQLException {
		try {

			closeCurrentResultSet();

			return nativeStatement.executeUpdate();

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("executeQuery", sql, null);

			checkOpen();
			nativeStatement.setQuery(sql);
			return runQuery();

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			checkOpen();

			nativeStatement.setQuery(sql);

			int updateCount = runUpdate();
			if (JdbcDriver.isLogOpen())
				logCall("executeUpdate", sql, Integer.valueOf(updateCount));

			return updateCount;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * The limit lives on the native command, which is where setMaxRows stores it, so the getter
	 * and setter always agree. The same holds for field size and timeout.
	 */
	public int getMaxRows() throws SQLException {
		try {
			checkOpen();

			int maxRows = nativeStatement.getLimit();
			if (JdbcDriver.isLogOpen()) {
				logCall("getMaxRows", (Object[]) null, Integer
						.valueOf(maxRows));
			}
			return maxRows;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public void setCursorName(String name) throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("setCursorName", name, null);

		checkOpen();
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("setMaxRows", Integer.valueOf(max),
						null);

			checkOpen();
			nativeStatement.setLimit(max);

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			checkOpen();

			int maxSize = nativeStatement.getMaxFieldSize();

			if (JdbcDriver.isLogOpen()) {
				logCall("getMaxFieldSize", (Object[]) null, Integer
						.valueOf(maxSize));
			}
			return maxSize;

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("setMaxFieldSize", max, null);

			checkOpen();
			nativeStatement.setMaxFieldSize(max);

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			checkOpen();

			int timeout = nativeStatement.getTimeout();

			if (JdbcDriver.isLogOpen()) {
				logCall("getQueryTimeout", (Object[]) null, Integer
						.valueOf(timeout));
			}

			return timeout;
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * Does not execute anything; it only returns what the last execution left.
	 */
	public ResultSet getResultSet() throws SQLException {
		if (JdbcDriver.isLogOpen()) {
			logCall("getResultSet", (Object[]) null, null);
		}
		checkOpen();

		return currentResultSet;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("setQueryTimeout", seconds, null);

			checkOpen();
			nativeStatement.setTimeout(seconds);

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	public void cancel() throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("cancel", (Object[]) null, null);

			checkOpen();
			nativeStatement.cancel();

		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * No warnings are kept, so this returns null, and clearWarnings has nothing to clear. Neither
	 * method checks that the statement is open.
	 */
	public SQLWarning getWarnings() throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("getWarnings", (Object[]) null, "null");

		return null;
	}

	public void clearWarnings() throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("clearWarnings", (Object[]) null, null);
	}

	/**
	 * No open check is made here, so the connection is returned even after close.
	 */
	public ExtendedConnection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Runs close when the statement is collected, and drops any SQLException it raises.
	 */
	protected void finalize() {
			try {
				close();
			} catch (SQLException e1) {
				// ignored while finalizing
			}
	}

	/**
	 * Callers pass (Object[]) null to pick this array overload over the single-argument one.
	 */
	protected void logCall(String methodName, Object[] args, Object returnValue) {
		JdbcDriver.writeToLog("Statement", methodName, args, returnValue);

	}

	protected void logCall(String methodName, Object arg, Object returnValue) {
		JdbcDriver.writeToLog("Statement", methodName, arg, returnValue);

	}

	/**
	 * Logs a call the driver does not support and returns the error to throw for it.
	 */
	protected SQLException notSupported(String methodName) {
		if (JdbcDriver.isLogOpen())
			logCall(methodName, (Object[]) null, "SQLException");
		return ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
	}
}

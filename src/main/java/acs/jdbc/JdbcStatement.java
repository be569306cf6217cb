/*
 * Runs SQL text over one ProtocolConnection on behalf of a JdbcConnection. Each execute path
 * classifies the text by its leading keyword and sends it through the engine. It then keeps
 * engine.getState() as resultHandle, with resultReady marking a row result that getResultSet or
 * bufferResultSet may claim. getMoreResults, getUpdateCount and the warning methods read the same
 * handle. close resets the limits, may drop the engine from the connection's pool, and decrements
 * the connection's protocolIndex. Batch, fetch and generated-key methods are no-ops or fixed
 * answers.
 */
package acs.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class JdbcStatement implements Statement {

	/**
	 * A count above 1 makes close() disconnect the protocol connection and drop it from the
	 * connection's pool, unless a transaction is open on it.
	 */
	private int refCount;

	/**
	 * Makes a second close do nothing, which also keeps protocolIndex from being decremented
	 * twice.
	 */
	private boolean closed;

	private boolean initialized;

	private String logPrefix;

	protected JdbcConnection connection;

	/**
	 * Seconds. Setting it forwards the value to the engine, while the constructor and close reset
	 * only this field to 5.
	 */
	private int queryTimeout;

	private int maxRows;

	private int maxFieldSize;

	/**
	 * True after a successful SELECT or CALL until a result set is claimed or the statement
	 * closes. getMoreResults sets it to advanceRow's answer.
	 */
	private boolean resultReady;

	/**
	 * Only executeQuery assigns it. close closes it only while resultReady is still true.
	 */
	JdbcResultSet currentResultSet;

	/**
	 * Null before any execution and after getMoreResults runs out or fails. getUpdateCount,
	 * getWarnings and clearWarnings then treat the statement as having no result.
	 */
	RecordSet resultHandle;

	ProtocolConnection engine;

	/**
	 * -1 until the first classification; after that it holds the last statement's QUERY_ constant.
	 */
	int queryType = -1;

	public static final int QUERY_INVALID = 4;

	public static final int QUERY_CALL = 3;

	public static final int QUERY_UPDATE = 2;

	public static final int QUERY_SELECT = 1;

	void setRefCount(int count) {
		refCount = count;
	}

	/**
	 * When rows remain, it answers true even if advanceRow returned false, and then getResultSet
	 * throws. When none remain or reading fails, the handle is closed and set to null, so later
	 * calls answer false and getUpdateCount answers -1.
	 */
	public boolean getMoreResults() throws SQLException {
		Driver.logMessage(logPrefix + "[getMoreResults]");
		if (resultHandle == null)
			return false;
		try {
			boolean hasMore = resultHandle.hasMoreRows();
			if (hasMore)
				resultReady = resultHandle.advanceRow();
			else {
				resultHandle.close();
				resultHandle = null;
			}
			return hasMore;
		} catch (Exception ex) {
			resultHandle.close();
			resultHandle = null;
			return false;
		}
	}

	public int getUpdateCount() throws SQLException {
		Driver.logMessage(logPrefix + "[getUpdateCount]");
		// No current result once getMoreResults has closed the handle.
		return resultHandle == null ? -1 : engine.getUpdateCount();
	}

	// Reads the pending result fully into memory before wrapping it.
	public synchronized ResultSet bufferResultSet() throws SQLException {
		JdbcResultSet rs = null;
		try {
			if (resultReady == true) {
				resultReady = false;
				// The packets still to come are copied up to the last one of the answer.
				ByteArrayOutputStream byteBlock = new ByteArrayOutputStream();
				byte[] header = resultHandle.headerBuffer;
				// Byte 1 equal to 1 marks the final packet. If the header already held is final,
				// nothing is read and the buffer stays empty.
				while (header[1] != 1) {
					byteBlock.write(header = resultHandle.input.readNBytes(RecordSet.HEADER_SIZE));
					// Bytes 2 and 3 give the packet's total length, high byte first, header
					// included, and masking with 0xFF stops sign extension. Example: 0x01 and 0x2C
					// give 300, so 300 minus HEADER_SIZE body bytes are read.
					byteBlock.write(resultHandle.input.readNBytes(((header[2] & 0xFF) << 8) + (header[3] & 0xFF) - RecordSet.HEADER_SIZE));
				}
				// Later reads of this handle come from the in-memory copy instead of the protocol
				// stream.
				resultHandle.input = new ByteArrayInputStream(byteBlock.toByteArray());
				// Unlike getResultSet, this does not copy maxRows onto the result set.
				rs = new JdbcResultSet(resultHandle);
			} else
				throw new SQLException("ResultSet is not valid at this point");
		} catch (IOException ioex) {
			throw new SQLException("Cannot read the result", ioex);
		}
		return rs;
	}

	/**
	 * A result can be claimed once: the flag is cleared before wrapping, so a second call throws.
	 */
	public ResultSet getResultSet() throws SQLException {
		Driver.logMessage(logPrefix + "[getResultSet]");
		if (resultReady == true) {
			resultReady = false;
			JdbcResultSet rs = new JdbcResultSet(resultHandle);
			rs.maxRows = maxRows;
			return rs;
		}
		throw new SQLException("ResultSet is not valid at this point");
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		Driver.logMessage(logPrefix + "[setQueryTimeout]");
		queryTimeout = seconds;
		engine.setTimeout(queryTimeout);
	}

	/**
	 * Applied by the result sets of getResultSet and executeQuery; 0 means no limit.
	 */
	public void setMaxRows(int count) throws SQLException {
		Driver.logMessage(logPrefix + "[setMaxRows]");
		maxRows = count;
	}

	public void setMaxFieldSize(int size) throws SQLException {
		maxFieldSize = size;
	}

	/**
	 * Accepted and ignored apart from the trace line, as is setCursorName.
	 */
	public void setEscapeProcessing(boolean value) throws SQLException {
		Driver.logMessage(logPrefix + "[setEscapeProcessing]");
	}

	public void setCursorName(String name) throws SQLException {
		Driver.logMessage(logPrefix + "[setCursorName]");
	}

	public SQLWarning getWarnings() throws SQLException {
		Driver.logMessage(logPrefix + "[getWarnings]");
		if (resultHandle != null) {
			return resultHandle.getWarnings();
		}
		return null;
	}

	public int getQueryTimeout() throws SQLException {
		Driver.logMessage(logPrefix + "[getQueryTimeout]");
		return queryTimeout;
	}

	public int getMaxRows() throws SQLException {
		Driver.logMessage(logPrefix + "[getMaxRows]");
		return maxRows;
	}

	public int getMaxFieldSize() throws SQLException {
		return Integer.MAX_VALUE;
	}

	/**
	 * CALL and EXEC pass as action statements; only SELECT or GET is refused. The handle is kept,
	 * but resultReady is not set here.
	 */
	public int executeUpdate(String query) throws SQLException {
		Driver.logMessage(logPrefix + "[executeUpdate]");
		if (!classifyQuery(query))
			throw new SQLException("Invalid Query");
		if (queryType == QUERY_SELECT)
			throw new SQLException("Not a valid action query !");
		if (!engine.sendStatement(query))
			throw new SQLException("Cannot execute Query");
		resultHandle = engine.getState();
		// The count comes from the engine after sending, not from the handle.
		return engine.getUpdateCount();
	}

	/**
	 * A CALL is accepted as well as SELECT or GET. The returned set is also kept in
	 * currentResultSet so close can close it.
	 */
	public ResultSet executeQuery(String query) throws SQLException {
		Driver.logMessage(logPrefix + "[executeQuery]");
		if (!classifyQuery(query))
			throw new SQLException("Invalid Query");
		if (queryType != QUERY_SELECT && queryType != QUERY_CALL)
			throw new SQLException("Error 'SELECT' not found !");
		if (engine.sendStatement(query)) {
			resultReady = true;
			resultHandle = engine.getState();
			currentResultSet = new JdbcResultSet(resultHandle);
			currentResultSet.maxRows = maxRows;
			return currentResultSet;
		}
		throw new SQLException("Cannot execute Query");
	}

	/**
	 * Like execute, except that SELECT and update statements go through engine.executeQuery with
	 * this statement passed along, and only a SELECT answers true, not a CALL that returns rows.
	 */
	public boolean executeInternal(String query, boolean local)
			throws SQLException {
		Driver.logMessage(logPrefix + "[execute]");
		resultReady = false;
		if (!classifyQuery(query))
			throw new SQLException("Invalid Query");
		switch (queryType) {
		case QUERY_UPDATE:
		case QUERY_SELECT:
			if (engine.executeQuery(query, this)) {
				if (queryType == QUERY_SELECT)
					resultReady = true;
				resultHandle = engine.getState();
			} else
				throw new SQLException("Cannot execute Query");
			break;
		case QUERY_CALL:
			if (engine.sendStatement(query)) {
				resultReady = true;
				resultHandle = engine.getState();
			} else
				throw new SQLException("Cannot execute Query");
			break;
		default:
			throw new SQLException("Unknown query.");
		}
		if (queryType == QUERY_SELECT)
			return true;
		return false;
	}

	public boolean execute(String query) throws SQLException {
		Driver.logMessage(logPrefix + "[execute]");
		// Cleared first so that a result from an earlier statement cannot be claimed after this
		// one fails.
		resultReady = false;
		if (!classifyQuery(query))
			throw new SQLException("Invalid Query");
		switch (queryType) {
		case QUERY_UPDATE:
		case QUERY_SELECT:
			if (engine.sendStatement(query)) {
				if (queryType == QUERY_SELECT)
					resultReady = true;
				resultHandle = engine.getState();
			} else
				throw new SQLException("Cannot execute Query");
			break;
		case QUERY_CALL:
			if (engine.sendStatement(query)) {
				resultReady = true;
				resultHandle = engine.getState();
			} else
				throw new SQLException("Cannot execute Query");
			break;
		default:
			throw new SQLException("Unknown query.");
		}
		// A CALL counts as producing rows only when the engine reports update count -1, the JDBC
		// marker for no count. Example: a CALL with count 3 answers false, and one with -1 answers
		// true. An update always answers false.
		if (queryType == QUERY_SELECT || (queryType == QUERY_CALL && engine.getUpdateCount() == -1))
			return true;
		return false;
	}

	/**
	 * Returns false for blank text, leaving queryType unchanged, and for a null statement, which
	 * sets QUERY_INVALID.
	 */
	private boolean classifyQuery(String statement) {
		try {
			String str = statement.trim();
			if (str.equals(""))
				return false;
			// A statement shorter than a prefix, such as "GET x", is compared as a whole.
			String f = str.substring(0, Math.min(6, str.length())); // select
			String fd = str.substring(0, Math.min(3, str.length())); // get
			String s = str.substring(0, Math.min(4, str.length())); // call or exec
			// Only the prefix matters. "GETTER" counts as a select, "EXECUTE" as a call, and
			// "INSERT" or any other text as an update.
			if (f.equalsIgnoreCase("SELECT") || fd.equalsIgnoreCase("GET"))
				queryType = QUERY_SELECT;
			else if (s.equalsIgnoreCase("call") || s.equalsIgnoreCase("exec"))
				queryType = QUERY_CALL;
			else
				queryType = QUERY_UPDATE;
			return true;
		} catch (Exception e) {
			queryType = QUERY_INVALID;
			return false;
		}
	}

	public void close() throws SQLException {
		Driver.logMessage(logPrefix + "[close]");
		if (closed)
			return;
		if (resultReady && currentResultSet != null)
			currentResultSet.close();
		resultReady = false;
		// Limits return to the constructor's values.
		maxFieldSize = 10;
		maxRows = 0;
		queryTimeout = 5;
		// The engine is kept when refCount is 1 or less or autoCommit is off. Once it is dropped,
		// engine is null, and methods that use it must not be called.
		if (refCount > 1 && engine.autoCommit) {
			engine.disconnect();
			connection.protocols.removeElement(engine);
			engine = null;
		}

		// Runs on every first close, whether or not the engine was dropped.
		connection.protocolIndex--;
		closed = true;
	}

	public void clearWarnings() throws SQLException {
		Driver.logMessage(logPrefix + "[clearWarnings]");
		if (resultHandle != null)
			resultHandle.clearWarnings();
	}

	/**
	 * Cancelling closes the statement, with all of close's effects.
	 */
	public void cancel() throws SQLException {
		Driver.logMessage(logPrefix + "[cancel]");
		close();
	}

	public void clearBatch() {
	}

	public int[] executeBatch() {
		return null;
	}

	public void addBatch(String sql) {
	}

	public Connection getConnection() {
		return connection;
	}

	public int getResultSetType() {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getResultSetConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public void setFetchDirection(int direction) {
	}

	public int getFetchDirection() {
		return ResultSet.FETCH_FORWARD;
	}

	public void setFetchSize(int rows) {
	}

	public int getFetchSize() {
		return 1;
	}

	/**
	 * Creates a statement that runs its queries over the given protocol
	 * connection.
	 *
	 * @param en
	 *            protocol connection used to send queries
	 * @param _connection
	 *            owning connection
	 */
	public JdbcStatement(ProtocolConnection en, JdbcConnection _connection)
			throws SQLException {
		logPrefix = "Statement";
		engine = en;
		resultReady = false;
		initialized = false;
		closed = false;
		connection = _connection;
		// The same limits close restores: field size 10, no row limit, and 5 seconds.
		maxFieldSize = 10;
		maxRows = 0;
		queryTimeout = 5;
	}

	/**
	 * The extra arguments are ignored, so these overloads behave exactly like the one-argument
	 * forms.
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}
	public boolean getMoreResults(int current) throws SQLException {
		return getMoreResults();
	}
	public ResultSet getGeneratedKeys() {
		return null;
	}
	public int getResultSetHoldability() {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}
	public boolean isClosed() {
		return closed;
	}
	public boolean isPoolable() {
		return false;
	}
	public void setPoolable(boolean poolable) {
	}
	public void closeOnCompletion() {
	}
	public boolean isCloseOnCompletion() {
		return false;
	}
	public <T> T unwrap(Class<T> iface) {
		return null;
	}
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}

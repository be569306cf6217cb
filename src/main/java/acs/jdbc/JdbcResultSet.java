/*
 * Wraps a RecordSet engine behind the JDBC ResultSet interface. next advances the engine one row
 * at a time, optionally capped by maxRows, and the typed getters forward each column read to the
 * engine by index or by name. Every engine-backed read reaches the engine only after logCall,
 * which writes a log line and throws once close has set the closed flag; close and clearWarnings
 * are the exceptions. A few getters build their result locally from getString. getBytes rewrites
 * the engine's bytes to undo the zero-byte encoding that JdbcPreparedStatement.setBytes applies
 * when sending parameters.
 */
package acs.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public
class JdbcResultSet
		implements ResultSet {

	/**
	 * Source of all row and column data. It is set only by the RecordSet constructor, so on an
	 * instance made with the no-argument constructor every forwarding call meets a null engine.
	 */
	RecordSet engine;
	/**
	 * Public copies of the ResultSet interface constants. getType returns typeForwardOnly and
	 * getConcurrency returns concurReadOnly, so assigning those fields changes what these methods
	 * report.
	 */
	public int fetchReverse = FETCH_REVERSE;
	public int fetchUnknown = FETCH_UNKNOWN;
	public int typeForwardOnly = TYPE_FORWARD_ONLY;
	public int typeScrollInsensitive = TYPE_SCROLL_INSENSITIVE;
	public int typeScrollSensitive = TYPE_SCROLL_SENSITIVE;
	public int concurReadOnly = CONCUR_READ_ONLY;
	public int concurUpdatable = CONCUR_UPDATABLE;
	/**
	 * Not read by any method here; getFetchSize returns 0 regardless of this value.
	 */
	public int fetchSize = 1000;
	/**
	 * The statement's setMaxRows limit, 0 for none, and the rows read so far.
	 */
	int maxRows, rowCount;
	/**
	 * Set by close and never reset; logCall checks it, and isClosed reports it.
	 */
	private boolean closed = false;
	/**
	 * Prefix for log lines, e.g. ResultSet[next].
	 */
	private String label = "ResultSet";

	/**
	 * Leaves engine null; see the engine field.
	 */
	public JdbcResultSet() {}

	@Override
	public Statement getStatement()
			throws SQLException {
		return null;
	}

	/**
	 * Stores the engine without calling it; the set starts open.
	 */
	public JdbcResultSet(RecordSet recordSet) {
		this.engine = recordSet;
	}

	/**
	 * Logs before checking, so a call on a closed set still leaves a log line and then throws.
	 * close and clearWarnings log directly and skip this check.
	 */
	private void logCall(String methodName)
			throws SQLException {
		Driver.logMessage(this.label + "[" + methodName + "]");
		if (this.closed)
			throw new SQLException("Function not valid, ResultSet is closed.");
	}

	public void beforeFirst() throws SQLException {
	}

	public void afterLast() throws SQLException {
	}

	public void refreshRow() throws SQLException {
	}

	public void moveToCurrentRow() throws SQLException {
	}

	public void deleteRow() throws SQLException {
	}

	public void insertRow() throws SQLException {
	}

	public void updateRow() throws SQLException {
	}

	public void updateObject(String columnName, Object value) throws SQLException {
	}

	public void updateObject(String columnName, Object value, int scale) throws SQLException {
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
	}

	public void updateAsciiStream(String columnName, InputStream stream, int length) throws SQLException {
	}

	public void updateBinaryStream(String columnName, InputStream stream, int length) throws SQLException {
	}

	public void updateTimestamp(String columnName, Timestamp value) {
	}

	public void updateTime(String columnName, Time value) throws SQLException {
	}

	public void updateDate(String columnName, Date value) throws SQLException {
	}

	public void updateBytes(String columnName, byte[] value) throws SQLException {
	}

	public void updateString(String columnName, String value) throws SQLException {
	}

	public void updateBigDecimal(String columnName, BigDecimal value) throws SQLException {
	}

	public void updateDouble(String columnName, double value) throws SQLException {
	}

	public void updateFloat(String columnName, float value) throws SQLException {
	}

	public void updateLong(String columnName, long value) throws SQLException {
	}

	public void updateInt(String columnName, int value) throws SQLException {
	}

	public void updateShort(String columnName, short value) throws SQLException {
	}

	public void updateByte(String columnName, byte value) throws SQLException {
	}

	public void updateBoolean(String columnName, boolean value) throws SQLException {
	}

	public void updateNull(String columnName) throws SQLException {
	}

	public void updateObject(int columnIndex, Object value) throws SQLException {
	}

	public void updateObject(int columnIndex, Object value, int scale) throws SQLException {
	}

	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
	}

	public void updateAsciiStream(int columnIndex, InputStream stream, int length) throws SQLException {
	}

	public void updateBinaryStream(int columnIndex, InputStream stream, int length) throws SQLException {
	}

	public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException {

	}

	public void updateTime(int columnIndex, Time value) throws SQLException {
	}

	public void updateDate(int columnIndex, Date value) throws SQLException {
	}

	public void updateBytes(int columnIndex, byte[] value) throws SQLException {
	}

	public void updateString(int columnIndex, String value) throws SQLException {
	}

	public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException {
	}

	public void updateDouble(int columnIndex, double value) throws SQLException {
	}

	public void updateFloat(int columnIndex, float value) throws SQLException {
	}

	public void updateLong(int columnIndex, long value) throws SQLException {
	}

	public void updateInt(int columnIndex, int value) throws SQLException {
	}

	public void updateShort(int columnIndex, short value) throws SQLException {
	}

	public void updateByte(int columnIndex, byte value) throws SQLException {
	}

	public void updateBoolean(int columnIndex, boolean value) throws SQLException {
	}

	public void setFetchSize(int value) throws SQLException {
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return false;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return false;
	}

	@Override
	public boolean isFirst() throws SQLException {
		return false;
	}

	public int getRow() throws SQLException {
		return 0;
	}

	public int getType() throws SQLException {
		return typeForwardOnly;
	}

	public int getConcurrency() throws SQLException {
		return concurReadOnly;
	}

	public void updateNull(int row) throws SQLException {
	}

	public int getHoldability() throws SQLException {
		return 0;
	}

	public void setFetchDirection(int direction) throws SQLException {
	}

	@Override
	public boolean isLast() throws SQLException {
		return false;
	}

	/**
	 * Always returns false and never moves the cursor.
	 */
	public boolean absolute(int columnIndex) throws SQLException {
		return false;
	}

	public boolean relative(int columnIndex) throws SQLException {
		return false;
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	public boolean first() throws SQLException {
		return false;
	}

	public boolean last() throws SQLException {
		return false;
	}

	public void cancelRowUpdates() throws SQLException {
	}

	public void moveToInsertRow() throws SQLException {
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public boolean previous() throws SQLException {
		return true;
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		// Resolves the name through this class's findColumn, which logs and rejects a closed set,
		// then reads by index.
		return getBigDecimal(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// Reads the column as text and parses it, and a null column gives null. Text that is not a
		// valid decimal makes the BigDecimal constructor throw NumberFormatException. There is no
		// logCall here because getString does it.
		String value = getString(columnIndex);
		return value == null ? null : new BigDecimal(value);
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		// The whole value is already in memory as a string, and the reader just walks that string.
		return value == null ? null : new java.io.StringReader(value);
	}

	public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	public Date getDate(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	public Time getTime(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	public Array getArray(String columnName) {
		return null;
	}
	public Array getArray(int columnIndex) {
		return null;
	}
	public Blob getBlob(String columnName) {
		return null;
	}
	public Blob getBlob(int columnIndex) {
		return null;
	}
	public Clob getClob(String columnName) {
		return null;
	}
	public Clob getClob(int columnIndex) {
		return null;
	}
	public int getFetchDirection() {
		return 0;
	}
	public Reader getNCharacterStream(String columnName) {
		return null;
	}
	public Reader getNCharacterStream(int columnIndex) {
		return null;
	}
	public NClob getNClob(String columnName) {
		return null;
	}
	public NClob getNClob(int columnIndex) {
		return null;
	}
	public String getNString(String columnName) {
		return null;
	}
	public String getNString(int columnIndex) {
		return null;
	}
	public <T> T getObject(String columnName, Class<T> type) {
		return null;
	}
	public Object getObject(String columnName, Map<String, Class<?>> map) {
		return null;
	}
	public <T> T getObject(int columnIndex, Class<T> type) {
		return null;
	}
	public Object getObject(int columnIndex, Map<String, Class<?>> map) {
		return null;
	}
	public Ref getRef(String columnName) {
		return null;
	}
	public Ref getRef(int columnIndex) {
		return null;
	}
	public RowId getRowId(String columnName) {
		return null;
	}
	public RowId getRowId(int columnIndex) {
		return null;
	}
	public SQLXML getSQLXML(String columnName) {
		return null;
	}
	public SQLXML getSQLXML(int columnIndex) {
		return null;
	}
	public URL getURL(String columnName) {
		return null;
	}
	public URL getURL(int columnIndex) {
		return null;
	}
	/**
	 * Reads the flag directly, so this never throws after close.
	 */
	public boolean isClosed() {
		return this.closed;
	}
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
	public <T> T unwrap(Class<T> iface) {
		return null;
	}
	public void updateArray(String columnName, Array value) {
	}
	public void updateArray(int columnIndex, Array value) {
	}
	public void updateAsciiStream(String columnName, InputStream stream) {
	}
	public void updateAsciiStream(int columnIndex, InputStream stream) {
	}
	public void updateAsciiStream(String columnName, InputStream stream, long length) {
	}
	public void updateAsciiStream(int columnIndex, InputStream stream, long length) {
	}
	public void updateBinaryStream(String columnName, InputStream stream) {
	}
	public void updateBinaryStream(int columnIndex, InputStream stream) {
	}
	public void updateBinaryStream(String columnName, InputStream stream, long length) {
	}
	public void updateBinaryStream(int columnIndex, InputStream stream, long length) {
	}
	public void updateBlob(String columnName, Blob value) {
	}
	public void updateBlob(String columnName, InputStream stream) {
	}
	public void updateBlob(int columnIndex, Blob value) {
	}
	public void updateBlob(int columnIndex, InputStream stream) {
	}
	public void updateBlob(String columnName, InputStream stream, long length) {
	}
	public void updateBlob(int columnIndex, InputStream stream, long length) {
	}
	public void updateCharacterStream(String columnName, Reader reader) {
	}
	public void updateCharacterStream(int columnIndex, Reader reader) {
	}
	public void updateCharacterStream(String columnName, Reader reader, long length) {
	}
	public void updateCharacterStream(int columnIndex, Reader reader, long length) {
	}
	public void updateClob(String columnName, Clob value) {
	}
	public void updateClob(String columnName, Reader reader) {
	}
	public void updateClob(int columnIndex, Clob value) {
	}
	public void updateClob(int columnIndex, Reader reader) {
	}
	public void updateClob(String columnName, Reader reader, long length) {
	}
	public void updateClob(int columnIndex, Reader reader, long length) {
	}
	public void updateNCharacterStream(String columnName, Reader reader) {
	}
	public void updateNCharacterStream(int columnIndex, Reader reader) {
	}
	public void updateNCharacterStream(String columnName, Reader reader, long length) {
	}
	public void updateNCharacterStream(int columnIndex, Reader reader, long length) {
	}
	public void updateNClob(String columnName, NClob value) {
	}
	public void updateNClob(String columnName, Reader reader) {
	}
	public void updateNClob(int columnIndex, NClob value) {
	}
	public void updateNClob(int columnIndex, Reader reader) {
	}
	public void updateNClob(String columnName, Reader reader, long length) {
	}
	public void updateNClob(int columnIndex, Reader reader, long length) {
	}
	public void updateNString(String columnName, String value) {
	}
	public void updateNString(int columnIndex, String value) {
	}
	public void updateRef(String columnName, Ref value) {
	}
	public void updateRef(int columnIndex, Ref value) {
	}
	public void updateRowId(String columnName, RowId value) {
	}
	public void updateRowId(int columnIndex, RowId value) {
	}
	public void updateSQLXML(String columnName, SQLXML value) {
	}
	public void updateSQLXML(int columnIndex, SQLXML value) {
	}

	public
	boolean wasNull() throws SQLException {
		logCall("wasNull");
		// Forwarded after logCall, so it throws once the set is closed.
		return this.engine.wasNull();
	}

	public
	boolean next() throws SQLException {
		logCall("next");
		// When maxRows is 0 the cap is off and rowCount is never touched. Otherwise every call
		// counts, including those that return false. With maxRows 2, calls one and two see
		// rowCount 0 and 1 and reach the engine, while call three sees 2, returns false and leaves
		// rowCount at 3.
		if (maxRows > 0 && rowCount++ >= maxRows)
			return false;
		// Under the cap, the engine decides whether another row exists.
		return this.engine.readRow();
	}

	public
	SQLWarning getWarnings() throws SQLException {
		logCall("getWarnings");
		// Forwarded after logCall. clearWarnings reaches the same engine without the closed check.
		return this.engine.getWarnings();
	}

	public
	InputStream getUnicodeStream(String columnName)
			throws SQLException {
		logCall("getUnicodeStream");
		// Unicode stream requests are answered with the engine's ASCII stream, by name here and by
		// index below.
		return this.engine.getAsciiStream(columnName);
	}

	public
	InputStream getUnicodeStream(int columnIndex)
			throws SQLException {
		logCall("getUnicodeStream");
		return this.engine.getAsciiStream(columnIndex);
	}

	public
	Timestamp getTimestamp(String columnName)
			throws SQLException {
		logCall("getTimestamp");
		return this.engine.getTimestamp(columnName);
	}

	public
	Timestamp getTimestamp(int columnIndex)
			throws SQLException {
		logCall("getTimestamp");
		// Forwarded after logCall; turning the column value into a Timestamp is left to the
		// engine, as for the other typed getters.
		return this.engine.getTimestamp(columnIndex);
	}

	public
	Time getTime(String columnName)
			throws SQLException {
		logCall("getTime");
		return this.engine.getTime(columnName);
	}

	public
	Time getTime(int columnIndex)
			throws SQLException {
		logCall("getTime");
		return this.engine.getTime(columnIndex);
	}

	public
	String getString(String columnName)
			throws SQLException {
		logCall("getString");
		// Each by-name getter passes the name straight to the engine's matching overload instead
		// of resolving it through findColumn here.
		return this.engine.getString(columnName);
	}

	public
	String getString(int columnIndex)
			throws SQLException {
		logCall("getString");
		// getBigDecimal and getCharacterStream read through this overload, so its log line and
		// closed check cover them too.
		return this.engine.getString(columnIndex);
	}

	public
	short getShort(String columnName)
			throws SQLException {
		logCall("getShort");
		return this.engine.getShort(columnName);
	}

	public
	short getShort(int columnIndex)
			throws SQLException {
		logCall("getShort");
		return this.engine.getShort(columnIndex);
	}

	public
	Object getObject(String columnName)
			throws SQLException {
		logCall("getObject");
		return this.engine.getObject(columnName);
	}

	public
	Object getObject(int columnIndex)
			throws SQLException {
		logCall("getObject");
		return this.engine.getObject(columnIndex);
	}

	public
	ResultSetMetaData getMetaData()
			throws SQLException {
		logCall("getMetaData");
		// A new metadata object is built over the same engine on each call.
		return new JdbcResultSetMetaData(this.engine);
	}

	public
	long getLong(String columnName)
			throws SQLException {
		logCall("getLong");
		return this.engine.getLong(columnName);
	}

	public
	long getLong(int columnIndex)
			throws SQLException {
		logCall("getLong");
		return this.engine.getLong(columnIndex);
	}

	public
	int getInt(String columnName)
			throws SQLException {
		logCall("getInt");
		return this.engine.getInt(columnName);
	}

	public
	int getInt(int columnIndex)
			throws SQLException {
		logCall("getInt");
		// Forwarded after logCall; any conversion to int is the engine's.
		return this.engine.getInt(columnIndex);
	}

	public
	float getFloat(String columnName)
			throws SQLException {
		logCall("getFloat");
		return this.engine.getFloat(columnName);
	}

	public
	float getFloat(int columnIndex)
			throws SQLException {
		logCall("getFloat");
		return this.engine.getFloat(columnIndex);
	}

	public
	double getDouble(String columnName)
			throws SQLException {
		logCall("getDouble");
		return this.engine.getDouble(columnName);
	}

	public
	double getDouble(int columnIndex)
			throws SQLException {
		logCall("getDouble");
		return this.engine.getDouble(columnIndex);
	}

	public
	Date getDate(String columnName)
			throws SQLException {
		logCall("getDate");
		return this.engine.getDate(columnName);
	}

	public
	Date getDate(int columnIndex)
			throws SQLException {
		logCall("getDate");
		return this.engine.getDate(columnIndex);
	}

	public
	String getCursorName()
			throws SQLException {
		logCall("getCursorName");
		// Forwarded after logCall.
		return this.engine.getCursorName();
	}

	public
	byte[] getBytes(String columnName)
			throws SQLException {
		logCall("getBytes");
		// Uses the engine's findColumn directly, so the log and closed check come from the two
		// getBytes calls, and each by-name call writes two getBytes log lines.
		return getBytes(this.engine.findColumn(columnName));
	}

	/**
	 * Only this index overload restores zero bytes; getBytes by column name finds the index and
	 * comes here.
	 */
	public
	byte[] getBytes(int columnIndex)
			throws SQLException {
		logCall("getBytes");
		// A null column returns null before the restore loop.
		byte[] bytes = this.engine.getBytes(columnIndex);
		if (bytes == null)
			return null;
		// zero bytes are sent as 127; turn them back into zeros
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] == 127)
				bytes[i] = 0;
		return bytes;
	}

	public
	byte getByte(String columnName)
			throws SQLException {
		logCall("getByte");
		// Unlike getBytes, single-byte reads do not turn 127 back into 0.
		return this.engine.getByte(columnName);
	}

	public
	byte getByte(int columnIndex)
			throws SQLException {
		logCall("getByte");
		return this.engine.getByte(columnIndex);
	}

	public
	boolean getBoolean(String columnName)
			throws SQLException {
		logCall("getBoolean");
		// Forwarded after logCall; the engine decides how a column maps to true or false.
		return this.engine.getBoolean(columnName);
	}

	public
	boolean getBoolean(int columnIndex)
			throws SQLException {
		logCall("getBoolean");
		return this.engine.getBoolean(columnIndex);
	}

	/**
	 * getBinaryStream goes to the engine's getValueStream, and getAsciiStream below goes to the
	 * engine's getBinaryStream, which reads the same stream.
	 */
	public
	InputStream getBinaryStream(String columnName)
			throws SQLException {
		logCall("getBinaryStream");
		return this.engine.getValueStream(columnName);
	}

	public
	InputStream getBinaryStream(int columnIndex)
			throws SQLException {
		logCall("getBinaryStream");
		// By-index form of the same mapping onto the engine's getValueStream.
		return this.engine.getValueStream(columnIndex);
	}

	public
	BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		logCall("getBigDecimal");
		// The scale argument is passed to the engine unchanged.
		return this.engine.getBigDecimal(columnName, scale);
	}

	public
	BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		logCall("getBigDecimal");
		return this.engine.getBigDecimal(columnIndex, scale);
	}

	public
	InputStream getAsciiStream(String columnName)
			throws SQLException {
		logCall("getAsciiStream");
		return this.engine.getBinaryStream(columnName);
	}

	public
	InputStream getAsciiStream(int columnIndex)
			throws SQLException {
		logCall("getAsciiStream");
		// By-index form of the mapping onto the engine's getBinaryStream.
		return this.engine.getBinaryStream(columnIndex);
	}

	public
	int findColumn(String columnName)
			throws SQLException {
		logCall("findColumn");
		// The public name lookup, which logs and checks closed before asking the engine, unlike
		// the lookup inside getBytes by name.
		return this.engine.findColumn(columnName);
	}

	public
	void close()
			throws SQLException {
		Driver.logMessage(this.label + "[close]");
		// The flag is set before the engine is closed, so the set counts as closed even if
		// engine.close throws. A second close is not blocked and reaches the engine again.
		this.closed = true;
		this.engine.close();
	}

	public
	void clearWarnings()
			throws SQLException {
		Driver.logMessage(this.label + "[clearWarnings]");
		// Not routed through logCall, so it still works after close.
		this.engine.clearWarnings();
	}
}

package acs.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Adapts a RecordSet to the JDBC ResultSet interface. Each supported getter logs the call, refuses
 * to run once closed, and passes straight through to the engine; the other members are fixed-value
 * placeholders.
 */
public
class JdbcResultSet
		implements ResultSet {

	/**
	 * Set only by the one-argument constructor; an instance built with the no-argument constructor
	 * has a null engine, so every delegating call on it throws NullPointerException after the
	 * closed check.
	 */
	RecordSet engine;
	public int typeCode1001 = 1001;
	public int typeCode1002 = 1002;
	public int typeCode1003 = 1003;
	public int typeCode1004 = 1004;
	public int typeCode1005 = 1005;
	public int concurCode1007 = 1007;
	public int concurCode1008 = 1008;
	/**
	 * Not read by any method here; getFetchSizeStub returns 0 regardless of this value.
	 */
	public int fetchSize = 1000;
	/**
	 * Set only by close and never cleared, so a closed instance stays unusable.
	 */
	private boolean closed = false;
	private String label = "ResultSet";

	public JdbcResultSet() {}

	@Override
	public Statement getStatement()
			throws SQLException {
		return null;
	}

	public JdbcResultSet(RecordSet recordSet) {
		this.engine = recordSet;
	}

	/**
	 * Logs before checking the closed flag, so a call on a closed result set still leaves a log
	 * line before the SQLException.
	 */
	private void logCall(String methodName)
			throws SQLException {
		// The log line reads label[methodName], for example "ResultSet[getString]".
		Driver.logMessage(this.label + "[" + methodName + "]");
		if (this.closed)
			throw new SQLException("Function not valid, ResultSet is closed.");
	}

	public void beforeFirstMark() throws SQLException {
	}

	public void afterLastMark() throws SQLException {
	}

	public void clearWarningsStub() throws SQLException {
	}

	public void markUpdated() throws SQLException {
	}

	public void markDeleted() throws SQLException {
	}

	public void insertRowStub() throws SQLException {
	}

	public void updateRowStub() throws SQLException {
	}

	public void setNamedObject(String columnName, Object value) throws SQLException {
	}

	public void setNamedObjectScaled(String columnName, Object value, int scale) throws SQLException {
	}

	public void setNamedCharacterStream(String columnName, Reader reader, int length) throws SQLException {
	}

	public void setNamedAsciiStream(String columnName, InputStream stream, int length) throws SQLException {
	}

	public void setNamedBinaryStream(String columnName, InputStream stream, int length) throws SQLException {
	}

	public void setNamedTimestamp(String columnName, Timestamp value) {
	}

	public void setNamedTime(String columnName, Time value) throws SQLException {
	}

	public void setNamedDate(String columnName, Date value) throws SQLException {
	}

	public void setNamedBytes(String columnName, byte[] value) throws SQLException {
	}

	public void setNamedString(String columnName, String value) throws SQLException {
	}

	public void setNamedBigDecimal(String columnName, BigDecimal value) throws SQLException {
	}

	public void setNamedDouble(String columnName, double value) throws SQLException {
	}

	public void setNamedFloat(String columnName, float value) throws SQLException {
	}

	public void setNamedLong(String columnName, long value) throws SQLException {
	}

	public void setNamedInt(String columnName, int value) throws SQLException {
	}

	public void setNamedShort(String columnName, short value) throws SQLException {
	}

	public void setNamedByte(String columnName, byte value) throws SQLException {
	}

	public void setNamedBoolean(String columnName, boolean value) throws SQLException {
	}

	public void setNamedNull(String columnName) throws SQLException {
	}

	public void setIndexedObject(int columnIndex, Object value) throws SQLException {
	}

	public void setIndexedObjectScaled(int columnIndex, Object value, int scale) throws SQLException {
	}

	public void setIndexedCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
	}

	public void setIndexedAsciiStream(int columnIndex, InputStream stream, int length) throws SQLException {
	}

	public void setIndexedBinaryStream(int columnIndex, InputStream stream, int length) throws SQLException {
	}

	public void setIndexedTimestamp(int columnIndex, Timestamp value) throws SQLException {

	}

	public void setIndexedTime(int columnIndex, Time value) throws SQLException {
	}

	public void setIndexedDate(int columnIndex, Date value) throws SQLException {
	}

	public void setIndexedBytes(int columnIndex, byte[] value) throws SQLException {
	}

	public void setIndexedString(int columnIndex, String value) throws SQLException {
	}

	public void setIndexedBigDecimal(int columnIndex, BigDecimal value) throws SQLException {
	}

	public void setIndexedDouble(int columnIndex, double value) throws SQLException {
	}

	public void setIndexedFloat(int columnIndex, float value) throws SQLException {
	}

	public void setIndexedLong(int columnIndex, long value) throws SQLException {
	}

	public void setIndexedInt(int columnIndex, int value) throws SQLException {
	}

	public void setIndexedShort(int columnIndex, short value) throws SQLException {
	}

	public void setIndexedByte(int columnIndex, byte value) throws SQLException {
	}

	public void setIndexedBoolean(int columnIndex, boolean value) throws SQLException {
	}

	public void setFetchStub(int value) throws SQLException {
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

	public int getRowStub() throws SQLException {
		return 0;
	}

	public int getTypeStub() throws SQLException {
		return 0;
	}

	public int getConcurrencyStub() throws SQLException {
		return 0;
	}

	public void setRowStub(int row) throws SQLException {
	}

	public int getHoldabilityStub() throws SQLException {
		return 0;
	}

	public void setDirectionStub(int direction) throws SQLException {
	}

	@Override
	public boolean isLast() throws SQLException {
		return false;
	}

	/**
	 * Always returns false and never consults the engine; wasNull is the method that reflects the
	 * last value read.
	 */
	public boolean isNullAt(int columnIndex) throws SQLException {
		return false;
	}

	public boolean isNullStub(int columnIndex) throws SQLException {
		return false;
	}

	public int getFetchSizeStub() throws SQLException {
		return 0;
	}

	public boolean isUpdatedStub() throws SQLException {
		return false;
	}

	public boolean isDeletedStub() throws SQLException {
		return false;
	}

	public void cancelRowUpdatesStub() throws SQLException {
	}

	public void moveToInsertRowStub() throws SQLException {
	}

	public boolean rowUpdatedStub() throws SQLException {
		return false;
	}

	public boolean rowInsertedStub() throws SQLException {
		return false;
	}

	public boolean rowDeletedStub() throws SQLException {
		return false;
	}

	/**
	 * Always true, independent of the engine or cursor state.
	 */
	public boolean alwaysTrueStub() throws SQLException {
		return true;
	}

	public BigDecimal getBigDecimalNamed(String columnName) throws SQLException {
		return null;
	}

	public BigDecimal getBigDecimalAt(int columnIndex) throws SQLException {
		return null;
	}

	public Reader getCharacterStreamNamed(String columnName) throws SQLException {
		return null;
	}

	public Reader getCharacterStreamAt(int columnIndex) throws SQLException {
		return null;
	}

	public Date getDateAtCalendar(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	public Date getDateNamedCalendar(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Time getTimeAtCalendar(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	public Time getTimeNamedCalendar(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Timestamp getTimestampNamedCalendar(String columnName, Calendar calendar) throws SQLException {
		return null;
	}

	public Timestamp getTimestampAtCalendar(int columnIndex, Calendar calendar) throws SQLException {
		return null;
	}

	/**
	 * Reports on the most recent getter call, so it must follow that getter on the same row.
	 */
	public
	boolean wasNull() throws SQLException {
		logCall("wasNull");
		return this.engine.wasNull();
	}

	/**
	 * Row advance is delegated to the engine; its return value signals whether another row was
	 * read.
	 */
	public
	boolean next() throws SQLException {
		logCall("next");
		return this.engine.readRow();
	}

	public
	SQLWarning getWarnings() throws SQLException {
		logCall("getWarnings");
		return this.engine.getWarnings();
	}

	/**
	 * Both Unicode overloads return the engine's ASCII stream.
	 */
	public
	InputStream getUnicodeStream(String columnName)
			throws SQLException {
		logCall("getUnicodeStream");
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
		return this.engine.getString(columnName);
	}

	public
	String getString(int columnIndex)
			throws SQLException {
		logCall("getString");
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
		// A new metadata wrapper is built on every call, sharing this result set's engine.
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
		// The cursor name is whatever the engine reports as its positioned update.
		return this.engine.getPositionedUpdate();
	}

	public
	byte[] getBytes(String columnName)
			throws SQLException {
		logCall("getBytes");
		return this.engine.getBytes(columnName);
	}

	/**
	 * Only this index overload restores zero bytes; getBytes by column name returns the engine's
	 * array unchanged, so a 127 there stays 127.
	 */
	public
	byte[] getBytes(int columnIndex)
			throws SQLException {
		logCall("getBytes");
		// A null array from the engine makes the loop below throw NullPointerException.
		byte[] bytes = this.engine.getBytes(columnIndex);
		// zero bytes are sent as 127; turn them back into zeros
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] == 127)
				bytes[i] = 0;
		// The array is changed in place, so any other holder of the same array sees the restored
		// zeros. A real 127 byte also becomes 0 here, for example {65, 127, 66} comes back as {65,
		// 0, 66}.
		return bytes;
	}

	public
	byte getByte(String columnName)
			throws SQLException {
		logCall("getByte");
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
		return this.engine.getBoolean(columnName);
	}

	public
	boolean getBoolean(int columnIndex)
			throws SQLException {
		logCall("getBoolean");
		return this.engine.getBoolean(columnIndex);
	}

	/**
	 * getBinaryStream goes to the engine's getBinaryStream2, while getAsciiStream below goes to
	 * the engine's getBinaryStream; the names cross over between the two layers.
	 */
	public
	InputStream getBinaryStream(String columnName)
			throws SQLException {
		logCall("getBinaryStream");
		return this.engine.getBinaryStream2(columnName);
	}

	public
	InputStream getBinaryStream(int columnIndex)
			throws SQLException {
		logCall("getBinaryStream");
		return this.engine.getBinaryStream2(columnIndex);
	}

	public
	BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		logCall("getBigDecimal");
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
		return this.engine.getBinaryStream(columnIndex);
	}

	public
	int findColumn(String columnName)
			throws SQLException {
		logCall("findColumn");
		return this.engine.findColumn(columnName);
	}

	/**
	 * Skips logCall, so closing twice does not throw here; the flag is set before engine.close
	 * runs, so this object counts as closed even if that call fails.
	 */
	public
	void close()
			throws SQLException {
		Driver.logMessage(this.label + "[close]");
		this.closed = true;
		this.engine.close();
	}

	/**
	 * Also skips the closed check, so warnings can be cleared after close as long as the engine
	 * accepts it.
	 */
	public
	void clearWarnings()
			throws SQLException {
		Driver.logMessage(this.label + "[clearWarnings]");
		this.engine.clearWarnings();
	}
}

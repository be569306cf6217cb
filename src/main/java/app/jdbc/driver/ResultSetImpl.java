/*
 * Presents one FmpResultSource as a JDBC result set. The cursor is the source's row number: 0
 * means before the first row and the total plus one means after the last, where the total is
 * capped by the command's row limit. Getters read repetition 1 of a column as text, convert it
 * with TypeConverter and record wasNull for that read. Updaters write text into the current row or
 * the insert row, and updateRow, insertRow and deleteRow send the change. Each FMPException is
 * rethrown through ErrorFactory.wrap, and most calls are logged through logResult when the driver
 * log is open.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.TypeConverter;
import com.quavera.jdbc.JdbcDriver;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Scrollable, updatable result set over one FmpResultSource. Values are repetition 1 of
 * getText(column, 1).
 */
public class ResultSetImpl implements ExtendedResultSet {

	/**
	 * The statement that produced the results, returned by both getStatement and
	 * getExtendedStatement.
	 */
	private ExtendedStatement statement;
	/**
	 * Holds the rows, the cursor and the edits. Every read, move and change goes through it.
	 */
	private FmpResultSource results;
	/**
	 * Built on the first getMetaData call and reused afterwards, which includes each findColumn
	 * lookup.
	 */
	private ResultSetMetaDataImpl metaData = null;
	/**
	 * Set by each column read: getText sets it for a null value, and getValue also sets it for
	 * blank text.
	 */
	private boolean wasNull = false;
	/**
	 * Written only by close and read only by isClosed.
	 */
	private boolean closed = false;

	public ResultSetImpl(ExtendedStatement statement, FmpResultSource results) {
		this.statement = statement;
		this.results = results;
	}

	// Cursor

	private int getPosition() throws SQLException {
		try {
			return results.getRow();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The rows the server found, capped by a nonzero row limit of the statement as the moves are.
	 */
	private int getTotal() throws SQLException {
		try {
			// A limit of 0, or no command at all, means no cap. With a limit of 21 and 50 rows
			// found, the total is 21; with no limit, it is 50.
			int limit = results.getCommand() == null ? 0 : results.getCommand().getLimit();
			return limit > 0 ? Math.min(limit, results.getTotalRowCount()) : results.getTotalRowCount();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	private boolean isOnRow() throws SQLException {
		// Row 0 and any row past the capped total count as off the rows.
		return getPosition() > 0 && getPosition() <= getTotal();
	}

	/**
	 * A negative row counts back from the last row; a row out of range leaves the cursor before
	 * the first or after the last row.
	 */
	private boolean move(String name, Object arg, int row) throws SQLException {
		try {
			// The boolean that moveToRow returns is logged and becomes the answer.
			return logResult(name, arg, Boolean.valueOf(results.moveToRow(row)));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean next() throws SQLException {
		// From position 0, before the first row, the move goes to row 1.
		return move("next", null, getPosition() + 1);
	}

	public boolean previous() throws SQLException {
		// At position 0 there is no earlier row, so false is returned without a move. From row 1,
		// the move goes to 0, before the first row.
		return getPosition() > 0 && move("previous", null, getPosition() - 1);
	}

	public boolean first() throws SQLException {
		return move("first", null, 1);
	}

	public boolean last() throws SQLException {
		// -1 asks moveToRow for the last row, since a negative row counts back from the end.
		return move("last", null, -1);
	}

	public void beforeFirst() throws SQLException {
		move("beforeFirst", null, 0);
	}

	public void afterLast() throws SQLException {
		// The target is one past the capped total, so the row limit applies here as well.
		move("afterLast", null, getTotal() + 1);
	}

	public boolean absolute(int row) throws SQLException {
		return move("absolute", Integer.valueOf(row), row);
	}

	public boolean relative(int rows) throws SQLException {
		// Clamped at 0 so that a move past the start stops before the first row. From row 3,
		// relative(-5) goes to 0 rather than to -2, which would count back from the end.
		return move("relative", Integer.valueOf(rows), Math.max(0, getPosition() + rows));
	}

	public int getRow() throws SQLException {
		// Returns 0 whenever the cursor is off the rows, whether before the first or after the
		// last.
		return logResult("getRow", null, Integer.valueOf(isOnRow() ? getPosition() : 0));
	}

	public boolean isBeforeFirst() throws SQLException {
		// An empty result has no before-first position, so this is false when there are no rows.
		return logResult("isBeforeFirst", null, Boolean.valueOf(getPosition() == 0 && getTotal() > 0));
	}

	public boolean isAfterLast() throws SQLException {
		// Also false on an empty result. Otherwise true at any position past the total, such as 4
		// when there are 3 rows.
		return logResult("isAfterLast", null, Boolean.valueOf(getTotal() > 0 && getPosition() > getTotal()));
	}

	public boolean isFirst() throws SQLException {
		return logResult("isFirst", null, Boolean.valueOf(getPosition() == 1));
	}

	public boolean isLast() throws SQLException {
		// With 5 rows under a limit of 3, row 3 is the last row.
		return logResult("isLast", null, Boolean.valueOf(getPosition() > 0 && getPosition() == getTotal()));
	}

	/**
	 * Fails unless a row is current or the cursor is on the insert row.
	 */
	private void checkRow() throws SQLException {
		try {
			// The insert row is accepted before the row number is checked. An off-row cursor gets
			// the invalid cursor state with the RECORD_MISSING vendor code.
			if (!results.isOnInsertRow() && !isOnRow())
				throw ErrorFactory.forState(SqlState.INVALID_CURSOR_STATE, FMPError.RECORD_MISSING);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	// Getters

	private String getText(String name, int column) throws SQLException {
		try {
			checkRow();
			// Only repetition 1 is read. getArray and getObject give access to the other
			// repetitions.
			String value = results.getText(column, 1);
			// An empty string is not null here, so getString returns "" with wasNull false.
			wasNull = value == null;
			return logResult(name, Integer.valueOf(column), value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The text for a number, date or time conversion; blank text counts as null.
	 */
	private String getValue(String name, int column) throws SQLException {
		String value = getText(name, column);
		// This replaces the flag that getText set. For text "  ", getInt returns 0 and wasNull is
		// true.
		wasNull = value == null || value.trim().length() == 0;
		return wasNull ? null : value;
	}

	private String getPattern(boolean time) throws SQLException {
		try {
			// The patterns come from the result's metadata, so parsing and formatting follow the
			// database's own date and time layout.
			return time ? results.getMetadata().getTimeFormat() : results.getMetadata().getDateFormat();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean wasNull() throws SQLException {
		return logResult("wasNull", null, Boolean.valueOf(wasNull));
	}

	public String getString(int column) throws SQLException {
		return getText("getString", column);
	}

	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	public boolean getBoolean(int column) throws SQLException {
		try {
			String value = getValue("getBoolean", column);
			// A null or blank value reads as false.
			return value != null && TypeConverter.parseBoolean(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public byte getByte(int column) throws SQLException {
		try {
			String value = getValue("getByte", column);
			// Null and blank text read as 0, and the same holds for the other primitive getters
			// below.
			return value == null ? 0 : TypeConverter.parseByte(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public short getShort(int column) throws SQLException {
		try {
			String value = getValue("getShort", column);
			return value == null ? 0 : TypeConverter.parseShort(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public int getInt(int column) throws SQLException {
		try {
			String value = getValue("getInt", column);
			return value == null ? 0 : TypeConverter.parseInt(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public long getLong(int column) throws SQLException {
		try {
			String value = getValue("getLong", column);
			return value == null ? 0 : TypeConverter.parseLong(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public float getFloat(int column) throws SQLException {
		try {
			String value = getValue("getFloat", column);
			return value == null ? 0 : TypeConverter.parseFloat(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public double getDouble(int column) throws SQLException {
		try {
			String value = getValue("getDouble", column);
			return value == null ? 0 : TypeConverter.parseDouble(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		try {
			String value = getValue("getBigDecimal", column);
			// The scale is passed to TypeConverter together with the text.
			return value == null ? null : TypeConverter.parseDecimal(value, scale);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		try {
			String value = getValue("getBigDecimal", column);
			// The value passes through a double, so any digits beyond a double's precision are
			// rounded away.
			return value == null ? null : BigDecimal.valueOf(TypeConverter.parseDouble(value));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public byte[] getBytes(int column) throws SQLException {
		// Unlike the numeric conversions, blank text is passed on, and only getText's row check
		// applies.
		return TypeConverter.toBytes(getText("getBytes", column));
	}

	public Date getDate(int column) throws SQLException {
		try {
			String value = getValue("getDate", column);
			// Parsed with the database's date pattern, the same pattern updateDate formats with.
			return value == null ? null : TypeConverter.parseDate(value, getPattern(false));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public Time getTime(int column) throws SQLException {
		try {
			String value = getValue("getTime", column);
			return value == null ? null : TypeConverter.parseTime(value, getPattern(true));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Built from the time for a TIME field, otherwise from the date.
	 */
	public Timestamp getTimestamp(int column) throws SQLException {
		try {
			// The field type picks the reader: a TIME field is parsed with the time pattern, and
			// any other field with the date pattern. The timestamp then carries the milliseconds
			// of whichever value was parsed.
			java.util.Date value = FieldTypeMapper.toSqlType(results.getMetadata().getFieldType(column)) == Types.TIME
					? getTime(column) : getDate(column);
			return value == null ? null : new Timestamp(value.getTime());
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The calendar is ignored here, and also by getTime and getTimestamp with a calendar.
	 */
	public Date getDate(int column, Calendar cal) throws SQLException {
		return getDate(column);
	}

	public Time getTime(int column, Calendar cal) throws SQLException {
		return getTime(column);
	}

	public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
		return getTimestamp(column);
	}

	public InputStream getAsciiStream(int column) throws SQLException {
		try {
			String value = getText("getAsciiStream", column);
			return value == null ? null : TypeConverter.toAsciiStream(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public InputStream getUnicodeStream(int column) throws SQLException {
		try {
			String value = getText("getUnicodeStream", column);
			return value == null ? null : TypeConverter.toUnicodeStream(value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The value of a container field is the URL of its data, which is opened here.
	 */
	public InputStream getBinaryStream(int column) throws SQLException {
		try {
			// getText runs first for the row check and the null test. The stream is then opened
			// from repetition 1.
			return getText("getBinaryStream", column) == null ? null : results.getContainerStream(column, 1);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public Reader getCharacterStream(int column) throws SQLException {
		String value = getText("getCharacterStream", column);
		// Blank text gives an empty reader, not null.
		return value == null ? null : new StringReader(value);
	}

	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	/**
	 * A field holding more than one repetition gives an Array; otherwise Double, Date, Time, Image
	 * or String after the field type.
	 */
	public Object getObject(int column) throws SQLException {
		try {
			// getText runs first, so the row check and wasNull apply before the type is looked at.
			String value = getText("getObject", column);
			// Having more than one value takes precedence over the field type.
			if (results.getValueCount(column) > 1)
				return getArray(column);
			switch (FieldTypeMapper.toSqlType(results.getMetadata().getFieldType(column))) {
			case Types.DOUBLE:
				double number = getDouble(column);
				// getDouble sets wasNull, which then decides between null and the boxed number.
				return wasNull ? null : Double.valueOf(number);
			case Types.DATE:
				return getDate(column);
			case Types.TIME:
				return getTime(column);
			case Types.LONGVARBINARY:
				// A container field is read as an image from its stream. A null value gives null
				// without opening the stream.
				return value == null ? null : TypeConverter.readImage(results.getContainerStream(column, 1));
			default:
				// Any other type, text included, returns the raw text, which is null when the
				// field is null.
				return value;
			}
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		return getObject(column);
	}

	public <T> T getObject(int column, Class<T> type) throws SQLException {
		// A value of a class other than type fails the cast with ClassCastException, for example a
		// Double requested as Integer.
		return type.cast(getObject(column));
	}

	public Array getArray(int column) throws SQLException {
		// Read only for its row check and wasNull. The array is then built over the source and
		// this column.
		getText("getArray", column);
		return new SqlArray(results, column);
	}

	public Ref getRef(int column) throws SQLException {
		throw notSupported("getRef");
	}

	public Blob getBlob(int column) throws SQLException {
		throw notSupported("getBlob");
	}

	public Clob getClob(int column) throws SQLException {
		throw notSupported("getClob");
	}

	public NClob getNClob(int column) throws SQLException {
		throw notSupported("getNClob");
	}

	public URL getURL(int column) throws SQLException {
		throw notSupported("getURL");
	}

	public RowId getRowId(int column) throws SQLException {
		throw notSupported("getRowId");
	}

	public SQLXML getSQLXML(int column) throws SQLException {
		throw notSupported("getSQLXML");
	}

	/**
	 * Each unsupported method throws the error built by notSupported: the FEATURE_NOT_SUPPORTED
	 * state with the UNAVAILABLE_COMMAND code.
	 */
	public String getCursorName() throws SQLException {
		throw notSupported("getCursorName");
	}

	// Getters by column name

	public int findColumn(String name) throws SQLException {
		// The cast holds because getMetaData always returns a ResultSetMetaDataImpl. A lookup by
		// name is logged here and logged again by the getter it leads to.
		return logResult("findColumn", name, Integer.valueOf(((ResultSetMetaDataImpl) getMetaData()).findColumn(name)));
	}

	public String getString(String name) throws SQLException {
		// Each name-based getter resolves the name with findColumn and then calls the numbered
		// getter, so both share the same checks and conversions.
		return getString(findColumn(name));
	}

	public String getNString(String name) throws SQLException {
		return getNString(findColumn(name));
	}

	public boolean getBoolean(String name) throws SQLException {
		return getBoolean(findColumn(name));
	}

	public byte getByte(String name) throws SQLException {
		return getByte(findColumn(name));
	}

	public short getShort(String name) throws SQLException {
		return getShort(findColumn(name));
	}

	public int getInt(String name) throws SQLException {
		return getInt(findColumn(name));
	}

	public long getLong(String name) throws SQLException {
		return getLong(findColumn(name));
	}

	public float getFloat(String name) throws SQLException {
		return getFloat(findColumn(name));
	}

	public double getDouble(String name) throws SQLException {
		return getDouble(findColumn(name));
	}

	public BigDecimal getBigDecimal(String name, int scale) throws SQLException {
		return getBigDecimal(findColumn(name), scale);
	}

	public BigDecimal getBigDecimal(String name) throws SQLException {
		return getBigDecimal(findColumn(name));
	}

	public byte[] getBytes(String name) throws SQLException {
		return getBytes(findColumn(name));
	}

	public Date getDate(String name) throws SQLException {
		return getDate(findColumn(name));
	}

	public Time getTime(String name) throws SQLException {
		return getTime(findColumn(name));
	}

	public Timestamp getTimestamp(String name) throws SQLException {
		return getTimestamp(findColumn(name));
	}

	public Date getDate(String name, Calendar cal) throws SQLException {
		return getDate(findColumn(name), cal);
	}

	public Time getTime(String name, Calendar cal) throws SQLException {
		return getTime(findColumn(name), cal);
	}

	public Timestamp getTimestamp(String name, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(name), cal);
	}

	public InputStream getAsciiStream(String name) throws SQLException {
		return getAsciiStream(findColumn(name));
	}

	public InputStream getUnicodeStream(String name) throws SQLException {
		return getUnicodeStream(findColumn(name));
	}

	public InputStream getBinaryStream(String name) throws SQLException {
		return getBinaryStream(findColumn(name));
	}

	public Reader getCharacterStream(String name) throws SQLException {
		return getCharacterStream(findColumn(name));
	}

	public Reader getNCharacterStream(String name) throws SQLException {
		return getNCharacterStream(findColumn(name));
	}

	public Object getObject(String name) throws SQLException {
		return getObject(findColumn(name));
	}

	public Object getObject(String name, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(name), map);
	}

	public <T> T getObject(String name, Class<T> type) throws SQLException {
		return getObject(findColumn(name), type);
	}

	public Array getArray(String name) throws SQLException {
		return getArray(findColumn(name));
	}

	public Ref getRef(String name) throws SQLException {
		// The name-based forms of unsupported getters throw the same way, without looking up the
		// name.
		throw notSupported("getRef");
	}

	public Blob getBlob(String name) throws SQLException {
		throw notSupported("getBlob");
	}

	public Clob getClob(String name) throws SQLException {
		throw notSupported("getClob");
	}

	public NClob getNClob(String name) throws SQLException {
		throw notSupported("getNClob");
	}

	public URL getURL(String name) throws SQLException {
		throw notSupported("getURL");
	}

	public RowId getRowId(String name) throws SQLException {
		throw notSupported("getRowId");
	}

	public SQLXML getSQLXML(String name) throws SQLException {
		throw notSupported("getSQLXML");
	}

	// Updates: values are edited in the current record, or the insert row, until updateRow or
	// insertRow sends them

	private void update(String name, int column, String value) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall(name, new Object[] { Integer.valueOf(column), value }, null);
			// Unlike the getters, no checkRow runs before the write. The text goes into repetition
			// 1 of the column in whatever row the source is on.
			results.setText(column, 1, value);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void updateNull(int column) throws SQLException {
		update("updateNull", column, null);
	}

	public void updateString(int column, String x) throws SQLException {
		update("updateString", column, x);
	}

	public void updateNString(int column, String x) throws SQLException {
		update("updateNString", column, x);
	}

	public void updateBoolean(int column, boolean x) throws SQLException {
		// Writes "1" and "0", the same text that PreparedStatementImpl.setBoolean binds.
		update("updateBoolean", column, x ? "1" : "0");
	}

	public void updateByte(int column, byte x) throws SQLException {
		update("updateByte", column, String.valueOf(x));
	}

	public void updateShort(int column, short x) throws SQLException {
		update("updateShort", column, String.valueOf(x));
	}

	public void updateInt(int column, int x) throws SQLException {
		update("updateInt", column, String.valueOf(x));
	}

	public void updateLong(int column, long x) throws SQLException {
		update("updateLong", column, String.valueOf(x));
	}

	public void updateFloat(int column, float x) throws SQLException {
		// Same as PreparedStatementImpl.setFloat: 0.1f is written as "0.1", and 1.0E10f as
		// "10000000000".
		update("updateFloat", column, new BigDecimal(String.valueOf(x)).toPlainString());
	}

	public void updateDouble(int column, double x) throws SQLException {
		// 1.0E-7 is written as "0.00000010", with no exponent.
		update("updateDouble", column, BigDecimal.valueOf(x).toPlainString());
	}

	public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
		update("updateBigDecimal", column, x == null ? null : x.toPlainString());
	}

	public void updateBytes(int column, byte[] x) throws SQLException {
		// The bytes are decoded with the platform default charset.
		update("updateBytes", column, x == null ? null : new String(x));
	}

	public void updateDate(int column, Date x) throws SQLException {
		// Formatted with the database's date pattern, the one getDate parses with. A new formatter
		// is created on each call.
		update("updateDate", column, x == null ? null : new SimpleDateFormat(getPattern(false)).format(x));
	}

	public void updateTime(int column, Time x) throws SQLException {
		// Times are formatted the same way, with the database's time pattern.
		update("updateTime", column, x == null ? null : new SimpleDateFormat(getPattern(true)).format(x));
	}

	/**
	 * A String[], or an Array from this driver, sets all repetitions of the field.
	 */
	public void updateObject(int column, Object x) throws SQLException {
		try {
			// The driver's Array is turned into a String[] first, so both reach setValues. This
			// test must therefore come before the String[] test.
			if (x instanceof com.quavera.jdbc.Array)
				x = ((com.quavera.jdbc.Array) x).getStringArray();
			if (x instanceof String[]) {
				if (JdbcDriver.isLogOpen())
					logCall("updateObject", new Object[] { Integer.valueOf(column), x }, null);
				results.setValues(column, (String[]) x);
			} else if (x instanceof Date)
				updateDate(column, (Date) x);
			else if (x instanceof Time)
				updateTime(column, (Time) x);
			else if (x instanceof Boolean)
				updateBoolean(column, ((Boolean) x).booleanValue());
			else
				update("updateObject", column, x == null ? null : x.toString());
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The scale or length is ignored.
	 */
	public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
		updateObject(column, x);
	}

	public void updateArray(int column, Array x) throws SQLException {
		// Passes through updateObject, which accepts this driver's Array. Any other Array is
		// written as its toString text.
		updateObject(column, x);
	}

	public void updateTimestamp(int column, Timestamp x) throws SQLException {
		// Both updateTimestamp forms throw. Dates and times are written through updateDate and
		// updateTime.
		throw notSupported("updateTimestamp");
	}

	public void updateAsciiStream(int column, InputStream x) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateBinaryStream(int column, InputStream x) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateCharacterStream(int column, Reader x) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateNCharacterStream(int column, Reader x) throws SQLException {
		throw notSupported("updateNCharacterStream");
	}

	public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
		throw notSupported("updateNCharacterStream");
	}

	public void updateRef(int column, Ref x) throws SQLException {
		throw notSupported("updateRef");
	}

	public void updateBlob(int column, Blob x) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateBlob(int column, InputStream x) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateBlob(int column, InputStream x, long length) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateClob(int column, Clob x) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateClob(int column, Reader x) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateClob(int column, Reader x, long length) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateNClob(int column, NClob x) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateNClob(int column, Reader x) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateNClob(int column, Reader x, long length) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateRowId(int column, RowId x) throws SQLException {
		throw notSupported("updateRowId");
	}

	public void updateSQLXML(int column, SQLXML x) throws SQLException {
		throw notSupported("updateSQLXML");
	}

	// Updates by column name

	public void updateNull(String name) throws SQLException {
		// Each name-based updater resolves the column with findColumn and then writes through the
		// numbered updater.
		updateNull(findColumn(name));
	}

	public void updateString(String name, String x) throws SQLException {
		updateString(findColumn(name), x);
	}

	public void updateNString(String name, String x) throws SQLException {
		updateNString(findColumn(name), x);
	}

	public void updateBoolean(String name, boolean x) throws SQLException {
		updateBoolean(findColumn(name), x);
	}

	public void updateByte(String name, byte x) throws SQLException {
		updateByte(findColumn(name), x);
	}

	public void updateShort(String name, short x) throws SQLException {
		updateShort(findColumn(name), x);
	}

	public void updateInt(String name, int x) throws SQLException {
		updateInt(findColumn(name), x);
	}

	public void updateLong(String name, long x) throws SQLException {
		updateLong(findColumn(name), x);
	}

	public void updateFloat(String name, float x) throws SQLException {
		updateFloat(findColumn(name), x);
	}

	public void updateDouble(String name, double x) throws SQLException {
		updateDouble(findColumn(name), x);
	}

	public void updateBigDecimal(String name, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(name), x);
	}

	public void updateBytes(String name, byte[] x) throws SQLException {
		updateBytes(findColumn(name), x);
	}

	public void updateDate(String name, Date x) throws SQLException {
		updateDate(findColumn(name), x);
	}

	public void updateTime(String name, Time x) throws SQLException {
		updateTime(findColumn(name), x);
	}

	public void updateObject(String name, Object x) throws SQLException {
		updateObject(findColumn(name), x);
	}

	public void updateObject(String name, Object x, int scaleOrLength) throws SQLException {
		updateObject(findColumn(name), x, scaleOrLength);
	}

	public void updateArray(String name, Array x) throws SQLException {
		updateArray(findColumn(name), x);
	}

	public void updateTimestamp(String name, Timestamp x) throws SQLException {
		throw notSupported("updateTimestamp");
	}

	public void updateAsciiStream(String name, InputStream x) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateAsciiStream(String name, InputStream x, int length) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateAsciiStream(String name, InputStream x, long length) throws SQLException {
		throw notSupported("updateAsciiStream");
	}

	public void updateBinaryStream(String name, InputStream x) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateBinaryStream(String name, InputStream x, int length) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateBinaryStream(String name, InputStream x, long length) throws SQLException {
		throw notSupported("updateBinaryStream");
	}

	public void updateCharacterStream(String name, Reader x) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateCharacterStream(String name, Reader x, int length) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateCharacterStream(String name, Reader x, long length) throws SQLException {
		throw notSupported("updateCharacterStream");
	}

	public void updateNCharacterStream(String name, Reader x) throws SQLException {
		throw notSupported("updateNCharacterStream");
	}

	public void updateNCharacterStream(String name, Reader x, long length) throws SQLException {
		throw notSupported("updateNCharacterStream");
	}

	public void updateRef(String name, Ref x) throws SQLException {
		throw notSupported("updateRef");
	}

	public void updateBlob(String name, Blob x) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateBlob(String name, InputStream x) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateBlob(String name, InputStream x, long length) throws SQLException {
		throw notSupported("updateBlob");
	}

	public void updateClob(String name, Clob x) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateClob(String name, Reader x) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateClob(String name, Reader x, long length) throws SQLException {
		throw notSupported("updateClob");
	}

	public void updateNClob(String name, NClob x) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateNClob(String name, Reader x) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateNClob(String name, Reader x, long length) throws SQLException {
		throw notSupported("updateNClob");
	}

	public void updateRowId(String name, RowId x) throws SQLException {
		throw notSupported("updateRowId");
	}

	public void updateSQLXML(String name, SQLXML x) throws SQLException {
		throw notSupported("updateSQLXML");
	}

	// Row changes

	public void moveToInsertRow() throws SQLException {
		try {
			logResult("moveToInsertRow", null, null);
			// The insert row is entered through the source's beginRows, and moveToCurrentRow
			// leaves it through endRows.
			results.beginRows();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void moveToCurrentRow() throws SQLException {
		try {
			logResult("moveToCurrentRow", null, null);
			results.endRows();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Sends the insert row as a new record; a fresh insert row takes its place.
	 */
	public void insertRow() throws SQLException {
		try {
			logResult("insertRow", null, null);
			// No checkRow runs here, so the insert row is sent wherever the cursor is.
			results.insertRow();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void updateRow() throws SQLException {
		try {
			logResult("updateRow", null, null);
			// checkRow comes after the log line, so a refused update is still logged.
			checkRow();
			results.updateRow();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void deleteRow() throws SQLException {
		try {
			logResult("deleteRow", null, null);
			checkRow();
			// The same check applies to a delete, so only a current row or the insert row passes.
			results.deleteRow();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void refreshRow() throws SQLException {
		try {
			logResult("refreshRow", null, null);
			checkRow();
			// The row is re-read from the source after the same check.
			results.refreshRow();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Restores the values the current row had before its first update.
	 */
	public void cancelRowUpdates() throws SQLException {
		try {
			logResult("cancelRowUpdates", null, null);
			// No row check runs here, and the restoring is left to the source.
			results.cancelRowUpdates();
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean rowInserted() throws SQLException {
		try {
			// The row check runs before each of these three questions, so they fail when the
			// cursor is off the rows.
			checkRow();
			return logResult("rowInserted", null, Boolean.valueOf(results.rowInserted()));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean rowUpdated() throws SQLException {
		try {
			checkRow();
			return logResult("rowUpdated", null, Boolean.valueOf(results.rowUpdated()));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public boolean rowDeleted() throws SQLException {
		try {
			checkRow();
			return logResult("rowDeleted", null, Boolean.valueOf(results.rowDeleted()));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	// The result set as a whole

	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			// Built once over the source's metadata and then kept in metaData.
			if (metaData == null)
				metaData = new ResultSetMetaDataImpl(this, results.getMetadata());
			return logResult("getMetaData", null, metaData);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return logResult("getFetchSize", null, Integer.valueOf(results.getFetchSize()));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * The number of rows each later page load fetches; 0 fetches all.
	 */
	public void setFetchSize(int rows) throws SQLException {
		try {
			logResult("setFetchSize", Integer.valueOf(rows), null);
			// Passed to the source unchanged, without any check of the value here.
			results.setFetchSize(rows);
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	/**
	 * Result sets built in memory for metadata have no connection and cannot send changes.
	 */
	public int getConcurrency() throws SQLException {
		try {
			// A null command is the test, the same one getTotal uses to skip the row limit.
			return logResult("getConcurrency", null, Integer.valueOf(results.getCommand() == null ? CONCUR_READ_ONLY : CONCUR_UPDATABLE));
		} catch (FMPException ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public int getType() throws SQLException {
		// These values are fixed: scroll-insensitive type, close-at-commit holdability and forward
		// fetch.
		return logResult("getType", null, Integer.valueOf(TYPE_SCROLL_INSENSITIVE));
	}

	public int getHoldability() throws SQLException {
		return logResult("getHoldability", null, Integer.valueOf(CLOSE_CURSORS_AT_COMMIT));
	}

	public int getFetchDirection() throws SQLException {
		return logResult("getFetchDirection", null, Integer.valueOf(FETCH_FORWARD));
	}

	public void setFetchDirection(int direction) throws SQLException {
		// The direction is logged and otherwise ignored, so getFetchDirection still reports
		// FETCH_FORWARD.
		logResult("setFetchDirection", Integer.valueOf(direction), null);
	}

	public Statement getStatement() throws SQLException {
		return logResult("getStatement", null, statement);
	}

	public ExtendedStatement getExtendedStatement() throws SQLException {
		// Returns the same statement as getStatement, without widening it to Statement and without
		// a log line.
		return statement;
	}

	public SQLWarning getWarnings() throws SQLException {
		// No warnings are kept, so the answer is null.
		return logResult("getWarnings", null, null);
	}

	public void clearWarnings() throws SQLException {
		logResult("clearWarnings", null, null);
	}

	public void close() throws SQLException {
		logResult("close", null, null);
		// Only the flag changes, and nothing is released here.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return logResult("isClosed", null, Boolean.valueOf(closed));
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this object for any interface it implements, ExtendedResultSet included. Any
		// other interface gets the not-supported error.
		if (isWrapperFor(iface))
			return iface.cast(this);
		throw notSupported("unwrap");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return logResult("isWrapperFor", iface, Boolean.valueOf(iface.isInstance(this)));
	}

	// Logging

	private <T> T logResult(String name, Object arg, T result) {
		// Returns result unchanged, so a call can log and return in one expression.
		if (JdbcDriver.isLogOpen())
			logCall(name, arg, result);
		return result;
	}

	private SQLException notSupported(String name) {
		if (JdbcDriver.isLogOpen())
			logCall(name, (Object[]) null, "SQLException");
		// The error is returned rather than thrown, so each caller writes throw notSupported(...)
		// and needs no return after it.
		return ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
	}

	protected void logCall(String methodName, Object[] args, Object result) {
		// Log lines are tagged "ResultSet". This form carries several arguments, and the form
		// below carries one.
		JdbcDriver.writeToLog("ResultSet", methodName, args, result);
	}

	protected void logCall(String methodName, Object arg, Object result) {
		JdbcDriver.writeToLog("ResultSet", methodName, arg, result);
	}
}

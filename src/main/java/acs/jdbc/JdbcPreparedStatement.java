/*
 * Builds SQL text on the client side from a template that uses '?' placeholders. The constructor
 * records where each '?' sits. Each implemented setter turns its Java value into a literal and
 * stores it in the matching slot through setParam. Just before executeUpdate, executeQuery() or
 * execute hand the text to the parent statement, buildSql splices the stored literals into the
 * template. Strings are quoted with doubled single quotes, dates and times are wrapped in '#'
 * marks, and numbers and booleans use their toString form. Null becomes the bare word null, and
 * slot values stay in place across executions until they are overwritten or cleared by
 * clearParameters.
 */
package acs.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public
class JdbcPreparedStatement
		extends JdbcStatement
		implements PreparedStatement {

	/**
	 * Prefix of every log line this class writes, followed by the method name in brackets, e.g.
	 * PreparedStatement[setInt].
	 */
	private String label = "PreparedStatement";
	/**
	 * Holds the rendered literal for each placeholder, already quoted, not the raw value. Slots
	 * are 0-based, so JDBC index n lands in slot n-1.
	 */
	protected String[] paramValues;
	/**
	 * Character offsets of each '?' in sqlTemplate, in ascending order; always the same length as
	 * paramValues.
	 */
	protected int[] paramPositions;
	/**
	 * Number of '?' characters in the template; valid JDBC indices in setParam are 1 to
	 * paramCount.
	 */
	protected int paramCount;
	/**
	 * The SQL as passed to the constructor with surrounding whitespace trimmed; the offsets in
	 * paramPositions refer to this trimmed text.
	 */
	protected String sqlTemplate;

	public
	ResultSetMetaData getMetaData()
			throws SQLException {
		return null;
	}

	public void addBatch() throws SQLException {
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) {
	}

	public void setDate(int parameterIndex, Date value, Calendar calendar) {
	}

	public void setNull(int parameterIndex, int type, String name) throws SQLException {
	}

	public void setTime(int parameterIndex, Time value, Calendar calendar) {
	}

	public void setTimestamp(int parameterIndex, Timestamp value, Calendar calendar) {
	}

	public void setTimestampCalendarAltStub(int parameterIndex, Timestamp value, Calendar calendar) {
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return null;
	}
	public void setArray(int parameterIndex, Array value) {
	}
	public void setAsciiStream(int parameterIndex, InputStream stream) {
	}
	public void setAsciiStream(int parameterIndex, InputStream stream, long length) {
	}
	public void setBinaryStream(int parameterIndex, InputStream stream) {
	}
	public void setBinaryStream(int parameterIndex, InputStream stream, long length) {
	}
	public void setBlob(int parameterIndex, Blob value) {
	}
	public void setBlob(int parameterIndex, InputStream stream) {
	}
	public void setBlob(int parameterIndex, InputStream stream, long length) {
	}
	public void setCharacterStream(int parameterIndex, Reader reader) {
	}
	public void setCharacterStream(int parameterIndex, Reader reader, long length) {
	}
	public void setClob(int parameterIndex, Clob value) {
	}
	public void setClob(int parameterIndex, Reader reader) {
	}
	public void setClob(int parameterIndex, Reader reader, long length) {
	}
	public void setNCharacterStream(int parameterIndex, Reader reader) {
	}
	public void setNCharacterStream(int parameterIndex, Reader reader, long length) {
	}
	public void setNClob(int parameterIndex, NClob value) {
	}
	public void setNClob(int parameterIndex, Reader reader) {
	}
	public void setNClob(int parameterIndex, Reader reader, long length) {
	}
	public void setNString(int parameterIndex, String value) {
	}
	public void setRef(int parameterIndex, Ref value) {
	}
	public void setRowId(int parameterIndex, RowId value) {
	}
	public void setSQLXML(int parameterIndex, SQLXML value) {
	}
	public void setURL(int parameterIndex, URL value) {
	}

	@Override
	public
	ResultSet executeQuery(String sql)
			throws SQLException {
		// This overload runs the given SQL exactly as passed: the template and any parameters set
		// on this statement are not used.
		Driver.logMessage(this.label + "[executeQuery]");
		return super.executeQuery(sql);
	}

	@Override
	public
	void setUnicodeStream(int parameterIndex, InputStream stream, int length)
			throws SQLException {
		Driver.logMessage(this.label + "[setUnicodeStream]");
		// Hands off to the int-length setBinaryStream, so the stream's bytes are decoded and
		// quoted as a string.
		setBinaryStream(parameterIndex, stream, length);
	}

	@Override
	public
	void setTimestamp(int parameterIndex, Timestamp value)
			throws SQLException {
		Driver.logMessage(this.label + "[setTimestamp]");
		if (value == null) {
			setParam(parameterIndex, "null");
			return;
		}
		// The date and the time are taken separately from the same instant, so fractional seconds
		// are lost.
		Date datePart = new Date(value.getTime());
		Time timePart = new Time(value.getTime());
		// Joins the java.sql.Date and Time text forms with one space, giving #yyyy-mm-dd
		// hh:mm:ss#.
		setParam(parameterIndex, "#" + datePart.toString().trim() + " " + timePart.toString().trim() + "#");
	}

	@Override
	public
	void setTime(int parameterIndex, Time value)
			throws SQLException {
		Driver.logMessage(this.label + "[setTime]");
		if (value == null) {
			setParam(parameterIndex, "null");
			return;
		}
		// Time prints as hh:mm:ss, so the literal is #hh:mm:ss#.
		setParam(parameterIndex, "#" + value.toString().trim() + "#");
	}

	@Override
	public
	void setShort(int parameterIndex, short value)
			throws SQLException {
		Driver.logMessage(this.label + "[setShort]");
		setParam(parameterIndex, new Short(value).toString());
	}

	@Override
	public
	void setObject(int parameterIndex, Object value, int targetType, int scale)
			throws SQLException {
		Driver.logMessage(this.label + "[setObject]");
		// targetType and scale are ignored; the value is rendered only according to its own
		// runtime class.
		setObject(parameterIndex, value);
	}

	@Override
	public
	void setObject(int parameterIndex, Object value, int targetType)
			throws SQLException {
		Driver.logMessage(this.label + "[setObject]");
		// targetType is ignored, as in the four-argument form.
		setObject(parameterIndex, value);
	}

	@Override
	public
	void setObject(int parameterIndex, Object value)
			throws SQLException {
		Driver.logMessage(this.label + "[setObject]");
		if (value == null) {
			setParam(parameterIndex, "null");
			return;
		}
		String className;
		// Classes are matched by exact runtime class name, ignoring case. A subclass of a listed
		// type therefore skips these branches and falls through to the Number/Boolean test or to
		// toString.
		if (((className = value.getClass().getName()).equalsIgnoreCase("java.lang.string"))) {
			setString(parameterIndex, (String) value);
			return;
		}
		if (className.equalsIgnoreCase("java.util.Date")) {
			// A java.util.Date becomes a java.sql.Date over the same milliseconds. setDate then
			// prints only the yyyy-mm-dd part, so the time of day is dropped.
			setDate(parameterIndex, new Date(((java.util.Date) value).getTime()));
			return;
		}
		if (className.equalsIgnoreCase("java.sql.Date")) {
			setDate(parameterIndex, (Date) value);
			return;
		}
		if (className.equalsIgnoreCase("java.sql.Time")) {
			setTime(parameterIndex, (Time) value);
			return;
		}
		if (className.equalsIgnoreCase("java.sql.Timestamp")) {
			setTimestamp(parameterIndex, (Timestamp) value);
			return;
		}
		// Numbers and booleans go in unquoted, e.g. an Integer 42 as 42 and Boolean.TRUE as true.
		if ((value instanceof Number) || (value instanceof Boolean)) {
			setParam(parameterIndex, value.toString());
			return;
		}
		// Any other object is sent as its toString text, quoted and escaped like a string.
		setString(parameterIndex, value.toString());
	}

	@Override
	public
	void setNull(int parameterIndex, int sqlType)
			throws SQLException {
		Driver.logMessage(this.label + "[setNull]");
		// sqlType is ignored; every null parameter becomes the bare word null.
		setParam(parameterIndex, "null");
	}

	public
	JdbcPreparedStatement(ProtocolConnection protocolConnection, String sql, JdbcConnection connection)
			throws SQLException {
		super(protocolConnection, connection);
		// Trimming happens before the scans, so placeholder offsets are relative to the trimmed
		// text. A null sql fails here with NullPointerException.
		this.sqlTemplate = sql.trim();
		this.paramCount = countParams();
		this.paramValues = new String[this.paramCount];
		// Must run after paramCount is set, because findParamPositions sizes its array from that
		// field.
		this.paramPositions = findParamPositions();
	}

	@Override
	public
	void setLong(int parameterIndex, long value)
			throws SQLException {
		Driver.logMessage(this.label + "[setLong]");
		setParam(parameterIndex, new Long(value).toString());
	}

	@Override
	public
	void setInt(int parameterIndex, int value)
			throws SQLException {
		Driver.logMessage(this.label + "[setInt]");
		setParam(parameterIndex, new Integer(value).toString());
	}

	@Override
	public
	void setFloat(int parameterIndex, float value)
			throws SQLException {
		Driver.logMessage(this.label + "[setFloat]");
		// Float.toString puts large or tiny values in exponent form, e.g. 1.0E10, and writes NaN
		// or Infinity as those words.
		setParam(parameterIndex, new Float(value).toString());
	}

	@Override
	public
	void setDouble(int parameterIndex, double value)
			throws SQLException {
		Driver.logMessage(this.label + "[setDouble]");
		// Same text rules as setFloat, via Double.toString.
		setParam(parameterIndex, new Double(value).toString());
	}

	@Override
	public
	void setDate(int parameterIndex, Date value)
			throws SQLException {
		Driver.logMessage(this.label + "[setDate]");
		String literal = null;
		if (value == null) {
			literal = "null";
		} else {
			// java.sql.Date prints as yyyy-mm-dd, giving #yyyy-mm-dd#.
			literal = "#" + value.toString().trim() + "#";
		}
		setParam(parameterIndex, literal);
	}

	@Override
	public
	void setBytes(int parameterIndex, byte[] value)
			throws SQLException {
		Driver.logMessage(this.label + "[setBytes]");
		if (value == null) {
			setParam(parameterIndex, "null");
			return;
		}
		// zero bytes cannot travel in the string, so they are sent as 127 (in a copy: the caller's
		// array stays as it is)
		value = value.clone();
		for (int i = 0; i < value.length; i++)
			if (value[i] == 0)
				value[i] = Byte.MAX_VALUE;
		// The patched bytes are decoded with the platform default charset, then quoted and escaped
		// like any string.
		setString(parameterIndex, new String(value));
	}

	@Override
	public
	void setByte(int parameterIndex, byte value)
			throws SQLException {
		Driver.logMessage(this.label + "[setByte]");
		setParam(parameterIndex, new Byte(value).toString());
	}

	@Override
	public
	void setBoolean(int parameterIndex, boolean value)
			throws SQLException {
		Driver.logMessage(this.label + "[setBoolean]");
		// Produces the unquoted word true or false.
		setParam(parameterIndex, new Boolean(value).toString());
	}

	@Override
	public
	void setBinaryStream(int parameterIndex, InputStream stream, int length)
			throws SQLException {
		Driver.logMessage(this.label + "[setBinaryStream]");
		try {
			// The buffer is filled until length bytes or the end of the stream, and only the bytes
			// read are sent.
			byte[] buffer = new byte[length];
			length = stream.readNBytes(buffer, 0, length);
			// Decoded with the platform default charset; unlike setBytes, zero bytes are not
			// replaced here.
			setString(parameterIndex, new String(buffer, 0, length));
		} catch (IOException e) {
			throw new SQLException("Cannot read from the stream[PreparedStatement]");
		}
	}

	@Override
	public
	void setBigDecimal(int parameterIndex, BigDecimal value)
			throws SQLException {
		Driver.logMessage(this.label + "[setBigDecimal]");
		// String.valueOf turns a null BigDecimal into the word null, the same literal other
		// setters use for null. Other values use BigDecimal.toString, which can produce exponent
		// form such as 1E+3.
		setParam(parameterIndex, String.valueOf(value));
	}

	@Override
	public
	void setAsciiStream(int parameterIndex, InputStream stream, int length)
			throws SQLException {
		Driver.logMessage(this.label + "[setAsciiStream]");
		// Handled exactly as binary data.
		setBinaryStream(parameterIndex, stream, length);
	}

	protected
	void setParam(int parameterIndex, String value)
			throws SQLException {
		// Converts the 1-based JDBC index to a slot. With two placeholders, index 3 gives slot 2
		// and index 0 gives -1, and both are rejected.
		parameterIndex--;
		if ((parameterIndex >= this.paramCount) || (parameterIndex < 0))
			throw new SQLException("Index out of range[preparedStatement setParam()]");
		// A later call for the same index overwrites the earlier literal.
		this.paramValues[parameterIndex] = value;
	}

	@Override
	public
	void setString(int parameterIndex, String value)
			throws SQLException {
		Driver.logMessage(this.label + "[setString]");
		if (value == null) {
			setParam(parameterIndex, "null");
			return;
		}
		StringBuffer buffer = new StringBuffer(256);
		// single quotes are doubled inside the quoted literal
		for (int i = 0; i < value.length(); i++) {
			buffer.append(value.charAt(i));
			if (value.charAt(i) == '\'')
				buffer.append('\'');
		}
		String str = buffer.toString();
		// Example: O'Brien becomes 'O''Brien'.
		setParam(parameterIndex, "'" + str + "'");
	}

	@Override
	public
	int executeUpdate()
			throws SQLException {
		Driver.logMessage(this.label + "[executeUpdate]");
		// The SQL is rebuilt from the current slots on every call, and the slots are not emptied
		// afterwards, so a repeated execution reuses earlier values.
		return super.executeUpdate(buildSql());
	}

	@Override
	public
	ResultSet executeQuery()
			throws SQLException {
		Driver.logMessage(this.label + "[executeQuery]");
		// Same building step as executeUpdate; unlike executeQuery(String), the template is used.
		return super.executeQuery(buildSql());
	}

	@Override
	public
	boolean execute()
			throws SQLException {
		Driver.logMessage(this.label + "[execute]");
		return super.execute(buildSql());
	}

	@Override
	public
	void clearParameters()
			throws SQLException {
		Driver.logMessage(this.label + "[clearParameters]");
		try {
			for (int i = 0; i < this.paramCount; i++) {
				// Cleared slots are unset again, so they come out as the word null, as in buildSql.
				this.paramValues[i] = null;
			}
		} catch (Exception e) {
			throw new SQLException("Error from PreperedStatement.clearParameters");
		}
	}

	// replaces every '?' of the template with its parameter value
	private
	String buildSql() {
		// Trace for template a=? b=? with positions 2 and 6 and slots 'x' and 5. j=0 appends a=
		// and 'x' and moves i to 3. j=1 appends " b=" and 5 and moves i to 7. The tail from 7 is
		// empty, giving a='x' b=5.
		String str = "";
		int i = 0;
		for (int j = 0; j < this.paramCount; j++) {
			str = str.concat(this.sqlTemplate.substring(i, this.paramPositions[j])).concat(String.valueOf(this.paramValues[j]));
			i = this.paramPositions[j] + 1;
		}
		// Copies the text after the last placeholder, or the whole template when there are none.
		str = str.concat(this.sqlTemplate.substring(i, this.sqlTemplate.length()));
		return str;
	}

	private
	int countParams() {
		// Every '?' character counts, with no regard to quoting, so a '?' inside a string literal
		// of the template also takes a slot.
		String str = this.sqlTemplate;
		int i = 0;
		for (int j = 0; j < str.length(); j++) {
			if (str.charAt(j) == '?')
				i++;
		}
		return i;
	}

	private
	int[] findParamPositions() {
		// Uses the same '?' test as countParams, so exactly paramCount entries are filled.
		int[] positions = new int[this.paramCount];
		String str = this.sqlTemplate;
		int i = 0;
		for (int j = 0; j < str.length(); j++) {
			if (str.charAt(j) == '?')
				positions[(i++)] = j;
		}
		return positions;
	}
}

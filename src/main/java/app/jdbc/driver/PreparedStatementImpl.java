/*
 * Runs a statement whose parameters are bound one at a time onto the native request and then
 * executed through the run methods of StatementImpl. Each setter logs when the driver log is open,
 * checks that the statement is open and passes text to setField. Numbers, booleans and objects
 * therefore travel as strings, while dates and times go through the request's own setDate and
 * setTime. Stream, large-object, timestamp and batch setters throw the not-supported error. A
 * native failure becomes an SQLException through ErrorFactory, with the FileMaker code as vendor
 * code.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPCommand;
import com.quavera.fmpdb.FMPException;
import com.quavera.jdbc.JdbcDriver;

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

/**
 * A statement whose SQL the connection has already set on the request; each ? is bound as text,
 * dates and times in the database's own patterns.
 */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

	public PreparedStatementImpl(ExtendedConnection connection, FMPCommand nativeStatement) {
		super(connection, nativeStatement);
	}

	/**
	 * The call is logged before it runs, since a query has no count to report. The result set
	 * comes from runQuery.
	 */
	public ResultSet executeQuery() throws SQLException {
		if (JdbcDriver.isLogOpen())
			logCall("executeQuery", (Object[]) null, null);
		checkOpen();
		return runQuery();
	}

	/**
	 * Logged after the run so that the update count appears in the log.
	 */
	public int executeUpdate() throws SQLException {
		checkOpen();
		int updateCount = runUpdate();
		if (JdbcDriver.isLogOpen())
			logCall("executeUpdate", (Object[]) null, Integer.valueOf(updateCount));
		return updateCount;
	}

	/**
	 * Returns what run reports, which is true when the run produced a result set.
	 */
	public boolean execute() throws SQLException {
		checkOpen();
		boolean hasResultSet = run();
		if (JdbcDriver.isLogOpen())
			logCall("execute", (Object[]) null, Boolean.valueOf(hasResultSet));
		return hasResultSet;
	}

	/**
	 * Binds the text of parameter parameterIndex; null binds SQL NULL.
	 */
	private void bind(String method, int parameterIndex, String text) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall(method, new Object[] { Integer.valueOf(parameterIndex), text }, null);
			// The log line comes before the open check, so a call on a closed statement is still
			// logged before it fails.
			checkOpen();
			nativeStatement.setField(parameterIndex, text);
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * The SQL type is ignored, and every NULL is bound the same way.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		bind("setNull", parameterIndex, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		bind("setNull", parameterIndex, null);
	}

	/**
	 * "1" and "0", which the yes/no conversion of the result set reads back.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		bind("setBoolean", parameterIndex, x ? "1" : "0");
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		bind("setByte", parameterIndex, String.valueOf(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		bind("setShort", parameterIndex, String.valueOf(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		bind("setInt", parameterIndex, String.valueOf(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		bind("setLong", parameterIndex, String.valueOf(x));
	}

	/**
	 * Going through String.valueOf keeps the float's short decimal form: 0.1f binds "0.1", not its
	 * binary expansion. toPlainString keeps exponents out, so 1.0E10f binds "10000000000".
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		bind("setFloat", parameterIndex, new BigDecimal(String.valueOf(x)).toPlainString());
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		// BigDecimal.valueOf starts from the double's text, and toPlainString writes 1.0E-7 as
		// "0.00000010" rather than in exponent form.
		bind("setDouble", parameterIndex, BigDecimal.valueOf(x).toPlainString());
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		// Plain notation here too, so a BigDecimal of 1E+3 binds "1000".
		bind("setBigDecimal", parameterIndex, x == null ? null : x.toPlainString());
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		bind("setString", parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// The bytes are decoded with the platform default charset, as the String constructor does
		// when given none.
		bind("setBytes", parameterIndex, x == null ? null : new String(x));
	}

	/**
	 * The request formats the date in the database's date pattern, which it asks the server for.
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("setDate", new Object[] { Integer.valueOf(parameterIndex), x }, null);
			checkOpen();
			// A null date is bound as SQL NULL through setField, so the request's setDate only
			// ever receives a date.
			if (x == null)
				nativeStatement.setField(parameterIndex, null);
			else
				nativeStatement.setDate(parameterIndex, x);
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * The calendar is ignored, and the date is bound as the two-argument setDate binds it.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("setTime", new Object[] { Integer.valueOf(parameterIndex), x }, null);
			checkOpen();
			// Same as setDate: null binds SQL NULL, and a time goes to the request's setTime.
			if (x == null)
				nativeStatement.setField(parameterIndex, null);
			else
				nativeStatement.setTime(parameterIndex, x);
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * The calendar is ignored.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// The specific binders are tried first: a java.sql.Date or Time gets the database pattern,
		// and a Boolean gets "1" or "0". Anything else binds its toString, so Integer 42 binds
		// "42". A Timestamp is not a java.sql.Date, so it also binds its toString text.
		if (x instanceof Date)
			setDate(parameterIndex, (Date) x);
		else if (x instanceof Time)
			setTime(parameterIndex, (Time) x);
		else if (x instanceof Boolean)
			setBoolean(parameterIndex, ((Boolean) x).booleanValue());
		else
			bind("setObject", parameterIndex, x == null ? null : x.toString());
	}

	/**
	 * The target type and scale are ignored, and the value is bound according to its own class.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		setObject(parameterIndex, x);
	}

	public void clearParameters() throws SQLException {
		try {
			if (JdbcDriver.isLogOpen())
				logCall("clearParameters", (Object[]) null, null);
			checkOpen();
			// The bindings are cleared by the request itself. This method adds only the log line,
			// the open check and the error conversion.
			nativeStatement.clearParameters();
		} catch (FMPException ne) {
			throw ErrorFactory.fromException(ne);
		}
	}

	/**
	 * The metadata of the last result, or null before the statement has run.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		// checkOpen runs first, so a closed statement fails even when a result exists.
		checkOpen();
		return currentResultSet == null ? null : currentResultSet.getMetaData();
	}

	/**
	 * Both setTimestamp forms throw. A Timestamp passed to setObject is bound as its text instead.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		throw notSupported("setTimestamp");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("setAsciiStream");
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("setUnicodeStream");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw notSupported("setBinaryStream");
	}

	public void addBatch() throws SQLException {
		throw notSupported("addBatch");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw notSupported("setCharacterStream");
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw notSupported("setRef");
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw notSupported("setBlob");
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw notSupported("setClob");
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw notSupported("setArray");
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw notSupported("setTimestamp");
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw notSupported("setURL");
	}

	/**
	 * Parameter metadata is not offered, but getMetaData still describes the last result.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw notSupported("getParameterMetaData");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw notSupported("setRowId");
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		throw notSupported("setNString");
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw notSupported("setNCharacterStream");
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw notSupported("setNClob");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("setClob");
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw notSupported("setBlob");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("setNClob");
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw notSupported("setSQLXML");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw notSupported("setAsciiStream");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw notSupported("setBinaryStream");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw notSupported("setCharacterStream");
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw notSupported("setAsciiStream");
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw notSupported("setBinaryStream");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("setCharacterStream");
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw notSupported("setNCharacterStream");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("setClob");
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw notSupported("setBlob");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw notSupported("setNClob");
	}
}

/*
 * Turns a statement into a JDBC callable statement. It is built over the given statement's
 * connection and native statement, and its behaviour as a prepared statement comes from
 * PreparedStatementImpl. Every interface method declared here ends by throwing a
 * feature-not-supported SQLException, with state 0A000 from SqlState and the unavailable-command
 * code. This covers out parameters, named parameters and their getters, so a caller meets the
 * limit at the first such call. The older index-based members first check whether the driver log
 * is open, and if so log the method, its boxed arguments and the text "SQLException". The other
 * members hand only their method name to notSupported. The two logCall overloads at the end file
 * every log line written here under the CallableStatement category.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.jdbc.JdbcDriver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Callable Statement: it runs as the prepared statement it stands for; output parameters are not
 * supported, so every CallableStatement call of its own fails as not supported.
 */

public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {

    /**
     * Runs the request of the given statement, on its connection.
     */
    public CallableStatementImpl(StatementBase stmt) throws SQLException {
        // The given statement's connection and native statement go to the prepared-statement
        // constructor, so this object runs the request held by that native statement; nothing else
        // is read from the given statement.
        super(stmt.getConnection(), stmt.getNativeStatement());
    }

    /**
     * Index-based getter for an output value. No out parameter can ever be registered, so, like
     * the rest of this group down to getDate, it logs when the log is open and then throws.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        // The log check comes first, so the boxed index is built only when the driver log is open;
        // with the log closed the method goes straight to the throw.
        if (JdbcDriver.isLogOpen()) {
            // The text "SQLException" is logged as the call's result because the method never
            // returns normally.
            logCall("getObject", new Integer(parameterIndex), "SQLException");
        }

        // ErrorFactory builds the error from the 0A000 state and the unavailable-command code, and
        // the method throws it.
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * The parameter index is logged but never checked against a parameter count, so index 0 or a
     * negative index fails the same way as a valid one.
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getTimestamp", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * No default such as 0 is ever returned for the int; control always leaves through the
     * exception.
     */
    public int getInt(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getInt", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Both the index and the scale are boxed into one array, so the array overload of logCall
     * writes them as two arguments; for example, index 2 and scale 4 are logged as two values.
     */
    public BigDecimal getBigDecimal(int parameterIndex,
                                    int scale) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(scale)};
            logCall("getBigDecimal", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public Time getTime(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getTime", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Registering an out parameter is refused, which is why every getter in this class has nothing
     * to read; a caller that registers first fails here, before any execute.
     */
    public void registerOutParameter(int parameterIndex, int type) throws
            SQLException {

        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(type)};
            logCall("registerOutParameter", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public String getString(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getString", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * This overload logs its three arguments (index, SQL type and scale) in declaration order
     * before throwing.
     */
    public void registerOutParameter(int parameterIndex, int sqlType,
                                     int scale) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(sqlType),
                      new Integer(scale)};
            logCall("registerOutParameter", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getBoolean", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public byte getByte(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getByte", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public float getFloat(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getFloat", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public long getLong(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getLong", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * wasNull takes no argument, so the log line names only the method and the result text.
     */
    public boolean wasNull() throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            // The cast picks the array overload of logCall with a null argument list, so the call
            // is recorded with no arguments.
            logCall("wasNull", (Object[])null, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public short getShort(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getShort", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public double getDouble(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getDouble", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Like the other index-based getters, it returns no array, empty or otherwise, and only
     * throws.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getBytes", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public Date getDate(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getDate", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * From here to the last interface method, each member passes only its own name to notSupported
     * and throws what comes back, so arguments such as the index are not logged.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        throw notSupported("getBigDecimal");
    }

    /**
     * The type map is never read; the call fails before any lookup in it.
     */
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        throw notSupported("getObject");
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        throw notSupported("getRef");
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        throw notSupported("getBlob");
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        throw notSupported("getClob");
    }

    public Array getArray(int parameterIndex) throws SQLException {
        throw notSupported("getArray");
    }

    /**
     * The Calendar forms take the same path as the plain ones: the Calendar is not used and the
     * call throws.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        throw notSupported("getDate");
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        throw notSupported("getTime");
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        throw notSupported("getTimestamp");
    }

    /**
     * The four remaining registerOutParameter overloads (by index with a type name, or by
     * parameter name) fail like the two index-based ones above, but without logging their
     * arguments.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw notSupported("registerOutParameter");
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        throw notSupported("registerOutParameter");
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw notSupported("registerOutParameter");
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw notSupported("registerOutParameter");
    }

    public URL getURL(int parameterIndex) throws SQLException {
        throw notSupported("getURL");
    }

    /**
     * Named-parameter setters start here. Each throws without storing the value; the index-based
     * setters are not overridden in this class and keep the prepared-statement behaviour.
     */
    public void setURL(String parameterName, URL val) throws SQLException {
        throw notSupported("setURL");
    }

    /**
     * Even setting a named parameter to SQL NULL fails, so no named parameter of any type can be
     * bound.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw notSupported("setNull");
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw notSupported("setBoolean");
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw notSupported("setByte");
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw notSupported("setShort");
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw notSupported("setInt");
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw notSupported("setLong");
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw notSupported("setFloat");
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw notSupported("setDouble");
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw notSupported("setBigDecimal");
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw notSupported("setString");
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw notSupported("setBytes");
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        throw notSupported("setDate");
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        throw notSupported("setTime");
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw notSupported("setTimestamp");
    }

    /**
     * The int-length stream setters fail before the stream is touched; it is neither read nor
     * closed here.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw notSupported("setAsciiStream");
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw notSupported("setBinaryStream");
    }

    /**
     * The three setObject overloads fail alike, whatever the target SQL type or scale.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw notSupported("setObject");
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw notSupported("setObject");
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw notSupported("setObject");
    }

    /**
     * The reader is neither read nor closed here, so the caller still owns it.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        throw notSupported("setCharacterStream");
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw notSupported("setDate");
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw notSupported("setTime");
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw notSupported("setTimestamp");
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw notSupported("setNull");
    }

    /**
     * Named-parameter getters begin here and mirror the index-based ones; since no named parameter
     * can be registered or set, none has a value to return.
     */
    public String getString(String parameterName) throws SQLException {
        throw notSupported("getString");
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw notSupported("getBoolean");
    }

    public byte getByte(String parameterName) throws SQLException {
        throw notSupported("getByte");
    }

    public short getShort(String parameterName) throws SQLException {
        throw notSupported("getShort");
    }

    public int getInt(String parameterName) throws SQLException {
        throw notSupported("getInt");
    }

    public long getLong(String parameterName) throws SQLException {
        throw notSupported("getLong");
    }

    public float getFloat(String parameterName) throws SQLException {
        throw notSupported("getFloat");
    }

    public double getDouble(String parameterName) throws SQLException {
        throw notSupported("getDouble");
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw notSupported("getBytes");
    }

    public Date getDate(String parameterName) throws SQLException {
        throw notSupported("getDate");
    }

    public Time getTime(String parameterName) throws SQLException {
        throw notSupported("getTime");
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw notSupported("getTimestamp");
    }

    /**
     * getObject by name, with or without a type map, throws before the name is looked up.
     */
    public Object getObject(String parameterName) throws SQLException {
        throw notSupported("getObject");
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw notSupported("getBigDecimal");
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        throw notSupported("getObject");
    }

    public Ref getRef(String parameterName) throws SQLException {
        throw notSupported("getRef");
    }

    public Blob getBlob(String parameterName) throws SQLException {
        throw notSupported("getBlob");
    }

    public Clob getClob(String parameterName) throws SQLException {
        throw notSupported("getClob");
    }

    public Array getArray(String parameterName) throws SQLException {
        throw notSupported("getArray");
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw notSupported("getDate");
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw notSupported("getTime");
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw notSupported("getTimestamp");
    }

    public URL getURL(String parameterName) throws SQLException {
        throw notSupported("getURL");
    }

    /**
     * RowId access fails both by index and by name, and so does the setter below.
     */
    public RowId getRowId(int parameterIndex) throws SQLException {
        throw notSupported("getRowId");
    }

    public RowId getRowId(String parameterName) throws SQLException {
        throw notSupported("getRowId");
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw notSupported("setRowId");
    }

    public void setNString(String parameterName, String value) throws SQLException {
        throw notSupported("setNString");
    }

    /**
     * The long-length stream and reader setters, and the no-length forms further down, fail like
     * the int-length ones above; none reads from its source.
     */
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw notSupported("setNCharacterStream");
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        throw notSupported("setNClob");
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw notSupported("setClob");
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw notSupported("setBlob");
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw notSupported("setNClob");
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        throw notSupported("getNClob");
    }

    public NClob getNClob(String parameterName) throws SQLException {
        throw notSupported("getNClob");
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw notSupported("setSQLXML");
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw notSupported("getSQLXML");
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw notSupported("getSQLXML");
    }

    public String getNString(int parameterIndex) throws SQLException {
        throw notSupported("getNString");
    }

    public String getNString(String parameterName) throws SQLException {
        throw notSupported("getNString");
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw notSupported("getNCharacterStream");
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw notSupported("getNCharacterStream");
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw notSupported("getCharacterStream");
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw notSupported("getCharacterStream");
    }

    /**
     * Passing an existing Blob or Clob object by name is refused as well; the object is not freed
     * here.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw notSupported("setBlob");
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        throw notSupported("setClob");
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw notSupported("setAsciiStream");
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw notSupported("setBinaryStream");
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw notSupported("setCharacterStream");
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw notSupported("setAsciiStream");
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw notSupported("setBinaryStream");
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw notSupported("setCharacterStream");
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw notSupported("setNCharacterStream");
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw notSupported("setClob");
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw notSupported("setBlob");
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw notSupported("setNClob");
    }

    /**
     * The typed getObject forms throw before the Class argument is used, so no conversion to the
     * requested type is tried.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw notSupported("getObject");
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw notSupported("getObject");
    }

    /**
     * Log lines from this class go under the "CallableStatement" category, with the arguments as
     * an array; wasNull passes a null array here.
     */
    protected void logCall(String methodName, Object[] args, Object result) {
        JdbcDriver.writeToLog("CallableStatement", methodName, args, result);
    }

    /**
     * Single-argument overload, used by the one-index getters above with the boxed index as the
     * only argument.
     */
    protected void logCall(String methodName, Object arg, Object result) {
        JdbcDriver.writeToLog("CallableStatement", methodName, arg, result);
    }
}

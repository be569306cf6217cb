package app.jdbc.driver;

import com.quavera.jdbc.JdbcDriver;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Stub Callable Statement; every call fails as not supported.
 */

public class CallableStatementStub {

    /**
     * The statement argument is ignored; no state is held.
     */
    public CallableStatementStub(ParentStatement stmt) {
    }

    /**
     * Every getter logs the call with "SQLException" as its result, then throws a
     * feature-not-supported error.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("getObject", new Integer(parameterIndex), "SQLException");
        }

        // Each method throws the same FEATURE_NOT_SUPPORTED state with code 3.
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getTimestamp", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public int getInt(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getInt", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    /**
     * Calls with several arguments log them as an array, in declaration order.
     */
    public BigDecimal getBigDecimal(int parameterIndex,
                                    int scale) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(scale)};
            logCall("getBigDecimal", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public Time getTime(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getTime", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    /**
     * Registering out parameters is refused as well, so no callable statement can return values.
     */
    public void registerOutParameter(int parameterIndex, int type) throws
            SQLException {

        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(type)};
            logCall("registerOutParameter", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public String getString(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getString", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    /**
     * The scale form is refused the same way as the two-argument form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType,
                                     int scale) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            Object[] args =
            {new Integer(parameterIndex), new Integer(sqlType),
                      new Integer(scale)};
            logCall("registerOutParameter", args, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getBoolean", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public byte getByte(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getByte", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public float getFloat(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getFloat", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public long getLong(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getLong", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    /**
     * wasNull also throws, because no getter ever produces a value.
     */
    public boolean wasNull() throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("wasNull", (Object[])null, "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public short getShort(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getShort", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public double getDouble(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getDouble", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getBytes", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    public Date getDate(int parameterIndex) throws SQLException {

        if (JdbcDriver.isLogOpen()) {
            logCall("getDate", new Integer(parameterIndex), "SQLException");
        }

        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, 3);
    }

    /**
     * Logs are written under the JDBC interface name "CallableStatement".
     */
    protected void logCall(String methodName, Object[] args, Object result) {
        JdbcDriver.writeToLog("CallableStatement", methodName, args, result);
    }

    protected void logCall(String methodName, Object arg, Object result) {
        JdbcDriver.writeToLog("CallableStatement", methodName, arg, result);
    }
}

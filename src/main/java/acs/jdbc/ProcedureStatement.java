/*
 * Lets JdbcConnection.prepareCall run stored procedures through the prepared-statement machinery.
 * toExecSyntax rewrites JDBC call escape syntax into an exec command, and the result is passed to
 * the constructor with a pooled protocol. Only input parameters work. Registering and reading
 * output parameters mostly throws, though a few index getters return null, one
 * registerOutParameter overload does nothing, and wasNull always answers true. Every setter that
 * takes a parameter name does nothing, so values bind only through the index-based setters
 * inherited from JdbcPreparedStatement.
 */
package acs.jdbc;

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
import java.util.Vector;

class ProcedureStatement extends JdbcPreparedStatement
  implements CallableStatement
{
  /**
   * Message for each getter that throws because no output values exist.
   */
  private String noOutputMessage = "No output parameters";
  Vector outputParams;
  /**
   * The exec text given to the constructor. When the statement comes from prepareCall,
   * toExecSyntax has already rewritten it.
   */
  String procedureSql;
  /**
   * The same protocol that is handed to the JdbcPreparedStatement constructor.
   */
  ProtocolConnection protocol;

  // Turns "{[?=] call name...}" into "exec name...".
  public static String toExecSyntax(String sql)
    throws SQLException
  {
    String error = "Incorrect syntax for procedure call";

    // Input is trimmed first. Text that does not open with a brace, including an empty string,
    // comes back trimmed but otherwise unchanged, so exec p 1 passes through as written.
    sql = sql.trim();
    String sql2 = sql;

    int length = sql.length();

    if ((length > 0) && (sql.charAt(0) == '{')) {
      // A call escape must end with a closing brace as its last non-blank character.
      if (sql.charAt(length - 1) != '}') {
        throw new SQLException(error);
      }
      sql = sql.substring(1, length - 1);

      sql = sql.trim();

      // A leading ? must be followed by =, as in {?= call f}. The marker is then dropped, so the
      // exec text has no placeholder for a return value.
      if ((length - 2 > 0) && (sql.charAt(0) == '?')) {
        sql2 = sql.substring(1, sql.length());
        sql = sql2.trim();

        if ((length - 2 > 0) && (sql.charAt(0) == '=')) {
          sql = sql.substring(1, sql.length()).trim();
        }
        else {
          throw new SQLException(error);
        }
      }

      // The keyword must be exactly four characters followed by a space, and case is ignored, so
      // CALL and Call pass while callp or call followed by a tab are rejected. Example: { ?= CALL
      // getOrders(?) } trims to ?= CALL getOrders(?), loses ?=, and becomes exec getOrders(?).
      if ((sql.length() > 4) && (sql.charAt(4) == ' ')) {
        String word = sql.substring(0, 4);
        word = word.toLowerCase();

        if (!word.equals("call")) {
          throw new SQLException(error);
        }
        // Everything after call and its single space is kept verbatim, including extra spaces and
        // the argument list.
        sql2 = "exec " + sql.substring(5, sql.length());
      }
      else {
        throw new SQLException(error);
      }
    }

    return sql2;
  }

  /**
   * Index getters have no output values to return, because none can be registered.
   */
  public Object getObject(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public Time getTime(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public Date getDate(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public byte[] getBytes(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  /**
   * The deprecated scaled variant throws like the others, and its scale is never looked at.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public double getDouble(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public float getFloat(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public long getLong(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public int getInt(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public short getShort(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public byte getByte(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public boolean getBoolean(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  public String getString(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }

  /**
   * Always true, since no output value is ever read.
   */
  public boolean wasNull() throws SQLException {
    return true;
  }

  /**
   * Output parameters are refused by index, with or without a scale.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
    throws SQLException
  {
    throw new SQLException("Output parameters not allowed.");
  }

  public void registerOutParameter(int parameterIndex, int sqlType)
    throws SQLException
  {
    throw new SQLException("Output parameters not allowed.");
  }

  /**
   * Unlike the throwing getters, these index overloads return null without raising an error.
   */
  public BigDecimal getBigDecimal(int parameterIndex) {
    return null;
  }

  public Date getDate(int parameterIndex, Calendar cal) {
    return null;
  }
  /**
   * Accepted silently without storing anything, so a later getter still throws or returns null.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) {
  }

  public Time getTime(int parameterIndex, Calendar cal) {
    return null;
  }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) {
    return null;
  }

  /**
   * Name-based getters throw the same message as the index ones.
   */
  public Array getArray(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Array getArray(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Blob getBlob(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Blob getBlob(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public boolean getBoolean(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public byte getByte(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public byte[] getBytes(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Reader getCharacterStream(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Clob getClob(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Clob getClob(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Date getDate(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public double getDouble(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public float getFloat(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public int getInt(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public long getLong(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public NClob getNClob(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public NClob getNClob(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public String getNString(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public String getNString(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Object getObject(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  /**
   * Typed and map-based getObject variants also throw, without looking at the class or the map.
   */
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Ref getRef(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Ref getRef(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public RowId getRowId(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public RowId getRowId(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public short getShort(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public String getString(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Time getTime(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public URL getURL(String parameterName) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  public URL getURL(int parameterIndex) throws SQLException {
    throw new SQLException(this.noOutputMessage);
  }
  /**
   * Registering by name is refused, just as registering by index is.
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    throw new SQLException("Output parameters not allowed.");
  }
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    throw new SQLException("Output parameters not allowed.");
  }
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    throw new SQLException("Output parameters not allowed.");
  }
  /**
   * Named setters return without storing anything, so a value set by name never reaches the
   * procedure. Only setters taking an index bind values.
   */
  public void setAsciiStream(String parameterName, InputStream stream) {
  }
  public void setAsciiStream(String parameterName, InputStream stream, int length) {
  }
  public void setAsciiStream(String parameterName, InputStream stream, long length) {
  }
  public void setBigDecimal(String parameterName, BigDecimal value) {
  }
  public void setBinaryStream(String parameterName, InputStream stream) {
  }
  public void setBinaryStream(String parameterName, InputStream stream, int length) {
  }
  public void setBinaryStream(String parameterName, InputStream stream, long length) {
  }
  public void setBlob(String parameterName, Blob value) {
  }
  public void setBlob(String parameterName, InputStream stream) {
  }
  public void setBlob(String parameterName, InputStream stream, long length) {
  }
  public void setBoolean(String parameterName, boolean value) {
  }
  public void setByte(String parameterName, byte value) {
  }
  public void setBytes(String parameterName, byte[] value) {
  }
  public void setCharacterStream(String parameterName, Reader reader) {
  }
  public void setCharacterStream(String parameterName, Reader reader, int length) {
  }
  public void setCharacterStream(String parameterName, Reader reader, long length) {
  }
  public void setClob(String parameterName, Clob value) {
  }
  public void setClob(String parameterName, Reader reader) {
  }
  public void setClob(String parameterName, Reader reader, long length) {
  }
  /**
   * Date, time and timestamp values set by name are dropped too, with or without a Calendar.
   */
  public void setDate(String parameterName, Date value) {
  }
  public void setDate(String parameterName, Date value, Calendar cal) {
  }
  public void setDouble(String parameterName, double value) {
  }
  public void setFloat(String parameterName, float value) {
  }
  public void setInt(String parameterName, int value) {
  }
  public void setLong(String parameterName, long value) {
  }
  public void setNCharacterStream(String parameterName, Reader reader) {
  }
  public void setNCharacterStream(String parameterName, Reader reader, long length) {
  }
  public void setNClob(String parameterName, NClob value) {
  }
  public void setNClob(String parameterName, Reader reader) {
  }
  public void setNClob(String parameterName, Reader reader, long length) {
  }
  public void setNString(String parameterName, String value) {
  }
  /**
   * setNull by name marks nothing as null.
   */
  public void setNull(String parameterName, int sqlType) {
  }
  public void setNull(String parameterName, int sqlType, String typeName) {
  }
  public void setObject(String parameterName, Object value) {
  }
  public void setObject(String parameterName, Object value, int targetSqlType) {
  }
  public void setObject(String parameterName, Object value, int targetSqlType, int scale) {
  }
  public void setRowId(String parameterName, RowId value) {
  }
  public void setSQLXML(String parameterName, SQLXML value) {
  }
  public void setShort(String parameterName, short value) {
  }
  public void setString(String parameterName, String value) {
  }
  public void setTime(String parameterName, Time value) {
  }
  public void setTime(String parameterName, Time value, Calendar cal) {
  }
  public void setTimestamp(String parameterName, Timestamp value) {
  }
  public void setTimestamp(String parameterName, Timestamp value, Calendar cal) {
  }
  public void setURL(String parameterName, URL value) {
  }
  /**
   * JdbcPreparedStatement prepares the exec text. This class keeps its own references to that text
   * and to the protocol.
   */
  public ProcedureStatement(ProtocolConnection protocol, String sql, JdbcConnection conn) throws SQLException {
    super(protocol, sql, conn);
    this.procedureSql = sql;
    this.protocol = protocol;
  }
}

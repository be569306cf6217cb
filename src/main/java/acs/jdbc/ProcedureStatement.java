package acs.jdbc;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 * A callable statement with input parameters only. Every output getter throws.
 */
class ProcedureStatement extends JdbcPreparedStatement
  implements CallableStatement
{
  private String noOutputMessage = "No output parameters";
  Vector outputParams;
  String procedureSql;
  ProtocolConnection protocol;

  // Turns "{[?=] call name...}" into "exec name...".
  public static String toExecSyntax(String sql)
    throws SQLException
  {
    String error = "Incorrect syntax for procedure call";

    sql = sql.trim();
    String sql2 = sql;

    int length = sql.length();

    // Text that does not start with '{' is returned unchanged after trimming.
    if ((length > 0) && (sql.charAt(0) == '{')) {
      if (sql.charAt(length - 1) != '}') {
        throw new SQLException(error);
      }
      sql = sql.substring(1, length - 1);

      sql = sql.trim();

      // The test uses the original length, not the length after trimming. A leading "?" must be
      // followed by "=".
      if ((length - 2 > 0) && (sql.charAt(0) == '?')) {
        sql2 = sql.substring(1, sql.length());
        sql = sql2.trim();

        if ((length - 2 > 0) && (sql.charAt(0) == '=')) {
          sql = sql.substring(1, sql.length());
        }
        else {
          throw new SQLException(error);
        }
      }

      // The keyword must be exactly "call" in any case, followed by a single space at index 4. For
      // example, "{?= CALL p(?)}" becomes "exec p(?)".
      if ((sql.length() > 4) && (sql.charAt(4) == ' ')) {
        String word = sql.substring(0, 4);
        word = word.toLowerCase();

        if (!word.equals("call")) {
          throw new SQLException(error);
        }
        sql2 = "exec " + sql.substring(5, sql.length());
      }
      else {
        throw new SQLException(error);
      }
    }

    return sql2;
  }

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
   * This always returns true, since no output value is ever read.
   */
  public boolean wasNull() throws SQLException {
    return true;
  }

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

  public BigDecimal getBigDecimal(int parameterIndex) {
    return null;
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) {
  }

  public Date getDate(int parameterIndex, Calendar cal) {
    return null;
  }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) {
  }

  public Time getTime(int parameterIndex, Calendar cal) {
    return null;
  }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) {
    return null;
  }
  public ProcedureStatement(ProtocolConnection protocol, String sql, JdbcConnection conn) throws SQLException {
    super(protocol, sql, conn);
    this.procedureSql = sql;
    this.protocol = protocol;
  }
}

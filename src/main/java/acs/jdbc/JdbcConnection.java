/*
 * Presents a JDBC Connection backed by several ProtocolConnection logins that all use this
 * object's connection parameters. The constructor logs in primaryProtocol and stores it first in
 * protocols. Statement factories then draw a protocol from getFreeProtocol, which hands out the
 * primary once, opens new logins until fifteen exist, and then cycles through them with
 * protocolIndex. autoCommit and isolationLevel live here; changes are pushed to every listed
 * protocol and copied into each new one. commit, rollback and close walk the whole list. Once
 * closed, most methods throw, and features this class does not provide throw SQLException.
 */
package acs.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

public class JdbcConnection
  implements Connection
{
  /**
   * Prefix for each Driver.logMessage line, followed by the method name in brackets.
   */
  private String label;
  /**
   * Login arguments kept from the constructor, so each extra protocol connects with exactly the
   * same values as the primary one.
   */
  protected int programMinorVersion;
  protected int programMajorVersion;
  protected int protocolMinorVersion;
  protected int protocolMajorVersion;
  protected String dbLibraryName;
  protected String serverName;
  protected String applicationName;
  protected String hostProcessName;
  protected String databaseLanguage;
  protected String userPassword;
  protected String userName;
  protected String databasePassword;
  protected String databaseName;
  protected String mdwPath;
  protected int port;
  protected String host;
  /**
   * Protocols opened through connect, with the primary at index 0. Settings, commit, rollback and
   * close iterate this list, but protocols from openSharedProtocol are never added to it.
   */
  Vector protocols;
  /**
   * Starts at TRANSACTION_READ_COMMITTED. setTransactionIsolation stores only READ_UNCOMMITTED or
   * READ_COMMITTED.
   */
  private int isolationLevel;
  private String catalog;
  /**
   * False until getFreeProtocol hands out primaryProtocol, which is already in protocols and is
   * not connected again.
   */
  private boolean firstProtocolUsed;
  /**
   * True before the constructor's login succeeds and after close. Guarded methods throw while it
   * is set.
   */
  private boolean closed;
  private boolean autoCommit;
  private boolean readOnly = false;
  /**
   * Taken from the primary login in the constructor and handed to every caller of getMetaData.
   */
  private AccessDatabaseMetaData metaData;
  private ProtocolConnection primaryProtocol;

  /**
   * Counts hand-outs from getFreeProtocol. Once the pool is full, its value modulo 15 picks the
   * protocol, and createStatement passes it to setRefCount.
   */
  int protocolIndex;

  /**
   * Upper bound on pooled logins, and also the modulus of the round-robin pick.
   */
  static final int maxProtocols = 15;

  public void setTransactionIsolation(int level)
    throws SQLException
  {
    Driver.logMessage(this.label + "[setTransactionIsolation]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }

    // All four standard levels pass this check, but the two stronger ones are refused below.
    // Anything else, TRANSACTION_NONE included, gets the invalid-argument error.
    if ((level == TRANSACTION_READ_UNCOMMITTED) || (level == TRANSACTION_READ_COMMITTED) || (level == TRANSACTION_REPEATABLE_READ) || (level == TRANSACTION_SERIALIZABLE))
    {
      if ((level == TRANSACTION_REPEATABLE_READ) || (level == TRANSACTION_SERIALIZABLE)) {
        throw new SQLException("Neither the isolation level or a strengthening of it can be supported. ");
      }
      this.isolationLevel = level;

      // Protocols opened later take the level from isolationLevel in getFreeProtocol or
      // openSharedProtocol.
      Enumeration en = this.protocols.elements();

      while (en.hasMoreElements()) {
        ProtocolConnection protocol = (ProtocolConnection)en.nextElement();
        protocol.isolationLevel = level;
      }
    }
    else
    {
      throw new SQLException("Invalid arguement value. ");
    }
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    Driver.logMessage(this.label + "[setReadOnly]");
    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    this.readOnly = readOnly;
  }

  public void setCatalog(String catalog) throws SQLException { Driver.logMessage(this.label + "[setCatalog]");

    // Switching catalog is refused even on an open connection, so getCatalog keeps returning the
    // database name.
    throw new SQLException("Connection object does not support this function !");
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    Driver.logMessage(this.label + "[setAutoCommit]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }

    this.autoCommit = autoCommit;

    // Protocols opened later take autoCommit from this connection when they are created.
    Enumeration en = this.protocols.elements();

    while (en.hasMoreElements()) {
      ProtocolConnection protocol = (ProtocolConnection)en.nextElement();
      protocol.autoCommit = autoCommit;
    }
  }

  public void rollback() throws SQLException {
    Driver.logMessage(this.label + "[rollback]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }

    // Under autoCommit there is no open transaction, so rollback does nothing.
    if (this.autoCommit) {
      return;
    }
    Enumeration en = this.protocols.elements();

    while (en.hasMoreElements()) {
      ProtocolConnection protocol = (ProtocolConnection)en.nextElement();
      protocol.sendStatement("ROLLBACK");
      // Clearing transactionLost means the next commit no longer refuses this protocol over a
      // transaction that has been rolled back.
      protocol.transactionLost = false;
    }
  }

  public PreparedStatement prepareStatement(String sql)
    throws SQLException
  {
    Driver.logMessage(this.label + "[prepareStatement]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    try
    {
      // Any failure, whether in finding a protocol or in building the statement, surfaces only as
      // this generic message.
      return new JdbcPreparedStatement(getFreeProtocol(), sql, this);
    } catch (Exception ex) {
      throw new SQLException("Create prepared statement failed");
    }
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    Driver.logMessage(this.label + "[prepareCall]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    // Escape syntax is rewritten before preparing, so {call p(?)} becomes exec p(?). A syntax
    // error from toExecSyntax propagates unchanged.
    String sql2 = ProcedureStatement.toExecSyntax(sql);
    return new ProcedureStatement(getFreeProtocol(), sql2, this);
  }

  public String nativeSQL(String sql) throws SQLException {
    Driver.logMessage(this.label + "[nativeSQL]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    // No translation is done, and the text goes back as given.
    return sql;
  }

  public boolean isReadOnly() throws SQLException {
    Driver.logMessage(this.label + "[isReadOnly]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    return this.readOnly;
  }

  public boolean isClosed() throws SQLException {
    return this.closed;
  }

  public SQLWarning getWarnings() throws SQLException {
    Driver.logMessage(this.label + "[getWarnings]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }

    // No warnings are collected, so an open connection always returns null.
    return null;
  }

  public int getTransactionIsolation()
    throws SQLException
  {
    Driver.logMessage(this.label + "[getTransactionIsolation]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    // While autoCommit is on, the level reads as TRANSACTION_NONE. The stored level shows again
    // once autoCommit is turned off.
    if (this.autoCommit) {
      return TRANSACTION_NONE;
    }
    return this.isolationLevel;
  }

  public DatabaseMetaData getMetaData()
    throws SQLException
  {
    Driver.logMessage(this.label + "[getMetaData]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    // One metadata object serves every call and is pointed at this connection again each time.
    this.metaData.setJdbcConnection(this);
    return this.metaData;
  }

  public String getCatalog() throws SQLException
  {
    // Unlike most getters this one does not log. It returns the database name set at login.
    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    return this.catalog;
  }

  public boolean getAutoCommit() throws SQLException {
    Driver.logMessage(this.label + "[getAutoCommit]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }
    return this.autoCommit;
  }

  public Statement createMetaDataStatement() throws SQLException {
    if (this.closed) {
      throw new SQLException("Invalid Connection object ! ");
    }
    try
    {
      // If opening a protocol fails, no statement is built and the failure is reported below.
      ProtocolConnection pc = openSharedProtocol();

      // The protocol comes from openSharedProtocol rather than the pool. It is not in protocols,
      // so commit, rollback and close never reach it, and protocolIndex does not advance.
      return new JdbcStatement(pc, this);
    } catch (Exception ex) {
      throw new SQLException("Create statement failed! " + ex.getMessage());
    }
  }
  public Statement createStatement() throws SQLException {
    Driver.logMessage(this.label + "[createStatement]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object ! ");
    }
    try
    {
      ProtocolConnection pc = null;
      try {
        // One retry after 150 ms covers a login that fails once. A second failure falls to the
        // catch below.
        pc = getFreeProtocol();
      }
      catch (SQLException firstAttemptFailure)
      {
        Thread.sleep(150L);
        pc = getFreeProtocol();
      }
      JdbcStatement stmt = new JdbcStatement(pc, this);

      // getFreeProtocol has already advanced protocolIndex, so on a fresh connection the first
      // statement receives 1.
      stmt.setRefCount(this.protocolIndex);
      Thread.sleep(5L);

      return stmt;
    } catch (Exception ex) {
      // Also catches InterruptedException from either sleep and reports it as this SQLException.
      throw new SQLException("Create statement failed! " + ex.getMessage());
    }
  }

  // Opens an extra protocol object that shares the primary protocol's streams.
  private ProtocolConnection openSharedProtocol() throws SQLException
  {
    try {
      ProtocolConnection pc = new ProtocolConnection();
      // Connects over the primary protocol's input and output streams, so it depends on
      // primaryProtocol, which close sets to null. The closed check in createMetaDataStatement
      // runs before this point.
      if (pc.connectWithStreams(this.host, this.port, this.databaseName, this.mdwPath, this.databasePassword, this.userName, this.userPassword, this.databaseLanguage, this.hostProcessName, this.applicationName, this.serverName, this.dbLibraryName, this.protocolMajorVersion, this.protocolMinorVersion, this.programMajorVersion, this.programMinorVersion, this.primaryProtocol.inputStream, this.primaryProtocol.outputStream))
      {
        pc.autoCommit = this.autoCommit;
        pc.isolationLevel = this.isolationLevel;
        return pc;
      }

      // This exception is caught just below, so the caller sees it wrapped as "Error finding a
      // free protocol object. Cannot establish connection.[getFreeProtocol]".
      throw new SQLException("Cannot establish connection.[getFreeProtocol]");
    }
    catch (Exception ex) {
      throw new SQLException("Error finding a free protocol object. " + ex.getMessage()); }
  }

  // Hands out the first protocol once, then opens new ones until 15 exist, then cycles through them.
  private ProtocolConnection getFreeProtocol()
    throws SQLException
  {
    // The primary login counts as the first pool member, so the first caller gets it without a new
    // connect.
    if (!this.firstProtocolUsed) {
      this.firstProtocolUsed = true;
      this.protocolIndex += 1;
      return this.primaryProtocol;
    }

    // Once the pool is full it works round robin. The primary goes out at index 1 and fourteen new
    // logins at 2 to 15. The next call raises the index to 16 and returns element 16 % 15 = 1, and
    // the primary at element 0 comes back at index 30.
    if (this.protocols.size() >= maxProtocols) {
      this.protocolIndex += 1;
      return (ProtocolConnection)this.protocols.elementAt(this.protocolIndex % maxProtocols);
    }

    try {
      // Each new pool member is kept in protocols; primaryProtocol stays the first login.
      ProtocolConnection pc = new ProtocolConnection();
      // Uses the same arguments as the constructor's login. A false return becomes the exception
      // below.
      if (pc.connect(this.host, this.port, this.databaseName, this.mdwPath, this.databasePassword, this.userName, this.userPassword, this.databaseLanguage, this.hostProcessName, this.applicationName, this.serverName, this.dbLibraryName, this.protocolMajorVersion, this.protocolMinorVersion, this.programMajorVersion, this.programMinorVersion))
      {
        pc.autoCommit = this.autoCommit;
        pc.isolationLevel = this.isolationLevel;

        // Added and counted only after a successful login, so a failed connect leaves the pool
        // size and index unchanged.
        this.protocols.addElement(pc);
        this.protocolIndex += 1;
        return pc;
      }
      throw new SQLException("Cannot establish connection.[getFreeProtocol]");
    }
    catch (Exception ex) {
      throw new SQLException("Error finding a free protocol object. " + ex.getMessage());
    }
  }

  public void commit() throws SQLException {
    Driver.logMessage(this.label + "[commit]");

    if (this.closed) {
      throw new SQLException("Invalid Connection object !");
    }

    // Nothing is pending under autoCommit, so commit returns without contacting any protocol.
    if (this.autoCommit) {
      return;
    }
    Enumeration en = this.protocols.elements();

    while (en.hasMoreElements()) {
      ProtocolConnection protocol = (ProtocolConnection)en.nextElement();
      // Stops at the first protocol whose transaction was lost or whose COMMIT fails. Protocols
      // earlier in the list have already committed and later ones are not reached. A lost
      // transaction skips sending COMMIT on that protocol.
      if (protocol.transactionLost || !protocol.sendStatement("COMMIT"))
        throw new SQLException("Cannot commit the transaction");
    }
  }

  public void close() throws SQLException {
    Driver.logMessage(this.label + "[close]");

    // Closing twice is harmless, because the second call only logs.
    if (this.closed) {
      return;
    }

    // Every pool entry is disconnected, the first login among them.
    Enumeration en = this.protocols.elements();

    while (en.hasMoreElements()) {
      ProtocolConnection protocol = (ProtocolConnection)en.nextElement();
      protocol.disconnect();
    }
    // primaryProtocol was disconnected in the loop as element 0. Dropping the reference and
    // clearing the list leaves nothing to reuse.
    this.primaryProtocol = null;
    this.protocols.removeAllElements();

    this.protocolIndex = 0;

    this.catalog = null;
    // Set last, so from now on every guarded method throws and isValid reports false.
    this.closed = true;
  }

  public void clearWarnings() throws SQLException {
    Driver.logMessage(this.label + "[clearWarnings]");

    if (this.closed)
      throw new SQLException("Invalid Connection object !");
  }

  public JdbcConnection(String host, int port, String databaseName, String mdwPath, String databasePassword, String userName, String userPassword, String databaseLanguage, String hostProcessName, String applicationName, String serverName, String dbLibraryName, int protocolMajorVersion, int protocolMinorVersion, int programMajorVersion, int programMinorVersion)
    throws SQLException
  {
    // closed stays true until the primary login succeeds.
    this.autoCommit = true;
    this.closed = true;
    this.firstProtocolUsed = false;

    this.isolationLevel = TRANSACTION_READ_COMMITTED;
    this.protocols = new Vector();

    this.label = "Connection";

    this.host = host;
    this.port = port;
    this.databaseName = databaseName;
    this.mdwPath = mdwPath;
    this.databasePassword = databasePassword;
    this.userName = userName;
    this.userPassword = userPassword;
    this.databaseLanguage = databaseLanguage;
    this.hostProcessName = hostProcessName;
    this.applicationName = applicationName;
    this.serverName = serverName;
    this.dbLibraryName = dbLibraryName;
    this.protocolMajorVersion = protocolMajorVersion;
    this.protocolMinorVersion = protocolMinorVersion;
    this.programMajorVersion = programMajorVersion;
    this.programMinorVersion = programMinorVersion;

    this.primaryProtocol = new ProtocolConnection();
    // On success the primary becomes pool element 0. On failure the constructor throws, so no
    // object reaches the caller.
    if (this.primaryProtocol.connect(host, port, databaseName, mdwPath, databasePassword, userName, userPassword, databaseLanguage, hostProcessName, applicationName, serverName, dbLibraryName, protocolMajorVersion, protocolMinorVersion, programMajorVersion, programMinorVersion))
    {
      this.closed = false;
      this.catalog = databaseName;
      this.firstProtocolUsed = false;
      // The primary's metadata is cast to AccessDatabaseMetaData; a different type would raise
      // ClassCastException here.
      this.metaData = ((AccessDatabaseMetaData)this.primaryProtocol.getMetaData());
      this.protocols.addElement(this.primaryProtocol);
    } else {
      this.closed = true;
      this.catalog = "";
      throw new SQLException("Attempt to connect to database failed");
    }
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    // Result set type, concurrency and holdability are ignored by every overload here, and the
    // plain method does all the work.
    return prepareCall(sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return prepareStatement(sql);
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return createStatement();
  }
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return createStatement();
  }
  /**
   * Requests for generated keys and column selections are ignored too.
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return prepareStatement(sql);
  }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return prepareStatement(sql);
  }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return prepareStatement(sql);
  }
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return prepareStatement(sql);
  }
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return prepareCall(sql);
  }
  /**
   * The timeout is not used. Validity only reflects whether close has run.
   */
  public boolean isValid(int timeout) throws SQLException {
    return !this.closed;
  }
  /**
   * Type maps, holdability, savepoints, large objects, client info, schemas, timeouts and wrapping
   * all throw on any call, open or closed.
   */
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public int getHoldability() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void setHoldability(int holdability) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Savepoint setSavepoint() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Savepoint setSavepoint(String name) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void rollback(Savepoint savepoint) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Clob createClob() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Blob createBlob() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public NClob createNClob() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public SQLXML createSQLXML() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public Properties getClientInfo() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public String getClientInfo(String name) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  /**
   * By its interface signature, setClientInfo must throw SQLClientInfoException. The null map
   * gives no per-property failure details.
   */
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new SQLClientInfoException("Connection object does not support this function !", null);
  }
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    throw new SQLClientInfoException("Connection object does not support this function !", null);
  }
  public String getSchema() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void setSchema(String schema) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void abort(Executor executor) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public int getNetworkTimeout() throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLException("Connection object does not support this function !");
  }
}

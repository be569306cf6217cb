/*
 * Answers JDBC DatabaseMetaData questions in three ways: fixed constants, values unpacked from the
 * metadata byte array given to a constructor, and result sets fetched by sending a request through
 * a metadata statement obtained from jdbcConnection. The byte-backed getters need only the array.
 * getUserName, getURL and every query-backed getter dereference jdbcConnection, so
 * setJdbcConnection must run before any of them. A few answers switch on the static
 * Driver.urlMode, which every instance shares, so a change of mode changes those answers for all
 * instances at once. Many getters first log their name through Driver.logMessage with a common
 * prefix, then answer.
 */
package acs.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Metadata answers for this driver: most are fixed, some are read from the server-supplied byte
 * array, and the catalog queries run through a statement from the connection. Byte layout as read
 * here: 0 stored procedures flag, 2 max GROUP BY columns, 3 max columns in table, 4 max
 * connections, 5 max cursor name length, 6 max index length, 7 read-only flag, 8 multiple result
 * sets flag, 9 multiple transactions flag, 10 non-nullable columns flag, 11 max column name
 * length, 12 max procedure name length, 13 max catalog name length, 14 max schema name length, 15
 * max table name length, 16 max tables in SELECT, 17 max user name length, 18 product name length,
 * 19 onward product name bytes. Byte 1 is never read here.
 */
public class AccessDatabaseMetaData implements DatabaseMetaData{

    /**
     * Prefix for every log message this class writes, followed by the bracketed method name,
     * giving for example "[DatabaseMetaData][getURL]".
     */
    private String logPrefix = "[DatabaseMetaData]";

    /**
     * Protocol-level connection supplied with the metadata bytes by the two-argument constructor.
     */
    ProtocolConnection connection;
    /**
     * Source of the user name, the URL parts and the metadata statements. getUserName, getURL,
     * getTypeInfo, getTables, getSchemas, getPrimaryKeys, getIndexInfo, getExportedKeys,
     * getColumns and getCatalogs all read it, so it must be set before any of these ten runs.
     */
    protected JdbcConnection jdbcConnection;


    // server-supplied flags, limits and product name read by the getters below
    protected byte metadata[];

    /**
     * Stores the array reference without copying it, and the getters index straight into it. For
     * getDatabaseProductName to succeed, the array must hold at least 19 bytes plus the name
     * length stored at byte 18.
     */
    public AccessDatabaseMetaData(ProtocolConnection connection, byte metadata[]) {

        this.metadata=metadata;
        this.connection = connection;

    }

    /**
     * This constructor leaves connection null. Any getter that goes through jdbcConnection throws
     * NullPointerException until setJdbcConnection has been called.
     */
    public AccessDatabaseMetaData(byte metadata[]) {

        // The same array-length rule as the two-argument constructor applies to the bytes kept
        // here.
        this.metadata=metadata;
    }

    /**
     * Calling this again replaces the connection, and every later query-backed call, getUserName
     * and getURL use the new one.
     */
    public void setJdbcConnection(JdbcConnection jdbcConnection){
        this.jdbcConnection=jdbcConnection;

    }


    /**
     * Fixed at 64, unlike the limits read from the metadata bytes below.
     */
    public int getMaxStatements() {
        Driver.logMessage(logPrefix + "[getMaxStatements]");
        return 64;
    }


     /**
      * Fixed at 255, whereas the per-table column limit comes from byte 3.
      */
     public int getMaxColumnsInSelect() {
        Driver.logMessage(logPrefix + "[getMaxColumnsInSelect]");
        return 255;
     }


     public boolean supportsCoreSQLGrammar() {

        return true;
     }

     /**
      * Comma-separated with no trailing comma. The pieces are compile-time constants, so the
      * concatenation is folded into one string and the same instance is returned on each call.
      */
     public String getNumericFunctions() {

        return (           "ABS,"+
                    "ACOS,"+
                    "ALL,"+
                    "AND,"+
                    "ANY,"+
                    "ASCII,"+
                    "ASIN,"+
                    "ATAN,"+
                    "ATN2,"+
                    "AVG,"+
                    "CAST,"+
                    "CEILING,"+
                    "CONVERT,"+
                    "COS," +
                    "COT," +
                    "COUNT," +
                    "DEGREES," +
                    "EXP," +
                    "FLOOR," +
                    "LOG," +
                    "LOG10," +
                    "PI," +
                    "POWER," +
                    "RADIANS," +
                    "RAND," +
                    "ROUND," +
                    "SIGN," +
                    "SIN,"+
                    "SQRT," +
                    "SQUARE," +
                    "TAN");
     }

    public boolean usesLocalFiles() throws SQLException {

        return false;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    /**
     * True for TRANSACTION_NONE, TRANSACTION_READ_UNCOMMITTED and TRANSACTION_READ_COMMITTED.
     * TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE and any other int give false.
     * READ_COMMITTED, the level getDefaultTransactionIsolation reports, is inside the accepted
     * set.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {

       if (level==Connection.TRANSACTION_NONE ||

           level==Connection.TRANSACTION_READ_UNCOMMITTED||
           level==Connection.TRANSACTION_READ_COMMITTED){

            return true;
       }

       return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
        }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsStoredProcedures() throws SQLException {
         // Masking with 0xff reads the byte as 0..255, and only the value 1 yields true. A byte of
         // 0, 2 or 255 all yield false. Every byte-backed flag getter below uses this same rule.
         if((metadata[0]&0xff)==1)
            return true;
        else
            return false;
    }

    public boolean supportsSelectForUpdate() throws SQLException {

        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return true;
    }

    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        // Byte 10 uses the only-1-is-true rule.
        if((metadata[10]&0xff)==1)
            return true;
        else
            return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        // Byte 9 uses the same rule. A server that sends 1 here makes this report true while
        // supportsTransactions stays fixed at true either way.
        if((metadata[9]&0xff)==1)
            return true;
        else
            return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        // Byte 8 uses the only-1-is-true rule. The separate supportsMultipleOpenResults further
        // down is fixed at false and does not read this byte.
        if((metadata[8]&0xff)==1)
            return true;
        else
            return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {

        return true;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {

        return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
         return true;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
            return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    /**
     * Answers false for every pair of type codes, matching the no-argument supportsConvert.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {

        return false;
    }

    public boolean supportsConvert() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean isReadOnly() throws SQLException {

        // A byte of 1 reports the connection as read-only. Any other value, including 0, reports
        // it as writable.
        if((metadata[7]&0xff)==1)
            return true;
        else
            return false;
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    /**
     * Returns null instead of a result set, as getTableTypes, getTablePrivileges, getProcedures,
     * getProcedureColumns, getImportedKeys and getCrossReference also do. Callers of these must
     * test for null before use.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {

        Driver.logMessage(logPrefix + "[getVersionColumns]");
        return null;
    }

    public String getUserName() throws SQLException {

        Driver.logMessage(logPrefix + "[getUserName]");

        // Reads jdbcConnection's userName field directly, so the answer is whatever that field
        // holds at the moment of the call.
        return jdbcConnection.userName;
    }

    public String getURL() throws SQLException {
        // simple url rebuilder
        Driver.logMessage(logPrefix + "[getURL]");

        // The mdw path is appended after ';' only when it is non-null. For example, host h, port
        // 1, database d and mdw path u give "jdbc:atinav:h:1:d;u", and a null mdw path gives
        // "jdbc:atinav:h:1:d".
        String mdwSuffix = (jdbcConnection.mdwPath==null)?"":(";"+jdbcConnection.mdwPath);
        return "jdbc:atinav:"+jdbcConnection.host+":"+jdbcConnection.port+":"+jdbcConnection.databaseName+mdwSuffix;
    }

    public ResultSet getTypeInfo() throws SQLException {
        Driver.logMessage(logPrefix + "[getTypeInfo]");
        // The request is a bare tag with nothing after the '#'. getPrimaryKeys, getIndexInfo and
        // getExportedKeys, by contrast, append a table name there.
        String sql = "GETTYPEINF_22#";
        // Each query-backed getter takes its statement from createMetaDataStatement, runs the
        // request through executeInternal with true, and returns the buffered result set.
        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();
    }

    public String getTimeDateFunctions() throws SQLException {
        Driver.logMessage(logPrefix + "[getTimeDateFunctions]");
        // An empty string advertises no time or date functions.
        return "";
    }

    public ResultSet getTableTypes() throws SQLException {
        Driver.logMessage(logPrefix + "[getTableTypes]");

        return null;

    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        Driver.logMessage(logPrefix + "[getTables]");
        // Will return a subset of the msysObjects table

        if(tableNamePattern==null)tableNamePattern="%";
        // quotes in the pattern are doubled so it stays inside the string literal
        String sql = "SELECT 'DEFAULT' as TABLE_CAT ," +
                "'DEFAULT' as TABLE_SCHEM,MSysObjects.Name as TABLE_NAME, 'TABLE' as " +
                "TABLE_TYPE ,'' as REMARKS FROM MsysObjects WHERE (Left$([Name],1)<>\"~" +
                "\") AND (Left$([Name],4) <> \"Msys\") AND (MSysObjects.Type)=1 AND (MSys" +
                "Objects.Name) LIKE \""+tableNamePattern.replace("\"", "\"\"")+"\" ORDER BY MSysObjects.Name";

        // The query keeps MSysObjects rows with Type 1 whose Name starts with neither "~" nor
        // "Msys", matches Name against the pattern with LIKE, and orders by name. A pattern Ord"x
        // is sent as LIKE "Ord""x". Each row carries catalog and schema 'DEFAULT', type 'TABLE'
        // and empty REMARKS.
        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();

    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {


        Driver.logMessage(logPrefix + "[getTablePrivileges]");

        return null;
    }

    public String getSystemFunctions() throws SQLException {

        Driver.logMessage(logPrefix + "[getSystemFunctions]");
        // An empty string advertises no system functions.
        return "";
    }

    public String getStringFunctions() throws SQLException {
        Driver.logMessage(logPrefix + "[getStringFunctions]");

        // Comma-separated, with no trailing comma, in the same form as getNumericFunctions.
        return "ASC,CHR,LEFT,LEN,LCASE,LTRIM,MID,NCHAR,RIGHT,RTRIM,SPACE,STR,UCASE";
    }

    public String getSQLKeywords() throws SQLException {
        Driver.logMessage(logPrefix + "[getSQLKeywords]");

        // Space-separated keywords assembled from compile-time constant pieces into one fixed
        // string.
        return "ALL ALTER AND ANY AS ASC "+
                "AVG BETWEEN BINARY BY BYTE CHAR COLUMN COMMIT CONTAINS COUNT "+
                "CREATE DATE DELETE DESC DISTINCT DOUBLE DROP EXEC EXECUTE FROM GOTO "+
                "GROUP GUID HAVING IDENTITY IN INDEX INNER INSERT INT INTEGER JOIN KEY "+
                "LEFT LIKE LONG MAX MEMO MIN NOT NULL NUMERIC OFF ON OR ORDER "+
                "OUTER PRIMARY PROC PROCEDURE RESTORE RIGHT SELECT SET SINGLE SMALLINT STRING "+
                "SUM TABLE TEXT TIME TIMESTAMP TO TOP UNION UNIQUE UPDATE VALUES VARBINARY "+
                "VARCHAR WHERE WITH YESNO";
    }

    public String getSearchStringEscape() throws SQLException {

        Driver.logMessage(logPrefix + "[getSearchStringEscape]");
        // An empty string is returned, so no escape character is advertised for LIKE patterns
        // passed to these getters.
        return "";
    }

    public String getSchemaTerm() throws SQLException {
        Driver.logMessage(logPrefix + "[getSchemaTerm]");
        return "";
    }

    public ResultSet getSchemas() throws SQLException {
        Driver.logMessage(logPrefix + "[getSchemas]");
        // Yields at most one row, holding the constant 'DEFAULT' that getTables also puts in
        // TABLE_SCHEM. The row appears only when MsysObjects has at least one row.
        String sql = "SELECT top 1 'DEFAULT' as TABLE_SCHEM FROM MsysObjects";

        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();
    }

    public String getProcedureTerm() throws SQLException {

        Driver.logMessage(logPrefix + "[getProcedureTerm]");
        // The only non-empty term this class returns. getSchemaTerm and getCatalogTerm return
        // empty strings.
        return "Stored Procedure";

    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {

        Driver.logMessage(logPrefix + "[getProcedures]");
        return null;
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {

        Driver.logMessage(logPrefix + "[getProcedureColumns]");

                return null;
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {

        Driver.logMessage(logPrefix + "[getPrimaryKeys]");
        // The table name follows the '#' exactly as passed, and catalog and schema are not sent.
        // For table Orders the request is "GETPRIMARY_28#Orders".
        String sql = "GETPRIMARY_28#"+table;
        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();
    }

    public int getMaxUserNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxUserNameLength]");
        // Byte 17 read unsigned, so a stored byte of -1 reads as 255. Every array-backed limit is
        // therefore in the range 0..255.
        return metadata[17]&0xff;
    }

    public int getMaxTablesInSelect() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxTablesInSelect]");
        // Byte 16 read unsigned, range 0..255.
        return metadata[16]&0xff;
    }

    public int getMaxTableNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxTableNameLength]");
        // Byte 15 read unsigned, range 0..255.
        return metadata[15]&0xff;
    }

    public int getMaxStatementLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxStatementLength]");
        // Not read from the server bytes; 0 means no limit or unknown.
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxSchemaNameLength]");
        return metadata[14]&0xff;
    }

    public int getMaxRowSize() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxRowSize]");
        // Fixed at 0 like getMaxStatementLength. getMaxColumnsInOrderBy, getMaxColumnsInIndex,
        // getMaxCharLiteralLength and getMaxBinaryLiteralLength below are also fixed at 0 rather
        // than read from the bytes.
        return 0;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxProcedureNameLength]");
        return metadata[12]&0xff;
    }

    public int getMaxIndexLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxIndexLength]");
        // Byte 6 read unsigned, range 0..255.
        return metadata[6]&0xff;
    }

    public int getMaxCursorNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxCursorNameLength]");
        return metadata[5]&0xff;
    }

    public int getMaxConnections() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxConnections]");
        // Byte 4 read unsigned. A zero byte reports 0, which under JDBC means no limit or unknown.
        return metadata[4]&0xff;
    }

    public int getMaxColumnsInTable() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxColumnsInTable]");
        // Byte 3 read unsigned, so the per-table column limit can be 0..255, while
        // getMaxColumnsInSelect is fixed at 255.
        return metadata[3]&0xff;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxColumnsInOrderBy]");
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxColumnsInIndex]");
        return 0;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxColumnsInGroupBy]");
        // Byte 2 read unsigned, while getMaxColumnsInOrderBy and getMaxColumnsInIndex are fixed at
        // 0.
        return metadata[2]&0xff;
    }

    public int getMaxColumnNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxColumnNameLength]");
        // Byte 11 read unsigned, range 0..255.
        return metadata[11]&0xff;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxCharLiteralLength]");
        return 0;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxCatalogNameLength]");
        // Byte 13 read unsigned, although getCatalogTerm and getCatalogSeparator report empty
        // strings.
        return metadata[13]&0xff;
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        Driver.logMessage(logPrefix + "[getMaxBinaryLiteralLength]");
        return 0;
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {

        Driver.logMessage(logPrefix + "[getIndexInfo]");
        // unique and approximate are not sent. Only the table name travels in the request, so for
        // Orders it is "GETINDEXES_12#Orders" whichever flags are passed.
        String sql = "GETINDEXES_12#"+table;
        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        Driver.logMessage(logPrefix + "[getImportedKeys]");
        return null;
    }

    public String getIdentifierQuoteString() throws SQLException {

        Driver.logMessage(logPrefix + "[getIdentifierQuoteString]");
        return "";
    }

    public String getExtraNameCharacters() throws SQLException {
        Driver.logMessage(logPrefix + "[getExtraNameCharacters]");

        return "";
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {

        Driver.logMessage(logPrefix + "[getExportedKeys]");
        // A null table becomes "", so the request ends at the '#' instead of carrying the four
        // characters null that string concatenation would produce.
        if(table==null)table="";

        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal("GETFOREIGN_27#"+table, true);
        return stmt.bufferResultSet();
    }

    public String getDriverVersion() throws SQLException {
        Driver.logMessage(logPrefix + "[getDriverVersion]");
        // This text version is independent of getDriverMajorVersion and getDriverMinorVersion,
        // which each return 1.
        return "Version 1.1";
    }

    public String getDriverName() throws SQLException {
        Driver.logMessage(logPrefix + "[getDriverName]");
        return "Example JDBC Driver";
    }

    public int getDriverMinorVersion() {
        Driver.logMessage(logPrefix + "[getDriverMinorVersion]");
        return 1;
    }

    public int getDriverMajorVersion() {
        Driver.logMessage(logPrefix + "[getDriverMajorVersion]");
        return 1;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        Driver.logMessage(logPrefix + "[getDefaultTransactionIsolation]");
        // READ_COMMITTED is one of the three levels supportsTransactionIsolationLevel accepts.
        return java.sql.Connection.TRANSACTION_READ_COMMITTED;
    }

    public String getDatabaseProductName() throws SQLException {
        Driver.logMessage(logPrefix + "[getDatabaseProductName]");
        // Byte 18 holds the name length and the name starts at byte 19. With length 5, bytes 19
        // through 23 are decoded using the platform default charset. If the length runs past the
        // end of the array, the String constructor throws IndexOutOfBoundsException.
        return new String(metadata, 19, metadata[18]&0xff);
    }

    public String getDatabaseProductVersion() {
        Driver.logMessage(logPrefix + "[getDatabaseProductVersion]");
        // Returns an empty version string, while the product name comes from the metadata bytes.
        return "";
    }

    public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {

        Driver.logMessage(logPrefix + "[getCrossReference]");

        // not defined
        return null;
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        Driver.logMessage(logPrefix + "[getColumns]");

        // A null or empty table pattern becomes "%". catalog and schemaPattern are never sent.
        if(tableNamePattern==null || "".equals(tableNamePattern))
            tableNamePattern="%";
        // A null, empty or "%" column pattern is replaced by "*", so each of those three inputs
        // yields the same request.
        if(columnNamePattern==null || "".equals(columnNamePattern) || "%".equals(columnNamePattern))
            columnNamePattern="*";

        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        // The two patterns fill '#'-separated fields. getColumns(null, null, "Orders", null) sends
        // "GETCOLUMNS_04#Orders#*".
        stmt.executeInternal(
                "GETCOLUMNS_04#"+tableNamePattern+"#"+columnNamePattern, true);
        return stmt.bufferResultSet();
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {

        // not implemented

        Driver.logMessage(logPrefix + "[getColumnPrivileges]");
            // Throws for every argument set, so callers receive SQLException rather than a result
            // set or null.
            throw new SQLException("[Exception][getColumnPrivileges]");
    }

    public String getCatalogTerm() throws SQLException {
        Driver.logMessage(logPrefix + "[getCatalogTerm]");
        return "";
    }

    public String getCatalogSeparator() throws SQLException {
        Driver.logMessage(logPrefix + "[getCatalogSeparator]");
        return "";
    }

    public ResultSet getCatalogs() throws SQLException {
        Driver.logMessage(logPrefix + "[getCatalogs]");

        // Same single-row shape as getSchemas, but the column is named TABLE_CAT. It appears only
        // if MsysObjects has rows.
        String sql = "SELECT TOP 1 'DEFAULT' as TABLE_CAT FROM MsysObjects";
        JdbcStatement stmt = (JdbcStatement) jdbcConnection.createMetaDataStatement();
        stmt.executeInternal(sql, true);
        return stmt.bufferResultSet();

    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {

        Driver.logMessage(logPrefix + "[getBestRowIdentifier]");

                // Throws on every call, like getColumnPrivileges, whatever scope or nullable is
                // passed.
                throw new SQLException("[Exception][getBestRowIdentifier]");

    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {

        return true;
    }

    // the answers below depend on the driver's mode
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {

        // Only MODE_DB_PATH reports true. Every other mode, including MODE_NO_DB_PATH, reports
        // false.
        switch (Driver.urlMode) {
        case Driver.MODE_DB_PATH:
            return true;

        default:
            return false;
        }
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {

        // Both listed modes and the default branch return false, so the answer is false whatever
        // Driver.urlMode holds.
        switch (Driver.urlMode) {
        case Driver.MODE_DB_PATH:
        case Driver.MODE_NO_DB_PATH:
            return false;

        default:
            return false;
        }

    }

    public boolean allTablesAreSelectable() throws SQLException {

        // MODE_NO_DB_PATH and MODE_DB_PATH report true. Any other mode reports false.
        switch (Driver.urlMode) {
            case Driver.MODE_DB_PATH:
            case Driver.MODE_NO_DB_PATH:
                return true;

            default:
                return false;
            }
    }

    public boolean allProceduresAreCallable() throws SQLException {

        // The two listed cases fall through to default, so every mode reports false.
        switch (Driver.urlMode) {

            case Driver.MODE_DB_PATH:
            case Driver.MODE_NO_DB_PATH:
        default:
            return false;
        }

    }

       public Connection getConnection() throws SQLException {

        // Returns null. jdbcConnection is not handed out through this method.
        return null;
        }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return null;
        }

        public boolean supportsBatchUpdates() throws SQLException {

        return false;

        }

        /**
         * rsType is not examined. This and the other visibility and detection queries down to
         * deletesAreDetected answer false for every result-set type.
         */
        public boolean insertsAreDetected(int rsType) throws SQLException {

                return false;

        }

        public boolean supportsResultSetType(int type) throws SQLException {

        // Answers false for every type, since the argument is never checked.
        return false;

        }
        public boolean ownUpdatesAreVisible(int rsType) throws SQLException {

        return false;

        }

        public boolean ownDeletesAreVisible(int rsType) throws SQLException {

        return false;

        }

        public boolean ownInsertsAreVisible(int rsType) throws SQLException {
            return false;
    }

        public boolean othersUpdatesAreVisible(int rsType) throws SQLException {
                return false;
    }

        public boolean othersDeletesAreVisible(int rsType) throws SQLException {
        return false;
    }

        public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

        public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

        public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // False for every combination of type and concurrency.
        return false;
    }
        public boolean deletesAreDetected(int type) throws SQLException {
        return false;
        }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return null;
    }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return null;
    }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return null;
    }
    /**
     * Savepoints, named parameters, multiple open results, generated keys and holdability are all
     * reported as unsupported, whatever argument is given.
     */
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return false;
    }
    /**
     * Fixed at 0, like the database and JDBC version numbers and getSQLStateType that follow. None
     * of these is read from the metadata bytes.
     */
    public int getResultSetHoldability() throws SQLException {
        return 0;
    }
    public int getDatabaseMajorVersion() throws SQLException {
        return 0;
    }
    public int getDatabaseMinorVersion() throws SQLException {
        return 0;
    }
    public int getJDBCMajorVersion() throws SQLException {
        return 0;
    }
    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }
    public int getSQLStateType() throws SQLException {
        return 0;
    }
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }
    /**
     * Returns null for the row-id lifetime.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return null;
    }
    /**
     * This two-argument form returns null, while the no-argument getSchemas runs a query. The
     * answer therefore depends on which overload the caller uses.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return null;
    }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }
    public ResultSet getClientInfoProperties() throws SQLException {
        return null;
    }
    /**
     * getFunctions, getFunctionColumns and getPseudoColumns each return null for any patterns.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return null;
    }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return null;
    }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return null;
    }
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }
    /**
     * Returns null for any interface, and isWrapperFor answers false for all, so this object never
     * reports itself as wrapping anything.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
}

/*
 * Answers the JDBC database-metadata questions for one connection to the server described by a
 * ServerInfo. Driver identity values are read once in the constructor from a resource bundle, and
 * the user name and an optional escape processor come from the connection's properties. Most
 * capability methods return fixed answers. Server limits and product details are read from a
 * product-info result source that is fetched on first use and then kept in productInfo. Catalog
 * queries (tables, columns, layouts, procedures and so on) build an FmpResultSource, which the
 * subclass turns into a ResultSet through the abstract toResultSet; any FMPException is converted
 * through ErrorFactory.
 */
package app.jdbc.driver;

import app.lexer.Identifier;

import escape.EscapeProcessor;

import com.quavera.fmpdb.FMPLayoutMetaData;
import com.quavera.fmpdb.ServerInfo;
import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.jdbc.JdbcDriver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Abstract because the conversion from an FmpResultSource to a ResultSet is left to subclasses.
 * Every other answer is computed here, and each public method writes a log entry only while
 * JdbcDriver reports the log as open.
 */
public abstract class FmpDatabaseMetaData {

    /**
     * Set once in the constructor from the "driver.name" bundle key and returned unchanged by
     * getDriverName.
     */
    private String driverName;
    /**
     * Taken from the "driver.procedure" bundle key and returned by getProcedureTerm.
     */
    private String procedureTerm;
    /**
     * Kept apart so that getDriverVersion can join them with a single space.
     */
    private String
        driverVersion,
        driverBuild;
    /**
     * Parsed from bundle strings in the constructor, so a non-numeric value there makes
     * construction fail rather than any later call.
     */
    private int
        driverMajorVersion,
        driverMinorVersion;

    /**
     * Stays null when the connection has no properties or no "user" entry, and getUserName then
     * returns null.
     */
    private String userName = null;
    /**
     * Stays null unless an "escape" property is set. It is handed as is, null included, to
     * ColumnsQuery, TablesQuery and ProceduresQuery.
     */
    private EscapeProcessor escaper = null;

    /**
     * Within this class it is read only by the constructor, to get the connection properties.
     */
    protected ExtendedConnection connection;
    /**
     * Source of every server-side answer: the URL, catalogs, tables, fields, layouts, scripts and
     * the product-info row.
     */
    protected ServerInfo dbInfo;
    /**
     * Filled lazily by getServerProperty and then reused by every later server-property lookup on
     * this instance.
     */
    protected FmpResultSource productInfo = null;

    protected static final int NO_LIMIT = 0;
    /**
     * Reported as the maximum statement length and the maximum number of open statements.
     */
    protected static final int MAX_INT_LIMIT = Integer.MAX_VALUE;
    /**
     * Serves two roles: the maximum number of tables in a SELECT, and the row number that
     * getServerProperty moves to and reads from.
     */
    protected static final int ONE_VALUE = 1;

    /**
     * Reads all six bundle keys before it stores connection or dbInfo. A missing bundle or key
     * raises MissingResourceException, and a non-numeric major or minor version raises
     * NumberFormatException. Both are unchecked, so no metadata object is created in either case.
     */
    public FmpDatabaseMetaData(ExtendedConnection connection, ServerInfo dbInfo) {

        ResourceBundle bundle = ResourceBundle.getBundle("com.quavera.jdbc.JdbcDriverProperties");
        driverName = bundle.getString("driver.name");
        driverVersion = bundle.getString("driver.version");
        driverBuild = bundle.getString("driver.build");
        driverMajorVersion = Integer.parseInt(bundle.getString("driver.version.major"));
        driverMinorVersion = Integer.parseInt(bundle.getString("driver.version.minor"));
        procedureTerm = bundle.getString("driver.procedure");
        this.connection = connection;
        this.dbInfo = dbInfo;
        // A null Properties object is tolerated. It leaves both userName and escaper null.
        Properties properties = connection.getProperties();
        if (properties != null) {
            userName = properties.getProperty("user", null);
            String escape = properties.getProperty("escape", null);
            // The escaper is built from '$' together with the raw text of the "escape" property.
            // An empty value still counts as present, because only null is tested.
            if (escape != null)
                escaper = EscapeProcessor.create('$', escape);
        }
    }

    /**
     * Retrieves the driver's major version number.
     * @return v major de driver
    */
    public int getDriverMajorVersion() {

        // Every method tests the log first, so the boxed values and argument arrays for the log
        // entry are built only when logging is on.
        if (JdbcDriver.isLogOpen())
            logCall("getDriverMajorVersion", null, new Integer(driverMajorVersion));
        return driverMajorVersion;
    }

    /**
     * Retrieves the driver's minor version number.
     * @return v minor de driver
    */
    public int getDriverMinorVersion() {

        if (JdbcDriver.isLogOpen())
            logCall("getDriverMinorVersion", null, new Integer(driverMinorVersion));
        return driverMinorVersion;
    }

    /**
     * Overload for several arguments. The call logCall(name, null, result) also lands here,
     * because Java picks the more specific Object[] parameter for a bare null.
     */
    protected void logCall(String method, Object[] params, Object result) {
        JdbcDriver.writeToLog("DatabaseMetaData", method, params, result);
    }

    /**
     * Overload for a single argument, such as the isolation level in
     * supportsTransactionIsolationLevel.
     */
    protected void logCall(String method, Object param, Object result) {
        JdbcDriver.writeToLog("DatabaseMetaData", method, param, result);
    }

    /**
     * Logs a call the driver does not support and returns the error to throw for it.
     */
    protected SQLException notSupported(String method) {
        // Logs the literal text "SQLException" as the result. The error is returned, not thrown,
        // so a caller writes throw notSupported(name).
        if (JdbcDriver.isLogOpen())
            logCall(method, null, "SQLException");
        return ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Answers false while storesMixedCaseQuotedIdentifiers answers true. Under JDBC this describes
     * quoted names that are compared without regard to case but stored as written.
     */
    public boolean supportsMixedCaseQuotedIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsMixedCaseQuotedIdentifiers", null, new Boolean(false));
        return false;
    }

    /**
     * Does the database store tables in a local file?
     *
     * @return SI o NO
     * @exception SQLException
     */
    public boolean usesLocalFilePerTable()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("usesLocalFilePerTable", null, new Boolean(false));
        return false;

    }


    /**
     * Get the table index statistics.
     *
     * @exception SQLException
     */
    public ResultSet getIndexInfo(String catalog,
                        String schema,
                        String table,
                        boolean unique,
                        boolean approximate)
            throws SQLException {
        // The unique and approximate flags, the catalog and the schema are only logged. The result
        // depends on the normalized table name alone.
        try {
            if (JdbcDriver.isLogOpen())
                logCall("getIndexInfo", new Object[]{catalog, schema, table, new Boolean(unique), new Boolean(approximate)},
                        null);

            return toResultSet(new IndexInfoQuery(Identifier.normalize(table)));

        } catch(FMPException e) {
            // Rebuilds the exception with the same error code and the raw, unnormalized table name
            // as its text, so the reported error names the table the caller passed. The original
            // exception object is not passed on.
            throw ErrorFactory.fromFmpException(new FMPException(e.getErrorCode(), table));
        }
    }

    /**
     * Catalog, schema and layout are only logged. The layouts listed are those of the normalized
     * table name.
     */
    public ResultSet getLayouts(String cat,
                        String sch,
                        String table,
                        String layout)
            throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getLayouts", new Object[]{cat, sch, table, layout}, null);
            // The list comes straight from dbInfo.getLayouts and goes through toResultSet without
            // any query wrapper.
            return toResultSet(dbInfo.getLayouts(Identifier.normalize(table)));
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(new FMPException(e.getErrorCode(), table));
        }
    }

    /**
     * Returns the layout description object itself, not a ResultSet, so toResultSet plays no part
     * here.
     */
    public FMPLayoutMetaData getLayoutMetaData(String cat,
                        String sch,
                        String table,
                        String layout)
            throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getLayoutMetaData", new Object[]{cat, sch, table, layout}, null);
            return dbInfo.getLayoutMetaData(Identifier.normalize(table), Identifier.normalize(layout));
        } catch(FMPException e) {
            // The error text names both inputs as given. For example, table Orders and layout Main
            // give the text "Orders, Main".
            throw ErrorFactory.fromFmpException(new FMPException(e.getErrorCode(),
                    new StringBuffer().append(table).append(", ").append(layout).toString()));
        }
    }

    public ResultSet getColumns(String cat,
                        String sch,
                        String table,
                        String columnName)
            throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getColumns", new Object[]{cat, sch, table, columnName}, null);
            // dbInfo.getFields and ColumnsQuery receive the normalized table name, which ColumnsQuery
            // escapes once with the escaper. The columnName pattern is not applied here.
            return toResultSet(new ColumnsQuery(Identifier.normalize(table), dbInfo.getFields(Identifier.normalize(table)), escaper));
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(new FMPException(e.getErrorCode(), table));
        }
    }

    public ResultSet getBestRowIdentifier(String cat,
                        String sch,
                        String table,
                        int scope,
                        boolean nullable)
            throws SQLException {

        // None of the five arguments reaches BestRowIdQuery. They appear only in the log, so every
        // table gets the same answer.
        try {
        if (JdbcDriver.isLogOpen())
            logCall("getBestRowIdentifier", new Object[]{cat, sch, table, new Integer(scope), new Boolean(nullable)}, null);
        return toResultSet(new BestRowIdQuery());
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public ResultSet getTables(String cat,
                        String sch,
                        String tablePattern,
                        String[] types)
            throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getTables", new Object[]{cat, sch, tablePattern, types}, null);
            // The table pattern and the types array are only logged. Every name from
            // dbInfo.getTableNames is handed to TablesQuery together with the escaper.
            return toResultSet(new TablesQuery(dbInfo.getTableNames(), escaper));
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(e);
        }
    }

    public ResultSet getTypeInfo() throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getTypeInfo", null, null);
            // TypeInfoQuery takes no input from the server here, so its rows are built by that
            // class alone.
            return toResultSet(new TypeInfoQuery());
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(e);
        }
    }

    /**
     * Retrieves the driver version followed by its build.
     * @return Full name
    */
    public String getDriverVersion() throws SQLException {

        // Joins the two bundle values with a single space. For example, a version of 1.0 and a
        // build of 7 yield "1.0 7".
        String r = new StringBuffer().append(driverVersion).append(" ").append(driverBuild).toString();
        if (JdbcDriver.isLogOpen())
            logCall("getDriverVersion", null, r);
        return r;
    }

    /**
     * Does this database support the ANSI92.entry level SQL grammer?
     * @exception SQLException 
     */
    public boolean supportsANSI92EntryLevelSQL()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsANSI92EntryLevelSQL", null, new Boolean(false));
        return false;
    }

    public boolean supportsANSI92FullSQL()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsANSI92FullSQL", null, new Boolean(false));
        return false;
    }

    /**
     * Answers true together with supportsStoredProcedures, which matches getProcedures listing the
     * server's scripts.
     */
    public boolean allProceduresAreCallable()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("allProceduresAreCallable", null, new Boolean(true));

        return true;
    }

    public String getExtraNameCharacters()
            throws SQLException {

        // The doubled backslash in the literal is a Java escape for one backslash. The returned
        // text therefore holds a space followed by fifteen punctuation characters.
        String r = " .!#$';?@[\\]`{|}~";
        if (JdbcDriver.isLogOpen())
            logCall("getExtraNameCharacters", null, r);
        return r;
    }

        public boolean supportsCoreSQLGrammar()
                        throws SQLException {

                if (JdbcDriver.isLogOpen())
                        logCall("supportsCoreSQLGrammar", null, new Boolean(false));
                return false;
        }

    public boolean supportsSubqueriesInComparisons() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSubquriesInComparisons", null, new Boolean(false));

        return false;
    }

    /**
     * Data Manipulation statements only?
     * @return SI o NO
     * @exception SQLException
     */
    public boolean supportsDataManipulationTransactionsOnly()
            throws SQLException {

        // Answers true even though supportsTransactions answers false.
        if (JdbcDriver.isLogOpen())
            logCall("supportsDataManipulationTransactionsOnly", null, new Boolean(true));
        return true;
    }

    public boolean allTablesAreSelectable()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("allTablesAreSelectable", null, new Boolean(true));

        return true;
    }

    /**
     * Paired with supportsMixedCaseIdentifiers answering false. Under JDBC this means unquoted
     * names are compared without regard to case but kept in the case they were written.
     */
    public boolean storesMixedCaseIdentifiers() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesMixedCaseIdentifiers", null, new Boolean(true));
        return true;
    }

    public ResultSet getVersionColumns(String cat, String sch, String table)
            throws SQLException {
        // Logs "SQLException" as the result and then throws the same feature-not-supported error
        // that notSupported builds.
        if (JdbcDriver.isLogOpen())
            logCall("getVersionColumns", new Object[]{cat, sch, table}, "SQLException");
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean storesMixedCaseQuotedIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesMixedCaseQuotedIdentifiers", null, new Boolean(true));

        return true;
    }

    /**
     * Does the database support the ANSI92 intermediate SQL grammar. supported?
     * @return SI o NO
     * @exception SQLException
     */
    public boolean supportsANSI92IntermediateSQL() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsANSI92IntermediateSQL", null, new Boolean(false));
        return false;
    }

    public String getDatabaseProductName() throws SQLException {

        // Reads the PRODUCT_NAME column of the cached product-info row. The first such call
        // triggers the fetch from the server.
        String r = getServerProperty("PRODUCT_NAME");

        if (JdbcDriver.isLogOpen())
            logCall("getDatabaseProductName", null, r);
        return r;
    }

    public ResultSet getProcedureColumns(String cat,
                        String sch,
                        String procedure,
                        String columnName)
            throws SQLException {

        // Logs the attempt and then fails with a feature-not-supported error, whatever the
        // arguments are.
        if (JdbcDriver.isLogOpen())
            logCall("getProcedureColumns", new Object[]{cat, sch, procedure, columnName}, "SQLException");
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("nullPlusNonNullIsNull", null, new Boolean(false));
        return false;
    }

    public boolean supportsTableCorrelationNames()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsTableCorrelationNames", null, new Boolean(false));

        return false;
    }

    /**
     * Is the ability to open cursors to access a result set after. call to
     * Connection.commit supported?
     */
    public boolean supportsOpenCursorsAcrossCommit()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsOpenCursorsAcrossCommit", null, new Boolean(false));

        return false;
    }


    public boolean supportsTransactionIsolationLevel(int level)
            throws SQLException {

        // Only TRANSACTION_NONE gives true, which matches getDefaultTransactionIsolation and
        // supportsTransactions answering false. For example, TRANSACTION_READ_COMMITTED (2) gives
        // false.
        boolean result =
            (level == Connection.TRANSACTION_NONE);
        if (JdbcDriver.isLogOpen())
            logCall("supportsTransactionIsolationLevel", new Integer(level), new Boolean(result));
        return result;
    }

    /**
     * BLOBs included in the getMaxRowSize return?
     * @return SI o NO
     * @exception SQLException 
     */
    public boolean doesMaxRowSizeIncludeBlobs()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("doesMaxRowSizeIncludeBlobs", null, new Boolean(true));
        return true;
    }

    public String getSchemaTerm()
            throws SQLException {

        // Reports no schema term. This fits getSchemas throwing and every supportsSchemas method
        // answering false.
        String r = "";
        if (JdbcDriver.isLogOpen())
            logCall("getSchemaTerm", null, r);
        return r;
    }

    public boolean storesUpperCaseQuotedIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesUpperCaseQuotedIdentifiers", null, new Boolean(false));
        return false;
    }


    /**
     * Does the database support ODBC Grammer?
     */
    public boolean supportsMinimumSQLGrammar()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsMinimumSQLGrammar", null, new Boolean(false));
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCatalogsInTableDefinitions", null, new Boolean(false));
        return false;
    }

    public boolean supportsSchemasInTableDefinitions()
            throws SQLException {
        if (JdbcDriver.isLogOpen())
            logCall("supportsSchemasInTableDefinitions", null, new Boolean(false));
        return false;
    }

    public String getSearchStringEscape()
            throws SQLException {

        // Returns an empty string for the search-pattern escape. This matches
        // supportsLikeEscapeClause answering false.
        String r = "";
        if (JdbcDriver.isLogOpen())
            logCall("getSearchStringEscape", null, r);
        return r;
    }

    public boolean supportsOrderByUnrelated()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsOrderByUnrelated", null, new Boolean(true));
        return true;
    }

    public int getMaxColumnsInGroupBy()	throws SQLException {
        // Under JDBC a zero limit means no limit or an unknown limit. The same rule applies to the
        // other methods returning NO_LIMIT.
        int r = NO_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnsInGroupBy", null, new Integer(r));
        return r;
    }

    public int getMaxTablesInSelect() throws SQLException {

        // A SELECT may name one table only. This fits the join, union and subquery answers, which
        // are all false.
        int r = ONE_VALUE;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxTablesInSelect", null, new Integer(r));
        return r;
    }

    public int getMaxColumnsInSelect() throws SQLException {

        // Delegates to getMaxColumnsInTable. With logging on, one call therefore writes two
        // entries: the inner one and then this one, both with the same value.
        int r = getMaxColumnsInTable();
        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnsInSelect", null, new Integer(r));
        return r;
    }

    public boolean supportsCatalogsInDataManipulation()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCatalogsInDataManipulation", null, new Boolean(false));
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCatalogsInProcedureCalls", null, new Boolean(false));
        return false;
    }

    public boolean nullsAreSortedLow()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("nullsAreSortedLow", null, new Boolean(true));
        return true;
    }

    public boolean nullsAreSortedAtStart()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("nullsAreSortedAtStart", null, new Boolean(false));
        return false;
    }

    public String getIdentifierQuoteString() throws SQLException {

        // A single double-quote character marks delimited identifiers.
        String identQuote = "\"";
        if (JdbcDriver.isLogOpen())
            logCall("getIdentifierQuoteString", null, identQuote);
        return identQuote;
    }

    public boolean supportsSchemasInDataManipulation()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSchemasInDataManipulation", null, new Boolean(false));
        return false;
    }

    public boolean supportsMixedCaseIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsMixedCaseIdentifiers", null, new Boolean(false));
        return false;
    }

    public boolean supportsPositionedUpdate()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsPositionedUpdate", null, new Boolean(false));
        return false;
    }

    public String getCatalogSeparator()
            throws SQLException {

        try {
        // The separator is whatever dbInfo reports. A failure there is converted through
        // ErrorFactory like the other server reads.
        String result = dbInfo.getCatalogSeparator();
        if (JdbcDriver.isLogOpen())
            logCall("getCatalogSeparator", null, result);

        return result;
        } catch( FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public boolean supportsDifferentTableCorrelationNames()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsDifferentTableCorrelationNames", null, new Boolean(false));
        return false;
    }

    public boolean supportsConvert(int fromType, int toType)
            throws SQLException {

        // Both type codes are only logged. No conversion pair is ever reported as supported.
        if (JdbcDriver.isLogOpen())
            logCall("supportsConvert", new Object[]{new Integer(fromType), new Integer(toType)}, new Boolean(false));
        return false;
    }

    public boolean supportsConvert()
            throws SQLException {
        if (JdbcDriver.isLogOpen())
            logCall("supportsConvert", null, new Boolean(false));
        return false;
    }

    public ResultSet getProcedures(String cat, String sch, String procPat)
            throws SQLException {
        try {
            if (JdbcDriver.isLogOpen())
                logCall("getProcedures", new Object[]{cat, sch, procPat}, null);

            // A null schema becomes an empty string before normalization, so Identifier.normalize
            // never receives null from this path.
            if (sch == null)
                sch = "";

            // Scripts are looked up by the normalized schema argument, not by the catalog. The
            // procedure pattern is only logged and is not passed on.
            return toResultSet(new ProceduresQuery(dbInfo.getScripts(Identifier.normalize(sch)), escaper));

        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public boolean supportsLikeEscapeClause()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsLikeEscapeClause", null, new Boolean(false));
        return false;
    }

    public boolean supportsSubqueriesInIns()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSubqueriesInIns", null, new Boolean(false));
        return false;
    }

    public boolean supportsPositionedDelete()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsPositionedDelete", null, new Boolean(false));
        return false;
    }

    public ResultSet getCrossReference(
                        String pcat,
                        String psch,
                        String ptabela,
                        String fcat,
                        String fsch,
                        String ftabela)
            throws SQLException {

        // Unlike getVersionColumns, this logs a null result before throwing the
        // feature-not-supported error.
        if (JdbcDriver.isLogOpen())
            logCall("getCrossReference", new Object[]{pcat, psch, ptabela, fcat, fsch, ftabela}, null);
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean supportsSchemasInProcedureCalls()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSchemasInProcedureCalls", null, new Boolean(false));
        return false;
    }

    public boolean supportsSchemasInIndexDefinitions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSchemasInIndexDefinitions", null, new Boolean(false));
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCatalogsInIndexDefinitions", null, new Boolean(false));
        return false;
    }

    public String getUserName()
            throws SQLException {

        // Returns the "user" property captured at construction, which is null when no such
        // property was given.
        if (JdbcDriver.isLogOpen())
            logCall("getUserName", null, userName);
        return userName;
    }

    public boolean supportsStoredProcedures()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsStoredProcedures", null, new Boolean(true));
        return true;
    }

    public boolean storesLowerCaseIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesLowerCaseIdentifiers", null, new Boolean(false));
        return false;
    }

    public boolean supportsMultipleTransactions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsMultipleTransactions", null, new Boolean(false));
        return false;
    }

    public boolean supportsColumnAliasing()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsColumnAliasing", null, new Boolean(false));
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback()
            throws SQLException {
        if (JdbcDriver.isLogOpen())
            logCall("supportsOpenCursorsAcrossRollback", null, new Boolean(false));
        return false;
    }

    public boolean supportsSubqueriesInQuantifieds()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSubqueriesInQuantifieds", null, new Boolean(false));
        return false;
    }

    public boolean supportsMultipleResultSets()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsMultipleResultSets", null, new Boolean(false));
        return false;
    }

    public boolean supportsTransactions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsTransactions", null, new Boolean(false));
        return false;
    }

    public boolean supportsLimitedOuterJoins()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsLimitedOuterJoins", null, new Boolean(false));
        return false;
    }

    public boolean storesUpperCaseIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesUpperCaseIdentifiers", null, new Boolean(false));
        return false;
    }

    public boolean supportsSubqueriesInExists()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSubquerisInExists", null, new Boolean(false));
        return false;
    }

    /**
     * Reads the named value from the first row of the server information.
     */
    protected String getServerProperty(String what)
            throws SQLException {

        try {
            // The null check makes the fetch and the move to row 1 happen together. If moveToRow
            // throws, productInfo is already assigned, so the next call skips the move and reads from
            // wherever the source stands.
            if (productInfo == null) {
                // The fetch and the move to row 1 happen only on the first call. Every later
                // lookup reads the same source.
                productInfo = dbInfo.getProductInfo();
                productInfo.moveToRow(ONE_VALUE);
            }
            // Looks the column up by its name in the result metadata and then reads that column's
            // text from row ONE_VALUE.
            int s = productInfo.getMetadata().getFieldIndex(what);
            return productInfo.getText(s, ONE_VALUE);
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(e);
        }
     }

    public boolean supportsSelectForUpdate()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSelectForUpdate", null, new Boolean(false));
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("storesLowerCaseQuotedIdentifiers", null, new Boolean(false));
        return false;
    }

    public String getDatabaseProductVersion()
            throws SQLException {


        // Two lookups in a row. The second reuses the productInfo cached by the first, so the
        // server is queried only once. For example, version 12.0 and build 3 give "12.0 3".
        String version = getServerProperty("PRODUCT_VERSION");
        String build = getServerProperty("PRODUCT_BUILD");
        String result = new StringBuffer().append(version).append(" ").append(build).toString();
        if (JdbcDriver.isLogOpen())
            logCall("getDatabaseProductVersion", null, result);
        return result;

    }

    public String getProcedureTerm()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getProcedureTerm", null, procedureTerm);
        return procedureTerm;
    }

    public boolean supportsOpenStatementsAcrossRollback()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsOpenStatementsAcrossRollback", null, new Boolean(false));
        return false;
    }

    public String getSystemFunctions()
            throws SQLException {

        // Empty, and likewise the time, string and numeric function lists below, so no scalar
        // functions are advertised.
        String result = "";
        if (JdbcDriver.isLogOpen())
            logCall("getSystemFunctions", null, result);
        return result;
    }

    public String getTimeDateFunctions()
            throws SQLException {

        String result = "";
        if (JdbcDriver.isLogOpen())
            logCall("getTimeDateFunctions", null, result);
        return result;
    }

    public String getStringFunctions()
            throws SQLException {

        String result = "";
        if (JdbcDriver.isLogOpen())
            logCall("getStringFunctions", null, result);
        return result;
    }

    public String getNumericFunctions()
            throws SQLException {

        String result = "";
        if (JdbcDriver.isLogOpen())
            logCall("getNumericFunctions", null, result);
        return result;
    }

    public boolean supportsGroupBy()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsGroupBy", null, new Boolean(false));
        return false;
    }

    public boolean supportsGroupByBeyondSelect()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsGroupByBeyondSelect", null, new Boolean(false));
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCatalogsInPrivilegeDefinitions", null, new Boolean(false));
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsSchemasInPrivilegeDefinitions", null, new Boolean(false));
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsIntegrityEnhancementFacility", null, new Boolean(false));
        return false;
    }

    /**
     * Each catalog query funnels its FmpResultSource through this method. Subclasses choose the
     * concrete ResultSet and may throw SQLException while building it.
     */
    protected abstract ResultSet toResultSet( FmpResultSource queryResult) throws SQLException;

    public ResultSet getImportedKeys(String cat, String sch, String tab)
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getImportedKeys", new Object[]{cat, sch, tab}, "SQLException");
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean supportsOuterJoins()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsOuterJoins", null, new Boolean(false));
        return false;
    }

    public boolean supportsFullOuterJoins()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsFullOuterJoins", null, new Boolean(false));
        return false;
    }

    public boolean supportsAlterTableWithAddColumn()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsAlterTableWithAddColumn", null, new Boolean(false));
        return false;
    }

    public boolean supportsAlterTableWithDropColumn()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsAlterTableWithDropColumn", null, new Boolean(false));
        return false;
    }

    public String getSQLKeywords() throws SQLException {

        // The only keyword reported beyond the SQL standard set.
        String result = "LAYOUT";
        if (JdbcDriver.isLogOpen())
            logCall("getSQLKeywords", null, result);
        return result;
    }

    public boolean supportsNonNullableColumns()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsNonNullableColumns", null, new Boolean(true));
        return true;
    }

    public boolean supportsGroupByUnrelated()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsGroupByUnrelated", null, new Boolean(false));
        return false;
    }

    public boolean isCatalogAtStart()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("isCatalogAtStart", null, new Boolean(true));
        return true;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {

        // Like getMaxColumnsInSelect, this reuses the MAX_COLUMNS_IN_TABLE server value and logs
        // once for the inner call and once here.
        int r = getMaxColumnsInTable();
        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnsInOrderBy", null, new Integer(r));
        return r;
    }

    public boolean supportsUnion()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsUnion", null, new Boolean(false));
        return false;
    }

    public boolean supportsUnionAll()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsUnionAll", null, new Boolean(false));
        return false;
    }

    public ResultSet getTablePrivileges(String cat,
                        String sch,
                        String table)
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getTablePrivileges", new Object[]{cat, sch, table}, "SQLException");
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public int getMaxColumnsInIndex() throws SQLException {

        int r = NO_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnsInIndex", null, new Integer(r));
        return  r;
    }

    public boolean supportsOpenStatementsAcrossCommit()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsOpenStatementsAcrossCommit", null, new Boolean(true));
        return true;
    }

    public boolean nullsAreSortedHigh()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("nullsAreSortedHigh", null, new Boolean(false));
        return false;
    }

    public boolean supportsExtendedSQLGrammar()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsExtendedSQLGrammar", null, new Boolean(false));
        return false;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsDataDefinitionAndDataManipulationTransactions", null, new Boolean(false));
        return false;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsCorrelatedSubqueries", null, new Boolean(false));
        return false;
    }

    public String getURL() throws SQLException {
        try {
            // Prefixes the server URL with the driver's scheme. For example, a dbInfo URL of
            // host/db becomes "jdbc:fmpro:host/db".
            String result = new StringBuffer().append("jdbc:fmpro:").append(dbInfo.getUrl()).toString();
        if (JdbcDriver.isLogOpen())
            logCall("getURL", null, result);
        return result;
        } catch( FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public boolean dataDefinitionCausesTransactionCommit()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("dataDefinitionCausesTransactionCommit", null, new Boolean(false));
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions()
                throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("dataDefinitionIgnoredInTransactions", null, new Boolean(true));
        return true;

    }

    public int getMaxConnections()
            throws SQLException {

        // The server value is text and is parsed on every call. Integer.parseInt throws
        // NumberFormatException, which is not an SQLException, when that text is null or not a
        // whole number. The other MAX_ limits read this way behave the same.
        String lenStr = getServerProperty("MAX_CONNECTIONS");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxConnections", null, new Integer(len));
        return len;
    }

    public String getDriverName()	throws SQLException {
        if (JdbcDriver.isLogOpen())
            logCall("getDriverName", null, driverName);
        return driverName;
    }

    public ResultSet getColumnPrivileges(String cat,
                            String sch,
                            String table,
                            String columnName)
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getColumnPrivileges", new Object[]{cat, sch, table, columnName}, null);
        // Logs a null result, not "SQLException", and then throws the feature-not-supported error.
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public boolean supportsExpressionsInOrderBy()
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("supportsExpressionsInOrderBy", null, new Boolean(false));
        return false;
    }

    public boolean nullsAreSortedAtEnd()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("nullsAreSortedAtEnd", null, new Boolean(false));
        return false;
    }

    public ResultSet getExportedKeys(String cat, String sch, String table)
            throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getExportedKeys", new Object[]{cat, sch, table}, null);
        // Logs a null result and then throws the same feature-not-supported error as the other key
        // lookups.
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public int getMaxCharLiteralLength()	throws SQLException {

        // For example, a MAX_CHAR_LITERAL_LENGTH text of "255" yields 255.
        String lenStr = getServerProperty("MAX_CHAR_LITERAL_LENGTH");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxCharLiteralLength", null, new Integer(len));
        return len;
    }

    public boolean isReadOnly()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("isReadOnly", null, new Boolean(false));
        return false;
    }

    public int getMaxTableNameLength()	throws SQLException {

        // Read from the MAX_TABLE_NAME_LENGTH column of the cached product-info row and parsed as
        // a decimal integer.
        String lenStr = getServerProperty("MAX_TABLE_NAME_LENGTH");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxTableNameLength", null, new Integer(len));
        return len;
    }

    public String getCatalogTerm()
            throws SQLException {

        try {
        // The term returned is the product name reported by dbInfo. A server error is converted
        // through ErrorFactory.
        String result = dbInfo.getProductName();
        if (JdbcDriver.isLogOpen())
            logCall("getCatalogTerm", null, result);

        return result;
        } catch (FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public int getMaxIndexLength()	throws SQLException {

        // Zero is reported, as for the other NO_LIMIT answers.
        int r = NO_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxIndexLength", null, new Integer(r));
        return r;
    }

    public int getMaxUserNameLength()	throws SQLException {

        // Read from the MAX_USER_NAME_LENGTH column, with the same parse rules as the other server
        // limits.
        String lenStr = getServerProperty("MAX_USER_NAME_LENGTH");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxUserNameLength", null, new Integer(len));
        return len;
    }

    public ResultSet getCatalogs()	throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getCatalogs", null, null);

            // CatalogsQuery wraps whatever dbInfo.getCatalogs returns. No pattern argument exists,
            // so every catalog is listed.
            return toResultSet(new CatalogsQuery(dbInfo.getCatalogs()));
        } catch (FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

     public int getMaxCatalogNameLength()	throws SQLException {
         try {
        int result = dbInfo.getVersion();

        if (JdbcDriver.isLogOpen())
            logCall("getMaxCatalogNameLength", null, new Integer(result));
        return result;
        } catch (FMPException e) {
            throw ErrorFactory.fromFmpException( e);
        }
    }

    public int getMaxColumnNameLength()	throws SQLException {

        // Read from the MAX_COLUMN_NAME_LENGTH column and parsed like the other limits.
        String lenStr = getServerProperty("MAX_COLUMN_NAME_LENGTH");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnNameLenght", null, new Integer(len));
        return len;
    }

    public ResultSet getTableTypes() throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getTableTypes", null, null);
            // TableTypesQuery is built without server input. Only building it or converting it can
            // raise the FMPException handled below.
            return toResultSet(new TableTypesQuery());
        } catch (FMPException e) {
            throw ErrorFactory.fromFmpException(e);
        }
    }

    public int getMaxProcedureNameLength()	throws SQLException {

        // The procedure-name limit comes from the MAX_SCRIPT_NAME_LENGTH column, matching
        // getProcedures listing scripts.
        String lenStr = getServerProperty("MAX_SCRIPT_NAME_LENGTH");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxProcedureNameLength", null, new Integer(len));
        return len;
    }

    public int getDefaultTransactionIsolation()	throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getDefaultTransactionIsolation", null, new Integer(Connection.TRANSACTION_NONE));
        // Stays consistent with supportsTransactionIsolationLevel, which accepts only
        // TRANSACTION_NONE.
        return Connection.TRANSACTION_NONE;
    }

    public int getMaxRowSize() throws SQLException {

        // Parsed from MAX_ROW_SIZE. doesMaxRowSizeIncludeBlobs answers true for this same value.
        String lenStr = getServerProperty("MAX_ROW_SIZE");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxRowSize", null, new Integer(len));
        return len;
    }

    public int getMaxCursorNameLength()	throws SQLException {

        int r = NO_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxCursorNameLength", null, new Integer(r));
        return r;
    }

    public int getMaxColumnsInTable() throws SQLException {

        // The source for three answers: this one, getMaxColumnsInSelect and
        // getMaxColumnsInOrderBy.
        String lenStr = getServerProperty("MAX_COLUMNS_IN_TABLE");

        int len = Integer.parseInt(lenStr);

        if (JdbcDriver.isLogOpen())
            logCall("getMaxColumnsInTable", null, new Integer(len));
        return len;
    }

    public ResultSet getPrimaryKeys(String cat, String sch, String table)
            throws SQLException {

        try {
            if (JdbcDriver.isLogOpen())
                logCall("getPrimaryKeys", new Object[]{cat, sch, table}, null);
            // The table name is passed as given, without Identifier.normalize. On failure the
            // error is rebuilt with that same name as its text.
            return toResultSet(new PrimaryKeysQuery(table));
        } catch(FMPException e) {
            throw ErrorFactory.fromFmpException(new FMPException(e.getErrorCode(), table));
        }
    }

    public int getMaxStatementLength()	throws SQLException {

        // Integer.MAX_VALUE is reported, unlike the zero used for NO_LIMIT answers.
        int r = MAX_INT_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxStatementLength", null, new Integer(r));
        return r;
    }

    public int getMaxStatements()	throws SQLException {

        int r = MAX_INT_LIMIT;
            if (JdbcDriver.isLogOpen())
            logCall("getMaxStatements", null, new Integer(r));
        return r;
    }

    public ResultSet getSchemas() throws SQLException {

        if (JdbcDriver.isLogOpen())
            logCall("getSchemas", null, "SQLException");
        throw ErrorFactory.create(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public int getMaxBinaryLiteralLength()	throws SQLException {

        int r = 0;
        // The log receives the string "0" rather than a boxed Integer. The returned value is still
        // the int 0.
        if (JdbcDriver.isLogOpen())
            logCall("getMaxBinaryLiteralLength", null, "0");
        return r;
    }

    public int getMaxSchemaNameLength()	throws SQLException {

        // Zero is reported, which matches the empty schema term and getSchemas being unsupported.
        int r = NO_LIMIT;
        if (JdbcDriver.isLogOpen())
            logCall("getMaxSchemaNameLength", null, new Integer(r));
        return r;
    }

}

package com.quavera.fmpdb;

import app.codec.UrlEncoder;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;

/**
 * FmpRequest runs requests against a FileMaker server using the FileMaker XML
 * protocol.
 */

class FmpRequest implements FMPCommand {
    protected int updateCount; // count reported by the last request

    protected int timeoutSeconds; // request timeout in seconds, 0 waits without limit

    protected FmpResultSource result; // usually results from the server

    protected int pageSize; // Maximum record count requested

    protected int maxFieldSize; // longest text value kept, 0 for no limit

    protected int maxRecords; // limit to 'maxRecords' records

    protected int skipCount; // Leading records to skip

    protected ServerConnection connection; // FileMaker Server connection

    protected BackgroundTask worker; // active thread if busy

    private String queryString; // query string being built

    private Object lock; // for cancel() synchronization

    protected String[] columnNames; // field names from last query

    // A secondary helper class for executing nested queries.

    private FmpRequest helper;

    /**
     * One helper is created lazily and shared by updateRecord, deleteRecord, insertRecord and
     * refreshRecord. Each use overwrites its query and result.
     */
    protected FmpRequest getHelper() throws FMPException {
        if (helper == null) {
            helper = new FmpRequest(connection);
        }
        return helper;
    }

    // Record management

    /** Update the record of the passed result in the current table using its
     * field and value pairs. */

    public void updateRecord(FmpResultSource r) throws FMPException {
        String newReq;
        String table = r.getMetadata().getTableName(1);

        newReq = buildEditRequest(r, table);

        FmpRequest helper = getHelper();

        helper.setQuery(newReq);
        helper.executeUpdate();
    }

    /** Delete the record of the passed result from the current table. */

    public void deleteRecord(FmpResultSource r) throws FMPException {
        String delReq;
        String table = r.getMetadata().getTableName(1);

        delReq = buildDeleteRequest(r, table);

        getHelper().runUpdate(delReq);
    }

    /** Insert a new record into the current table using the field and value
     * pairs of the passed result and return the new record's id. */

    public int insertRecord(FmpResultSource r) throws FMPException {
        String newReq;
        int recordId;
        FmpResultSource rs;
        String table = r.getMetadata().getTableName(1);

        newReq = buildNewRequest(r, table);

        FmpRequest helper = getHelper();
        helper.setQuery(newReq);
        helper.executeUpdate();

        rs = helper.getResult();
        // moveToRow(1) must hold; otherwise the insert is reported as error 5 carrying the
        // request text.
        if (rs.moveToRow(1)) {
            recordId = rs.getRecordId();
        } else {
            throw new FMPException(FMPError.INVALID_COMMAND, newReq);
        }
        return recordId;
    }

    // Construct a Find request string for the record of the passed
    // FmpResultSource object

    protected String buildFindRequest(FmpResultSource rs, String table,
            String layout) throws FMPException {
        StringBuffer buf = new StringBuffer(128);

        // The current record's id is sent as the -recid value.
        appendCommonParams(buf, table, layout, rs.getRecordId(), "-find");

        return buf.toString();
    }

    /**
     * Builds "-format=-fmp_xml&-db=T[&-lay=L][&-recid=N]&ACTION=" with the action value left
     * empty. Callers append further "&name=value" pairs. Example: table "db", layout null, id 12
     * and "-edit" give "-format=-fmp_xml&-db=db&-recid=12&-edit=".
     */
    static void appendCommonParams(StringBuffer buf, String table,
            String layout, int recordID, String fmrt) throws FMPException {
        buf.append("-format=-fmp_xml");
        buf.append("&-db=");
        buf.append(urlEncode(table));
        if (layout != null) {
            buf.append("&-lay=");
            buf.append(urlEncode(layout));
        }
        // A record ID of 0 or below is left out, which is how new records and BatchEditThread's
        // queries omit -recid.
        if (recordID > 0) {
            buf.append("&-recid=");
            buf.append(recordID);
        }
        buf.append('&');
        buf.append(fmrt);
        buf.append('=');
    }

    // Construct an Edit request string using the values of the passed
    // FmpResultSource object

    protected String buildEditRequest(FmpResultSource rs, String table)
            throws FMPException {
        StringBuffer buf = new StringBuffer(128);

        // The table is sent as -db, no -lay is sent, and the record's id
        // supplies -recid.
        appendCommonParams(buf, table, null, rs.getRecordId(), "-edit");

        appendRecordValues(buf, rs);

        return buf.toString();
    }

    protected String buildDeleteRequest(FmpResultSource rs, String table)
            throws FMPException {

        StringBuffer buf = new StringBuffer(128);

        appendCommonParams(buf, table, null, rs.getRecordId(), "-delete");

        return buf.toString();
    }

    protected String buildNewRequest(FmpResultSource rs, String table)
            throws FMPException {

        StringBuffer buf = new StringBuffer(128);

        appendCommonParams(buf, table, null, 0, "-new");

        appendRecordValues(buf, rs);

        return buf.toString();
    }

    static void appendRecordValues(StringBuffer buf, FmpResultSource rs)
            throws FMPException {
        // Add a name=value pair for every repetition of every field

        FieldMetaData meta = rs.getMetadata();
        int colCount = meta.getFieldCount();
        int repCount;
        String fldName;
        String fldVal;

        for (int i = 1; i <= colCount; i++) {
            repCount = meta.getFieldMaxRepeat(i);
            for (int r = 1; r <= repCount; r++) {
                // Each repetition repeats the field name, so a field with 3 repetitions yields
                // three pairs in order. A null value is sent as an empty "name=".
                buf.append('&');
                fldName = meta.getFieldName(i);
                buf.append(urlEncode(fldName));
                buf.append('=');
                // value of repetition r
                fldVal = rs.getText(i, r);
                if (fldVal != null) {
                    buf.append(urlEncode(fldVal));
                }
            }
        }
    }

    // LIMIT clause support

    String appendLimits(String qry) {
        int size;
        String sz;

        if (qry != null) {
            // The size sent is the smaller of the nonzero limit and page size. Example: maxRecords
            // 50 and pageSize 20 give -max=20. Both zero give -max=all. A limit of -1 with page
            // size 0 gives -max=0.
            if (maxRecords == 0 && pageSize == 0) {
                size = 0;
            } else if (maxRecords == 0) {
                size = pageSize;
            } else if (pageSize == 0) {
                size = maxRecords;
            } else if (maxRecords > pageSize) {
                size = pageSize;
            } else {
                size = maxRecords;
            }

            // -1 can only come from setLimit(-1) and asks for no rows, while 0 means no limit.
            if (size == -1) {
                sz = "0";
            } else if (size == 0) {
                sz = "all";
            } else {
                sz = Integer.toString(size);
            }

            // Override replaces any -max or -skip already in the query, so the stored settings
            // always win.
            qry = setUrlParam(qry, "-max", sz, true);
            qry = setUrlParam(qry, "-skip", Integer.toString(skipCount), true);
        }

        return qry;
    }

    // Simple query management

    /** Set the query string for the request. */

    public void setQuery(String q) throws FMPException {
        queryString = q;
    }

    String getQuery() {
        return queryString;
    }

    /**
     * Refresh the passed result with the field values of its record as found
     * on the server. */

    public void refreshRecord(FmpResultSource input) throws FMPException {
        String query;
        FieldMetaData meta = input.getMetadata();
        String table = meta.getTableName(1);
        String layout = meta.getLayoutName();
        int colCount = meta.getFieldCount();

        FmpRequest help;
        FmpResultSource fr;
        FieldMetaData newMeta;

        query = buildFindRequest(input, table, layout);

        help = getHelper();

        help.setQuery(query);
        help.executeForResult();

        fr = help.getResult();

        newMeta = fr.getMetadata();

        if (fr.moveToRow(1)) {
            for (int i = 1; i <= colCount; i++) {
                String fieldName = meta.getFieldName(i);
                // Columns are matched by field name rather than by position, and only repetition 1
                // is copied back. The RECORDID and MODID pseudo-columns are no fields and stay.
                if (fieldName.equalsIgnoreCase("RECORDID") || fieldName.equalsIgnoreCase("MODID"))
                    continue;
                int column = newMeta.getFieldIndex(fieldName);
                String fieldValue = fr.getText(column, 1);
                input.setText(i, 1, fieldValue);
            }
        } else {
            // Same error 5 rule as insertRecord, with the find request attached.
            throw new FMPException(FMPError.INVALID_COMMAND, query);
        }
    }

    public void clearParameters() throws FMPException {
        throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
    }

    // Query execution

    /** Run the stored query. Returns true if it produced a result, false for a
     * modifying request. */

    public boolean execute() throws FMPException {
        boolean rc;
        if (queryString != null) {
            // The old result is dropped first, so a failing request leaves getResult() returning
            // null.
            result = null;
            if (isModifying(queryString)) {
                executeUpdate();
                rc = false;
            } else {
                executeForResult();
                rc = true;
            }
        } else {
            throw new FMPException(FMPError.INVALID_COMMAND);
        }

        return rc;

    }

    /** Execute the query with no expectation of returning record data. */

    public int executeUpdate() throws FMPException {
        return runUpdate(queryString);
    }

    /** Run the stored query and return the data requested as a new
     FmpResultSource object. Fails if the query has new, edit or delete
     parameters. */

    public FmpResultSource executeForResult() throws FMPException {
        return runQuery(queryString);
    }

    public InputStream getStream(String absolutePath) throws FMPException {
        return connection.openStream(absolutePath);
    }

    protected void startWorker(BackgroundTask task) throws FMPException {
        int errCode = FMPError.USER_CANCELED;
        // fork a child thread to run the query on

        worker = task;
        // Outside the lock the thread is reached through task, since cancel() may null worker.
        task.start();

        // set timeout or let run to completion.
        if (timeoutSeconds == 0) {
            try {
                // wait for completion or termination
                task.join();
            } catch (InterruptedException abandoned) {
                // interrupted, abandon the request
                task.cancel();
                worker = null;
                Thread.currentThread().interrupt();
            }
        } else {
            // join takes milliseconds. Zero is handled by the other branch, because join(0) would
            // wait without limit.
            try {
                // wait for completion or timeout
                task.join(timeoutSeconds * 1000);
                // if still running, assume timeout
                if (task.isAlive()) {
                    errCode = FMPError.HOST_NOT_FOUND;
                    // terminate the worker thread
                    task.cancel();
                    worker = null;
                }
            } catch (InterruptedException abandoned) {
                // interrupted, abandon the request
                task.cancel();
                worker = null;
                Thread.currentThread().interrupt();
            }
        }

        // synchronize access to reference to catch cancellation
        synchronized (lock) {
            // cancel() on another thread may have nulled worker. Then errCode is 1, the same as an
            // interrupt, or 803 if the wait timed out.
            if (worker == null) {
                throw new FMPException(errCode);
            } else if (worker.getError() != null) {
                FMPException oops = worker.getError();
                worker = null;
                throw oops;
            }

            // copy results
            updateCount = worker.getRowCount();
            // Outputs are copied and the reference cleared under the same lock that cancel()
            // takes.
            result = worker.getResult();
            columnNames = worker.getFieldNames();
            worker = null;
        }
    }

    protected int runUpdate(String qry) throws FMPException {
        if (qry != null) {
            // Only -new, -edit or -delete queries are accepted here. Reads go through runQuery,
            // and anything else raises error 5.
            if (isModifying(qry)) {
                // updateCount is only overwritten when the worker succeeds, so getUpdateCount()
                // returns -1 after a failed request.
                updateCount = -1;
                startWorker(new UpdateQueryThread(this, qry));
            } else {
                throw new FMPException(FMPError.INVALID_COMMAND, qry);
            }
        } else {
            throw new FMPException(FMPError.INVALID_COMMAND);
        }

        // return number of rows affected

        return updateCount;
    }

    protected FmpResultSource runQuery(String qry) throws FMPException {
        if (qry != null) {
            if (!isModifying(qry)) {
                // clear previous results
                result = null;

                // Only the copy sent carries -max and -skip; queryString stays as it was set.
                startWorker(new ResultQueryThread(this, appendLimits(qry)));
            } else {
                throw new FMPException(FMPError.INVALID_COMMAND, qry);
            }
        } else {
            throw new FMPException(FMPError.INVALID_COMMAND);
        }

        return result;
    }

    protected static boolean isModifying(String qry) {
        // findParamValue returns null only when the key is missing or has no '=' after it. The
        // empty value that appendCommonParams leaves, as in "-new=", still counts as modifying.
        if (findParamValue(qry, "-new") != null) {
            return true;
        } else if (findParamValue(qry, "-edit") != null) {
            return true;
        } else if (findParamValue(qry, "-delete") != null) {
            return true;
        } else {
            return false;
        }
    }

    /** Abandon the running request, if any. */

    public void cancel() throws FMPException {
        // synchronize access to reference to allow cancellation
        synchronized (lock) {
            if (worker != null) {
                worker.cancel();
                worker = null;
            }
        }
    }

    /** Get the count reported by the last request. */

    public int getUpdateCount() throws FMPException {
        return updateCount;
    }

    // Other odds and ends

    protected static String findParamValue(String parm, String key) {
        String rc = null;
        // do case insensitive scan for last occurrence
        String lower = parm.toLowerCase();
        // The key is matched as a plain substring of the lowercased text, so it can also match
        // inside another name or value. The last match wins.
        int s = lower.lastIndexOf(key.toLowerCase());
        // return if found
        if (s != -1) {
            // find value
            s = lower.indexOf('=', s);
            if (s != -1) {
                // extract value
                int e = lower.indexOf('&', s);
                if (e != -1) {
                    // The value comes back lowercased, taken from after the '=' up to the next '&'
                    // or the end.
                    rc = lower.substring(s + 1, e);
                } else {
                    rc = lower.substring(s + 1);
                }
            }
        }

        return rc;
    }

    static String setUrlParam(String url, String key, String val,
            boolean override) {
        String rc = null;
        // do case insensitive scan for last occurrence
        String lower = url.toLowerCase();
        // Example: setUrlParam("a=1&-max=5&b=2", "-max", "20", true) gives "a=1&-max=20&b=2". A
        // missing key is appended as "&-max=20".
        int s = lower.lastIndexOf(key.toLowerCase());
        // parameter found: replace its value if permitted, else return input as is
        if (s != -1) {
            if (override) {
                StringBuffer buf = new StringBuffer();
                int v = lower.indexOf('=', s) + 1;
                buf.append(url.substring(0, v));
                buf.append(val);
                s = lower.indexOf('&', v);
                if (s != -1) {
                    buf.append(url.substring(s));
                }
                rc = buf.toString();
            } else {
                rc = url;
            }
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append(url);
            buf.append('&');
            buf.append(key);
            buf.append('=');
            buf.append(val);
            rc = buf.toString();
        }

        return rc;
    }

    public static String urlEncode(String arg) throws FMPException {
        String rc = null;

        try {
            rc = UrlEncoder.encode(arg);
        } catch (UnsupportedEncodingException ex) {
            // Error 951 is raised when the encoder reports its charset as unsupported.
            throw new FMPException(FMPError.EXCEPTION);
        }

        return rc;
    }

    public boolean hasFormatParameter(String query) {
        // case insensitive check for a -format parameter
        return (query.toLowerCase().indexOf("-format") != -1);
    }

    public void setTime(int column, Time x) throws FMPException {
        throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
    }

    public void setField(int column, String x) throws FMPException {
        throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
    }

    public void setDate(int column, Date x) throws FMPException {
        throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
    }

    FmpRequest(ServerConnection con, String q) throws FMPException {

        this(con);

        queryString = q;
    }

    FmpRequest(ServerConnection con) throws FMPException {
        queryString = null;
        lock = new Object();
        result = null;
        worker = null;
        connection = con;

        helper = null;
        pageSize = 0;
        maxFieldSize = 0;
        maxRecords = 0;
        timeoutSeconds = 0;
        updateCount = -1;
        skipCount = 0;
        // Every new FmpRequest repeats these calls on the connection it is given, including
        // helpers and getRecord's copies. The values match the UTF-8, URL-encoded queries built
        // here and the XML replies expected.
        connection.setRequestHeader("Accept-Charset", "utf-8");
        connection.setRequestHeader("Accept", "text/xml");
        connection.setRequestHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
    }

    public ServerConnection getConnection() throws FMPException {
        return connection;
    }

    /** Get the longest text value kept, as set with setMaxFieldSize(). */

    public int getMaxFieldSize() throws FMPException {
        return maxFieldSize;
    }

    /**
     * Get the number of records to skip, as set with setSkip(). */

    public int getSkip() throws FMPException {
        return skipCount;
    }

    /**
     * Get the page size set with setPageSize(). */

    public int getPageSize() throws FMPException {
        return pageSize;
    }

    /**
     * Gets the number specified with the last setLimit() or zero if not
     * specified. */

    public int getLimit() throws FMPException {
        return maxRecords;
    }

    /** Specifies a limit to be applied to all non-modifying queries run
     subsequently. A value of zero means no limit and a -1 result in no rows
     being returned. */

    public void setLimit(int count) throws FMPException {
        // -1 is accepted and later sends -max=0; anything lower raises 503.
        if (count >= -1) {
            maxRecords = count;
        } else {
            throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
        }
    }

    /** Set the longest text value kept; longer TEXT values are cut. */

    public void setMaxFieldSize(int length) throws FMPException {
        if (length >= 0) {
            maxFieldSize = length;
        } else {
            throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
        }
    }

    /** Set the request timeout in seconds; zero waits without limit. */

    public void setTimeout(int seconds) throws FMPException {
        if (seconds >= 0) {
            timeoutSeconds = seconds;
        } else {
            throw new FMPException(FMPError.NOT_VALID_VALUE);
        }
    }

    /** Set the number of records to skip before the ones that are returned. */

    public void setSkip(int skip) throws FMPException {
        if (skip >= 0) {
            skipCount = skip;
        } else {
            throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
        }
    }

    /** Get the request timeout in seconds. */

    public int getTimeout() throws FMPException {
        return timeoutSeconds;
    }

    /** Get the last FmpResultSource set as a result */

    public FmpResultSource getResult() throws FMPException {
        return result;
    }

    /** Run the stored query again for a page of records starting at the
     * 1-based index. */

    public FmpResultSource getRecord(int index, int count) throws FMPException {
        FmpResultSource fh;

        if (queryString != null && !isModifying(queryString)) {
            // index is 1-based and capped by the current result's count, so a non-modifying query
            // must already have produced a result.
            if (index > 0 && index <= result.getTotalRowCount()) {
                FmpRequest fhr = new FmpRequest(connection, queryString);

                // setLimit must come before setPageSize, because setPageSize rejects a page size
                // above a nonzero limit. The same value serves as both. Example: index 21 and
                // count 20 give -max=20 and -skip=20.
                fhr.setLimit(count);
                fhr.setPageSize(count);
                fhr.setSkip(index - 1);

                fh = fhr.executeForResult();
            } else {
                throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
            }
        } else {
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
        }

        return fh;
    }

    public void setPageSize(int count) throws FMPException {
        // A nonzero limit caps the page size, so set the limit first when changing both.
        if (count >= 0 && (maxRecords == 0 || count <= maxRecords)) {
            pageSize = count;
        } else {
            throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
        }
    }

    /** Rewind the current result, if any. */

    public void reset() throws FMPException {
        if (result != null) {
            result.rewind();
        }
    }

}

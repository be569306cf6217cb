/*
 * Runs a request either as a parsed SQL statement or as a raw query string kept by FmpRequest, and
 * setQuery decides which one is used. The execute methods route by statement kind: SELECT, UPDATE
 * and DELETE run through startWorker with a background task, CALL and INSERT build a URL and run
 * it directly, and a raw query falls back to the parent. Parameters, dates and times are bound
 * into the parsed statement, using date and time patterns that are fetched once from server
 * metadata and cached until reset. getRecord reruns the same statement with skip and limit to
 * fetch one page.
 */
package com.quavera.fmpdb;

import app.lexer.CallStatement;
import app.lexer.DeleteStatement;
import app.lexer.Identifier;
import app.lexer.InsertStatement;
import app.lexer.SelectStatement;
import app.lexer.SqlStatement;
import app.lexer.UpdateStatement;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;

/*
 * This class runs parsed SQL statements as FileMaker requests.
 */
class RecordRequest extends FmpRequest
{
    /**
     * Server-supplied patterns. Both are null until ensureFormats runs, and again after reset.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * Parsed statement. It is null when a raw query is used instead, which sends every execute
     * method to FmpRequest.
     */
    private SqlStatement request;

    /**
     * Formats the date with the database's own pattern and binds the text to the given parameter
     * through setField.
     */
    public void setDate(int column, Date date)
            throws FMPException
    {
        ensureFormats();
        if(dateFormat != null)
            setField(column, dateFormat.format(date));
    }

    /**
     * Only a parsed statement has parameters, so a raw query is refused. An index the statement
     * rejects with IndexOutOfBoundsException is reported as FIELD_NOT_FOUND.
     */
    public void setField(int column, String text)
            throws FMPException
    {
        if(request == null)
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
        try
        {
        	request.setParameter(column, text);
        }
        catch(IndexOutOfBoundsException outOfRange)
        {
            throw new FMPException(FMPError.FIELD_NOT_FOUND);
        }
    }

    /**
     * Dropping the cached patterns makes the next setDate or setTime ask the server again.
     */
    public void reset()
            throws FMPException
    {
        dateFormat = null;
        timeFormat = null;
        super.reset();
    }

    /**
     * Returns true for SELECT or CALL, which yield a result set, and false for every other
     * statement, which runs as an update.
     */
    public boolean execute()
            throws FMPException
    {
        // Neither a statement nor a query is set, for example after the one-argument constructor.
        if(request == null && getQuery() == null)
            throw new FMPException(FMPError.INVALID_COMMAND);
        if(request != null)
        {
            if(isModifying(request))
            {
                executeUpdate();
                return false;
            }
            executeForResult();
            return true;
        }
        
        return super.execute();
    }

    /**
     * Starts empty, so setQuery must be called before any execute method can succeed.
     */
    RecordRequest(ServerConnection connection)
            throws FMPException
    {
        super(connection);
        timeFormat = null;
        dateFormat = null;
        request = null;
    }

    /**
     * Goes through setQuery, so the text is parsed unless it carries a -format parameter, and a
     * null or unparsable query throws here.
     */
    RecordRequest(ServerConnection connection, String query)
            throws FMPException
    {
        super(connection);
        timeFormat = null;
        dateFormat = null;
    	request = null;
        setQuery(query);
    }

    /**
     * Takes an already parsed statement; getRecord uses this constructor to rerun the same
     * statement with paging settings.
     */
    RecordRequest(ServerConnection connection, SqlStatement request)
            throws FMPException
    {
        super(connection);
        timeFormat = null;
        dateFormat = null;
    	this.request = request;
    }

    /**
     * Runs the CALL directly as a database command URL, without a background task; callers check
     * the statement kind first.
     */
    private FmpResultSource executeCall()
            throws FMPException
    {
        return runQuery(FmQueryBuilder.buildDbCommandUrl((CallStatement)request));
    }

    public FmpResultSource executeForResult()
            throws FMPException
    {
        if(request == null && getQuery() == null)
            throw new FMPException(FMPError.INVALID_COMMAND);
        if(request != null)
        {
            // Only SELECT and CALL produce a result here; a modifying statement falls through to
            // the throw, which carries the statement text.
            if (!isModifying(request))
                if(request instanceof SelectStatement)
                {
                    // result is read only after startWorker returns, so it holds what the task
                    // produced.
                    startWorker(new CommandTask(this));
                    return result;
                }
                else if(request instanceof CallStatement)
                    return executeCall();
            throw new FMPException(FMPError.INVALID_COMMAND, request.toString());
        }
        return super.executeForResult();
    }

    public int executeUpdate()
            throws FMPException
    {
        if(request == null && getQuery() == null)
            throw new FMPException(FMPError.INVALID_COMMAND);
        
        if(request != null)
        {
            // Only UPDATE, INSERT and DELETE are handled; any other modifying kind reaches the
            // throw below.
            if (isModifying(request))
                if(request instanceof UpdateStatement)
                {
                    startWorker(new BatchEditThread(this));
                    // updateCount is read only after startWorker returns, in the same way result
                    // is read in executeForResult.
                    return updateCount;
                }
                else if(request instanceof InsertStatement)
                    return executeInsert();
                else if(request instanceof DeleteStatement)
                {
                    startWorker(new DeleteRecordsTask(this));
                    return updateCount;
                }
            throw new FMPException(FMPError.INVALID_COMMAND, request.toString());
        }
        return super.executeUpdate();
    }

    /**
     * Everything except SELECT and CALL counts as modifying, so a new statement kind is treated as
     * an update unless it is added here.
     */
    private static boolean isModifying(SqlStatement request)
    {
        return !(request instanceof SelectStatement) && !(request instanceof CallStatement);
    }

    public void setQuery(String query)
            throws FMPException
    {
        try
        {
            // A null query is refused before hasFormatParameter or the parser sees it.
            if(query == null)
                throw new FMPException(FMPError.INVALID_COMMAND);
            // Queries with -format keep their raw text and drop any parsed statement. Others
            // are parsed, and a parse failure becomes status 5 with the query text.
            if(hasFormatParameter(query))
            {
            	// Clearing the statement sends every execute method down the parent's raw-query
            	// path.
            	request = null;
                super.setQuery(query);
            }
            else
            {
                // The parent's query is left unchanged, but the parsed statement takes precedence
                // over it in every execute method.
                request = SqlStatement.parse(query);
            }
        }
        catch(SQLException p)
        {
            throw new FMPException(FMPError.INVALID_COMMAND, query);
        }
    }

    /**
     * Loads both patterns once. It runs a find with -max=0 on the statement's table key, so only
     * metadata comes back, and then builds SimpleDateFormat objects from the reported date and
     * time formats.
     */
    private void ensureFormats()
            throws FMPException
    {
        if(dateFormat != null || timeFormat != null)
            return;
        FMPCommand query = connection.createRequest();
        query.setQuery("-db=" + FmpRequest.urlEncode(getDatabaseName()) + "&-format=-fmp_xml&-max=0&-find=");
        query.setLimit(-1);
        FmpResultSource rs = query.executeForResult();
        dateFormat = new SimpleDateFormat(rs.getMetadata().getDateFormat());
        timeFormat = new SimpleDateFormat(rs.getMetadata().getTimeFormat());
    }

    /**
     * Clear the parsed statement's parameters.
     */
    public void clearParameters()
        throws FMPException
    {
        // A parsed statement clears its own parameters; otherwise the parent clears those of the
        // raw query.
        if(request != null)
            request.clearParameters();
        else
            super.clearParameters();
    }

    /**
     * Gives background tasks such as DeleteRecordsTask the statement they run.
     */
    SqlStatement getRequest()
    {
        return request;
    }

    /**
     * Builds a new-record URL from the INSERT and runs it directly; the result of runUpdate is
     * returned as the update count.
     */
    private int executeInsert()
            throws FMPException
    {
        return runUpdate(FmQueryBuilder.buildNewRecordUrl((InsertStatement)request));
    }

    /**
     * Works like setDate but uses the time pattern.
     */
    public void setTime(int column, Time time)
            throws FMPException
    {
        ensureFormats();
        if(timeFormat != null)
            setField(column, timeFormat.format(time));
    }

    /**
     * Takes the table key from the FROM of a SELECT or the table of an INSERT, UPDATE or DELETE.
     * It returns null for a CALL, a raw query or a statement without a table.
     */
    private String getDatabaseName()
    {
        String database = null;
        if(request != null)
        {
            Identifier identifier = null;
            if(request instanceof SelectStatement)
                identifier = ((SelectStatement)request).getFrom();
            else if(request instanceof InsertStatement)
                identifier = ((InsertStatement)request).getTable();
            else if(request instanceof UpdateStatement)
                identifier = ((UpdateStatement)request).getTable();
            else if(request instanceof DeleteStatement)
                identifier = ((DeleteStatement)request).getTable();
            if(identifier != null)
                database = identifier.getKey();
        }
        return database;
    }

    /**
     * Needs a prior executeForResult, because the range check reads result. It fetches up to
     * fetchSize rows starting at the 1-based index by running a copy with skip index - 1; for
     * example, index 21 with fetchSize 10 skips 20 and returns rows 21 to 30.
     */
    public FmpResultSource getRecord(int index, int fetchSize)
            throws FMPException
    {
        if(request != null && !isModifying(request))
        {
            if(index > 0 && index <= result.getTotalRowCount())
            {
                RecordRequest pinpoint = new RecordRequest(connection, request);
                pinpoint.setLimit(fetchSize);
                pinpoint.setPageSize(fetchSize);
                pinpoint.setSkip(index - 1);
                return pinpoint.executeForResult();
            }
        }
        else
            throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
        // Reached only when the index lies outside 1 to the total row count.
        throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
    }

}

package com.quavera.fmpdb;

import app.lexer.DeleteStatement;
import app.lexer.Identifier;
import app.lexer.WhereClause;

/*
 * This class deletes the records matched by a DELETE statement and
 * reports the number of deleted records.
 */
class DeleteRecordsTask extends BackgroundTask
{
    /*
     * A FileMaker request for deleting records.
     */
    private RecordRequest request;
    
    /**
     * Constructs a new DeleteRecordsTask object.
     *
     * @param request Request holding the DELETE statement.
     */
    DeleteRecordsTask(RecordRequest request)
    {
        this.request = request;
    }
    
    /*
     * The core of the background thread.
     */
    public void run()
    {
        try
		{
			FMPException error = null;
	        DeleteStatement delete = (DeleteStatement)request.getRequest();

	        WhereClause where = delete.getWhere();
	        int rowCount = 0;
	    	StringBuffer deleteQuery = new StringBuffer();
	        FmpRequest.appendCommonParams(deleteQuery, delete.getTable().getKey(), null, 0, "-delete");
	        
	        // With a record id in the WHERE clause, one -delete request is sent and the count is
	        // set to 1 without reading the reply.
	        if(where != null && where.findCondition(Identifier.RECORDID) != null)
	        {
	        	deleteQuery.append(FmQueryBuilder.buildCriteria(where));
	            executeRequest(request, deleteQuery.toString(), null);
	            rowCount = 1;
	        }
	        else {
	        	// Without a record id, find the matching records and delete them one by one.
	        	StringBuffer query = new StringBuffer();
	            // Otherwise the matching records are found with no field data and deleted one at a
	            // time by id.
	            FmpRequest.appendCommonParams(query, delete.getTable().getKey(), null, 0, "-find");
	        	query.append("&-field={nofields}");
	        	if(where != null)
	        		query.append(FmQueryBuilder.buildCriteria(where));

	        	FmpRequest fmp = new FmpRequest(request.getConnection(), query.toString());
	    		// One page for the whole found set: each delete shifts the rows a later -skip counts.
	    		fmp.setLimit(0);
	    		FmpResultSource result = fmp.executeForResult();
                deleteQuery.append("&-recid=");
                String prefix = deleteQuery.toString();
                int total = result.getTotalRowCount();
                // Rows run from 1 to the found set's total, e.g. total 3 sends three -delete
                // requests.
                for(int i = 1; i <= total; i++)
                {
                    // An interrupt stops the loop but keeps rows already deleted in rowCount.
                    if(isInterrupted())
                    {
                        FMPException p = new FMPException(FMPError.USER_CANCELED);
                        if(error == null)
                            error = p;
                        else
                            error.appendError(p);
                        break;
                    }
                    try
                    {
                    	// Moves the result onto row i, so getRecordId reads that row's value for
                    	// -recid.
                    	result.moveToRow(i);
                        String recordId = result.getRecordId()  + "";
                        executeRequest(request, prefix +recordId, null);
                        ++rowCount;
                    }
                    catch(FMPException p)
                    {
                        // A failed delete is chained onto the error and the loop goes on; rowCount
                        // counts only successes.
                        if(error == null)
                            error = p;
                        else
                            error.appendError(p);
                    }
                }

	        }
	        // Count and error are both set, so callers can see a partial delete.
	        setRowCount(rowCount);
	        setError(error);
		}
        catch (FMPException e)
        {
            setError(e);
        }
    }
}

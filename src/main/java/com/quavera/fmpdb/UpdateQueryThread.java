package com.quavera.fmpdb;

/**
 * Runs one query in the background and stores its result, with the number of rows it holds as the
 * row count. Failures are stored as the error rather than thrown.
 */
class UpdateQueryThread extends BackgroundTask {
    private FmpRequest client;
    private String queryString;

    UpdateQueryThread(FmpRequest client, String queryString) {
        this.client = client;
        this.queryString = queryString;
    }

    public void run() {
        try 
		{
            FmpResultSource result = executeRequest(client, queryString, null);
            setResult(result);
            // Set only after the result; if the query fails, neither is set, only the error.
            setRowCount(result.getFoundCount());
        } 
		catch (FMPException ex) 
		{
            setError(ex);
        }
    }
}

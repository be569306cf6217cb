package com.quavera.fmpdb;

/**
 * Runs one query in the background and stores its found count as the result. Failures are stored
 * as the error rather than thrown.
 */
class QueryThread extends BackgroundTask {
    private FmClient client;
    private String queryString;

    QueryThread(FmClient client, String queryString) {
        this.client = client;
        this.queryString = queryString;
    }

    public void run() {
        try 
		{
            setResult(runQuery(client, queryString, null).getFoundCount());
        } 
		catch (FmException ex) 
		{
            setError(ex);
        }
    }
}

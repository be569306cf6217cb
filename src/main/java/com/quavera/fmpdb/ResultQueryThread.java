/*
 * Runs one query string on a background task through executeRequest, storing its result or the
 * thrown FMPException.
 */
package com.quavera.fmpdb;

class ResultQueryThread extends BackgroundTask {
    private FmpRequest request;

    private String query;

    ResultQueryThread(FmpRequest parent, String arg) {
        request = parent;
        query = arg;
    }

    public void run() {
        try {
            setResult(executeRequest(request, query, null));
        } catch (FMPException cex) {
            setError(cex);
        }
    }
}

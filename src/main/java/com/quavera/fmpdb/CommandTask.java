/*
 * Runs a parsed select statement as a background request. It collects the selected column keys,
 * passes the find query through the session's appendLimits, executes it, and stores the result and
 * the column names. Any FMPException is stored as the error instead.
 */
package com.quavera.fmpdb;

import app.lexer.SelectStatement;

class CommandTask extends BackgroundTask {
  private RecordRequest session;

  CommandTask(RecordRequest session) {
    this.session = session;
  }

  public void run() {
    try {
      SelectStatement query = (SelectStatement)session.getRequest();
      String baseQuery = FmQueryBuilder.buildFindUrl(query);
      int count = query.getColumnCount();
      String columnNames[] = new String[count];
      // The statement numbers columns from 1, but the array is filled from index 0.
      for(int i = 1; i <= count; i++)
        columnNames[i - 1] = query.getColumn(i).getKey();
      String queryString = session.appendLimits(baseQuery);
      FmpResultSource result = executeRequest(session, queryString, columnNames);
      setResult(result);
      setFieldNames(columnNames);
    }
    catch(FMPException x) { setError(x); }
  }
}

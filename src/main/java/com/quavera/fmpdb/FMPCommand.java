package com.quavera.fmpdb;

import java.io.InputStream;
import java.sql.Date;
import java.sql.Time;

/**
 * Request sent to the server.
 */
public interface FMPCommand {
  // Basic commands
  
  /** Send the request to the server. */
  boolean execute() throws FMPException;
  
  /** Send the request to the server and return the result. */
  FmpResultSource executeForResult() throws FMPException;
  
  // Fields
  
  /** Set a field value. */
	void setField(int column, String value) throws FMPException;
  
  /** Set a time field. */
	void setTime(int column, Time value) throws FMPException;
  
  /** Set a date field. */
	void setDate(int column, Date value) throws FMPException;
  
  /** Get the request timeout in seconds. */
  int getTimeout() throws FMPException;
  
  /** Get an input stream for a stream field value. */
	InputStream getStream(String streamId) throws FMPException;
  
  // Cursor
  
  /** Set the number of records fetched per page. */
  void setPageSize(int pageSize) throws FMPException;
  
  /** Get the longest text value kept, 0 for no limit. */
  int getMaxFieldSize() throws FMPException;
  
  /** Get the number of leading records skipped. */
  int getSkip() throws FMPException;
  
  // Query
  
  /** Test whether the request has the given parameter. */
  boolean hasParameter(String attributeName);
  
  /** Removes all criteria from the command. */
  void clearQuery() throws FMPException;
  
  /** Set the records the command works on. */
  void setRecords(FmpResultSource records) throws FMPException;
  
  /** Set limit of how many records will be queried for. */
  void setLimit(int limit) throws FMPException;
  
  /** Set the number of leading records to skip. */
  void setSkip(int skip) throws FMPException;
  
  /** Set the longest text value kept; longer TEXT values are cut. */
  void setMaxFieldSize(int length) throws FMPException;
  
  /** Set the query string for a search request. */
  void setQuery(String query) throws FMPException;
  
  /** Run the stored insert, update or delete and return the number of records it changed. */
  int executeUpdate() throws FMPException;
  
  // Errors
  
  /** Get the row limit set with setLimit, 0 for none. */
  int getLimit() throws FMPException;
  
  /** Get the count reported by the last request, -1 after a failure. */
  int getUpdateCount() throws FMPException;
  
  // Resultset
  
  /** Get the FmpResultSource object for the current dataset. */
  FmpResultSource getResult() throws FMPException;
  
  /** Set the FmpResultSource object for the current dataset. */
  void setResult(FmpResultSource result) throws FMPException;
  
  /** Add more results to the current resultset. */
  void addResult(FmpResultSource result) throws FMPException;
  
  // Records

  /** Get column values for a record in the active resultset/foundset. */
  FmpResultSource getRecord(int position, int columnCount) throws FMPException;
  
  /** Count the number of records in a resultset. */
	int countRecords(FmpResultSource result) throws FMPException;
  
  /** Send changes in a new/edited record back to the server. */
	void commit() throws FMPException;
  
  /** Reset the command. */
  void reset() throws FMPException;
  
  /** Set the request timeout in seconds; zero waits without limit. */
  void setTimeout(int seconds) throws FMPException;
  
  /** Return the ServerConnection this command was created for. */
  ServerConnection getConnection() throws FMPException;

  /** Return the number of records fetched per page. */
  int getPageSize() throws FMPException;
}

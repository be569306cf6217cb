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
  
  // Paging and limits
  
  /** Set the number of records fetched per page. */
  void setPageSize(int pageSize) throws FMPException;
  
  /** Get the longest text value kept, 0 for no limit. */
  int getMaxFieldSize() throws FMPException;
  
  /** Get the number of leading records skipped. */
  int getSkip() throws FMPException;
  
  // Query
  
  /** Test whether the query text has a -format parameter, so it is sent as it is. */
  boolean hasFormatParameter(String query);
  
  /** Clear the values bound to the parsed statement's parameters. */
  void clearParameters() throws FMPException;
  
  /** Delete the current record of the passed result on the server. */
  void deleteRecord(FmpResultSource result) throws FMPException;
  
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
  
  // Limit and count
  
  /** Get the row limit set with setLimit, 0 for none. */
  int getLimit() throws FMPException;
  
  /** Get the count reported by the last request, -1 after a failure. */
  int getUpdateCount() throws FMPException;
  
  // Resultset
  
  /** Get the FmpResultSource object for the current dataset. */
  FmpResultSource getResult() throws FMPException;
  
  /** Read the current record of the passed result again from the server. */
  void refreshRecord(FmpResultSource result) throws FMPException;
  
  /** Send the edited current record of the passed result to the server. */
  void updateRecord(FmpResultSource result) throws FMPException;
  
  // Records

  /** Run the query again for count records from the 1-based index. */
  FmpResultSource getRecord(int index, int count) throws FMPException;
  
  /** Insert the passed result's new record on the server and return its record id. */
	int insertRecord(FmpResultSource result) throws FMPException;
  
  /** Abandon the running request, if any. */
	void cancel() throws FMPException;
  
  /** Reset the command. */
  void reset() throws FMPException;
  
  /** Set the request timeout in seconds; zero waits without limit. */
  void setTimeout(int seconds) throws FMPException;
  
  /** Return the ServerConnection this command was created for. */
  ServerConnection getConnection() throws FMPException;

  /** Return the number of records fetched per page. */
  int getPageSize() throws FMPException;
}

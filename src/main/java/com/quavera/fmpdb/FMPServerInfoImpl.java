/*
 * Answers questions about the server by sending queries over one ServerConnection. Most methods
 * build an -fmp_xml query, run it through a new FMPCommand and return that command's result.
 * getLayoutMetaData instead opens the raw response stream and parses it itself. Database and
 * layout names pass through encodeValue before they enter a query, and a blank or null name is
 * rejected before any request is sent.
 */
package com.quavera.fmpdb;

import app.codec.UrlEncoder;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Implementation of the ServerInfo interface. */
class FMPServerInfoImpl implements ServerInfo {
	private ServerConnection connection;
	
	public FmpResultSource getLayouts(String database) throws FMPException {
		if((database == null) || (database.trim().length() == 0))
			throw new FMPException(FMPError.INVALID_DATABASE, database);
    FMPCommand command = connection.createRequest();
    command.setQuery("-db=" + encodeValue(database) + "&-format=-fmp_xml&-layoutnames=");
    command.execute();
    return command.getResult();
	}

	public FMPLayoutMetaData getLayoutMetaData(String database, String layoutName) throws FMPException {
		if((database == null) || (database.trim().length() == 0))
			throw new FMPException(FMPError.INVALID_DATABASE, database);
		if((layoutName == null) || (layoutName.trim().length() == 0))
			throw new FMPException(FMPError.LAYOUT_NOT_FOUND, layoutName);
  // The stream is closed in the finally block whether parsing succeeds or fails.
  FilterInputStream fis = null;
  FmLayoutParser parser;
  // An IOException reports the database as not open; any other failure, including an FMPException
  // from openStream, becomes UNAVAILABLE_COMMAND.
  try
  {
    String url = "-db=" + encodeValue(database) + "&-format=-fmp_xml&-view=";
    if(layoutName != null)
      url += "&-lay=" + encodeValue(layoutName);
    fis = new BufferedInputStream(connection.openStream(url));
    parser = new FmLayoutParser();
    parser.parse(connection.getUrl(), fis);
  }
  catch(IOException e)
  {
    throw new FMPException(FMPError.DATABASE_NOT_OPEN, database);
  }
  catch(Exception e)
  {
    throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
  }
  finally
  {
    try
    {
      if(fis != null)
        fis.close();
    }
    catch(IOException ex) { }
  }
  // The parser supplies the server's error code; 0 returns the parsed layout metadata, and any
  // other code is thrown as an FMPException.
  int errorCode = parser.getErrorCode();
  if(errorCode == 0)
    return parser.getLayoutMetaData();
  else
    throw new FMPException(errorCode);		
	}

	public FMPServerInfoImpl(ServerConnection connection) {
		this.connection = connection;
	}

  private String encodeValue(String value) throws FMPException {
    try {
      return UrlEncoder.encode(value);
    }
    catch(UnsupportedEncodingException x) {
      // An encoding failure is reported as the generic EXCEPTION code.
      throw new FMPException(FMPError.EXCEPTION);
    }
  }

	/**
	 * Fixed values; no request is made.
	 */
	public String getProductName() throws FMPException {
		return "Domain";
	}
	
	public int getVersion() throws FMPException {
		return 1024;
	}
	
	public FmpResultSource getProductInfo() throws FMPException {
    FMPCommand statement = connection.createRequest();
    statement.setQuery("-productinfo=&-format=-fmp_xml");
    statement.execute();
    return statement.getResult();
	}
	
	public String getUrl() throws FMPException {
		return connection.getUrl();
	}
	
  public ServerConnection getConnection() throws FMPException {
    return connection;
  }
  
	public FmpResultSource getFields(String databaseName) throws FMPException	{
		// Here the name check is inverted: a non-blank name runs the query, and a blank or null
		// one falls through to the INVALID_DATABASE throw at the end.
		if((databaseName != null) && (databaseName.trim().length() > 0)) {
	    FMPCommand statement = connection.createRequest();
	    statement.setQuery("-db=" + encodeValue(databaseName) + "&-format=-fmp_xml&"
	    	+ "-max=0&-find=");
	    statement.setLimit(-1);
	    statement.execute();
	    return new MetadataResultSet(statement.getResult());
		}
		throw new FMPException(FMPError.INVALID_DATABASE, databaseName);
	}
	
	public FmpResultSource getScripts(String database) throws FMPException {
		if((database == null) || (database.trim().length() == 0))
			throw new FMPException(FMPError.INVALID_DATABASE, database);
    FMPCommand command = connection.createRequest();
    command.setQuery("-db=" + encodeValue(database) + "&-format=-fmp_xml&-scriptnames=");
    command.execute();
    return command.getResult();
	}

	public FmpResultSource getTableNames() throws FMPException {
    FMPCommand statement = connection.createRequest();
    statement.setQuery("-dbnames=&-format=-fmp_xml");
    statement.execute();
    return statement.getResult();
	}

  public String getCatalogSeparator() throws FMPException {
    return "/";
  }
  
  /**
   * Returns the connection's request URL as a one-field result instead of querying the server.
   */
  public FmpResultSource getCatalogs() throws FMPException	{
	 	return new SingleFieldResult(connection.getRequestUrl());
	}
}

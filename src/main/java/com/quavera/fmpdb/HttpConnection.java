/*
 * Talks to the server by HTTP POST. open parses the base URL, derives a /fmpro request URL on the
 * same host and port, marks the connection open and probes the host with a product-info request.
 * Later requests go through openStream, which posts the query text with optional Basic credentials
 * and extra headers and returns the response stream. disconnect clears the open flag and the
 * cached ServerInfo.
 */
package com.quavera.fmpdb;

import app.codec.Base64Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Connection to the server over HTTP.
 */
public class HttpConnection implements ServerConnection {
  private URL baseUrl;
  private URL postUrl;
  private Hashtable cache;
  private boolean open = false;
  /**
   * Created lazily by getServerInfo and dropped on disconnect.
   */
  private ServerInfo serverInfo = null;
  private Properties properties;
  /**
   * Extra request headers sent with every POST; they are set through setRequestHeader.
   */
  private Properties headers;
  private int loginTimeout = 0;
  
	/** Disconnect from the server. */
	public void disconnect() throws FMPException {
    open = false;
    serverInfo = null;
  }
  
  public void setRequestHeader(String header, String value) throws FMPException {
    checkOpen();
    headers.put(header, value);
  }

  /** Test connection state. */
  protected void checkOpen() throws FMPException {
    if(!open)
      throw new FMPException(FMPError.UNAVAILABLE_COMMAND);
  }

  /**
   * Create a command object for issuing requests.
   */
  public FMPCommand createRequest() throws FMPException {
    checkOpen();
    return new RecordRequest(this);
  }

  public HttpConnection() throws FMPException {
    headers = new Properties();
  }
  
  /** Get server info. */
  public ServerInfo getServerInfo() throws FMPException {
    checkOpen();
    if(serverInfo == null)
      serverInfo = new FMPServerInfoImpl(this);
    return serverInfo;
  }

  /**
   * Any failure of the probe, whatever its code, is reported as HOST_NOT_FOUND.
   */
  private void checkHost(int loginTimeout) throws FMPException {
    try {
      FMPCommand command = createRequest();
      command.setTimeout(loginTimeout);
      command.setQuery("-format=-fmp_xml&-productinfo=");
      command.executeForResult();
    }
    catch(FMPException x) {
      throw new FMPException(FMPError.HOST_NOT_FOUND);
    }
  }

  public String getUrl() throws FMPException {
    checkOpen();
    return baseUrl.toString();
  }

  public Properties getProperties() throws FMPException {
    return properties;
  }
  
  public String getRequestUrl() throws FMPException {
    checkOpen();
    return postUrl.toString();
  }
  
  public boolean isClosed() {
    return !open;
  }
  
	public InputStream openStream(String strQuery) throws FMPException {
    OutputStream os = null;
		try {
      checkOpen();
			HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection(); 
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      
      if(properties != null) {
        String userName = properties.getProperty("user", null);
        String passWord = properties.getProperty("password", null);
				// The Authorization header is added only when a non-empty password is set; without
				// a user name, the encoded text is ":" followed by the password.
				if((passWord != null) && (passWord.length() > 0)) {
					String encoding;
          if(userName != null)
            encoding = Base64Encoder.encode(userName + ':' + passWord);
          else
            encoding = Base64Encoder.encode(':' + passWord);
          connection.setRequestProperty("Authorization", "Basic " + encoding);
				}
      }
      
      // Keys and values come from two enumerations of the same table and are paired by position.
      Enumeration hp = headers.keys(), hv = headers.elements();
			while(hp.hasMoreElements() && hv.hasMoreElements())
        connection.setRequestProperty((String)hp.nextElement(), (String)hv.nextElement());

      os = connection.getOutputStream();
			String postQuery = strQuery;
      // A leading "fmpro?" or "/fmpro?", in any case, is cut off because that path is already in
      // postUrl; "fmpro?-dbnames=" posts "-dbnames=".
      if(strQuery.regionMatches(true, 0, "fmpro?", 0, 6))
        postQuery = strQuery.substring(6);
      else if(strQuery.regionMatches(true, 0, "/fmpro?", 0, 7))
        postQuery = strQuery.substring(7);
			// The query is written as bytes in the platform default charset.
			os.write(postQuery.getBytes());
	  os.flush();
			return new HttpResponseStream(connection);
			
		} catch (MalformedURLException mfe) {
			throw new FMPException(FMPError.INVALID_DATABASE);
		} catch (IOException ioe) {
			throw new FMPException(FMPError.DATABASE_NOT_OPEN);
		}
    finally {
      try { if(os != null) os.close(); }
      catch(IOException ignore) { }
    }
	}
  
  /** Open a connection. */
  public void open(String strUrl, Properties properties, int loginTimeout) throws FMPException {
  	try {
      this.loginTimeout = loginTimeout;
  		this.baseUrl = new URL(strUrl);
      this.properties = properties;
  		// Keeps the protocol, host and port of the given URL but replaces its path with /fmpro; a
  		// URL without a port passes -1, which selects the protocol's default port.
  		this.postUrl = new URL( baseUrl.getProtocol(), baseUrl.getHost(),
  					baseUrl.getPort(), "/fmpro" );
      // Set before checkHost because the probe goes through createRequest, which calls checkOpen.
      open = true;
      checkHost(loginTimeout);
  	}
  	catch( MalformedURLException me ) {
      throw new FMPException(FMPError.INVALID_DATABASE);
  	}
  }
}

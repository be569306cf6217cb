/*
 * Creates HTTP connections: each call builds a new HttpConnection and opens it, so the host probe
 * in open runs before the connection is returned.
 */
package com.quavera.fmpdb;

import java.util.Properties;

public class HttpConnectionFactory extends ConnectionFactory {
  HttpConnectionFactory() {
  }
  
  public ServerConnection createConnection(String url, Properties properties, int loginTimeout) throws FMPException {
    HttpConnection connection = new HttpConnection();
    connection.open(url, properties, loginTimeout);
    return connection;
  }
}

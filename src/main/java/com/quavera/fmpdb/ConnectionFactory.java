/*
 * Hands out one shared connection factory: the first getInstance call creates an
 * HttpConnectionFactory, and later calls return that same object.
 */
package com.quavera.fmpdb;

import java.util.Properties;

public abstract class ConnectionFactory {
  private static ConnectionFactory instance = null;
  
  public static ConnectionFactory getInstance() {
    if(instance == null)
      instance = new HttpConnectionFactory();
    return instance;
  }
  
  ConnectionFactory() {
  }
  
  public abstract ServerConnection createConnection(String url, Properties properties, int loginTimeout) throws FMPException;
}

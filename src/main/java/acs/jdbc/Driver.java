/*
 * Registers a driver with DriverManager when the class loads and accepts URLs of the form
 * jdbc:atinav:host:port, optionally followed by a database path. acceptsURL checks the
 * colon-separated tokens, and connect parses the same URL again into a Properties map. connect
 * then merges in the caller's recognized keys, lower-cased, and hands the values, with defaults,
 * to a new JdbcConnection. getPropertyInfo describes the optional keys connect reads. The static
 * urlMode is written by acceptsURL as a side effect and is shared by every instance.
 */
package acs.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	int fetchSize = 64;

	/**
	 * Set to MODE_DB_PATH at class load. acceptsURL overwrites it only for a four-token URL or one
	 * whose file name has at least five characters. It is static, so the last such check by any
	 * instance wins.
	 */
	static int urlMode;
	
	final static int MODE_RESERVED = 0xAC;
	
	final static int MODE_DB_PATH = 0xAB;

	final static int MODE_NO_DB_PATH = 0xAA;

	static {
		// A failed registration is ignored, and urlMode is still set after the try.
		try {
			java.sql.DriverManager.registerDriver(new Driver());
			java.sql.DriverManager.println("[" + "Example Driver" + "]"
					+ "[" + "Loaded" + "]"
					+ "[Example JDBC Driver for MS Access]");
		} catch (SQLException e) {
		}
		urlMode = MODE_DB_PATH;
	}

	/**
	 * Writes only when DriverManager has a log stream. The statement and metadata classes send
	 * their trace lines through here.
	 */
	static void logMessage(String message) {
		if (DriverManager.getLogStream() != null) {
			DriverManager.println("[" + "Example Driver" + "]" + message);
		}
	}

	public boolean jdbcCompliant() {
		return true;
	}

	/**
	 * Returns null for a URL acceptsURL rejects. Otherwise it returns nine entries, none required
	 * and none with a value or choices, and every name matches a key connect copies from its
	 * Properties argument.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		
		DriverPropertyInfo dpi[] = new DriverPropertyInfo[9];		

		if (acceptsURL(url)) {

			dpi[0] = new DriverPropertyInfo("", "");
			
			dpi[0].choices = null;						
			dpi[0].description = "The password of the database(if any).";
			dpi[0].name = "dbPasswd";
			dpi[0].required = false;
			dpi[0].value = null;
			
			dpi[1] = new DriverPropertyInfo("", "");
			
			dpi[1].choices = null;			
			dpi[1].description = "The database language.";
			dpi[1].name = "dbLanguage";
			dpi[1].required = false;
			dpi[1].value = null;			
			
			dpi[2] = new DriverPropertyInfo("", "");
			
			dpi[2].choices = null;
			dpi[2].description = "Host process name.";
			dpi[2].name = "HostProcessName";
			dpi[2].required = false;
			dpi[2].value = null;
						
			dpi[3] = new DriverPropertyInfo("", "");
			
			dpi[3].choices = null;
			dpi[3].description = "Application name.";
			dpi[3].name = "ApplicationName";
			dpi[3].required = false;
			dpi[3].value = null;						

			dpi[4] = new DriverPropertyInfo("", "");															

			dpi[4].choices = null;
			dpi[4].description = "Server name.";
			dpi[4].name = "ServerName";
			dpi[4].required = false;
			dpi[4].value = null;			
			
			dpi[5] = new DriverPropertyInfo("", "");															
			
			dpi[5].choices = null;
			dpi[5].description = "dbLibrary name.";
			dpi[5].name = "dbLibraryName";
			dpi[5].required = false;
			dpi[5].value = null;
			
			dpi[6] = new DriverPropertyInfo("", "");															
			
			dpi[6].choices = null;
			dpi[6].description = "Progaram Major Version.";
			dpi[6].name = "ProgramMajorVersion";
			dpi[6].required = false;
			dpi[6].value = null;
			
			dpi[7] = new DriverPropertyInfo("", "");															
			
			dpi[7].choices = null;
			dpi[7].description = "Progaram Minor Version.";
			dpi[7].name = "ProgramMinorVersion";
			dpi[7].required = false;
			dpi[7].value = null;

			dpi[8] = new DriverPropertyInfo("", "");															
			
			dpi[8].choices = null;
			dpi[8].description = "Path for mdw file";
			dpi[8].name = "mdwPath";
			dpi[8].required = false;
			dpi[8].value = null;									
			
		} else
			return null;
		return dpi;
	}

	public int getMinorVersion() {
		return 0;
	}

	public int getMajorVersion() {
		return 1;
	}

	/**
	 * Returns null rather than throwing for a foreign URL, as DriverManager expects while it tries
	 * each registered driver in turn.
	 */
	public Connection connect(String url, Properties info) throws SQLException {		

		if (!this.acceptsURL(url))
			return null;
		logMessage("[Connecting to the Database]");
		Properties settings = new Properties();

		StringTokenizer st = new StringTokenizer(url, ":");
		
		int tokenCount = st.countTokens();
		
		String header = st.nextToken();
		String subprotocol = st.nextToken();

		String hostName = st.nextToken();

		settings.put("hostname", hostName);
		
		String portNo = st.nextToken();		
		
		// A four-token URL has no database path, so an empty one is stored.
		if(tokenCount == 4){
			
			settings.put("dbpath", "");
		}
		
		settings.put("portno", portNo);	
			
		if(tokenCount > 4){
		 
			  // Switching the delimiter to ';' returns the rest up to the first ';', which still
			  // begins with the ':' that ended the port. substring(1) drops that colon. Example:
			  // jdbc:atinav:h:7227:C:\a.mdb;w.mdw gives ":C:\a.mdb", then "C:\a.mdb".
			  String path = st.nextToken(";").trim();
			  
			  String dbPath= path.substring(1, path.length());
			  
			  settings.put("dbpath", dbPath);		 
			  
			  try{					
					// The text from ';' to '?' is the mdw path, minus its leading ';'. Without a
					// ';' the earlier call consumed everything, nextToken throws, and the mdw path
					// becomes empty.
					String mdwPathString = st.nextToken("?").trim();
					String mdwPath = mdwPathString.substring(1, mdwPathString.length()); 
					settings.put("mdwpath", mdwPath);					  
			  } catch(NoSuchElementException e){
				  settings.put("mdwpath", "");			  
			  }
		  }	
		
		if (info != null) {

			String key;

			Enumeration enu = info.propertyNames();

			while (enu.hasMoreElements()) {

				key = enu.nextElement().toString();

				// Only these eleven keys are copied, matched case-insensitively and stored
				// lower-cased so the lookups below find them. A key given here replaces an mdwpath
				// taken from the URL.
				if (key.equalsIgnoreCase("mdwPath")
						|| key.equalsIgnoreCase("User")
						|| key.equalsIgnoreCase("Password")
						|| key.equalsIgnoreCase("dbPasswd")
						|| key.equalsIgnoreCase("dbLanguage")
						|| key.equalsIgnoreCase("HostProcessName")
						|| key.equalsIgnoreCase("ApplicationName")
						|| key.equalsIgnoreCase("ServerName")
						|| key.equalsIgnoreCase("dbLibraryName")
						|| key.equalsIgnoreCase("ProgramMajorVersion")
						|| key.equalsIgnoreCase("ProgramMinorVersion")) {

					settings.put(key.toLowerCase(), info.getProperty(key, ""));
				}
			}
		}				
		// Missing settings fall back to defaults such as user Admin and program version 1.0. new
		// Integer throws NumberFormatException for a non-numeric version property.
		return new JdbcConnection(
				
				settings.getProperty("hostname", ""),
				new Integer(settings.getProperty("portno", "7227")),
				settings.getProperty("dbpath", ""),
				settings.getProperty("mdwpath", ""),				
				settings.getProperty("dbpasswd", ""),
				settings.getProperty("user", "Admin"),
				settings.getProperty("password", ""),
				settings.getProperty("dblanguage", ""),				
				settings.getProperty("hostprocessname", ""),
				settings.getProperty("applicationname", ""),
				settings.getProperty("servername", ""),
				settings.getProperty("dblibraryname", ""),
				1,
				0, 
				new Integer(settings.getProperty("programmajorversion", "1")),
				new Integer(settings.getProperty("programminorversion", "0")));
	}

	/**
	 * Any exception while parsing, including a non-numeric port, makes the answer false instead of
	 * propagating.
	 */
	public boolean acceptsURL(String url) throws SQLException {
		try {
			StringTokenizer st = new StringTokenizer(url, ":");

			int tokenCount = st.countTokens();

			// Fewer than four tokens cannot hold the header, subprotocol, host and port.
			if (tokenCount < 4)
				return false;

			String header = st.nextToken();

			if (!header.equalsIgnoreCase("jdbc"))
				return false;

			String subprotocol = st.nextToken();

			if (!subprotocol.equalsIgnoreCase("atinav"))
				return false;
			
			String hostName = st.nextToken();

			if (hostName.equalsIgnoreCase(""))
				return false;

			String portNo = st.nextToken();		

			if (portNo.equalsIgnoreCase(""))
				return false;

			Integer port = new Integer(portNo); //Raise an exception if port is non numeric

			if(tokenCount == 4){
				
				urlMode = MODE_NO_DB_PATH;
				return true;
			}
			  // With '?' as the delimiter, the rest starts with the ':' after the port. Everything
			  // after the port, any ';' part included, therefore counts as the file name.
			  String path = st.nextToken("?").trim();
			  
			  String fileName= path.substring(1, path.length());						
			    
			  // Example: jdbc:atinav:h:7227:?x yields ":", then an empty name, which is accepted
			  // without changing urlMode.
			  if(fileName.equalsIgnoreCase("")){				  
				  return true; 
			  }
			  // Names shorter than five characters are rejected. "a.mdb" is exactly five and
			  // passes.
			  if(fileName.length() < 5){
				  return false;			  
			  }		  				  
			  urlMode = MODE_DB_PATH;
			  return true;
			  
		} catch (Exception e) {
			return false;
		}
	}
	
	public Driver(){
		
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

package com.quavera.jdbc;

import app.codec.PropertiesParser;
import app.codec.UriParser;
import app.jdbc.driver.SqlState;

import com.quavera.fmpdb.FMPError;

import protocol.ConnectionImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class JdbcDriver implements Driver {
	// Register the driver automatically here by running the static
	// initialization code for the class
	static {
		try {
			DriverManager.registerDriver(new JdbcDriver());
		} catch (SQLException sqle) {
		} catch (Exception e) {
		}

    // Set after registration; writeToLog needs it before it formats any return value.
    lineSeparator = System.getProperty("line.separator");
  }

	private static final String jdbcScheme = "JDBC";

	private int majorVersion;

	private int minorVersion;

	private String subprotocol;

	private static String lineSeparator;

	private Properties connectionProperties;

	// set the logging to be off by default
	private PrintStream logStream = null;

	/**
	 * Get the version for this specific driver. This method is intended for use
	 * only be the JDBC administrative tool.
	 * 
	 */
  @Override
	public int getMinorVersion() {
		if (isLogOpen()) {
			writeToLog("Driver", "getMinorVersion", null, new Integer(
					minorVersion));
		}
		return minorVersion;
	}

	/**
	 * <p>
	 * Report whether the Driver is a genuine JDBC compliant driver.
	 * </p>
	 * <p>
	 * A driver may only report true here if it passes the JDBC compliance tests,
	 * otherwise it is required to return false. JDBC compliance requires full
	 * support for the JDBC API and full support for ANSI SQL-92 Entry Level.
	 * </p>
	 * 
	 */
  @Override
	@SuppressWarnings("SimplifiableIfStatement")
  public boolean jdbcCompliant() {
		if (isLogOpen()) {
			writeToLog("Driver", "jdbcCompliant", null, Boolean.valueOf(false));
		}
		return false;

	}

	/**
	 * Logging is on whenever DriverManager holds a log stream, whether connect set it from a
	 * logfile property or the application did.
	 */
	public static final boolean isLogOpen() {
		if (DriverManager.getLogStream() == null)
			return false;
		else
			return true;
	}

  @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "resource"})
  public JdbcDriver() {
		super();

    ResourceBundle propertiesResource = ResourceBundle.getBundle("com.quavera.jdbc.JdbcDriverProperties");

    majorVersion = Integer.parseInt(propertiesResource
				.getString("driver.version.major"));
		minorVersion = Integer.parseInt(propertiesResource
				.getString("driver.version.minor"));

		subprotocol = propertiesResource.getString("driver.subprotocol");

		// Only these parsed entries are reported by getPropertyInfo; ':' and '|' are the two
		// separators PropertiesParser is given.
		connectionProperties = (new PropertiesParser()).parse(propertiesResource
				.getString("connection.properties"), ':', '|');
	}

	/**
	 * Only a payload whose path is "/properties", in any case, yields properties; otherwise null
	 * is returned and connect uses the caller's info alone.
	 */
	private Properties parseUrlProperties(String url) {
		UriParser uriParser = new UriParser(url);

		if (uriParser.getPath() == null
				|| !uriParser.getPath().equalsIgnoreCase("/properties")) {
			return null;
		}

		return uriParser.getQueryParameters();

	}

	/**
	 * <p>
	 * Returns true if an URL is a supported URL.
	 * </p>
	 */
  @Override
	public boolean acceptsURL(String url) throws SQLException {
		boolean acceptsURL = (extractUrlPayload(url) == null) ? false : true;

		if (isLogOpen()) {
			writeToLog("Driver", "acceptsURL", url, Boolean.valueOf(acceptsURL));
		}
		return acceptsURL;
	}

	/**
	 * Returns everything after "jdbc:<subprotocol>:", with both names matched case-insensitively,
	 * or null for any other URL. Empty tokens are skipped, so "jdbc::x" still matches.
	 */
	private String extractUrlPayload(String url) throws SQLException {
		// looks for the jdbc: prefix and subprotocol

		StringTokenizer st = new StringTokenizer(url, ":", false);

		for (int i = 0; st.hasMoreTokens(); ++i) {
			if (i == 0) {
				if (!st.nextToken().equalsIgnoreCase(jdbcScheme)) {
					return null;
				}
			} else if (i == 1) {
				if (!st.nextToken().equalsIgnoreCase(subprotocol)) {
					return null;
				}
			} else if (i == 2) {
				String payload = st.nextToken("\000");
				if (payload.charAt(0) == ':') {
					return payload.substring(1);
				}
				return payload;
			}
		}
		return null;
	}

	/**
	 * Copies the URL properties into the caller's object in place, so URL values replace caller
	 * values under the same key. keys() leaves out the defaults of urlProperties.
	 */
	private Properties mergeProperties(Properties baseProperties,
			Properties urlProperties) {
		Enumeration<Object> p = urlProperties.keys();
		while (p.hasMoreElements()) {
			Object key = p.nextElement();
			baseProperties.put(key, urlProperties.get(key));
		}

		return baseProperties;

	}

	/**
	 * This method returns an array of DriverPropertyInfo objects describing the
	 * properties that this Driver expects to be supplied.
	 * 
	 */
  @Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		DriverPropertyInfo[] driverPropInfo;

		// One entry per configured property, all optional; url and info are only logged.
		driverPropInfo = new DriverPropertyInfo[connectionProperties.size()];
		int i = 0;

		Enumeration<?> p = connectionProperties.keys();
		while (p.hasMoreElements()) {
			String key = (String) p.nextElement();
			driverPropInfo[i] = new DriverPropertyInfo(key, connectionProperties
					.getProperty(key));
			driverPropInfo[i].required = false;
			++i;
		}

		if (isLogOpen()) {
			writeToLog("Driver", "getPropertyInfo", new Object[] { url, info },
					null);
		}
		return driverPropInfo;
	}

	/**
	 * <p>
	 * Returns the major version for this Driver.
	 * </p>
	 * <p>
	 * This is used by the JDBC administrative utility to keep track of the
	 * specific version of the driver
	 * </p>
	 * 
	 */
  @Override
	public int getMajorVersion() {
		if (isLogOpen()) {
			writeToLog("Driver", "getMajorVersion", null, new Integer(
					majorVersion));
		}
		return majorVersion;
	}

	/**
	 * The driver logs through DriverManager, not through java.util.logging.
	 */
  @Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		if (isLogOpen()) {
			writeToLog("Driver", "getParentLogger", null, "SQLException");
		}
		throw new SQLFeatureNotSupportedException(SqlState.FEATURE_NOT_SUPPORTED.getDescription(),
				SqlState.FEATURE_NOT_SUPPORTED.getCode(), FMPError.UNAVAILABLE_COMMAND);
	}

	public void finalize() {
		if (logStream != null) {
			logStream.close();
			logStream = null;
		}
	}

	public static final void writeToLog(String text) {
		DriverManager.println(text);
	}

	/**
	 * Writes e.g. "Driver.connect(url, info)". When the return value is non-null it adds a second
	 * line, "\tReturn: value".
	 */
	public static final void writeToLog(String className, String methodName,
			Object[] params, Object returnValue) {
		StringBuffer sb = new StringBuffer();
		sb.append(className);
		sb.append('.');
		sb.append(methodName);
		sb.append('(');
		if (params != null) {
			for (int i = 0; i < params.length; ++i) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(params[i]);
			}
		}
		sb.append(')');
    if (returnValue != null) {
      sb.append(lineSeparator);
			sb.append("\tReturn: ");
			sb.append(returnValue);
		}
		DriverManager.println(sb.toString());
	}

	public static final void writeToLog(String className, String methodName,
			Object param, Object returnValue) {
		StringBuffer sb = new StringBuffer();
		sb.append(className);
		sb.append('.');
		sb.append(methodName);
		sb.append('(');
		if (param != null) {
			sb.append(param);
		}
		sb.append(')');
    if (returnValue != null) {
      sb.append(lineSeparator);
			sb.append("\tReturn: ");
			sb.append(returnValue);
		}
		DriverManager.println(sb.toString());
	}

  @Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (isLogOpen()) {
			writeToLog("Driver", "connect", new Object[] { url, info }, null);
		}

		// A null result tells DriverManager that this driver does not handle the URL.
		String payload = extractUrlPayload(url);
		if (payload != null) {
			Properties parsedURLProperties = parseUrlProperties(payload);
			// When both exist, URL properties override the caller's; with no caller info, the
			// URL's properties (possibly null) are used as they are.
			if (info != null) {
				if (parsedURLProperties != null) {
					info = mergeProperties(info, parsedURLProperties);
				}
			} else {
				info = parsedURLProperties;
			}

			// The previous file is closed before the new one replaces it, one connect at a time.
			// The new stream becomes DriverManager's global log, so all logging goes there. If it
			// cannot be opened, the message goes to standard output, the closed file is no longer
			// the log, and the connection is still made.
			if ((info != null) && (info.getProperty("logfile") != null)) synchronized (this) {
				if (logStream != null) {
					logStream.close();
					logStream = null;
					DriverManager.setLogStream(null);
				}

				try {
					logStream = new PrintStream(new FileOutputStream(info
							.getProperty("logfile")));
					DriverManager.setLogStream(logStream);
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}

			// The whole payload is passed, including any "/properties?..." part.
			return new ConnectionImpl(payload, info);
		}

		return null;
	}
}

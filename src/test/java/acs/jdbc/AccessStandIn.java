package acs.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import access.AccessServer;

/**
 * Starts the Access stand-in server for each test class, on a free port with a fresh data folder.
 */
public abstract class AccessStandIn {

	/**
	 * A class rule gives each test class one temporary data folder and deletes it after the class
	 * ends.
	 */
	@ClassRule
	public static TemporaryFolder data = new TemporaryFolder();

	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		Class.forName("acs.jdbc.Driver");
		// Port 0 lets the server pick a free port; the URL carries whatever port start returns.
		url = "jdbc:atinav:localhost:" + AccessServer.start(0, data.getRoot()) + ":D:\\IslamicMSS.mdb";
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection(url, "Admin", "");
	}
}

/*
 * Checks that loading acs.jdbc.Driver registers it with DriverManager, which urls it accepts, and
 * the property list it reports. Only url parsing and property info are used, so no server is
 * started.
 */
package acs.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

	@Test
	public void registersAcceptsItsUrlsAndDescribesItself() throws Exception {
		Class.forName("acs.jdbc.Driver");
		String url = "jdbc:atinav:localhost:7227";
		java.sql.Driver driver = DriverManager.getDriver(url);
		// DriverManager picks a driver by url, so getting an acs.jdbc.Driver back shows that
		// loading the class registered it.
		assertTrue(driver instanceof Driver);

		assertTrue(driver.acceptsURL(url));
		assertTrue(driver.acceptsURL(url + ":D:\\IslamicMSS.mdb"));
		assertTrue(driver.acceptsURL(url + ":D:\\IslamicMSS.mdb;D:\\system.mdw"));
		// Each of these is rejected: a different subprotocol, no jdbc prefix, no port, a
		// non-numeric port, and a database path with another extension.
		assertFalse(driver.acceptsURL("jdbc:odbc:localhost:7227"));
		assertFalse(driver.acceptsURL("odbc:atinav:localhost:7227"));
		assertFalse(driver.acceptsURL("jdbc:atinav:localhost"));
		assertFalse(driver.acceptsURL("jdbc:atinav:localhost:port"));
		assertFalse(driver.acceptsURL(url + ":a.mb"));

		DriverPropertyInfo[] info = driver.getPropertyInfo(url, new Properties());
		List<String> names = new ArrayList<String>();
		for (DriverPropertyInfo property : info)
			names.add(property.name);
		// Exactly nine properties are reported, and the containsAll below checks all of them by
		// name.
		assertEquals(9, info.length);
		// the names that connect reads
		assertTrue(names.containsAll(List.of("dbPasswd", "mdwPath", "dbLanguage", "HostProcessName", "ApplicationName", "ServerName", "dbLibraryName", "ProgramMajorVersion", "ProgramMinorVersion")));
		// For a url it does not accept, the driver returns null and not an empty array.
		assertNull(driver.getPropertyInfo("jdbc:odbc:localhost:7227", new Properties()));
	}
}

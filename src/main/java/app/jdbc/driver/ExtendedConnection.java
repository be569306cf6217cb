/*
 * A JDBC connection that can also return its properties.
 */
package app.jdbc.driver;

import java.sql.Connection;
import java.util.Properties;

public interface ExtendedConnection extends Connection
{
	Properties getProperties();
}

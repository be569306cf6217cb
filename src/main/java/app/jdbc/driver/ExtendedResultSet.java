/*
 * Result set that can also hand back its extended statement.
 */
package app.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ExtendedResultSet extends ResultSet {
    ExtendedStatement getExtendedStatement() throws SQLException;

}

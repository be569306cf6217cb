/*
 * Statement that can also hand back its extended connection.
 */
package app.jdbc.driver;

import java.sql.SQLException;
import java.sql.Statement;

public interface ExtendedStatement extends Statement {
    
    ExtendedConnection getExtendedConnection() throws SQLException;

}

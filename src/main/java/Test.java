/*
 * Loads the driver class, whose static initializer registers it with DriverManager, connects
 * through a URL, runs one SELECT asking for at most 21 rows, and prints each row's third column
 * with its index before closing.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class Test {

	public static void main(String[] args) throws Exception {
		Class.forName("acs.jdbc.Driver");
		String url = "jdbc:atinav:localhost:7227:D:\\IslamicMSS.mdb";
		String username = "Admin";
		String password = "";
		Connection con = DriverManager.getConnection(url, username, password);
		Statement stm = con.createStatement();
		stm.setMaxRows(21);
		stm.execute("select * from TITLES");
		ResultSet result = stm.getResultSet();
		int count = 0;
		while (result.next()) {
			System.out.println(result.getString(3) + " " + count);
			count++;
		}
		System.out.println(con);
		con.close();
	}
}

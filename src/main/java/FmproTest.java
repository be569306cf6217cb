import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class FmproTest {

	public static void main(String[] args) throws Exception {
		// Loading the driver class runs its static initializer, which registers it with
		// DriverManager. The default URL is that of the stand-in server of stubs/fmpro started on
		// port 8080, as the README shows; an argument gives another URL.
		Class.forName("com.quavera.jdbc.JdbcDriver");
		String url = args.length > 0 ? args[0] : "jdbc:fmpro:http://localhost:8080";
		String username = "admin";
		String password = "s3cret";
		// DriverManager offers this URL to each registered driver in turn and throws SQLException
		// if none of them accepts it.
		Connection con = DriverManager.getConnection(url, username, password);
		Statement stm = con.createStatement();
		// At most 21 rows are requested, so the loop below prints a count of 0 to 20 at the most.
		stm.setMaxRows(21);
		stm.execute("select name, age, \"Home Town\" from Contacts where age > 30 order by name");
		ResultSet result = stm.getResultSet();
		int count = 0;
		while (result.next()) {
			// Columns are read by position in select-list order: name, then age, then Home Town.
			// The count printed with each row starts at 0.
			System.out.println(result.getString(1) + " " + result.getInt(2) + " " + result.getString(3) + " " + count);
			count++;
		}
		System.out.println(con.getCatalog());
		con.close();
	}
}

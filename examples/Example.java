import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects to a database (or the stand-in server of stubs/dbserver) through the driver, creates a
 * table, inserts rows, reads them back and prints them.
 *
 * Usage: java -cp <driver classes> Example [port [user [password]]]   (defaults 1025 dbc dbc)
 */
public class Example
{
	public static void main(String[] args) throws ClassNotFoundException, SQLException
	{
		String port = args.length > 0 ? args[0] : "1025";
		String user = args.length > 1 ? args[1] : "dbc";
		String password = args.length > 2 ? args[2] : "dbc";

		Class.forName("com.norsarel.teradata.TeraDriver");
		String url = "jdbc:teradata://127.0.0.1/DBS_PORT=" + port + ",TMODE=TERA";
		try (Connection con = DriverManager.getConnection(url, user, password))
		{
			try (Statement st = con.createStatement())
			{
				st.executeUpdate("CREATE TABLE example_items (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(30), price DECIMAL(8,2))");
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO example_items VALUES (?, ?, ?)"))
			{
				Object[][] rows = { { 1, "pencil", "0.95" }, { 2, "notebook", "3.50" }, { 3, "eraser", null } };
				for (Object[] row : rows)
				{
					ps.setInt(1, (Integer) row[0]);
					ps.setString(2, (String) row[1]);
					ps.setBigDecimal(3, row[2] == null ? null : new java.math.BigDecimal((String) row[2]));
					System.out.println("inserted " + ps.executeUpdate() + " row");
				}
			}
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT id, name, price FROM example_items ORDER BY id"))
			{
				while (rs.next())
					System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
			}
			try (Statement st = con.createStatement())
			{
				st.executeUpdate("DROP TABLE example_items");
			}
		}
	}
}

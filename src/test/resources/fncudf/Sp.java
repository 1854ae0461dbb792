package fncudf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** External procedures of the test jar that run SQL in the caller's session (the default connection). */
public class Sp {
	/** A new table of the rows (i, i * i) for i in 1..n. */
	private static Statement squaresTable(Connection c, String table, int n) throws SQLException {
		Statement st = c.createStatement();
		st.executeUpdate("CREATE TABLE " + table + " (x INTEGER NOT NULL, sq INTEGER NOT NULL)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?, ?)");
		for (int i = 1; i <= n; i++) {
			ps.setInt(1, i);
			ps.setInt(2, i * i);
			ps.executeUpdate();
		}
		return st;
	}

	/** Inserts the rows 1..n into a new table and reads back their sum. */
	public static void fill(int n, int[] sum) throws SQLException {
		ResultSet rs = squaresTable(DriverManager.getConnection("jdbc:default:connection"), "sp_items", n)
				.executeQuery("SELECT SUM(x) FROM sp_items");
		rs.next();
		sum[0] = rs.getInt(1);
	}

	/** Hands back the squares 1..n as a dynamic result set, after reading its first row itself. */
	public static void squares(int n, int[] first, ResultSet[] rows) throws SQLException {
		rows[0] = squaresTable(DriverManager.getConnection("jdbc:default:connection"), "sp_squares", n)
				.executeQuery("SELECT sq FROM sp_squares ORDER BY x");
		rows[0].next();
		first[0] = rows[0].getInt(1);
	}

	/** Hands back a result set of another connection, to the server on port as the caller. */
	public static void foreign(int port, int[] one, ResultSet[] rows) throws SQLException {
		Connection c = DriverManager.getConnection("jdbc:teradata://127.0.0.1/DBS_PORT=" + port, "DBC_TESTER", "");
		rows[0] = c.createStatement().executeQuery("SELECT 1");
		rows[0].next();
		one[0] = rows[0].getInt(1);
	}

	/** Reads a table that does not exist. */
	public static void missing(int x, int[] out) throws SQLException {
		Connection c = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM sp_nowhere WHERE id > ?");
		ps.setInt(1, x);
		ResultSet rs = ps.executeQuery();
		rs.next();
		out[0] = rs.getInt(1);
	}
}

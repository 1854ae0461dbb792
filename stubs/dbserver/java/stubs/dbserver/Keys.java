// Stand-in for the database's generated keys. When a request's Options ask for them (F8 'C': the
// identity columns, 'R': the whole row), an INSERT, UPDATE or MERGE runs as a query of H2's FINAL
// TABLE of that statement, so H2 hands back the rows it wrote; Session describes and sends them as
// generated-key columns (StatementInfo content type 4) of the statement, its count the rows' count.
package stubs.dbserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class Keys
{
	private Keys() {}

	/**
	 * The query that runs sql and returns its keys, or null when the request asks for none, sql
	 * writes no rows that FINAL TABLE gives, or 'C' finds no identity column.
	 */
	static String query(Connection db, String sql, Wire.Options options) throws SQLException
	{
		int activity = Wire.activityType(sql, false);
		if (options.generatedKeys == 0 || activity != 2 && activity != 3)
			return null;
		String rows = " FROM FINAL TABLE (" + sql + ")";
		if (options.generatedKeys != 'C')
			return "SELECT *" + rows;
		StringBuilder identity = new StringBuilder();
		try (PreparedStatement ps = db.prepareStatement("SELECT *" + rows))
		{
			ResultSetMetaData md = ps.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				if (md.isAutoIncrement(i))
					identity.append(identity.length() == 0 ? "SELECT " : ", ")
							.append('"').append(md.getColumnName(i).replace("\"", "\"\"")).append('"');
		}
		return identity.length() == 0 ? null : identity + rows;
	}
}

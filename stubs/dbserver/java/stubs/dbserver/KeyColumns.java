// Stand-in for the database's key information in result metadata: a column of a table is a key
// column when it belongs to the table's primary key, and unique when it alone makes a unique index
// (a one-column primary key included). H2's own catalog answers; StatementInfo carries the flags,
// which the driver's updatable result sets build their WHERE clauses from.
package stubs.dbserver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class KeyColumns
{
	private KeyColumns() {}

	static void mark(Connection db, List<Wire.Column> columns) throws SQLException
	{
		DatabaseMetaData md = db.getMetaData();
		Map<String, Set<String>> keys = new HashMap<String, Set<String>>(), uniques = new HashMap<String, Set<String>>();
		for (Wire.Column c : columns)
		{
			if (c.table.isEmpty())
				continue;
			String table = c.schema + '.' + c.table;
			if (!keys.containsKey(table))
			{
				Set<String> key = new HashSet<String>(), unique = new HashSet<String>();
				try (ResultSet rs = md.getPrimaryKeys(null, c.schema, c.table))
				{
					while (rs.next())
						key.add(rs.getString("COLUMN_NAME"));
				}
				Map<String, Set<String>> indexes = new HashMap<String, Set<String>>();
				try (ResultSet rs = md.getIndexInfo(null, c.schema, c.table, true, false))
				{
					while (rs.next())
						indexes.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new HashSet<String>()).add(rs.getString("COLUMN_NAME"));
				}
				for (Set<String> index : indexes.values())
					if (index.size() == 1)
						unique.addAll(index);
				keys.put(table, key);
				uniques.put(table, unique);
			}
			c.key = keys.get(table).contains(c.name);
			c.unique = uniques.get(table).contains(c.name);
		}
	}
}

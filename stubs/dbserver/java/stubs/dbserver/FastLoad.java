// Stand-in for the database's FastLoad, as FastLoadManagerPreparedStatement drives it. A control
// session (an SQL session logged on with CONNECT_FUNCTION=1, which gets its logon sequence number
// back: its own session number) starts a load with BEGIN LOADING t ERRORFILES e1, e2, which
// creates the two error tables, and names the row layout and target with USING ... INSERT.
// Data sessions (PARTITION=FASTLOAD, CONNECT_FUNCTION=2, LOGON_SEQUENCE_NUMBER of the control
// session) send rows as IndicData parcels in the USING layout; each request is acknowledged with
// its row count, and the rows of all data sessions are kept with the load. END LOADING applies
// them to the target in H2 on the control session's transaction: a row the target refuses for a
// duplicate unique key goes to e2 (the target's columns), any other refused row to e1
// (ErrorCode, ErrorFieldName, DataParcel = the row's bytes); its activity count is the rows
// applied. SET SESSION DateForm and CHECKPOINT LOADING are taken and do nothing here.
package stubs.dbserver;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FastLoad
{
	/** A data session's request while its control session has no load with a row layout. */
	static final int NOT_LOADING = 2583;

	private static final String NAME = "(?:\"(?:\"\"|[^\"])*\"|[^\\s,.\"()]+)";
	private static final String TABLE = NAME + "(?:\\s*\\.\\s*" + NAME + ")?";
	private static final Pattern BEGIN = Pattern.compile(
			"(?is)BEGIN\\s+LOADING\\s+(" + TABLE + ")\\s+ERRORFILES\\s+(" + TABLE + ")\\s*,\\s*(" + TABLE + ")(\\s+WITH\\s+INTERVAL)?");
	private static final Pattern USING = Pattern.compile("(?is)USING\\s+(.*?)\\s*(INSERT\\s+INTO\\s+" + TABLE + ")(.*)");
	private static final Pattern FIELD = Pattern.compile(
			"(" + NAME + ")\\s*\\(\\s*([A-Za-z]+)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?\\s*\\)");
	private static final Pattern MARKER = Pattern.compile(":\\s*(" + NAME + ")");

	private final String errors1, errors2;
	private String insert, columns;                       // INSERT with ? markers; its part after the table
	private final List<long[]> fields = new ArrayList<long[]>();   // USING fields in marker order
	private final List<Wire.Parcel> rows = Collections.synchronizedList(new ArrayList<Wire.Parcel>());

	private FastLoad(String errors1, String errors2)
	{
		this.errors1 = errors1;
		this.errors2 = errors2;
	}

	/** Whether a FASTLOAD logon's sequence number names a live control session of the same user. */
	static boolean joins(DbServer server, Wire.Logon logon)
	{
		Session control = server.live.get((int) logon.logonSequenceNumber);
		return control != null && control.connectFunction == 1 && control.user().equalsIgnoreCase(logon.user);
	}

	/**
	 * A control session's statement: when it is one of the loading statements it runs here and its
	 * activity count is returned, otherwise -1 (plain SQL).
	 */
	static long statement(Session control, Connection db, Charset cs, String sql) throws SQLException
	{
		String s = sql.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
		Matcher m;
		if (s.startsWith("SET SESSION DATEFORM") || s.startsWith("CHECKPOINT LOADING"))
			return 0;
		if ((m = BEGIN.matcher(sql.trim())).matches())
		{
			if (control.load != null)
				throw new SQLException("A load is already in progress on this session.", "HY000", NOT_LOADING);
			try (Statement st = db.createStatement())
			{
				st.execute("CREATE TABLE IF NOT EXISTS " + m.group(2) + " (ErrorCode INTEGER, ErrorFieldName VARCHAR(128), DataParcel VARBINARY(64000))");
				st.execute("CREATE TABLE IF NOT EXISTS " + m.group(3) + " AS SELECT * FROM " + m.group(1) + " WHERE 1=0");
			}
			control.load = new FastLoad(m.group(2), m.group(3));
			return 0;
		}
		FastLoad load = control.load;
		if (load != null && (m = USING.matcher(sql.trim())).matches())
		{
			load.layout(m.group(1), m.group(2), m.group(3));
			return 0;
		}
		if (load != null && s.equals("END LOADING"))
		{
			control.load = null;
			return load.apply(db, cs);
		}
		return -1;
	}

	private static final Pattern DELETE_ALL = Pattern.compile("(?is)\\s*DEL(?:ETE)?\\s+(" + TABLE + ")\\s+ALL\\s*");

	/** The control session's phrases in H2's SQL: DELETE t ALL, BYTES(x), VARBYTE(n). */
	static String dialect(String sql)
	{
		Matcher m = DELETE_ALL.matcher(sql);
		if (m.matches())
			return "DELETE FROM " + m.group(1);
		return sql.replaceAll("(?i)\\bBYTES\\s*\\(", "OCTET_LENGTH(").replaceAll("(?i)\\bVARBYTE\\s*\\(", "VARBINARY(");
	}

	/** USING fields (the driver's form: name (TYPE[(n[,s])]), ...) and the INSERT whose :name markers take them. */
	private void layout(String using, String into, String rest) throws SQLException
	{
		Map<String, long[]> byName = new HashMap<String, long[]>();
		Matcher f = FIELD.matcher(using);
		while (f.find())
		{
			String type = f.group(2).toUpperCase(Locale.ROOT);
			long n = f.group(3) == null ? 0 : Long.parseLong(f.group(3));
			long scale = f.group(4) == null ? 0 : Long.parseLong(f.group(4));
			long[] field = type.equals("INTEGER") ? new long[] { 496, 4 } : type.equals("SMALLINT") ? new long[] { 500, 2 }
					: type.equals("BYTEINT") ? new long[] { 756, 1 } : type.equals("BIGINT") ? new long[] { 600, 8 }
					: type.equals("FLOAT") ? new long[] { 480, 8 } : type.equals("DATE") ? new long[] { 752, 4 }
					: type.equals("DECIMAL") ? new long[] { 484, n << 8 | scale } : type.equals("CHAR") ? new long[] { 452, n }
					: type.equals("VARBYTE") ? new long[] { 688, n } : type.equals("VARCHAR") ? new long[] { 448, n } : null;
			if (field == null)
				throw new SQLException("Syntax error: USING type " + type + " is not known.", "42000", 3706);
			byName.put(f.group(1), field);
		}
		fields.clear();
		StringBuffer values = new StringBuffer();
		Matcher marker = MARKER.matcher(rest);
		while (marker.find())
		{
			long[] field = byName.get(marker.group(1));
			if (field == null)
				throw new SQLException("Syntax error: " + marker.group(1) + " is not a USING field.", "42000", 3706);
			fields.add(field);
			marker.appendReplacement(values, "?");
		}
		marker.appendTail(values);
		columns = values.toString();
		insert = into + columns;
	}

	/** END LOADING: the rows of all data sessions into the target, refused ones into the error tables. */
	private long apply(Connection db, Charset cs) throws SQLException
	{
		long applied = 0;
		if (insert == null)
			return 0; // a load ended without rows, as an abort ends it
		try (PreparedStatement target = db.prepareStatement(insert);
				PreparedStatement duplicate = db.prepareStatement("INSERT INTO " + errors2 + columns);
				PreparedStatement refused = db.prepareStatement("INSERT INTO " + errors1 + " VALUES (?, ?, ?)"))
		{
			for (Wire.Parcel row : rows)
			{
				int code;
				Object[] values = null;
				try
				{
					values = Wire.parameters(row, fields, cs);
					for (int i = 0; i < values.length; i++)
						target.setObject(i + 1, values[i]);
					target.executeUpdate();
					applied++;
					continue;
				}
				catch (SQLException e)
				{
					code = Session.code(e);
				}
				catch (RuntimeException e)
				{
					code = 3535; // the row does not fit its USING layout
				}
				if (code == 2801)
				{
					for (int i = 0; i < values.length; i++)
						duplicate.setObject(i + 1, values[i]);
					duplicate.executeUpdate();
				}
				else
				{
					refused.setInt(1, code);
					refused.setString(2, "");
					refused.setBytes(3, row.body);
					refused.executeUpdate();
				}
			}
		}
		return applied;
	}

	/** A data session's rows: kept with its control session's load and acknowledged with their count. */
	static List<byte[]> data(DbServer server, long logonSequenceNumber, Wire.Message m, Charset cs)
	{
		Session control = server.live.get((int) logonSequenceNumber);
		FastLoad load = control == null ? null : control.load;
		List<Wire.Parcel> parcels = Wire.indicData(m);
		List<byte[]> r = new ArrayList<byte[]>();
		if (load == null || load.insert == null)
			r.add(Wire.failure(1, NOT_LOADING, "No load with a row layout is in progress for this session.", cs));
		else
		{
			load.rows.addAll(parcels);
			r.add(Wire.success(1, parcels.size(), 2, 0));
		}
		r.add(Wire.endRequest());
		return r;
	}
}

/*
 * Answers java.sql.ResultSetMetaData questions for one result from a list of ColumnProperties that
 * the caller fills in column order through addColumnProperties. Every per-column method first
 * passes its 1-based index through getColumnProperties, so a bad index fails with TJ127 before
 * anything else is checked. The flag methods and the schema and table names take the column's own
 * answer when dbsInfo() holds. Otherwise they fall back to the session's compatibility settings,
 * through compat() or the matching getter, which throw TJ372 naming the option when those settings
 * give no answer.
 */
package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.ColumnProperties;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;

/**
 * Column descriptions of one result. The columns come from the prepare or statement info
 * parcels as ColumnProperties. Where the database sends no statement info, the
 * isAutoIncrement/isCurrency/isSigned/isSearchable/isReadOnly/isWritable/isDefinitelyWritable and
 * getSchemaName/getTableName answers come from the COMPAT_* connection options.
 */
public class TeraResultSetMetaData implements ResultSetMetaData
{
	private TDSession session;
	/**
	 * Holds ColumnProperties in the order they were added; element i here is JDBC column i+1.
	 */
	private ArrayList columns = new ArrayList();
	private short activityType;
	private PrepInfoParcel prepInfoParcel;

	public TeraResultSetMetaData(TDSession session)
	{
		// A null session is allowed: dbsInfo() then takes every answer from the columns, and
		// isCaseSensitive() returns false.
		this.session = session;
	}

	public void addColumnProperties(ColumnProperties cp)
	{
		columns.add(cp);
	}

	public ColumnProperties getColumnProperties(int column) throws JDBCException
	{
		// Example: with 3 columns, both 0 and 4 give TJ127, and column 3 reads element 2.
		if (column < 1 || column > columns.size())
			throw ErrorFactory.makeDriverJDBCException("TJ127", column);
		return (ColumnProperties) columns.get(column - 1);
	}

	public short getActivityType()
	{
		return activityType;
	}

	public void setActivityType(short activityType)
	{
		this.activityType = activityType;
	}

	public PrepInfoParcel getPrepInfoParcel()
	{
		return prepInfoParcel;
	}

	public void setPrepInfoParcel(PrepInfoParcel prepInfoParcel)
	{
		this.prepInfoParcel = prepInfoParcel;
	}

	/**
	 * True when the answers come from the database; false when the COMPAT_* options decide.
	 */
	private boolean dbsInfo()
	{
		// A null session counts as having statement info, so compat() and the COMPAT_* getters
		// below are only reached with a non-null session.
		return session == null || session.isStatementInfoSupported();
	}

	/**
	 * Without statement info the COMPAT_DBS option must be TRUE and the option for the method
	 * must be set, else TJ372 names the option to use.
	 */
	private boolean compat(int value, String option) throws SQLException
	{
		// The option value has three cases: 1 answers true, any other non-zero value answers
		// false, and 0 (unset) throws, as does any COMPAT_DBS other than 1. For example,
		// COMPAT_DBS 1 with a value of 2 gives false.
		if (session.getCompatDBS() != 1 || value == 0)
			throw ErrorFactory.makeDriverJDBCException("TJ372", option);
		return value == 1;
	}

	public int getColumnCount()
	{
		// No index check here; the count is 0 until a column is added.
		return columns.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isAutoIncrement();
		return compat(session.getCompatIsAutoInc(), "COMPAT_ISAUTOINC");
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		getColumnProperties(column);
		// Case sensitivity never comes from the column. With no session or a zero setting the
		// answer is false. A non-zero setting throws TJ364 when statement info is supported;
		// otherwise 1 means true and any other value false.
		if (session != null && session.getCaseSensitive() != 0)
		{
			if (session.isStatementInfoSupported())
				throw ErrorFactory.makeDriverJDBCException("TJ364");
			return session.getCaseSensitive() == 1;
		}
		return false;
	}

	public boolean isSearchable(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isSearchable();
		return compat(session.getCompatIsSearch(), "COMPAT_ISSEARCH");
	}

	public boolean isCurrency(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isCurrency();
		return compat(session.getCompatIsCurrency(), "COMPAT_ISCURRENCY");
	}

	public int isNullable(int column) throws SQLException
	{
		return getColumnProperties(column).getNullable();
	}

	public boolean isSigned(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isSigned();
		return compat(session.getCompatIsSigned(), "COMPAT_ISSIGNED");
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getColumnProperties(column).getColumnDisplaySize();
	}

	public String getColumnLabel(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		String label = cp.getColumnLabel();
		// A null or empty label falls back to the column name, so a label of "" with a name of "X"
		// gives "X".
		return label == null || label.length() == 0 ? cp.getColumnName() : label;
	}

	public String getColumnName(int column) throws JDBCException
	{
		return getColumnProperties(column).getColumnName();
	}

	public String getSchemaName(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.getSchemaName() == null ? "" : cp.getSchemaName();
		// Unlike compat(), the fallback here is the option's string itself, and a null string
		// counts as unset.
		if (session.getCompatDBS() != 1 || session.getCompatGetSchema() == null)
			throw ErrorFactory.makeDriverJDBCException("TJ372", "COMPAT_GETSCHEMA");
		return session.getCompatGetSchema();
	}

	public int getPrecision(int column) throws SQLException
	{
		return getColumnProperties(column).getPrecision();
	}

	public int getScale(int column) throws SQLException
	{
		return getColumnProperties(column).getScale();
	}

	public String getTableName(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.getTableName() == null ? "" : cp.getTableName();
		if (session.getCompatDBS() != 1 || session.getCompatGetTable() == null)
			throw ErrorFactory.makeDriverJDBCException("TJ372", "COMPAT_GETTABLE");
		return session.getCompatGetTable();
	}

	public String getCatalogName(int column) throws SQLException
	{
		// The catalog is always empty, but the index is still checked so that a bad column throws
		// TJ127.
		getColumnProperties(column);
		return "";
	}

	public int getColumnType(int column) throws JDBCException
	{
		return getColumnProperties(column).getColumnType();
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		return getColumnProperties(column).getColumnTypeName();
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isReadOnly();
		return compat(session.getCompatIsReadOnly(), "COMPAT_ISREADONLY");
	}

	public boolean isWritable(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isWritable();
		return compat(session.getCompatIsWritable(), "COMPAT_ISWRITABLE");
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		ColumnProperties cp = getColumnProperties(column);
		if (dbsInfo())
			return cp.isDefinitelyWritable();
		return compat(session.getCompatIsDefWrit(), "COMPAT_ISDEFWRIT");
	}

	public String getColumnClassName(int column) throws SQLException
	{
		return getColumnProperties(column).getColumnClassName();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself can be unwrapped. An interface it does not implement throws
		// SQLFeatureNotSupportedException instead of returning null.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLFeatureNotSupportedException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}

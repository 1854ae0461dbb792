/*
 * Answers ParameterMetaData questions for one prepared statement. The parameter count comes
 * straight from the statement. Every other question first passes the item gate, which checks that
 * the statement holds marker metadata and then fetches that parameter's item. The item's flags and
 * data type code are then turned into JDBC values, the type code through JDBC4Constants.
 */
package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Parameter descriptions of a prepared statement, taken from the parameter marker metadata the
 * database returned with the prepare. A database that returns none supports only the count.
 */
public class TeraParameterMetaData implements ParameterMetaData
{
	private TeraPreparedStatement stmt;

	public TeraParameterMetaData(TeraPreparedStatement stmt)
	{
		this.stmt = stmt;
	}

	/**
	 * Shared gate for all per-parameter methods: the caller's method name goes into the TJ215
	 * message. The parameter number is handed on to the statement unchecked.
	 */
	private FullContentMetadataItem item(int param, String method) throws SQLException
	{
		if (!stmt.hasParameterMetaData())
			throw new SQLFeatureNotSupportedException(ComUtil.ERROR_PREFIX
					+ ErrorMessage.Format2(ErrorMessage.messages.getString("TJ215"), "TeraParameterMetaData", method));
		return stmt.getParameterMarkerMetaData(param);
	}

	public int getParameterCount() throws SQLException
	{
		return stmt.getNumberOfParameters();
	}

	/**
	 * Three-way mapping: the YES flag gives nullable, NO gives no-nulls, and any other flag value
	 * gives unknown.
	 */
	public int isNullable(int param) throws SQLException
	{
		byte n = item(param, "isNullable").isNullable();
		if (n == FullContentMetadataItem.YES)
			return ParameterMetaData.parameterNullable;
		if (n == FullContentMetadataItem.NO)
			return ParameterMetaData.parameterNoNulls;
		return ParameterMetaData.parameterNullableUnknown;
	}

	public boolean isSigned(int param) throws SQLException
	{
		// Any flag other than YES, an unknown one included, reports false.
		return item(param, "isSigned").isSigned() == FullContentMetadataItem.YES;
	}

	public int getPrecision(int param) throws SQLException
	{
		return item(param, "getPrecision").getTotalNumberOfDigits();
	}

	public int getScale(int param) throws SQLException
	{
		return item(param, "getScale").getNumberOfFractionalDigits();
	}

	public int getParameterType(int param) throws SQLException
	{
		return JDBC4Constants.getJavaSQLType(item(param, "getParameterType").getDataType());
	}

	public String getParameterTypeName(int param) throws SQLException
	{
		return JDBC4Constants.getTDTypeName(item(param, "getParameterTypeName").getDataType());
	}

	public String getParameterClassName(int param) throws SQLException
	{
		// Goes through getParameterType, so it fails in the same way when there is no marker
		// metadata.
		return JDBC4Constants.getJavaClassName(getParameterType(param));
	}

	public int getParameterMode(int param) throws SQLException
	{
		// The mode is derived from the item's data type code, not from a separate flag.
		return JDBC4Constants.getTDTypeParameterMode(item(param, "getParameterMode").getDataType());
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(ComUtil.ERROR_PREFIX + getClass().getName() + " does not wrap " + iface.getName(), "HY000");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}

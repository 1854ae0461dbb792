package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.ParameterSet;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoField;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * The parameters of a prepared statement: the SQL with its ? markers, the values set so far (in
 * the current ParameterSet) and, per marker, the database type, length, precision, scale and
 * significant digits that go into the DataInfo parcel. Markers inside quotes and comments are
 * not counted.
 */
public class StatementParameters
{
	protected TeraConnection con;

	protected ConnectionOptions conOptions;

	private String originalSql;

	private String sql;

	private int numOfParams;

	/** Character offsets of the ? markers in originalSql. */
	private int[] markerPos;

	private ParameterSet currentParamSet;

	private int[] colDataType;

	private long[] colDataLength;

	private int[] colPrecision;

	private int[] colScale;

	private int[] significantDigits;

	private byte[] nullIndicatorBits;

	/** OUT index of each parameter (0 for parameters that are not OUT or INOUT). */
	private int[] outParams;

	private int numOfOutOnlyParams = 0;

	public StatementParameters(String sql, ConnectionOptions conOptions)
	{
		this.originalSql = sql;
		this.sql = sql;
		this.conOptions = conOptions;
		markerPos = findMarkers(sql);
		numOfParams = markerPos.length;
		colDataType = new int[numOfParams];
		colDataLength = new long[numOfParams];
		colPrecision = new int[numOfParams];
		colScale = new int[numOfParams];
		significantDigits = new int[numOfParams];
		outParams = new int[numOfParams];
		nullIndicatorBits = new byte[(numOfParams + 7) / 8];
		currentParamSet = new ParameterSet(numOfParams, null);
	}

	/**
	 * Positions of the ? markers that stand outside string literals, quoted names and comments.
	 */
	private static int[] findMarkers(String sql)
	{
		if (sql == null)
			return new int[0];
		int[] pos = new int[sql.length()];
		int n = 0;
		int len = sql.length();
		for (int i = 0; i < len; i++)
		{
			char c = sql.charAt(i);
			if (c == '\'' || c == '"')
			{
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? len : end;
			}
			else if (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-')
			{
				int end = sql.indexOf('\n', i + 2);
				i = end < 0 ? len : end;
			}
			else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*')
			{
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? len : end + 1;
			}
			else if (c == '?')
				pos[n++] = i;
		}
		int[] result = new int[n];
		System.arraycopy(pos, 0, result, 0, n);
		return result;
	}

	public void setConnection(TeraConnection con)
	{
		this.con = con;
	}

	/**
	 * Parameter indexes run from 1 to the number of markers; others give TJ169.
	 */
	public void verify(int index) throws SQLException
	{
		if (index < 1 || index > numOfParams)
			throw ErrorFactory.makeDriverJDBCException("TJ169", Integer.toString(index));
	}

	public void clearParameters()
	{
		currentParamSet.clear();
		for (int i = 0; i < numOfParams; i++)
		{
			colDataType[i] = 0;
			colDataLength[i] = 0;
			colPrecision[i] = 0;
			colScale[i] = 0;
			significantDigits[i] = 0;
			outParams[i] = 0;
		}
		numOfOutOnlyParams = 0;
		sql = originalSql;
		clearNullIndicatorBits();
	}

	/**
	 * Checks that every parameter has a value and gives the SQL to send.
	 */
	public String buildStatement() throws SQLException
	{
		int unset = currentParamSet.getUnsetParameter();
		if (unset != 0)
			throw ErrorFactory.makeDriverJDBCException("TJ184", unset);
		return getSql();
	}

	public String getOriginalSql()
	{
		return originalSql;
	}

	public String getSql()
	{
		return sql;
	}

	public int getNumOfParams()
	{
		return numOfParams;
	}

	public int getNumOfOutOnlyParams()
	{
		return numOfOutOnlyParams;
	}

	public ParameterSet getCurrentParamSet()
	{
		return currentParamSet;
	}

	public void setCurrentParamSet(ParameterSet currentParamSet)
	{
		this.currentParamSet = currentParamSet;
	}

	// ------------------------------------------------------------------ values

	public void setNullValue(int index)
	{
		nullIndicatorBits[(index - 1) / 8] |= (byte) (0x80 >> ((index - 1) % 8));
	}

	private void clearNullValue(int index)
	{
		nullIndicatorBits[(index - 1) / 8] &= (byte) ~(0x80 >> ((index - 1) % 8));
	}

	private void store(int index, Object value, byte[] data, int type, boolean isNull, int prec, int scale)
	{
		currentParamSet.setParameter(index, value, data, type, isNull, prec, scale);
		colDataType[index - 1] = type;
		if (isNull)
			setNullValue(index);
		else
			clearNullValue(index);
	}

	public void setParameter(int index, byte[] data, int type, boolean isNull)
	{
		store(index, null, data, type, isNull, colPrecision[index - 1], colScale[index - 1]);
	}

	public void setParameter(int index, Object value, byte[] data, int type)
	{
		store(index, value, data, type, false, 0, 0);
	}

	public void setParameter(int index, Object value, byte[] data, int type, int prec)
	{
		colPrecision[index - 1] = prec;
		store(index, value, data, type, false, prec, 0);
	}

	public void setParameter(int index, Object value, byte[] data, int type, int prec, int scale)
	{
		colPrecision[index - 1] = prec;
		colScale[index - 1] = scale;
		store(index, value, data, type, false, prec, scale);
	}

	/**
	 * A stream parameter (405 binary, 421 character) keeps the stream and its declared length; the
	 * data is read or deferred when the statement is built.
	 */
	public void setParameter(int index, Object stream, int type, int length)
	{
		store(index, stream, new byte[4], type, false, 0, 0);
		currentParamSet.getPreparedParameter(index).setLength(length);
		colDataLength[index - 1] = length;
	}

	/**
	 * The precision of a TIME or TIMESTAMP string parameter (digits of fractional seconds).
	 */
	public void setParameterPrecision(int index, int precision)
	{
		colPrecision[index - 1] = precision;
		currentParamSet.setPrecision(index, precision);
	}

	// ------------------------------------------------------------------ column descriptions

	public void setColDataLength(int index, long length)
	{
		colDataLength[index - 1] = length;
	}

	public void setColPrecision(int index, int precision)
	{
		colPrecision[index - 1] = precision;
	}

	public void setColScale(int index, int scale)
	{
		colScale[index - 1] = scale;
	}

	public void setSignificantDigits(int index, int digits)
	{
		significantDigits[index - 1] = digits;
	}

	public int getColDataType(int index)
	{
		return colDataType[index - 1];
	}

	public long getColDataLength(int index)
	{
		return colDataLength[index - 1];
	}

	public int getColPrecision(int index)
	{
		return colPrecision[index - 1];
	}

	public int getColScale(int index)
	{
		return colScale[index - 1];
	}

	public int getSignificantDigits(int index)
	{
		return significantDigits[index - 1];
	}

	public DataInfoField getDataInfoField(int index)
	{
		DataInfoField field = new DataInfoField(colDataType[index - 1], colDataLength[index - 1],
				colPrecision[index - 1], colScale[index - 1]);
		field.setSignificantDigits(significantDigits[index - 1]);
		return field;
	}

	// ------------------------------------------------------------------ null indicator bits

	/**
	 * Rebuilds the bits from the null flags of the given set, one bit per parameter from the high
	 * bit down.
	 */
	public void recalculateNullIndicatorBits(ParameterSet params)
	{
		clearNullIndicatorBits();
		for (int i = 1; i <= numOfParams; i++)
		{
			if (params.getPreparedParameter(i) != null && params.isNull(i))
				setNullValue(i);
		}
	}

	public byte[] getNullIndicatorBits()
	{
		return nullIndicatorBits;
	}

	public void clearNullIndicatorBits()
	{
		nullIndicatorBits = new byte[(numOfParams + 7) / 8];
	}

	// ------------------------------------------------------------------ OUT parameters

	/**
	 * For databases that take OUT arguments as markers: counts the OUT-only parameters.
	 */
	public void setOutOnlyParams()
	{
		numOfOutOnlyParams = 0;
		for (int i = 1; i <= numOfParams; i++)
		{
			if (currentParamSet.getParamType(i) == 2)
				numOfOutOnlyParams++;
		}
		sql = originalSql;
	}

	/**
	 * For databases that do not take OUT arguments as markers: every OUT-only marker is replaced
	 * in the SQL by the name of its OUT parameter.
	 */
	public void replaceOutParams()
	{
		numOfOutOnlyParams = 0;
		StringBuffer sb = new StringBuffer();
		int last = 0;
		for (int i = 1; i <= numOfParams; i++)
		{
			String name = currentParamSet.getOutParamName(i);
			if (currentParamSet.getParamType(i) == 2 && name != null)
			{
				numOfOutOnlyParams++;
				sb.append(originalSql.substring(last, markerPos[i - 1])).append(name);
				last = markerPos[i - 1] + 1;
			}
		}
		sb.append(originalSql.substring(last));
		sql = sb.toString();
	}

	public void setOutParam(int index, int outIndex)
	{
		outParams[index - 1] = outIndex;
	}

	public int getOutParam(int index)
	{
		return outParams[index - 1];
	}

	/**
	 * The index must name a parameter registered as OUT or INOUT.
	 */
	protected int verifyOutParam(int index) throws SQLException
	{
		verify(index);
		int type = currentParamSet.getParamType(index);
		if (type != 2 && type != 3)
			throw ErrorFactory.makeDriverJDBCException("TJ169", Integer.toString(index));
		return index;
	}

	// ------------------------------------------------------------------ LOBs

	/**
	 * Deferred LOBs need a session to hold them; the local parameters override these. Here the
	 * stream cannot be deferred.
	 */
	public int addLob(InputStream inputStream, long length) throws SQLException
	{
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int addLob(Reader reader, long length) throws SQLException
	{
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}
}

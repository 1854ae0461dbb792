package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * This class handles the scalar functions that take two arguments:
 * MOD, ATAN2, CONCAT, IFNULL and CONVERT.
 */
//-----------------------------------------------------------------------------
public class ConvertTwoArgScalarFunction extends ConvertScalarFunction
{

/**
 * CONVERT target types; the second entry is the native type name.
 */
private static final String[][] CONVERT_TYPES = {
	{ EscapeConstants.BINARY,		EscapeConstants.NATIVE_BINARY },
	{ EscapeConstants.CHAR,			EscapeConstants.CHAR },
	{ EscapeConstants.DATE,			EscapeConstants.DATE },
	{ EscapeConstants.DECIMAL,		EscapeConstants.DECIMAL },
	{ EscapeConstants.FLOAT,		EscapeConstants.FLOAT },
	{ EscapeConstants.DOUBLE,		EscapeConstants.NATIVE_DOUBLE },
	{ EscapeConstants.INTEGER,		EscapeConstants.INTEGER },
	{ EscapeConstants.LONGVARCHAR,	EscapeConstants.NATIVE_LONGVARCHAR },
	{ EscapeConstants.SMALLINT,		EscapeConstants.SMALLINT },
	{ EscapeConstants.TIME,			EscapeConstants.TIME },
	{ EscapeConstants.TIMESTAMP,	EscapeConstants.TIMESTAMP },
	{ EscapeConstants.TINYINT,		EscapeConstants.NATIVE_TINYINT },
	{ EscapeConstants.VARBINARY,	EscapeConstants.NATIVE_VARBINARY },
	{ EscapeConstants.VARCHAR,		EscapeConstants.VARCHAR },
};

public String processTokens(String name,
							StringTokenizer tokens,
							LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	//--------------------------------------------------------------------
	// MOD(a, b)		a MOD b
	//--------------------------------------------------------------------
	if (EscapeConstants.MOD.equals(name))
	{
		List args = getArguments(name, tokens, 2, 2);
		return EscapeConstants.BEGIN_PAREN + args.get(0) + EscapeConstants.NATIVE_MOD
			+ args.get(1) + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// ATAN2(x, y)		same function and argument order
	//--------------------------------------------------------------------
	else if (EscapeConstants.ATAN2.equals(name))
	{
		List args = getArguments(name, tokens, 2, 2);
		return EscapeConstants.ATAN2 + EscapeConstants.BEGIN_PAREN + args.get(0)
			+ EscapeConstants.COMMA + args.get(1) + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// CONCAT(a, b)		a || b
	//--------------------------------------------------------------------
	else if (EscapeConstants.CONCAT.equals(name))
	{
		List args = getArguments(name, tokens, 2, 2);
		return EscapeConstants.BEGIN_PAREN + args.get(0) + EscapeConstants.NATIVE_CONCAT
			+ args.get(1) + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// IFNULL(a, b)		COALESCE(a, b)
	//--------------------------------------------------------------------
	else if (EscapeConstants.IFNULL.equals(name))
	{
		List args = getArguments(name, tokens, 2, 2);
		return EscapeConstants.NATIVE_IFNULL + args.get(0) + EscapeConstants.COMMA
			+ args.get(1) + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// CONVERT(value, type)		CAST(value AS type)
	//--------------------------------------------------------------------
	else if (EscapeConstants.CONVERT.equals(name))
	{
		List args = getArguments(name, tokens, 2, 2);
		return EscapeConstants.NATIVE_CONVERT + args.get(0) + " " + EscapeConstants.AS + " "
			+ convertType((String) args.get(1)) + EscapeConstants.END_PAREN;
	}
	return null;
}


//----------------------------------------------------------------------------
/**
 * Maps a CONVERT type (with or without the SQL_ prefix, optionally followed
 * by a length or precision in parentheses) to the native type.
 *
 * @throws SQLException TJ379 if the type is not supported
 */
//----------------------------------------------------------------------------
private String convertType(String type) throws SQLException
{
	String base = type.trim();
	String params = "";
	int paren = base.indexOf(EscapeConstants.BEGIN_PAREN);
	if (paren != -1)
	{
		params = base.substring(paren);
		base = base.substring(0, paren).trim();
	}
	String upper = base.toUpperCase();
	if (upper.startsWith("SQL_"))
		upper = upper.substring(4);

	for (int i = 0; i < CONVERT_TYPES.length; i++)
	{
		if (CONVERT_TYPES[i][0].equals(upper))
			return CONVERT_TYPES[i][1] + params;
	}
	throw ErrorFactory.makeDriverJDBCException("TJ379", type);
}


} // class ConvertTwoArgScalarFunction

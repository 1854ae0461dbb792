/*
 * Holds the JDBC escape keywords the driver recognizes, the native SQL text that replaces each
 * one, and the delimiter sets used to split an escape clause into tokens. A converter compares a
 * scanned function name against a keyword constant with equals, so case must match exactly, and
 * then emits the paired NATIVE_ string; for example, CURDATE becomes CURRENT_DATE. Native strings
 * that end in "(" or "FROM " are prefixes: the caller must append the converted argument and a
 * closing parenthesis. Other native strings are complete values or infix operators.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

//-----------------------------------------------------------------------------
/**
 * This class defines the String constants for the native SQL functions used
 * in the common interface, and some tokens used during parsing.
 * 
 */
//-----------------------------------------------------------------------------
public class EscapeConstants
{


/**
 * Opening brace of an escape clause; END_ESCAPE is its matching close.
 */
public static final String BEGIN_ESCAPE	= "{";

public static final String END_ESCAPE	= "}";

//used to parse (for example) an escape function as follows:
//{fn CONCAT("/*--------*/",'hello')} == '/*--------*/hello'
public static final String ESCAPE_TOKENS = "\"'(), \t\n\r\f/*-";
/**
 * Whitespace characters; createNativeSQL skips any leftover token found in this string with
 * indexOf, so whitespace after a no-argument function is not counted as an extra argument.
 */
public static final String IGNORE_DELIMS = " \t\n\r\f";
/**
 * The two characters that can begin an SQL comment, slash and dash; ESCAPE_TOKENS also lists them
 * as delimiters so they come out as their own tokens.
 */
public static final String COMMENT_CHAR  = "/-";


/**
 * Keyword after the opening brace that marks a scalar function call, as in {fn NOW}.
 */
public static final String SCALAR_FUNCTION		= "FN";

/**
 * Escape prefix for a time literal; D and TS below are the date and timestamp prefixes.
 */
public static final String TIME_LITERAL			= "T";

public static final String TIME					= "TIME";

public static final String DATE					= "DATE";

public static final String DATE_LITERAL			= "D";

public static final String TIMESTAMP			= "TIMESTAMP";

public static final String TIMESTAMP_LITERAL	= "TS";

public static final String SECOND				= "SECOND";

/**
 * Native prefix that stays open: with the argument x and a closing parenthesis appended, it
 * becomes EXTRACT(SECOND FROM x).
 */
public static final String NATIVE_SECOND		= "EXTRACT(SECOND FROM ";

public static final String PI					= "PI";

/**
 * Returned in place of PI as a plain numeric literal, so no function call reaches the database.
 */
public static final String PI_VALUE				= "3.14159265358979323";

public static final String MOD					= "MOD";

/**
 * Padded with spaces because MOD is placed between its two operands rather than called like a
 * function.
 */
public static final String NATIVE_MOD			= " MOD ";

public static final String LENGTH				= "LENGTH";

public static final String NATIVE_LENGTH		= "CHARACTER_LENGTH(";

public static final String LOCATE				= "LOCATE";

public static final String NATIVE_LOCATE		= "INDEX(";

public static final String ATAN2 = "ATAN2";

public static final String LTRIM				= "LTRIM";

public static final String NATIVE_LTRIM			= "TRIM(LEADING FROM ";

public static final String RTRIM				= "RTRIM";

public static final String NATIVE_RTRIM			= "TRIM(TRAILING FROM ";

public static final String LCASE				= "LCASE";

public static final String NATIVE_LCASE			= "LOWER(";

public static final String UCASE				= "UCASE";

public static final String NATIVE_UCASE			= "UPPER(";

public static final String SUBSTRING			= "SUBSTRING";

public static final String NATIVE_SUBSTRING		= "SUBSTRING(";

/**
 * FROM and FOR join SUBSTRING's start and length arguments, so SUBSTRING(s,2,3) becomes
 * SUBSTRING(s FROM 2 FOR 3).
 */
public static final String NATIVE_SUBSTRING_FROM = " FROM ";

public static final String NATIVE_SUBSTRING_FOR	= " FOR ";

public static final String CONCAT				= "CONCAT";

/**
 * Infix concatenation operator placed between the two CONCAT arguments.
 */
public static final String NATIVE_CONCAT		= " || ";

public static final String CURDATE				= "CURDATE";

public static final String CONVERT				= "CONVERT";

public static final String AS					= "AS";

public static final String NATIVE_CONVERT		= "CAST(";

public static final String NATIVE_CURDATE		= "CURRENT_DATE";

public static final String CURTIME							= "CURTIME";

/**
 * The (0) requests a precision of zero fractional seconds, and NATIVE_NOW below does the same.
 */
public static final String NATIVE_CURTIME					= "CURRENT_TIME(0)";

public static final String NOW									= "NOW";

public static final String NATIVE_NOW							= "CURRENT_TIMESTAMP(0)";

public static final String MINUTE = "MINUTE";

public static final String NATIVE_MINUTE = "EXTRACT(MINUTE FROM ";

public static final String HOUR = "HOUR";

public static final String NATIVE_HOUR = "EXTRACT(HOUR FROM ";

public static final String DAYOFMONTH = "DAYOFMONTH";

public static final String NATIVE_DAYOFMONTH = "EXTRACT(DAY FROM ";

public static final String DAY = "DAY";

public static final String WEEK = "WEEK";

public static final String NATIVE_WEEK = "EXTRACT(WEEK FROM ";

public static final String MONTH = "MONTH";

public static final String NATIVE_MONTH = "EXTRACT(MONTH FROM ";

public static final String YEAR = "YEAR";

public static final String NATIVE_YEAR = "EXTRACT(YEAR FROM ";

public static final String SQL_TSI_YEAR = "SQL_TSI_YEAR";

public static final String SQL_TSI_MONTH = "SQL_TSI_MONTH";

public static final String SQL_TSI_DAY = "SQL_TSI_DAY";

public static final String SQL_TSI_HOUR = "SQL_TSI_HOUR";

public static final String SQL_TSI_MINUTE = "SQL_TSI_MINUTE";

public static final String SQL_TSI_SECOND = "SQL_TSI_SECOND";

public static final String TIMESTAMPADD				= "TIMESTAMPADD";

public static final String TIMESTAMPDIFF						= "TIMESTAMPDIFF";

public static final String INTERVAL								= "INTERVAL";

public static final String DATABASE				= "DATABASE";

public static final String USER					= "USER";

public static final String IFNULL				= "IFNULL";

public static final String NATIVE_IFNULL		= "COALESCE(";

public static final String BINARY				= "BINARY";

public static final String NATIVE_BINARY		= "BYTE";

public static final String CHAR					= "CHAR";

public static final String DECIMAL				= "DECIMAL";

public static final String FLOAT				= "FLOAT";

public static final String DOUBLE				= "DOUBLE";

public static final String NATIVE_DOUBLE		= "DOUBLE PRECISION";

public static final String INTEGER				= "INTEGER";

public static final String LONGVARCHAR			= "LONGVARCHAR";

public static final String NATIVE_LONGVARCHAR = "LONG VARCHAR";

public static final String SMALLINT				= "SMALLINT";

public static final String TINYINT				= "TINYINT";

public static final String NATIVE_TINYINT		= "BYTEINT";

public static final String VARBINARY			= "VARBINARY";

public static final String NATIVE_VARBINARY		= "VARBYTE";

public static final String VARCHAR				= "VARCHAR";

/**
 * Parentheses, like whitespace, are skipped when createNativeSQL checks for leftover tokens, so
 * {fn NOW()} is accepted.
 */
public static final String BEGIN_PAREN			= "(";

public static final String END_PAREN			= ")";

public static final String OUTER_JOIN			= "OJ";

public static final String CALL					= "CALL";

public static final String ESCAPE				= "ESCAPE";

public static final String SINGLE_QUOTE			= "'";

public static final String DOUBLE_QUOTE			= "\"";

public static final String COMMA					= ",";

public static final String AS_INTEGER				= " AS INTEGER ";

//=============================================================================
// Constants for some scalar functions which are not supported in the
// jdbc standard. These are non-arg functions -> logon sequence number, number of AMPs.
// To get these functions, apps use {fn TERADATA_LOGON_SEQUENCE_NUMBER} or
// {fn TERADATA_AMP_COUNT}
//=============================================================================
public static final String TERADATA_LOGON_SEQUENCE_NUMBER =	"TERADATA_LOGON_SEQUENCE_NUMBER";
/**
 * Unlike the fixed native strings, this name maps to whatever localEscapeFunctions.getAMPCount()
 * returns when the clause is converted.
 */
public static final String TERADATA_AMP_COUNT =	"TERADATA_AMP_COUNT";




} // class EscapeConstants

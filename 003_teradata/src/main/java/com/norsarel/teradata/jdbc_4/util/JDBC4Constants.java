/*
 * Builds, once at class load, lookup tables that turn Teradata type codes into JDBC metadata: the
 * java.sql.Types value, type names, Java class name, display size, nullability, parameter mode and
 * character or temporal flags. The static block calls putMaps once per table row, and putMaps
 * expands each base code into five related codes so that every variant resolves to the same type
 * data. The public getters only read these shared maps, which nothing writes after the static
 * block finishes. An unmapped code yields null, zero, false, Types.NULL or an unknown parameter
 * mode, depending on the getter, except in getNullable.
 */
package com.norsarel.teradata.jdbc_4.util;

import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;

public class JDBC4Constants {
	public static final int DEFAULT_BUFFER_SIZE = 65104;
	public static final int ONE_MB_BUFFER_SIZE = 1048500;
	/**
	 * Each MAX_TOTAL_MSG_SIZE value here is 52 larger than the buffer size of the same scale
	 * (65156 against 65104, 1048552 against 1048500).
	 */
	public static final int MAX_TOTAL_MSG_SIZE_64KB = 65156;
	public static final int MAX_TOTAL_MSG_SIZE_1MB = 1048552;
	public static final int MAX_TOTAL_MSG_SIZE_AFTER_ENCRYPTION = 2097104;
	
    public static final int MAX_LOB_DATA_SIZE = 64000;
    public static final int MAX_APH_LOB_DATA_SIZE = 1024000;

	public static final byte TD_DEFAULT_CHARSET_CODE = -1;
	public static final String TD_DEFAULT_CHARSET = "ASCII";

    /**
	 * Default maximum size for non-allocated data actual data associated with an
	 * indicator (where there is no parcel overhead)
	 */
	public static final int MAX_INDIC_DATA_SIZE = 65100;

	/** Precision values for the integer SQL types */
	public static final int PRECISION_BYTEINT=3;
	public static final int PRECISION_SMALLINT=5;
	public static final int PRECISION_INTEGER=10;
	
    //Hashmaps containing information for different sql types
	private static final HashMap tdToJavaSQLTypes = new HashMap();
	private static final HashMap nullable = new HashMap();
	private static final HashMap tdTypesToTypeNames = new HashMap();
	private static final HashMap tdTypesToDispSize = new HashMap();
	/**
	 * These two maps are keyed by the java.sql.Types value, not by the Teradata code, so rows that
	 * share a JDBC type write the same key and the last putMaps call wins; in the table below
	 * those repeated writes carry identical names and classes.
	 */
	private static final HashMap JavaSQLTypesToSQLTypeName = new HashMap();
	private static final HashMap JavaSQLTypesToJavaClassName = new HashMap();
	private static final HashMap tdTypesToParameterMode = new HashMap();
	/**
	 * Sends each of the five variant codes back to its base code, for example 949 to 448.
	 */
	private static final HashMap tdTypeToBasicTDType = new HashMap();
	private static final HashMap tdTypesToIsCharType = new HashMap();
	private static final HashMap tdTypesToIsTemporalType = new HashMap();

	private static final Integer RSMD_NO_NULLS = new Integer(ResultSetMetaData.columnNoNulls);
	private static final Integer RSMD_NULLABLE = new Integer(ResultSetMetaData.columnNullable);

	private static final Integer PARAMETER_UNKNOWN = new Integer(ParameterMetaData.parameterModeUnknown);
	private static final Integer PARAMETER_IN = new Integer(ParameterMetaData.parameterModeIn);
	private static final Integer PARAMETER_INOUT = new Integer(ParameterMetaData.parameterModeInOut);
	private static final Integer PARAMETER_OUT = new Integer(ParameterMetaData.parameterModeOut);
	
	/**
	 * Indexed in step with the five codes putMaps builds: position 0, the base code, is the only
	 * one reported as columnNoNulls, and positions 1 to 4 are nullable. Both arrays must stay
	 * declared above the static block, because static initializers run in textual order and
	 * putMaps reads them during that block.
	 */
	private static final Integer[] RSMD_NULLABILITES = {
		RSMD_NO_NULLS, RSMD_NULLABLE, RSMD_NULLABLE, RSMD_NULLABLE, RSMD_NULLABLE};
	/**
	 * Parameter mode by the same position: base and base+1 are unknown, base+500 is IN, base+501
	 * is IN/OUT and base+502 is OUT.
	 */
	private static final Integer[] PARAMETER_MODES = {
		PARAMETER_UNKNOWN, PARAMETER_UNKNOWN, PARAMETER_IN, PARAMETER_INOUT, PARAMETER_OUT};

	static {

		// populate mappings

		//              {typeCode, dispSize, isCharType, isTemporal, TD name, JDBC type, JDBC type name, JDBC class name}
		putMaps(400,              0,     false, false, "BLOB",     Types.BLOB,      "BLOB",     "java.sql.Blob");
		putMaps(404,              0,     false, false, "BLOB",     Types.BLOB,      "BLOB",     "java.sql.Blob");
		putMaps(408,              0,     false, false, "BLOB",     Types.BLOB,      "BLOB",     "java.sql.Blob");
		putMaps(416,              0,      true, false, "CLOB",     Types.CLOB,      "CLOB",     "java.sql.Clob");
		putMaps(420,              0,      true, false, "CLOB",     Types.CLOB,      "CLOB",     "java.sql.Clob");
		putMaps(424,              0,      true, false, "CLOB",     Types.CLOB,      "CLOB",     "java.sql.Clob");
		
		putMaps(448,              0,      true, false, "VARCHAR",   Types.VARCHAR,   "VARCHAR",  "java.lang.String");
		putMaps(452,              0,      true, false, "CHAR",      Types.CHAR,      "CHAR",     "java.lang.String");
		putMaps(456,              0,      true, false, "LONGVARCHAR",Types.LONGVARCHAR,  "LONGVARCHAR",  "java.lang.String");
		// The graphic rows reuse the VARCHAR, CHAR and LONGVARCHAR JDBC types of the character
		// rows and differ only in their Teradata name.
		putMaps(464,              0,      true, false, "VARGRAPHIC",Types.VARCHAR,   "VARCHAR",  "java.lang.String");
		putMaps(468,              0,      true, false, "GRAPHIC",   Types.CHAR,      "CHAR",     "java.lang.String");
		putMaps(472,              0,      true, false, "LONGVARGRAPHIC",Types.LONGVARCHAR,  "LONGVARCHAR",  "java.lang.String");
		

		putMaps(480,              22,    false, false, "FLOAT",    Types.FLOAT,     "FLOAT",    "java.lang.Double");
		putMaps(484,              20,    false, false, "DECIMAL",  Types.DECIMAL,   "DECIMAL",  "java.math.BigDecimal");

		putMaps(496,              11,    false, false, "INTEGER",  Types.INTEGER,   "INTEGER",  "java.lang.Integer");
		putMaps(500,              6,     false, false, "SMALLINT", Types.SMALLINT,  "SMALLINT", "java.lang.Integer");

		putMaps(600,              20,    false, false, "BIGINT",    Types.BIGINT,    "BIGINT",  "java.lang.Long");

		putMaps(688,              0,    false, false, "VARBYTE",       Types.VARBINARY,"VARBINARY","[B");
		putMaps(692,              0,    false, false, "BYTE",          Types.BINARY,   "BINARY",   "[B");
		putMaps(696,              0,    false, false, "LONGVARBYTE",   Types.LONGVARBINARY,"LONGVARBINARY",   "[B");
		
		putMaps(748,              10,   false, true, "DATE",       Types.DATE,	  "DATE",   "java.sql.Date");
		putMaps(752,              10,   false, true, "DATE",       Types.DATE,	  "DATE",   "java.sql.Date");

		putMaps(756,              4,     false, false, "BYTEINT",   Types.TINYINT,   "TINYINT",  "java.lang.Integer");

		putMaps(760,              8,     false, true, "TIME",       Types.TIME,     "TIME",     "java.sql.Time");
		putMaps(764,              19,    false, true, "TIMESTAMP",  Types.TIMESTAMP,"TIMESTAMP", "java.sql.Timestamp");
		putMaps(768,              14,    false, true, "TIME WITH TIME ZONE", Types.TIME,"TIME", "java.sql.Time");
		putMaps(772,              25,    false, true, "TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP,"TIMESTAMP",  "java.sql.Timestamp");
		
		// Interval types have no JDBC counterpart, so they report Types.OTHER and are exposed as
		// java.lang.String.
		putMaps(776,                              1,    false,true,    "INTERVAL YEAR",                 Types.OTHER,"OTHER", "java.lang.String");
		putMaps(780,                              4,    false,true,    "INTERVAL YEAR TO MONTH",        Types.OTHER,"OTHER", "java.lang.String");
		putMaps(784,                              1,    false,true,    "INTERVAL MONTH",                Types.OTHER,"OTHER", "java.lang.String");
		putMaps(788,                              1,    false,true,    "INTERVAL DAY",                  Types.OTHER,"OTHER", "java.lang.String");
		putMaps(792,                              4,    false,true,    "INTERVAL DAY TO HOUR",          Types.OTHER,"OTHER", "java.lang.String");
		putMaps(796,                              7,    false,true,    "INTERVAL DAY TO MINUTE",        Types.OTHER,"OTHER", "java.lang.String");
		putMaps(800,                              10,   false,true,    "INTERVAL DAY TO SECOND",        Types.OTHER,"OTHER", "java.lang.String");
		putMaps(804,                              1,    false,true,    "INTERVAL HOUR",                 Types.OTHER,"OTHER", "java.lang.String");
		putMaps(808,                              4,    false,true,    "INTERVAL HOUR TO MINUTE",       Types.OTHER,"OTHER", "java.lang.String");
		putMaps(812,                              7,    false,true,    "INTERVAL HOUR TO SECOND",       Types.OTHER,"OTHER", "java.lang.String");
		putMaps(816,                              1,    false,true,    "INTERVAL MINUTE",               Types.OTHER,"OTHER", "java.lang.String");
		putMaps(820,                              4,    false,true,    "INTERVAL MINUTE TO SECOND",     Types.OTHER,"OTHER", "java.lang.String");
		putMaps(824,                              1,    false,true,    "INTERVAL SECOND",               Types.OTHER,"OTHER", "java.lang.String");

		// Row order does not matter because no two rows' code sets overlap: base codes lie between
		// 400 and 824, and their +500 variants lie between 900 and 1324.
		putMaps(440,              0,          false, false,    "STRUCT",       Types.STRUCT,	  "STRUCT",   "java.sql.Struct");
		
		// JDBC types without a Teradata type code: only the JDBC type name and class maps are filled
		putMaps(0 ,               0,    false, false, null,       Types.BIT,       "BIT",               "java.lang.Boolean");
		putMaps(0 ,               0,    false, false, null,       Types.DOUBLE,    "DOUBLE",            "java.lang.Double");
		// Types.NULL passes a null class name, so only its type name is stored and
		// getJavaClassName(Types.NULL) returns null.
		putMaps(0 ,               0,    false, false, null,       Types.NULL,      "NULL",              null);
		putMaps(0 ,               0,    false, false, null,       Types.NUMERIC,   "NUMERIC",           "java.math.BigDecimal");
		putMaps(0 ,               0,    false, false, null,       Types.REAL,      "REAL",              "java.lang.Double");
	}

	/**
	 * Registers one table row. Code-keyed maps get an entry for all five variants of tDCode, while
	 * the two JDBC-keyed maps get a single entry for jdbcType.
	 */
	private static void putMaps(int tDCode, int dispSize, boolean isCharType, boolean isTemporalType, String tdTypeName , 
			int jdbcType, String jdbcSqlTypeName, String jdbcClassName) {
		// For tDCode 448 the variants are 448, 449, 948, 949 and 950. Their positions select the
		// nullability and parameter mode from the two arrays above, so 448 is not nullable with an
		// unknown mode, and 950 is nullable with the OUT mode.
		Integer[] zambeziType = {new Integer(tDCode), new Integer(tDCode + 1),
				new Integer(tDCode + 500), new Integer(tDCode + 501), new Integer(tDCode + 502)};
		Integer displaySize = new Integer(dispSize);
		Integer intJdbcType = new Integer(jdbcType);
		for (int i = 0; i < zambeziType.length; i++) {
			// map each dual nullability type back to the base type
			if (tDCode != 0) {
				// A code of 0 marks a JDBC-only row, so the code-keyed maps never register 0, 1,
				// 500, 501 or 502.
				tdTypeToBasicTDType.put(zambeziType[i], zambeziType[0]);

				tdToJavaSQLTypes.put(zambeziType[i], intJdbcType);
				nullable.put(zambeziType[i], RSMD_NULLABILITES[i]);
				tdTypesToParameterMode.put(zambeziType[i], PARAMETER_MODES[i]);
				tdTypesToDispSize.put(zambeziType[i], displaySize);
				tdTypesToIsCharType.put(zambeziType[i], (isCharType ? Boolean.TRUE : Boolean.FALSE ));
				tdTypesToIsTemporalType.put(zambeziType[i], (isTemporalType ? Boolean.TRUE : Boolean.FALSE ));
			}
			// The Teradata name is checked on its own rather than under the tDCode test; in the
			// shown rows a null name occurs only with code 0.
			if (tdTypeName != null) {
				tdTypesToTypeNames.put(zambeziType[i], tdTypeName);
			}
		}
		// This runs for every row, including JDBC-only rows, which is how BIT, DOUBLE, NULL,
		// NUMERIC and REAL become resolvable by JDBC type.
		JavaSQLTypesToSQLTypeName.put(intJdbcType, jdbcSqlTypeName);
		if (jdbcClassName != null) {
			JavaSQLTypesToJavaClassName.put(intJdbcType, jdbcClassName);
		}
	}

	/**
	 * Accepts any of the five variant codes, for example 485 resolves through the 484 row to
	 * Types.DECIMAL. An unmapped code returns Types.NULL rather than throwing.
	 */
	public static int getJavaSQLType(int code) {
		Integer javaSqlCode = (Integer) tdToJavaSQLTypes.get(new Integer(code));
		return (javaSqlCode != null ? javaSqlCode.intValue() : Types.NULL);
	}

	public static String getJavaSQLTypeName(int javaSQLType) {
		return (String) JavaSQLTypesToSQLTypeName.get(new Integer(javaSQLType));
	}

	public static String getJavaClassName(int javaSQLType) {
		return (String) JavaSQLTypesToJavaClassName.get(new Integer(javaSQLType));
	}

	/**
	 * The code must be one of the mapped codes: for any other code the lookup returns null and
	 * unboxing it throws NullPointerException.
	 */
	public static int getNullable(int code) {
		return ((Integer) nullable.get(new Integer(code))).intValue();
	}

	/**
	 * Returns null for unmapped codes; variants share their base's name, so 1264 gives "TIMESTAMP
	 * WITH TIME ZONE".
	 */
	public static String getTDTypeName(int code) {
		return (String) tdTypesToTypeNames.get(new Integer(code));
	}

	/**
	 * Zero stands both for unmapped codes and for rows registered with size 0, such as the
	 * character, LOB and byte types, so callers cannot tell the two apart.
	 */
	public static int getDisplaySize(int code) {
		Integer size = (Integer) tdTypesToDispSize.get(new Integer(code));
		return (size != null ? size.intValue() : 0);
	}

	/**
	 * Only codes at base+500, base+501 and base+502 yield IN, IN/OUT or OUT; base, base+1 and
	 * unmapped codes all give parameterModeUnknown.
	 */
	public static int getTDTypeParameterMode(int code) {
		Object mode = tdTypesToParameterMode.get(new Integer(code));
		return (mode != null ? ((Integer)mode).intValue() : ParameterMetaData.parameterModeUnknown);
	}
	
	/**
	 * Narrows the stored base code to a short; every base code in the table fits. Returns 0 when
	 * the code is not mapped.
	 */
	public static short getTDBasicType(int code) {
		Integer basicTypeCode = (Integer) tdTypeToBasicTDType.get(new Integer(code));
		return (basicTypeCode != null ? basicTypeCode.shortValue() : 0);
	}
	
	/**
	 * True only for the BLOB-free character rows flagged in the table (CLOB, CHAR, VARCHAR,
	 * graphic and their variants); unmapped codes give false.
	 */
	public static boolean isCharType(int code) {
		Boolean isChar = (Boolean) tdTypesToIsCharType.get(new Integer(code));
		return ( isChar != null && isChar.booleanValue()); 
	}

	/**
	 * True for DATE, TIME, TIMESTAMP, their time-zone forms and all INTERVAL rows with their
	 * variants; unmapped codes give false.
	 */
	public static boolean isTemporalType(int code) {
		Boolean isTempType = (Boolean) tdTypesToIsTemporalType.get(new Integer(code));
		return ( isTempType != null && isTempType.booleanValue()); 
	}
}

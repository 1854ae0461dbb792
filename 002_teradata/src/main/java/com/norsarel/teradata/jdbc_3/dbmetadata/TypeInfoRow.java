/*
 * Stores the values of one getTypeInfo row in primitive fields and hands them out boxed, with
 * eighteen getters in the order of TypeInfoRows.COLUMNS. Several getters return fixed values:
 * nullability is always typeNullable and auto-increment is always false. The SQL data type and
 * datetime sub-code are always null, and the radix is always 10. The local type name simply
 * repeats typeName.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.sql.DatabaseMetaData;

/**
 * One row of DatabaseMetaData.getTypeInfo: a database data type.
 */
public class TypeInfoRow
{
	private String typeName;
	private int dataType;
	private int precision;
	private String literalPrefix;
	private String literalSuffix;
	private String createParams;
	private boolean caseSensitive;
	private short searchable;
	private boolean unsignedAttribute;
	private boolean fixedPrecScale;
	private short minimumScale;
	private short maximumScale;

	/**
	 * The scale bounds arrive as int and are narrowed to short. TypeInfoRows passes only 0, 6, 18
	 * or 38, all well inside that range.
	 */
	public TypeInfoRow(String typeName, int dataType, int precision, String literalPrefix,
			String literalSuffix, String createParams, boolean caseSensitive, short searchable,
			boolean unsignedAttribute, boolean fixedPrecScale, int minimumScale, int maximumScale)
	{
		this.typeName = typeName;
		this.dataType = dataType;
		this.precision = precision;
		this.literalPrefix = literalPrefix;
		this.literalSuffix = literalSuffix;
		this.createParams = createParams;
		this.caseSensitive = caseSensitive;
		this.searchable = searchable;
		this.unsignedAttribute = unsignedAttribute;
		this.fixedPrecScale = fixedPrecScale;
		this.minimumScale = (short) minimumScale;
		this.maximumScale = (short) maximumScale;
	}

	public String getTypeName() { return typeName; }
	public Integer getDataType() { return new Integer(dataType); }
	public Integer getPrecision() { return new Integer(precision); }
	public String getLiteralPrefix() { return literalPrefix; }
	public String getLiteralSuffix() { return literalSuffix; }
	public String getCreateParams() { return createParams; }
	/**
	 * A fresh wrapper is made on each call, as with the other boxed numeric getters, so compare
	 * the results with equals rather than ==.
	 */
	public Short getNullable() { return new Short((short) DatabaseMetaData.typeNullable); }
	public Boolean getCaseSensitive() { return Boolean.valueOf(caseSensitive); }
	public Short getSearchable() { return new Short(searchable); }
	public Boolean getUnsignedAttribute() { return Boolean.valueOf(unsignedAttribute); }
	public Boolean getFixedPrecScale() { return Boolean.valueOf(fixedPrecScale); }
	public Boolean getAutoIncrement() { return Boolean.FALSE; }
	public String getLocalTypeName() { return typeName; }
	public Short getMinimumScale() { return new Short(minimumScale); }
	public Short getMaximumScale() { return new Short(maximumScale); }
	public Integer getSqlDataType() { return null; }
	public Integer getSqlDatetimeSub() { return null; }
	public Integer getNumPrecRadix() { return new Integer(10); }
}

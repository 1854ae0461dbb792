package com.norsarel.teradata;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TeraDatabaseMetaData implements DatabaseMetaData
{

    private TeraConnection connection = null;
    /**
     * Both version fields start at 0, and the getters return them unchanged.
     */
    private int nDatabaseMajorVersion = 0;
    private int nDatabaseMinorVersion = 0;
    /**
     * These view names are written into FROM clauses unquoted.
     */
    private String dbc_tables = "DBC.TABLES";
    private String dbc_columns = "DBC.COLUMNS";

    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    public boolean supportsSavepoints() throws SQLException
    {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        return false;
    }

    public boolean supportsMultipleOpenResults()
        throws SQLException
    {
        // The connection must be a TeraLocalConnection, or this cast throws ClassCastException.
        // The answer comes from the session's config response, not from a fixed value.
        return ((TeraLocalConnection)connection).getTDSession().getConfigResponse().getStatementPositioningSupport();
    }

    public boolean supportsGetGeneratedKeys()
        throws SQLException
    {
        if(((TeraLocalConnection)connection).getTDSession().generatedKeysSupported())
            return true;
        else
            return false;
    }

    public ResultSet getSuperTypes(String s, String s1, String s2)
        throws SQLException
    {
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        // WHERE 1 = 0 returns zero rows while keeping the column names and types the JDBC API
        // expects for this call.
        ResultSet resultset = connection.createStatement().executeQuery("select cast(null as VARCHAR(30)) as TYPE_CAT, cast(null as VARCHAR(30)) as TYPE_SCHEM, cast(null as VARCHAR(30)) as TYPE_NAME, cast(null as VARCHAR(30)) as SUPERTYPE_CAT, cast(null as VARCHAR(30)) as SUPERTYPE_SCHEM, cast(null as VARCHAR(30)) as SUPERTYPE_NAME where 1 = 0");
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public ResultSet getSuperTables(String s, String s1, String s2)
        throws SQLException
    {
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        ResultSet resultset = connection.createStatement().executeQuery("select cast(null as VARCHAR(30)) as TABLE_CAT, cast(null as VARCHAR(30)) as TABLE_SCHEM, cast(null as VARCHAR(30)) as TABLE_NAME, cast(null as VARCHAR(30)) as SUPERTABLE_NAME where 1 = 0");
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public ResultSet getAttributes(String s, String s1, String s2, String s3)
        throws SQLException
    {
        // Doubling single quotes lets each value sit inside a quoted SQL literal, so O'Brien
        // becomes O''Brien. The values are matched with LIKE after upper and trim, so % and _ in
        // them act as wildcards. A null argument adds no filter for that column.
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        s3 = null == s3 ? s3 : s3.replaceAll("'", "''");
        Statement statement = connection.createStatement();
        // When getDBCRelease() is below 61, the query returns no rows (WHERE 1 = 0) but still has
        // the full getAttributes column layout. Otherwise it reads the dictionary views, keeping
        // only TableKind 'U' tables that pair with a UDTInfo row.
        String s4 = "";
        // ORDINAL_POSITION comes from ROW_NUMBER with no PARTITION BY, so the numbering runs
        // across every row of the result and does not restart for each type. The left outer join
        // brings in c2, the column behind a distinct type (u2.TypeKind = 'D') whose table name
        // equals the column's UDT name. It feeds SOURCE_DATA_TYPE and leaves it NULL when there is
        // no match.
        s4 = s4 + (getDBCRelease() < 61 ? "SELECT CAST(NULL AS VARCHAR(30)) AS TYPE_CAT, " + "CAST(NULL AS VARCHAR(30)) AS TYPE_SCHEM, " + "CAST(NULL AS VARCHAR(30)) AS TYPE_NAME, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_NAME, " + "CAST(NULL AS INTEGER) AS DATA_TYPE, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_TYPE_NAME, " + "CAST(NULL AS INTEGER) AS ATTR_SIZE, " + "CAST(NULL AS INTEGER) AS DECIMAL_DIGITS, " + "CAST(NULL AS INTEGER) AS NUM_PREC_RADIX, " + "CAST(NULL AS INTEGER) AS NULLABLE, " + "CAST(NULL AS VARCHAR(300)) AS REMARKS, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_DEF, " + "CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, " + "CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB, " + "CAST(NULL AS INTEGER) AS CHAR_OCTET_LENGTH, " + "CAST(NULL AS INTEGER) AS ORDINAL_POSITION, " + "CAST(NULL AS VARCHAR(3)) AS IS_NULLABLE, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_CATALOG, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_SCHEMA, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_TABLE, " + "CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE " + "WHERE 1 = 0" : new StringBuffer().append("select distinct ").append("cast (null as varchar(30)) as TYPE_CAT, ").append("trim (c.DatabaseName) as TYPE_SCHEM, ").append("trim (c.TableName) as TYPE_NAME, ").append("trim (c.ColumnName) as ATTR_NAME, ").append("cast (").append(caseJDBCTypes("c.ColumnType", "u.TypeKind")).append(" as int) as DATA_TYPE,").append(" trim (").append(caseTeradataTypeNames("c.ColumnType", "c.ColumnUDTName")).append(") as ATTR_TYPE_NAME,").append(" cast (").append(caseDisplaySize("c.ColumnType", "c.DecimalTotalDigits", "c.ColumnLength")).append(" as int) as ATTR_SIZE,").append(" cast (c.DecimalFractionalDigits as int) as DECIMAL_DIGITS,").append(" cast (10 as int) as NUM_PREC_RADIX,").append(" cast (").append(caseAttributeNullable("c.Nullable")).append(" as int) as NULLABLE,").append(" cast (c.CommentString as varchar(256)) as REMARKS,").append(" trim (c.DefaultValue) as ATTR_DEF,").append(" cast (null as int) as SQL_DATA_TYPE,").append(" cast (null as int) as SQL_DATETIME_SUB,").append(" cast (").append(caseCharOctetLength("c.ColumnType", "c.ColumnLength")).append(" as int) as CHAR_OCTET_LENGTH,").append(" cast (ROW_NUMBER() OVER (order by TYPE_SCHEM ASC,").append(" TYPE_NAME ASC, ").append("ATTR_NAME ASC) as int) as ORDINAL_POSITION,").append(" trim (").append(caseIsNullable("c.Nullable")).append(") as IS_NULLABLE,").append(" cast (null as varchar(30)) as SCOPE_CATALOG,").append(" cast (null as varchar(30)) as SCOPE_SCHEMA,").append(" cast (null as varchar(30)) as SCOPE_TABLE,").append(" cast (").append(caseUDTSrcType1("c.ColumnType", "u.TypeKind", "c2.ColumnType")).append(" as smallint)").append(" as SOURCE_DATA_TYPE").append(" from ").append(dbc_tables).append(" t, ").append("DBC.UDTInfo u, ").append(dbc_columns).append(" c").append(" left outer join").append(" (").append(dbc_columns).append(" c2 ").append("join DBC.UDTInfo u2 ").append("on c2.TableName = ").append("u2.TypeName and ").append("u2.TypeKind = 'D')").append(" on c.columnUDTname = c2.tablename").append(" where (c.DatabaseName = t.DatabaseName").append(" and c.TableName = t.TableName").append(" and ((c.TableName = u.TypeName ").append("and c.columntype <> 'UT')").append(" or (c.columnUDTname = u.typename ").append("and c.columntype='UT'))").append(" and t.TableKind = 'U')").append(s1 != null ? (new StringBuffer()).append(" and upper(trim(c.DatabaseName)) ").append("like upper(trim('").append(s1).append("'))").toString() : "").append(s2 != null ? (new StringBuffer()).append(" and upper(trim(c.TableName)) ").append("like upper(trim('").append(s2).append("'))").toString() : "").append(s3 != null ? (new StringBuffer()).append(" and upper(trim(c.ColumnName)) ").append("like upper(trim('").append(s3).append("'))").toString() : "").append(" order by TYPE_SCHEM, TYPE_NAME, ORDINAL_POSITION").toString());
        ResultSet resultset = statement.executeQuery(s4);
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public boolean supportsResultSetHoldability(int i)
        throws SQLException
    {
        // 1 is ResultSet.HOLD_CURSORS_OVER_COMMIT, which is the only holdability reported as
        // supported and the one getResultSetHoldability returns.
        if(i == 1)
            return true;
        else
            return false;
    }

    public int getResultSetHoldability()
        throws SQLException
    {
        return 1;
    }

    public int getDatabaseMajorVersion()
        throws SQLException
    {
        return nDatabaseMajorVersion;
    }

    public int getDatabaseMinorVersion()
        throws SQLException
    {
        return nDatabaseMinorVersion;
    }

    public int getJDBCMajorVersion()
        throws SQLException
    {
        return 2;
    }

    public int getJDBCMinorVersion()
        throws SQLException
    {
        return 1;
    }

    public int getSQLStateType()
        throws SQLException
    {
        // 2 is the SQL:1999 SQLSTATE convention constant.
        return 2;
    }

    public boolean locatorsUpdateCopy()
        throws SQLException
    {
        return true;
    }

    public boolean supportsStatementPooling()
        throws SQLException
    {
        return false;
    }

    public String caseJDBCTypes(String s, String s1)
    {
        // The values are java.sql.Types codes. 'SZ' and 'TS' both give TIMESTAMP (93), and 'AT'
        // and 'TZ' both give TIME (92). For 'UT', the kind column chooses DISTINCT (2001) for 'D'
        // or STRUCT (2002) for 'S'. Any other code gives OTHER (1111).
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append(92).append(" WHEN 'BF' THEN ").append(-2).append(" WHEN 'BO' THEN ").append(2004).append(" WHEN 'BV' THEN ").append(-3).append(" WHEN 'CF' THEN ").append(1).append(" WHEN 'CO' THEN ").append(2005).append(" WHEN 'CV' THEN ").append(12).append(" WHEN 'D' THEN ").append(3).append(" WHEN 'DA' THEN ").append(91).append(" WHEN 'F' THEN ").append(6).append(" WHEN 'I1' THEN ").append(-6).append(" WHEN 'I2' THEN ").append(5).append(" WHEN 'I' THEN ").append(4).append(" WHEN 'SZ' THEN ").append(93).append(" WHEN 'TS' THEN ").append(93).append(" WHEN 'TZ' THEN ").append(92).append(" WHEN 'UT' THEN ").append("(CASE ").append(s1).append(" WHEN 'D' THEN ").append(2001).append(" WHEN 'S' THEN ").append(2002).append(" ELSE ").append(1111).append(" END)").append(" ELSE ").append(1111).append(" END)").toString();
    }

    public String caseUDTSQLTypes(String s)
    {
        return (new StringBuffer()).append(" (CASE ").append(s).append(" WHEN 'D' THEN ").append(2001).append(" WHEN 'S' THEN ").append(2002).append(" END) ").toString();
    }

    public String caseUDTSrcType1(String s, String s1, String s2)
    {
        // caseJDBCTypes is called with a null kind, and StringBuffer appends null as the text
        // "null". The nested UT branch therefore compares against SQL NULL and falls to 1111. Only
        // non-UT source columns get a specific code.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'UT' THEN ").append("(CASE ").append(s1).append(" WHEN 'D' THEN ").append(caseJDBCTypes(s2, null)).append(" ELSE NULL END)").append(" ELSE NULL END)").toString();
    }

    public String caseUDTSrcType2(String s, String s1)
    {
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN ").append("'D' THEN ").append(caseJDBCTypes(s1, null)).append("  ELSE NULL").append(" END) ").toString();
    }

    public String caseAttributeNullable(String s)
    {
        // Any flag other than 'Y' or 'N', including NULL, gives 2.
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN 'Y' THEN ").append(0).append("  WHEN 'N' THEN ").append(1).append("  ELSE ").append(2).append(" END) ").toString();
    }

    public String caseIsNullable(String s)
    {
        // An unknown flag yields an empty string here, while caseYesNo yields NULL.
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN 'Y' THEN 'YES'").append("  WHEN 'N' THEN 'NO'").append("  ELSE ''").append(" END) ").toString();
    }

    public String caseCharOctetLength(String s, String s1)
    {
        // Only 'CF' and 'CV' report an octet length, which is the column length. Every other type
        // gives NULL.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'CF' THEN ").append(s1).append(" WHEN 'CV' THEN ").append(s1).append(" ELSE NULL").append(" END)").toString();
    }

    public String buildTypeString(int ai[])
    {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        String s = "";
        if(ai == null)
        {
            flag = true;
            flag1 = true;
        } else
        {
            // A null array selects both distinct and structured kinds. Codes other than 2001 and
            // 2002 are ignored by the filter, and duplicates change nothing.
            for(int i = 0; i < ai.length; i++)
                if(ai[i] == 2001)
                    flag = true;
                else
                if(ai[i] == 2002)
                    flag1 = true;
                else
                    flag2 = true;

        }
        if(flag && !flag1)
            s = s + "u.TypeKind = 'D'";
        if(!flag && flag1)
            s = s + "u.TypeKind = 'S'";
        if(flag && flag1)
            s = s + "(u.TypeKind = 'D' or u.TypeKind = 'S')";
        // This branch is reached for an empty array or one with neither 2001 nor 2002. The
        // condition can match neither 'D' nor 'S' rows.
        if(!flag && !flag1)
            s = s + "u.TypeKind = ''";
        return s;
    }

    public String caseJavaClassNames(String s)
    {
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append("'java.sql.Time'").append(" WHEN 'BO' THEN ").append("'java.sql.Blob'").append(" WHEN 'CF' THEN ").append("'java.lang.String'").append(" WHEN 'CO' THEN ").append("'java.sql.Clob'").append(" WHEN 'CV' THEN ").append("'java.lang.String'").append(" WHEN 'D'  THEN ").append("'java.math.BigDecimal'").append(" WHEN 'DA' THEN ").append("'java.sql.Date'").append(" WHEN 'F'  THEN ").append("'java.lang.Double'").append(" WHEN 'I1' THEN ").append("'java.lang.Integer'").append(" WHEN 'I2' THEN ").append("'java.lang.Integer'").append(" WHEN 'I'  THEN ").append("'java.lang.Integer'").append(" WHEN 'SZ' THEN ").append("'java.sql.Timestamp'").append(" WHEN 'TS' THEN ").append("'java.sql.Timestamp'").append(" WHEN 'TZ' THEN ").append("'java.sql.Time'").append(" ELSE NULL END)").toString();
    }

    public String caseTeradataTypeNames(String s, String s1)
    {
        // Both column expressions are inserted as raw SQL text. 'UT' gives the UDT name prefixed
        // with SYSUDTLIB., and an unlisted code falls back to the trimmed code itself.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append("'TIME'").append(" WHEN 'BF' THEN ").append("'BYTE'").append(" WHEN 'BO' THEN ").append("'BLOB'").append(" WHEN 'BV' THEN ").append("'VARBYTE'").append(" WHEN 'CF' THEN ").append("'CHAR'").append(" WHEN 'CO' THEN ").append("'CLOB'").append(" WHEN 'CV' THEN ").append("'VARCHAR'").append(" WHEN 'D' THEN ").append("'DECIMAL'").append(" WHEN 'DA' THEN ").append("'DATE'").append(" WHEN 'DH' THEN ").append("'INTERVAL DAY TO HOUR'").append(" WHEN 'DM' THEN ").append("'INTERVAL DAY TO MINUTE'").append(" WHEN 'DS' THEN ").append("'INTERVAL DAY TO SECOND'").append(" WHEN 'DY' THEN ").append("'INTERVAL DAY'").append(" WHEN 'F' THEN ").append("'FLOAT'").append(" WHEN 'GF' THEN ").append("'GRAPHIC'").append(" WHEN 'GV' THEN ").append("'VARGRAPHIC'").append(" WHEN 'HM' THEN ").append("'INTERVAL HOUR TO MINUTE'").append(" WHEN 'HR' THEN ").append("'INTERVAL HOUR'").append(" WHEN 'HS' THEN ").append("'INTERVAL HOUR TO SECOND'").append(" WHEN 'I1' THEN ").append("'BYTEINT'").append(" WHEN 'I2' THEN ").append("'SMALLINT'").append(" WHEN 'I' THEN ").append("'INTEGER'").append(" WHEN 'MI' THEN ").append("'INTERVAL MINUTE'").append(" WHEN 'MO' THEN ").append("'INTERVAL MONTH'").append(" WHEN 'MS' THEN ").append("'INTERVAL MINUTE TO SECOND'").append(" WHEN 'SC' THEN ").append("'INTERVAL SECOND'").append(" WHEN 'SZ' THEN ").append("'TIMESTAMP WITH TIME ZONE'").append(" WHEN 'TS' THEN ").append("'TIMESTAMP'").append(" WHEN 'TZ' THEN ").append("'TIME WITH TIME ZONE'").append(" WHEN 'YM' THEN ").append("'INTERVAL YEAR TO MONTH'").append(" WHEN 'YR' THEN ").append("'INTERVAL YEAR'").append(" WHEN 'UT' THEN ").append("'SYSUDTLIB.' || ").append(s1).append(" ELSE TRIM (").append(s).append(") END)").toString();
    }

    public String caseDisplaySize(String s, String s1, String s2)
    {
        // These are fixed widths for the integer, float and date codes. For example, 'I2' gives 5.
        // 'D' uses the total decimal digits, and every other code uses the stored column length.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'I1' THEN  3").append(" WHEN 'I2' THEN  5").append(" WHEN 'I'  THEN 10").append(" WHEN 'F'  THEN 15").append(" WHEN 'DA' THEN 10").append(" WHEN 'D' THEN ").append(s1).append(" ELSE ").append(s2).append(" END)").toString();
    }

    public String casePrivilegeName(String s)
    {
        // Both 'R' and 'S' map to SELECT. An unlisted code is returned trimmed rather than as
        // NULL.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AE' THEN 'ALTER EXTERNAL PROCEDURE'").append(" WHEN 'AF' THEN 'ALTER FUNCTION'").append(" WHEN 'AN' THEN 'ANY PRIVILEGE'").append(" WHEN 'AP' THEN 'ALTER PROCEDURE'").append(" WHEN 'AS' THEN 'ABORT SESSION'").append(" WHEN 'CA' THEN 'CREATE AUTHORIZATION'").append(" WHEN 'CD' THEN 'CREATE DATABASE'").append(" WHEN 'CE' THEN 'CREATE EXTERNAL PROCEDURE'").append(" WHEN 'CF' THEN 'CREATE FUNCTION'").append(" WHEN 'CG' THEN 'CREATE TRIGGER'").append(" WHEN 'CM' THEN 'CREATE MACRO'").append(" WHEN 'CO' THEN 'CREATE PROFILE'").append(" WHEN 'CP' THEN 'CHECKPOINT'").append(" WHEN 'CR' THEN 'CREATE ROLE'").append(" WHEN 'CT' THEN 'CREATE TABLE'").append(" WHEN 'CU' THEN 'CREATE USER'").append(" WHEN 'CV' THEN 'CREATE VIEW'").append(" WHEN 'D'  THEN 'DELETE'").append(" WHEN 'DA' THEN 'DROP AUTHORIZATION'").append(" WHEN 'DD' THEN 'DROP DATABASE'").append(" WHEN 'DF' THEN 'DROP FUNCTION'").append(" WHEN 'DG' THEN 'DROP TRIGGER'").append(" WHEN 'DM' THEN 'DROP MACRO'").append(" WHEN 'DO' THEN 'DROP PROFILE'").append(" WHEN 'DP' THEN 'DUMP'").append(" WHEN 'DR' THEN 'DROP ROLE'").append(" WHEN 'DT' THEN 'DROP TABLE'").append(" WHEN 'DU' THEN 'DROP USER'").append(" WHEN 'DV' THEN 'DROP VIEW'").append(" WHEN 'E'  THEN 'EXECUTE MACRO'").append(" WHEN 'EF' THEN 'EXECUTE FUNCTION'").append(" WHEN 'I'  THEN 'INSERT'").append(" WHEN 'IX' THEN 'INDEX'").append(" WHEN 'HR' THEN 'HUT RELEASE LOCK'").append(" WHEN 'MR' THEN 'MONITOR RESOURCE'").append(" WHEN 'MS' THEN 'MONITOR SESSION'").append(" WHEN 'PC' THEN 'CREATE PROCEDURE'").append(" WHEN 'PD' THEN 'DROP PROCEDURE'").append(" WHEN 'PE' THEN 'EXECUTE PROCEDURE'").append(" WHEN 'R'  THEN 'SELECT'").append(" WHEN 'RF' THEN 'REFERENCE'").append(" WHEN 'RS' THEN 'RESTORE'").append(" WHEN 'S'  THEN 'SELECT'").append(" WHEN 'SS' THEN 'SET SESSION RATE'").append(" WHEN 'SR' THEN 'SET RESOURCE RATE'").append(" WHEN 'U'  THEN 'UPDATE'").append(" WHEN 'UU' THEN 'UDT USAGE'").append(" WHEN 'UT' THEN 'UDT TYPE'").append(" WHEN 'UM' THEN 'UDT METHOD'").append(" WHEN 'WL' THEN 'WRITE LOCK'").append(" ELSE TRIM (").append(s).append(") END)").toString();
    }

    public String caseYesNo(String s)
    {
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'Y' THEN 'YES'").append(" WHEN 'N' THEN 'NO'").append(" ELSE NULL END)").toString();
    }
}

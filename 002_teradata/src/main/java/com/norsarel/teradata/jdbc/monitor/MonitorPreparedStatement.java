/*
 * Implements a JDBC PreparedStatement over a monitor connection that supports one working path:
 * the caller binds parameters with the set methods, and execute then sends them. Each set method
 * validates its value and stores it in a fixed row of up to 2000 slots, with a bit set marking
 * which slots hold values. execute encodes that row into a request packet, sends it, and reads the
 * reply parcels into Results, which getResultSet and getMoreResults then expose. Nulls travel as
 * TypedNull wrappers around a sample value of the target type, and calendars travel as
 * ObjectWithCalendar wrappers, so the encoder can pick a field layout and add a time zone suffix.
 * Most other statement operations first check through abortIfClosed that the connection and
 * statement are open, then either throw a driver exception or return fixed defaults.
 */
package com.norsarel.teradata.jdbc.monitor;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.TeraPreparedStatement;
import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalResultSet;
import com.norsarel.teradata.jdbc_4.ColumnProperties;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.ResultSetRow;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.ifsupport.Results;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.RecordParcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The setters, execute and close all share workingRow and workingRowColumn. The setters fill slots
 * and set bits, execute and initIndicData read the leading run of set slots, and close nulls both
 * to mark the statement closed.
 */
public class MonitorPreparedStatement implements PreparedStatement
{
    //////////////////////////////////////////////////////////////////////
    // Instance data
    //////////////////////////////////////////////////////////////////////

    /**
     * Pointer back to the connection of this statement.
     */
    private MonitorConnection con = null;

    /**
     * The SQL statement associated with this PreparedStatement.
     */
    private String sql = null;

    /**
     * The result of executing an SQL statement.
     */
    private Results results = null;

    /**
     * Holds the parameter values set on this statement.
     * */
    private Object[] workingRow = new Object[MAX_COLUMN_COUNT];

    /**
     *  Indicates which columns in workingRow have values.
     */
    private BitSet workingRowColumn = new BitSet(MAX_COLUMN_COUNT);

    /**
     * Highest decimal precision supported for parameters.
     */
    private int maxDecimalPrecision = 18;


    /**
     * Marks a parameter as SQL NULL while keeping a sample value whose class tells
     * initPreparedParameter which field layout to encode. setObject accepts it in place of a real
     * value, and the sample is then encoded with its null indicator bit set.
     */
    private static class TypedNull
    {
        private Object type;

        public TypedNull(Object type)
        {
            this.type = type;
        }

        public Object getType()
        {
            return type;
        }
    }

    /**
     * Pairs a Time or Timestamp with the Calendar given to setTime or setTimestamp, so
     * initPreparedParameter reserves TIME_ZONE_STRING_LENGTH extra characters and appends the
     * calendar's zone text. It may itself sit inside a TypedNull when the value is null but a
     * calendar was given.
     */
    private static class ObjectWithCalendar
    {
        private Object obj;
        private Calendar cal;

        public ObjectWithCalendar(Object obj, Calendar cal)
        {
            this.obj = obj;
            this.cal = cal;
        }

        public Object getObject()
        {
            return obj;
        }

        public Calendar getCalendar()
        {
            return cal;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////

    /**
     * Length of time string without a time zone constraint.
     */
    public static final int TIME_STRING_LENGTH = 8;

    /**
     * Length of timestamp string without a time zone constraint.
     */
    public static final int TIMESTAMP_STRING_LENGTH = 19;

    /**
     * Length of a time zone string.
     */
    public static final int TIME_ZONE_STRING_LENGTH = 6;

    /**
     * Maximum number of parameters that can be set on this statement.
     */
    public static final int MAX_COLUMN_COUNT = 2000;


    //////////////////////////////////////////////////////////////////////
    // EXTERNAL METHODS
    //////////////////////////////////////////////////////////////////////

    public MonitorPreparedStatement(MonitorConnection con, String sql) throws SQLException
    {
        // Only the connection and request text are stored here; nothing is sent until execute, and
        // the Results object created here is reused and reinitialized by every execute.
        this.con = con;
        this.sql = sql;
        this.results = new Results(con.getLog());
    }

    /**
     * addBatch, like clearBatch and executeBatch, only checks that the statement is open and then
     * throws the TJ406 driver exception.
     */
    public void addBatch() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void clearParameters() throws SQLException
    {
        abortIfClosed();
        // Only slots below the bit set's length can hold values, so clearing up to length() is
        // enough; the loop must run before clear() resets that length to zero.
        for(int i=0; i<workingRowColumn.length(); i++)
            workingRow[i] = null;
        workingRowColumn.clear();
    }

    public boolean execute() throws SQLException
    {
        abortIfClosed();

        boolean resultSet = false;
        TDPacket reqPkt = null;
        SQLException exc = null;

        // Drops the results of any earlier execute, so getResultSet and getMoreResults see only
        // this request.
        results.reinit();
        try
        {
            // length() is one past the highest set index and nextClearBit(0) is the first gap, so
            // the two differ exactly when a gap exists. With parameters 1, 2 and 4 set, length is
            // 4 and the first gap is slot 2, so the error names parameter 3. With nothing set both
            // are 0, and the request goes out with no parameters.
            if (workingRowColumn.length() != workingRowColumn.nextClearBit(0))
                // every parameter up to the highest one set must have a value
                throw ErrorFactory.makeDriverJDBCException("TJ526", workingRowColumn.nextClearBit(0)+1);

            // initialize the packet
            reqPkt = con.getPacket();

            // add the parcels to packet for execution
            bufferMessage(reqPkt);

            // send it to the database!
            sendMessage(reqPkt);

            // receive the results
            resultSet = receiveResults();
        }
        catch(SQLException e)
        {
            // Failures from building, sending or receiving are caught here so the packet is still
            // returned below; exc starts null, so this call only stores e.
            exc = chainSQLExceptions(exc, e);
        }
        finally
        {
            // The packet is borrowed from the connection and must go back whether or not the
            // exchange succeeded.
            if (reqPkt != null)
                con.returnPacket(reqPkt);
        }

        // Reports the exception.
        if (exc != null)
        {
            // The driver or database error is attached as the next exception of a TJ527 driver
            // exception, so callers get both.
            SQLException sqlexc = ErrorFactory.makeDriverJDBCException("TJ527");
            sqlexc.setNextException(exc);
            throw sqlexc;
        }

        // True only when receiveResults found the current result to be of type 2, a result set.
        return resultSet;
    }

    /**
     * Of the execution methods, only the no-argument execute does work; executeQuery,
     * executeUpdate and the metadata getters throw after the open check, so callers must use
     * execute and then getResultSet.
     */
    public java.sql.ResultSet executeQuery() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public int executeUpdate() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setArray(int i, Array x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    /**
     * A null BigDecimal is refused here rather than routed to setNull, which refuses DECIMAL
     * anyway. The open and index checks run first so those errors take precedence. Null decimals
     * go through the four-argument setObject with a scale.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        if (x == null)
        {
            abortIfClosed();
            abortIfIndexNotValid(parameterIndex);
            throw ErrorFactory.makeDriverJDBCException("TJ432", parameterIndex);
        }
        else
            setObject(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setBlob(int i, Blob x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        // Boxed so setObject can store it; initPreparedParameter later encodes a Byte as a
        // one-byte field.
        setObject(parameterIndex, new Byte(x));
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        // A null array becomes a typed null whose sample is an empty byte array, which encodes as
        // a two-byte length prefix of zero.
        if (x == null)
            setNull(parameterIndex, Types.VARBINARY);
        else
            setObject(parameterIndex, x);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setClob(int i, Clob x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        setDate(parameterIndex, x, null);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        // The date is stored as the object itself; initPreparedParameter later packs it into an
        // integer built from its toString text.
        if (x == null)
            setNull(parameterIndex, Types.DATE);
        else
            setObject(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        setObject(parameterIndex, new Double(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        // Going through Float.toString keeps the digits the float prints as, so 0.1f is stored as
        // the double 0.1 rather than the 0.10000000149011612 that direct widening gives.
        setDouble(parameterIndex, Double.valueOf(Float.toString(x)).doubleValue());
    }

    public void setInt(int parameterIndex, int x) throws SQLException
    {
        setObject(parameterIndex, new Integer(x));
    }

    /**
     * Long values are refused, matching setObject, which has no Long branch, and setNull, which
     * refuses BIGINT.
     */
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        // Each accepted type maps to a zero sample of the Java class that initPreparedParameter
        // encodes for it. The sample only selects the encoding, since the parameter's null
        // indicator bit is set.
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);
        TypedNull n;
        switch (sqlType)
        {
        case Types.TINYINT:
            n = new TypedNull(new Byte((byte)0));
            break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            n = new TypedNull(new byte[0]);
            break;

        // Character and decimal nulls need a length or scale to build their sample, so they are
        // refused here; the four-argument setObject builds those samples from its scale argument.
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            throw ErrorFactory.makeDriverJDBCException("TJ528", parameterIndex);


        case Types.DECIMAL:
        case Types.NUMERIC:
            throw ErrorFactory.makeDriverJDBCException("TJ449", parameterIndex);

        case Types.INTEGER:
            n = new TypedNull(new Integer(0));
            break;

        case Types.SMALLINT:
            n = new TypedNull(new Short((short)0));
            break;

        case Types.DATE:
            n = new TypedNull(new java.sql.Date(0));
            break;

        case Types.TIME:
            n = new TypedNull(new java.sql.Time(0));
            break;

        case Types.TIMESTAMP:
            n = new TypedNull(new java.sql.Timestamp(0));
            break;

        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            n = new TypedNull(new Double(0));
            break;

        // These types are recognised but refused with TJ428; any type code not listed falls to
        // default and is refused with TJ429.
        case Types.BIGINT:
        case Types.NULL:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
        case Types.DISTINCT:
        case Types.STRUCT:
        case Types.ARRAY:
        case Types.BLOB:
        case Types.CLOB:
        case Types.REF:
        case Types.DATALINK:
        case Types.BIT:
        case Types.BOOLEAN:
            throw ErrorFactory.makeDriverJDBCException("TJ428", parameterIndex, sqlType);

        default:
            throw ErrorFactory.makeDriverJDBCException("TJ429", parameterIndex, sqlType);
        }

        setObject(parameterIndex, n);
    }

    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
    {
        // The type name is not needed for any accepted type, so this defers to the two-argument
        // form.
        setNull(paramIndex, sqlType);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);

        // A bare null is refused. Nulls must arrive as TypedNull, which setNull and the typed
        // setters build.
        if (x == null)
            throw ErrorFactory.makeDriverJDBCException("TJ425", parameterIndex);

        Object y = x;

        // Translate a NULL place holder before proceeding.
        if (y instanceof TypedNull)
            y = ((TypedNull)y).getType();

        if (y instanceof ObjectWithCalendar)
            y = ((ObjectWithCalendar)y).getObject();

        // Reject Time values when TimeNano is negative
        if ((y instanceof Time) && (con.getURLParameters().getTimeNano() < 0))
            throw ErrorFactory.makeDriverJDBCException("TJ452", parameterIndex);

        // Reject Timestamp values when TimestampNano is negative
        if ((y instanceof Timestamp) && (con.getURLParameters().getTimestampNano() < 0))
            throw ErrorFactory.makeDriverJDBCException("TJ453", parameterIndex);

        // movePointRight(0) raises a negative scale to zero, so 1E+3 with scale -3 is stored as
        // 1000 with scale 0. Precision is then the scale plus ComUtil.getSignificantDigits, and
        // values above maxDecimalPrecision of 18 are refused as a data truncation.
        if (x instanceof BigDecimal)
        {
            BigDecimal bd = (BigDecimal)x;
            int scale = bd.scale();
            if (scale < 0)
            {
                bd = bd.movePointRight(0);
                scale = bd.scale();
                x = bd;
            }

            int precision = scale + ComUtil.getSignificantDigits(bd);
            if (precision > maxDecimalPrecision)
                throw ErrorFactory.makeTDDataTruncation("TJ422", parameterIndex, true, false, precision, maxDecimalPrecision);
        }
        else if (x instanceof Float)
            x = new Double(Double.valueOf(x.toString()).doubleValue());
        else if (!(x instanceof Byte) && !(x instanceof byte[]) && !(x instanceof Date) && !(x instanceof Double) && !(x instanceof Integer) && !(x instanceof Short) && !(x instanceof String) && !(x instanceof Time) && !(x instanceof Timestamp) && !(x instanceof TypedNull) && !(x instanceof ObjectWithCalendar))
            throw ErrorFactory.makeDriverJDBCException("TJ426", String.valueOf(parameterIndex), x.getClass().getName());

        // Before this, a Float is widened through its string form as in setFloat, and any class
        // outside the accepted list is refused with TJ426. Slots are zero-based while JDBC indexes
        // start at 1; setting the bit makes the slot count in the contiguity check in execute.
        workingRow[parameterIndex-1] = x;
        workingRowColumn.set(parameterIndex-1);
    }

    /**
     * Checks that the Java class matches the target type and then stores through the two-argument
     * setObject. Only the class, not targetSqlType, decides later how the value is encoded. A null
     * goes to setNull with the same type.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);

        if (x == null)
        {
            setNull(parameterIndex, targetSqlType);
            return;
        }

        switch(targetSqlType)
        {
        case Types.DECIMAL:
        case Types.NUMERIC:
            if (!(x instanceof BigDecimal))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.TINYINT:
            if (!(x instanceof Byte))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            if (!(x instanceof byte[]))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            if (!(x instanceof String))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.INTEGER:
            if (!(x instanceof Integer))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.SMALLINT:
            if (!(x instanceof Short))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.DATE:
            if (!(x instanceof Date))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.TIME:
            if (!(x instanceof Time))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.TIMESTAMP:
            if (!(x instanceof Timestamp))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        // REAL, FLOAT and DOUBLE also accept a Float, which the two-argument setObject turns into
        // a Double.
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            if (!(x instanceof Double) && !(x instanceof Float))
                throw ErrorFactory.makeDriverJDBCException("TJ427", String.valueOf(parameterIndex), x.getClass().getName(), String.valueOf(targetSqlType));
            break;

        case Types.BIGINT:
        case Types.NULL:
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
        case Types.DISTINCT:
        case Types.STRUCT:
        case Types.ARRAY:
        case Types.BLOB:
        case Types.CLOB:
        case Types.REF:
        case Types.DATALINK:
            throw ErrorFactory.makeDriverJDBCException("TJ428", parameterIndex, targetSqlType);

        default:
            throw ErrorFactory.makeDriverJDBCException("TJ429", parameterIndex, targetSqlType);
        }

        setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);

        // For decimals, a null becomes a TypedNull around zero at the requested scale, which must
        // lie between 0 and 18. For example, scale 2 stores 0.00, although initPreparedParameter
        // sends any value equal to zero with scale 0.
        if (x == null && (targetSqlType == Types.NUMERIC || targetSqlType == Types.DECIMAL))
        {
            if (scale >= 0 && scale <= maxDecimalPrecision)
            {
                // Represent the null with a zero of the requested scale.
                setObject(parameterIndex, new TypedNull(new BigDecimal("0").setScale(scale)));
            }
            else
                throw ErrorFactory.makeDriverJDBCException("TJ431", parameterIndex, scale, maxDecimalPrecision);
        }
        else if (x == null && (targetSqlType == Types.CHAR || targetSqlType == Types.VARCHAR || targetSqlType == Types.LONGVARCHAR))
        {
            // Represent the null with spaces of the requested length.
            char[] spaces = new char[scale];
            // For character types, the scale acts as a length, so a null becomes a TypedNull
            // around a string of that many spaces.
            Arrays.fill(spaces, ' ');
            setObject(parameterIndex, new TypedNull(new String(spaces)));
        }
        else
        {
            // A non-null decimal must already have exactly the given scale after a negative scale
            // is raised to zero. 1.50 with scale 2 passes, while 1.5 with scale 2 is refused with
            // TJ430 rather than rescaled.
            if (x instanceof BigDecimal)
            {
                BigDecimal bd = (BigDecimal)x;
                int realScale = bd.scale();
                if (realScale < 0)
                    realScale = bd.movePointRight(0).scale();
                if (realScale != scale)
                    throw ErrorFactory.makeDriverJDBCException("TJ430", parameterIndex, realScale, scale);
            }

            else if (x instanceof String)
            {
                // For strings, the scale is a fixed length: longer values are refused as a
                // truncation, and shorter ones are padded with spaces, so "ab" with scale 5 is
                // stored as "ab" followed by three spaces.
                String s = (String)x;
                if (s.length() > scale)
                    throw ErrorFactory.makeTDDataTruncation("TJ529", parameterIndex, true, false, s.length(), scale);
                else if (s.length() < scale)
                {
                    char[] spaces = new char[scale-s.length()];
                    Arrays.fill(spaces, ' ');
                    x = s + new String(spaces);
                }
            }

            // Other values, and nulls of other types, go through the type check; a null there
            // reaches setNull.
            setObject(parameterIndex, x, targetSqlType);
        }
    }

    public void setRef(int i, Ref x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setShort(int parameterIndex, short x) throws SQLException
    {
        setObject(parameterIndex, new Short(x));
    }

    /**
     * A null string is refused after the open and index checks; null character parameters go
     * through the four-argument setObject with a length.
     */
    public void setString(int parameterIndex, String x) throws SQLException
    {
        if (x == null)
        {
            abortIfClosed();
            abortIfIndexNotValid(parameterIndex);
            throw ErrorFactory.makeDriverJDBCException("TJ530", parameterIndex);
        }
        else
            setObject(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        setTime(parameterIndex, x, null);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        // There are four cases. No value and no calendar gives a plain TIME null. A calendar
        // without a value wraps a zero Time in both wrappers, so the null still reserves room for
        // the zone suffix. A value with a calendar gets the suffix, and a plain value is stored as
        // is.
        if (x == null && cal == null)
            setNull(parameterIndex, Types.TIME);
        else if (x == null && cal != null)
            setObject(parameterIndex, new TypedNull(new ObjectWithCalendar(new Time(0), cal)));
        else if (x != null && cal != null)
            setObject(parameterIndex, new ObjectWithCalendar(x, cal));
        else
            setObject(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        setTimestamp(parameterIndex, x, null);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        // Same four cases as setTime, with a zero Timestamp as the null sample.
        if (x == null && cal == null)
            setNull(parameterIndex, Types.TIMESTAMP);
        else if (x == null && cal != null)
            setObject(parameterIndex, new TypedNull(new ObjectWithCalendar(new Timestamp(0), cal)));
        else if (x != null && cal != null)
            setObject(parameterIndex, new ObjectWithCalendar(x, cal));
        else
            setObject(parameterIndex, x);
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void addBatch(String sql) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public void cancel() throws SQLException
    {
        // Only the open check runs; execute sends and receives within one call, so there is no
        // pending request left to act on.
        abortIfClosed();
        // Cancel is not supported.
    }

    public void clearBatch() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void clearWarnings() throws SQLException
    {
        abortIfClosed();
        // No warnings saved.
    }

    /**
     * Closing only nulls the two parameter holders that abortIfClosed tests. There is no open
     * check here, so closing twice does nothing more, and results and the connection are left as
     * they are.
     */
    public void close() throws SQLException
    {
        // Nulls reference to allow garbage collector to act quickly and cleanly.
        workingRow = null;
        workingRowColumn = null;
    }

    public boolean execute(String sql) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public int[] executeBatch() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public java.sql.ResultSet executeQuery(String sql) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public int executeUpdate(String sql) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    public Connection getConnection() throws SQLException
    {
        abortIfClosed();
        return con;
    }

    /**
     * These getters return fixed values after the open check, and the matching setters further
     * down accept and ignore their arguments.
     */
    public int getFetchDirection() throws SQLException
    {
        abortIfClosed();
        return java.sql.ResultSet.FETCH_FORWARD;
    }

    public int getFetchSize() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    public java.sql.ResultSet getGeneratedKeys() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public int getMaxFieldSize() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    public int getMaxRows() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    /**
     * Closes the current result set if there is one, then advances. Returns true only when another
     * result exists and it is of type 2; any other result type also yields false.
     */
    public boolean getMoreResults() throws SQLException
    {
        abortIfClosed();
        boolean moreResultsReturnVal = true;

        //
        // Close the previous result (result type 2 is a result set)
        //
        if(results.getResultType() ==  2)
            results.getResult().getResultSet().close();

        if(results.getMoreResults() == false)
        {
            moreResultsReturnVal =  false;
        }

        // Only a result set counts as a further result.
        else if(results.getResultType() != 2)
            moreResultsReturnVal =  false;

        return moreResultsReturnVal;

    }

    public boolean getMoreResults(int current) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public int getQueryTimeout() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    /**
     * Each call wraps the current result set in a new TeraLocalResultSet, and returns null when no
     * result of type 2 is current.
     */
    public java.sql.ResultSet getResultSet() throws SQLException
    {
        abortIfClosed();
        if (results.getResultType() == 2)
        {
            ResultSet rs = results.getResult().getResultSet();
            TeraLocalResultSet nrs = new TeraLocalResultSet();
            nrs.setResultSet(rs);
            return nrs;
        }
        else
            return null;
    }

    public int getResultSetConcurrency() throws SQLException
    {
        abortIfClosed();
        return java.sql.ResultSet.CONCUR_READ_ONLY;
    }

    public int getResultSetHoldability() throws SQLException
    {
        abortIfClosed();
        return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getResultSetType() throws SQLException
    {
        abortIfClosed();
        return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * Always -1, so callers that loop on getMoreResults and getUpdateCount stop once
     * getMoreResults returns false.
     */
    public int getUpdateCount() throws SQLException
    {
        abortIfClosed();
        return -1;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        abortIfClosed();
        return null;
    }

    public void setCursorName(String name) throws SQLException
    {
        abortIfClosed();
    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        abortIfClosed();
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        abortIfClosed();
    }

    public void setFetchSize(int rows) throws SQLException
    {
        abortIfClosed();
    }

    public void setMaxFieldSize(int max) throws SQLException
    {
        abortIfClosed();
    }

    public void setMaxRows(int max) throws SQLException
    {
        abortIfClosed();
    }

    public void setQueryTimeout(int seconds) throws SQLException
    {
        abortIfClosed();
    }

    //////////////////////////////////////////////////////////////////////
    // INTERNAL METHODS
    //////////////////////////////////////////////////////////////////////

    /**
     * Checks to see if the statement is closed.  If so, a SQLException is
     * thrown.
     */
    private void abortIfClosed() throws SQLException
    {
        // Checks that the connection is still open.
        if (con.isClosed())
            throw ErrorFactory.makeDriverJDBCException("TJ408");
        // Checks that the statement is open.
        if (workingRow == null || workingRowColumn == null)
            throw ErrorFactory.makeDriverJDBCException("TJ409");
    }

    /**
     * Checks indexes against maximum allowable indexes.
     *
     * @param parameterIndex one based index into prepared parameter.
     */
    private void abortIfIndexNotValid(int parameterIndex) throws SQLException
    {
        // Indexes are one-based, so 1 through MAX_COLUMN_COUNT of 2000 map to slots 0 through 1999
        // of workingRow.
        if (parameterIndex <= 0 || parameterIndex > MAX_COLUMN_COUNT)
            throw ErrorFactory.makeDriverJDBCException("TJ411", parameterIndex);
    }

    /**
     * Chains an SQLException onto another.
     *
     * @param master SQLException where the exceptions are chained to,
     *               if this is null, sub is used instead.
     * @param sub SQLException to append to master.
     * @return The master exception.
     */
    private static SQLException chainSQLExceptions(SQLException master, SQLException sub)
    {
        // setNextException appends to the end of master's chain, so repeated calls keep exceptions
        // in the order they happened.
        if (master == null)
            master = sub;
        else
            master.setNextException(sub);
        return master;
    }

    /**
     * Initializes the packet into a known standard state.
     *
     * @param pkt to reinitialize.
     * @param lanKind to set this packet as.
     * @param lanVal is the request number of this packet.
     */
    private void initReqPacket(TDPacket pkt, byte lanKind, int lanVal) throws SQLException
    {
        // Clearing first matters because packets are borrowed from the connection and may still
        // hold an earlier request. The header fields that follow tie the packet to this session's
        // character set, session number and authentication nonce. execute passes kind 5 with a new
        // request number; the continuation in receiveResults passes kind 6 with the reply's
        // request number.
        pkt.clear();

        // insert LAN header
        pkt.newLanHeader();

        // Position the packet at its first parcel.
        pkt.setInitParcelPosition();

        // The character set to be used.
        pkt.setHostCharSet(con.getTdSessionCharSetCode());

        // the session number of this session
        pkt.setSessionNumber(con.getSessionNum());

        // authentication nonce
        pkt.setAuthentication(con.getAuthenticationNonce());

        // Set the Lan kind of this packet. Used to identify this packet type.
        pkt.setLANKind(lanKind);

        // the request number of this session
        pkt.setRequestNumber(lanVal);
    }

    /**
     * Initializes a indicator request parcel according to the SQL for this statement.
     * Adds the parcel to the LAN packet.
     * <p>
     * Assumes a clean request.
     *
     * @param reqPkt is the packet containing the parcels.
     */
    private void initIndicReq(TDPacket reqPkt) throws SQLException
    {
        // The request text is the SQL given to the constructor, unchanged; parameter values travel
        // separately in the data parcel added next.
        IndicRequestParcel indicReq = new IndicRequestParcel(con.getCharSet(), con.getLog());

        // initialize the request parcel
        indicReq.setRequestText(this.sql);

        // Add the parcel to the packet.
        reqPkt.addParcel(indicReq);
    }

    /**
     * Initializes the indicator data parcel.
     * All data buffered is added to the packet as a single parcel.
     * <p>
     * Assumes clean packets
     *
     * @param reqPkt is the packet to fill with parcels.
     */
    private void initIndicData(TDPacket reqPkt) throws SQLException
    {
        // Space left once the response parcel is accounted for
        int pleft = 65156 -  new ResponseParcel(con.getCharSet(), con.getLog()).toStream().limit();
        // Only the leading run of set slots is sent, and execute has already refused gaps, so this
        // equals the number of parameters set. pleft is the room in a 65156-byte budget left after
        // the response parcel that bufferMessage adds later.
        int firstIndexNotSet = workingRowColumn.nextClearBit(0);
        // One indicator bit per parameter, rounded up to whole bytes: 10 parameters need (10+7)/8
        // = 2 bytes, and no parameters need 0.
        byte[] bits = new byte[(firstIndexNotSet+7)/8];
        PreparedParameter[] stmtParameters = new PreparedParameter[firstIndexNotSet];
        for(int i=0;i<stmtParameters.length;i++)
            stmtParameters[i] = new PreparedParameter(4);

        int size2 = 0;

        // initialize the null bits
        for(int i=0; i<bits.length; i++) bits[i] = 0;
        // The parcel's data size starts with the indicator bytes and grows by each encoded field's
        // length.
        size2 = bits.length;

        // Process the data and determine the size of this parcel
        for(int i=0; i<stmtParameters.length; i++)
        {
            // Each value is encoded with batch index 1, since this statement sends a single row.
            initPreparedParameter(stmtParameters[i], workingRow[i], i+1, 1);
            // For a null, the bit for slot i goes in byte (i+8)/8-1, most significant bit first: i
            // = 9 sets 1<<6, that is 0x40, in byte 1.
            size2 += stmtParameters[i].getLength();

            // Handle the indicator (i.e. null) bits
            if (stmtParameters[i].isNullValue())
                bits[(i+8)/8-1] |= 1 << (7 - i%8);
        }

        // create the parcel object
        IndicDataParcel data = new IndicDataParcel(size2, con.getCharSet(), con.getLog());
        data.setParameters(stmtParameters);
        data.setNullIndicatorBits(bits);
        // The parcel is serialized here only to measure it, and its size is compared with the room
        // left after what the packet buffer already holds.
        int size3 = data.toStream().limit();

        // An oversized parcel is refused with TJ421 before anything is added, so the packet is
        // never sent and execute returns it to the connection.
        if (size3 > pleft - reqPkt.getBuffer().position())
            throw ErrorFactory.makeDriverJDBCException("TJ421", 1, size3, pleft - reqPkt.getBuffer().position());
        else
            reqPkt.addParcel(data);
    }

    /**
     * Turns one stored value into a wire field. It strips a TypedNull to its sample and sets the
     * null flag, then strips an ObjectWithCalendar to its value and reserves zone width. It then
     * picks a layout by the value's class and passes setNewValues the value, its bytes, a type
     * code, the null flag and, for decimals, precision and scale.
     */
    private void initPreparedParameter(PreparedParameter data, Object x, int parameterIndex, int batchIndex) throws SQLException
    {
        boolean isNull = false;
        Calendar cal = null;
        int tzExtraSize = 0;

        if (x instanceof TypedNull)
        {
            x = ((TypedNull)x).getType();
            isNull = true;
        }

        if (x instanceof ObjectWithCalendar)
        {
            cal = ((ObjectWithCalendar)x).getCalendar();
            x = ((ObjectWithCalendar)x).getObject();
            tzExtraSize = TIME_ZONE_STRING_LENGTH;
        }

        if (x instanceof BigDecimal)
        {
            int scale = 0;
            long intVal = 0;
            BigDecimal bd = (BigDecimal)x;
            // Nonzero decimals are shifted by their scale to an unscaled integer, so 12.345 with
            // scale 3 becomes 12345 sent with scale 3; zero is sent as 0 with scale 0. setObject
            // has already capped precision at maxDecimalPrecision before longValue is taken.
            if (bd.compareTo(new BigDecimal(0)) != 0)
            {
                scale = bd.scale();
                bd = bd.movePointRight(scale);
            }

            intVal = bd.longValue();

            // Bind the parameter as a 64 bit integer field with built-in decimal scaling
            data.setNewValues(x, ByteConverter.putLong(intVal), 485, isNull, maxDecimalPrecision, scale);
        }
        else if (x instanceof Byte)
        {
            // Bind the parameter as an 8 bit integer
            data.setNewValues(x, ByteConverter.putByte(((Byte)x).byteValue()), 757, isNull, 0, 0);
        }
        else if (x instanceof byte[])
        {
            byte[] rawVal = (byte[])x;
            // Binary values of up to 64000 bytes are sent with a two-byte length ahead of the
            // bytes, so a 3-byte array becomes a 5-byte field; longer arrays are refused as a
            // truncation.
            if (rawVal.length > 64000)
                throw ErrorFactory.makeTDDataTruncation("TJ424", parameterIndex, true, false, rawVal.length, 64000, batchIndex);

            byte[] byteVal = new byte[rawVal.length + 2];
            ByteConverter.putShort(byteVal, 0, (short)rawVal.length);
            System.arraycopy(rawVal, 0, byteVal, 2, rawVal.length);
            data.setNewValues(x, byteVal, 689, isNull, 0, 0);
        }
        else if (x instanceof Date)
        {
            // A null date keeps intVal at 0. Otherwise the yyyy-mm-dd text from toString is split
            // and packed as (year-1900)*10000 + month*100 + day, so year 2001, month 2, day 3
            // gives 1010203, and years before 1900 give negative numbers.
            int intVal = 0;
            if (isNull == false)     // doesn't make sense to format a null value
            {
                // Bind this value as an INT: (year-1900)*10000 + month*100 + day
                String d = x.toString();
                // substring is [begin, end)
                intVal = ((Integer.valueOf(d.substring(0,4)).intValue() - 1900) * 10000) + (Integer.valueOf(d.substring(5,7)).intValue() * 100) + Integer.valueOf(d.substring(8,10)).intValue();
            }
            // Dates and Integers share type code 497 and the same four-byte int encoding.
            data.setNewValues(x, ByteConverter.putInt(intVal), 497, isNull, 0, 0);
        }
        else if (x instanceof Double)
            data.setNewValues(x, ByteConverter.putDouble(((Double)x).doubleValue()), 481, isNull, 0, 0);
        else if (x instanceof Integer)
            data.setNewValues(x, ByteConverter.putInt(((Integer)x).intValue()), 497, isNull, 0, 0);
        else if (x instanceof Short)
            data.setNewValues(x, ByteConverter.putShort(((Short)x).shortValue()), 501, isNull, 0, 0);
        else if (x instanceof String)
        {
            try
            {
                // Strings are encoded with the connection's Java encoding, and the 64000 limit
                // applies to the encoded bytes, not the character count; an unknown encoding name
                // becomes TJ418 with the cause kept.
                byte[] strVal = ((String)x).getBytes(con.getURLParameters().getJavaEnCoding());
                if (strVal.length > 64000)
                    throw ErrorFactory.makeTDDataTruncation("TJ410", parameterIndex, true, false, strVal.length, 64000, batchIndex);
                data.setNewValues(x, strVal, 453, isNull, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                SQLException sqlexc = ErrorFactory.makeDriverJDBCException("TJ418", String.valueOf(parameterIndex), String.valueOf(batchIndex), con.getURLParameters().getJavaEnCoding());
                sqlexc.initCause(e);
                throw sqlexc;
            }
        }
        else if (x instanceof Time)
        {
            try
            {
                // Room for the fractional seconds, if any are configured.
                int extTimeSize = (con.getURLParameters().getTimeNano() < 1)? 0 : (con.getURLParameters().getTimeNano()+1);
                // The field has a fixed width: 8 characters for hh:mm:ss, plus TimeNano+1 for a
                // point and fraction when TimeNano is at least 1, plus TIME_ZONE_STRING_LENGTH
                // when a calendar was given. With TimeNano 3 and no calendar, the width is 12.
                StringBuffer str = new StringBuffer(TIME_STRING_LENGTH + extTimeSize + tzExtraSize);
                if (isNull == false)     // doesn't make sense to format a null value
                {
                    Calendar c = new GregorianCalendar();
                    c.setTimeInMillis(((Time)x).getTime());
                    // Milliseconds are read through a GregorianCalendar in the default time zone
                    // and zero-padded to three digits, so 45 ms becomes 045.
                    int ms = c.get(Calendar.MILLISECOND);
                    String msStr = String.valueOf(ms);
                    if (ms < 10)
                        msStr = "00" + ms;
                    else if (ms < 100)
                        msStr = "0" + ms;

                    String vStr = ((Time)x).toString() + "." + msStr; // For extraNanos
                    // The text hh:mm:ss.mmm is cut or padded with '0' to the width less the zone
                    // part. With TimeNano 0 it is cut to 8 characters, dropping the fraction; with
                    // TimeNano 6, 10:20:30.045 is padded to 10:20:30.045000.
                    int actlen = (vStr.length() > (str.capacity() - tzExtraSize)? (str.capacity() - tzExtraSize) : vStr.length());
                    str = str.append(vStr.toCharArray(), 0, actlen);
                    for (int i=actlen; i<str.capacity()- tzExtraSize; i++)
                        str = str.append('0');
                    // The zone text from TeraPreparedStatement.getTimeZone goes after the padded
                    // time, in the part of the capacity reserved for the zone.
                    if (cal != null)
                        str = str.append(TeraPreparedStatement.getTimeZone(cal));
                }
                else    // Need to fill all the buffer with spaces.
                {
                    // A null still sends a full-width field of spaces, zone width included, so the
                    // field length does not depend on whether the value is null.
                    for (int i=0; i<str.capacity(); i++)
                        str = str.append(' ');
                }
                data.setNewValues(x, str.toString().getBytes(con.getURLParameters().getJavaEnCoding()), 453, isNull, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                SQLException sqlexc = ErrorFactory.makeDriverJDBCException("TJ418", String.valueOf(parameterIndex), String.valueOf(batchIndex), con.getURLParameters().getJavaEnCoding());
                sqlexc.initCause(e);
                throw sqlexc;
            }

        }
        else if (x instanceof Timestamp)
        {
            try
            {
                // Room for the fractional seconds, if any are configured.
                int extTimestampSize = (con.getURLParameters().getTimestampNano() < 1)? 0 : (con.getURLParameters().getTimestampNano()+1);
                // Timestamps use 19 characters for yyyy-mm-dd hh:mm:ss, plus TimestampNano+1 when
                // that setting is at least 1, plus the zone width when a calendar was given.
                StringBuffer str = new StringBuffer(TIMESTAMP_STRING_LENGTH + extTimestampSize + tzExtraSize);
                if (isNull == false)     // doesn't make sense to format a null value
                {
                    String vStr = ((Timestamp)x).toString();
                    // Timestamp.toString prints at least one fractional digit. With TimestampNano
                    // 3, a value printing as ...:06.5 (21 characters) is padded with two '0' to
                    // 23, giving .500; with TimestampNano 0 it is cut to 19 characters.
                    int actlen = (vStr.length() > (str.capacity() - tzExtraSize)? (str.capacity() - tzExtraSize) : vStr.length());
                    str = str.append(vStr.toCharArray(), 0, actlen);
                    for (int i=actlen; i<str.capacity()- tzExtraSize; i++)
                        str = str.append('0');
                    if (cal != null)
                        str = str.append(TeraPreparedStatement.getTimeZone(cal));
                }
                else    // Need to fill all the buffer with spaces.
                {
                    for (int i=0; i<str.capacity(); i++)
                        str = str.append(' ');
                }
                // Times and timestamps both go out as character text in the connection's encoding,
                // under the same type code 453 that String uses.
                data.setNewValues(x, str.toString().getBytes(con.getURLParameters().getJavaEnCoding()), 453, isNull, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                SQLException sqlexc = ErrorFactory.makeDriverJDBCException("TJ418", String.valueOf(parameterIndex), String.valueOf(batchIndex), con.getURLParameters().getJavaEnCoding());
                sqlexc.initCause(e);
                throw sqlexc;
            }
        }
        else
            throw ErrorFactory.makeDriverJDBCException("TJ417", String.valueOf(parameterIndex), String.valueOf(batchIndex), x.getClass().getName());
    }


    /**
     * Initializes the response parcel.
     * Adds the parcel to the LAN packet.
     * <p>
     * Assumes clean packets.
     *
     * @param reqPkt to insert parcels into.
     */
    private void initResp(TDPacket reqPkt) throws SQLException
    {
        // Response parcel
        ResponseParcel rp = new ResponseParcel(con.getCharSet(),con.getLog());

        // initialize the parcel
        rp.setMaxMsgSize(65104);

        // Put the response parcel into the packet
        reqPkt.addParcel(rp);
    }


    //////////////////////////////////////////////////////////////////////
    // NETWORK I/O
    //////////////////////////////////////////////////////////////////////

    /**
     * Buffers a packet with a Response and Indicator parcel. This serves only as a
     * build phase for the packet.
     * <p>
     * Assumes a clean request packet.
     *
     * @param reqPkt to add the parcels to
     */
    private void bufferMessage(TDPacket reqPkt) throws SQLException
    {
        // Order matters: request text first, then data, then the response parcel. initIndicData
        // reserves room for the response parcel because it is added after the data.
        initReqPacket(reqPkt, (byte)5, con.getRequestNum());
        initIndicReq(reqPkt);
        initIndicData(reqPkt);
        initResp(reqPkt);

        // Encrypt the packet when data encryption is on and an authentication method is set
        if (con.getEncryptData() && con.getAuthMethod() != null)
            reqPkt.setEncrypted();

        // Called once the packet is complete; the continuation request in receiveResults follows
        // the same build, optional encryption and toStream order before sending.
        reqPkt.toStream();
    }


    /**
     * Sends a message to the database.
     *
     * @param reqPkt the packet to be sent to the database
     */
    private void sendMessage(TDPacket reqPkt) throws SQLException
    {
        // log the packet buffer
        con.getLog().debug(reqPkt.getBuffer());

        // The write lock is held only for the write, and is released in finally whenever the IO
        // object was obtained.
        con.getLog().debug("LAN Header request number: "+reqPkt.getRequestNumber());

        // send the packet
        TDNetworkIOIF io = null;
        try
        {
            io = con.getIO();
            io.acquireWriteLock();
            reqPkt.getBuffer().writeStream(io, con.getTeraEncrypt());
        }
        finally
        {
            if (io != null)
                io.releaseWriteLock();
        }
    }

    /**
     * Receives a message from the database that is meant to be in response
     * to a particular action.
     *
     * @param respPkt is the response packet received.
     */
    private void receiveMessage(TDPacket respPkt) throws SQLException
    {
        // Reset
        respPkt.clear();

        // Clearing first lets one packet be reused for every reply. The parcel factory is
        // reinitialized after each read, which is why receiveResults saves its prep info before
        // calling this again and restores it after.
        TDNetworkIOIF io = null;
        try
        {
            io = con.getIO();
            io.acquireReadLock();
            respPkt.getBuffer().readStream(io, con.getTeraEncrypt());
        }
        finally
        {
            if (io != null)
                io.releaseReadLock();
        }

        respPkt.initParcelFactory(con.getCharSet());
    }

    /**
     * Receives the results of a request and place them in the appropriate result
     * objects
     *
     * @return true if the results contain result sets, false otherwise
     */
    private boolean receiveResults() throws SQLException
    {
        // Reads parcels in order and builds one ResultSet per statement. A success parcel starts
        // it with a row count, data info sets its column metadata, record parcels add rows, and
        // end statement files it in results. End request returns whether the current result is a
        // result set.
        TDPacket respPkt = null;
        Parcel p = null;
        ResultSet rs = null;
        DataInfoParcel di = null;
        SuccessParcel sp = null;
        RecordParcel rp = null;

        try
        {
            // create a packet context
            respPkt = con.getPacket();

            // Receive the response messages from the database
            receiveMessage(respPkt);

            // go through the results
            while (true)
            {
                // An exhausted packet with no end request means the reply continues. The prep info
                // is saved, a kind 6 request carrying the reply's request number asks for more,
                // and the next reply is read into the same packet.
                if ((p = respPkt.nextParcel()) == null)
                {
                    // If returned results do not contain all results needed
                    PrepInfoParcel pp = respPkt.getParcelFactoryPrepInfo();
                    // ask the server to continue the request
                    TDPacket reqPkt = null;
                    try
                    {
                        reqPkt = con.getPacket();
                        // initialize the request packet
                        initReqPacket(reqPkt, (byte)6, respPkt.getRequestNumber());

                        // add the response parcel
                        initResp(reqPkt);

                        // Encrypt the packet when data encryption is on and an authentication method is set
                        if (con.getEncryptData() && con.getAuthMethod() != null)
                            reqPkt.setEncrypted();

                        reqPkt.toStream();
                        // actually send the message
                        sendMessage(reqPkt);
                    }
                    finally
                    {
                        if (reqPkt != null)
                            con.returnPacket(reqPkt);
                    }

                    // Receive more results from server.
                    receiveMessage(respPkt);

                    // Set the prep info parcel and continue
                    respPkt.setParcelFactoryPrepInfo(pp);
                    // This happens each time a packet runs out; if the continued reply yields no
                    // parcel either, the check below raises TJ420 instead of asking again.
                    p = respPkt.nextParcel();
                }

                if (p == null)
                {
                    // A parcel is still missing after continuing the request.
                    con.getLog().error("Did not receive an expected parcel from the database!");

                    throw ErrorFactory.makeIoJDBCException("TJ420", "MonitorPreparedStatement.receiveResults", con.getIO(), null, con.getLog());
                }

                con.getLog().debug("Parcel flavor: " + p.getFlavor());

                switch(p.getFlavor())
                {
                case 8: // success
                    sp = (SuccessParcel)p;
                    rs = ResultSet.createResultSet(null, null, con.getLog());
                    // A negative activity count becomes Integer.MAX_VALUE; a count of 5 stays 5.
                    rs.setNumberOfRows((sp.getActivityCount()<0 ? Integer.MAX_VALUE : sp.getActivityCount()));  // MAX_VALUE means infinite
                    break;

                case 10: // record
                    rp = (RecordParcel)p;
                    ResultSetRow resultSetRow = new ResultSetRow();
                    // Iterate over and extract the data
                    for (RecordParcel.RecordParcelColumnValuesIterator iter=rp.getRecordParcelColumnValuesIterator();iter.hasNext();)
                        resultSetRow.addValue(iter.next());
                    // Rows go into the ResultSet made by the most recent success parcel, so for
                    // each statement the success parcel must come before its records and data
                    // info.
                    rs.addResultSetRow(resultSetRow);
                    break;

                case 71: // data info
                    di = (DataInfoParcel)p;
                    TeraResultSetMetaData rsmd = new TeraResultSetMetaData(null);
                    // Iterate over and extract the data
                    for(PrepInfoParcel.PrepInfoItemIterator iter =di.getPrepInfoItemIterator();iter.hasNext();)
                    {
                        // Create a local ColumnProperties object
                        ColumnProperties localColumn = new ColumnProperties();
                        // Construct the local ColumnProperties from the
                        // prepInfoItem object and the session java charset
                        // required for deciphering String data.
                        localColumn.initWithPrepInfoItem(iter.next(), con.getSessionJavaCharSet());
                        // String columns are decoded with the session's Java charset, which each
                        // column's properties receive here.
                        rsmd.addColumnProperties(localColumn);
                    }

                    // set the meta data
                    rs.setMetaData(rsmd);
                    break;

                case 11: // end statement
                    // End of statement, so add the result set
                    rs.lastRowFetched();
                    // lastRowFetched finishes the row set before it is stored; the prep info is
                    // then cleared so the next statement's parcels are not read with this
                    // statement's column layout.
                    results.addResult(null, new Result(rs));

                    // Clear out the prepared statement info for next set of results.
                    respPkt.setParcelFactoryPrepInfo(null);
                    break;

                case 12: // end request
                    // This is the only normal exit from the loop; the packet is still returned by
                    // the finally block below.
                    return (results.getResultType() == 2);

                case 9: // failure
                    FailureParcel fp = (FailureParcel)p;
                    con.getLog().debug("Received Failure parcel: "+fp.getMsg());
                    // Failure and error parcels become database SQLExceptions carrying the server
                    // message and code, which execute then chains under TJ527.
                    throw ErrorFactory.makeDatabaseSQLException(fp.getMsg(), fp.getCode());

                case 49: // error
                    ErrorParcel ep = (ErrorParcel)p;
                    con.getLog().debug("Received Error parcel: "+ep.getMsg());
                    throw ErrorFactory.makeDatabaseSQLException(ep.getMsg(), ep.getCode());

                default:
                    con.getLog().error("Parcel flavor "+p.getFlavor()+" is not supported!");
                    // Any other flavor stops reading with TJ419.
                    throw ErrorFactory.makeDriverJDBCException("TJ419", Integer.toString(p.getFlavor()));
                } // end switch
            }
        }
        finally
        {
            // The reply packet goes back to the connection on every exit, normal or exceptional.
            if (respPkt != null)
                con.returnPacket(respPkt);
        }
    }

    // JDBC 4 setters: the long lengths go to the int forms; forms without a length and the
    // national character, ROWID and XML types are not supported.

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
    {
        // The long lengths are narrowed with an int cast and passed to the int forms, which throw
        // TJ406 after the open check; of these delegating setters, only setNString reaches a
        // setter that stores a value.
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
    {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException
    {
        // A Blob stream is handled as a binary stream and a Clob reader as a character stream, and
        // both end in TJ406.
        setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        // Goes through setString, so national strings are encoded like any other string with the
        // connection's Java encoding, and null is refused.
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, value, (int) length);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException
    {
        // These forms, like the NClob, RowId, SQLXML and closeOnCompletion methods below, throw
        // SQLFeatureNotSupportedException directly, without the open check.
        throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream without a length is not supported");
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream without a length is not supported");
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream without a length is not supported");
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream without a length is not supported");
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setBlob without a length is not supported");
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setClob without a length is not supported");
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setRowId is not supported");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("setSQLXML is not supported");
    }

    // JDBC 4 statement methods. A statement counts as closed when abortIfClosed refuses it.

    public boolean isClosed() throws SQLException
    {
        // Reports true whenever abortIfClosed throws, so a closed connection also makes the
        // statement read as closed.
        try
        {
            abortIfClosed();
            return false;
        }
        catch (SQLException e)
        {
            return true;
        }
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
        // Accepted and ignored after the open check; isPoolable always reports false.
        abortIfClosed();
    }

    public boolean isPoolable() throws SQLException
    {
        abortIfClosed();
        return false;
    }

    public void closeOnCompletion() throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion is not supported");
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        abortIfClosed();
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only this object itself can be returned, for any interface or class it implements; for
        // anything else an SQLException names both classes.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Matches unwrap: true exactly when unwrap would return this object.
        return iface.isInstance(this);
    }
}

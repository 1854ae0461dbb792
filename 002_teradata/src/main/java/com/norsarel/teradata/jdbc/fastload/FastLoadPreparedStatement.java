/*
 * Buffers rows of parameter values for a bulk load and sends them to the database in request
 * packets. The setters check each value and store it in a shared working row. addBatch copies a
 * complete row into the batch after checking it against the first batched row, column by column.
 * executeBatch builds each packet through bufferBatchedRows: a header, one indicator-data parcel
 * per row, then a response parcel. It sends a packet, builds the next one before reading the reply
 * to the previous one, and fills update counts from each reply through
 * receiveBatchedRowUpdateCounts. Single-statement execution, queries and stream or LOB parameters
 * are refused with driver exceptions.
 */
package com.norsarel.teradata.jdbc.fastload;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.TeraPreparedStatement;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Only the parameter setters, addBatch, clearBatch and executeBatch do real work; most other
 * Statement methods either check that the statement is open and return a fixed answer, or throw.
 */
public class FastLoadPreparedStatement implements PreparedStatement
{
    /**
     * Connection that supplies the session fields, network IO, pooled packets, character set, URL
     * parameters and log used by every request.
     */
    private FastLoadConnection con = null;
    /**
     * Values of the row being built, indexed by parameter number minus one; parameter indexes are
     * capped at MAX_COLUMN_COUNT, so the array never needs to grow.
     */
    private Object[] workingRow = new Object[FastLoadPreparedStatement.MAX_COLUMN_COUNT];
    /**
     * Bit i is set once parameter i+1 has a value; addBatch uses the highest set bit and the first
     * clear bit to check that parameters 1..n were all set.
     */
    private BitSet workingRowColumn = new BitSet(FastLoadPreparedStatement.MAX_COLUMN_COUNT);
    /**
     * Each element is an Object[] row copied by addBatch; executeBatch empties it in its finally
     * block, whether the send succeeds or fails.
     */
    private ArrayList batchedRows = new ArrayList();
    /**
     * List whose first row fixes each column's class, calendar use and decimal scale; it is this
     * statement's own batch unless shareWorkingRow points it at another statement's list.
     */
    private ArrayList batchedRowsUsedForValidation = null;
    /**
     * Starts at 18 but is replaced in the constructor by the connection's limit; it bounds decimal
     * precision in setObject and the scale accepted for typed decimal nulls.
     */
    private int maxDecimalPrecision = 18;

    /**
     * Characters in an hh:mm:ss time, before any fraction or time zone.
     */
    public static final int TIME_STRING_LENGTH = 8;
    /**
     * Characters in a yyyy-mm-dd hh:mm:ss timestamp, before any fraction or time zone.
     */
    public static final int TIMESTAMP_STRING_LENGTH = 19;
    /**
     * Characters reserved at the end of a time or timestamp field for the zone text when a
     * Calendar is supplied.
     */
    public static final int TIME_ZONE_STRING_LENGTH = 6;
    /**
     * Highest parameter index accepted; abortIfIndexNotValid allows 1 through 2000.
     */
    public static final int MAX_COLUMN_COUNT = 2000;

    /**
     * Null marker that carries a placeholder value; the placeholder's class stands for the column
     * type, so a null row still passes addBatch's class check and is encoded with that type's
     * code.
     */
    private static class TypedNull
    {
        private Object type;

        public TypedNull(Object aType)
        {
            type = aType;
        }

        public Object getType()
        {
            return type;
        }
    }

    /**
     * Pairs a Time or Timestamp with the Calendar given to setTime or setTimestamp, so that
     * encoding appends a time zone and addBatch can require every row to agree on calendar use.
     */
    private static class ObjectWithCalendar
    {
        private Object obj;
        private java.util.Calendar cal;

        public ObjectWithCalendar(Object aObj,
                                  java.util.Calendar aCal)
        {
            obj = aObj;
            cal = aCal;
        }

        public Object getObject()
        {
            return obj;
        }

        public java.util.Calendar getCalendar()
        {
            return cal;
        }
    }

    /**
     * Needs an open connection, since the decimal limit is read from it at once.
     */
    public FastLoadPreparedStatement(FastLoadConnection con) throws SQLException
    {
        this.con = con;
        // The validation list starts as this statement's own batch, so the first row added here
        // sets the column rules.
        batchedRowsUsedForValidation = batchedRows;
        this.maxDecimalPrecision = con.getMaxDecimalPrecision();
    }

    /**
     * Reports TJ408 when the connection is closed and TJ409 when close() has nulled this
     * statement's buffers; isClosed relies on both checks.
     */
    private void abortIfClosed() throws SQLException
    {
        if (con.isClosed())
        {
            throw ErrorFactory.makeDriverJDBCException("TJ408");
        }
        else if (workingRow == null ||
                workingRowColumn == null ||
                batchedRows == null)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ409");
        }
    }

    /**
     * Parameter indexes are 1-based, so 0, negative values and anything above 2000 give TJ411.
     */
    private void abortIfIndexNotValid(int index) throws SQLException
    {
        if (index <= 0 || index > FastLoadPreparedStatement.MAX_COLUMN_COUNT)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ411", index);
        }
    }

    /**
     * Returns the head of the chain: when the first argument is null, the second becomes the head;
     * otherwise setNextException appends it at the end of the existing chain. Repeated calls
     * therefore keep exceptions in the order they happened.
     */
    private static SQLException chainSQLExceptions
            (SQLException firstException,
             SQLException secondException)
    {
        if (firstException == null)
        {
            firstException = secondException;
        }
        else
        {
            firstException.setNextException(secondException);
        }
        return firstException;
    }

    /**
     * Resets the reused packet and writes its header from the current session. It must run before
     * any parcel is added, because clear() drops whatever the previous request left in the buffer.
     */
    private void initPacket(TDPacket packet) throws SQLException
    {
        packet.clear();
        packet.newLanHeader();
        packet.setInitParcelPosition();
        packet.setHostCharSet(con.getTdSessionCharSetCode());
        packet.setSessionNumber(con.getSessionNum());
        packet.setAuthentication(con.getAuthenticationNonce());
        packet.setLANKind((byte) 5);
        packet.setRequestNumber(con.getRequestNum());
    }

    /**
     * Adds one indicator-data parcel per batched row to the packet, starting at firstRow, until
     * the next row would push the packet past its size limit. Returns the index of the first row
     * not added, which is batchedRows.size() once every row fits.
     */
    private int initIndicData(TDPacket packet, int firstRow) throws SQLException
    {
        // The first row gives the column count for all rows; addBatch rejects any row whose length
        // differs from the first row's.
        int colCount = ((Object[]) batchedRows.get(0)).length;
        // One null bit per column, rounded up to whole bytes: 10 columns need (10 + 7) / 8 = 2
        // bytes.
        int colParcelLength = (colCount + 7) / 8;
        byte nullIndicatorBits[] = new byte[colParcelLength];
        PreparedParameter parameters[] = new PreparedParameter[colCount];

        boolean firstTime = true;
        Parcel parcel = null;
        int afterSize = 0;
        // Size of the response parcel that initResp appends after the rows; it is reserved up
        // front so that adding it later cannot overflow the packet.
        int sizeOfOtherParcels = new ResponseParcel(con.getCharSet(), con.getLog()).toStream().limit();
        int pi;
        int seqNum = firstRow;

        //preallocate the parameters
        for (int i = 0; i < parameters.length; i++)
        {
            // The same parameter objects are refilled for every row by initPreparedParameter
            // through setNewValues, rather than allocated per row.
            parameters[i] =
                    new PreparedParameter(4);
        }
        while (seqNum < batchedRows.size())
        {
            //set all the null indicator bits to 0, assuming no nulls
            for (pi = 0; pi < nullIndicatorBits.length; pi++)
            {
                // Bits are only ever ORed in below, so they must be cleared before each row or a
                // null from an earlier row would carry over.
                nullIndicatorBits[pi] = 0;
            }
            //include the parcel length with the null indicator length
            colParcelLength = nullIndicatorBits.length;
            Object[] row = (Object[]) batchedRows.get(seqNum);
            //for each parameter in the row....
            for (int i = 0; i < parameters.length; i++)
            {
                // Both the column index and the row number passed on are 1-based, so error
                // messages name the parameter and row as the caller counts them.
                initPreparedParameter(parameters[i], row[i], i + 1,
                        seqNum + 1);
                //add the length of each parameter to the null indicator length
                colParcelLength += parameters[i].getLength();
                //set the null indicator bit to 1 for the parameter
                //if the parameter is null
                if (parameters[i].isNullValue())
                {
                    // The most significant bit of each byte stands for the lowest column: for i =
                    // 9, (9 + 8) / 8 - 1 = 1 selects byte 1 and 1 << (7 - 1) sets 0x40.
                    nullIndicatorBits[(i + 8) / 8 - 1] |=
                            (byte) (1 << (7 - i % 8));
                }
            }
            parcel = new IndicDataParcel(colParcelLength,
                    con.getCharSet(), con.getLog());
            ((IndicDataParcel) parcel).setParameters(parameters);
            ((IndicDataParcel) parcel).setNullIndicatorBits
                    (nullIndicatorBits);
            // Serialized length of this row's parcel, compared below with the space the packet has
            // left.
            afterSize = parcel.toStream().limit();

            //compare the maximum packet size
            //versus the current packet size plus the new parcel,
            //the indic data parcel, plus all the other parcels
            if ((afterSize <= 65156 -
                    packet.getBuffer().position() -
                    sizeOfOtherParcels))
            {
                packet.addParcel(parcel);
                seqNum++;
                if (firstTime)
                {
                    // Once a row has been placed, an oversized later row just ends this packet
                    // instead of failing the batch.
                    firstTime = false;
                }
            }
            else
            {
                if (firstTime)
                { //the indic data for this single row is longer than the maximum packet size
                    // A row that does not fit even as the first parcel of an empty packet can
                    // never be sent, so TJ421 reports its row number, its size and the space
                    // available.
                    throw ErrorFactory.makeDriverJDBCException
                            ("TJ421", seqNum + 1, afterSize,
                                    65156 - packet.getBuffer().position() -
                                    sizeOfOtherParcels);
                }
                else
                { //then the size of indic data for this + indic data for all previous
                    //makes for an excessive TDPacket size, break out of here
                    break;
                }
            }
        }
        return seqNum;
    }

    /**
     * Encodes one value as bytes, a type code, a null flag and, for decimals, precision and scale,
     * and loads them into param. It throws for over-long data, an unsupported encoding or an
     * unhandled class.
     */
    private void initPreparedParameter(PreparedParameter param, Object value,
                                       int index, int rowNumber) throws SQLException
    {
        boolean nullValue = false;
        java.util.Calendar cal = null;
        int extraBytes = 0;

        // TypedNull is unwrapped before ObjectWithCalendar because setTime and setTimestamp wrap a
        // calendar value inside a TypedNull, never the other way round.
        if (value instanceof TypedNull)
        {
            value = ((TypedNull) value).getType();
            nullValue = true;
        }
        if (value instanceof ObjectWithCalendar)
        {
            cal = ((ObjectWithCalendar) value).getCalendar();
            value = ((ObjectWithCalendar) value).getObject();
            // Reserves room for the time-zone text that is appended when a calendar is present.
            extraBytes = FastLoadPreparedStatement.TIME_ZONE_STRING_LENGTH;
        }

        if ((value instanceof BigDecimal))
        {
            BigDecimal dec = (BigDecimal) value;
            int scale = 0;
            // A zero value keeps scale 0 and is not shifted; any other value keeps its own scale.
            if (dec.compareTo(new BigDecimal(0)) != 0)
            {
                scale = dec.scale();
                //scale the unscaledValue by 10^scale
                dec = dec.movePointRight(scale);
            }
            byte ba[];
            //If the connection supports large decimals then just send a BigInt
            if (con.isLargeDecimalAndBigIntSupported())
            {
                // On connections that report large-decimal support, the unscaled value goes
                // through bigIntToByteArray with a width argument of 16; otherwise its long value
                // goes through putLong.
                ba = com.norsarel.teradata.jdbc_4.util.ByteConverter.bigIntToByteArray
                (
                        dec.toBigInteger(),
                        16
                );
            }
            else
            { //use the long value
                ba =
                        com.norsarel.teradata.jdbc_4.util.ByteConverter.putLong(dec.longValue());
            }
            // The digits are sent as an unscaled integer; the scale travels separately, and
            // precision is given as the connection's maximum rather than the value's own digit
            // count.
            param.setNewValues(value, ba, 485,
                    nullValue, maxDecimalPrecision, scale);
        }
        else if (value instanceof Byte)
        {
            param.setNewValues(value, ByteConverter.putByte((Byte) value),
                    757, nullValue, 0, 0);
        }
        else if (value instanceof byte[])
        {
            byte bytes[] = (byte[]) value;
            // Byte arrays longer than 64000 raise a data truncation error (TJ424) that carries
            // both lengths and the row number.
            if (bytes.length > 64000)
            {
                throw ErrorFactory.makeTDDataTruncation("TJ424",
                        index,
                        true,
                        false,
                        bytes.length,
                        64000,
                        rowNumber);
            }
            // The field is a two-byte length written by putShort, followed by the data, so 3 data
            // bytes become a 5-byte field.
            byte newBytes[] = new byte[bytes.length + 2];
            ByteConverter.putShort(newBytes, 0, (short) bytes.length);
            System.arraycopy(bytes, 0, newBytes, 2, bytes.length);
            param.setNewValues(value, newBytes, 689,
                    nullValue, 0, 0);
        }
        else if (value instanceof java.sql.Date)
        {
            int d = 0;
            // A null date is sent as 0; a real one is rebuilt from the yyyy-mm-dd text of
            // Date.toString.
            if (!nullValue)
            {
                String date = ((Date) value).toString();
                // The result is (year - 1900) * 10000 + month * 100 + day, so year 2001, month 2
                // and day 3 give 101 * 10000 + 200 + 3 = 1010203.
                d = (Integer.valueOf(date.substring(0, 4)).intValue() - 1900) * 10000;
                d += Integer.valueOf(date.substring(5, 7)).intValue() * 100;
                d += Integer.valueOf(date.substring(8, 10)).intValue();
            }
            // The encoded date is sent as a four-byte int with the same type code that Integer
            // values use.
            param.setNewValues(value, ByteConverter.putInt(d), 497,
                    nullValue, 0, 0);

        }
        else if (value instanceof Double)
        {
            param.setNewValues(value, ByteConverter.putDouble((Double) value),
                    481, nullValue, 0, 0);
        }
        else if (value instanceof Integer)
        {
            param.setNewValues(value, ByteConverter.putInt((Integer) value),
                    497, nullValue, 0, 0);
        }
        else if (value instanceof Long)
        {
            param.setNewValues(value, ByteConverter.putLong((Long) value),
                    601, nullValue, 0, 0);
        }
        else if (value instanceof Short)
        {
            param.setNewValues(value, ByteConverter.putShort((Short) value),
                    501, nullValue, 0, 0);
        }
        else if (value instanceof String)
        {
            try
            {
                // The 64000 limit applies to the encoded byte count in the connection's Java
                // encoding, not to the character count.
                byte strBytes[] = ((String) value).getBytes(con.getURLParameters().getJavaEnCoding());
                if (strBytes.length > 64000)
                {
                    throw ErrorFactory.makeTDDataTruncation("TJ410",
                            index,
                            true,
                            false,
                            strBytes.length,
                            64000,
                            rowNumber);
                }
                byte newBytes[] = new byte[strBytes.length + 2];
                ByteConverter.putShort(newBytes, 0, (short) strBytes.length);
                System.arraycopy(strBytes, 0, newBytes, 2, strBytes.length);
                param.setNewValues(value, newBytes, 449,
                        nullValue, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                // An encoding the JVM does not support becomes TJ418, naming the column, the row
                // and the encoding, with the original exception kept as the cause.
                SQLException se =
                        ErrorFactory.makeDriverJDBCException
                                ("TJ418",
                                        String.valueOf(index),
                                        String.valueOf(rowNumber),
                                        con.getURLParameters().getJavaEnCoding());
                se.initCause(e);
                throw se;
            }
        }
        else if (value instanceof java.sql.Time)
        {
            try
            {
                // A fractional-seconds setting below 1 adds no digits; a setting n of 1 or more
                // adds n digits plus the dot. setObject has already refused negative settings.
                int microsSize = con.getURLParameters().getTimeNano() < 1 ? 0 : con.getURLParameters().getTimeNano() + 1;
                // The buffer's initial capacity is the exact field width; the loops below read
                // capacity() and never fill past it, so the width stays fixed until the zone text
                // is appended.
                StringBuffer tst = new StringBuffer(FastLoadPreparedStatement.TIME_STRING_LENGTH +
                microsSize + extraBytes);
                if (!nullValue)
                {
                    // Milliseconds come from the Time's epoch value, because Time.toString gives
                    // only hh:mm:ss.
                    java.util.Calendar millisCal = new GregorianCalendar();
                    millisCal.setTimeInMillis(((Time) value).getTime());
                    int milliSecs = millisCal.get(java.util.Calendar.MILLISECOND);
                    String ts = String.valueOf(milliSecs);
                    // Pads to three digits so the fraction keeps its place value: 7 ms becomes
                    // "007" and 45 ms becomes "045".
                    if (milliSecs < 10)
                    {
                        ts = "00" + milliSecs;
                    }
                    else if (milliSecs < 100)
                    {
                        ts = "0" + milliSecs;
                    }
                    String tsTrimmed = value.toString() + "." + ts;
                    // The text is clipped to the width set aside for time and fraction: with a
                    // setting of 2 the width is 11, so "10:20:30.045" (12 characters) is cut to
                    // "10:20:30.04".
                    int bytesToWrite = tsTrimmed.length() > tst.capacity() - extraBytes ?
                            tst.capacity() - extraBytes : tsTrimmed.length();
                    tst.append(tsTrimmed.toCharArray(), 0, bytesToWrite);
                    // A shorter text is padded with '0' up to the width: with a setting of 6 the
                    // width is 15, so "10:20:30.045" gains three zeros.
                    for (int i = bytesToWrite; i < tst.capacity() - extraBytes; i++)
                    {
                        tst.append('0');
                    }
                    if (cal != null)
                    {
                        // The zone text from TeraPreparedStatement.getTimeZone goes into the space
                        // that extraBytes reserved.
                        tst.append(TeraPreparedStatement.getTimeZone(cal));
                    }
                }
                else
                {
                    // A null fills the whole field with spaces, including any zone space, so a
                    // null field is as wide as a non-null one.
                    for (int i = 0; i < tst.capacity(); i++)
                    {
                        tst.append(' ');
                    }
                }
                // The field is sent as encoded character bytes; Time and Timestamp use the same
                // type code, 453.
                param.setNewValues(value, tst.toString().getBytes(con.getURLParameters().getJavaEnCoding()),
                        453,
                        nullValue, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                SQLException se =
                        ErrorFactory.makeDriverJDBCException
                                ("TJ418",
                                        String.valueOf(index),
                                        String.valueOf(rowNumber),
                                        con.getURLParameters().getJavaEnCoding());
                se.initCause(e);
                throw se;
            }
        }
        else if (value instanceof java.sql.Timestamp)
        {
            try
            {
                // Same width rule as for Time, on top of the 19-character date-and-time part.
                int microsSize = con.getURLParameters().getTimestampNano() < 1 ? 0 : con.getURLParameters().getTimestampNano() + 1;
                StringBuffer tst = new StringBuffer(FastLoadPreparedStatement.TIMESTAMP_STRING_LENGTH +
                microsSize + extraBytes);
                if (!nullValue)
                {
                    // Timestamp.toString already contains the fraction, for example "yyyy-mm-dd
                    // hh:mm:ss.5" with 21 characters. With a setting of 6 the width is 26, so five
                    // zeros are added and the fraction reads .500000. With a setting of 0 the
                    // fraction is cut off.
                    String tsTrimmed = value.toString();
                    int bytesToWrite = tsTrimmed.length() > tst.capacity() - extraBytes ?
                            tst.capacity() - extraBytes : tsTrimmed.length();
                    tst.append(tsTrimmed.toCharArray(), 0, bytesToWrite);
                    for (int i = bytesToWrite; i < tst.capacity() - extraBytes; i++)
                    {
                        tst.append('0');
                    }
                    if (cal != null)
                    {
                        tst.append(TeraPreparedStatement.getTimeZone(cal));
                    }
                }
                else
                {
                    for (int i = 0; i < tst.capacity(); i++)
                    {
                        tst.append(' ');
                    }
                }
                param.setNewValues(value, tst.toString().getBytes(con.getURLParameters().getJavaEnCoding()),
                        453,
                        nullValue, 0, 0);
            }
            catch (UnsupportedEncodingException e)
            {
                SQLException se =
                        ErrorFactory.makeDriverJDBCException
                                ("TJ418",
                                        String.valueOf(index),
                                        String.valueOf(rowNumber),
                                        con.getURLParameters().getJavaEnCoding());
                se.initCause(e);
                throw se;
            }
        }
        else
        {
            // Any other class gives TJ417, naming the column, the row and the class.
            throw ErrorFactory.makeDriverJDBCException("TJ417",
                    String.valueOf(index),
                    String.valueOf(rowNumber),
                    value.getClass().getName());
        }
    }

    /**
     * Appends the response parcel that ends each request, with a maximum message size of 65104;
     * initIndicData has already reserved space for this parcel.
     */
    private void initResp(TDPacket packet) throws SQLException
    {
        ResponseParcel response = new ResponseParcel(con.getCharSet(), con.getLog());
        response.setMaxMsgSize(65104);
        packet.addParcel(response);
    }

    /**
     * Builds a full request in the packet in a fixed order: header, row parcels, response parcel,
     * then the encryption flag. Returns the index of the first row that did not fit.
     */
    protected int bufferBatchedRows(TDPacket packet, int startingSequence) throws SQLException
    {
        initPacket(packet);
        startingSequence = initIndicData(packet, startingSequence);
        initResp(packet);
        // The packet is marked encrypted only when the connection asks for encrypted data and has
        // an authentication method.
        if (con.getEncryptData() && con.getAuthMethod() != null)
        {
            packet.setEncrypted();
        }
        packet.toStream();
        return startingSequence;
    }

    /**
     * Logs the buffer and its request number, then writes the packet to the network while holding
     * the write lock.
     */
    protected void sendBatchedRows(TDPacket packet) throws SQLException
    {
        con.getLog().debug(packet.getBuffer());
        con.getLog().debug(new StringBuffer().append("LAN Header request number: ")
                .append(packet.getRequestNumber()).toString());
        //Send the batch
        TDNetworkIOIF netIO = null;
        try
        {
            netIO = con.getIO();
            netIO.acquireWriteLock();
            packet.getBuffer().writeStream(netIO, con.getTeraEncrypt());
        }
        finally
        {
            // The null check covers getIO failing before the lock is taken; once the lock is held,
            // it is released even if the write throws.
            if (netIO != null)
            {
                netIO.releaseWriteLock();
            }
        }
    }

    /**
     * Reads one reply into its own pooled packet and walks its parcels. Success parcels mark rows
     * as done; failure or error parcels throw database exceptions; an end-of-statement parcel ends
     * normally. A reply with no end-of-statement parcel gives TJ420. The pooled packet is returned
     * in all cases.
     */
    protected void receiveBatchedRowUpdateCounts(int seqNumber, int updateCounts[]) throws SQLException
    {
        TDPacket packet = null;

        try
        {
            packet = con.getPacket();
            packet.clear();
            TDNetworkIOIF netIO = null;
            try
            {
                netIO = con.getIO();
                netIO.acquireReadLock();
                // The read lock is released in the finally block even when reading the stream
                // throws.
                packet.getBuffer().readStream(netIO, con.getTeraEncrypt());
            }
            finally
            {
                if (netIO != null)
                {
                    netIO.releaseReadLock();
                }
            }
            packet.initParcelFactory(con.getCharSet());
            Parcel parcel = null;
            int i;
            SQLException exception = null;
            while ((parcel = packet.nextParcel()) != null)
            {
                con.getLog().debug(
                        new StringBuffer().append("Parcel flavor: ")
                                .append(parcel.getFlavor()).toString());
                switch (parcel.getFlavor())
                {
                    case 8: // success
                        SuccessParcel success = (SuccessParcel) parcel;
                        // The activity count says how many rows, starting at the first row of the
                        // answered packet, were accepted: with seqNumber 100 and a count of 50,
                        // entries 100 to 149 become 1.
                        for (i = seqNumber;
                             i < seqNumber + success.getActivityCount();
                             i++)
                        {
                            updateCounts[i] = 1;
                        }
                        break;
                    case 9: // failure
                        FailureParcel failParcel = (FailureParcel) parcel;
                        con.getLog().debug(
                                new StringBuffer().append("Received Failure parcel: ").append(failParcel.getMsg()).toString());
                        exception =
                                ErrorFactory.makeDatabaseSQLException(failParcel.getMsg(), failParcel.getCode());
                        // Throwing here leaves later parcels unread; rows already marked by a
                        // success parcel keep their count.
                        throw exception;

                    case 49: // error
                        ErrorParcel errParcel = (ErrorParcel) parcel;
                        con.getLog().debug(
                                new StringBuffer().append("Received Error parcel: ").append(errParcel.getMsg()).toString());
                        exception =
                                ErrorFactory.makeDatabaseSQLException(errParcel.getMsg(), errParcel.getCode());
                        throw exception;
                    case 12: // end of statement
                        // The normal way out; update counts written so far stand.
                        return;
                    default:
                        con.getLog().error(
                                new StringBuffer().append("Parcel flavor ").append(parcel.getFlavor())
                                        .append(" is not supported!")
                                        .toString());
                        exception =
                                ErrorFactory.makeDriverJDBCException
                                        ("TJ419", Integer.toString(parcel.getFlavor()));
                        throw exception;
                }
            }
            // The parcels ran out before an end-of-statement parcel arrived.
            con.getLog().error("Did not receive an expected parcel from the database!");
            throw ErrorFactory.makeIoJDBCException
                    ("TJ420", "FastLoadPreparedStatement.receiveBatchedRowUpdateCounts",
                            con.getIO(), null, con.getLog());
        }
        finally
        {
            if (packet != null)
            {
                // The pooled packet is returned whether the reply was read, rejected or failed.
                con.returnPacket(packet);
            }
        }
    }

    /**
     * After this call both statements work on the same working row and set-bits, so a value set
     * through either one is seen by both. Each statement keeps its own batch, but this one
     * validates new rows against ps's validation list.
     */
    protected void shareWorkingRow(FastLoadPreparedStatement ps)
    {
        workingRow = ps.workingRow;
        workingRowColumn = ps.workingRowColumn;
        batchedRowsUsedForValidation = ps.batchedRowsUsedForValidation;
    }

    /**
     * Copies the working row into the batch. The row must run from parameter 1 with no gaps, and
     * it must match the first batched row's length, the class of each column, calendar use for
     * times and timestamps, and decimal scale.
     */
    public void addBatch() throws SQLException
    {
        abortIfClosed();
        // BitSet.length() is the highest set bit plus one, so 0 means no parameter was set.
        if (workingRowColumn.length() == 0) //no parameters were set
        {
            throw ErrorFactory.makeDriverJDBCException("TJ412");
        }
        // A gap shows up as the first clear bit falling below length(): with parameters 1, 2 and 4
        // set, length is 4 and the first clear bit is 2, so TJ414 names parameter 3.
        if (workingRowColumn.length() != workingRowColumn.nextClearBit(0)) //not all parameters have been set
        {
            throw ErrorFactory.makeDriverJDBCException("TJ414",
                    workingRowColumn.nextClearBit(0) + 1);
        }
        // A copy of exactly the set columns, so setters called after this cannot change a row that
        // is already batched.
        Object row[] = new Object[workingRowColumn.length()];
        for (int i = 0; i < row.length; i++)
        {
            row[i] = workingRow[i];
        }

        boolean hasCal = false;
        boolean oldHasCal = false;
        //validate the column
        if (batchedRowsUsedForValidation.size() > 0)
        {
            // Only the first row is compared, because every later row had to match it when it was
            // added.
            Object[] firstRow = (Object[]) batchedRowsUsedForValidation.get(0);
            if (row.length != firstRow.length)
            { //first row differs in length from this row, throw a SQLException
                throw ErrorFactory.makeDriverJDBCException("TJ413",
                        firstRow.length, row.length);
            }
            else
            {
                //each parameter in the row..
                for (int i = 0; i < row.length; i++)
                {
                    Object oldValue = firstRow[i];
                    oldHasCal = false;
                    // Wrappers are stripped in the same order as in initPreparedParameter, so a
                    // typed null is compared by its placeholder's class.
                    if (firstRow[i] instanceof TypedNull)
                    {
                        oldValue = ((TypedNull) oldValue).getType();
                    }
                    if (oldValue instanceof ObjectWithCalendar)
                    {
                        oldValue = ((ObjectWithCalendar) oldValue).getObject();
                        oldHasCal = true;
                    }
                    Object newValue = row[i];
                    hasCal = false;
                    if (row[i] instanceof TypedNull)
                    {
                        newValue = ((TypedNull) newValue).getType();
                    }
                    if (newValue instanceof ObjectWithCalendar)
                    {
                        newValue = ((ObjectWithCalendar) newValue).getObject();
                        hasCal = true;
                    }
                    //make sure they are the same class
                    if (!newValue.getClass().isInstance(oldValue))
                    {
                        throw ErrorFactory.makeDriverJDBCException("TJ415",
                                String.valueOf(i + 1),
                                oldValue.getClass().getName(),
                                newValue.getClass().getName());
                    }
                    else if (oldValue instanceof java.sql.Time &&
                            hasCal != oldHasCal)
                    {
                        throw ErrorFactory.makeDriverJDBCException("TJ450", i + 1);
                    }
                    else if (oldValue instanceof java.sql.Timestamp &&
                            hasCal != oldHasCal)
                    {
                        throw ErrorFactory.makeDriverJDBCException("TJ451", i + 1);
                    }
                    else if (oldValue instanceof BigDecimal &&
                            ((BigDecimal) oldValue).scale() !=
                                    ((BigDecimal) newValue).scale())
                    {
                        throw ErrorFactory.makeDriverJDBCException("TJ423",
                                i + 1,
                                ((BigDecimal) oldValue).scale(),
                                ((BigDecimal) newValue).scale()
                        );
                    }
                }
            }
        }
        batchedRows.add(row);
    }

    /**
     * Clears values up to the highest set parameter and then all bits; rows already batched are
     * not touched.
     */
    public void clearParameters() throws SQLException
    {
        abortIfClosed();
        for (int i = 0; i < workingRowColumn.length(); i++)
        {
            workingRow[i] = null;
        }
        workingRowColumn.clear();
    }

    /**
     * Single-statement execution and metadata are refused with TJ406; rows are sent only through
     * addBatch and executeBatch.
     */
    public boolean execute() throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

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

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int
            length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    /**
     * A null decimal needs a scale, so the value must come through the four-argument setObject;
     * here it gives TJ432 once the statement and index have been checked.
     */
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws
            SQLException
    {
        if (x == null)
        {
            abortIfClosed();
            abortIfIndexNotValid(parameterIndex);
            throw ErrorFactory.makeDriverJDBCException("TJ432", parameterIndex);
        }
        setObject(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int
            length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setBlob(int i, Blob x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    /**
     * No boolean encoding exists in initPreparedParameter, so booleans are refused.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        // Numeric setters box the value and leave all checks to setObject.
        setObject(parameterIndex, new Byte(x));
    }

    public void setBytes(int parameterIndex, byte x[]) throws SQLException
    {
        if (x == null)
        {
            // A null array becomes a typed VARBINARY null, so the column still counts as byte[] in
            // addBatch.
            setNull(parameterIndex, Types.VARBINARY);
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int
            length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setClob(int i, Clob x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException
    {
        setDate(parameterIndex, x, null);
    }

    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar
            cal) throws SQLException
    {
        if (x == null)
        {
            // A null date becomes a typed DATE null carrying a java.sql.Date placeholder.
            setNull(parameterIndex,
                    Types.DATE);
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        setObject(parameterIndex, new Double(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        // The float passes through its decimal text so the double keeps the digits that were
        // printed: 0.1f becomes 0.1, not 0.10000000149011612.
        setDouble(parameterIndex, Double.valueOf(Float.toString(x)).doubleValue());
    }

    public void setInt(int parameterIndex, int x) throws SQLException
    {
        setObject(parameterIndex, new Integer(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException
    {
        setObject(parameterIndex, new Long(x));
    }

    /**
     * Maps a SQL type to a placeholder of the Java class that initPreparedParameter encodes for
     * that type, wrapped in TypedNull. The null then validates and encodes like a real value of
     * that class.
     */
    public void setNull(int index, int sqlType) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(index);

        Object nullValue;
        switch (sqlType)
        {
            case Types.BIGINT:
                nullValue = new TypedNull(new Long(0));
                break;

            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                nullValue = new TypedNull(new byte[0]);
                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                nullValue = new TypedNull(new String(""));
                break;

            case Types.DATE:
                nullValue = new TypedNull(new Date(0));
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                // DECIMAL and NUMERIC nulls need a scale, which this method has no way to take;
                // they are refused with TJ449.
                throw ErrorFactory.makeDriverJDBCException("TJ449", index);

            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                nullValue = new TypedNull(new Double(0));
                break;

            case Types.INTEGER:
                nullValue = new TypedNull(new Integer(0));
                break;

            case Types.SMALLINT:
                nullValue = new TypedNull(new Short((short) 0));
                break;

            case Types.TIME:
                nullValue = new TypedNull(new Time(0));
                break;
            case Types.TIMESTAMP:
                nullValue = new TypedNull(new Timestamp(0));
                break;

            case Types.TINYINT:
                nullValue = new TypedNull(new Byte((byte) 0));
                break;

            case Types.ARRAY:
            case Types.BIT:
            case Types.BLOB:
            case Types.BOOLEAN:
            case Types.CLOB:
            case Types.DATALINK:
            case Types.DISTINCT:
            case Types.JAVA_OBJECT:
            case Types.NULL:
            case Types.OTHER:
            case Types.REF:
            case Types.STRUCT:
                // Types with no encoding here give TJ428; codes not listed at all give TJ429.
                throw ErrorFactory.makeDriverJDBCException("TJ428",
                        index,
                        sqlType);
            default:
                throw ErrorFactory.makeDriverJDBCException("TJ429",
                        index,
                        sqlType);
        }
        // setObject accepts the TypedNull and stores it like any other value.
        setObject(index, nullValue);
    }

    /**
     * The form with a type name is not supported.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws
            SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    /**
     * Every setter that stores a value ends here. It refuses a raw null, checks the time settings
     * and decimal precision, turns a Float into a Double and rejects classes that
     * initPreparedParameter cannot encode.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);
        if (x == null)
        {
            // Raw nulls are refused because they carry no type; nulls must come through setNull or
            // a typed setter.
            throw ErrorFactory.makeDriverJDBCException("TJ425",
                    parameterIndex);
        }

        // Wrappers are stripped only for the time checks below; the wrapped value itself is
        // stored.
        Object testObj = x;
        if (testObj instanceof TypedNull)
        {
            testObj = ((TypedNull) testObj).getType();
        }
        if (testObj instanceof ObjectWithCalendar)
        {
            testObj = ((ObjectWithCalendar) testObj).getObject();
        }


        // A negative fractional-seconds setting in the URL parameters disables Time values
        // (TJ452), and the same holds for Timestamp below (TJ453).
        if (testObj instanceof java.sql.Time &&
                con.getURLParameters().getTimeNano() < 0)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ452",
                    parameterIndex);
        }
        if (testObj instanceof java.sql.Timestamp &&
                con.getURLParameters().getTimestampNano() < 0)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ453",
                    parameterIndex);
        }

        if (x instanceof BigDecimal)
        {
            BigDecimal d = (BigDecimal) x;
            int scale = d.scale();
            if (scale < 0)
            {
                // A negative scale is brought to scale 0: 1.2E+3 (unscaled 12, scale -2) becomes
                // 1200 with scale 0, and that normalised value is stored.
                d = d.movePointRight(0);
                scale = d.scale();
                x = d;
            }
            // Precision is ComUtil.getSignificantDigits plus the scale; above the connection's
            // limit it raises a data truncation error (TJ422).
            int precision = ComUtil.getSignificantDigits(d);
            precision += scale;
            if (precision > maxDecimalPrecision)
            {
                throw ErrorFactory.makeTDDataTruncation("TJ422",
                        parameterIndex,
                        true,
                        false,
                        precision,
                        maxDecimalPrecision);
            }
        }
        else if (x instanceof Float)
        {
            // Same decimal-text conversion as setFloat, so only Double values reach the batch.
            x = new Double((Double.valueOf(x.toString())).doubleValue());
        }
        else if (!(
                (x instanceof Byte) ||
                        (x instanceof byte[]) ||
                        (x instanceof Date) ||
                        (x instanceof Double) ||
                        (x instanceof Integer) ||
                        (x instanceof Long) ||
                        (x instanceof Short) ||
                        (x instanceof String) ||
                        (x instanceof Time) ||
                        (x instanceof Timestamp) ||
                        (x instanceof TypedNull) ||
                        (x instanceof ObjectWithCalendar)
        ))
        {
            throw ErrorFactory.makeDriverJDBCException("TJ426",
                    String.valueOf(parameterIndex),
                    x.getClass().getName());
        }
        // Storing and marking the bit happen only after every check has passed, so a refused value
        // leaves the working row as it was.
        workingRow[parameterIndex - 1] = x;
        workingRowColumn.set(parameterIndex - 1);
    }

    /**
     * A null becomes setNull for the target type. Otherwise the value's Java class must match the
     * target: BIGINT needs Long, CHAR and VARCHAR need String, and so on, while FLOAT, REAL and
     * DOUBLE accept Float or Double.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);
        if (x == null)
        {
            setNull(parameterIndex, targetSqlType);
            return;
        }
        boolean invalidType = false;
        switch (targetSqlType)
        {
            case Types.BIGINT:
                invalidType = !(x instanceof Long);
                break;

            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                invalidType = !(x instanceof byte[]);
                break;

            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                invalidType = !(x instanceof String);
                break;

            case Types.DATE:
                invalidType = !(x instanceof Date);
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                invalidType = !(x instanceof BigDecimal);
                break;

            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                invalidType = !((x instanceof Double) || (x instanceof Float));
                break;

            case Types.INTEGER:
                invalidType = !(x instanceof Integer);
                break;

            case Types.SMALLINT:
                invalidType = !(x instanceof Short);
                break;

            case Types.TIME:
                invalidType = !(x instanceof Time);
                break;
            case Types.TIMESTAMP:
                invalidType = !(x instanceof Timestamp);
                break;

            case Types.TINYINT:
                invalidType = !(x instanceof Byte);
                break;

            //All these unsupported types are caught
            case Types.ARRAY:
            case Types.BIT:
            case Types.BLOB:
            case Types.BOOLEAN:
            case Types.CLOB:
            case Types.DATALINK:
            case Types.DISTINCT:
            case Types.JAVA_OBJECT:
            case Types.NULL:
            case Types.OTHER:
            case Types.REF:
            case Types.STRUCT:
                throw ErrorFactory.makeDriverJDBCException("TJ428",
                        parameterIndex,
                        targetSqlType);
            default:
                throw ErrorFactory.makeDriverJDBCException("TJ429",
                        parameterIndex,
                        targetSqlType);
        }
        if (invalidType)
        {
            // A class that does not fit the target type gives TJ427, naming the column, the class
            // and the type code.
            throw ErrorFactory.makeDriverJDBCException(
                    "TJ427",
                    String.valueOf(parameterIndex),
                    x.getClass().getName(), String.valueOf(targetSqlType));
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    /**
     * Handles the scale argument: a null DECIMAL or NUMERIC becomes a typed null with that scale,
     * and a BigDecimal must already have exactly that scale. Other values and null types fall
     * through to the three-argument form.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int
            scale) throws SQLException
    {
        abortIfClosed();
        abortIfIndexNotValid(parameterIndex);
        if (x == null &&
                (targetSqlType == Types.DECIMAL ||
                        targetSqlType == Types.NUMERIC))
        {
            // The scale must lie between 0 and the connection's maximum precision inclusive, or
            // TJ431 is raised.
            if (scale < 0 ||
                    scale > maxDecimalPrecision)
            {
                throw ErrorFactory.makeDriverJDBCException
                        ("TJ431", parameterIndex, scale, maxDecimalPrecision);
            }
            else
            {
                // The placeholder carries the scale, so a null set with scale 2 holds 0.00 and
                // matches other rows of scale 2 in addBatch.
                setObject(parameterIndex, new TypedNull(new BigDecimal("0").setScale(scale)));
            }
            return;
        }

        if (x instanceof BigDecimal)
        {
            BigDecimal d = (BigDecimal) x;
            int actualScale = d.scale();
            if (actualScale < 0)
            {
                // Negative scales count as 0 after movePointRight(0), so 1.2E+3 is accepted for
                // scale 0.
                actualScale = d.movePointRight(0).scale();
            }
            if (actualScale != scale)
            {
                // The value is not rescaled: 1.5 passed with scale 2 gives TJ430.
                throw ErrorFactory.makeDriverJDBCException
                        ("TJ430", parameterIndex, actualScale, scale);
            }
        }
        setObject(parameterIndex, x, targetSqlType);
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

    public void setString(int parameterIndex, String x) throws SQLException
    {
        if (x == null)
        {
            // A null string becomes a typed VARCHAR null.
            setNull(parameterIndex, Types.VARCHAR);
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        setTime(parameterIndex, x, null);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws
            SQLException
    {
        // Without a calendar, a null becomes a plain TIME null and a value is stored as it is.
        // With a calendar, both are wrapped so the zone is encoded.
        if (x == null && cal == null)
        {
            setNull(parameterIndex, Types.TIME);
        }
        else if (x == null && cal != null)
        {
            // A null with a calendar keeps the calendar wrapper inside the TypedNull, so it passes
            // addBatch's check against rows that carry calendars.
            setObject(parameterIndex, new TypedNull(new ObjectWithCalendar(new Time(0), cal)));
        }
        else if (x != null && cal != null)
        {
            setObject(parameterIndex, new ObjectWithCalendar(x, cal));
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws
            SQLException
    {
        setTimestamp(parameterIndex, x, null);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
            SQLException
    {
        // Same four cases as setTime, using Timestamp placeholders.
        if (x == null && cal == null)
        {
            setNull(parameterIndex, Types.TIMESTAMP);
        }
        else if (x == null && cal != null)
        {
            setObject(parameterIndex, new TypedNull(new ObjectWithCalendar(new Timestamp(0),
                    cal)));
        }
        else if (x != null && cal != null)
        {
            setObject(parameterIndex, new ObjectWithCalendar(x, cal));
        }
        else
        {
            setObject(parameterIndex, x);
        }
    }

    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int
            length) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    public void setURL(int i, URL x) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ406");
    }

    /**
     * SQL text batches are refused with TJ407; only parameter rows can be batched.
     */
    public void addBatch(String sql) throws SQLException
    {
        abortIfClosed();
        throw ErrorFactory.makeDriverJDBCException("TJ407");
    }

    /**
     * Nothing is in flight outside executeBatch, so cancel only checks that the statement is open.
     */
    public void cancel() throws SQLException
    {
        abortIfClosed();
    }

    public void clearBatch() throws SQLException
    {
        // Drops the batched rows but keeps the working row and its set-bits.
        abortIfClosed();
        batchedRows.clear();
    }

    public void clearWarnings() throws SQLException
    {
        abortIfClosed();
    }

    /**
     * Nulls the buffers so that later calls fail in abortIfClosed with TJ409. The connection stays
     * open, and calling close again does not fail.
     */
    public void close() throws SQLException
    {
        workingRow = null;
        workingRowColumn = null;
        batchedRows = null;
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

    /**
     * Sends the whole batch, with at most one packet awaiting a reply at any time. It returns one
     * count per row, 1 for rows the database accepted. On any failure it throws a
     * BatchUpdateException carrying the counts and the chained causes. The batch is empty
     * afterwards in both cases.
     */
    public int[] executeBatch() throws SQLException
    {
        abortIfClosed();
        SQLException retVal = null;
        // Every row starts as EXECUTE_FAILED, so rows that no success parcel covers stay marked as
        // failed.
        int[] updateCounts = new int[batchedRows.size()];
        for (int i = 0; i < updateCounts.length; i++)
        {
            updateCounts[i] = java.sql.Statement.EXECUTE_FAILED;
        }
        TDPacket packet = null;
        try
        {
            // An empty batch gives TJ416; the catch below turns it into a BatchUpdateException
            // with an empty count array.
            if (batchedRows.size() == 0)
            {
                throw ErrorFactory.makeDriverJDBCException("TJ416");
            }
            // One pooled packet is reused for every request; each rebuild clears it in initPacket
            // after the previous contents have been written.
            packet = con.getPacket();

            //sequence number of the first row not yet placed in a sent packet
            int seqNumber = 0;
            //sequence number of the first row after the rows buffered in advance
            int nextSeqNumber = 0;
            //sequence number of the first row of the packet whose response is awaited
            int oldSeqNumber;
            //set until the first packet has been built and sent
            boolean firstTime = true;
            //set while a sent packet still awaits its response
            boolean again = false;
            // Trace for 250 rows at 100 per packet. Pass 1 sends rows 0-99, builds rows 100-199,
            // reads the reply for row 0 on, then sends. Pass 2 builds rows 200-249, reads the
            // reply for row 100 on, then sends. Pass 3 builds nothing, reads the reply for row 200
            // on and stops, because seqNumber equals nextSeqNumber.
            do
            {
                boolean sent = false;
                // oldSeqNumber is the first row of the packet whose reply is read in this pass.
                oldSeqNumber = seqNumber;
                seqNumber = nextSeqNumber;
                //builds and sends the first packet
                if (firstTime)
                {
                    firstTime = false;
                    try
                    {
                        // If this build throws, seqNumber stays at 0 and again stays false, so no
                        // reply is awaited and the loop ends after this pass.
                        seqNumber = bufferBatchedRows(packet, seqNumber);
                        sendBatchedRows(packet);
                        if (!again)
                            again = true;
                    }
                    catch (SQLException ex)
                    {

                        // Each stage adds its own driver exception ahead of the cause (TJ522 here,
                        // TJ523 and TJ524 below), so the chain shows where the failure happened.
                        retVal = chainSQLExceptions
                                (retVal,
                                        ErrorFactory.makeDriverJDBCException("TJ522"));
                        retVal = chainSQLExceptions(retVal, ex);
                    }
                }
                //builds the next packet, after sending a packet
                try
                {
                    // The next packet is built before the reply to the one just sent is read;
                    // nothing is built once every row is in a sent packet.
                    if (seqNumber < batchedRows.size())
                    {
                        nextSeqNumber = bufferBatchedRows(packet, seqNumber);
                    }
                }
                catch (SQLException ex)
                {
                    retVal = chainSQLExceptions
                            (retVal,
                                    ErrorFactory.makeDriverJDBCException("TJ523"));
                    retVal = chainSQLExceptions(retVal, ex);
                }
                //Processes the response to the packet sent most recently,
                //then sends the packet that was built in advance
                try
                {
                    if (again)
                    {
                        // Fills counts for the rows of the packet sent before; if this throws, the
                        // packet built in advance is not sent and the loop ends.
                        receiveBatchedRowUpdateCounts(oldSeqNumber, updateCounts);
                        //if a new packet was built with more rows
                        if (seqNumber < nextSeqNumber)
                        {
                            sendBatchedRows(packet);
                            if (!sent)
                                sent = true;
                        }
                    }
                }
                catch (SQLException ex)
                {
                    retVal = chainSQLExceptions
                            (retVal,
                                    ErrorFactory.makeDriverJDBCException("TJ524"));
                    retVal = chainSQLExceptions(retVal, ex);
                }
                // The loop goes on only while a packet was sent in this pass, since that packet's
                // reply is read in the next pass.
                again = sent;
            }
            while (again);
        }

        catch (SQLException ex)
        {
            // Catches failures outside the stage handlers, such as the empty batch or getting the
            // packet.
            retVal = chainSQLExceptions(retVal, ex);
        }
        finally
        {
            if (packet != null)
            {
                con.returnPacket(packet);
            }
            // The batch is cleared on success and on failure, so a failed batch cannot be resent
            // as it stands.
            batchedRows.clear();
        }
        if (retVal != null)
        {
            // The outer exception takes its message, SQL state and code from TJ525 and carries the
            // counts; the collected chain is both its next exception and its cause.
            SQLException se = ErrorFactory.makeDriverJDBCException
                    ("TJ525");
            BatchUpdateException be = new BatchUpdateException(se.getMessage(), se.getSQLState(),
                    se.getErrorCode(), updateCounts);
            be.setNextException(retVal);
            be.initCause(retVal);
            throw be;
        }
        else
        {
            return updateCounts;
        }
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
        // Returns the connection given to the constructor.
        return con;
    }

    /**
     * These getters return fixed values once the statement is checked as open: forward-only
     * fetching, no size or row limits, no further results.
     */
    public int getFetchDirection() throws SQLException
    {
        abortIfClosed();
        return ResultSet.FETCH_FORWARD;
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

    public boolean getMoreResults() throws SQLException
    {
        abortIfClosed();
        return false;
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        abortIfClosed();
        return false;
    }

    public int getQueryTimeout() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    public java.sql.ResultSet getResultSet() throws SQLException
    {
        abortIfClosed();
        return null;
    }

    public int getResultSetConcurrency() throws SQLException
    {
        abortIfClosed();
        return ResultSet.CONCUR_READ_ONLY;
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

    public int getUpdateCount() throws SQLException
    {
        abortIfClosed();
        return 0;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        abortIfClosed();
        return null;
    }

    /**
     * These setters only check that the statement is open; the values are not kept.
     */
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

    // JDBC 4 setters: the long lengths go to the int forms; forms without a length and the
    // national character, ROWID and XML types are not supported.

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
    {
        // The long length is cast to int and passed to the int form, which refuses the call with
        // TJ406 after checking that the statement is open.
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

    /**
     * A BLOB stream takes the binary-stream path and a CLOB reader the character-stream path, so
     * both end in TJ406.
     */
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException
    {
        setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        // National strings go through setString, so they are stored and encoded like any other
        // String.
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, value, (int) length);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException
    {
        // The forms without a length throw SQLFeatureNotSupportedException without checking
        // whether the statement is open.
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
        // Reports closed when abortIfClosed refuses, either because the connection is closed or
        // because close() has run.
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
        // Pooling is not kept; the call only checks that the statement is open.
        abortIfClosed();
    }

    public boolean isPoolable() throws SQLException
    {
        abortIfClosed();
        return false;
    }

    public void closeOnCompletion() throws SQLException
    {
        // Close-on-completion is refused outright, while isCloseOnCompletion reports false.
        throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion is not supported");
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        abortIfClosed();
        return false;
    }

    /**
     * Unwrapping succeeds only for interfaces or classes this object itself implements or extends.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Matches the unwrap test, so unwrap succeeds exactly when this returns true.
        return iface.isInstance(this);
    }
}

/*
 * Wraps one value for a trace record with two codes: the database column type given by the caller
 * and a Java type code taken from the value's exact class. String values bound for Latin or
 * Unicode character columns are stored as byte arrays instead, and Kanji column types are refused
 * with an exception. writeObject and readObject serialize the two codes and the value in a fixed
 * order, and the getters expose them.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

public class TraceObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	/*
     * constants that use Java types to represent trace records
     */
    public static final int UNKNOWN_J =        1;
    public static final int INTEGER_J         =2;
    public static final int BYTEINT_J         =3;
    public static final int SHORT_J           =4;
    public static final int DOUBLE_J          =5;
    public static final int STRING_J          =6;
    public static final int SQLDATE_J         =7;
    public static final int SQLTIME_J         =8;
    public static final int SQLTIMESTAMP_J    =9;
    public static final int BYTE_J            =10;
    public static final int BIGDECIMAL_J      =11;
    public static final int LONG_J            =12;

    /*
     * constants that represent teradata column types
     */
    public static final int UNKNOWN_DBS =        1;
    public static final int INTEGER_DBS         =2;
    public static final int BYTEINT_DBS         =3;
    public static final int SMALLINT_DBS           =4;
    public static final int DOUBLE_DBS          =5;
    public static final int DATE_DBS         =6;
    public static final int TIME_DBS           =7;
    public static final int TIMEWZONE_DBS    =8;
    public static final int TIMESTAMP_DBS            =9;
    public static final int TIMESTAMPWZONE_DBS            =10;
    public static final int REAL_DBS            =11;
    public static final int FLOAT_DBS            =12;
    public static final int VARBYTE_DBS              =13;
    public static final int BYTE_DBS            =14;
    public static final int DECIMAL_DBS            =15;
    public static final int NUMERIC_DBS            =16;
    public static final int BIGINT_DBS            =17;
    public static final int INTERVALYEAR_DBS            =20;
    public static final int INTERVALYEARMON_DBS            =21;
    public static final int INTERVALMON_DBS            =22;
    public static final int INTERVALDAY_DBS            =23;
    public static final int INTERVALDAYHOUR_DBS            =24;
    public static final int INTERVALDAYMIN_DBS            =25;
    public static final int INTERVALDAYSEC_DBS            =26;
    public static final int INTERVALHOUR_DBS            =27;
    public static final int INTERVALHOURMIN_DBS            =28;
    public static final int INTERVALHOURSEC_DBS            =29;
    public static final int INTERVALMIN_DBS            =30;
    public static final int INTERVALMINSEC_DBS            =31;
    public static final int INTERVALSEC_DBS            =32;
    public static final int LATIN_VARCHAR_DBS              =41;
    public static final int LATIN_CHAR_DBS            =42;
    public static final int LATIN_LONGVARCHAR_DBS            =43;
    public static final int LATIN_CHARVARYING_DBS            =44;
    public static final int UNICODE_VARCHAR_DBS                    =45;
    public static final int UNICODE_CHAR_DBS            =46;
    public static final int UNICODE_LONGVARCHAR_DBS            =47;
    public static final int UNICODE_CHARVARYING_DBS            =48;
    public static final int KANJISJIS_VARCHAR_DBS               =49;
    public static final int KANJISJIS_CHAR_DBS            =50;
    public static final int KANJISJIS_LONGVARCHAR_DBS            =51;
    public static final int KANJISJIS_CHARVARYING_DBS            =52;
    public static final int KANJI_VARCHAR_DBS               =53;
    public static final int KANJI_CHAR_DBS            =54;
    public static final int KANJI_LONGVARCHAR_DBS            =55;
    public static final int KANJI_CHARVARYING_DBS            =56;

    private int trace_type_id;
    private int java_type_id;
    private Object object;

    /**
     * Gives the same state as passing null to the two-argument constructor.
     */
    public TraceObj()
    {
	object = null;
	java_type_id = UNKNOWN_J;
        trace_type_id = UNKNOWN_DBS;
    }

    public TraceObj( Object y , int dbs_type) throws Exception
    {
	byte[] bytes = null;
	String tmpStr = null;
	byte[] out = null;

        try
        {
            // A null value discards dbs_type, so the trace type becomes UNKNOWN_DBS rather than
            // the caller's code.
            if(y==null)
            {
                object = null;
                java_type_id = UNKNOWN_J;
		trace_type_id = UNKNOWN_DBS;
            }
            else
            {
                object = y;
        		trace_type_id = dbs_type;

                // Classes are compared exactly, so subclasses such as this package's Time and
                // Timestamp, or a java.util.Date, fall through to UNKNOWN_J.
                Class c = y.getClass();

                if(c==java.lang.Integer.class)
                    java_type_id = INTEGER_J;
                else if(c==java.lang.Byte.class)
                    java_type_id = BYTEINT_J;
		else if(c==java.lang.Short.class)
                    java_type_id = SHORT_J;
                else if(c==java.lang.Double.class)
                    java_type_id = DOUBLE_J;
		else if(c==Date.class)
                    java_type_id = SQLDATE_J;
		else if(c==java.sql.Time.class)
                    java_type_id = SQLTIME_J;
		else if(c==java.sql.Timestamp.class)
                    java_type_id = SQLTIMESTAMP_J;
		else if(c== byte[].class)  //got as byte object
                    java_type_id = BYTE_J;
		else if(c==BigDecimal.class)
                    java_type_id = BIGDECIMAL_J;
		else if(c==java.lang.Long.class)
                    java_type_id = LONG_J;
                else if(c==java.lang.String.class)
                {
                    // java_type_id stays STRING_J even when object is replaced below by a byte
                    // array, so readers must check the trace type to know the stored form. A
                    // String with a non-character column type stays a String.
                    java_type_id = STRING_J;
		    tmpStr = (String) y;

		    if( trace_type_id == LATIN_VARCHAR_DBS |
                        trace_type_id == LATIN_CHAR_DBS |
                        trace_type_id == LATIN_LONGVARCHAR_DBS |
                        trace_type_id == LATIN_CHARVARYING_DBS )
                    {
			// UTF-16LE matches the little-endian pairs UnicodeToLatin reads. For example, the euro
			// sign U+20AC becomes bytes AC 20, matches the last table entry and maps to 0xff,
			// while 'A' (0x41) is below 0x7f and is copied as 0x41.
			out = tmpStr.getBytes("UTF-16LE");
			bytes = TeraTranslate.UnicodeToLatin(out, 0, out.length );
        		object = bytes;
		    }
		    else if(trace_type_id == UNICODE_VARCHAR_DBS |
                            trace_type_id == UNICODE_CHAR_DBS |
                            trace_type_id == UNICODE_LONGVARCHAR_DBS |
                            trace_type_id == UNICODE_CHARVARYING_DBS )
                    {
			// Unicode columns keep the raw UTF-16LE bytes, two per UTF-16 code unit, with no table
			// mapping.
			object = tmpStr.getBytes("UTF-16LE");
		    }
		    else if(trace_type_id == KANJISJIS_VARCHAR_DBS |
                            trace_type_id == KANJISJIS_CHAR_DBS |
                            trace_type_id == KANJISJIS_LONGVARCHAR_DBS |
                            trace_type_id == KANJISJIS_CHARVARYING_DBS )
                    {
			// This exception is caught below and replaced, so callers see only the generic
			// message.
			throw new Exception("Unsupported Encoding");
		    }
		    else if(trace_type_id == KANJI_VARCHAR_DBS |
                            trace_type_id == KANJI_CHAR_DBS |
                            trace_type_id == KANJI_LONGVARCHAR_DBS |
                            trace_type_id == KANJI_CHARVARYING_DBS )
                    {
			throw new Exception("Unsupported Encoding");
		    }
                }
                else
                    java_type_id = UNKNOWN_J;
            }
        }
        catch( Exception e )
        {
            // Every exception raised in the try block, including the Kanji refusals and encoding
            // errors, is rethrown with this one message and without the original as its cause.
            throw new Exception("DbsInfo.Trace_Write: null reference returned or UnsupportedEncodingException");
        }
    }

    /**
     * For Latin and Unicode string columns this returns a byte array rather than the original
     * String.
     */
    public Object getTraceObjObject()
    {
        return object;
    }

    public int getTraceObjectJavaTypeID()
    {
        return java_type_id;
    }

    public int getTraceObjectTraceTypeID()
    {
        return trace_type_id;
    }

    /**
     * The write order (trace type, Java type, value) must match readObject, since these writes
     * carry no field names.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(trace_type_id);
        out.writeInt(java_type_id);
        out.writeObject(object);
    }

    /**
     * Reads in the order writeObject wrote. The value's class must be available to the reader, or
     * ClassNotFoundException is thrown.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        trace_type_id = in.readInt();
        java_type_id = in.readInt();
        object = in.readObject();
    }
}

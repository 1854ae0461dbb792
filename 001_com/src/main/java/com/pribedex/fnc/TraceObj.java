/*
 * Wraps one value with two type codes. The Java code comes from the value's exact class, and the
 * database code is given by the caller. For String values with a Latin or Unicode database code,
 * the stored object becomes a byte array. Latin codes give one byte per UTF-16 unit through
 * TeraTranslate.UnicodeToLatin, and Unicode codes give the raw UTF-16LE bytes. Custom writeObject
 * and readObject move the two codes and then the object, in a fixed order.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TraceObj implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This holds the value as given, or the encoded byte array for Latin and Unicode strings. In
	 * that case java_type_id still says STRING_J, so a reader must check trace_type_id to know the
	 * object is a byte array.
	 */
	private Object object;
    private int java_type_id;
    private int trace_type_id;

    /**
     * An empty trace has a null object and UNKNOWN for both codes, the same state the other
     * constructor gives for a null value.
     */
    public TraceObj() {
        object = null;
        java_type_id = UNKNOWN_J;
        trace_type_id = UNKNOWN_DBS;
    }

    /**
     * Every exception raised inside the body, including the Kanji cases and encoding failures, is
     * caught and replaced by one generic Exception. The caller cannot tell these cases apart from
     * the exception.
     */
    public TraceObj(Object obj, int type_id) throws Exception
    {
        Class object_class = null;
        try {
            // For a null value, type_id is ignored and both codes become UNKNOWN.
            if (obj == null)
            {
                object = null;
                java_type_id = UNKNOWN_J;
                trace_type_id = UNKNOWN_DBS;
            } else {
                object = obj;
                trace_type_id = type_id; 
                object_class = obj.getClass();
                // Classes are compared with ==, so only exact classes match. A subclass such as
                // com.pribedex.fnc.Time or com.pribedex.fnc.Timestamp falls through to UNKNOWN_J,
                // and so does java.util.Date.
                if (object_class == java.lang.Integer.class) {
                    java_type_id = INTEGER_J;
                } else if (object_class == java.lang.Byte.class) {
                    java_type_id = BYTEINT_J;
                } else if (object_class == java.lang.Short.class) {
                    java_type_id = SHORT_J;
                } else if (object_class == java.lang.Double.class) {
                    java_type_id = DOUBLE_J;
                } else if (object_class == java.sql.Date.class) {
                    java_type_id = SQLDATE_J;
                } else if (object_class == java.sql.Time.class) {
                    java_type_id = SQLTIME_J;
                } else if (object_class == java.sql.Timestamp.class) {
                    java_type_id = SQLTIMESTAMP_J;
                } else if (object_class == byte[].class) {
                    java_type_id = BYTE_J;
                } else if (object_class == java.math.BigDecimal.class) {
                    java_type_id = BIGDECIMAL_J;
                } else if (object_class == java.lang.Long.class) {
                    java_type_id = LONG_J;
                } else if (object_class == java.lang.String.class) {
                    java_type_id = STRING_J;
                    String origstring = (String) obj;
                    // Latin path: for example "Aé" encodes to 41 00 E9 00. 0x41 is below 0x7F and
                    // is copied as is. U+00E9 is not in UNICOHEX, so its low byte 0xE9 is passed
                    // on, giving {0x41, 0xE9}. An empty string gives an empty array.
                    if (trace_type_id == LATIN_VARCHAR_DBS || trace_type_id == LATIN_CHAR_DBS ||
                        trace_type_id == LATIN_LONGVARCHAR_DBS || trace_type_id == LATIN_CHARVARYING_DBS)
                    {
                        String encoding = new String("UTF-16LE");                        
                            byte[] input = origstring.getBytes(encoding); 
                            object = (Object) TeraTranslate.UnicodeToLatin(input, 0, input.length);
                            
                    } else if (trace_type_id == UNICODE_VARCHAR_DBS || trace_type_id == UNICODE_CHAR_DBS ||
                               trace_type_id == UNICODE_LONGVARCHAR_DBS || trace_type_id == UNICODE_CHARVARYING_DBS) {
                        String encoding = new String("UTF-16LE"); 
                            // Unicode path: the bytes are kept as two per UTF-16 unit, low byte
                            // first, so "A" becomes {0x41, 0x00}.
                            object = (Object) origstring.getBytes(encoding);
                    } else if (trace_type_id == KANJISJIS_VARCHAR_DBS || trace_type_id == KANJISJIS_CHAR_DBS ||
                               trace_type_id == KANJISJIS_LONGVARCHAR_DBS || trace_type_id == KANJISJIS_CHARVARYING_DBS) { 
                        // SJIS Kanji codes are rejected here. The catch below rewrites the
                        // message, so the text set here never reaches the caller.
                        throw new Exception("Unsupported Encoding") ;                      
                    } else if (trace_type_id == KANJI_VARCHAR_DBS || trace_type_id == KANJI_CHAR_DBS ||
                               trace_type_id == KANJI_LONGVARCHAR_DBS || trace_type_id == KANJI_CHARVARYING_DBS) { 
                        throw new Exception("Unsupported Encoding") ;                      
                    }
                } else {
                    // Any other class keeps its object and the caller's trace code unchanged. A
                    // String with a non-character database code, such as INTEGER_DBS, stays a
                    // String with STRING_J.
                    java_type_id = UNKNOWN_J;
                }
            }
        } catch (Exception e) {
            throw new Exception("DbsInfo.Trace_Write: null reference returned or UnsupportedEncodingException");
        }
    }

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
     * The fields are written as trace code, Java code, then object, and readObject must read them
     * in the same order. Writing fails if the held object is not serializable.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {   
        out.writeInt(trace_type_id);
        out.writeInt(java_type_id);
        out.writeObject(object);

    }

    /**
     * This mirrors writeObject field for field. Without it the two int codes would be read out of
     * place.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {   
        trace_type_id = in.readInt();
        java_type_id = in.readInt();
        object = in.readObject();
    }

    /**
     * These are the Java class codes the constructor assigns from the value's exact runtime class.
     */
    public static final int UNKNOWN_J       = 1;
    public static final int INTEGER_J       = 2;
    public static final int BYTEINT_J       = 3;
    public static final int SHORT_J         = 4; 
    public static final int DOUBLE_J        = 5;
    public static final int STRING_J        = 6;
    public static final int SQLDATE_J       = 7;
    public static final int SQLTIME_J       = 8; 
    public static final int SQLTIMESTAMP_J  = 9; 
    public static final int BYTE_J          = 10; 
    public static final int BIGDECIMAL_J	= 11;
    public static final int LONG_J          = 12;

    /**
     * These are database type codes given by the caller. In the constructor, only the character
     * codes from 41 to 56 change what object is stored or make it throw.
     */
    public static final int UNKNOWN_DBS    = 1;
    public static final int INTEGER_DBS    = 2;
    public static final int BYTEINT_DBS    = 3;
    public static final int SMALLINT_DBS   = 4;
    public static final int DOUBLE_DBS     = 5;
    public static final int DATE_DBS       = 6;
    public static final int TIME_DBS       = 7;
    public static final int TIMEWZONE_DBS  = 8;
    public static final int TIMESTAMP_DBS  = 9;
    public static final int TIMESTAMPWZONE_DBS = 10;
    public static final int REAL_DBS       = 11;
    public static final int FLOAT_DBS      = 12;
    public static final int VARBYTE_DBS    = 13;
    public static final int BYTE_DBS       = 14;
    public static final int DECIMAL_DBS    = 15;
    public static final int NUMERIC_DBS = 16;
    public static final int BIGINT_DBS = 17;
    public static final int INTERVALYEAR_DBS  = 20;
    public static final int INTERVALYEARMON_DBS  = 21;
    public static final int INTERVALMON_DBS  = 22;
    public static final int INTERVALDAY_DBS  = 23;
    public static final int INTERVALDAYHOUR_DBS  = 24;
    public static final int INTERVALDAYMIN_DBS  = 25;
    public static final int INTERVALDAYSEC_DBS  = 26;
    public static final int INTERVALHOUR_DBS  = 27;
    public static final int INTERVALHOURMIN_DBS  = 28;
    public static final int INTERVALHOURSEC_DBS  = 29;
    public static final int INTERVALMIN_DBS  = 30;
    public static final int INTERVALMINSEC_DBS  = 31;
    public static final int INTERVALSEC_DBS  = 32;    
    public static final int LATIN_VARCHAR_DBS =41;
    public static final int LATIN_CHAR_DBS =42;
    public static final int LATIN_LONGVARCHAR_DBS =43;
    public static final int LATIN_CHARVARYING_DBS =44;
    public static final int UNICODE_VARCHAR_DBS =45;
    public static final int UNICODE_CHAR_DBS =46;
    public static final int UNICODE_LONGVARCHAR_DBS =47;
    public static final int UNICODE_CHARVARYING_DBS =48;
    public static final int KANJISJIS_VARCHAR_DBS =49;
    public static final int KANJISJIS_CHAR_DBS =50;
    public static final int KANJISJIS_LONGVARCHAR_DBS =51;
    public static final int KANJISJIS_CHARVARYING_DBS =52;
    public static final int KANJI_VARCHAR_DBS =53;
    public static final int KANJI_CHAR_DBS =54;
    public static final int KANJI_LONGVARCHAR_DBS =55;
    public static final int KANJI_CHARVARYING_DBS =56;
}

/*
 * Reads session details (user account and name, user id, statement, host, session and request
 * numbers, trace string) and writes trace records, using one of two paths. When JServer.on_hybrid
 * is set, the constructor takes an FNCSecInt from ServerThread and each getter reads the array
 * returned by FNC_DbsInfo or calls FNC_Trace_String_V directly. Otherwise fnc stays null and each
 * call sends an FNCcall request whose first byte is the ordinal of a Parcel.FNC_OP constant. Each
 * public static method builds a fresh DbsInfo, so the path is chosen again on every call. Trace
 * writes either encode each TraceObj into little-endian byte buffers locally or serialize the
 * whole array for the remote path.
 */
package com.pribedex.fnc;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbsInfo
{
	/**
	 * Decides the path for every method: non-null means the local FNCSecInt calls, null means
	 * requests built by FNCcall.
	 */
	private FNCSecInt fnc = null;

	public DbsInfo() {
		// The flag is read once here, so a DbsInfo keeps the path it was built with even if the
		// flag changes later.
		if (JServer.on_hybrid) {
			fnc = ServerThread.getThreadFNCSecInt();
		} else {
			fnc = null;
		}
	}

/*-----------------------------------------------------------------------------
 *
 *	[Name] JFNC_DBSInfo Class Function Implementation (Member functions)
 *
 *----------------------------------------------------------------------------*/

public static String getUserAccount()
{
  // A new instance per call makes the hybrid check and the FNCSecInt lookup run each time, not
  // once per class.
  return (new DbsInfo()).getUserAccountx();
}

protected String getUserAccountx()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		try 
		{
			// FNC_DbsInfo is called again on every getter. Element 0 holds the account bytes, 1
			// the name, 2 the user id, 3 the statement number, 4 the host, 5 the session number
			// and 6 the request number.
			Object[] 	fnc_dbsinfo_array = fnc.FNC_DbsInfo();
			byte[] 		useraccount_buf = (byte[]) ((byte[])fnc_dbsinfo_array[0]);
			String 		useraccount = null;
			byte[]		useraccount_tmp = null;

			// The chartype picks the buffer layout: 1 means single bytes scanned for one NUL, 2
			// means UTF-16LE scanned in two-byte units for a double NUL. Any other value falls
			// through to the null return below.
			if (fnc.udf.getEVLOpnFrameOp_chartype() == 1)
			{
				/* UserAccountSize is 30 */
				int i = 0;
				// If no NUL appears within 30 bytes the loop ends with i at 30 and the whole field
				// is used. The buffer must be at least that long or indexing throws, which the
				// catch turns into null.
				for (; i < 30; i++)
				{
					if (useraccount_buf[i] == '\0')
					{
						break;
					}
				}

				// An empty account, with NUL in the first byte, is reported as null rather than as
				// an empty string.
				if (i == 0)
				{
					return null;
				}

				/* Translate latin to unicode */
				useraccount_tmp = TeraTranslate.LatinToUnicode(useraccount_buf, 0, i);
				useraccount = new String (useraccount_tmp,"UTF-16LE");
				if (Loader.debug) Loader.log("JFNC_DbsInfo.UserAccount : " + useraccount);
				return useraccount;
			}
			else if (fnc.udf.getEVLOpnFrameOp_chartype() == 2)
			{
				/* UserAccountSize_V2 is 60 */
				int i = 0;
				// i advances by 2, so it always ends even. For example, bytes A,0,B,0,0,0 stop at
				// i = 4 and decode to "AB"; with no terminator i ends at 60.
				for (; i < 60; i+=2)
				{
					if (useraccount_buf[i] == '\0' && useraccount_buf[i+1] == '\0')
					{
						break;
					}
				}

				if (i == 0)
				{
					return null;
				}

				useraccount = new String(useraccount_buf, 0, i, "UTF-16LE");
				if (Loader.debug) Loader.log("JFNC_DbsInfo.UserAccount : " + useraccount);
				return useraccount;
			}

			if (Loader.debug) Loader.log("JFNC_DbsInfo.UserAccount : null ");
			return null;
		} 
		catch (Exception e)
		{
			// Any failure here, such as a bad cast or a short buffer, is logged only in debug mode
			// and reported as null, the same as an empty account.
			if (Loader.debug) Loader.log("JFNC_DbsInfo.UserAccount : Excption = " + e.getMessage());
			/*
			 * return null to indicate error
			 */
			return null;
		}
	}
	else
	{
		// The remote request is a single byte, the FNC_OP ordinal, with no arguments. The reply is
		// expected to be a String, and a different type fails the cast outside any catch.
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_UserAccount_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		String acct = (String) obj;
		if (Loader.debug) Loader.log("getUserAccount: (" + acct + ")");
		return acct;
	}
}

public static String getUserName()
{
	return (new DbsInfo()).getUserNamex();
}

protected String getUserNamex()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		try
		{
			Object[] 	fnc_dbsinfo_array = fnc.FNC_DbsInfo();
			// Same two-layout decoding as getUserAccountx, applied to element 1 of the FNC_DbsInfo
			// array.
			byte[] 		username_buf = (byte[]) ((byte[])fnc_dbsinfo_array[1]);
			String 		username = null;
			byte[]		username_tmp = null;

			if (fnc.udf.getEVLOpnFrameOp_chartype() == 1)
			{
				/* UserNameSize is 30 */
				int i = 0;
				// Stops at the first NUL or after 30 bytes. An immediate NUL returns null below.
				for (; i < 30; i++)
				{
					if (username_buf[i] == '\0')
					{
						break;
					}
				}

				if (i == 0)
				{
					return null;
				}

				/* Translate latin to unicode */
				username_tmp = TeraTranslate.LatinToUnicode(username_buf, 0, i);
				username = new String (username_tmp,"UTF-16LE");
				if (Loader.debug) Loader.log("JFNC_DbsInfo.UserName : " + username);
				return username;
			}
			else if (fnc.udf.getEVLOpnFrameOp_chartype() == 2)
			{
				/* UserNameSize_V2 is 60 */
				int i = 0;
				// Pairs of zero bytes end the name. Up to 60 bytes, that is 30 UTF-16 units, are
				// examined.
				for (; i < 60; i+=2)
				{
					if (username_buf[i] == '\0' && username_buf[i+1] == '\0')
					{
						break;
					}
				}

				if (i == 0)
				{
					return null;
				}

				username = new String(username_buf, 0, i, "UTF-16LE");
				if (Loader.debug) Loader.log("JFNC_DbsInfo.UserName : " + username);
				return username;
			}

			if (Loader.debug) Loader.log("JFNC_DbsInfo.UserName : null ");
			return null;
		} 
		catch (Exception e) 
		{
			if (Loader.debug) Loader.log("JFNC_DbsInfo.UserName : Excption = " + e.getMessage());
			/*
			 * return null to indicate error
			 */
			return null;
		}
	}
	else
	{
		// Remote path: the reply is cast straight to String and returned, including a null reply.
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_UserName_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		String name = (String) obj;
		if (Loader.debug) Loader.log("getUserName: (" + name + ")");
		return name;
	}
}

public static long getUserId()
{
  return (new DbsInfo()).getUserIdx();
}

protected long getUserIdx()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		/* 
		 * Call FNC_DBSInfo
		 */
		Object[] fnc_dbsinfo_array = fnc.FNC_DbsInfo();

		// Element 2 arrives as an Integer and is widened to long. Unlike the string getters there
		// is no try block, so a failed cast propagates to the caller.
		if (Loader.debug) Loader.log("JFNC_DbsInfo.UserId : userid = " + ((Integer)fnc_dbsinfo_array[2]).intValue());
		long userid = ((Integer)fnc_dbsinfo_array[2]).intValue();
		return userid;
	}
	else
	{
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_UserId_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		// Numeric replies on the remote path come back as an int array with the value in slot 0.
		int[] uid = (int[]) obj;
		if (Loader.debug) Loader.log("getUserId: " + uid[0]);
		return (long) uid[0];
	}
}

public static short getStatementNo()
{
  return (new DbsInfo()).getStatementNox();
}

protected short getStatementNox()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		/* 
		 * Call FNC_DBSInfo
		 */
		Object[] fnc_dbsinfo_array = fnc.FNC_DbsInfo();
		// Element 3 is stored as a Short, so no narrowing happens on the local path.
		if (Loader.debug) Loader.log("JFNC_DbsInfo.StatementNo : " + ((Short)fnc_dbsinfo_array[3]).shortValue());
		short stmtno = ((Short)fnc_dbsinfo_array[3]).shortValue();
		return stmtno;
	}
	else
	{
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_StatementNo_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		// The remote reply is an int narrowed to short, keeping only the low 16 bits. For example,
		// 65537 becomes 1.
		int[] uid = (int[]) obj;
		if (Loader.debug) Loader.log("getStatementNo: " + uid[0]);
		return (short) uid[0];
	}
}

public static short getHost()
{
  return (new DbsInfo()).getHostx();
}

protected short getHostx()
{
   	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		/* 
		 * Call FNC_DBSInfo
		 */
		Object[] fnc_dbsinfo_array = fnc.FNC_DbsInfo();
		// Host is element 4 of the array, read as a Short like the statement number.
		if (Loader.debug) Loader.log("JFNC_DbsInfo.Host : " + ((Short)fnc_dbsinfo_array[4]).shortValue());
		short host = ((Short)fnc_dbsinfo_array[4]).shortValue();
		return host;
	}
	else
	{
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_Host_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		// Same reply shape as getStatementNox: int slot 0 cast to short.
		int[] uid = (int[]) obj;
		if (Loader.debug) Loader.log("getHost: " + uid[0]);
		return (short) uid[0];
	}
}

public static long getSessionNo()
{
  return (new DbsInfo()).getSessionNox();
}

protected long getSessionNox()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		/* 
		 * Call FNC_DBSInfo
		 */
		Object[] fnc_dbsinfo_array = fnc.FNC_DbsInfo();
		// Element 5 is an Integer widened to long, so negative ints stay negative rather than
		// becoming large unsigned values.
		if (Loader.debug) Loader.log("JFNC_DbsInfo.SessionNo : " + ((Integer)fnc_dbsinfo_array[5]).intValue());
		long sessionno = ((Integer)fnc_dbsinfo_array[5]).intValue();
		return sessionno;
	}
	else
	{
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_SessionNo_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		// The int reply is widened to long without changing its value.
		int[] uid = (int[]) obj;
		if (Loader.debug) Loader.log("getSessionNo: " + uid[0]);
		return (long) uid[0];
	}
}

public static long getRequestNo()
{
	return (new DbsInfo()).getRequestNox();
}

protected long getRequestNox()
{
	/* 
	 * Check whether fnc is null
	 */
	if (fnc != null)
	{
		/* 
		* Call FNC_DBSInfo
		*/
		Object[] fnc_dbsinfo_array = fnc.FNC_DbsInfo();
		// Element 6 holds the request number as an Integer.
		if (Loader.debug) Loader.log("JFNC_DbsInfo.RequestNo : " + ((Integer)fnc_dbsinfo_array[6]).intValue());
		long requestno = ((Integer)fnc_dbsinfo_array[6]).intValue();
		return requestno;
	}

	else
	{
		byte[] func_and_args = new byte[1];
		func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_RequestNo_OP.ordinal())).byteValue();

		Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
		int[] uid = (int[]) obj;
		if (Loader.debug) Loader.log("getRequestNo: " + uid[0]);
		return (long) uid[0];
	}
}

public static String getTraceString()
{
	return (new DbsInfo()).getTraceStringx();
}

protected String getTraceStringx()
{
	/* 
	* Check whether fnc is null
	*/
	if (fnc != null)
	{
		try
		{
			// The trace string comes from its own call, not from the FNC_DbsInfo array, and may be
			// null.
			byte[] 		trace_buf = fnc.FNC_Trace_String_V();
			String 		trace = null;
			byte[]		trace_tmp = null;
			short		chartype = 0;

			if (trace_buf == null)
			{
				if (Loader.debug) Loader.log("JFNC_DbsInfo.TraceString : FNC_Trace_String_V returns null");
				trace = null;
				return trace;
			}

			chartype = fnc.udf.getEVLOpnFrameOp_chartype();

			// The limits here are larger than for the account and name: 257 two-byte units, that
			// is 514 bytes, for chartype 2, and 514 single bytes for chartype 1.
			if (chartype == 2)
			{
				/* TraceSize is 257 */
				int i = 0;
				// A buffer shorter than 514 bytes that has no double NUL throws here, and the
				// catch below returns null.
				for (; i < 257*2; i+=2)
				{
					if (trace_buf[i] == '\0' && trace_buf[i+1] == '\0')
					{
						break;
					}
				}

				// As with the other strings, an empty trace is null, not "".
				if (i == 0)
				{
					trace = null;
				}
				else
				{
					trace = new String (trace_buf, 0, i, "UTF-16LE");
				}
			}
			else if (chartype == 1)
			{
				int i = 0;
				for (; i < 514; i++)
				{
					if (trace_buf[i] == '\0')
					{
						break;
					}
				}

				if (i == 0)
				{
					trace = null;
				}
				else
				{
					/* Translate latin to unicode */
					trace_tmp = TeraTranslate.LatinToUnicode(trace_buf, 0, i);
					trace = new String (trace_tmp, "UTF-16LE");
				}
			}
			else
			{
				// An unknown chartype also yields null, but it still reaches the debug log line
				// below.
				trace = null;
			}

			if (Loader.debug) Loader.log("JFNC_DbsInfo.TraceString :" + trace);
			return trace;
		}catch (Exception e){
			if (Loader.debug) Loader.log("JFNC_DbsInfo.TraceString : Exception = " + e.getMessage());
			return null;
		}
	}
	else
	{
		// Unlike the account and name getters, the remote trace request is wrapped in a try, so a
		// failed call or cast gives null instead of throwing.
		try{
			byte[] func_and_args = new byte[1];
			func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_Trace_String_OP.ordinal())).byteValue();

			Object obj = new FNCcall().wrapper_FNC_function(func_and_args);
			String trace = (String) obj;

			if (Loader.debug) Loader.log("getTraceString: (" + trace + ")");
			return trace;
		}catch(Exception e){
			if (Loader.debug) Loader.log("getTraceString failed " + e.getClass().getName());
			return null;
		}
	}
}

/*
 * Encodes each TraceObj into the little-endian layout expected by
 * FNC_Trace_Write_DL_V. A value that does not parse or an unknown Java
 * type id aborts the whole write.
 */
private void FNC_Trace_Write_local(Object[] traceobjs )
{
	// Two parallel arrays are built: trace_param[i] holds the encoded bytes and param_length[i]
	// their declared length. Slots left untouched keep the defaults null and 0, which is how
	// skipped or mismatched entries are passed on.
	int			trace_count = traceobjs.length;
	byte[][]	trace_param = new byte[trace_count][];
	int[]		param_length = new int[trace_count];

	for (int i = 0; i < trace_count; i++)
	{
		TraceObj 	obj = (TraceObj)traceobjs[i];

		// A null TraceObj or a null value is still sent, as a null buffer with length 0, so
		// positions in the arrays keep matching the input order.
		if (obj == null)
		{
			trace_param[i] = null;
			param_length[i] = 0;
		}
		else
		{	/* obj != null */
			Object 	java_object = obj.getTraceObjObject();
			int		java_type_id = obj.getTraceObjectJavaTypeID();
			int		trace_type_id = obj.getTraceObjectTraceTypeID();

			if (java_object == null)
			{
				trace_param[i] = null;
				param_length[i] = 0;
			}
			else
			{	/* java_object != null */
				// The Java type id picks the decoding. Within each case, a trace type id the case
				// does not accept only breaks, leaving that slot null with length 0 while the rest
				// of the write goes ahead.
				switch (java_type_id)
				{
					case 11:
						if (trace_type_id != 15 && trace_type_id != 16)
						{ break; }
						{
							// The digit count from precision() chooses the declared width: 1-2
							// digits give 1, 3-4 give 2, 5-9 give 4, 10-18 give 8, and anything
							// else 16. For example, 123.45 has precision 5, so the length is 4
							// while the buffer is 8 bytes.
							int		scale = ((BigDecimal)java_object).precision();

							if( scale >= 1 && scale <= 2) {
								param_length[i] = 1;
							}
							else if( scale >= 3 && scale <= 4) {
								param_length[i] = 2;
							}
							else if( scale >= 5 && scale <= 9) {
								param_length[i] = 4;
							} 
							else if( scale >= 10 && scale <= 18) {
								param_length[i] = 8;
							} 
							else {
								param_length[i] = 16;
							}

							if( scale <= 18) {
								// Up to 18 digits an 8-byte buffer is allocated even when the
								// declared length is smaller, so the full long can be written and
								// the receiver reads only the first param_length bytes.
								trace_param[i] = new byte[8];
							}else {
								trace_param[i] = new byte[16];
							}

							//unscaledValue() composes BigInteger object to represent the value
							BigInteger	unscaled_value = ((BigDecimal)java_object).unscaledValue();
							if( scale < 19 ) {
								// Up to 18 digits the unscaled value fits a long. 123.45 has
								// unscaled value 12345, written little-endian as
								// 39,48,0,0,0,0,0,0.
								long	int64_value = unscaled_value.longValue();

								ByteBuffer	double_buf = ByteBuffer.wrap(trace_param[i]);
								double_buf.order(ByteOrder.LITTLE_ENDIAN);
								double_buf.position(0);
								double_buf.putLong(int64_value);
							}else {
								int is_singed;

								//two's complement byte array in big endian
								byte[] byte_array = unscaled_value.toByteArray();

								// toByteArray is big-endian, so the bytes are copied in reverse to
								// make the low byte come first.
								for( int j = 0; j < byte_array.length; j++)
									trace_param[i][j] = byte_array[byte_array.length-j-1];

								// The top bit of the most significant byte gives the sign. The
								// remaining high bytes are filled with 0x00 or 0xFF so the 16-byte
								// two's-complement value keeps its sign.
								is_singed = (int)(byte_array[0]>>7) & 1;
								if( is_singed == 0) {
									for( int j = byte_array.length; j < 16; j++)
										trace_param[i][j] = 0x00;
								}else {
									for( int j = byte_array.length; j < 16; j++)
										trace_param[i][j] = (byte)0xFF;
								}
							}
						}
						break;

					case 2:
						if (trace_type_id != 2){
							break;
						}

						// An Integer becomes 4 little-endian bytes. For example, 1 is 1,0,0,0.
						trace_param[i] = new byte[4];
						param_length[i] = 4;

						ByteBuffer	int_buf = ByteBuffer.wrap(trace_param[i]);
						int_buf.order(ByteOrder.LITTLE_ENDIAN);
						int_buf.position(0);
						int_buf.putInt(((Integer)java_object).intValue());
						break;
					case 4:
						if (trace_type_id != 4){
							break;
						}

						// A Short becomes 2 little-endian bytes.
						trace_param[i] = new byte[2];
						param_length[i] = 2;

						ByteBuffer	short_buf = ByteBuffer.wrap(trace_param[i]);
						short_buf.order(ByteOrder.LITTLE_ENDIAN);
						short_buf.position(0);
						short_buf.putShort(((Short)java_object).shortValue());
						break;

					case 3:
						if (trace_type_id != 3){
							break;
						}

						// A Byte is sent as-is in a one-byte buffer.
						trace_param[i] = new byte[1];
						param_length[i] = 1;

						trace_param[i][0] = ((Byte)java_object).byteValue();
						break;

					case 5:
						if (trace_type_id != 5 && trace_type_id != 12 && trace_type_id != 11){
							break;
						}

						// A Double is accepted for three trace type ids and is always written as 8
						// little-endian IEEE 754 bytes.
						trace_param[i] = new byte[8];
						param_length[i] = 8;

						ByteBuffer 	double_buf = ByteBuffer.wrap(trace_param[i]);
						double_buf.order(ByteOrder.LITTLE_ENDIAN);
						double_buf.position(0);
						double_buf.putDouble(((Double)java_object).doubleValue());
						break;

					case 6:
					{
						Pattern			pattern = null;
						Matcher			matcher = null;

						// For a String or byte array value, trace type ids 41 to 56 take the
						// raw-bytes branch at the end. The other ids are parsed from text below
						// according to the interval patterns.
						if (trace_type_id != 41 && trace_type_id != 42 && trace_type_id != 43 && trace_type_id != 44 &&
							trace_type_id != 45 && trace_type_id != 46 && trace_type_id != 47 && trace_type_id != 48 &&
							trace_type_id != 49 && trace_type_id != 50 && trace_type_id != 51 && trace_type_id != 52 &&
							trace_type_id != 53 && trace_type_id != 54 &&	trace_type_id != 55 && trace_type_id != 56)
						{

							if (trace_type_id != 20 && trace_type_id != 22 && trace_type_id != 23 && 
								trace_type_id != 27 && trace_type_id != 30)
							{

								// Ids 21, 24 and 28 take the two-field branch, ids 20, 22, 23, 27
								// and 30 take the single-field branch, and the remaining ids are
								// tested one by one here.
								if (trace_type_id != 21 && trace_type_id != 24 && trace_type_id != 28)
								{
									if (trace_type_id == 25)
									{
										int 	micros = 0;
										// Accepts an optionally negative 1-4 digit leading field,
										// then two-digit hour and minute. For example, "-3 04:05"
										// gives -3, -4, -5 and micros 0, as 8 bytes in that order.
										pattern = Pattern.compile("^(-?\\d{1,4})\\ (\\d{2}):(\\d{2})$");
										matcher = pattern.matcher(((String)java_object).trim());

										if (matcher.matches())
										{
											// matches() already matched the whole string, and
											// reset then find repeats the match so the groups are
											// read from it.
											matcher.reset();
											matcher.find();
											short			day = Short.parseShort(matcher.group(1));
											short			hour = Short.parseShort(matcher.group(2));
											// The sign applies to the whole interval, so the
											// trailing fields are negated to match the leading
											// one.
											if (matcher.group(1).startsWith("-"))
												hour = (short)(-1 * hour);
											short			min = Short.parseShort(matcher.group(3));
											if (matcher.group(1).startsWith("-"))
												min = (short)(-1 * min);

											trace_param[i] = new byte[8];
											param_length[i] = 8;

											ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
											interval_buf.order(ByteOrder.LITTLE_ENDIAN);
											interval_buf.position(0);
											interval_buf.putShort(day);
											interval_buf.putShort(hour);
											interval_buf.putShort(min);
											interval_buf.putShort((short)micros);
										}else{
											return;
										}
									
									}else if (trace_type_id == 26){
										// Adds seconds with up to 6 fraction digits. "1
										// 02:03:04.5" gives micros 4500000 from "04.5" moved 6
										// places right, and the 10-byte buffer puts micros first,
										// then day, hour and minute.
										pattern = Pattern.compile("^(-?\\d{1,4})\\ (\\d{2}):(\\d{2}):(\\d{2}(\\.\\d{0,6}|))$");
										matcher = pattern.matcher(((String)java_object).trim());
										
										if (matcher.matches()){
											matcher.reset();
											matcher.find();
											short			day = Short.parseShort(matcher.group(1));
											short			hour = Short.parseShort(matcher.group(2));
											if (matcher.group(1).startsWith("-"))
												hour = (short)(-1 * hour);
											short			min = Short.parseShort(matcher.group(3));
											if (matcher.group(1).startsWith("-"))
												min = (short)(-1 * min);
											// movePointRight(6) turns the seconds text into whole
											// microseconds, so "59.999999" becomes 59999999, which
											// fits in an int.
											int 			micros = new BigDecimal(matcher.group(4)).movePointRight(6).intValue();
											if (matcher.group(1).startsWith("-"))
												micros = -1 * micros;

											trace_param[i] = new byte[10];
											param_length[i] = 10;

											ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
											interval_buf.order(ByteOrder.LITTLE_ENDIAN);
											interval_buf.position(0);
											interval_buf.putInt(micros);
											interval_buf.putShort(day);
											interval_buf.putShort(hour);
											interval_buf.putShort(min);
										}else{
											return;
										}

									}else if (trace_type_id == 29){
										// The leading field is followed by minutes and seconds.
										// "-1:02:03.25" gives -1, -2 and -3250000, written as two
										// shorts and then the int.
										pattern = Pattern.compile("^(-?\\d{1,4}):(\\d{2}):(\\d{2}(\\.\\d{0,6}|))$");
										matcher = pattern.matcher(((String)java_object).trim());

										if (matcher.matches()){
											matcher.reset();
											matcher.find();
											short			hour = Short.parseShort(matcher.group(1));
											short			min = Short.parseShort(matcher.group(2));
											if (matcher.group(1).startsWith("-"))
												min = (short)(-1 * min);
											int 			micros = new BigDecimal(matcher.group(3)).movePointRight(6).intValue();
											if (matcher.group(1).startsWith("-"))
												micros = -1 * micros;

											trace_param[i] = new byte[8];
											param_length[i] = 8;

											ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
											interval_buf.order(ByteOrder.LITTLE_ENDIAN);
											interval_buf.position(0);
											interval_buf.putShort(hour);
											interval_buf.putShort(min);
											interval_buf.putInt(micros);
										}else{
											return;
										}
	
									}else if (trace_type_id == 31){
										// Only a leading field and seconds remain. The 6-byte
										// layout puts the micros int first, then the short.
										pattern = Pattern.compile("^(-?\\d{1,4}):(\\d{2}(\\.\\d{0,6}|))$");
										matcher = pattern.matcher(((String)java_object).trim());

										if (matcher.matches()){
											matcher.reset();
											matcher.find();
											short			hour = Short.parseShort(matcher.group(1));
											int 			micros = new BigDecimal(matcher.group(2)).movePointRight(6).intValue();
											if (matcher.group(1).startsWith("-"))
												micros = -1 * micros;

											trace_param[i] = new byte[6];
											param_length[i] = 6;

											ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
											interval_buf.order(ByteOrder.LITTLE_ENDIAN);
											interval_buf.position(0);
											interval_buf.putInt(micros);
											interval_buf.putShort(hour);
										}else{
											return;
										}

									}else if (trace_type_id == 32){
										// Only seconds with an optional fraction. The whole part
										// is truncated toward zero: "-1.5" gives sec -1 and micros
										// -500000, while "2.25" gives sec 2 and micros 250000.
										pattern = Pattern.compile("^(-?\\d{1,4}(\\.\\d{0,6}|))$");
										matcher = pattern.matcher(((String)java_object).trim());

										if (matcher.matches()){
											matcher.reset();
											matcher.find();
											double			second = Double.parseDouble(matcher.group(1));
											short			sec = 0;
											int 			micros = 0;
											if (second > 0){
												sec = (short)second;
												micros = new BigDecimal(matcher.group(1)).subtract(new BigDecimal(sec)).movePointRight(6).intValue();
											}else{
												sec = (short)(-1 * (short)(-1.0 * second));
												micros = new BigDecimal(matcher.group(1)).subtract(new BigDecimal(sec)).movePointRight(6).intValue();
											}

											trace_param[i] = new byte[6];
											param_length[i] = 6;

											ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
											interval_buf.order(ByteOrder.LITTLE_ENDIAN);
											interval_buf.position(0);
											interval_buf.putInt(micros);
											interval_buf.putShort(sec);
										}else{
											return;
										}

									}
								}else{
								/* Two-field interval: leading field and a two-digit second field */
								short			year = 0;
								short			month = 0;

								if (trace_type_id == 21){
									// Each id has its own separator: a hyphen for 21, a space for
									// 24 and a colon for 28. "-2-03" with id 21 gives -2 and -3 as
									// two little-endian shorts.
									pattern = Pattern.compile("^(-?\\d{1,4})-(\\d{2})$");
								}else if (trace_type_id == 24){
									pattern = Pattern.compile("^(-?\\d{1,4})\\ (\\d{2})$");
								}else{
									pattern = Pattern.compile("^(-?\\d{1,4}):(\\d{2})$");
								}
								matcher = pattern.matcher(((String)java_object).trim());

								if (matcher.matches()){
									matcher.reset();
									if (matcher.find()){
										year = (short)Short.parseShort(matcher.group(1));
										month = (short)Short.parseShort(matcher.group(2));
										// The leading minus is carried onto the second field so
										// both parts share the interval's sign.
										if (matcher.group(1).startsWith("-"))
											month = (short)(-1 * month);
									}

									trace_param[i] = new byte[4];
									param_length[i] = 4;

									ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
									interval_buf.order(ByteOrder.LITTLE_ENDIAN);
									interval_buf.position(0);
									interval_buf.putShort(year);
									interval_buf.putShort(month);
								}else{
									return;
								}
								}

								}else{
								/* Single-field interval */
								pattern = Pattern.compile("^(-?\\d{1,4})$");
								matcher = pattern.matcher(((String)java_object).trim());

								if (matcher.matches()){
									short			year = 0;
									matcher.reset();
									if (matcher.find()){
										year = (short)Short.parseShort(matcher.group(1));
									}
									trace_param[i] = new byte[2];
									param_length[i] = 2;

									ByteBuffer	interval_buf = ByteBuffer.wrap(trace_param[i]);
									interval_buf.order(ByteOrder.LITTLE_ENDIAN);
									interval_buf.position(0);
									interval_buf.putShort(year);
								}else{
									return;
								}
								}

						}else	{
							//space is allocated by additional 2 chars for checking termination
							param_length[i] = ((byte[])java_object).length + 2;
							trace_param[i] = new byte[param_length[i]];
							System.arraycopy((byte[])java_object, 0, trace_param[i], 0, ((byte[])java_object).length);
							trace_param[i][param_length[i]-1] = 0;
							trace_param[i][param_length[i]-2] = 0;
						}
					}
						break;

					case 7:
						// Only trace type id 6 is encoded here. Other ids leave the slot null with
						// length 0.
						if (trace_type_id == 6)
						{
							// The pattern is applied to the value's toString(), so it must read as
							// year-month-day. Any other form abandons the whole write.
							Matcher date_matcher = Pattern.compile("^(\\d{1,4})-(\\d{1,2})-(\\d{1,2})$")
									.matcher(((Date)java_object).toString().trim());

							if (date_matcher.matches()){
								date_matcher.reset();
								date_matcher.find();
								short			year = Short.parseShort(date_matcher.group(1));
								short			month = Short.parseShort(date_matcher.group(2));
								short			day = Short.parseShort(date_matcher.group(3));

								// The packed int goes out as 4 little-endian bytes. A year before
								// 1900 gives a negative value.
								trace_param[i] = new byte[4];
								param_length[i] = 4;

								// DATE is encoded as (year - 1900) * 10000 + month * 100 + day
								int			calendar_date = (year - 1900)*10000 + month*100 + day;

								ByteBuffer	date_buf = ByteBuffer.wrap(trace_param[i]);
								date_buf.order(ByteOrder.LITTLE_ENDIAN);
								date_buf.position(0);
								date_buf.putInt(calendar_date);
							}else{
								return;
							}
						}
						break;

					case 8:
					{
						Date		time_value = (Date)java_object;
						Calendar	cal = Calendar.getInstance();
						cal.setTime(time_value);
						// Seconds and milliseconds are combined into microseconds. For example, 12
						// s and 345 ms give 12345000.
						int 		micros = cal.get(Calendar.SECOND) * 1000000 + cal.get(Calendar.MILLISECOND) * 1000;

						if (trace_type_id == 7)
						{
							// Id 7 uses 6 bytes: the micros int, then hour and minute as single
							// bytes.
							param_length[i] = 6;
							trace_param[i] = new byte[6];

							ByteBuffer	second_buf = ByteBuffer.wrap(trace_param[i]);
							second_buf.order(ByteOrder.LITTLE_ENDIAN);
							second_buf.position(0);
							second_buf.putInt(micros);
							second_buf.put((byte)cal.get(Calendar.HOUR_OF_DAY));
							second_buf.put((byte)cal.get(Calendar.MINUTE));
						}
						else if (trace_type_id == 8)
						{
							// Id 8 uses the same first 6 bytes, followed by the fixed bytes 16 and
							// 0, for 8 bytes in all.
							param_length[i] = 8;
							trace_param[i] = new byte[8];

							ByteBuffer	second_buf = ByteBuffer.wrap(trace_param[i]);
							second_buf.order(ByteOrder.LITTLE_ENDIAN);
							second_buf.position(0);
							second_buf.putInt(micros);
							second_buf.put((byte)cal.get(Calendar.HOUR_OF_DAY));
							second_buf.put((byte)cal.get(Calendar.MINUTE));
							second_buf.put((byte)16);
							second_buf.put((byte)0);
						}
					}
						break;

					case 9:
					{
						// Casts the value to java.sql.Timestamp so getNanos() can supply
						// sub-millisecond precision, which Calendar alone drops.
						java.sql.Timestamp	ts = (java.sql.Timestamp)java_object;
						Calendar			cal = Calendar.getInstance();
						cal.setTime(ts);

						if (trace_type_id == 9)
						{
							int 		micros = cal.get(Calendar.SECOND) * 1000000 + ts.getNanos() / 1000;
							param_length[i] = 10;
							trace_param[i] = new byte[10];

							ByteBuffer	timestamp_buf = ByteBuffer.wrap(trace_param[i]);
							timestamp_buf.order(ByteOrder.LITTLE_ENDIAN);
							timestamp_buf.position(0);
							timestamp_buf.putInt(micros);
							timestamp_buf.putShort((short)cal.get(Calendar.YEAR));
							// Calendar.MONTH counts from 0, so 1 is added to send months as 1-12.
							timestamp_buf.put((byte)(cal.get(Calendar.MONTH) + 1));
							timestamp_buf.put((byte)cal.get(Calendar.DAY_OF_MONTH));
							timestamp_buf.put((byte)cal.get(Calendar.HOUR_OF_DAY));
							timestamp_buf.put((byte)cal.get(Calendar.MINUTE));
						}
						else if (trace_type_id == 10)
						{
							// Id 10 repeats the id 9 layout and appends the fixed bytes 16 and 0,
							// giving 12 bytes instead of 10.
							int 		micros = cal.get(Calendar.SECOND) * 1000000 + ts.getNanos() / 1000;
							param_length[i] = 12;
							trace_param[i] = new byte[12];

							ByteBuffer	timestamp_buf = ByteBuffer.wrap(trace_param[i]);
							timestamp_buf.order(ByteOrder.LITTLE_ENDIAN);
							timestamp_buf.position(0);
							timestamp_buf.putInt(micros);
							timestamp_buf.putShort((short)cal.get(Calendar.YEAR));
							timestamp_buf.put((byte)(cal.get(Calendar.MONTH) + 1));
							timestamp_buf.put((byte)cal.get(Calendar.DAY_OF_MONTH));
							timestamp_buf.put((byte)cal.get(Calendar.HOUR_OF_DAY));
							timestamp_buf.put((byte)cal.get(Calendar.MINUTE));
							timestamp_buf.put((byte)16);
							timestamp_buf.put((byte)0);
						}
						else
						{
							// Any other trace id for a timestamp is sent as null with length 0,
							// the same as the array defaults.
							param_length[i] = 0;
							trace_param[i] = null;
						}
					}
						break;

					case 10:
						if (trace_type_id == 13)
						{

							// The 4-byte length prefix counts itself. For example, a 6-byte array
							// gives 10, so 10,0,0,0 is followed by the 6 bytes.
							param_length[i] = 4 + ((byte[])java_object).length;
							trace_param[i] = new byte[param_length[i]];

							ByteBuffer	array_buf = ByteBuffer.wrap(trace_param[i]);
							array_buf.order(ByteOrder.LITTLE_ENDIAN);
							array_buf.position(0);
							array_buf.putInt(param_length[i]);
							array_buf.put((byte[])java_object);
						}
						else if (trace_type_id == 14)
						{
							param_length[i] = ((byte[])java_object).length;
							// Id 14 passes the caller's array itself, not a copy, with no prefix.
							trace_param[i] = (byte[])java_object;
						}
						break;
					
					case 12:
						if (trace_type_id != 17){
							break;
						}

						// A Long becomes 8 little-endian bytes.
						trace_param[i] = new byte[8];
						param_length[i] = 8;

						ByteBuffer	long_buf = ByteBuffer.wrap(trace_param[i]);
						long_buf.order(ByteOrder.LITTLE_ENDIAN);
						long_buf.position(0);
						long_buf.putLong(((Long)java_object).longValue());
						break;

					default: 
							return;
				}/* switch (java_type_id) */
			}/* if (java_object == null) */
		}/* if (obj == null) */

	}/* end of for-loop */

	// Reached only when every entry was handled without an early return. All encoded slots are
	// sent in one call with the count taken from the input length.
	fnc.FNC_Trace_Write_DL_V(trace_count, trace_param, param_length);
	return;
}

public static void traceWrite(Object[] trace_objs)
{
	// Each static call builds its own DbsInfo, so the local or remote path is decided at call
	// time.
	new DbsInfo().traceWritex(trace_objs);
}

protected void traceWritex(Object[] trace_objs)
{
	// A null array is ignored without a log line or a remote call.
	if (trace_objs == null) {
		return;
	}
	if (Loader.debug) Loader.log("enter traceWrite(): " + trace_objs.length);

	/* 
	* Check whether fnc is null
	*/
	if (fnc != null)
	{
		// The local path encodes and writes synchronously, and any exception from the encoding
		// propagates to the caller.
		FNC_Trace_Write_local(trace_objs);
		return;
	} else {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			// The remote path sends the TraceObj array through Java serialization instead of the
			// byte encoding above, so its elements must be serializable.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(trace_objs);
			oos.flush();
			oos.close();
			baos.close();

			// The payload is the op byte followed by the serialized bytes. For example, 200
			// serialized bytes give a 201-byte request.
			byte[] func_and_args = new byte[baos.size() + 1];
			func_and_args[0] = (new Integer(Parcel.FNC_OP.FNC_Trace_Write_OP.ordinal())).byteValue();

			byte[] b = baos.toByteArray();
        	    	for (int i=0; i<b.length;i++) {
                    		func_and_args[1 + i] = b[i];
	            	}
			new FNCcall().wrapper_FNC_function(func_and_args);
		}catch(Exception e){
			// Failures are logged regardless of debug mode and not rethrown, so callers see no
			// error.
			Loader.log(e);
		}
		return;
	}

}

protected void traceWritex(String stringtowrite)
{
	try{
		Object obj[] = new Object[1];
		// A single string is wrapped as a TraceObj with trace type id 41 and goes through the
		// static traceWrite, which creates another DbsInfo rather than reusing this one.
		obj[0] = (Object) (new TraceObj( (String)stringtowrite, 41));
		traceWrite(obj);
	}catch (Exception e){
	}
}

public static void traceWrite(String stringtowrite)
{
	// Any exception on this path is swallowed inside traceWritex(String), so nothing signals a
	// failed write.
	new DbsInfo().traceWritex(stringtowrite);
}
/* End of JFNC_DbsInfo Class Function Implementation */
}

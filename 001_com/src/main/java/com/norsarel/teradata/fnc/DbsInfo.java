/*
 * Gives code running inside a Teradata Java function access to session facts (user account, name,
 * id, statement, host, session and request numbers, trace string) and lets it write trace entries.
 * Each public static entry point builds a fresh DbsInfo, whose constructor picks one of two paths.
 * In hybrid mode it reads the values directly from the thread's FNCSecInt and decodes raw buffers
 * according to the frame's character type. Otherwise it sends a one-byte operation code,
 * optionally followed by serialized data, through FNCcall and casts the reply. Trace writes are
 * encoded locally into little-endian byte buffers in hybrid mode, or Java-serialized as a whole
 * array otherwise.
 */
package com.norsarel.teradata.fnc;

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

/**
 * Holds no state except the interface chosen at construction, so instances are short-lived and are
 * created anew for every static call.
 */
public class DbsInfo {
	/**
	 * Non-null only in hybrid mode; every getter branches on this field to choose direct reads or
	 * the FNCcall round trip.
	 */
	private FNCSecInt fnc = null;

	/**
	 * The hybrid flag and the per-thread interface are read on each construction, so a DbsInfo
	 * must be created on the thread that runs the function.
	 */
	public DbsInfo() {
		if (JServer.on_hybrid == true) {
			fnc = ServerThread.getThreadFNCSecInt();
		} else {
			fnc = null;
		}
	}

	/**
	 * Returns null when the account is empty, the character type is unknown, or the hybrid read
	 * fails.
	 */
	public static String getUserAccount() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getUserAccountx();
	}

	/**
	 * Element 0 of the FNC_DbsInfo result holds the account bytes, zero-terminated or filling the
	 * whole field.
	 */
	protected String getUserAccountx() {
		if (fnc != null) {
			try {
				// Returns Object [] containing results
				Object[] o = fnc.FNC_DbsInfo();
				byte[] b = (byte[]) o[0];
				// check chartype
				if (fnc.udf.getEVLOpnFrameOp_chartype() == 1) { // LATIN
					// Finds the terminator within at most 30 bytes; if none is found, all 30 bytes
					// are taken.
					int i = 0;
					for (; i < 30; i++) {
						if (b[i] == 0) {
							break;
						}
					}
					String s;
					// A leading zero byte means an empty account, reported as null rather than as
					// an empty string.
					if (i == 0) {
						return null;
					} else {
						// Latin bytes are first widened to UTF-16LE bytes, then decoded, so both
						// character types end in the same decoding step.
						byte[] c = TeraTranslate.LatinToUnicode(b, 0, i);
						s = new String(c, "UTF-16LE");
						if (Loader.debug) {
							Loader.log("JFNC_DbsInfo.UserAccount : " + s);
						}
						return s;
					}
				} else if (fnc.udf.getEVLOpnFrameOp_chartype() == 2) { // UNICODE
					// Steps by two bytes over at most 60 bytes and stops on a 00 00 code unit; for
					// example, 41 00 42 00 00 00 gives i = 4 and the string "AB".
					int i = 0;
					for (; i < 60; i = i + 2) {
						if ((b[i] == 0) && (b[i + 1] == 0)) {
							break;
						}
					}
					String s;
					if (i == 0) {
						return null;
					} else {
						s = new String(b, 0, i, "UTF-16LE");
						if (Loader.debug) {
							Loader.log("JFNC_DbsInfo.UserAccount : " + s);
						}
						return s;

					}
				} else {
					if (Loader.debug) {
						Loader.log("JFNC_DbsInfo.UserAccount : null ");
					}
					return null;
				}
			} catch (Exception e) {
				if (Loader.debug) {
					Loader.log("JFNC_DbsInfo.UserAccount : Excption = "
							+ e.getMessage());
				}
				return null;
			}

		} else {
			// The request is a single byte holding the operation's ordinal, and the reply is
			// expected to already be a String.
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_UserAccount_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			String result = (String) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getUserAccount: (" + result + ")");
			}
			return result;
		}
	}

	public static String getUserName() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getUserNamex();
	}

	/**
	 * Same decoding as the account getter, but it reads element 1 of the FNC_DbsInfo result.
	 */
	protected String getUserNamex() {
		if (fnc != null) {
			try {
				// Returns Object [] containing results
				Object[] o = fnc.FNC_DbsInfo();
				byte[] b = (byte[]) o[1];
				// check chartype
				if (fnc.udf.getEVLOpnFrameOp_chartype() == 1) { // LATIN
					int i = 0;
					for (; i < 30; i++) {
						if (b[i] == 0) {
							break;
						}
					}
					String s;
					if (i == 0) {
						return null;
					} else {
						byte[] c = TeraTranslate.LatinToUnicode(b, 0, i);
						s = new String(c, "UTF-16LE");
						if (Loader.debug) {
							Loader.log("JFNC_DbsInfo.UserName : " + s);
						}
						return s;
					}
				} else if (fnc.udf.getEVLOpnFrameOp_chartype() == 2) { // UNICODE
					int i = 0;
					for (; i < 60; i = i + 2) {
						if ((b[i] == 0) && (b[i + 1] == 0)) {
							break;
						}
					}
					String s;
					if (i == 0) {
						return null;
					} else {
						s = new String(b, 0, i, "UTF-16LE");
						if (Loader.debug) {
							Loader.log("JFNC_DbsInfo.UserName : " + s);
						}
						return s;

					}
				} else {
					if (Loader.debug) {
						Loader.log("JFNC_DbsInfo.UserName : null ");
					}
					return null;
				}
			} catch (Exception e) {
				if (Loader.debug) {
					Loader.log("JFNC_DbsInfo.UserName : Excption = "
							+ e.getMessage());
				}
				return null;
			}

		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_UserName_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			String result = (String) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getUserName: (" + result + ")");
			}
			return result;
		}
	}

	public static long getUserId() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getUserIdx();
	}

	/**
	 * Unlike the string getters, this path has no try block, so a failed read or a non-Integer
	 * element 2 propagates to the caller.
	 */
	protected long getUserIdx() {
		if (fnc != null) {
			// The int in element 2 is widened to long on return, so negative ids stay negative.
			Object[] o = fnc.FNC_DbsInfo();
			if (Loader.debug) {
				Loader.log("JFNC_DbsInfo.UserId : userid = "
						+ ((Integer) o[2]).intValue());
			}
			return ((Integer) o[2]).intValue();
		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_UserId_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			// Non-hybrid replies for numeric ops arrive as an int array whose first element
			// carries the value.
			int[] result = (int[]) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getUserId: " + result[0]);
			}
			return result[0];
		}
	}

	public static short getStatementNo() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getStatementNox();
	}

	/**
	 * Element 3 is expected to be a boxed Short; the FNCcall reply is an int that is narrowed to
	 * short, so values outside the short range wrap.
	 */
	protected short getStatementNox() {
		if (fnc != null) {
			Object[] o = fnc.FNC_DbsInfo();
			if (Loader.debug) {
				Loader.log("JFNC_DbsInfo.StatementNo : "
						+ ((Short) o[3]).shortValue());
			}
			return ((Short) o[3]).shortValue();
		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_StatementNo_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			int[] result = (int[]) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getStatementNo: " + result[0]);
			}
			return (short) result[0];
		}
	}

	public static short getHost() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getHostx();
	}

	/**
	 * Reads element 4 as a Short, with the same narrowing of the int reply on the FNCcall path.
	 */
	protected short getHostx() {
		if (fnc != null) {
			Object[] o = fnc.FNC_DbsInfo();
			if (Loader.debug) {
				Loader.log("JFNC_DbsInfo.Host : "
						+ ((Short) o[4]).shortValue());
			}
			return ((Short) o[4]).shortValue();
		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_Host_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			int[] result = (int[]) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getHost: " + result[0]);
			}
			return (short) result[0];
		}
	}

	public static long getSessionNo() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getSessionNox();
	}

	/**
	 * Reads element 5 as an Integer and widens it to long.
	 */
	protected long getSessionNox() {
		if (fnc != null) {
			Object[] o = fnc.FNC_DbsInfo();
			if (Loader.debug) {
				Loader.log("JFNC_DbsInfo.SessionNo : "
						+ ((Integer) o[5]).intValue());
			}
			return ((Integer) o[5]).intValue();
		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_SessionNo_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			int[] result = (int[]) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getSessionNo: " + result[0]);
			}
			return result[0];
		}
	}

	public static long getRequestNo() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getRequestNox();
	}

	/**
	 * Reads element 6 as an Integer and widens it to long.
	 */
	protected long getRequestNox() {
		if (fnc != null) {
			Object[] o = fnc.FNC_DbsInfo();
			if (Loader.debug) {
				Loader.log("JFNC_DbsInfo.RequestNo : "
						+ ((Integer) o[6]).intValue());
			}
			return ((Integer) o[6]).intValue();
		} else {
			byte[] args = new byte[1];
			Parcel.FNC_OP op = Parcel.FNC_OP.FNC_RequestNo_OP;
			args[0] = new Integer(op.ordinal()).byteValue();
			FNCcall FNCcall_obj = new FNCcall();
			int[] result = (int[]) FNCcall_obj.wrapper_FNC_function(args);
			if (Loader.debug) {
				Loader.log("getRequestNo: " + result[0]);
			}
			return result[0];
		}
	}

	public static String getTraceString() {
		DbsInfo DbsInfo_obj = new DbsInfo();
		return DbsInfo_obj.getTraceStringx();
	}

	/**
	 * Both paths catch exceptions and return null, so callers only ever see a string or null.
	 */
	protected String getTraceStringx() {
		if (fnc != null) {
			try {
				// The trace string comes from its own call rather than from the FNC_DbsInfo array,
				// so it uses a larger 514-byte scan limit.
				byte b[] = fnc.FNC_Trace_String_V();
				if (b == null) {
					if (Loader.debug) {
						Loader.log("JFNC_DbsInfo.TraceString : "
								+ "FNC_Trace_String_V returns null");
					}
					return null;
				}
				String s = null;
				// If the character type is neither 2 nor 1, s stays null and that null is
				// returned.
				short chartype = fnc.udf.getEVLOpnFrameOp_chartype();
				if (chartype == 2) { // Unicode
					int i = 0;
					// Scans in two-byte steps up to 514 bytes for a 00 00 pair; without one, all
					// 514 bytes are decoded.
					for (; i < 514; i = i + 2) {
						if ((b[i] == 0) && (b[i + 1] == 0)) {
							break;
						}
					}
					if (i == 0) {
						s = null;
					} else {
						s = new String(b, 0, i, "UTF-16LE");
					}
				} else if (chartype == 1) { // Latin
					int i = 0;
					// In Latin, a single zero byte ends the string within the first 514 bytes.
					for (; i < 514; i++) {
						if (b[i] == 0) {
							break;
						}
					}
					if (i == 0) {
						s = null;
					} else {
						byte[] c = TeraTranslate.LatinToUnicode(b, 0, i);
						s = new String(c, "UTF-16LE");
					}
				}
				if (Loader.debug) {
					Loader.log("JFNC_DbsInfo.TraceString :" + s);
				}
				return s;
			} catch (Exception e) {
				if (Loader.debug) {
					Loader.log("JFNC_DbsInfo.TraceString : Exception = "
							+ e.getMessage());
				}
				return null;
			}
		} else {
			try {
				byte[] args = new byte[1];
				Parcel.FNC_OP op = Parcel.FNC_OP.FNC_Trace_String_OP;
				args[0] = new Integer(op.ordinal()).byteValue();
				FNCcall FNCcall_obj = new FNCcall();
				String result = (String) FNCcall_obj.wrapper_FNC_function(args);
				if (Loader.debug) {
					Loader.log("getTraceString: (" + result + ")");
				}
				return result;
			} catch (Exception e) {
				if (Loader.debug) {
					Loader.log("getTraceString failed "
							+ e.getClass().getName());
				}
				return null;
			}
		}
	}

	/**
	 * Builds two parallel arrays indexed like the input: dataa holds each entry's encoded bytes
	 * and a holds the length reported for it. Entries that are null, or whose Java type id and
	 * trace type id do not pair up, keep the array defaults of null and 0. Every multi-byte field
	 * is written little-endian. Any unparseable interval or date string, or an unknown Java type
	 * id, returns from the method before FNC_Trace_Write_DL_V, so nothing from the whole batch is
	 * written.
	 */
	private void FNC_Trace_Write_local(Object[] objecta) {
		int p, i;
		byte[][] dataa;
		int a[];
		int numberTraceObj = objecta.length;
		dataa = new byte[numberTraceObj][];

		a = new int[numberTraceObj];
		for (i = 0; i < numberTraceObj; i++) {
			TraceObj traceObj = (TraceObj) objecta[i];
			// A null slot is still counted in numberTraceObj, so the write call receives an entry
			// with null data and length 0.
			if (traceObj == null){
				dataa[i] = null;
				a[i] = 0;
            } else {
			Object traceObject;
			int traceObjectJavaTypeID;
			int traceObjectTraceTypeID;
			traceObject = traceObj.getTraceObjObject();
			traceObjectJavaTypeID = traceObj.getTraceObjectJavaTypeID();
			traceObjectTraceTypeID = traceObj.getTraceObjectTraceTypeID();
			if (traceObject == null) {
				dataa[i] = null;
				a[i] = 0;
			} else {
				switch (traceObjectJavaTypeID) {
				case 2: {
					if (traceObjectTraceTypeID == 2) { // Integer
						dataa[i] = new byte[4];
						a[i] = 4;
						// Java int becomes four little-endian bytes; for example, 1 is written as
						// 01 00 00 00.
						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(((Integer) traceObject).intValue());
					}
					break;
				}
				case 3: {
					if (traceObjectTraceTypeID == 3) { // Byte
						dataa[i] = new byte[1];
						a[i] = 1;
						// the byte is passed on unchanged
							dataa[i][0] = ((Byte)traceObject).byteValue();
					}
					break;
				}
				case 4: {
					if (traceObjectTraceTypeID == 4) { // Short
						dataa[i] = new byte[2];
						a[i] = 2;
						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putShort(((Short)traceObject).shortValue());
					}
					break;
				}
				case 5: {
					// The same 8-byte double encoding is used for three trace type ids.
					if ((traceObjectTraceTypeID == 5)
							|| (traceObjectTraceTypeID == 12)
							|| (traceObjectTraceTypeID == 11)) { // Double
						
						dataa[i] = new byte[8];
						a[i] = 8;
						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putDouble(((Double)traceObject).doubleValue());
					}
					break;
				}
				case 6: {
					if ((traceObjectTraceTypeID == 41)
						|| (traceObjectTraceTypeID == 42)
                                                || (traceObjectTraceTypeID == 43)
                                                || (traceObjectTraceTypeID == 44)
                                                || (traceObjectTraceTypeID == 45)
						|| (traceObjectTraceTypeID == 46)
						|| (traceObjectTraceTypeID == 47)
                                                || (traceObjectTraceTypeID == 48)
                                                || (traceObjectTraceTypeID == 49)
                                                || (traceObjectTraceTypeID == 50)
                                                || (traceObjectTraceTypeID == 51)
                                                || (traceObjectTraceTypeID == 52)
                                                || (traceObjectTraceTypeID == 53)
                                                || (traceObjectTraceTypeID == 54)
                                                || (traceObjectTraceTypeID == 55)
                                                || (traceObjectTraceTypeID == 56)) {
						// character data: copy the bytes and append two
						// zero bytes as terminator
						dataa[i] = new byte[((byte[]) traceObject).length + 2];
						a[i] = dataa[i].length;
						System.arraycopy((byte[]) traceObject, 0,
								(byte[]) dataa[i], 0,
								((byte[]) traceObject).length);
						dataa[i][a[i] - 1] = 0;
						dataa[i][a[i] - 2] = 0;

					} else if ((traceObjectTraceTypeID == 20)
							|| (traceObjectTraceTypeID == 22)
							|| (traceObjectTraceTypeID == 23)
							|| (traceObjectTraceTypeID == 27)
							|| (traceObjectTraceTypeID == 30)) {
						// single signed field, e.g. "-12"
						Pattern intervalYearPtrn = Pattern
								.compile("^(-?\\d{1,4})$");
						Matcher intervalYearMatcher = intervalYearPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalYearMatcher.matches();
						if (matchFound) {
							// matches() already consumed the input, so the matcher is reset and
							// find() re-scans to expose the groups; it succeeds whenever matches()
							// did.
							intervalYearMatcher.reset();
							boolean result = intervalYearMatcher.find();
							if (result) {
								short year = Short.parseShort(intervalYearMatcher.group(1));

								dataa[i] = new byte[2];
								a[i] = 2;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								buf.putShort(year);
							} else {
								return;
							}
						} else {
							return;
						}
					} else if ((traceObjectTraceTypeID == 21)
							|| (traceObjectTraceTypeID == 24)
							|| (traceObjectTraceTypeID == 28)) {
						// two fields, separated by '-', ' ' or ':'

						Pattern intervalYearMonthPtrn;
						// The trace type id decides the separator: 21 uses '-', 24 uses a space,
						// and 28 uses ':'.
						if (traceObjectTraceTypeID == 21) {
							intervalYearMonthPtrn = Pattern
									.compile("^(-?\\d{1,4})-(\\d{2})$");
						} else if (traceObjectTraceTypeID == 24) {
							intervalYearMonthPtrn = Pattern
									.compile("^(-?\\d{1,4})\\ (\\d{2})$");
						} else {
							intervalYearMonthPtrn = Pattern
									.compile("^(-?\\d{1,4}):(\\d{2})$");
						}
						Matcher intervalYearMonthMatcher = intervalYearMonthPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalYearMonthMatcher.matches();
						if (matchFound) {
							intervalYearMonthMatcher.reset();
							boolean result = intervalYearMonthMatcher.find();
							if (result) {
								short year = Short.parseShort(intervalYearMonthMatcher.group(1));
								short month = Short.parseShort(intervalYearMonthMatcher.group(2));
								// Only the first field carries a sign, so it is copied onto the
								// second; "-3-05" becomes -3 and -5. The test uses the text, not
								// the value, so "-0-05" also gives month -5.
								if (intervalYearMonthMatcher.group(1).startsWith("-"))
									month = (short) (-1 * month);

								dataa[i] = new byte[4];
								a[i] = 4;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								buf.putShort(year);
								buf.putShort(month);
							} else {
								return;
							}

						} else {
							return;
						}
					} else if (traceObjectTraceTypeID == 25) {
						// days hours:minutes
						Pattern intervalDayToHourPtrn = Pattern
								.compile("^(-?\\d{1,4})\\ (\\d{2}):(\\d{2})$");
						Matcher intervalDayToHourMatcher = intervalDayToHourPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalDayToHourMatcher.matches();
						if (matchFound) {
							intervalDayToHourMatcher.reset();
							boolean result = intervalDayToHourMatcher.find();
							if (result) {
								short days = Short.parseShort(intervalDayToHourMatcher.group(1));
								short hours = Short.parseShort(intervalDayToHourMatcher.group(2));
								if (intervalDayToHourMatcher.group(1).startsWith("-"))
									hours = (short) (-1 * hours);
								short minutes = Short.parseShort(intervalDayToHourMatcher.group(3));
								if (intervalDayToHourMatcher.group(1).startsWith("-"))
									minutes = (short) (-1 * minutes);

								// Days, hours and minutes take two bytes each, followed by a zero
								// short that pads to 8; for example, "-2 03:04" becomes -2, -3,
								// -4, 0.
								dataa[i] = new byte[8];
								a[i] = 8;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								buf.putShort(days);
								buf.putShort(hours);
								buf.putShort(minutes);
								buf.putShort((short) 0);
							} else {
								return;
							}
						} else {
							return;
						}

					} else if (traceObjectTraceTypeID == 26) {
						// days hours:minutes:seconds[.fraction]
						Pattern intervalDayToSecondPtrn = Pattern
								.compile("^(-?\\d{1,4})\\ (\\d{2}):(\\d{2}):(\\d{2}(\\.\\d{0,6}|))$");
						Matcher intervalDayToSecondMatcher = intervalDayToSecondPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalDayToSecondMatcher
								.matches();
						if (matchFound) {
							intervalDayToSecondMatcher.reset();
							boolean result = intervalDayToSecondMatcher.find();
							if (result) {
								short days = Short.parseShort(intervalDayToSecondMatcher.group(1));
								short hours = Short.parseShort(intervalDayToSecondMatcher.group(2));
								if (intervalDayToSecondMatcher.group(1).startsWith("-"))
									hours = (short) (-1 * hours);
								short minutes = Short.parseShort(intervalDayToSecondMatcher.group(3));
								if (intervalDayToSecondMatcher.group(1).startsWith("-"))
									minutes = (short) (-1 * minutes);
								// Moving the decimal point six places yields microseconds; for
								// example, "07.5" gives 7500000. Digits beyond the sixth are not
								// possible because of the pattern.
								int seconds = new BigDecimal(intervalDayToSecondMatcher.group(4)).movePointRight(6).intValue();
								if (intervalDayToSecondMatcher.group(1).startsWith("-"))
									seconds = -1 * seconds;

								dataa[i] = new byte[10];
								a[i] = 10;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								// In this layout the microsecond int comes first, followed by
								// days, hours and minutes, for 10 bytes.
								buf.putInt(seconds);
								buf.putShort(days);
								buf.putShort(hours);
								buf.putShort(minutes);
							} else {
								return;
							}
						} else {
							return;
						}
					} else if (traceObjectTraceTypeID == 29) {
						// hours:minutes:seconds[.fraction]
						Pattern intervalHourToSecondPtrn = Pattern
								.compile("^(-?\\d{1,4}):(\\d{2}):(\\d{2}(\\.\\d{0,6}|))$");
						Matcher intervalHourToSecondMatcher = intervalHourToSecondPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalHourToSecondMatcher
								.matches();
						if (matchFound) {
							intervalHourToSecondMatcher.reset();
							boolean result = intervalHourToSecondMatcher.find();
							if (result) {
								short hours = Short.parseShort(intervalHourToSecondMatcher.group(1));
								short minutes = Short.parseShort(intervalHourToSecondMatcher.group(2));
								if (intervalHourToSecondMatcher.group(1).startsWith("-"))
									minutes = (short) (-1 * minutes);
								// Group 3 holds the seconds here because this form has no day
								// field; "12.000001" gives 12000001.
								int seconds = new BigDecimal(intervalHourToSecondMatcher.group(3)).movePointRight(6).intValue();
								if (intervalHourToSecondMatcher.group(1).startsWith("-"))
									seconds = -1 * seconds;

								dataa[i] = new byte[8];
								a[i] = 8;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								// Unlike the day-to-second layout, the shorts come first and the
								// int of microseconds is last.
								buf.putShort(hours);
								buf.putShort(minutes);
								buf.putInt(seconds);
							} else {
								return;
							}
						} else {
							return;
						}

					} else if (traceObjectTraceTypeID == 31) {
						// minutes:seconds[.fraction]

						Pattern intervalMinuteToSecondPtrn = Pattern
								.compile("^(-?\\d{1,4}):(\\d{2}(\\.\\d{0,6}|))$");
						Matcher intervalMinuteToSecondMatcher = intervalMinuteToSecondPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalMinuteToSecondMatcher
								.matches();
						if (matchFound) {
							intervalMinuteToSecondMatcher.reset();
							boolean result = intervalMinuteToSecondMatcher
									.find();
							if (result) {
								short minutes = Short.parseShort(intervalMinuteToSecondMatcher.group(1));
								// Minutes stay unsigned in the text, and the minus sign moves only
								// onto the microsecond value, which is written first.
								int seconds = new BigDecimal(intervalMinuteToSecondMatcher.group(2)).movePointRight(6).intValue();
								if (intervalMinuteToSecondMatcher.group(1).startsWith("-"))
									seconds = -1 * seconds;

								dataa[i] = new byte[6];
								a[i] = 6;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								buf.putInt(seconds);
								buf.putShort(minutes);
							} else {
								return;
							}
						} else {
							return;
						}
					} else if (traceObjectTraceTypeID == 32) {
						// seconds[.fraction]

						Pattern intervalSecondPtrn = Pattern.compile("^(-?\\d{1,4}(\\.\\d{0,6}|))$");
						Matcher intervalSecondMatcher = intervalSecondPtrn
								.matcher(((String) traceObject).trim());
						boolean matchFound = intervalSecondMatcher.matches();
						if (matchFound) {
							intervalSecondMatcher.reset();
							boolean result = intervalSecondMatcher.find();
							if (result) {
								// The whole and fractional parts are split; "3.5" gives seconds 3
								// and micro_seconds 500000, while "-1.25" gives seconds -1 and
								// micro_seconds -250000, so both parts carry the sign.
								double temp_seconds = Double.parseDouble(intervalSecondMatcher.group(1));
								short seconds;
								int micro_seconds;
								if (temp_seconds > 0) {
									seconds = (short) (int) temp_seconds;
									micro_seconds = new BigDecimal(intervalSecondMatcher.group(1)).subtract(new BigDecimal(seconds)).movePointRight(6).intValue();
								} else {
									// Negative values are truncated toward zero through their
									// absolute value; zero also takes this branch and gives 0 and
									// 0.
									seconds = (short) (-1 * ((short) (int) (-1.0 * temp_seconds)));
									micro_seconds = new BigDecimal(intervalSecondMatcher.group(1)).subtract(new BigDecimal(seconds)).movePointRight(6).intValue();
								}

								dataa[i] = new byte[6];
								a[i] = 6;
								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								// The micro part goes first as an int, then the whole seconds as a
								// short, for 6 bytes.
								buf.putInt(micro_seconds);
								buf.putShort(seconds);
							} else {
								return;
							}
						} else {
							return;
						}
					}
					break;
				}
				case 7: {
					if (traceObjectTraceTypeID == 6) { // Date
						Pattern datePtrn = Pattern
								.compile("^(\\d{1,4})-(\\d{1,2})-(\\d{1,2})$");
						// The date is matched through its toString text, so only values whose text
						// is digits in year-month-day order are encoded; any other text returns
						// without writing.
						Matcher dateMatcher = datePtrn.matcher(((Date) traceObject).toString().trim());
						boolean matchFound = dateMatcher.matches();
						if (matchFound) {
							dateMatcher.reset();
							boolean result = dateMatcher.find();
							if (result) {
								short year = Short.parseShort(dateMatcher.group(1));
								short month = Short.parseShort(dateMatcher.group(2));
								short day = Short.parseShort(dateMatcher.group(3));

								dataa[i] = new byte[4];
								a[i] = 4;

								// Packs the date as 10000 times (year minus 1900), plus 100 times
								// month, plus day, so years before 1900 give negative values.
								int tdDate = 10000 * (year - 1900) + 100
										* month + day;

								ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
								buf.order(ByteOrder.LITTLE_ENDIAN);
								buf.position(0);
								buf.putInt(tdDate);
							} else {
								return;
							}
						} else {
							return;
						}
					}
					break;
				}
				case 8: {
					Date t = (Date) traceObject;
					// Calendar.getInstance uses the default time zone, so the hour and minute
					// fields follow the JVM's zone.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(t);
					// Seconds and milliseconds are combined into microseconds; for example, 5 s
					// and 250 ms give 5250000.
					int seconds = 1000000 * calendar.get(Calendar.SECOND)
							+ 1000 * calendar.get(Calendar.MILLISECOND);
					if (traceObjectTraceTypeID == 7) { // Time
						a[i] = 6;
						dataa[i] = new byte[6];

						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(seconds); // 4 bytes
						buf.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
						buf.put((byte) (calendar.get(Calendar.MINUTE)));
					} else if (traceObjectTraceTypeID == 8) { // Time with TZ
						a[i] = 8;
						dataa[i] = new byte[8];

						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(seconds); // 4 bytes

						buf.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
						buf.put((byte) (calendar.get(Calendar.MINUTE)));

						// The two trailing bytes are constants that extend the 6-byte time layout
						// to 8 bytes.
						buf.put((byte) 16);
						buf.put((byte) 0);
					}
					break;
				}
				case 9: {
					java.sql.Timestamp ts = (java.sql.Timestamp) traceObject;
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(ts);
					if (traceObjectTraceTypeID == 9) { // Timestamp
						// Convert year, month, day, hour and minutes into TD
						// date format
						int seconds = 1000000
								* calendar.get(Calendar.SECOND)
								+ ts.getNanos() / 1000;

						a[i] = 10;
						dataa[i] = new byte[10];

						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(seconds);
						buf.putShort((short) (calendar.get(Calendar.YEAR)));
						// Calendar months start at 0, so 1 is added to store January as 1.
						buf.put((byte) (calendar.get(Calendar.MONTH) + 1));
						buf.put((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
						buf.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
						buf.put((byte) (calendar.get(Calendar.MINUTE)));
					} else if (traceObjectTraceTypeID == 10) {// Timestamp
						// with TZ
						int seconds = 1000000
								* calendar.get(Calendar.SECOND)
								+ ts.getNanos() / 1000;

						a[i] = 12;
						dataa[i] = new byte[12];

						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(seconds);
						buf.putShort((short) (calendar.get(Calendar.YEAR)));
						buf.put((byte) (calendar.get(Calendar.MONTH) + 1));
						buf.put((byte) (calendar.get(Calendar.DAY_OF_MONTH)));
						buf.put((byte) (calendar.get(Calendar.HOUR_OF_DAY)));
						buf.put((byte) (calendar.get(Calendar.MINUTE)));

						// Adds the same two constant bytes used for time with zone, which grows
						// the timestamp to 12 bytes.
						buf.put((byte) 16);
						buf.put((byte) 0);
					} else {
						// Unknown trace type ids for a timestamp are sent explicitly as empty
						// entries.
						a[i] = 0;
						dataa[i] = null;
					}
					break;
				}
				case 10: {
					if (traceObjectTraceTypeID == 13) { // ByteArray
						// The length, including the 4-byte prefix, is also written as the prefix;
						// for example, a 3-byte array gives a[i] = 7 and a prefix of 7.
						a[i] = 4 + ((byte[]) traceObject).length;
						dataa[i] = new byte[a[i]];
						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						buf.putInt(a[i]); // 4 bytes
						buf.put((byte[]) traceObject);
					} else if (traceObjectTraceTypeID == 14) { // ByteString
						a[i] = ((byte[]) traceObject).length;
						// The caller's array itself is stored, so changing it before the write
						// call would change what is sent.
						dataa[i] = (byte[]) traceObject;
					}
					break;
				}
				case 11: { // BigDecimal
					if ((traceObjectTraceTypeID == 15)
							|| (traceObjectTraceTypeID == 16)) {
						// The reported length shrinks with precision, while the buffer is 8 or 16
						// bytes. Because the buffer is little-endian, the first a[i] bytes are the
						// low-order ones; for example, unscaled 123 with precision 3 gives a[i] =
						// 2 and bytes 7B 00.
						int precision = ((BigDecimal) traceObject).precision();
						if ((precision >= 1) && (precision <= 2)) {
							a[i] = 1;
						} else if ((precision >= 3) && (precision <= 4)) {
							a[i] = 2;
						} else if ((precision >= 5) && (precision <= 9)) {
							a[i] = 4;
						} else if ((precision >= 10) && (precision <= 18)) {
							a[i] = 8;
						} else {
							a[i] = 16;
						}
						if (precision <= 18) {
							dataa[i] = new byte[8];
						} else {
							dataa[i] = new byte[16];
						}

						BigDecimal trace_obj = (BigDecimal) traceObject;
						// Only the unscaled digits are sent; the scale is not encoded, so 1.23 and
						// 123 give the same bytes.
						BigInteger unscaled_number = trace_obj.unscaledValue();
						if (precision < 19) {
							long l = unscaled_number.longValue();

							ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
							buf.order(ByteOrder.LITTLE_ENDIAN);
							buf.position(0);
							buf.putLong(l);
						} else {
							// reverse the big-endian bytes into little-endian order
							byte buf2[] = unscaled_number.toByteArray();
							for (p = 0; p < buf2.length; p++) {
								dataa[i][p] = buf2[buf2.length - p - 1];
							}

							// The top bit of the most significant byte gives the sign, and the
							// remaining bytes up to 16 are filled with 00 or FF to sign-extend; a
							// value whose bytes are FF 80 ends as 80 followed by fifteen FF bytes.
							int sign = (buf2[0] >> 7) & 0x1;

							if (sign == 0) {
								// Fill 0
								for (p = buf2.length; p < 16; p++) {
									dataa[i][p] = 0;
								}
							} else {
								// Fill -1
								for (p = buf2.length; p < 16; p++) {
									dataa[i][p] = (byte) 0xFF;
								}
							}
						}

					}
					break;
				}
				case 12: { // Long
					if (traceObjectTraceTypeID == 17) {
						// Long converted to Fixed
						dataa[i] = new byte[8];
						a[i] = 8;
						ByteBuffer buf = ByteBuffer.wrap(dataa[i]);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.position(0);
						// A Java long becomes eight little-endian bytes.
						buf.putLong(((Long)traceObject).longValue());
					}
					break;
				}
				default: {
					// An unrecognised Java type id abandons the whole batch, including entries
					// already encoded.
					return;
				}
				}// Switch
			}// else
            } 
		} // for
		// Passes the entry count with the parallel data and length arrays; this is reached only if
		// every entry was encoded or skipped without an early return.
		fnc.FNC_Trace_Write_DL_V(numberTraceObj, dataa, a);
	}

	public static void traceWrite(Object[] objecta) {
		DbsInfo DbsInfo_obj = new DbsInfo();
		DbsInfo_obj.traceWritex(objecta);
	}

	/**
	 * A null array is ignored without any call; an empty array still reaches either path.
	 */
	protected void traceWritex(Object[] objecta) {
		if (objecta == null) {
			return;
		}
		if (Loader.debug) {
			Loader.log("enter traceWrite(): " + objecta.length);
		}

		if (fnc != null) {
			FNC_Trace_Write_local(objecta);
		} else {
			// The whole array is sent with Java serialization, so each element must be
			// Serializable; otherwise writeObject throws and the failure is only logged.
			ByteArrayOutputStream empty_array_output_stream = new ByteArrayOutputStream();
			ObjectOutputStream out;
			byte[] arg;

			try {
				out = new ObjectOutputStream(empty_array_output_stream);
				out.writeObject(objecta);
				out.flush();
				out.close();
				empty_array_output_stream.close();

				// One extra leading byte carries the operation ordinal, followed by the serialized
				// stream copied in unchanged.
				arg = new byte[empty_array_output_stream.size() + 1];

				Parcel.FNC_OP op = Parcel.FNC_OP.FNC_Trace_Write_OP;
				arg[0] = new Integer(op.ordinal()).byteValue();

				byte[] ba = empty_array_output_stream.toByteArray();
				for (int i = 0; i < ba.length; i++) {
					arg[i + 1] = ba[i];
				}
				FNCcall FNCcall_obj = new FNCcall();
				FNCcall_obj.wrapper_FNC_function(arg);
			} catch (Exception e) {
				// This logging happens whether or not debugging is on, and the exception is not
				// rethrown.
				Loader.log(e);

                        }

		}
	} /* traceWrite */

	/**
	 * Wraps the string as a single TraceObj with trace type id 41, which falls in the character
	 * range above, and then goes through the static entry point. That entry point builds another
	 * DbsInfo, and any exception is dropped silently.
	 */
	protected void traceWritex(String s) {
		Object[] oa;
		TraceObj traceObj;

		try {
			oa = new Object[1];
			traceObj = new TraceObj(s, 41);
			oa[0] = traceObj;

			traceWrite(oa);

		} catch (Exception e) {

		}
	}

	/**
	 * Convenience entry point for writing a single string as a trace entry.
	 */
	public static void traceWrite(String s) {
		DbsInfo DbsInfo_obj = new DbsInfo();
		DbsInfo_obj.traceWritex(s);
	}

}

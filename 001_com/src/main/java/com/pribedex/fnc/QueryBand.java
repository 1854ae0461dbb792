/*
 * Reads the session's query band and looks up its name/value pairs and single values through one
 * of two back ends, chosen once in the constructor. When JServer.on_hybrid is set, the thread's
 * FNCSecInt is called directly and bytes are converted according to the session chartype.
 * Otherwise a Parcel request starting with an FNC_OP code is passed to
 * FNCcall.wrapper_FNC_function, and the returned object is cast to String. Overloads without a
 * query band string pass null, which means the current band is fetched. I/O failures are logged
 * only under Loader.debug and come back as a null result rather than being thrown.
 */
package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class QueryBand {

	/**
	 * Buffer size used when no size is given; getQueryBandPairsS and getQueryBandValue also use it
	 * when fetching the current band.
	 */
	private static final int FNC_MAXQUERYBANDSIZE_U = 8212;

	public static final int QB_FIRST = 0;
	public static final int QB_TXN = 1;
	public static final int QB_SESSION = 2;

	private FNCSecInt fnc = null;

	public QueryBand() {

		if (Loader.debug)
			Loader.log("QueryBand start");

		// fnc stays null off the hybrid server, and every method tests it to pick the direct Java
		// call or the Parcel request; it is read once here, so later calls reuse that value.
		if (JServer.on_hybrid) {

			this.fnc = ServerThread.getThreadFNCSecInt();
			if (Loader.debug)
				Loader.log("JServer.on_hybrid  = true : using Java FNC interface");
		} else {

			this.fnc = null;
			if (Loader.debug)
				Loader.log("JServer.on_hybrid  = false : using C FNC interface");
		}
	}

	public String getQueryBand() {
		return this.getQueryBand(FNC_MAXQUERYBANDSIZE_U);
	}

	public String getQueryBand(int bufsize) {

		try {

			if (this.fnc != null) {

				byte[] buf = null;
				String ret = null;

				// call JAVA FNC
				buf = this.fnc.FNC_GetQueryBand_V(bufsize);
				// Null and empty are kept apart: a null buffer is passed on as null, while zero
				// bytes give an empty string without consulting the chartype.
				if (buf == null) {

					return null;

				} else if (buf.length == 0) {
					return new String("");

				}

				// Case 1 is Latin and is converted to UTF-16LE before decoding. Cases 2 and 4 are
				// already UTF-16LE. Any other chartype leaves ret null.
				switch (this.fnc.udf.getEVLOpnFrameOp_chartype()) {

				case 1: // LATIN
					byte[] tmp = TeraTranslate.LatinToUnicode(buf, 0,
							buf.length);
					// A failed Latin conversion makes the whole call return null instead of a
					// partial string.
					if (tmp == null)
						return null;
					ret = new String(tmp, "UTF-16LE");
					break;

				case 2: // KANJI
				case 4:
					ret = new String(buf, "UTF-16LE");
					break;

				} // switch

				if (Loader.debug)
					Loader.log("JFNC_getQueryBand(int) : "
							+ ret);

				return ret;

			} else {

				Parcel parcel;
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				parcel = new Parcel(outstream);

				parcel.putByte(new Integer(
						Parcel.FNC_OP.FNC_GetQueryBand_OP.ordinal())
						.byteValue());
				parcel.putInt(bufsize);

				FNCcall fnccall = new FNCcall();
				byte[] inArray = outstream.toByteArray();
				String ret = (String) fnccall.wrapper_FNC_function(inArray);

				if (Loader.debug)
					Loader.log("getQueryBand=" + ret);

				return ret;
			}

		} catch (IOException e) {

			if (Loader.debug)
				Loader.log("IOException e=" + e.getMessage());
			return null;

		}

	}

	/**
	 * Returns -1 when the band cannot be read; otherwise the count is String.length(), which
	 * counts UTF-16 chars, not bytes of the session encoding.
	 */
	public int getQueryBandLen(int bufsize) {

		String querybandstr = this.getQueryBand(bufsize);
		int retval = -1;

		if (querybandstr == null)
			return retval;

		else
			retval = querybandstr.length();

		return retval;

	}

	public Hashtable getQueryBandPairs(int qbtype, int[] numPairs) {
		return this.getQueryBandPairs(null, qbtype, numPairs);
	}

	// TODO lack of flexibility since utilizing 0x00 to split
	public Hashtable getQueryBandPairs(String querybandstr, int qbtype,
			int[] numPairs) {

		// qbtype goes into a one-element array because getQueryBandPairsS overwrites it with a
		// character-type code; this method ignores that code.
		int[] retval;
		retval = new int[1];
		retval[0] = qbtype;
		String qbpairstr = this.getQueryBandPairsS(querybandstr, retval,
				numPairs);

		Hashtable qbpairshash = new Hashtable();
		
		// Null from the fetch means failure and gives null, whereas an empty string gives an empty
		// table.
		if (qbpairstr == null)
			return null;

		if (Loader.debug)
			Loader.log("getQueryBandPairs=" + qbpairstr
							+ ",qbpairstr.trim()=" + qbpairstr.trim());

		if (qbpairstr.length() == 0)
			return qbpairshash;

		else {

			try {
				byte[] HardCodeSplitor = new byte[1];
				HardCodeSplitor[0] = (byte)0;
				
				// Names and values are separated by single NUL characters, so the pieces alternate
				// name, value, name, value; String.split drops trailing empty pieces.
				String[] qbpairs = qbpairstr.split(new String(HardCodeSplitor,"US-ASCII"));

				if (Loader.debug)
					Loader.log("qbpairs.length=" + qbpairs.length
									+ ",qbpairs[0]=" + qbpairs[0]);

				// Steps two pieces at a time, so an odd final name gets an empty value and a
				// repeated name keeps its later value. Example: pieces ["A", "1", "B"] give A=1
				// and B="".
				for (int n = 0; n < qbpairs.length; n += 2) {

					String qbvalue = (n + 1 < qbpairs.length) ? qbpairs[n + 1] : "";
					qbpairshash.put((String) qbpairs[n],
							qbvalue);
					if (Loader.debug)
						Loader.log("QBName=" + qbpairs[n] + ",QBValue="
								+ qbvalue);

				}

			} catch (UnsupportedEncodingException e) {

				if (Loader.debug)
					Loader.log(e);
				return null;
			}

		} // END ELSE

		return qbpairshash;

	} // END - getQueryBandpairs()

	public byte[] getQueryBandPairs(int qbtype) {
		return this.getQueryBandPairs(null,qbtype);
	}

	public byte[] getQueryBandPairs(String querybandstr, int qbtype) {
		int[] numPairs = new int[1];
		return this.getQueryBandPairsB(querybandstr, qbtype, numPairs);
	}

	/**
	 * Runs getQueryBandPairsS and re-encodes its string by the code left in retval[0]. Code 1
	 * converts the UTF-16LE bytes with UnicodeToLatin, code 2 returns raw UTF-16LE, and any other
	 * code or a null string returns null.
	 */
	protected byte[] getQueryBandPairsB(String querybandstr, int qbtype,
			int[] numPairs) {

		int[] retval;
		retval = new int[1];
		retval[0] = qbtype;

		String qbpairstr = this.getQueryBandPairsS(querybandstr, retval,
				numPairs);

		if (qbpairstr == null)
			return null;
		else {

			try {
				switch (retval[0]) {

				case 1: // LATIN
					byte[] tmp = qbpairstr.getBytes("UTF-16LE");
					return TeraTranslate.UnicodeToLatin(tmp, 0, tmp.length);

				case 2: // KANJI & KANJI1
					return qbpairstr.getBytes("UTF-16LE");

				}

			} catch (UnsupportedEncodingException e) {

				if (Loader.debug)
					Loader.log("java.io.UnsupportedEncodingException e="
							+ e.getMessage());
			}

		}

		return null;
	}

	/**
	 * Returns the pairs as a String and, as side effects, stores a character-type code in
	 * qbtype[0] and hands numPairs on to be filled. The Java path passes numPairs to the callee,
	 * while the C path sets numPairs[0] itself.
	 */
	protected String getQueryBandPairsS(String querybandstr, int[] qbtype,
			int[] numPairs) {

		byte[] HardCodeSplitor = new byte[2];
		HardCodeSplitor[0] = 0;
		HardCodeSplitor[1] = 0;

		String ret = null;
		byte[] buf = null;

		try {

			if (this.fnc != null) {

				byte[] b = null;

				byte[] qbArray = null;
				short chartype = this.fnc.udf.getEVLOpnFrameOp_chartype();

				/*
				 * Notes: The QueryBand string passed must be terminated with
				 * one or two nul bytes of 0x00 (depending on the character sets
				 * of the QueryBand string and session) and must be within the
				 * allowed QueryBand size (see getQueryBand).
				 */
				if (querybandstr == null) {

					qbArray = this.fnc.FNC_GetQueryBand_V(FNC_MAXQUERYBANDSIZE_U);
					if (qbArray == null)
						return null;

				} else if (chartype != 2 && chartype != 4) { // LATIN
					buf = querybandstr.getBytes("UTF-16LE");
					b = TeraTranslate.UnicodeToLatin(buf, 0, buf.length);
					qbArray = new byte[b.length + 1];
					System.arraycopy(b, 0, qbArray, 0, b.length);
					qbArray[b.length] = HardCodeSplitor[0];

				} else { // KANJI & KANJI1
					buf = querybandstr.getBytes("UTF-16LE");
					qbArray = new byte[buf.length + 2];
					System.arraycopy(buf, 0, qbArray, 0, buf.length);
					qbArray[buf.length] = HardCodeSplitor[0];
					qbArray[buf.length + 1] = HardCodeSplitor[1];
				}

				b = this.fnc
						.FNC_GetQueryBandPairs_V(qbArray, qbtype[0], numPairs);
				// This is set before the null check, so qbtype[0] holds 2 for chartypes 2 and 4
				// and 1 otherwise even when the result is null; getQueryBandPairsB switches on
				// exactly these two codes.
				qbtype[0] = (chartype == 2 || chartype == 4) ? 2 : 1;

				if (b == null) {

					return null;

				} else if (b.length == 0)
					return new String("");

				if (chartype != 2 && chartype != 4) { // LATIN
					byte[] tmp = TeraTranslate.LatinToUnicode(b, 0, b.length);
					if (tmp == null)
						return null;
					ret = new String(tmp, "UTF-16LE");
				} else { // KANJI & KANJI1
					ret = new String(b, "UTF-16LE");
				}

				if (Loader.debug)
					Loader.log("JFNC_getQueryBand(int) : "
							+ ret);

				return ret;

			}

			else { // run in C FNC interface

				byte[] bytes;
				Parcel parcel;
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				parcel = new Parcel(outstream);

				parcel.putByte(new Integer(
						Parcel.FNC_OP.FNC_GetQueryBandPairs_OP.ordinal())
						.byteValue());
				parcel.putInt(qbtype[0]);

				// A flag int tells the callee whether a band string follows; when one does, it is
				// sent as UTF-16LE plus two NULs whatever the session chartype.
				if (querybandstr == null)
					parcel.putInt(0);

				else {

					parcel.putInt(1);
					parcel.putByteData(querybandstr.getBytes("UTF-16LE"),querybandstr.getBytes("UTF-16LE").length);
					parcel.putByteData(HardCodeSplitor,2);

				}

				FNCcall fnccall = new FNCcall();
				bytes = outstream.toByteArray();
				ret = (String) fnccall.wrapper_FNC_function(bytes);

				// After the call, the same byte array that was sent as the request is parsed
				// again: the op byte is skipped and the next two ints are read into qbtype[0] and
				// numPairs[0].
				parcel = new Parcel(new ByteArrayInputStream(bytes));

				parcel.getByteData(1);
				qbtype[0] = parcel.getInt();
				numPairs[0] = parcel.getInt();

				if (Loader.debug)
					Loader.log("getQueryBandNumPairs="
							+ numPairs[0]);

				return ret;

			} // END ELSE

		} catch (IOException e) {

			if (Loader.debug)
				Loader.log("IOException e=" + e.getMessage());
			return null;
		}

	}

	public int getQueryBandNumPairs(int qbtype) {
		return this.getQueryBandNumPairs(null,qbtype);
	}

	/**
	 * The pairs are encoded only for their count; numPairs[0] starts at 0 and stays 0 if nothing
	 * sets it, including on failure.
	 */
	public int getQueryBandNumPairs(String querybandstr, int qbtype) {
		int[] numPairs = new int[1];
		this.getQueryBandPairsB(querybandstr, qbtype, numPairs);
		return (int) numPairs[0];
	}

	public String getQueryBandValue (int qbtype, String qbname) {
		return this.getQueryBandValue(null, qbtype, qbname);
	}
	
	/**
	 * The name and optional band are encoded the same way as in getQueryBandPairsS, with one
	 * trailing NUL for Latin sessions and two for chartypes 2 and 4. A null name returns null on
	 * both paths before anything is sent.
	 */
	public String getQueryBandValue(String querybandstr, int qbtype,
			String qbname) {

		byte[] HardCodeSplitor = new byte[2];
		HardCodeSplitor[0] = 0;
		HardCodeSplitor[1] = 0;

		String ret = null;
		byte[] b = null;
		byte[] bqbname = null;
		byte[] bqb = null;

		try {
			if (this.fnc != null) { // using JAVA instead

				short chartype = this.fnc.udf.getEVLOpnFrameOp_chartype();
				
				if (qbname == null)
					return null;

				if (chartype == 2 || chartype == 4) {
					
					bqbname = qbname.getBytes("UTF-16LE");
					byte[] qbArray = new byte[bqbname.length + 2];
					System.arraycopy(bqbname,0,qbArray,0,bqbname.length);
					qbArray[bqbname.length] = HardCodeSplitor[0];
					qbArray[bqbname.length + 1] = HardCodeSplitor[1];
					bqbname = qbArray;
				}
				else {
					
					b = TeraTranslate.UnicodeToLatin(qbname.getBytes("UTF-16LE"),0,qbname.getBytes("UTF-16LE").length);
					byte[] qbArray = new byte[b.length + 1];
					System.arraycopy(b,0,qbArray,0,b.length);
					qbArray[b.length] = HardCodeSplitor[0];
					bqbname = qbArray;
				}
				
				b = null;

				/*
				 * Notes: The nul-terminated QueryBand string may be up to
				 * FNC_MAXQUERYBANDSIZE_U bytes long, including the nul, and
				 * all fields separators, ie., the = for an Unicode or KanjiEBCDIC 
				 * Session; or = + cr + lf for a Latin/MBCS Session. 
				 */
				if (querybandstr == null) {
					bqb = this.fnc.FNC_GetQueryBand_V(FNC_MAXQUERYBANDSIZE_U);

					if (bqb == null)
						return null;
				}

				else {

					byte[] qbArray;
					if (chartype == 2 || chartype == 4) {
							
						bqb = querybandstr.getBytes("UTF-16LE");
						qbArray = new byte[bqb.length + 2];
						System.arraycopy(bqb,0,qbArray,0,bqb.length);
						qbArray[bqb.length] = HardCodeSplitor[0];
						qbArray[bqb.length + 1] = HardCodeSplitor[1];
						bqb = qbArray;
					}
					else {
	
						b = TeraTranslate.UnicodeToLatin(querybandstr.getBytes("UTF-16LE"),0,querybandstr.getBytes("UTF-16LE").length);
						qbArray = new byte[b.length + 1];
						System.arraycopy(b,0,qbArray,0,b.length);
						qbArray[b.length] = HardCodeSplitor[0];
						bqb = qbArray;
					}
					
				} // END - else

				b = this.fnc.FNC_GetQueryBandValue_V(bqb, qbtype, bqbname);
				
				if (b == null)
					return null;
				else if (b.length == 0)
					return new String("");

				// The chartype is read again here to pick the decoding: Latin bytes go through
				// LatinToUnicode, and chartypes 2 and 4 are read directly as UTF-16LE.
				if (this.fnc.udf.getEVLOpnFrameOp_chartype() != 2
						&& this.fnc.udf.getEVLOpnFrameOp_chartype() != 4) { // LATIN
					byte[] tmp = TeraTranslate.LatinToUnicode(b, 0, b.length);
					if (tmp == null)
						return null;

					ret = new String(tmp, "UTF-16LE");
				} else { // KANJI & KANJI1
					ret = new String(b, "UTF-16LE");
				}

				if (Loader.debug)
					Loader.log("JFNC_getQueryBand(int) : "
							+ ret);

				return ret;

			} // END - if JServer.on_hybrid

			else { // running the FNC in C interface

				if (qbname == null)
					return null;
				else {
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					Parcel parcel = new Parcel(outstream);
					parcel.putByte(new Integer(Parcel.FNC_OP.FNC_GetQueryBandValue_OP.ordinal()).byteValue());
					parcel.putInt(qbtype);
					// The C path always sends the name as UTF-16LE followed by two NULs, whatever
					// the session chartype.
					parcel.putByteData(qbname.getBytes("UTF-16LE"),qbname.getBytes("UTF-16LE").length);
					parcel.putByteData(HardCodeSplitor,2);
					
					if (querybandstr != null) {				// querybandstr is only sent when one was passed in
						parcel.putByteData(querybandstr.getBytes("UTF-16LE"),querybandstr.getBytes("UTF-16LE").length);
						parcel.putByteData(HardCodeSplitor,2);
					}
					
					FNCcall fnccall = new FNCcall();
					byte[] inArray = outstream.toByteArray();
					ret = (String) fnccall.wrapper_FNC_function(inArray);

					if (Loader.debug)
						Loader.log("getQueryBandValue=" + ret);

					return ret;
				}
			}

		} catch (IOException e) {

			if (Loader.debug)
				Loader.log("IOException e=" + e.getMessage());
			return null;
		}

	}

}

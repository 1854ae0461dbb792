package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Java side of the FNC calls. Each call encodes a request as one opcode byte followed by its
 * arguments and passes the bytes to wrapper_FNC_function.
 */
public class FNCcall {
	public FNCcall() {

	}

	/**
	 * Callers cast the result by operation to long[], int[] or byte[]. All of them use element 0
	 * except FNC_LobLoc2Ref, which returns the whole array.
	 */
	public native Object wrapper_FNC_function(byte[] data);

	/**
	 * Synopsis: public long FNC_GetLobLength(int lob_loc)
	 * 
	 * Return value: long lob_length
	 */
	public long FNC_GetLobLength(int lob_loc) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			// The opcode is the FNC_OP ordinal cut to a byte, so reordering the FNC_OP constants
			// changes the code sent to the native side.
			data.putByte(new Integer(Parcel.FNC_OP.FNC_GetLobLength_OP
					.ordinal()).byteValue());
			data.putInt(lob_loc);
			long[] ret = (long[]) wrapper_FNC_function(bao.toByteArray());
			if (Loader.debug)
				Loader.log("FNC_GetLobLength= " + ret[0]);
			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			// -1 signals only a failure while encoding the request.
			return (long) -1;
		}
	}

	/**
	 * Synopsis: public byte[] FNC_LobLoc2Ref (int lob_loc);
	 * 
	 * Return value: byte[] lob_ref
	 */
	public byte[] FNC_LobLoc2Ref(int lob_loc) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobLoc2Ref_OP.ordinal())
					.byteValue());
			data.putInt(lob_loc);
			byte[] ret = (byte[]) wrapper_FNC_function(bao.toByteArray());
			if (Loader.debug)
				Loader.log("FNC_LobLoc2Ref.Result[0]= " + ret[0]);
			return ret;
		} catch (IOException e) {
			Loader.log(e);
			// Null means the request could not be encoded.
			return null;
		}
	}

	/**
	 * Synopsis: public int FNC_LobRef2Loc (byte[] lob_ref);
	 * 
	 * Return value: int lob_loc
	 */
	public int FNC_LobRef2Loc(byte[] lob_ref) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobRef2Loc_OP.ordinal())
					.byteValue());
			// lob_ref must not be null; all of its bytes are sent.
			data.putByteData(lob_ref, lob_ref.length);
			int[] ret = (int[]) wrapper_FNC_function(bao.toByteArray());
			if (Loader.debug)
				Loader.log("FNC_LobRef2Loc_OP.Result[0]= " + ret[0]);
			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			return -1;
		}
	}

	/**
	 * Synopsis: public void FNC_LobClose(int lob_loc);
	 * 
	 * Input parameter: int lob_loc
	 */
	public void FNC_LobClose(int lob_loc) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobClose_OP.ordinal())
					.byteValue());
			data.putInt(lob_loc);
			wrapper_FNC_function(bao.toByteArray());
			if (Loader.debug)
				Loader.log("FNC_LobClose_OP");
			return;
		} catch (IOException e) {
			Loader.log(e);
			return;
		}
	}

	/**
	 * Synopsis: public int FNC_LobOpen(int loc, int[] cxtid, long mode, long opt);
	 * 
	 * Input parameter: int loc, long mode, long opt
	 * 
	 * Output parameter: int[] cxtid (context id)
	 * 
	 * Return value: int return code
	 */

	public int FNC_LobOpen(int loc, int[] cxtid, long mode, long opt) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobOpen_OP.ordinal())
					.byteValue());
			data.putInt(loc);
			// cxtid needs at least one element: its incoming value is sent, then replaced by the
			// native result.
			data.putInt(cxtid[0]);
			data.putLong(mode);
			data.putLong(opt);
			byte[] retbuf = bao.toByteArray();
			int[] ret = (int[]) wrapper_FNC_function(retbuf);
			// Outputs are parsed from the same request array after the call, so the native side
			// must write them back in place. Each field is read at the offset where it was
			// written: skip the opcode byte and loc to reach cxtid.
			Parcel retData = new Parcel(new ByteArrayInputStream(retbuf));
			retData.getByteData(1);
			retData.getInt();
			cxtid[0] = retData.getInt();
			if (Loader.debug)
				Loader.log("FNC_LobOpen_OP=" + ret[0] + ",ctxid=" + cxtid[0]);
			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			return -1;
		}
	}

	/**
	 * Synopsis: public int FNC_LobRead(int loc, byte[] buffer, long[] length);
	 * 
	 * Input parameter: int loc, long[] length
	 * 
	 * Output parameter: byte[] buffer, long[] length (bytes read)
	 * 
	 * Return value: int return code
	 */

	public int FNC_LobRead(int loc, byte[] buffer, long[] length) {

		try {

			// Kept so that no more than the caller's buffer length is read back.
			int saveLen = buffer.length;
			if (Loader.debug)
				Loader.log("FNC_LobRead_OP to read buffer.length="
						+ buffer.length);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobRead_OP.ordinal())
					.byteValue());
			data.putInt(loc);
			// length[0] goes in as the requested count and comes back as the count read.
			data.putLong(length[0]);
			data.putByteData(buffer, buffer.length);

			byte[] retbuf = bao.toByteArray();
			int[] ret = (int[]) wrapper_FNC_function(retbuf);

			Parcel retData = new Parcel(new ByteArrayInputStream(retbuf));
			// Skip the opcode byte and loc; the returned length and data follow in the order they
			// were written.
			retData.getByteData(1);

			retData.getInt();
			length[0] = retData.getLong();
			byte[] tmp = retData.getByteData(saveLen);

			System.arraycopy(tmp, 0, buffer, 0, tmp.length);
			if (Loader.debug) {
				Loader.log("FNC_LobRead_OP=" + ret[0] + ",length=" + length[0]);
				for (int k = 0; k < buffer.length; k++)
					Loader.log("FNC_LobRead buffer[" + k + "]=" + buffer[k]);
			}
			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			return -1;
		}
	}

	/**
	 * Synopsis: public int FNC_LobAppend(int loc, byte[] buffer, int buflen,
	 * long[] actual_length);
	 * 
	 * Input parameter: int loc, byte[] buffer, int buflen, long[] actual_length
	 * 
	 * Output parameter: long[] actual_length
	 * 
	 * Return value: int return code
	 */

	public int FNC_LobAppend(int loc, byte[] buffer, int buflen,
			long[] actual_length) {
		try {
			if (Loader.debug)
				Loader.log("FNC_LobAppend_OP data.length=" + buffer.length);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(Parcel.FNC_OP.FNC_LobAppend_OP.ordinal())
					.byteValue());

			data.putInt(loc);
			// buflen travels as its own field, and the data field always carries all of buffer.
			data.putInt(buflen);
			data.putLong(actual_length[0]);
			data.putByteData(buffer, buffer.length);

			byte[] retbuf = bao.toByteArray();
			int[] ret = (int[]) wrapper_FNC_function(retbuf);

			Parcel retData = new Parcel(new ByteArrayInputStream(retbuf));
			// Skip the opcode byte, loc and buflen; actual_length sits where it was written.
			retData.getByteData(1);

			retData.getInt();
			retData.getInt();
			actual_length[0] = retData.getLong();

			if (Loader.debug)
				Loader.log("FNC_LobAppend_OP=" + ret[0] + ",actual_length[0]="
						+ actual_length[0]);

			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			return -1;
		}
	}

	/**
	 * Synopsis: public int FNC_GetJavaUDFOutputLobCrtContext(byte[] udf_type,
	 * byte[] agg_phase, int[] lob_rst_type, byte[] lob_kind, int[] p_chartype)
	 * 
	 * Output parameter: byte[] udf_type, byte[] agg_phase, int[] lob_rst_type,
	 * byte[] lob_kind, int[] p_chartype
	 * 
	 * Return value: int return code
	 */

	public int FNC_GetJavaUDFOutputLobCrtContext(byte[] udf_type,
			byte[] agg_phase, int[] lob_rst_type, byte[] lob_kind,
			int[] p_chartype) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			Parcel data = new Parcel(bao);
			data.putByte(new Integer(
					Parcel.FNC_OP.FNC_GetJavaUDFOutputLobCrtContext_OP
							.ordinal()).byteValue());

			// Only element 0 of each array is used, so every array needs one element. All five
			// values are sent and then overwritten from the reply.
			data.putByte(udf_type[0]);
			data.putByte(agg_phase[0]);
			data.putInt(lob_rst_type[0]);
			data.putByte(lob_kind[0]);
			data.putInt(p_chartype[0]);

			byte[] retbuf = bao.toByteArray();

			int[] ret = (int[]) wrapper_FNC_function(retbuf);

			Parcel retData = new Parcel(new ByteArrayInputStream(retbuf));
			// Read the five outputs back after the opcode byte, in the order they were written.
			retData.getByteData(1);

			udf_type[0] = retData.getByte();
			agg_phase[0] = retData.getByte();
			lob_rst_type[0] = retData.getInt();
			lob_kind[0] = retData.getByte();
			p_chartype[0] = retData.getInt();

			if (Loader.debug)
				Loader.log("FNC_GetUDFOutputLobCrtContext_OP=" + ret[0]
						+ ", udftype=" + udf_type[0] + ", agg_phase="
						+ agg_phase[0] + ", lob_rst_type=" + lob_rst_type[0]
						+ ", kind=" + lob_kind[0] + ", chartype="
						+ p_chartype[0]);
			return ret[0];
		} catch (IOException e) {
			Loader.log(e);
			return -1;

		}
	}
}

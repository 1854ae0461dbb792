/*
 * Turns each LOB or UDF-context request into a byte message and hands it to the native
 * wrapper_FNC_function. Each method writes an opcode byte and its arguments through a Parcel into
 * a ByteArrayOutputStream, passes the bytes to native code, casts the returned Object to an array
 * and uses its first element. FNC_LobOpen, FNC_LobRead, FNC_LobAppend and
 * FNC_GetJavaUDFOutputLobCrtContext then parse the same request array again to copy slots back
 * into the caller's one-element arrays. An IOException while encoding is logged, and the method
 * returns -1, or null for FNC_LobLoc2Ref.
 */
package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FNCcall
{
	public native Object wrapper_FNC_function(byte[] buffer);

	public long FNC_GetLobLength(int locator)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			// The opcode is the enum constant's ordinal, so reordering or inserting Parcel.FNC_OP
			// constants changes the byte that every method here sends.
			p.putByte((new Integer(Parcel.FNC_OP.FNC_GetLobLength_OP.ordinal())).byteValue());
			p.putInt(locator);
			// Only IOException is caught, so a returned object of another type, or an empty array,
			// escapes as a runtime exception instead of reaching the -1 return.
			long[] Result = ((long[]) wrapper_FNC_function(os.toByteArray()));
			if (Loader.debug)
				Loader.log("FNC_GetLobLength= " + Result[0]);
			return (Result[0]);
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		// Reached only after an IOException while building the request.
		return -1;
	}

	public byte[] FNC_LobLoc2Ref(int locator)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobLoc2Ref_OP.ordinal())).byteValue());
			p.putInt(locator);
			byte[] Result = ((byte[]) wrapper_FNC_function(os.toByteArray()));
			if (Loader.debug)
				Loader.log("FNC_LobLoc2Ref.Result[0]= " + Result[0]);
			return (Result);
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return null;
	}

	public int FNC_LobRef2Loc(byte[] lobRef)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobRef2Loc_OP.ordinal())).byteValue());
			// The reference is written with its full length; a null lobRef throws before anything
			// is sent.
			p.putByteData(lobRef, lobRef.length);

			int[] Result = ((int[]) wrapper_FNC_function(os.toByteArray()));
			if (Loader.debug)
				Loader.log("FNC_LobRef2Loc_OP.Result[0]= " + Result[0]);
			return (Result[0]);
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return -1;
	}

	public void FNC_LobClose(int locator)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobClose_OP.ordinal())).byteValue());
			p.putInt(locator);
			wrapper_FNC_function(os.toByteArray());
			if (Loader.debug)
				Loader.log("FNC_LobClose_OP");
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
	}

	public int FNC_LobOpen(int locator, int[] acc_rights, long start, long length)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobOpen_OP.ordinal())).byteValue());
			p.putInt(locator);
			p.putInt(acc_rights[0]);
			p.putLong(start);
			p.putLong(length);
			// The request bytes are kept because they are parsed again after the native call; the
			// caller sees a new value only if the native side wrote into this array.
			byte[] output = os.toByteArray();
			int[] Result = ((int[]) wrapper_FNC_function(output));
			Parcel pOut = new Parcel(new ByteArrayInputStream(output));
			// Skip the opcode byte and the locator so the next int is the access-rights slot;
			// start and length are not read back.
			pOut.getByteData(1);
			pOut.getInt();
			acc_rights[0] = pOut.getInt();
			if (Loader.debug)
				Loader.log("FNC_LobOpen_OP=" + Result[0] + ",ctxid=" + acc_rights[0]);
			return Result[0];

		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return -1;
	}

	public int FNC_LobRead(int ctxid, byte[] buffer, long[] length)
	{
		try
		{
			// Saved so the readback below takes exactly as many bytes as the caller's buffer
			// holds.
			int orig_len = buffer.length;
			if (Loader.debug)
				Loader.log("FNC_LobRead_OP to read buffer.length=" + buffer.length);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobRead_OP.ordinal())).byteValue());
			p.putInt(ctxid);
			p.putLong(length[0]);
			p.putByteData(buffer, buffer.length);
			byte[] output = os.toByteArray();
			int[] Result = ((int[]) wrapper_FNC_function(output));

			Parcel pOut = new Parcel(new ByteArrayInputStream(output));
			// Skip the opcode and ctxid, then read the length slot and the data bytes, in the same
			// order they were written.
			pOut.getByteData(1);
			pOut.getInt();
			length[0] = pOut.getLong();
			byte[] temp = null;
			temp = pOut.getByteData(orig_len);
			// Copies back into the caller's own array, for example 8 bytes into an 8-byte buffer,
			// so the caller sees the data without getting a new array.
			System.arraycopy(temp, 0, buffer, 0, temp.length);
			if (Loader.debug)
			{
				Loader.log("FNC_LobRead_OP=" + Result[0] + ",length=" + length[0]);
				for (int i = 0; i < buffer.length; i++)
				{
					Loader.log("FNC_LobRead buffer[" + i + "]=" + buffer[i]);
				}
			}
			return Result[0];
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return -1;
	}

	public int FNC_LobAppend(int ctxid, byte[] buffer, int append_action, long[] length)
	{
		try
		{
			if (Loader.debug)
				Loader.log("FNC_LobAppend_OP data.length=" + buffer.length);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_LobAppend_OP.ordinal())).byteValue());
			p.putInt(ctxid);
			p.putInt(append_action);
			p.putLong(length[0]);
			p.putByteData(buffer, buffer.length);
			byte[] output = os.toByteArray();
			int[] Result = ((int[]) wrapper_FNC_function(output));

			Parcel pOut = new Parcel(new ByteArrayInputStream(output));
			// Skip the opcode, ctxid and append_action; only the length slot is copied back, not
			// the data bytes.
			pOut.getByteData(1);
			pOut.getInt();
			pOut.getInt();
			length[0] = pOut.getLong();
			if (Loader.debug)
				Loader.log("FNC_LobAppend_OP=" + Result[0] + ",actual_length[0]=" + length[0]);
			return Result[0];
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return -1;
	}

	public int FNC_GetJavaUDFOutputLobCrtContext(byte[] udftype, byte[] agg_phase, int[] lob_rst_type, byte[] kind, int[] chartype)
	{
		try
		{

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Parcel p = new Parcel(os);
			p.putByte((new Integer(Parcel.FNC_OP.FNC_GetJavaUDFOutputLobCrtContext_OP.ordinal())).byteValue());
			p.putByte(udftype[0]);
			p.putByte(agg_phase[0]);
			p.putInt(lob_rst_type[0]);
			p.putByte(kind[0]);
			p.putInt(chartype[0]);
			byte[] output = os.toByteArray();
			int[] Result = ((int[]) wrapper_FNC_function(output));

			// After the opcode byte, all five fields are read back into their caller arrays, so
			// the order and widths here must match the puts above exactly.
			Parcel pOut = new Parcel(new ByteArrayInputStream(output));
			pOut.getByteData(1);
			udftype[0] = pOut.getByte();
			agg_phase[0] = pOut.getByte();
			lob_rst_type[0] = pOut.getInt();
			kind[0] = pOut.getByte();
			chartype[0] = pOut.getInt();

			if (Loader.debug)
				Loader.log("FNC_GetUDFOutputLobCrtContext_OP=" + Result[0] + ", udftype=" + udftype[0] + ", agg_phase=" + agg_phase[0]
						+ ", lob_rst_type=" + lob_rst_type[0] + ", kind=" + kind[0] + ", chartype=" + chartype[0]);

			return Result[0];
		}
		catch (IOException e)
		{
			Loader.log(e);
		}
		return -1;
	}

}

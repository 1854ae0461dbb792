package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/** 
	Provides Java methods to access the Tbl functions of the FNC interface.
 */

public class Tbl {

	/** 
	 	One of the possible mode values returned by the Tbl.getMode() method.
	 	@see #getMode()
     */
	public static final int TBL_MODE_VARY = 1;
	/** 
	 	One of the possible mode values returned by the Tbl.getMode() method.
	 	@see #getMode()
     */
	public static final int TBL_MODE_CONST = 2;

	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_PRE_INIT = 20;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_INIT = 21;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_BUILD = 22;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_FINI = 23;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_END = 24;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_ABORT = 25;
	/**
		One of the possible phase values returned by the Tbl.getPhase() method.
		@see #getPhase(int[])
	 */
	public static final int TBL_BUILD_EOF = 26;

    /**
     * Indicates that the thread has received its last row.
     */
	public static final int TBL_LASTROW = 1;

    /**
     * Indicates an undefined datatype.
     */
    public static final int UNDEF_DT = 0;
    /**
     * Indicates that the table function input or output is of datatype CHAR.
     */
    public static final int CHAR_DT = 1;
    /**
     * Indicates that the table function input or output is of datatype VARCHAR.
     */
    public static final int VARCHAR_DT = 2;
    /**
     * Indicates that the table function input or output is of datatype BYTE.
     */
    public static final int BYTE_DT = 3;
    /**
     * Indicates that the table function input or output is of datatype VARBYTE.
     */
    public static final int VARBYTE_DT = 4;
    /**
     * Indicates that the table function input or output is of datatype GRAPHIC.
     */
    public static final int GRAPHIC_DT = 5;
    /**
     * Indicates that the table function input or output is of datatype VARGRAPHIC.
     */
    public static final int VARGRAPHIC_DT = 6;
    /**
     * Indicates that the table function input or output is of datatype BYTEINT.
     */
    public static final int BYTEINT_DT = 7;
    /**
     * Indicates that the table function input or output is of datatype SMALLINT.
     */
    public static final int SMALLINT_DT = 8;
    /**
     * Indicates that the table function input or output is of datatype INTEGER.
     */
    public static final int INTEGER_DT = 9;
    /**
     * Indicates that the table function input or output is of datatype REAL.
     */
    public static final int REAL_DT = 10;
    /**
     * Indicates that the table function input or output is of datatype DECIMAL1.
     */
    public static final int DECIMAL1_DT = 11;
    /**
     * Indicates that the table function input or output is of datatype DECIMAL2.
     */
    public static final int DECIMAL2_DT = 12;
    /**
     * Indicates that the table function input or output is of datatype DECIMAL4.
     */
    public static final int DECIMAL4_DT = 13;
    /**
     * Indicates that the table function input or output is of datatype DECIMAL8.
     */
    public static final int DECIMAL8_DT = 14;
    /**
     * Indicates that the table function input or output is of datatype DATE.
     */
    public static final int DATE_DT = 15;
    /**
     * Indicates that the table function input or output is of datatype TIME.
     */
    public static final int TIME_DT = 16;
    /**
     * Indicates that the table function input or output is of datatype TIMESTAMP.
     */
    public static final int TIMESTAMP_DT = 17;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL YEAR.
     */
    public static final int INTERVAL_YEAR_DT = 18;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL YEAR TO MONTH.
     */
    public static final int INTERVAL_YTM_DT = 19;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL MONTH.
     */
    public static final int INTERVAL_MONTH_DT = 20;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL DAY.
     */
    public static final int INTERVAL_DAY_DT = 21;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL DAY TO HOUR.
     */
    public static final int INTERVAL_DTH_DT = 22;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL DAY TO MINUTE.
     */
    public static final int INTERVAL_DTM_DT = 23;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL DAY TO SECOND.
     */
    public static final int INTERVAL_DTS_DT = 24;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL HOUR.
     */
    public static final int INTERVAL_HOUR_DT = 25;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL HOUR TO MINUTE.
     */
    public static final int INTERVAL_HTM_DT = 26;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL HOUR TO SECOND.
     */
    public static final int INTERVAL_HTS_DT = 27;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL MINUTE.
     */
    public static final int INTERVAL_MINUTE_DT = 28;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL MINUTE TO SECOND.
     */
    public static final int INTERVAL_MTS_DT = 29;
    /**
     * Indicates that the table function input or output is of datatype INTERVAL SECOND.
     */
    public static final int INTERVAL_SECOND_DT = 30;
    /**
     * Indicates that the table function input or output is of datatype TIME WITH TIME ZONE.
     */
    public static final int TIME_WTZ_DT = 31;
    /**
     * Indicates that the table function input or output is of datatype TIMESTAMP WITH TIME ZONE.
     */
    public static final int TIMESTAMP_WTZ_DT = 32;
    /**
     * Indicates that the table function input or output is of datatype BLOB REFERENCE.
     */
    public static final int BLOB_REFERENCE_DT = 33;
    /**
     * Indicates that the table function input or output is of datatype CLOB REFERENCE.
     */
    public static final int CLOB_REFERENCE_DT = 34;
    /**
     * Indicates that the table function input or output is of datatype UDT.
     */
    public static final int UDT_DT = 35;
    /**
     * Indicates that the table function input or output is of datatype BIGINT.
     */
    public static final int BIGINT_DT = 36;
    /**
     * Indicates that the table function input or output is of datatype DECIMAL16.
     */
    public static final int DECIMAL16_DT = 37;
    /**
     * Number of datatype codes.
     */
    public static final int FNC_DATATYPESETSIZE = 38;


    public static final int ERRUDFJTBLGETLENWCOL = 7848;
    public static final int ERRUDFJTBLGETPRECSNWCOL = 7849;
    public static final int ERRUDFJTBLGETSCALEWCOL = 7850;

	/**
	 * When null, every public method routes through the C interface by sending Parcel requests via
	 * FNCcall; when set, it reads and writes fnc.udf.Buffer at offsets returned by the FNC calls.
	 * It is fixed once in the constructor.
	 */
	private FNCSecInt fnc = null; // only used with Java FNC

    /**
     * Set only on the Java path. A value of 0 means allocation failed, and allocCtx throws before
     * storing anything else.
     */
    private int tblCtxOffset = 0; // offset of the general scratchpad allocated by allocCtx

	/**
	 * One column record is five C ints: dataType, direction, charset, len/intervalrange/precision,
	 * fracdigs. With a CIntSz of 4 this is 20 bytes.
	 */
	private int FNC_ColumnDef_t_Sz = UDFParmPassMem.CIntSz*5; // size of one column definition


	/* ********* Public methods ************ */

	/**
		Returns an integer that provides the mode of operation the table routine expects. 
     	
     	@throws IOException
     	
     	@return the mode, either TBL_MODE_VARY or TBL_MODE_CONST.
     	@see #TBL_MODE_VARY
     	@see #TBL_MODE_CONST		
     */
	public int getMode() throws IOException {
		// The array only receives the value getPhase writes back into x[0] and is then discarded.
		// The method returns whatever getPhase returns.
		return getPhase(new int[1]);
	}

	/**
		Returns an integer that provides information on the function's current execution phase.
     	
     	@param x is a size 1 int array and acts as a return parameter also.
		@return the current phase.
		@throws IOException
     */
	public int getPhase (int[] x) throws IOException {
		// x must have at least one element. Both paths read and write x[0].
		if (fnc != null)
			return fnc.FNC_GetPhase_V(x);
		else
			return   FNC_GetPhase(x);
	}

    /**
     	 Returns an integer that provides information on the function's current execution phase. 

		@param x is a size 1 int array and acts as a return parameter also.
		@param bufSize is passed on to the FNC interface.
		@return the current phase.
     	@throws IOException     	
     */
 	public int getPhaseEx (int[] x, int bufSize) throws IOException {
		// x[0] is sent as the mode, and bufSize is passed on unchanged.
		if (fnc != null)
			return fnc.FNC_GetPhaseEx_V(x, bufSize);
		else
			return   FNC_GetPhaseEx(x, bufSize);
	}

    /**
     * Default constructor for Tbl.
     */
	public Tbl() {
		if (Loader.debug)		Loader.log("Tbl(obj) start");

		// on hybrid servers the Java implementation of FNC is used
		if (JServer.on_hybrid) { // Java implementation
			// The choice of implementation is made per instance. A Tbl built before the hybrid
			// flag is set keeps the C path.
			fnc = ServerThread.getThreadFNCSecInt();
			if (Loader.debug)		Loader.log("JServer.on_hybrid  = true : using Java FNC interface");
		} else { // C implementation
				fnc = null;
			if (Loader.debug)		Loader.log("JServer.on_hybrid  = false : using C FNC interface");
		}
	}	

	/**
	   Allocates the general scratchpad, sized for the serialized form of the given object.
	   
	   @param context is any serializable object.
	   @exception java.io.IOException
	   @exception java.sql.SQLException
     */
	public void allocCtx(Object context) throws IOException,SQLException{
		if (Loader.debug)		Loader.log("Tbl(obj) start");

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream bos = new ObjectOutputStream (bout);
		if (Loader.debug)		Loader.log("Tbl ready to write");

		bos.writeObject(context);
		if (Loader.debug)		Loader.log("Tbl wrote object");

		// Closing the ObjectOutputStream flushes its internal buffer. Calling toByteArray before
		// this step could return a truncated stream that readObject cannot read back.
		bos.close();
		byte[] buf = bout.toByteArray();
		if (Loader.debug)		Loader.log("Tbl prepare fnc_initTblCtx with buf.length" + buf.length);

		if (fnc != null) { // using Java FNC
			// The extra CIntSz holds the length prefix that setCtxObject writes before the object
			// bytes, and that getCtxObject reads to size its array.
			tblCtxOffset = fnc.FNC_TblAllocCtx_V( UDFParmPassMem.CIntSz+buf.length );
			if (Loader.debug)		Loader.log("JFNC_Tbl AllocCtx, tblCtxOffset ="+tblCtxOffset);
			// An allocation failure is raised as an Error, not as the declared IOException or
			// SQLException.
			if ( tblCtxOffset == 0 ) { throw new Error("Tbl.allocCtx(Object) Failed");	}

		} else { // using C FNC implementation
			// The C path requests only the serialized length, with no room added for a prefix. Any
			// reference other than 0 counts as success, and the reference is not kept.
			long tblCtxRef = FNC_initTblCtx(buf.length);
			if (Loader.debug)		Loader.log("Tbl Finsih, tblCtxRef="+tblCtxRef);

			if ( tblCtxRef == 0 ) { throw new Error("Tbl.allocCtx(Object) Failed");	}
		}

	}


	/**
	   Allows you to control row processing.
	   
	   @return true if the underlying FNC call returns 1, otherwise false.
	   @exception java.io.IOException
     */
	public boolean control() throws IOException {
		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl Control");

			// Only a return of exactly 1 counts as true. Any other value, including error codes,
			// gives false.
			if ( fnc.FNC_TblControl_V() == 1 ) {
				return true;
			} else {
				return false;
			}
		} else { // C FNC implementation
			if ( FNC_TblControl() == 1 ) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
		Get the column definitions for this UDF.
		@return the data type of each column.
	 */
	public int[] getColDef()  throws IOException, SQLException {
		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl getColDef");
			int[] out = null;
			// The offset points to an int column count, followed by that many fixed-size column
			// records. An offset of 0 means the call is not valid in the current context.
			int offset = fnc.FNC_TblGetColDef_V();
			if ( offset == 0 ) {
				throw new Error("Tbl.getColDef() failed because it was called in a invalid context.");
			}

			fnc.udf.Buffer.position(offset);
			int numCol =  fnc.udf.Buffer.getInt(); // get num of col
			out = new int[ numCol ];
			offset = offset + UDFParmPassMem.CIntSz;
			for (int i = 0 ; i < numCol; i++) {
				// Each iteration repositions the buffer because only the first int (dataType) of
				// each record is read, and the other four are skipped. With 3 columns and a CIntSz
				// of 4, the reads happen at offset+4, offset+24 and offset+44.
				fnc.udf.Buffer.position(offset); // set pointer to start of C data structure
				out[i] =  fnc.udf.Buffer.getInt(); // get dataType
				offset = offset + FNC_ColumnDef_t_Sz;
			}
			return out;
		} else { // C FNC implementation
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			Parcel op = new Parcel (bout);
			// The first byte of every Parcel request is the ordinal of an FNC_OP constant.
			// Reordering that enum changes the codes sent, and ordinals above 127 become negative
			// bytes.
			op.putByte (new Integer (Parcel.FNC_OP.FNC_TblGetColDefs_OP.ordinal()).byteValue());
			byte[] ba = bout.toByteArray();
			FNCcall fcall = new FNCcall();
			Object rb = fcall.wrapper_FNC_function( ba );
			// The wrapper result is cast directly to int[], so this operation must return an int
			// array.
			if ( rb == null ) { throw new Error("Tbl.getColDef() failed because it was called in a invalid context."); }
			return (int[])rb;
		}
	}

	/**
		Returns the length of the column at index j; only valid for character and byte columns.
		@param j is the column index, starting at 0.
	 */
	public int getLength(int j) throws IOException, SQLException {
		// A null result (invalid context) gets the same SQLException as a wrong column type.
		Object colDef = getColDef(j);
		if ( colDef == null ) {
			throw new SQLException("Tbl.getLength(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETLENWCOL);
		}
		int[] def = (int[])colDef;
		if ( def[0] != CHAR_DT && def[0] != VARCHAR_DT && def[0] != BYTE_DT && def[0] != VARBYTE_DT
				&& def[0] != GRAPHIC_DT && def[0] != VARGRAPHIC_DT ) {
			throw new SQLException("Tbl.getLength(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETLENWCOL);
		}
		// For character, byte and graphic columns, element 3 holds the length.
		return def[3];
	}

	/**
		Returns the precision of the column at index j; only valid for time, timestamp and decimal columns.
		@param j is the column index, starting at 0.
	 */
	public int getPrecision(int j) throws IOException, SQLException {
		Object colDef = getColDef(j);
		if ( colDef == null ) {
			throw new SQLException("Tbl.getPrecision(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETPRECSNWCOL);
		}
		int[] def = (int[])colDef;
		if ( def[0] != TIME_DT && def[0] != TIME_WTZ_DT && def[0] != TIMESTAMP_DT && def[0] != TIMESTAMP_WTZ_DT
				&& def[0] != DECIMAL1_DT && def[0] != DECIMAL2_DT && def[0] != DECIMAL4_DT
				&& def[0] != DECIMAL8_DT && def[0] != DECIMAL16_DT ) {
			throw new SQLException("Tbl.getPrecision(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETPRECSNWCOL);
		}
		// For time, timestamp and decimal columns, element 3 holds the precision. This is the same
		// slot that getLength reads.
		return def[3];
	}

	/**
		Returns the scale of the column at index j; only valid for decimal columns.
		@param j is the column index, starting at 0.
	 */
	public int getScale(int j) throws IOException, SQLException {
		Object colDef = getColDef(j);
		if ( colDef == null ) {
			throw new SQLException("Tbl.getScale(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETSCALEWCOL);
		}
		int[] def = (int[])colDef;
		if ( def[0] != DECIMAL1_DT && def[0] != DECIMAL2_DT && def[0] != DECIMAL4_DT
				&& def[0] != DECIMAL8_DT && def[0] != DECIMAL16_DT ) {
			throw new SQLException("Tbl.getScale(int) is invalid for the type of column intended", "TS000", ERRUDFJTBLGETSCALEWCOL);
		}
		// Element 4 holds the fractional digits, which for decimal columns are the scale.
		return def[4];
	}

	/**
		Get the column definition for this UDF at the given column index j.
		Note that the first column index is 0 and not 1.
		@param j is the column index.
		@return a 5 element array consisting of dataType, direction, charset, len/intervalrange/prec, frac digs,
		or null if called in an invalid context.
	 */
	private Object getColDef(int j)  throws IOException {
		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl getColDef(int)");

			int[] out = new int[5];
			int offset = fnc.FNC_TblGetColDef_V();
			if ( offset == 0 ) { 
				return null;
			}

			// skip the column count, then the preceding column definitions
			offset = offset + UDFParmPassMem.CIntSz +(j*FNC_ColumnDef_t_Sz);
			// j must be below the column count. The offset is computed from j directly, and the
			// five relative getInt calls then read the record fields in the order they are stored.
			fnc.udf.Buffer.position(offset);
			out[0] = fnc.udf.Buffer.getInt(); // get dataType
			out[1] = fnc.udf.Buffer.getInt(); // get direction
			out[2] = fnc.udf.Buffer.getInt(); // get charset
			out[3] = fnc.udf.Buffer.getInt(); // get len/intervalrange/precision/totaldigs
			out[4] = fnc.udf.Buffer.getInt(); // get fracdigs

			if (Loader.debug)		Loader.log("Col["+j+"] : ");
			if (Loader.debug)		Loader.log("datatype = " + out[0]);
			if (Loader.debug)		Loader.log("direction = " + out[1]);
			if (Loader.debug)		Loader.log("charset = " + out[2]);
			if (Loader.debug)		Loader.log("len/intervalrange/precision/totaldigs = " + out[3]);
			if (Loader.debug)		Loader.log("fracdigs = " + out[4]);
			return out;
		} else { // C FNC implementation
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			Parcel op = new Parcel (bout);
			op.putByte (new Integer (Parcel.FNC_OP.FNC_TblGetColDef_OP.ordinal()).byteValue());
			// On the C path the column index is sent as the only argument after the opcode. A null
			// result here reaches the callers as an invalid context.
			op.putInt(j);
			byte[] ba = bout.toByteArray();
			FNCcall fcall = new FNCcall();
			Object rb = fcall.wrapper_FNC_function( ba );
			return rb;
		}
	}


	/**
	   Opts out of the table function processing.
	   
	   @return true if the underlying FNC call returns 0, otherwise false.
	   @exception java.io.IOException
	 */
	public boolean optOut() throws IOException {

		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl OptOut");

			// The success value is the reverse of control and abort: 0 means true here.
			if ( fnc.FNC_TblOptOut_V() == 0 ) {
				return true;
			} else {
				return false;
			}
		} else { // C FNC implementation
			if ( FNC_TblOptOut() == 0 ) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
		Requests an abort of the table function.

		@return true if the underlying FNC call returns 1, otherwise false.
		@throws IOException
 	 */
	public boolean abort() throws IOException {
		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl Abort");

			if ( fnc.FNC_TblAbort_V() == 1 ) {
				return true;
			} else {
				return false;
			}
		} else { // C FNC implementation
			if ( FNC_TblAbort() == 1 ) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
		Tells whether this instance is the first participant.
 
		@return true if the underlying FNC call returns 1, false if it returns 0.
		Any other value raises an Error, as the method was called in the wrong mode or phase.
		@throws IOException
 	 */
	public boolean firstParticipant()  throws IOException,SQLException {
		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl FirstParticipant");

			// Every branch of this switch returns or throws, so the C-path switch below runs only
			// when fnc is null.
			switch ( fnc.FNC_TblFirstParticipant_V() ) {
				case 0: return false;
				case 1: return true;
				default: throw new Error("Tbl.firstParticipant() was called in the wrong mode or phase"); 
			}
		}

		switch ( FNC_TblFirstParticipant() ) {
			case 0: return false;
			case 1: return true;
			default: throw new Error("Tbl.firstParticipant() was called in the wrong mode or phase"); 
		}
   }


   /**
		Allocates the control scratchpad and writes the serialized object into it.

    	@param obj the object holding the control data.
    	@throws IOException is thrown if there is a communication problem between Java and DBS.
    	@throws SQLException
   */
	public void setCtrlCtx(Object obj) throws IOException, SQLException {
		if (Loader.debug)		Loader.log("setCtrlCtx start obj=" + obj);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream bos = new ObjectOutputStream (bout);
		bos.writeObject(obj);
		bos.close();
		byte[] buf = bout.toByteArray();

		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl SetCtrlCtx");
			// The allocation is sized for a length prefix plus the serialized bytes. getCtrlCtx
			// reads that prefix, so the two layouts must stay identical.
			int userTblCtx = fnc.FNC_TblAllocCtrlCtx_V( UDFParmPassMem.CIntSz+buf.length );
			if ( userTblCtx == 0 ) { throw new Error("Tbl.setCtrlCtx Failed."); }
			// write object
			fnc.udf.Buffer.position(userTblCtx);
			// The length is written first. getCtrlCtx relies on it to know how many bytes to read.
			fnc.udf.Buffer.putInt(buf.length); // how long the object is
			fnc.udf.Buffer.put(buf); // write object

		} else { // C FNC implementation
			Tbl_FNC_setCtrlCtx(buf);
		}
	}


   /**
		Retrieves the object from the control scratchpad written by setCtrlCtx.

		@throws IOException is thrown if there is a communication problem between Java and DBS.
		@throws SQLException
		@throws ClassNotFoundException is thrown if the class of the stored object cannot be resolved.
   */
	public Object getCtrlCtx() throws IOException, ClassNotFoundException, SQLException {
		Object obj = null;
		byte[] buf = null;
		if (Loader.debug)		Loader.log("getCtrlCtx start");

		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl getCtrlCtx");
			int offset = fnc.FNC_TblGetCtrlCtx_V();
			// On the Java path, an offset of 0 is reported as a participant with no control data.
			// The message differs from the C path's null check below.
			if (offset == 0) throw new Error("Participating function - no control info");
			fnc.udf.Buffer.position(offset);
			// The array size comes from the stored length prefix. A prefix not written by
			// setCtrlCtx would produce a wrong-sized read.
			buf = new byte[fnc.udf.Buffer.getInt()];
			fnc.udf.Buffer.get(buf);

		} else { // C FNC implementation
			buf = Tbl_FNC_getCtrlCtx();
		}

		// Only the C path can leave buf null here. The Java path either fills it or throws above.
		if ( buf == null ) { throw new Error("The control scratchpad has not been previously allocated with a call to Tbl.setCtrlCtx(Object)."); }

		if (Loader.debug)		Loader.log("getCtrlCtx FNC =" + buf.length);

		ByteArrayInputStream bin = new ByteArrayInputStream(buf);
		ObjectInputStream bis = new ObjectInputStream (bin);
		// The stored object's class must be resolvable here, or ClassNotFoundException is thrown.
		obj = bis.readObject();
		return obj;

	}


   /**
		Writes the serialized object into the general scratchpad.

    	@param obj the object to store.
   */
	public void setCtxObject(Object obj) throws IOException, SQLException {
		if (Loader.debug)		Loader.log("setObject start obj=" + obj);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream bos = new ObjectOutputStream (bout);
		bos.writeObject(obj);
		bos.close();
		byte[] buf = bout.toByteArray();

		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl setObject");

			// Writes into the general scratchpad that allocCtx created, which is never grown. An
			// offset of 0 means allocCtx has not been called.
			int userCtx = fnc.FNC_TblGetCtx_V();
			if ( userCtx == 0 ) { throw new Error("Tbl.setCtxObject Failed."); }

			// check if size is too small
			int maxSize = fnc.FNC_TblGetCtxSize_V();
			// The serialized form of a later object can be larger than the one allocCtx was sized
			// for. Such an object is rejected here instead of being written.
			if ( UDFParmPassMem.CIntSz + buf.length > maxSize ) {
					throw new Error("Tbl.setCtxObject failed because object was larger than general scratchpad.");
			}

			// The layout is a length prefix followed by the bytes, the same as the control
			// scratchpad. getCtxObject reads it back in this order.
			fnc.udf.Buffer.position(userCtx);
			fnc.udf.Buffer.putInt(buf.length); // how long the object is
			fnc.udf.Buffer.put(buf); // write object
		} else { // C FNC implementation
			Tbl_FNC_setObject(buf);
		}
	}

   /**
		Retrieves the object from the general scratchpad.

		@throws IOException is thrown if there is a communication problem between Java and DBS.
		@throws SQLException
		@throws ClassNotFoundException is thrown if class loader was not able to resolve class
	@see #setCtxObject(Object)
   */
	public Object getCtxObject() throws IOException, ClassNotFoundException, SQLException {
		Object obj = null;
		byte[] buf = null;
		if (Loader.debug)		Loader.log("getObject start");

		if (fnc != null) { // using Java FNC implementation
			if (Loader.debug)		Loader.log("JFNC_Tbl getObject");
			int offset = fnc.FNC_TblGetCtx_V();
			// An offset of 0 means allocCtx was never called on this path.
			if (offset == 0) throw new Error("The general scratchpad has not been previously allocated with a call to Tbl.allocCtx(Object).");
			fnc.udf.Buffer.position(offset);
			buf = new byte[fnc.udf.Buffer.getInt()];
			fnc.udf.Buffer.get(buf);

		} else { // C FNC implementation
			buf = Tbl_FNC_getObject();
		}

		// Only the C path can return null, which happens when Tbl_FNC_getObject finds no allocated
		// scratchpad.
		if ( buf == null ) { throw new Error("The general scratchpad has not been previously allocated with a call to Tbl.allocCtx(Object)."); }

		if (Loader.debug)		Loader.log("getObject FNC =" + buf.length);

		ByteArrayInputStream bin = new ByteArrayInputStream(buf);
		ObjectInputStream bis = new ObjectInputStream (bin);
		obj = bis.readObject();

		return obj;

	}


	/**
		Gets the phase through the FNC wrapper.
     */
	static protected int FNC_GetPhase(int[] x) throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_GetPhase_OP.ordinal()).byteValue());
		// The request carries the current x[0] after the opcode byte.
		op.putInt(x[0]);
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		ByteArrayInputStream bin = new ByteArrayInputStream(ba);
		Parcel ip = new Parcel (bin);
		ip.getByteData(1);
		x[0] = ip.getInt();
		if (Loader.debug)		Loader.log("FNC_GetPhase_OP.Result[0]= "+((int[])rb)[0]+",x[0]="+x[0]+"");
		// The wrapper returns an int array, and its first element is the phase.
		return ((int[])rb)[0];

	}

	 static protected int FNC_GetPhaseEx(int[] x, int bufSize) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_GetPhaseEx_OP.ordinal()).byteValue());
		// The order in the request is opcode byte, mode int, bufSize int.
		op.putInt(x[0]); // mode
		op.putInt(bufSize);
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		ByteArrayInputStream bin = new ByteArrayInputStream(ba);
		Parcel ip = new Parcel (bin);
		ip.getByteData(1);
		x[0] = ip.getInt(); // mode
		if (Loader.debug)		Loader.log("FNC_GetPhaseEx_OP.Result[0]= "+((int[])rb)[0]+",x[0]="+x[0]+"");
		return ((int[])rb)[0];

	}


	protected long FNC_initTblCtx(int bufSize) throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_initTblCtx_OP.ordinal()).byteValue());
		op.putInt(bufSize);
		byte[] ba = bout.toByteArray();
		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );
		// This operation's wrapper result is a long array, unlike the int arrays used by the other
		// operations. The cast must match.
		return ((long[])rb)[0];
	}

	static protected void Tbl_FNC_setObject(byte[] b) throws IOException, SQLException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblsetObject_OP.ordinal()).byteValue());
		// The whole serialized object is sent with its length. A result of -1 means the C side
		// rejected it.
		op.putByteData(b,b.length);
		byte[] ba = bout.toByteArray();
		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		if ( ((int[])rb)[0] == -1 ) {
			throw new Error("Tbl.setCtxObject Failed.");
		}

	}

	static protected byte[] Tbl_FNC_getObject() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblgetObject_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();
		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		// Null here means the general scratchpad does not exist. getCtxObject turns this into an
		// Error.
		return (byte[])rb;

	}

	static protected void Tbl_FNC_setCtrlCtx(byte[] b) throws IOException, SQLException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblsetCtrlCtx_OP.ordinal()).byteValue());
		// The same request shape as Tbl_FNC_setObject, but with the control-scratchpad opcode. -1
		// again signals failure.
		op.putByteData(b,b.length);
		byte[] ba = bout.toByteArray();
		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		if ( ((int[])rb)[0] == -1 ) {
			throw new Error("Tbl.setCtrlCtx Failed.");
		}

	}

	static protected byte[] Tbl_FNC_getCtrlCtx() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblgetCtrlCtx_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();
		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );

		// Null means no control scratchpad. getCtrlCtx turns this into an Error.
		return (byte[])rb;
	}
	

	static protected int FNC_TblFirstParticipant() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblFirstParticipant_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );
		// The value is returned raw. firstParticipant treats anything other than 0 or 1 as being
		// called in the wrong mode or phase.
		return ((int[])rb)[0];
	}


	static protected int FNC_TblOptOut() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblOptOut_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );
		return ((int[])rb)[0];
	}
	
	
	static protected int FNC_TblAbort() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblAbort_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );
		return ((int[])rb)[0];
	}
	
	
	static protected int FNC_TblControl() throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		Parcel op = new Parcel (bout);
		op.putByte (new Integer (Parcel.FNC_OP.FNC_TblControl_OP.ordinal()).byteValue());
		byte[] ba = bout.toByteArray();

		FNCcall fcall = new FNCcall();
		Object rb = fcall.wrapper_FNC_function( ba );
		return ((int[])rb)[0];
	}

}

package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class Tbl  {
	
	//  modes of operation that may be returned by getPhase
	public static final int TBL_MODE_VARY       = 1;         //  varying each call table function
	public static final int TBL_MODE_CONST      = 2;         //  constant - once per invocation of UDF
	
	//  phases of operation that may be returned by getPhase
	public static final int TBL_PRE_INIT        = 20;        //  reserved: Database requirements only
	public static final int TBL_INIT            = 21;        //  initialize the UDF
	public static final int TBL_BUILD           = 22;        //  build the result set
	public static final int TBL_FINI            = 23;        //  finalize build of the result set
	public static final int TBL_END             = 24;        //  clean up and destroy the UDF
	public static final int TBL_ABORT           = 25;        //  abort the UDF
	public static final int TBL_BUILD_EOF       = 26;        //  reserved: Database requirements only
	
	//  Reasons for End Of Rows
	public static final int TBL_LASTROW         = 1;         //  no more rows will be produced
	
	// FNC_datatype
	public static final int UNDEF_DT             = 0;
	public static final int CHAR_DT              = 1;
	public static final int VARCHAR_DT           = 2;
	public static final int BYTE_DT              = 3;
	public static final int VARBYTE_DT           = 4;
	public static final int GRAPHIC_DT           = 5;
	public static final int VARGRAPHIC_DT        = 6;
	public static final int BYTEINT_DT           = 7;
	public static final int SMALLINT_DT          = 8;
	public static final int INTEGER_DT           = 9;
	public static final int REAL_DT             = 10;
	public static final int DECIMAL1_DT         = 11;
	public static final int DECIMAL2_DT         = 12;
	public static final int DECIMAL4_DT         = 13;
	public static final int DECIMAL8_DT         = 14;
	public static final int DATE_DT             = 15;
	public static final int TIME_DT             = 16;
	public static final int TIMESTAMP_DT        = 17;
	public static final int INTERVAL_YEAR_DT    = 18;
	public static final int INTERVAL_YTM_DT     = 19;
	public static final int INTERVAL_MONTH_DT   = 20;
	public static final int INTERVAL_DAY_DT     = 21;
	public static final int INTERVAL_DTH_DT     = 22;
	public static final int INTERVAL_DTM_DT     = 23;
	public static final int INTERVAL_DTS_DT     = 24;
	public static final int INTERVAL_HOUR_DT    = 25;
	public static final int INTERVAL_HTM_DT     = 26;
	public static final int INTERVAL_HTS_DT     = 27;
	public static final int INTERVAL_MINUTE_DT  = 28;
	public static final int INTERVAL_MTS_DT     = 29;
	public static final int INTERVAL_SECOND_DT  = 30;
	public static final int TIME_WTZ_DT         = 31;
	public static final int TIMESTAMP_WTZ_DT    = 32;
	public static final int BLOB_REFERENCE_DT   = 33;
	public static final int CLOB_REFERENCE_DT   = 34;
	public static final int UDT_DT              = 35;
	public static final int BIGINT_DT           = 36;
	public static final int DECIMAL16_DT        = 37;
	/**
	 * One past the largest datatype code: codes 0 to 37 give 38 entries.
	 */
	public static final int FNC_DATATYPESETSIZE = 38;

	public static final int ERRUDFJTBLGETLENWCOL = 7848;   //--"Tbl.getLength(int) is invalid for the type of column intended"
	public static final int ERRUDFJTBLGETPRECSNWCOL = 7849;//--"Tbl.getPrecision(int) is invalid for the type of column intended"
	public static final int ERRUDFJTBLGETSCALEWCOL = 7850;   //--"Tbl.getScale(int) is invalid for the type of column intended".
	
	
	
	private FNCSecInt fnc = null;
	private int tblCtxOffset = 0;
	
	/**
	 * Each column definition is five C ints: datatype, direction, charset, length or precision,
	 * and fractional digits. With a CIntSz of 4 that is 20 bytes per column.
	 */
	private int FNC_ColumnDef_t_Sz = 5 * UDFParmPassMem.CIntSz;	

   /*******************************
      public methods.
    **************************/
	//Callbacks to UDF.
	//Called by UDF, at a time of within table function.
	//besides init(),void build(),void fini().
	//UDF can contorl which method is getting called by calling control method.
	public int getMode() throws IOException {
		
		// The one-element array receives the secondary output of getPhase, which is discarded.
		// Only getPhase's return value is passed back.
		int[] y = new int[1];

		return getPhase(y);
		
	}
	
	public int getPhase(int x[]) throws IOException  {
		  // A non-null fnc selects the in-process Java interface. Otherwise each call is sent as a
		  // parcel through FNCcall.
		  if (fnc != null) return fnc.FNC_GetPhase_V(x);
		   else return FNC_GetPhase(x);
		}

	public int getPhaseEx(int x[], int y) throws IOException {
		  if (fnc != null) return fnc.FNC_GetPhaseEx_V(x, y);
		   else  return FNC_GetPhaseEx(x,y);
		}
	
	
	/**
	 * The FNC interface is taken from the constructing thread. The object keeps that thread's
	 * interface for its whole life.
	 */
	public Tbl()
	{
		if (Loader.debug) Loader.log("Tbl(obj) start");
		if(JServer.on_hybrid) {
			fnc = ServerThread.getThreadFNCSecInt();
			if (Loader.debug) Loader.log("JServer.on_hybrid  = true : using Java FNC interface");
			
		} else {
			fnc = null;
			if (Loader.debug) Loader.log("JServer.on_hybrid  = false : using C FNC interface");
		}
	}
	
	//Callback to UDF.
	//Callback to set table Object context..
	//Normally should be called within UDF's init() method.
	public void allocCtx(Object obj) throws IOException, SQLException
	{
		
		if (Loader.debug) Loader.log("Tbl(obj) start");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(baos);
		if (Loader.debug) Loader.log("Tbl ready to write");
		out.writeObject(obj);
		if (Loader.debug) Loader.log("Tbl wrote object");

		out.close();

		byte[] buf = baos.toByteArray();
		if (Loader.debug) Loader.log("Tbl prepare fnc_initTblCtx with buf.length"+ buf.length);
		
		if (fnc != null) {
			// The scratchpad is sized for the serialized object plus one C int for the length
			// prefix that setCtxObject writes in front of it. allocCtx stores nothing itself: the
			// object is serialized here only to measure it, and must be stored later with
			// setCtxObject.
			tblCtxOffset = fnc.FNC_TblAllocCtx_V(buf.length + UDFParmPassMem.CIntSz);
			if (Loader.debug) Loader.log("JFNC_Tbl AllocCtx, tblCtxOffset =" + tblCtxOffset);
			// A zero offset means the allocation failed.
			if (tblCtxOffset == 0) throw new Error("Tbl.allocCtx(Object) Failed");
			return;
		}
		
		// Only the byte count is sent, so on this path too the object's content is not kept by
		// allocCtx.
		long tblCtxRef = FNC_initTblCtx(buf.length);
		if (Loader.debug) Loader.log("Tbl Finsih, tblCtxRef=" + tblCtxRef);
		// A zero handle means the context could not be created.
		if (tblCtxRef == 0)
		throw new Error("Tbl.allocCtx(Object) Failed");
	}
	
	
	//Callback to UDF
	//The Teradata server architecture uses the UDF return value to indicate phase transition.
	//Contorl method is vaild within UDF's definations of init(),build() and fini().
	//It should be called within UDF's init() method.
	//return value
	//true  : normal phase transiation.
	//false : abort, no clearup work by UDF.
	public boolean control() throws IOException
	{
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl Control");
			// Only a status of 1 counts as success. Every other value gives false.
			if (fnc.FNC_TblControl_V() == 1) return true;
			else return false;
		}
		
		if (FNC_TblControl() == 1)
			return true;
		else
		    return false;
		
	}
	
	
	//Callback to UDF.
	//It returns the length of a character, byte or graphic column.
	public int getLength(int column) throws IOException, SQLException {
		Object obj = getColDef(column);
		// A null definition means no column definitions exist in the current context. It is
		// reported with the same error code as a wrong column type.
		if (obj == null)
			throw new SQLException("Tbl.getLength(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETLENWCOL);
		// On the parcel path the returned object must be an int[] in the same five-field order.
		int[] DataPointArr = (int[]) obj;
		
		// Length is defined only for character, byte and graphic columns, fixed or varying.
		if (!((DataPointArr[0] == CHAR_DT) || (DataPointArr[0] == VARCHAR_DT)
				||  (DataPointArr[0] == BYTE_DT) ||(DataPointArr[0] == VARBYTE_DT)
				||  (DataPointArr[0] == GRAPHIC_DT) ||(DataPointArr[0] == VARGRAPHIC_DT)  ))
			throw new SQLException("Tbl.getLength(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETLENWCOL);
		else return DataPointArr[3];
	}

	//Callback to UDF.
	//It returns the precision of a time, timestamp or decimal column.
	public int getPrecision(int column) throws IOException, SQLException {
		Object obj = getColDef(column);
		if (obj == null)
			throw new SQLException("Tbl.getPrecision(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETPRECSNWCOL);
		int[] DataPointArr = (int[]) obj;
		
		// Precision is defined for time and timestamp, with or without time zone, and for every
		// decimal width.
		if (!((DataPointArr[0] == TIME_DT) || (DataPointArr[0] == TIME_WTZ_DT) 
				||  (DataPointArr[0] == TIMESTAMP_DT) ||(DataPointArr[0] == TIMESTAMP_WTZ_DT)
				||  (DataPointArr[0] == DECIMAL1_DT) ||(DataPointArr[0] == DECIMAL2_DT)
				||  (DataPointArr[0] == DECIMAL4_DT) ||(DataPointArr[0] == DECIMAL8_DT) ||(DataPointArr[0] == DECIMAL16_DT)  ))
			throw new SQLException("Tbl.getPrecision(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETPRECSNWCOL);
		else return DataPointArr[3];
	}
	

	//Callback to UDF.
	//It returns the scale of a decimal column.
	public int getScale(int column) throws IOException, SQLException {
		Object obj = getColDef(column);
		if (obj == null)
			throw new SQLException("Tbl.getScale(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETSCALEWCOL);
		int [] DataPointArr = (int []) obj;
		// Scale exists only for decimal types and is kept in the fractional-digits field.
		if (!((DataPointArr[0] == DECIMAL1_DT) || (DataPointArr[0] == DECIMAL2_DT)
				||  (DataPointArr[0] == DECIMAL4_DT) || (DataPointArr[0] == DECIMAL8_DT) ||(DataPointArr[0] == DECIMAL16_DT) ))
			throw new SQLException("Tbl.getScale(int) is invalid for the type of column intended",
						"TS000",ERRUDFJTBLGETSCALEWCOL);
		else return DataPointArr[4];
	}

	
	

  
	//Callback to UDF.
	//Normally should be called within UDF's control() method.
	//It will optout row for JVM.
	//Return value:
	//true: normal optOut
	//false: opt out was not done
	public boolean optOut() throws IOException{
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl OptOut");
			// Unlike control, abort and firstParticipant, this call reports success as 0. Any
			// other status gives false.
			if (fnc.FNC_TblOptOut_V() == 0) return true;
			else return false;
		}
		if (FNC_TblOptOut() == 0) 
			return true; 
		 else 
			return false;	
	}
	

	
	//Callback to UDF.
	//Normally should be called within UDF's control() method.
	//Return value: 
	//  true: abort worked
	//  false: abort was not done
	public boolean abort() throws IOException{
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl Abort");
			if (fnc.FNC_TblAbort_V() == 1) return true;
			else return false;
		}
		if (FNC_TblAbort() == 1) 
			return true; 

		else
			return false;
	}
	
	
	
	//Callback to UDF.
	//Normallly should be called within UDF's init() method.
	//In the case of a hash-by, the JVM checks which participating function
	//is the first to be called in the AMP.
	//As part of the check prunes the unnessary instances of JVM.
	//Return value:
    //true : UDF is first participant
    //false: UFD not first participant
	public boolean firstParticipant() throws IOException, SQLException
	{
		
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl FirstParticipant");
			// Any result other than 0 or 1 means the call was made in the wrong mode or phase. It
			// is raised as an Error, not an SQLException.
			switch (fnc.FNC_TblFirstParticipant_V()) {
				case 0: return false;
				case 1: return true;
				default:
					Error e = new Error("Tbl.firstParticipant() " +"was called in the wrong mode or phase");
					throw e;
			}
		}
		switch (FNC_TblFirstParticipant()) {
			case 0: return false;
			case 1: return true;
			default:
				Error e = new Error("Tbl.firstParticipant() " +"was called in the wrong mode or phase");
				throw e;
		}
	}
	
	

	//Callback to UDF.
	//It sets control ctx.
	//It should be called within UDF's init() method.
	public void setCtrlCtx(Object obj) throws IOException, SQLException
	{
		if (Loader.debug) Loader.log("setCtrlCtx start obj=" + obj);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(baos);
		out.writeObject(obj);
		out.close();
		byte [] buf = baos.toByteArray();

		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl SetCtrlCtx");
			int tpCtrlOffset = fnc.FNC_TblAllocCtrlCtx_V(buf.length + UDFParmPassMem.CIntSz);
			if  (tpCtrlOffset == 0) throw new Error("Tbl.setCtrlCtx Failed.");
			// Layout is a C int length followed by the serialized bytes. getCtrlCtx reads it back
			// in the same order.
			fnc.udf.Buffer.position(tpCtrlOffset);
			fnc.udf.Buffer.putInt(buf.length);
			fnc.udf.Buffer.put(buf);
		} else {
			Tbl_FNC_setCtrlCtx(buf);
		}
	}
	
	
	
	//Callback to UDF
	//It returns the control ctx.
	//It should be called within UDF's control() method.
	public Object getCtrlCtx() throws IOException, ClassNotFoundException, SQLException
	{
		byte [] buf = null;
		Object obj = null;
		if (Loader.debug) Loader.log("getCtrlCtx start");
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl getCtrlCtx");
			int tpCtrlHandle = fnc.FNC_TblGetCtrlCtx_V();
			if (tpCtrlHandle == 0) throw new Error("Participating function - no control info");
			// Reads the length prefix written by setCtrlCtx, then exactly that many bytes.
			fnc.udf.Buffer.position(tpCtrlHandle);
			int len = fnc.udf.Buffer.getInt();
			buf = new byte[len];
			fnc.udf.Buffer.get(buf);
		} else {
			buf = Tbl_FNC_getCtrlCtx();
		}
		
		// Only the parcel path can reach here with null. The Java path throws earlier on a zero
		// handle.
		if (buf == null) 
		throw new Error("The control scratchpad has not been previously allocated with a call to Tbl.setCtrlCtx(Object).");
		if (Loader.debug) Loader.log("getCtrlCtx FNC =" + buf.length);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ObjectInputStream in = new ObjectInputStream(bais);
		obj = in.readObject();
		return obj;
	}
	
	
	//Callback to UDF
	//It sets any object in the build context.
	//It should be called within UDF build() method.
	public void setCtxObject(Object obj) throws IOException, SQLException
	{
		if (Loader.debug) Loader.log("setObject start obj=" + obj);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(baos);
		out.writeObject(obj);
		out.close();

		byte[] buf = baos.toByteArray();
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl setObject");

			// A zero offset means allocCtx has not set up the general scratchpad.
			int tpOffset = fnc.FNC_TblGetCtx_V();
			if (tpOffset == 0) throw new Error("Tbl.setCtxObject Failed.");

			int ctxSz = fnc.FNC_TblGetCtxSize_V();
			// The object must fit in the size reserved by allocCtx. Serializing a larger object
			// here than was passed to allocCtx fails.
			if (buf.length + UDFParmPassMem.CIntSz > ctxSz)
			throw new Error("Tbl.setCtxObject failed because object was larger than general scratchpad.");
			// Same length-prefixed layout that getCtxObject reads.
			fnc.udf.Buffer.position(tpOffset);
			fnc.udf.Buffer.putInt(buf.length);
			fnc.udf.Buffer.put(buf);
		} else {
			 Tbl_FNC_setObject(buf);
		}
	}
	
	//Callback to UDF
	//It returns any object in the build context.
	//It should be called within UDF build() method.
	//return value:
	//object pointed to.
	public Object getCtxObject() throws IOException, ClassNotFoundException, SQLException
	{
		byte[] buf = null;
		Object obj = null;
		if (Loader.debug) Loader.log("getObject start");
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl getObject");
			int objOffset = fnc.FNC_TblGetCtx_V();
			if (objOffset == 0) throw new Error("The general scratchpad has not been "
							+"previously allocated with a call to Tbl.allocCtx(Object).");
			// Reads the length prefix written by setCtxObject, then that many serialized bytes.
			fnc.udf.Buffer.position(objOffset);
		
			int len = fnc.udf.Buffer.getInt();
			buf = new byte[len];
			fnc.udf.Buffer.get(buf);
		} else {
			buf = Tbl_FNC_getObject();
		}
		// Only the parcel path can reach here with null. The Java path throws earlier on a zero
		// offset.
		if (buf == null) 
		throw new Error("The general scratchpad has not been previously allocated with a call to Tbl.allocCtx(Object).");
		if (Loader.debug) Loader.log("getObject FNC =" + buf.length);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ObjectInputStream in = new ObjectInputStream(bais);
		obj = in.readObject();
		return obj;
	}

	//return the phase of Table UDF operation.
	protected static  int FNC_GetPhase(int [] x)  throws IOException {
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//Parcel start
		Parcel rpc = new Parcel(baos);

		// Every request starts with one byte holding the ordinal of the FNC_OP constant, so
		// reordering that enum changes the codes sent.
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_GetPhase_OP.ordinal()).byteValue());
		rpc.putInt(x[0]);
		byte [] buf = baos.toByteArray();

		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(buf));
		// Now un Marshall X[0]
		// baiss carries request and response both 
		Parcel unM = new Parcel(new ByteArrayInputStream(buf));
		
		unM.getByteData(1);
		x[0] = unM.getInt();
		if (Loader.debug) Loader.log("FNC_GetPhase_OP.Result[0]= " +Y[0]+",x[0]="+ x[0]);
		return Y[0];
	}
	

	//return the phase of Table UDF operation, extended form.
	protected static  int FNC_GetPhaseEx(int [] x, int len)  throws IOException {
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//Parcel start
		Parcel rpc = new Parcel(baos);

		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_GetPhaseEx_OP.ordinal()).byteValue());
		rpc.putInt(x[0]);
		rpc.putInt(len);
		byte [] buf = baos.toByteArray();

		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(buf));
		// Now un Marshall X[0]
		// baiss carries request and response both 
		Parcel unM = new Parcel(new ByteArrayInputStream(buf));
		
		unM.getByteData(1);
		x[0] = unM.getInt();
		if (Loader.debug) Loader.log("FNC_GetPhaseEx_OP.Result[0]= " +Y[0]+",x[0]="+ x[0]);
		return Y[0];
	}
		
	
	protected long FNC_initTblCtx(int len)  throws IOException {

		// request: FNC_initTblCtx_OP followed by the context length
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//Parcel start
		Parcel rpc = new Parcel(baos);

		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_initTblCtx_OP.ordinal()).byteValue());
		rpc.putInt(len);

		byte [] buf = baos.toByteArray();
	
		long[] Y = (long []) (new FNCcall().wrapper_FNC_function(buf));
		return Y[0];
	}


	protected static void Tbl_FNC_setObject(byte[] buf) throws IOException,SQLException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblsetObject_OP.ordinal()).byteValue());
		//flat buffer.
		rpc.putByteData(buf, buf.length);
		
		byte [] tmbuf = baos.toByteArray();
		
		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(tmbuf));
		// A result of -1 signals that the object could not be stored.
		if (Y[0] == -1) {
			Error e = new Error("Tbl.setCtxObject Failed.");
			throw e;
		}
	}

	protected static byte[] Tbl_FNC_getObject() throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblgetObject_OP.ordinal()).byteValue());
	
		// The result may be null. getCtxObject turns that into an Error.
		byte[] Obuf = (byte[])(new FNCcall().wrapper_FNC_function(baos.toByteArray()));
		return Obuf;
	}

	
	protected static void Tbl_FNC_setCtrlCtx(byte[] buf) throws IOException,SQLException {
		
		
		/**************************************
			prepare argument FNC_TblsetCtrlCtx_OP
		 *************************************/
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblsetCtrlCtx_OP.ordinal()).byteValue());
		//flat buffer.
		rpc.putByteData(buf, buf.length);
		
		byte [] tmbuf = baos.toByteArray();
		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(tmbuf));
		// A result of -1 signals that the control context could not be stored.
		if (Y[0] == -1) {
			Error e = new Error("Tbl.setCtrlCtx Failed.");
			throw e;
		}
	}

	protected static byte[] Tbl_FNC_getCtrlCtx() throws IOException {
		byte[] Obuf ;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblgetCtrlCtx_OP.ordinal()).byteValue());
		/* Y coming from c layer*/
		Obuf = (byte[])(new FNCcall().wrapper_FNC_function(baos.toByteArray()));

		return Obuf;
	}
	
	protected static int FNC_TblFirstParticipant() throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblFirstParticipant_OP.ordinal()).byteValue());
		/* Y coming from c layer*/

		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(baos.toByteArray()));

		return Y[0];
	}
	
	protected static  int FNC_TblOptOut() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblOptOut_OP.ordinal()).byteValue());
		/* Y coming from c layer*/
	
		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(baos.toByteArray()));
		
		return Y[0];
	}

	
	protected static int FNC_TblAbort() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblAbort_OP.ordinal()).byteValue());
		/* Y coming from c layer*/

		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(baos.toByteArray()));

		return Y[0];
	}
	

	protected static int FNC_TblControl() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Parcel rpc = new Parcel(baos);
		
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblControl_OP.ordinal()).byteValue());
		/* Y coming from c layer*/
		
		int[] Y = (int []) (new FNCcall().wrapper_FNC_function(baos.toByteArray()));
		
		return Y[0];
	}	
	

	
	//Returns the definition of one column as an int[5]:
	//datatype, direction, charset, length/precision and fracdigs (scale).
	//Returns null when no column definitions are available.
    private Object getColDef(int columnIndex) throws IOException 
	{
		if (fnc != null) {
		if (Loader.debug) Loader.log("JFNC_Tbl getColDef(int)");
		int[] ClmnData = new int[5]; //ColumnDef_t
		int tpInpOffset = fnc.FNC_TblGetColDef_V();
		if (tpInpOffset == 0) {
			return null;
		}
		
		// Skips the column count that precedes the column definitions. The column index is zero
		// based: with a CIntSz of 4, column 2 starts 4 + 2 * 20 = 44 bytes past the returned
		// offset.
		tpInpOffset += UDFParmPassMem.CIntSz;
		//flat buffer, set the offset onto a intPtr[0]

		tpInpOffset += columnIndex * FNC_ColumnDef_t_Sz;

		fnc.udf.Buffer.position(tpInpOffset);
		// The reads must stay in layout order. getLength and getPrecision take element 3, and
		// getScale takes element 4.
		ClmnData[0] = fnc.udf.Buffer.getInt();

		ClmnData[1] = fnc.udf.Buffer.getInt();

		ClmnData[2] = fnc.udf.Buffer.getInt();

		ClmnData[3] = fnc.udf.Buffer.getInt();

		ClmnData[4] = fnc.udf.Buffer.getInt();

		
		if (Loader.debug) {
			Loader.log("Col[" + columnIndex + "] : ");
			Loader.log("datatype = " + ClmnData[0]);
			Loader.log("direction = " + ClmnData[1]);
			Loader.log("charset = " + ClmnData[2]);
			Loader.log("len/intervalrange/precision/totaldigs = " + ClmnData[3]);
			Loader.log("fracdigs = " + ClmnData[4]);
		}
		return ClmnData;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Parcel rpc = new Parcel(baos);
		rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblGetColDef_OP.ordinal()).byteValue());
		rpc.putInt(columnIndex);
		/* Y coming from c layer*/
		return (new FNCcall().wrapper_FNC_function(baos.toByteArray()));
	}
    
	//Returns the datatype of every column.
	public int[] getColDef() throws IOException, SQLException {
		Object ObjClmnData = null;
		if (fnc != null) {
			if (Loader.debug) Loader.log("JFNC_Tbl getColDef");
			int tpInpOffset = fnc.FNC_TblGetColDef_V();
			// Column definitions are only available in certain phases. A zero offset means this
			// call came outside them.
			if (tpInpOffset == 0) {
				Error e = new Error("Tbl.getColDef() failed because it " +"was called in a invalid context.");
				throw e;
			}

			fnc.udf.Buffer.position(tpInpOffset);
			// The definitions block starts with the column count.
			int fNC_ColumnCount = fnc.udf.Buffer.getInt();

			//skip  FNC_ColumnCount
			tpInpOffset += UDFParmPassMem.CIntSz;
			
			int[] DataPointArr = new int[fNC_ColumnCount];
			// Only the first int of each definition, the datatype, is read. The loop steps a whole
			// definition at a time to reach the next column.
			for (int k = 0; k < fNC_ColumnCount; k++) {
				fnc.udf.Buffer.position(tpInpOffset);
				DataPointArr[k] = fnc.udf.Buffer.getInt();
				tpInpOffset += FNC_ColumnDef_t_Sz;
			}

			return DataPointArr;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			Parcel rpc = new Parcel(baos);
			rpc.putByte(new Integer(Parcel.FNC_OP.FNC_TblGetColDefs_OP.ordinal()).byteValue());
			/* Y coming from c layer*/

			ObjClmnData = (new FNCcall().wrapper_FNC_function(baos.toByteArray()));
		    // A null result from the parcel call means the same invalid context.
		    if (ObjClmnData == null) {
		    	Error e = new Error("Tbl.getColDef() failed because it " +"was called in a invalid context.");
		    	throw e;
		    }
		    int [] DataPointArr = (int[])ObjClmnData;
			return DataPointArr;
		}
	}

   
}

package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * Per-call handle for aggregate and window UDF state. When the thread has an FNCSecInt, the
 * interim buffers are read and written straight in the shared buffer. Otherwise each request is
 * packed into a Parcel and sent through FNCcall.
 */
public class Context {
	private long contextRef;
	private int version;
	private int flags;
	private FNCSecInt fnc = null;
	private int interim1Offset =0;
	private int interim1Len =0;
	private int interim2Offset =0;
	private int interim2Len =0;
	private long group_count;	/* 1-num row in group for certain func*/
	private long window_size;	/* windows size */
	private long pre_window;	/* rows before cur row in windows */
	private long post_window;	/* rows after cur row in windows */
	
	/**
	 * error code for initCtx
	 */
	public static final int ERRUDFJAGRINITCTXOVFLW = 7843;
	
	/**
	 * error code for setObject
	 */
	public static final int ERRUDFJAGRINTOUTRNG = 7844;
	
	/**
	 * error code for setObject
	 */
	public static final int ERRUDFJAGRSETOBJOVFLW = 7845;
	
	
	/**
	 * error code for setBytes
	 */
	public static final int ERRUDFJAGRSETBYTESOVFLW = 7847;
	
	/**
	 * The interim offsets and lengths are set only when on_hybrid is true and the thread has an
	 * FNCSecInt. Otherwise they all stay 0 and every access goes through the parcel path.
	 */
	private Context(long contextRef)
	{
		if (Loader.debug) Loader.log("Context(Reference)="+contextRef);
		this.contextRef = contextRef;	
		if (JServer.on_hybrid ) {
			fnc = ServerThread.getThreadFNCSecInt();
			if (Loader.debug) Loader.log("JServer.on_hybrid  = true");
		} else {
			fnc = null;
			if (Loader.debug) Loader.log("JServer.on_hybrid  = false");
		}
		if (fnc != null) {
			if (Loader.debug) Loader.log("Context(fnc)="+fnc.toString());
			
			int interim1LenOff = 0;
			int interim2LenOff = 0;
			int fncCtxOff = fnc.udf.getFncCtxOffset();
			// The first length follows two ints and one pointer. With 4-byte ints and 8-byte
			// pointers that is fncCtxOff + 16. For the second length, platform 0 gives fncCtxOff +
			// 28 and platforms 1 and 2 give fncCtxOff + 32.
			interim1LenOff = fncCtxOff + (UDFParmPassMem.CIntSz * 2) + UDFParmPassMem.CPointerSz;
			// Any other CPlatform value leaves interim2LenOff at 0.
			switch (UDFParmPassMem.CPlatform) {
			case 0:	
				interim2LenOff = fncCtxOff + (UDFParmPassMem.CIntSz * 3) + (UDFParmPassMem.CPointerSz * 2);
				break;
			case 1:
			case 2:
				interim2LenOff = fncCtxOff + (UDFParmPassMem.CIntSz * 2) + (UDFParmPassMem.CPointerSz * 3);
				break;
			}
			
			//getting interim buffer length
			fnc.udf.Buffer.position(interim1LenOff);
			interim1Len = fnc.udf.Buffer.getInt();
			fnc.udf.Buffer.position(interim2LenOff);
			interim2Len = fnc.udf.Buffer.getInt();

				
			int[] interim = fnc.udf.getInterim();
			
			interim1Offset = interim[0];
			interim2Offset = interim[1];
		
			if (Loader.debug) Loader.log("GO TO Pure JAVA");
			
		}
		
	}
	static Context[] getInstance(long ref)
	{
		Context[] ctx = new Context[1];
		ctx[0] = new Context(ref);
		return ctx;
	}
	/**
	 * getter for version 
	 * 
	 */
	public long getVersion()
	{
		return version;
	}
	
	/**
	 * getter for flags 
	 * 
	 */
	public int getFlags()
	{
		return flags;
	}
	
	/**
	 * getObject function return the object deserialized from
	 * the buffer containing the serialized bytes for the given object.
	 * Before this method can be invoked, the user's java program
	 * must have called the setObject method with the desired object 
	 * and previously placed a valid object pointer in the buffer. 
	 * The deserialization works only if the java program in which the object is to be read
	 * is using the same class loader as the java program where this object in the buffer
	 * was serialized.
	 * 
	 * @param which - Interim Buffer number. 1 for the first and 2 for the second.

	 * @return object.
	 * @throws ClassNotFoundException 
	 * @throws SQLException - for invalid which value.
	 */
	
	public Object getObject(final int which) throws ClassNotFoundException, SQLException
	{
		if (Loader.debug) Loader.log("Context getObject");
		// Only buffers 1 and 2 exist. The check runs before any buffer access.
		if (which != 1 && which != 2) throw new SQLException("The given value for the int parameter is out of range.","TS000",ERRUDFJAGRINTOUTRNG);
		try {
			if (Loader.debug) Loader.log("getObject start");
			byte[] objByteData = Ctx_FNC_getObject(contextRef, which, 0);
			// Null or empty data means nothing is stored, so null is returned instead of trying to
			// deserialize.
			if (objByteData == null || objByteData.length == 0) {
				if (Loader.debug) Loader.log("getObject returns null.");
				return null;
			}
			if (Loader.debug) Loader.log("getObject.length ="+objByteData.length);
			ByteArrayInputStream bais = new ByteArrayInputStream(objByteData);
			ObjectInputStream ois = new ObjectInputStream(bais);
			
			if (Loader.debug)
			{
				Loader.log("ois's loader ="+ois.getClass().getClassLoader());
				Loader.log("this.loader ="+this.getClass().getClassLoader());
				
			}	
			return ois.readObject();
		} catch(java.io.IOException e) {
			if (Loader.debug) Loader.log("getObject IOException ="+e.getMessage());
			return null;
		} catch(java.lang.ClassNotFoundException cnf) {
			if (Loader.debug) Loader.log("getObject ClassNotFound ="+cnf.getMessage());
			throw cnf;
		}
	}
	
	/**
	 * setObject function will write the serialized bytes 
	 * to the interim buffer.
	 * The serialized bytes correspond to the given object. 
	 * The object must not exceed the size of the interim buffer or an exception will
	 * be thrown.
	 * 
	 * @param which - Interim Buffer number. 1 for the first and 2 for the second.

	 * @param obj - Object passed in.
	 * @throws SQLException - for invalid which value.
	 * @throws IOException 
	 */
	
	
	public void setObject(final int which,final Object obj) throws IOException, SQLException
	{
		// A null object is ignored before which is checked, so an invalid which with null does not
		// throw.
		if (obj == null)
		{
			return;
		}
		if (which != 1 && which != 2) throw new SQLException("The given value for the int parameter is out of range.","TS000",ERRUDFJAGRINTOUTRNG);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// close flushes the object stream. Without it, toByteArray could miss buffered
			// trailing bytes.
			oos.close();
			byte[] objByteData = baos.toByteArray();
			if (Loader.debug) Loader.log("setobject"+objByteData.length);
			// -1 means the serialized form is larger than the target interim buffer.
			if (Ctx_FNC_setObject (contextRef, which, objByteData) == -1)
			throw new SQLException ("Context.setObject(int,Object) failed because the given object is too big.","TS000",ERRUDFJAGRSETOBJOVFLW);
	}
	
	

	/**
	 *	Stores aggregate state for an aggregate UDF in serialized Java form within the aggregate state. 
	 *	The ctx value is serialized and stored internally in aggregate state.
	 *	
	 *	@param ctx -- A Java construct containing the Java structure to be stored, or a bean.
	 *	@throw SQLException if total memory required for ctx cannot be allocated.
	 */
	
	public void initCtx (final Object ctx) throws IOException,SQLException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(ctx);
		oos.close();
		byte[] objByteData = baos.toByteArray();
		if (Loader.debug) Loader.log("initCtx length="+objByteData.length);

		// Only the serialized length is passed on here, not the bytes themselves.
		if (FNC_initCtx(contextRef, objByteData.length) == -1)
		throw new SQLException ("Aggregate storage allocation failed because requested size is too big","TS000",ERRUDFJAGRINITCTXOVFLW);	
	}
	/**
	 * Returns group_count,if this UDF can be defined as window function. 
	 *
	 * @return group_count 
	 */
	public long getGroupCount(){
	    return group_count;
	}
	/**
	 * Returns window_size,if this UDF can be defined as window function. 
	 *
	 * @return window_size
	 */
	public long getWindowSize(){
	    return window_size;
	}
	/**
	 * Returns pre_window, rows before current row, if this UDF can be defined as window function. 
	 *
	 * @return pre_window
	 */
	public long getPreWindow(){
	    return pre_window;
	}
	/**
	 * Returns post_window, rows after current row, if this UDF can be defined as window function. 
	 *
	 * @return post_window
	 */
	public long getPostWindow(){
	    return post_window;
	}

	/**
	 * propertyNumber is used only on the parcel path. The direct path returns the buffer's whole
	 * declared length, so readers must rely on their own framing and ignore trailing bytes.
	 */
	protected byte[] Ctx_FNC_getObject(final long ctxRef, final int which,final int propertyNumber) 
	{
		try{
			if (fnc != null) {
				if(Loader.debug) Loader.log("GO TO Pure JAVA");
				if(Loader.debug) Loader.log("JMMF-Context(getObject)");
				
				byte[] data = null;
				// in phase 3 the two interim buffers are swapped
				if (which == 1)	{
					if (fnc.udf.getPhase() == 3) {
						data = new byte[interim2Len];
						fnc.udf.Buffer.position(interim2Offset);
					} else {
						data = new byte[interim1Len];
						fnc.udf.Buffer.position(interim1Offset);
					}
				} else {
					if (fnc.udf.getPhase() == 3) {
						data = new byte[interim1Len];
						fnc.udf.Buffer.position(interim1Offset);
					} else {
						data = new byte[interim2Len];
						fnc.udf.Buffer.position(interim2Offset);
					}
				}
				// get moves the shared buffer position forward by data.length.
				fnc.udf.Buffer.get(data);
				if (Loader.debug) Loader.printHex(data, data.length);
				return data;
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Parcel parcel = new Parcel(baos);
				parcel.putByte((new Integer(Parcel.FNC_OP.FNC_CtxgetObject_OP.ordinal())).byteValue());
				parcel.putLong(ctxRef);
				parcel.putInt(which);
				parcel.putInt(propertyNumber);
				FNCcall fnc = new FNCcall();
				return (byte[])fnc.wrapper_FNC_function(baos.toByteArray());	
			}
		} catch (java.io.IOException e) {
			Loader.log(e);
		}
		return null;
	}

	protected int Ctx_FNC_setObject (long ctxRef, final int which, byte[] objByteData) throws IOException
	{
		try {
			if (fnc != null) {
				if(Loader.debug) Loader.log("GO TO Pure JAVA");
				if(Loader.debug) Loader.log("JMMF-Context(putObject)");

				// in phase 3 the two interim buffers are swapped
				if (which == 1)	{
					if (fnc.udf.getPhase() == 3) {
						fnc.udf.Buffer.position(interim2Offset);
						// The size check comes before put, so an oversized array writes nothing. A
						// shorter array leaves the old bytes after it in place.
						if (objByteData.length > interim2Len) return -1;
					} else {
						fnc.udf.Buffer.position(interim1Offset);
						if (objByteData.length > interim1Len) return -1;
					}
				} else {
					if (fnc.udf.getPhase() == 3) {
						fnc.udf.Buffer.position(interim1Offset);
						if (objByteData.length > interim1Len) return -1;
					} else {
						fnc.udf.Buffer.position(interim2Offset);
						if (objByteData.length > interim2Len) return -1;
					}
				} 
				if (Loader.debug) Loader.printHex(objByteData, objByteData.length);
				fnc.udf.Buffer.put(objByteData);
				return 0;
			} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Parcel parcel = new Parcel(baos);
					parcel.putByte((new Integer(Parcel.FNC_OP.FNC_CtxsetObject_OP.ordinal())).byteValue());
					parcel.putLong(ctxRef);
					parcel.putInt(which);
					parcel.putByteData(objByteData,objByteData.length);
					FNCcall fnc = new FNCcall();
					// The status is the first element of the returned int array.
					return ((int[])fnc.wrapper_FNC_function(baos.toByteArray()))[0];	
			}
		}catch (java.io.IOException e) {
			Loader.log(e);
			throw e;	
		}
	
			
	}
	
	
	protected int FNC_initCtx(long ctxRef, final int length) throws IOException 
	{
		try{		
			if (fnc != null) {
				if(Loader.debug) Loader.log("GO TO Pure JAVA");
				if(Loader.debug) Loader.log("JMMF-Context(initCtx)");
				// 0 from FNC_DefMem_V becomes -1, so initCtx raises ERRUDFJAGRINITCTXOVFLW.
				int returnVal = fnc.FNC_DefMem_V(length);
				if (returnVal == 0) return -1;
				return returnVal;			
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Parcel parcel = new Parcel(baos);
				parcel.putByte((new Integer(Parcel.FNC_OP.FNC_initCtx_OP.ordinal())).byteValue());
				parcel.putLong(ctxRef);
				parcel.putInt(length);
				FNCcall fnc = new FNCcall();
				return ((int[])fnc.wrapper_FNC_function(baos.toByteArray()))[0];	
			}
		} catch (java.io.IOException e) {
			Loader.log(e);
			throw e;
		}
	}
	// allocates memory for the Context object
	public void initCtx (int length) throws IOException,SQLException
	{
		if (Loader.debug) Loader.log("initCtx length="+length);
		if (FNC_initCtx(contextRef,length) == -1)
		throw new SQLException ("Aggregate storage allocation failed because requested size is too big","TS000",ERRUDFJAGRINITCTXOVFLW);	
	}

	public byte[] getBytes(final int which) throws IOException,SQLException
	{
		if (Loader.debug) Loader.log("Context getBytes start");
		if (which != 1 && which != 2) throw new SQLException("The given value for the int parameter is out of range.","TS000",ERRUDFJAGRINTOUTRNG);
		// Raw bytes come from the same storage as getObject, so setObject data shows up here in
		// serialized form.
		byte[] objByteData = Ctx_FNC_getObject(contextRef, which, 0);
		if (objByteData == null || objByteData.length == 0) {
			if (Loader.debug) Loader.log("getBytes returns null.");
			return null;
		}
		return objByteData;
	}
	
	public void setBytes(final int which, byte[] bytedata) throws IOException, SQLException
	{
		// Null is ignored before which is checked, so no error is raised for it.
		if (bytedata == null) return;
		if (Loader.debug) Loader.log("setBytes"+bytedata.length);				
		if (which != 1 && which != 2) throw new SQLException("The given value for the int parameter is out of range.","TS000",ERRUDFJAGRINTOUTRNG);
		if (Ctx_FNC_setObject (contextRef, which, bytedata) == -1)
		throw new SQLException ("Tbl.setBytes(int) failed because the given byte array is overflow","TS000",ERRUDFJAGRSETBYTESOVFLW);
	}
	
	
}

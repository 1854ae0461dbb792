/*
 * Gives an aggregate function two interim storage slots, with instance ids 1 and 2, that it reads
 * and writes as serialized objects or raw bytes, and lets it request aggregate storage of a given
 * size. The constructor picks one of two routes for all later storage calls. In hybrid mode, with
 * a thread-bound FNCSecInt, calls read and write the shared UDFParmPassMem buffer directly, at
 * offsets and lengths captured during construction. Otherwise each call packs an opcode and its
 * arguments into a Parcel and passes the bytes to FNCcall. Public methods check the instance id,
 * convert objects with Java serialization, and turn a -1 status into an SQLException.
 */
package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class Context
{
/**
 * Opaque reference sent with every Parcel request; the hybrid buffer path only logs it.
 */
private long contextRef;

    /**
     * Vendor error codes raised together with SQLState TS000: init overflow, instance id out of
     * range, object too big, and byte array too big.
     */
    public  static final int    ERRUDFJAGRINITCTXOVFLW    = 7843;

public  static final int    ERRUDFJAGRINTOUTRNG    = 7844;

public  static final int    ERRUDFJAGRSETOBJOVFLW    = 7845;

public  static final int    ERRUDFJAGRSETBYTESOVFLW    = 7847;


/**
The version of Aggregate Context framework
 */
private    int             version;
/**
The flags of Aggregate Context framework
 */
private    int             flags;


/**
        The FNCSecInt object  used to support Pure Java (MMF)
 */
private    FNCSecInt       fnc = null;
/**
        The offset to UDFParmPassMem buffer for first interim in Pure Java
 */
private    int             interim1Offset = 0;
/**
        Need the real length of the interim1
 */
private    int             interim1Len = 0;
/**
        The offset to UDFParmPassMem buffer for second interim
 */
private    int             interim2Offset = 0;
/**
        Need the real length of the interim2
 */
private    int             interim2Len = 0;


/**
The group or bucket row count.
 */
private    long            group_count;
/**
The window or bucket size.
 */
private    long            window_size;
/**
The pre-window or left bucket boundary.
 */
private    long            pre_window;
/**
The post-window or right bucket boundary.
 */
private    long            post_window;


/**
 * When fnc is set, both interim lengths are read from the function-context area and both offsets
 * from getInterim. Later reads and writes therefore follow the buffer layout as it stood when this
 * object was built.
 */
private Context(long contextRef)
{
    if (Loader.debug) Loader.log("Context(Reference)=" + contextRef);
    this.contextRef = contextRef;
if (JServer.on_hybrid) {
   fnc = ServerThread.getThreadFNCSecInt();
   if (Loader.debug) Loader.log("JServer.on_hybrid  = true");
} else {
   fnc = null;
   if (Loader.debug) Loader.log("JServer.on_hybrid  = false");
}
   if (fnc != null) {
      if (Loader.debug) Loader.log("Context(fnc)=" + fnc.toString());
      int fncOffset = fnc.udf.getFncCtxOffset();
      // the interim lengths are read from the function context area
      int offset1 = fncOffset + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz;
        // The second length sits after three ints and two pointers on 32-bit layouts, and after
        // two ints and three pointers on 64-bit ones. For example, with CIntSz 4 and CPointerSz 8,
        // offset1 is fncOffset+16 and offset2 is fncOffset+32.
        int offset2 = 0;
        switch (UDFParmPassMem.CPlatform) {
                  case 0 : // 32-bit Platform
                            offset2 = fncOffset + UDFParmPassMem.CIntSz * 3
                                                   + UDFParmPassMem.CPointerSz * 2;
                            break;
                  case 1 : // 64-bit Unix Platform
                  case 2 : // 64-bit Windows Platform
                            offset2 = fncOffset + UDFParmPassMem.CIntSz * 2
                                                   + UDFParmPassMem.CPointerSz * 3;
                            break;
                  default:
                            break;
         }
     // Each getInt reads at the position just set, so the position must be set again before
     // reading the second length.
     fnc.udf.Buffer.position(offset1);
     interim1Len = fnc.udf.Buffer.getInt();
     fnc.udf.Buffer.position(offset2);
     interim2Len = fnc.udf.Buffer.getInt();
     int[] i = fnc.udf.getInterim();
     interim1Offset = i[0];
     interim2Offset = i[1];
      if (Loader.debug) Loader.log("GO TO Pure JAVA");
   } // end of fnc

} /* Context */

/**
 * The new Context is returned as the single element of a one-element array.
 */
static Context [] getInstance (long contextRef)
{
Context [] retval = new Context[1];
retval[0] = new Context(contextRef);
return retval;
}

public long getVersion ()
{ 
   return version;
}
public int getFlags ()
{
   return flags;
}
/**
 * Any id other than 1 or 2 is rejected before storage is touched. A missing or empty slot, or any
 * IOException while reading or deserializing, yields null. A ClassNotFoundException is rethrown to
 * the caller.
 */
public Object getObject(int iInstId) throws ClassNotFoundException, SQLException
{
    byte[] bufs = null;
    if (Loader.debug) Loader.log("Context getObject");
    if ( iInstId != 1 && iInstId != 2 ) {
      throw new SQLException("The given value for the int parameter is out of range", "TS000", ERRUDFJAGRINTOUTRNG);
    }
    try {
        if (Loader.debug) Loader.log("getObject start");
        // The length argument 0 is only forwarded in the Parcel request; the hybrid path sizes the
        // copy from the stored interim length.
        bufs = Ctx_FNC_getObject(contextRef, iInstId, 0 );
        if( bufs == null || ( bufs != null && bufs.length == 0 )) {
            if (Loader.debug) Loader.log("getObject returns null.");
            return null;
        }
        else {
           if (Loader.debug) Loader.log("getObject.length =" + bufs.length);
           ByteArrayInputStream bins = new ByteArrayInputStream(bufs);
           ObjectInputStream ois = new ObjectInputStream(bins);
           if (Loader.debug) Loader.log("ois's loader =" + ois.getClass().getClassLoader());
           if (Loader.debug) Loader.log("this.loader =" + this.getClass().getClassLoader());
           return ois.readObject();
        }
    }
    catch( IOException ioe ) {
        if (Loader.debug) Loader.log("getObject IOException =" + ioe.getMessage());
        return null;
    }
    catch( ClassNotFoundException ce ) {
           if (Loader.debug) Loader.log("getObject ClassNotFound =" + ce.getMessage());
           throw ce;
    }
} /* getObject */

/**
 * A null param returns before the id check, so setObject(5, null) succeeds silently. A -1 from the
 * store means the serialized form did not fit the slot.
 */
public void setObject(int iInstId, Object param) throws IOException, SQLException
{
    if( param == null ) return;

    if ( iInstId != 1 && iInstId != 2 ) {
      throw new SQLException("The given value for the int parameter is out of range", "TS000", ERRUDFJAGRINTOUTRNG);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream( baos );
    oos.writeObject( param );
    // Closing flushes the ObjectOutputStream's internal block buffer; without it, toByteArray
    // could miss trailing bytes.
    oos.close();
    byte[] bufpb = baos.toByteArray();
	if (Loader.debug) Loader.log("setobject"+bufpb.length);
    int ret = Ctx_FNC_setObject( contextRef,iInstId,bufpb );
    if (ret == -1) {
    throw new SQLException("Context.setObject(int,Object) failed because the given object is too big", "TS000", ERRUDFJAGRSETOBJOVFLW);
    }
} /* setObject */

/**
 * Only the serialized length of param is used, as the requested storage size. The object is not
 * written here; a later setObject call stores it.
 */
public void initCtx(Object param) throws IOException, SQLException{
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream( baos );
    oos.writeObject( param );
    oos.close();
    byte[] bufpb = baos.toByteArray();
	if (Loader.debug) Loader.log("initCtx length="+bufpb.length);
    int ret = FNC_initCtx( contextRef, bufpb.length);
    if (ret == -1)
    throw new SQLException("Aggregate storage allocation failed because requested size is too big", "TS000", ERRUDFJAGRINITCTXOVFLW);
 }

public long getGroupCount(){
return group_count;
}

public long getWindowSize(){
return window_size;
}

public long getPreWindow(){
return pre_window;
}

public long getPostWindow(){
return post_window;
}

/**
 * In hybrid mode, phase 3 swaps the slot mapping. For example, in phase 3 iInstId 1 copies
 * interim2Len bytes from interim2Offset, while in any other phase it copies interim1Len bytes from
 * interim1Offset. An IOException is logged and returns null, which getObject and getBytes treat as
 * an empty slot.
 */
protected byte[] Ctx_FNC_getObject(long contextRef, int iInstId, int length) {
ByteArrayOutputStream baos=null;
Parcel parcel = null;
try{
if (fnc != null) {
   byte[] bufs ;
   if (Loader.debug) Loader.log("GO TO Pure JAVA");
   if (Loader.debug) Loader.log("JMMF-Context(getObject)");
   if (iInstId == 1) {   // look to interim 1
      if (fnc.udf.getPhase() == 3) { // look to interim 2
         bufs = new byte[interim2Len];
         fnc.udf.Buffer.position(interim2Offset);
      } else {
         bufs = new byte[interim1Len];
         fnc.udf.Buffer.position(interim1Offset);
      }
   } else {            // look to interim 2
      if (fnc.udf.getPhase() == 3) { // look to interim 1
         bufs = new byte[interim1Len];
         fnc.udf.Buffer.position(interim1Offset);
      } else {
         bufs = new byte[interim2Len];
         fnc.udf.Buffer.position(interim2Offset);
      }
   }
   // Copies exactly bufs.length bytes from the position set above. A zero length gives an empty
   // array, which callers report as null.
   fnc.udf.Buffer.get(bufs);
   if (Loader.debug) Loader.printHex(bufs,bufs.length);
       return bufs;

} else {
   baos = new ByteArrayOutputStream();
   parcel = new Parcel(baos);

   // The request is one opcode byte, taken from the enum ordinal, followed by the arguments in
   // call order.
   parcel.putByte(new Integer(Parcel.FNC_OP.FNC_CtxgetObject_OP.ordinal()).byteValue());
   parcel.putLong(contextRef);
   parcel.putInt(iInstId);
   parcel.putInt(length);

   return (byte[]) new FNCcall().wrapper_FNC_function(baos.toByteArray());
}
} catch( IOException e ) { Loader.log(e); return null; }
}

/**
 * Uses the same phase-3 swap as the read path. If param is longer than the target slot, it returns
 * -1 and writes nothing. For example, with interim1Len 64 and a 70-byte param for id 1 outside
 * phase 3, setBytes throws ERRUDFJAGRSETBYTESOVFLW. A shorter param overwrites only its own length
 * of the slot.
 */
protected int Ctx_FNC_setObject(long contextRef, int iInstId, byte[] param) throws IOException
{
  ByteArrayOutputStream baos=null;
  Parcel parcel = null;
try{
if (fnc != null) {
   if (Loader.debug) Loader.log("GO TO Pure JAVA");
   if (Loader.debug) Loader.log("JMMF-Context(putObject)");
    if (iInstId == 1) {   // look to interim 1
       if (fnc.udf.getPhase() == 3) { // look to interim 2
          fnc.udf.Buffer.position(interim2Offset);
          if (param.length > interim2Len) return -1;
       } else {
          fnc.udf.Buffer.position(interim1Offset);
          if (param.length > interim1Len) return -1;
       }
    } else {            // look to interim 2
       if (fnc.udf.getPhase() == 3) { // look to interim 1
          fnc.udf.Buffer.position(interim1Offset);
          if (param.length > interim1Len) return -1;
       } else {
          fnc.udf.Buffer.position(interim2Offset);
          if (param.length > interim2Len) return -1;
       }
    }
   if (Loader.debug) Loader.printHex(param,param.length);
    fnc.udf.Buffer.put(param);
    return 0;

} else {
   baos = new ByteArrayOutputStream();
   parcel = new Parcel(baos);

   parcel.putByte (new Integer(Parcel.FNC_OP.FNC_CtxsetObject_OP.ordinal()).byteValue());
   parcel.putLong(contextRef);
   parcel.putInt(iInstId);
   parcel.putByteData(param,param.length);

   // The status is the first int of the reply array.
   return ((int[])new FNCcall().wrapper_FNC_function(baos.toByteArray()))[0];
}
} catch( IOException e ) { Loader.log(e); throw(e); }

}

/**
 * In hybrid mode, a 0 result from FNC_DefMem_V becomes -1, so both routes report failure the same
 * way. Any other result is returned unchanged.
 */
protected int FNC_initCtx(long contextRef, int length) throws IOException {

    ByteArrayOutputStream baos=null;
    Parcel parcel = null;
try{
if (fnc != null) {
   if (Loader.debug) Loader.log("GO TO Pure JAVA");
   if (Loader.debug) Loader.log("JMMF-Context(initCtx)");
   int allocated = fnc.FNC_DefMem_V(length);
   if (allocated == 0) allocated = -1;
   return allocated;

} else {

   baos = new ByteArrayOutputStream();
   parcel = new Parcel(baos);

   parcel.putByte(new Integer(Parcel.FNC_OP.FNC_initCtx_OP.ordinal()).byteValue());
   parcel.putLong(contextRef);
   parcel.putInt(length);
   return ((int[])new FNCcall().wrapper_FNC_function(baos.toByteArray()))[0];
}
} catch( IOException e ) { Loader.log(e); throw(e); }
}


/**
 * Same as initCtx(Object), but the caller gives the byte count directly.
 */
public void initCtx(int length) throws IOException, SQLException{
	if (Loader.debug) Loader.log("initCtx length="+length);
    int ret = FNC_initCtx( contextRef, length);
    if (ret == -1)
    throw new SQLException("Aggregate storage allocation failed because requested size is too big", "TS000", ERRUDFJAGRINITCTXOVFLW);
}

/**
 * Behaves like getObject but skips deserialization. An empty slot, or an IOException swallowed in
 * Ctx_FNC_getObject, returns null.
 */
public byte[] getBytes(int iInstId) throws IOException, SQLException {
    byte[] bufs = null;
    if (Loader.debug) Loader.log("Context getBytes start");
    if ( iInstId != 1 && iInstId != 2 ) {
      throw new SQLException("The given value for the int parameter is out of range", "TS000", ERRUDFJAGRINTOUTRNG);
    }
    bufs = Ctx_FNC_getObject(contextRef, iInstId, 0 );
    if( bufs == null || ( bufs != null && bufs.length == 0 )) {
            if (Loader.debug) Loader.log("getBytes returns null.");
            return null;
    }
    else {
            return bufs;
    }
} // getbytes


/**
 * A null array returns before the id check. A -1 status means the array is longer than the slot.
 */
public void setBytes(int iInstId, byte [] param) throws IOException, SQLException {
        if (param == null) return;
        if (Loader.debug) Loader.log("setBytes"+param.length);
        if ( iInstId != 1 && iInstId != 2 ) {
          throw new SQLException("The given value for the int parameter is out of range", "TS000", ERRUDFJAGRINTOUTRNG);
        }
        int ret = Ctx_FNC_setObject( contextRef,iInstId,param );
        if (ret == -1) {
           throw new SQLException("Tbl.setBytes(int) failed because the given byte array is overflow", "TS000", ERRUDFJAGRSETBYTESOVFLW);
        }
} // setbytes

} /* class Context */

/*
 * Runs one call of a Java user-defined function, aggregate, table function or stored procedure
 * from a binary request and builds the binary reply. processit first reads the fixed header,
 * names, paths and argument descriptors. It then places four Parcel readers over the same request
 * bytes: inputs, outputs, input null indicators and output null indicators. It resolves the target
 * class and method, reusing lookups cached in instance fields while the class path, class name and
 * signature stay the same. process turns each argument slot into a Java value and its Class, the
 * method is invoked reflectively, and processreturn writes the returned value or output arguments
 * through a result Parcel, followed by null indicators, SQL state and message. Failures become a
 * 39001 or 38000 SQL state with a "TD:<code>" message, and the JDBC connection opened by process
 * is closed in a finally block.
 */
package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class JXSPExecution{
	// error codes used in the "TD:<code>" error messages
	static final char ErrNullParam = '1';
	/**
	 * Sent with the argument index appended, so a null in argument 3 of a primitive kind yields
	 * the message TD:2:3.
	 */
	static final char ErrNullIndicator = '2';
	static final char ErrInvalidIntervalType = '3';
	static final char ErrMissingClass = '4';
	static final char ErrDebugPort = '5';
	static final char ErrJVMStart = '6';
	static final char ErrNoClass = '7';
	static final char ErrNoMethod = '8';
	static final char ErrInternalError = '9';
	static final char ErrException = 'A';
	static final char ErrBadSQLState = 'C';
	static final char ErrDecimalOverFlow = 'D';
	static final char ErrBadIntervalFormat = 'E';
	static final char ErrOverflow = 'F';
	static final char ErrMissJar = 'G';
	static final char ErrSecException = 'H';

	/**
	 * Null indicators are read and written as a 4-byte int followed by 4 bytes of padding, so each
	 * indicator takes 8 bytes in both request and reply.
	 */
	static final int NULLINDICATOR = -1;
	static final int NOTNULLINDICATOR = 0;
	
	// UDFtypeEnum values
	static final int MgcTTUDF = 16;
	static final int MgcTTUDFAggr = 17;
	static final int MgcTTUDFStat = 18;
	static final int MgcTTUDFAggrStat = 19;
	static final int MgcTTUDFTblFnc = 26;
	/**
	 * Type codes without a case in process, such as this one or the statistics codes, leave the
	 * argument count at zero, so no argument is decoded for them.
	 */
	static final int MgcTTUDFTblFncVaryColumn = 126;
	static final int MgcTTExtSP = 27;
	
	// Context buffer size in bytes depends on the ParmPassMemPltInfo setting
	static int sizeofContxt;
	static{
			// The ParmPassMemPltInfo system property must hold an integer when the class is
			// initialized; Integer.parseInt throws NumberFormatException for a missing or
			// non-numeric value, and class initialization then fails. Values other than 0, 1 or 2
			// leave sizeofContxt at 0, so aggregates skip no context bytes and ResSize equals
			// inBuffSize.
			switch (Integer.parseInt(System.getProperty("ParmPassMemPltInfo")))
			{			
				case 0: sizeofContxt = 40;
  				  	 break;
	 
				case 1: sizeofContxt = 56;
  				  	 break;

				case 2: sizeofContxt = 72;
  				  	 break;
	 
				default: break;
			}
	};

    /**
     * The lookup caches are instance fields, so they only help when the same instance serves
     * several requests.
     */
    public JXSPExecution() {
       Loader.log("Starting process request n. "  );
    }

	/**
	 * Reset to empty at the start of each processit and set by process or by the catch blocks
	 * there; a non-empty value is appended to the reply after the result data.
	 */
	protected String SQLState = "";
	protected String ErrMsg = "";
	/**
	 * Concatenation of the jar paths last passed to Loader.SetCPJars; a different concatenation
	 * triggers a new SetCPJars call and a reload of the user class.
	 */
	protected String userClsPath = "";
	/**
	 * Concatenated parameter type names of the last method looked up, compared with the current
	 * signature before umid is reused.
	 */
	protected String uTypeString = "";
	/**
	 * Loader name for which javFNCphaseinit and javFNCctxmid were last resolved; an aggregate call
	 * with a different name resolves them again.
	 */
	protected String lastJavFncLoaderName = "";
	/**
	 * Cached user class, replaced when the class path was reset or the requested class name
	 * differs.
	 */
	protected Class uCls = null;
	protected Method umid = null;
	protected Constructor javFNCphaseinit=null;
	protected Method  javFNCctxmid=null;

	/**
	 * Decodes each argument slot into values and types, starting at index 2 for aggregates, and
	 * returns false with SQLState and ErrMsg set when a primitive-kind argument is null. Each
	 * argument takes its null indicator from inullbp for kinds 0 and 3 or from onullbp otherwise,
	 * reads its data from ibp or obp by the same rule, then skips the rest of its slot so the next
	 * argument starts aligned. Result-set arguments increment rscount[0]. Exceptions are logged
	 * and rethrown to processit.
	 */
	protected boolean process(Loader Loader, JdbcDbs jdbcobj[], String lastJavFncLoaderName, int UDFType,int phase,long ConPtr,Parcel.UDFArg_t[] arg_t,int JDBC_mode, Parcel ibp,Parcel obp,Parcel inullbp,Parcel onullbp,Object values[],Class types[],int[] rscount) throws Throwable,Exception {

		// Index into values and types; for aggregates it runs 2 ahead of the arg_t index i because
		// the first two slots hold the Phase and Context objects.
		int objstart =0;
		int count = 0;
		// Debug-only byte counters, compared with each parcel's reported size after every
		// argument.
		int sizeGoodOut = 0, sizeGoodIn = 0;
		boolean resultset =false;


		// Open the JDBC connection, with result set support when a ResultSet argument is present
		try {
			for (int i = 0; i<arg_t.length; i++) {
				if (arg_t[i].getType() == 151) {
					resultset = true;
				}
			}
			// In hybrid mode no connection is opened, so LOB arguments in JDBC mode stay null
			// below.
			if (!JServer.on_hybrid)
			{	
				if(jdbcobj[0] == null)
				{
					// Any nonzero JDBC_mode is passed on as 1.
					jdbcobj[0] = new JdbcDbs(Loader, (JDBC_mode != 0)?1:0, resultset);
					Loader.log("Initialized jdbcdbsobj");
				}
				else 
					jdbcobj[0].open(Loader,(JDBC_mode != 0)?1:0,resultset);
			}
		} catch(Exception e) {
			Loader.log(e);
			throw e;
		}catch(Throwable e) {
			Loader.log(e);
			throw e;
		}

		try {
		// different parameter passing depending on UDF, UDAF or UDTF
		switch (UDFType) {
		case MgcTTUDF: 
			// The last descriptor is not decoded as a Java argument; for a scalar UDF the returned
			// object is written against a descriptor by processreturn instead.
			count = arg_t.length-1;
			break;
		case MgcTTUDFAggr: 
			Constructor javFNCphasetypes=null;
			Method 		javFNCctxtypes=null;
			Class javFNCPhaseClass;
			Class javFNCCtxClass;
			// The Phase constructor and Context.getInstance are resolved through the loader named
			// by lastJavFncLoaderName and kept in fields; a matching name reuses the kept members
			// without another class load.
			if(!this.lastJavFncLoaderName.equals(lastJavFncLoaderName)){
				javFNCPhaseClass  = Loader.loadClass("com.pribedex.fnc.Phase",lastJavFncLoaderName,true);
				javFNCCtxClass  = Loader.loadClass("com.pribedex.fnc.Context",lastJavFncLoaderName,true);
				javFNCphasetypes = javFNCPhaseClass.getDeclaredConstructor(new Class[]{int.class});
				if (Loader.debug)
					Loader.log("phase constructor="+javFNCphasetypes);
				javFNCctxtypes = javFNCCtxClass.getDeclaredMethod("getInstance"  , new Class[]{long.class});

				// setAccessible lets the reflective calls below proceed even when these members
				// are not public.
				javFNCphasetypes.setAccessible(true);
				javFNCctxtypes.setAccessible(true);

				javFNCphaseinit =javFNCphasetypes;
				javFNCctxmid =javFNCctxtypes;

				this.lastJavFncLoaderName=lastJavFncLoaderName;
			}else {
				javFNCphasetypes=javFNCphaseinit;
				javFNCctxtypes=javFNCctxmid;
			}
				// The phase byte from the request header is boxed and passed to the Phase(int)
				// constructor; the new object becomes the first argument of the aggregate method.
				values[0] = javFNCphasetypes.newInstance(new Object[] {new Integer(phase)});
				if (Loader.debug)
					Loader.log("phase object="+values[0]+",class="+values[0].getClass()+",classloader="+values[0].getClass().getClassLoader());
				types[0] = values[0].getClass();
				if (Loader.debug)
					Loader.log("types[0].classloader="+types[0].getClassLoader());
				// For aggregates the output area begins with a context block of sizeofContxt
				// bytes, so obp moves past it before any output argument is read, and the debug
				// counter is seeded to match.
				obp.skip(sizeofContxt);
				if (Loader.debug)	sizeGoodOut=sizeGoodOut+sizeofContxt;
				// The Context object gets created
				values[1] = javFNCctxtypes.invoke(javFNCctxtypes,new Object[] {new java.lang.Long(ConPtr)});
				if (Loader.debug)
					Loader.log("context array="+values[1]+",class="+values[1].getClass()+",classloader="+values[1].getClass().getClassLoader());
				types[1] = values[1].getClass();
				if (Loader.debug)
					Loader.log("types[1].classloader="+types[1].getClassLoader());
			// Decoded aggregate arguments start after the Phase and Context slots; with n
			// descriptors the values array then holds (n-1)+2 entries, which matches the
			// totalArg++ in processit.
			objstart = 2;
			count = arg_t.length-1;
			break;
		case MgcTTUDFTblFnc: 
			// Table functions and stored procedures pass every descriptor, output ones included,
			// as Java arguments.
			count = arg_t.length;
			break;
		case MgcTTExtSP:	// Stored procedure
			count = arg_t.length;
			break;
		// Other UDF types leave count at 0, so the loop below decodes nothing.
		default: break;
	}
} catch (Throwable e) {
	Loader.log(e);
	throw e;
}

// Each iteration consumes one 8-byte null indicator and one argument slot from the parcels chosen
// by the argument kind, and i and objstart advance together.
for (int i=0; i<count ; i++,objstart++) {
	int NullIndicator;

	// get NULL indication
	if ((arg_t[i].getKind()==0)|(arg_t[i].getKind()==3)) {
		NullIndicator = inullbp.getInt();
		// Only the first 4 bytes of the 8-byte indicator slot carry the value.
		inullbp.skip(4);
	} else {
		NullIndicator = onullbp.getInt();
		onullbp.skip(4);
	}
	if (Loader.debug)
		Loader.log("Null indicator= "+NullIndicator);
	// ignore NULL indicator value in output parameters for EvlUDFArgOUT and EvlUDFArgObjOUT
	if ( (arg_t[i].getKind()==2) | (arg_t[i].getKind()==5) ){
		if (Loader.debug)
			Loader.log("ignore the NullIndicator for EvlUDFArgOUT/EvlUDFArgObjOUT");
		NullIndicator = NOTNULLINDICATOR;
	}

	arg_t[i].setNullInd(NullIndicator);

	int type = arg_t[i].getType();
	switch (type) {
	case 1: 
		// UDF Argument type Named Float
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { //EvlUDFArgIN, EvlUDFArgRES
		SQLState = "39001";
		ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
		return false;
	};
	// When the indicator is null, only object kinds reach this point, so values gets null and the
	// type becomes the wrapper class.
	double data = 0;
	if (NullIndicator==NOTNULLINDICATOR) {
				double tmp;
						  if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3) ) { // EvlUDFArgIN, EvlUDFArgObjIN 
				tmp = ibp.getDouble();
			} else {
						tmp = obp.getDouble();
			}
				data = tmp;
				values[objstart] = new Double(data);
				}else
					values[objstart] = (Object)null;
				// Kinds above 2 are object kinds, so the method signature uses the wrapper class
				// in place of the primitive.
				if (arg_t[i].getKind()>2){ // EvlUDFArgObjIN	, EvlUDFArgObjOUT, EvlUDFArgObjRES
                    types[objstart] =  Double.class;
				}else{
                    types[objstart] =  double.class;
				}
				break;
	case 4: 
	case 3: 
				// UDF Argument type Named High Level VarChar
		String str = null; 
		if (NullIndicator==NOTNULLINDICATOR) {

			if (  (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3) ) { // EvlUDFArgIN, EvlUDFArgObjIN 
				str = ibp.getString(arg_t[i]);
			} else {
				str = obp.getString(arg_t[i]);
				}
			}
				values[objstart] = (Object)str;
                types[objstart] =  String.class;
				break;
	case 5: // UDF Argument type FixedByte
		// bytedata only supplies the byte[] class for the null case; the value itself comes from
		// getByteData with the declared data size.
		byte[] bytedata = new byte[1];
		if (NullIndicator==NOTNULLINDICATOR) {
		   byte[] barray = new byte[arg_t[i].getDataSize()] ;
		   if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)){ // EvlUDFArgIN, EvlUDFArgObjIN 
			   values[objstart] =  (Object)ibp.getByteData(arg_t[i].getDataSize());
		   }else{												// EvlUDFArgOUT, EvlUDFArgObjOUT
			   values[objstart] =  (Object)obp.getByteData(arg_t[i].getDataSize());
		   }
           types[objstart] =  barray.getClass();
				}else{
			values[objstart] = (Object)null;
		   types[objstart] =  bytedata.getClass();
				}
				break;
	case 6: // UDF Argument type VariableByte
		byte[] bytedata1 = new byte[1];
		if (NullIndicator==NOTNULLINDICATOR) {
		if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)){ // EvlUDFArgIN, EvlUDFArgObjIN 
			values[objstart] =  (Object)ibp.getVarByte(arg_t[i]);
			}else{
			values[objstart] =  (Object)obp.getVarByte(arg_t[i]);
				}
             types[objstart] =  bytedata1.getClass();
				}else{
			values[objstart] = (Object)null;
             types[objstart] =  bytedata1.getClass();
		}
				break;
	case 8: 
				// UDF Argument type Named Byte
			if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { //EvlUDFArgIN, EvlUDFArgRES
		SQLState = "39001";
		ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
		return false;
	};
	byte bdata = 0;
	if (NullIndicator==NOTNULLINDICATOR) {
						if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
				bdata = ibp.getByte();
			} else {
				bdata = obp.getByte();
			}	
								values[objstart] = new Byte(bdata);
								}else
					values[objstart] = (Object)null;
				if (arg_t[i].getKind()>2){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
                    types[objstart] =  Byte.class;
				}else{
            types[objstart] =  byte.class;
				}
            break;
	case 9: 
				// UDF Argument type Named Short
			if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { //EvlUDFArgIN, EvlUDFArgRES
		SQLState = "39001";
		ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
		return false;
	};
	short sdata = 0;
	if (NullIndicator==NOTNULLINDICATOR) {
						if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
				sdata = ibp.getShort();
			} else {
				sdata = obp.getShort();
			}	
								values[objstart] = new Short(sdata);
								}else
					values[objstart] = (Object)null;
				if (arg_t[i].getKind()>2){ 	// EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
                    types[objstart] =  Short.class;
				}else{
            types[objstart] =  short.class;
				}
				break;
	case 10:
				// UDF Argument type Named BigInt
			if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { //EvlUDFArgIN, EvlUDFArgRES
		SQLState = "39001";
		ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
		return false;
	};
	long ldata = 0;
	if (NullIndicator==NOTNULLINDICATOR) {
				if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
				ldata = ibp.getLong();
			} else {
				ldata = obp.getLong();
			}	
								values[objstart] = new Long(ldata);
								}else
					values[objstart] = (Object)null;
				if (arg_t[i].getKind()>2){
                    types[objstart] =  Long.class;
				}else{
            types[objstart] =  long.class;
				}
            break;
	case 11:
				// UDF Argument type Named Integer
			if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { //EvlUDFArgIN, EvlUDFArgRES
		SQLState = "39001";
		ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
		return false;
	};

	int cdata = 0;
	if (NullIndicator==NOTNULLINDICATOR) {
				if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3) ) { // EvlUDFArgIN, EvlUDFArgObjIN 
				cdata = ibp.getInt();
			} else {
				cdata = obp.getInt();
			}		
				values[objstart] = new Integer(cdata);
				}else
					values[objstart] = (Object)null;
				if (arg_t[i].getKind()>2){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
                    types[objstart] =  Integer.class;
				}else{
                    types[objstart] =  int.class;
				}
				break;
	case 12: // UDF Argument type Named Decimal
		// Precision and scale from the descriptor are passed to the parcel reader to rebuild the
		// decimal; a null indicator leaves the value null.
		BigDecimal bddata = null;
		if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
			bddata = ibp.getBigDecimal (arg_t[i].getPrecision(),arg_t[i].getScale());
		}else {
			bddata = obp.getBigDecimal (arg_t[i].getPrecision(),arg_t[i].getScale());
		}
				}
				values[objstart] = (Object)bddata;
                types[objstart] =  BigDecimal.class;
				break;
	case 13: // UDF Argument type Named Date
		Date datedata = null;
		if (NullIndicator==NOTNULLINDICATOR) {
		if ((arg_t[i].getKind()==0) |(arg_t[i].getKind()==3) ) {	// EvlUDFArgIN, EvlUDFArgObjIN 
			datedata = ibp.getDate();
		}else{
			datedata = obp.getDate();
		}
				}
				values[objstart] = (Object)datedata;
                types[objstart] =  Date.class;
				break;
	case 17: // UDF Argument type Named Time
 				java.sql.Time sqltimedata = null;
		if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	 // EvlUDFArgIN, EvlUDFArgObjIN 
			// The descriptor's time zone is passed to both the time and the timestamp readers.
			sqltimedata = ibp.getTime (arg_t[i].getTimezone());
		} else {
			sqltimedata = obp.getTime (arg_t[i].getTimezone());
		}
				}
				values[objstart] = (Object)sqltimedata;
                types[objstart] =  java.sql.Time.class;
				break;
	case 18: // UDF Argument type Named Timestamp
		java.sql.Timestamp timestampdata = null;
		if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
			timestampdata = ibp.getTimestamp (arg_t[i].getTimezone());
		} else {
			timestampdata = obp.getTimestamp (arg_t[i].getTimezone());
		}
				}
				values[objstart] = (Object)timestampdata;
                types[objstart] =  java.sql.Timestamp.class;
				break;
	case 19: // UDF Argument type Named Interval
		// Intervals reach the Java method as Strings, not as a dedicated interval type.
		String sdata1 = null;
		if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
			sdata1 = ibp.getInterval(this,arg_t[i]);
		} else {
			sdata1 = obp.getInterval(this,arg_t[i]);
		}
				}
				values[objstart] = (Object)sdata1;
                types[objstart] =  String.class;
				break;
	case 21: // UDF Argument type Blob
		java.sql.Blob blobdata = null;
		// With JDBC_mode 0, LOBs come straight from the parcel; otherwise they are obtained
		// through the JDBC connection opened above together with the loader.
		if (JDBC_mode==0) {
		if (NullIndicator==NOTNULLINDICATOR) {
		if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	 // EvlUDFArgIN, EvlUDFArgObjIN
			blobdata = ibp.getBlob(arg_t[i],UDFType);
		} else {
			blobdata = obp.getBlob(arg_t[i],UDFType);
		}
			} 
							values[objstart] = (Object)blobdata;
        	            types[objstart] =  java.sql.Blob.class;
		} else {
		java.sql.Blob jdblob = null;
		if (NullIndicator==NOTNULLINDICATOR){
			// In hybrid mode there is no connection, so the LOB argument is passed as null even
			// when its indicator says not-null.
			if(!JServer.on_hybrid) {
					if((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3))	// EvlUDFArgIN, EvlUDFArgObjIN
					jdblob = ibp.getJdbcBlob(jdbcobj[0],Loader, arg_t[i]);
					else
					jdblob = obp.getJdbcBlob(jdbcobj[0],Loader, arg_t[i]);
				}
			}
									values[objstart] = (Object)jdblob;
        	            types[objstart] =  java.sql.Blob.class;
                               }
				break;
	case 22: // UDF Argument type Clob
		java.sql.Clob clobdata = null;
		if (JDBC_mode==0){
		if (NullIndicator==NOTNULLINDICATOR) {
		if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	 // EvlUDFArgIN, EvlUDFArgObjIN 
			clobdata = ibp.getClob(arg_t[i],UDFType);
		} else {
			clobdata = obp.getClob(arg_t[i],UDFType);
		}
			} 
		
						values[objstart] = (Object)clobdata;
        	            types[objstart] =  java.sql.Clob.class;
				}else{
		java.sql.Clob jdclob = null;
		if (NullIndicator==NOTNULLINDICATOR){
			if(!JServer.on_hybrid){
				if((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3))		// EvlUDFArgIN, EvlUDFArgObjIN
					jdclob = ibp.getJdbcClob(jdbcobj[0],Loader,arg_t[i]);
					else
					jdclob = obp.getJdbcClob(jdbcobj[0],Loader,arg_t[i]);
				}
			}   
									values[objstart] = (Object)jdclob;
        	            types[objstart] =  java.sql.Clob.class;
		}
				break;

	// Array types wrap one value in a one-element array so the called method can replace element
	// 0, which processreturn later writes back as output.
	case 129: // UDF Argument type Array of Float
	{
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { // EvlUDFArgIN, EvlUDFArgRES
			SQLState = "39001";
			ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
			return false;
		}
		// Object kinds with a null indicator get a one-element array holding null and read
		// nothing, so the whole slot is skipped after the switch.
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()>2) ){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Double[] temp1 = new Double[1];
			temp1[0] = null;
			values[objstart] = (Object)temp1;
			// Kind 7 declares its parameter as Object[], so the method lookup uses Object[].class
			// while the value stays a typed array.
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
			break;
		}
		double ddata1 = 0;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN 
				ddata1 = ibp.getDouble();
			} else {
				ddata1 = obp.getDouble();
			}
		}
		if (arg_t[i].getKind()>2){ 	// EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Double[] temp1 = new Double[1];
			temp1[0] = new Double(ddata1);
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
		}else{
			double[] temp2 = new double[1];
			temp2[0] = ddata1;
			values[objstart] = (Object)temp2;
			types[objstart] = temp2.getClass();
		}
		break;
	}
	case 131:
	case 132: // UDF Argument type Array of String
	{
		// String arrays accept null for every kind: element 0 stays null when the indicator is
		// set.
		String[] strdata1 = new String[1];
		strdata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
				strdata1[0] = ibp.getString(arg_t[i]);
			} else {
				strdata1[0] = obp.getString(arg_t[i]);
			}
		}
		values[objstart] = (Object)strdata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = strdata1.getClass();
		break;
	}
	case 133: // UDF Argument type Fixed Byte Array
	{
		// Only element 0 is filled, and only element 0 is read back by processreturn and
		// processit.
		byte[][] fbdata1 = new byte[arg_t[i].getDataSize()][1];
		fbdata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
				fbdata1[0] = ibp.getByteData(arg_t[i].getDataSize());
			} else {
				fbdata1[0] = obp.getByteData(arg_t[i].getDataSize());
			}
		}
		values[objstart] = (Object)fbdata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = fbdata1.getClass();
		break;
	}
	case 134: // UDF Argument type Variable Byte Array
	{
		byte[][] vbdata1 = new byte[arg_t[i].getDataSize()][1];
		vbdata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
				vbdata1[0] = ibp.getVarByte(arg_t[i]);
			} else {
				vbdata1[0] = obp.getVarByte(arg_t[i]);
			}
		}
		values[objstart] = (Object)vbdata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = vbdata1.getClass();
		break;
	}
	case 136: // UDF Argument type Array of Byte
	{
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { // EvlUDFArgIN, EvlUDFArgRES
			SQLState = "39001";
			ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
			return false;
		}
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()>2) ){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Byte[] temp1 = new Byte[1];
			temp1[0] = null;
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
			break;
		}
		byte bdata1 = 0;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN 
				bdata1 = ibp.getByte();
			} else {
				bdata1 = obp.getByte();
			}
		}
		if (arg_t[i].getKind()>2){ 	// EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Byte[] temp1 = new Byte[1];
			temp1[0] = new Byte(bdata1);
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
		}else{
			byte[] temp2 = new byte[1];
			temp2[0] = bdata1;
			values[objstart] = (Object)temp2;
			types[objstart] = temp2.getClass();
		}
		break;
	}
	case 137: // UDF Argument type Array of Short
	{
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { // EvlUDFArgIN, EvlUDFArgRES
			SQLState = "39001";
			ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
			return false;
		}
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()>2) ){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Short[] temp1 = new Short[1];
			temp1[0] = null;
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
			break;
		}
		short sdata2 = 0;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN 
				sdata2 = ibp.getShort();
			} else {
				sdata2 = obp.getShort();
			}
		}
		if (arg_t[i].getKind()>2){ 	// EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Short[] temp1 = new Short[1];
			temp1[0] = new Short(sdata2);
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
		}else{
			short[] temp2 = new short[1];
			temp2[0] = sdata2;
			values[objstart] = (Object)temp2;
			types[objstart] = temp2.getClass();
		}
		break;
	}
	case 138: // UDF Argument type Array of Long
	{
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { // EvlUDFArgIN, EvlUDFArgRES
			SQLState = "39001";
			ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
			return false;
		}
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()>2) ){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Long[] temp1 = new Long[1];
			temp1[0] = null;
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
			break;
		}
		long ldata1 = 0;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
				ldata1 = ibp.getLong();
			} else {
				ldata1 = obp.getLong();
			}
		}
		if (arg_t[i].getKind()>2){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Long[] temp1 = new Long[1];
			temp1[0] = new Long(ldata1);
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
		}else{
			long[] temp2 = new long[1];
			temp2[0] = ldata1;
			values[objstart] = (Object)temp2;
			types[objstart] = temp2.getClass();
		}
		break;
	}
	case 139: // UDF Argument type Array of Integer
	{
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()<3) ) { // EvlUDFArgIN, EvlUDFArgRES
			SQLState = "39001";
			ErrMsg = "TD:"+ErrNullIndicator+":"+i; //parameter is null;
			return false;
		}
		if (  (NullIndicator!=NOTNULLINDICATOR) && (arg_t[i].getKind()>2) ){ // EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Integer[] temp1 = new Integer[1];
			temp1[0] = null;
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
			break;
		}
		int cdata1 = 0;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN 
				cdata1 = ibp.getInt();
			} else {
				cdata1 = obp.getInt();
			}
		}
		if (arg_t[i].getKind()>2){ 	// EvlUDFArgObjIN, EvlUDFArgObjOUT, EvlUDFArgObjRES
			Integer[] temp1 = new Integer[1];
			temp1[0] = new Integer(cdata1);
			values[objstart] = (Object)temp1;
			if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
				types[objstart] = Object[].class;
			else
				types[objstart] = temp1.getClass();
		}else{
			int[] temp2 = new int[1];
			temp2[0] = cdata1;
			values[objstart] = (Object)temp2;
			types[objstart] = temp2.getClass();
		}
		break;
	}
	case 140: // UDF Argument type Array of Decimal
	{
		BigDecimal[] bddata1 = new BigDecimal[1];
		bddata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) { // EvlUDFArgIN, EvlUDFArgObjIN 
				bddata1[0] = ibp.getBigDecimal (arg_t[i].getPrecision(),arg_t[i].getScale());
			} else {
				bddata1[0] = obp.getBigDecimal (arg_t[i].getPrecision(),arg_t[i].getScale());
			}
		}
		values[objstart] = (Object)bddata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = bddata1.getClass();
		break;
	}
	case 145:
	// UDF Argument type Array of Time
		 {
	java.sql.Time[] timedata1 =new java.sql.Time[1];
	if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
			timedata1[0] = ibp.getTime (arg_t[i].getTimezone());
		} else {
			timedata1[0] = obp.getTime (arg_t[i].getTimezone());
		}
	}	
					 	 values[objstart] = (Object)timedata1;
                if (arg_t[i].getKind()==7){ // EvlUDFArgObjNullablePrimitiveIN
		     types[objstart] =  Object[].class;
				}else{
		     types[objstart] =  (Class)java.sql.Time[].class;
				}
				break;
				}
			case 141:
	// UDF Argument type Array of Date
		 {
	Date[] datedata1 =new Date[1];
	if (NullIndicator==NOTNULLINDICATOR) {
		if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
			datedata1[0] = ibp.getDate();
		} else {
			datedata1[0] = obp.getDate();
		}
	}	

					 	 values[objstart] = (Object)datedata1;
		     if (arg_t[i].getKind()==7){ // EvlUDFArgObjNullablePrimitiveIN
		     types[objstart] =  Object[].class;
				}else{
		     types[objstart] =  (Class)Date[].class;
				}
				break;
				}
	case 146: // UDF Argument type Array of Timestamp
	{
		java.sql.Timestamp[] timestampdata1 = new java.sql.Timestamp[1];
		timestampdata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
				timestampdata1[0] = ibp.getTimestamp (arg_t[i].getTimezone());
			} else {
				timestampdata1[0] = obp.getTimestamp (arg_t[i].getTimezone());
			}
		}
		values[objstart] = (Object)timestampdata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = timestampdata1.getClass();
		break;
	}
	case 147: // UDF Argument type Array of Interval
	{
		String[] intervaldata1 = new String[1];
		intervaldata1[0] = null;
		if (NullIndicator==NOTNULLINDICATOR) {
			if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {	// EvlUDFArgIN, EvlUDFArgObjIN
				intervaldata1[0] = ibp.getInterval(this,arg_t[i]);
			} else {
				intervaldata1[0] = obp.getInterval(this,arg_t[i]);
			}
		}
		values[objstart] = (Object)intervaldata1;
		if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
			types[objstart] = Object[].class;
		else
			types[objstart] = intervaldata1.getClass();
		break;
	}
			case 150:
	// UDF Argument type Array of Clob
			java.sql.Clob clobdata1[]  = new java.sql.Clob[1];
			if (JDBC_mode==0){
			clobdata1[0]=null;	
			if (NullIndicator==NOTNULLINDICATOR) {
		if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3))	 // EvlUDFArgIN, EvlUDFArgObjIN
			clobdata1[0] = ibp.getClob(arg_t[i],UDFType);
		else 
			clobdata1[0] = obp.getClob(arg_t[i],UDFType);
			}
						values[objstart] = (Object)clobdata1;
						if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
						types[objstart] =  Object[].class;
						else
						types[objstart] =  (Class)java.sql.Clob[].class;
		} else {
		java.sql.Clob jdclob[] = new java.sql.Clob[1];
		jdclob[0]=null;
		if (NullIndicator==NOTNULLINDICATOR){
			if(!JServer.on_hybrid){
				if((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3))			// EvlUDFArgIN, EvlUDFArgObjIN
						jdclob[0] = ibp.getJdbcClob(jdbcobj[0],Loader,arg_t[i]);
						else 
						jdclob[0] = obp.getJdbcClob(jdbcobj[0],Loader,arg_t[i]);
					}
				}	
								values[objstart] = (Object)jdclob;
            			        types[objstart] =  (Class)java.sql.Clob[].class;
		}
                break;
            case 149:
	// UDF Argument type Array of Blob
			java.sql.Blob blobdata1[]  = new java.sql.Blob[1];
		if (JDBC_mode==0){
			blobdata1[0]=null;
			if (NullIndicator==NOTNULLINDICATOR) {
			if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3) )	// EvlUDFArgIN, EvlUDFArgObjIN 
			blobdata1[0] = ibp.getBlob(arg_t[i],UDFType);
			else 
			blobdata1[0] = obp.getBlob(arg_t[i],UDFType);
			}
							values[objstart] = (Object)blobdata1;
							if (arg_t[i].getKind()==7) // EvlUDFArgObjNullablePrimitiveIN
							types[objstart] =  Object[].class;
							else
							types[objstart] =  (Class)java.sql.Blob[].class;
		} else {
		java.sql.Blob jdblob[] = new java.sql.Blob[1];
		jdblob[0]=null;
		if (NullIndicator==NOTNULLINDICATOR){
			if(!JServer.on_hybrid) {
					if((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3))	//EvlUDFArgIN, EvlUDFArgObjIN
					jdblob[0] = ibp.getJdbcBlob(jdbcobj[0],Loader, arg_t[i]);
					else 
					jdblob[0] = obp.getJdbcBlob(jdbcobj[0],Loader, arg_t[i]);
				}
			}
									values[objstart] = (Object)jdblob;
                                types[objstart] =  (Class)java.sql.Blob[].class;
        }

				break;
	case 151:
		// ResultSet Array Parcel

				if (Loader.debug)
		Loader.log("RS Array parcel: "+type);
	// A result-set argument starts as a one-element array with a null entry for the procedure to
	// fill. Nothing is read from the parcel for it, and rscount[0] counts such slots for
	// processit.
	java.sql.ResultSet[] rsdata = new java.sql.ResultSet[1];

	rsdata[0] = null;
	values[i] = (Object)rsdata;
		 types[i] =  rsdata.getClass();
    	rscount[0] = rscount[0]+1;
		Loader.log("RS Array: " +rscount[0]);
	break;

	default: 
		// Unknown type codes leave values and types unset for this slot, but the slot is still
		// skipped below.
		Loader.log("Unexpected parcel: "+type);

	} // end switch
	// After a non-null read only the unread tail of the slot remains: getSize() minus
	// getDataSize(), e.g. 8-4 = 4 bytes for an 8-byte slot holding 4 data bytes.
	if (NullIndicator!=-1) {

		switch (arg_t[i].getType())
		{
			case 134:
			// Variable byte types also consumed a 4-byte length before their data, so 4 more bytes
			// are deducted.
			case 6:
				if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {
		    	ibp.skip (arg_t[i].getSize()-arg_t[i].getDataSize()-4);
		    } else {
				obp.skip (arg_t[i].getSize()-arg_t[i].getDataSize()-4);
			}

				break;
			default:
				if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {
					ibp.skip (arg_t[i].getSize()-arg_t[i].getDataSize());
				} else {
					obp.skip (arg_t[i].getSize()-arg_t[i].getDataSize());
				}
		    }
			} else {
				// A null slot had nothing read, so its whole getSize() is skipped.
				if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {
					ibp.skip (arg_t[i].getSize());
				} else {
					obp.skip (arg_t[i].getSize());
				}

				}
		// Debug-only check that the running sum of slot sizes equals the size the parcel reports
		// after initSize; a mismatch is logged with the argument index and type.
		if(Loader.debug)
		{
		// for debug only
		if ((arg_t[i].getKind()==0) | (arg_t[i].getKind()==3)) {
			sizeGoodIn = sizeGoodIn+	arg_t[i].getSize();
			if (sizeGoodIn != ibp.getBuffSize()) {
				Loader.log("count="+i+",Kind="+arg_t[i].getType());
				Loader.log("Error:sizeGoodIn="+sizeGoodIn+",buffsize="+ibp.getBuffSize());
			}
		}
		else {
			sizeGoodOut = sizeGoodOut+	arg_t[i].getSize();
			if (sizeGoodOut != obp.getBuffSize()) {
				Loader.log("count="+i+",Kind="+arg_t[i].getType());
				Loader.log("Error:sizeGoodOut="+sizeGoodOut+",buffsize="+obp.getBuffSize());
			}
		}
	}
	}  //end for
	return true;

	} // end process



/**
 * Writes output values into outParcel, one fixed-size slot per output descriptor, in descriptor
 * order. Descriptors of kinds 0 and 3 are inputs and are passed over, but objstart still advances
 * so values stays aligned with arg_t[i+offset]. For a scalar UDF or aggregate, values holds only
 * the returned object and offset is inCount; for table functions and stored procedures offset is 0
 * and values is the full argument array. A null value fills its slot with padding; otherwise the
 * value is written and padded to getSize().
 */
protected void processreturn(Loader Loader,int UDFType,Parcel.UDFArg_t[] arg_t,int JDBC_mode,Parcel outParcel,int offset,Object values[]) throws Exception{

	int objstart = 0;
	int strLen = 0;
	int sizeGoodOut = 0;

	for (int i = 0; i <values.length; i++, objstart++) {	
		if ( (arg_t[i+offset].getKind()!=0) & (arg_t[i+offset].getKind()!=3) ) { // output arguments only
			 // getReturnType is given the UDF type, and its result, not getType, selects the
			 // encoder.
			 int rtnType = arg_t[i+offset].getReturnType(UDFType);
			Loader.log("Return Type: "+rtnType);
			boolean status = false;
			switch (rtnType){
				case 1:
					 // UDF Argument type Named Float
					  if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       Double tmp = (Double)values[objstart];
					   if(values[objstart] == null){
						    if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putDouble(tmp);
					}else{
						// Marking the descriptor primitive tells processit later to treat this
						// output as never null when it writes output null indicators.
						arg_t[i+offset].setIsPrimitive(true);
						outParcel.putDouble(((Double)values[objstart]).doubleValue());
					}
					break;
				case 3:
				// UDF Argument type Named High Level VarChar
				case 4:
					String str = (String)values[objstart];
					if(str == null){
						if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
						outParcel.padding(arg_t[i+offset].getSize());
						status = true;
						break;
					}
					// putStr returns how many bytes it wrote, and strLen keeps that count for the
					// padding step after the switch; e.g. 6 bytes written into a 20-byte slot
					// leaves 14 bytes of padding.
					strLen = outParcel.putStr(this,str,arg_t[i+offset].getCharSet(),arg_t[i+offset].getDataSize());
					break;
				case 5: // UDF Argument type FixedByte
					byte[] b = (byte[])values[objstart];
					if(b == null){
 						 if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 						outParcel.padding(arg_t[i+offset].getSize());
 						status = true;
						break;
					}
					outParcel.putByteData(b,arg_t[i+offset].getDataSize());
					break;
				case 6: // UDF Argument type VariableByte
					byte[] bv = (byte[])values[objstart];
					if(bv == null){
						 if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
						outParcel.padding(arg_t[i+offset].getSize());
						status = true;
						break;
					}
					outParcel.putVarByte(bv,arg_t[i+offset].getDataSize());
					break;
				case 8: // UDF Argument type Named Byte
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       Byte tmp = (Byte)values[objstart];
					   if(values[objstart] == null){
						    if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putByte(tmp);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						outParcel.putByte(((Byte)values[objstart]).byteValue());
					}
					break;
				case 9: // UDF Argument type Named Short
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       Short tmp = (Short)values[objstart];
					   if(values[objstart] == null){
						    if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putShort(tmp);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						outParcel.putShort(((Short)values[objstart]).shortValue());
					}
					break;
				case 10: // UDF Argument type Named BigInt
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       Long tmp = (Long)values[objstart];
					   if(values[objstart] == null){
						    if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putLong(tmp);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						outParcel.putLong(((Long)values[objstart]).longValue());
					}
					break;
				case 11: // UDF Argument type Named Integer
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       Integer tmp = (Integer)values[objstart];
					   if(values[objstart] == null){
						    if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putInt(tmp.intValue());
					}else {
						arg_t[i+offset].setIsPrimitive(true);
						outParcel.putInt(((Integer)values[objstart]).intValue());
					}
					break;
				case 12: // UDF Argument type Named Decimal
					BigDecimal bd = (BigDecimal)values[objstart];
					if(bd == null)
					{
					if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  					 outParcel.padding(arg_t[i+offset].getSize());
  					 status = true;
  					 break;
				}
					// putDec gets the descriptor's precision, scale and data size plus the
					// argument index to encode the decimal.
					outParcel.putDec(this,bd,arg_t[i+offset].getPrecision(), arg_t[i+offset].getScale(),objstart,arg_t[i+offset].getDataSize());
					break;
				case 13: // UDF Argument type Named Date
					Date dateout = (Date)values[objstart];
					if(dateout==null){
						if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						 outParcel.padding(arg_t[i+offset].getSize());
  						 status = true;
  						 break;
					}
					outParcel.putDate(dateout); 
					break;
				case 17: // UDF Argument type Named Time
					java.sql.Time timeout = (java.sql.Time)values[objstart];
					if(timeout==null){
						if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						 outParcel.padding(arg_t[i+offset].getSize());
  						 status = true;
  						 break;
					}
					outParcel.putTime(timeout,arg_t[i+offset].getTimezone());
					break;
				case 18: // UDF Argument type Named Timestamp
					java.sql.Timestamp timestampout = (java.sql.Timestamp)values[objstart];
				    if(timestampout==null){
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						 outParcel.padding(arg_t[i+offset].getSize());
  						   status = true;
  						 break;
						}
					outParcel.putTimestamp(timestampout,arg_t[i+offset].getTimezone());
					break;
				case 19: // UDF Argument type Named Interval
					String str1 = (String)values[objstart];
            		if(str1==null){
						if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						 outParcel.padding(arg_t[i+offset].getSize());
  						 status = true;
  						 break;
	                }
					// Intervals are encoded from their String form using the descriptor's range.
					outParcel.putInterval(this,str1,arg_t[i+offset].getRange(),objstart,arg_t[i+offset].getDataSize());
					break;
				case 21: // UDF Argument type Blob
					java.sql.Blob o1 = (java.sql.Blob)values[objstart];
					if(o1 == null){
						    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						outParcel.padding(arg_t[i+offset].getSize());
  						  status = true;
  						 break;
					}
					// The same JDBC_mode test as in process picks how the LOB is written.
					if (JDBC_mode==0)
						outParcel.putBlob(arg_t[i+offset],o1);
					else 
						outParcel.putJdbcBlob(Loader,arg_t[i+offset],o1);
                  	break;
				case 22: // UDF Argument type Clob
					java.sql.Clob o2 = (java.sql.Clob)values[objstart];
         			if(o2 == null){
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
  						outParcel.padding(arg_t[i+offset].getSize());
  						  status = true;
  						 break;
						}
					if (JDBC_mode==0)
						outParcel.putClob(arg_t[i+offset],o2);
					else
						outParcel.putJdbcClob(Loader,arg_t[i+offset],o2);
                   	break;
				case 131:
				case 132: // UDF Argument type Array of String
					String[] strmod = (String[])values[objstart];
					// Only element 0 of the array is written, since the method reports its output
					// by storing into that element.
					if(strmod[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
					status = true;
					break;
				}
					strLen = outParcel.putStr(this,strmod[0],arg_t[i+offset].getCharSet(),arg_t[i+offset].getDataSize());
					break;
				case 137: // UDF Argument type Array of Short
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       	Short[] temp = (Short[])values[objstart];
						if(temp[0] == null){
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putShort(temp[0]);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						short[] temp = (short[])values[objstart];
						outParcel.putShort (temp[0]);
					}
					break;
				case 136: // UDF Argument type Array of Byte
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       	Byte[] temp = (Byte[])values[objstart];
						if(temp[0] == null){
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putByte(temp[0]);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						byte[] temp = (byte[])values[objstart];
						outParcel.putByte(temp[0]);
					}
					break;
				case 140: // UDF Argument type Array of Decimal
					BigDecimal[] bdmod = (BigDecimal[])values[objstart];
					if(bdmod[0]==null)
					{
					if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
  					status = true;
  					break;
				}
					outParcel.putDec(this,bdmod[0],arg_t[i+offset].getPrecision(), arg_t[i+offset].getScale(),objstart,arg_t[i+offset].getDataSize());
					break;
				case 133: // UDF Argument type  Fixed Byte Array
					byte [][] fbmod = (byte [][])values[objstart];
					if(fbmod[0]==null)
					{
					if(Loader.debug)
						Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
  					status = true;
  					break;
					}
					outParcel.putByteData(fbmod[0],arg_t[i+offset].getDataSize());
					break;
				case 134: // UDF Argument type  Variable Byte Array
					byte [][] vbmod = (byte [][])values[objstart];
					if(vbmod[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
					status = true;
					break;
				}
					outParcel.putVarByte(vbmod[0],arg_t[i+offset].getDataSize());
					break;
				case 141: // UDF Argument type Array of Date
					Date[] datedata = (Date[])values[objstart];
					if(datedata[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
  					status = true;
  					break;
				}
					outParcel.putDate(datedata[0]);
					break;
				case 145: // UDF Argument type Array of Time
					java.sql.Time[] timedata = (java.sql.Time[])values[objstart];
					if(timedata[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
					status = true;
					break;
				}
					outParcel.putTime(timedata[0],arg_t[i+offset].getTimezone());
					break;
				case 147: // UDF Argument type Array of Interval
					String[] str_mod = (String[])values[objstart];
            		if(str_mod[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
					status = true;
					break;
				}
					outParcel.putInterval(this,str_mod[0],arg_t[i+offset].getRange(),objstart,arg_t[i+offset].getDataSize());
					break;
				case 146: // UDF Argument type Array of Timestamp
					java.sql.Timestamp[] timestampdata = (java.sql.Timestamp[])values[objstart];
					if(timestampdata[0]==null)
					{
					    if(Loader.debug)
							Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
					outParcel.padding(arg_t[i+offset].getSize());
  					status = true;
  					break;
				}
 					outParcel.putTimestamp(timestampdata[0],arg_t[i+offset].getTimezone());
					break;
				case 150: // UDF Argument type Array of Clob
					if (JDBC_mode==0) {
						java.sql.Clob o3[] =(java.sql.Clob[])values[objstart];
						if (o3[0]==null)
						{
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putClob(arg_t[i+offset],o3[0]); 
					} else {
						java.sql.Clob o3[] =(java.sql.Clob[])values[objstart];
						if (o3[0]==null)
						{
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putJdbcClob(Loader,arg_t[i+offset],o3[0]);
					}
					break;
				case 149: // UDF Argument type Array of Blob
					if (JDBC_mode==0) {
						java.sql.Blob o3[] =(java.sql.Blob[])values[objstart];
						if (o3[0]==null)
						{
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putBlob(arg_t[i+offset],o3[0]);
					} else {
						java.sql.Blob o3[] =(java.sql.Blob[])values[objstart];
						if (o3[0]==null)
						{
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putJdbcBlob(Loader,arg_t[i+offset],o3[0]);
					}
					break;
				case 129: // UDF Argument type Array of Float
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       	Double[] temp = (Double[])values[objstart];
						if(temp[0] == null){
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putDouble(temp[0]); 
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						double[] temp = (double[])values[objstart];
						outParcel.putDouble (temp[0]);
					}
					break;
				case 139: // UDF Argument type Array of Integer
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       	Integer[] temp = (Integer[])values[objstart];
						if(temp[0] == null){
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putInt(temp[0]);
					}else{
						arg_t[i+offset].setIsPrimitive(true);
						int[] temp = (int[])values[objstart];
						outParcel.putInt (temp[0]);
					}
					break;
				case 138: // UDF Argument type Array of Long
					if ( (arg_t[i+offset].getKind()>2)) { // EvlUDFArgObj...
                       	Long[] temp = (Long[])values[objstart];
						if(temp[0] == null){
							if(Loader.debug)
								Loader.log("skip null. getSize="+arg_t[i+offset].getSize());
 							outParcel.padding(arg_t[i+offset].getSize());
							status = true;
							break;
						}
						outParcel.putLong(temp[0]);
					}else{
                        // native longs
						arg_t[i+offset].setIsPrimitive(true);
						long[] temp = (long[])values[objstart];
						outParcel.putLong (temp[0]);
					}
                    break;
				}
				// status is true only when a null already filled the whole slot; otherwise the
				// bytes written are topped up to getSize().
				if(status == false){
				switch (rtnType) {
					case 3: case 4:	//Small Length string
 					case 131: case 132:
					// Strings pad by the length putStr reported, not by the declared data size.
					outParcel.padding(arg_t[i+offset].getSize()-strLen);
					break;
					case 134: case 6: // Variable Byte types carry a 4-byte length
					// Variable byte output wrote a 4-byte length plus data, so 4 is deducted.
					outParcel.padding (arg_t[i+offset].getSize()-arg_t[i+offset].getDataSize()-4);
					    break;
				        case 21: case 22: case 149: case 150:
							// LOB outputs get a full getSize() of padding after whatever the put
							// call wrote.
							outParcel.padding (arg_t[i+offset].getSize());
							break;
                        case 151:	// no padding for result sets
							break;
					default:
	 				// Fixed-width values wrote exactly getDataSize() bytes, so the rest of the
	 				// slot is padded.
	 				outParcel.padding (arg_t[i+offset].getSize()-arg_t[i+offset].getDataSize());
 				        break;
					}
				}
				if(Loader.debug)
				{
					// Debug-only check that the running sum of slot sizes matches the bytes
					// written so far.
					sizeGoodOut = sizeGoodOut+	arg_t[i+offset].getSize();
					if (sizeGoodOut != outParcel.out.size()) {
						Loader.log("count="+i+",Kind="+rtnType);
						Loader.log("Error:sizeGood="+sizeGoodOut+",buffsize="+outParcel.out.size());
					}
				}
		}
	} //end for
} // end processreturn

	/**
	 * Handles one request: rpcs is the full request and the returned bytes are the reply. Success
	 * paths return from inside the labeled try. Every failure sets failed, and the finally block
	 * then writes ResSize zero bytes followed by the SQL state and message into baos, which is
	 * returned last. Null is returned when the class, method name or types come out null.
	 */
	public byte[] processit(byte[] rpcs,Loader Loader){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SQLState = "";
		ErrMsg = "";
		// process fills element 0 with the connection, and the finally block closes it.
		JdbcDbs jdbcobj[] = new JdbcDbs[1];
		if(Loader.debug){
			Loader.log("Starting process request. ");
			if ( rpcs == null) {
				Loader.log("null. ");
			} 
			else
				Loader.log("size "+ rpcs.length);
			}
	    // All four readers start at offset 0 of the same request bytes and are moved to their own
	    // areas once the header and descriptors have been read.
	    Parcel inParcel = new Parcel(new ByteArrayInputStream( rpcs));
	    Parcel outParcel = new Parcel(new ByteArrayInputStream( rpcs));
	    Parcel inullParcel = new Parcel(new ByteArrayInputStream( rpcs));
	    Parcel onullParcel = new Parcel(new ByteArrayInputStream( rpcs));
	    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		boolean failed = false;
	    // Reply bytes for the success paths collect in baos1; baos is used only for the failure
	    // reply.
	    Parcel resParcel = new Parcel(baos1);
		boolean reloadpath = false;
		boolean newclass = false;
		int ResSize = 0;
		// One-element array so process can report the number of result-set arguments back here.
		int[] rscount = new int[1];
		int inCount = 0;
		int onCount = 0;

	    request: try {

	      // The byte is sign-extended, so only codes up to 127 keep their value; the highest code
	      // handled here is 126.
	      int UDFType = new Byte(inParcel.getByte()).intValue();	// 16 = MgcTTUDF, 17 = MgcTTUDFAggr
			if(Loader.debug)
		      Loader.log("UDFType =  "+UDFType);
	      int phase = new Byte(inParcel.getByte()).intValue();
			if(Loader.debug)
		      Loader.log("phase =  "+phase);
	      long ConPtr = inParcel.getLong();
			if(Loader.debug)
		      Loader.log("ctxPtr =  "+ConPtr);
		  // Lengths of the five variable strings that follow: class name, method name, class path,
		  // library path and function path, in that order.
		  int cs = inParcel.getInt();
	      int ms = inParcel.getInt(); 
          int classPathLen = inParcel.getInt(); 
          int javLibPathLen = inParcel.getInt(); 
    	  int javFncPathLen = inParcel.getInt(); 
		  int lobOutSize = inParcel.getInt();
		  int lobInSize = inParcel.getInt();
          int inBuffSize = inParcel.getInt();
		  // For aggregates the output buffer also holds the context block, so the reply size
		  // excludes sizeofContxt bytes.
		  if ( UDFType == MgcTTUDFAggr )
		  	ResSize = inBuffSize - sizeofContxt;
		  else
		  	ResSize = inBuffSize;
		  int dbId = inParcel.getInt();
		  int JDBC_mode = inParcel.getInt();
    	  int totalArg = inParcel.getInt(); 

		  // Class Name
		  byte[] classBuf = inParcel.getByteData(cs); 
	      // Names and paths are decoded with the platform default charset.
	      String Class = new String(classBuf);
		if(Loader.debug)
	      Loader.log("Class =  "+Class); 

		// Method Name			
		  byte[] methodBuf = inParcel.getByteData(ms);
	      String Method = new String(methodBuf); 
		if(Loader.debug)
	      Loader.log("Method =  "+Method); 

		  // Classpath - multiple path separated by ';'
		  byte[] classPathBuf = inParcel.getByteData(classPathLen);
	      // May hold several jar names separated by ';', split further down.
	      String classPath = new String(classPathBuf);
		if(Loader.debug)
	      Loader.log("Classpath =  "+classPath);

		  // JavaLibPath	  
	      byte[] javLibPathBuf = inParcel.getByteData(javLibPathLen);
	      String javLibPath = new String(javLibPathBuf);
		if(Loader.debug)
	      Loader.log("JavaLibPath =  "+javLibPath);

		  // javFncPath	  
	      byte[] javFncPathBuf = inParcel.getByteData(javFncPathLen);
	      String javFncPath = new String(javFncPathBuf);
	      Loader.SetJavFncPath(javFncPath);
		if(Loader.debug){
	      Loader.log("javFncPath =  "+javFncPath);
	      Loader.log("step1 process request. ");
	      }

		  // TYPE 1:  get the java parameter types  
			Parcel.UDFArg_t[] arg_t = new Parcel.UDFArg_t[totalArg];
			// Each descriptor is preceded by 4 bytes stored on it through setEvlUDFArg. Kinds 0
			// and 3 count as inputs and all others as outputs, and these counts size the two
			// null-indicator areas.
			for (int i = 0; i<totalArg; i++) {
			  byte[] EvlUDFArgBuf = inParcel.getByteData(4);
			  arg_t[i] =  inParcel.getUDFArg_t();
			  arg_t[i].setEvlUDFArg(EvlUDFArgBuf);
              if ( (arg_t[i].getKind()==0) | (arg_t[i].getKind()==3) )
			  	inCount++;
			  else
			  	onCount++;

		  }

		  // TYPE 2:  get repr
		  for(int i = 0; i<totalArg;i++){
         // Representations are read in a second pass, so all descriptors come before all
         // representations in the request.
         inParcel.getRepr(arg_t[i]);
		  }

			// 54 is the fixed header read above, two bytes, one long and eleven ints (1+1+8+44),
			// and each descriptor adds 12 bytes, 4 of them the EvlUDFArg bytes; e.g. lengths 10,
			// 5, 20, 8 and 6 with three descriptors give 54+49+36 = 139.
			int paraOffset = 54 + cs+ms +classPathLen + javLibPathLen + javFncPathLen + totalArg * 12;
			// The output argument area starts after the lobOutSize bytes that follow the
			// descriptors.
			outParcel.skip(paraOffset+lobOutSize);
			// Input null indicators take 8 bytes each and sit at the end of the region ending at
			// paraOffset+lobInSize; with paraOffset 139, lobInSize 100 and two inputs the reader
			// starts at 139+100-16 = 223.
			inullParcel.skip(paraOffset+lobInSize-8*inCount);
			// Output null indicators likewise end at paraOffset+lobOutSize+inBuffSize, with 8
			// bytes per output descriptor.
			onullParcel.skip(paraOffset+lobOutSize+inBuffSize-8*onCount);
			if(Loader.debug){
				// initSize sets the reference point for the debug size checks in process.
				inParcel.initSize();
				outParcel.initSize();
			}

			// Set the class path for the client (non-UDTF) UDFs
			String[] jarfiles = classPath.split(";");
			String sep = Loader.Separator;

	  // a UDF returns its result, an aggregate gets the extra Phase and Context arguments
	  switch (UDFType) {
	  // An aggregate gains two parameters, Phase and Context, while dropping one descriptor, a net
	  // gain of one.
	  case MgcTTUDF:
		  totalArg--;
		  break;
	  case MgcTTUDFAggr:
		  totalArg++;
		  break;
	  default:
		  break;
	  }
	  Class types[] = new Class[totalArg];
	  Object values[] = new Object[totalArg];

	  String currPath = "";
	  for (int s=0; s<jarfiles.length; s++) {
		// Each jar becomes javLibPath + tdbs_<dbId> + Separator + name; currPath joins them with
		// no separator and serves only as a cache key.
		jarfiles[s] = javLibPath+"tdbs_"+dbId+sep+jarfiles[s];
		currPath+=jarfiles[s];
	  }

	  // The class path is set again only when the jar list changes, and reloadpath then forces the
	  // user class to be loaded anew.
	  if (!userClsPath.equals(currPath)) {
        	Loader.SetCPJars(jarfiles,(JDBC_mode)!=0,Loader.getThreadID());
			userClsPath = currPath;
	  	reloadpath = true;
	  }


	  // jarfiles[0] names the loader used for the aggregate helper classes. A false result means
	  // SQLState and ErrMsg are already set, and break request leaves the try so the finally block
	  // writes the failure reply.
	  if (!process(Loader,jdbcobj,jarfiles[0],UDFType,phase,ConPtr,arg_t,JDBC_mode,inParcel,outParcel,inullParcel,onullParcel,values,types,rscount)) {
		failed = true;
		break request;
	  }

	  if (Loader.debug)
		Loader.log("step2 process request. ");

		  Class cls;
		  // The cached class is reused only if the path was not just reset and its name still
		  // matches the requested class.
		  if (reloadpath||(uCls==null)||(!uCls.getName().equals(Class)))
		  {
				  cls = Loader.loadClass(Class,jarfiles[0],true);
				  uCls = cls;
		  	newclass = true;
		  }
	  else
	  	cls = uCls;

		  // These early returns give null in place of a reply; the finally block still runs and
		  // closes the connection.
		  if ( cls == null) {
				if (Loader.debug)
           	 	 Loader.log ("null class");
				return null;
		  }
		  if ( Method == null) {
				if (Loader.debug)
           	 	 Loader.log ("null Method");
				return null;
		  }
		  if (Loader.debug)
			  Loader.log ("Method: "+Method);
		  if ( types == null) {
				if (Loader.debug)
           	 	 Loader.log ("null Types");
				return null;
		  }
		  if (Loader.debug)
			  Loader.log ("Types: "+types.length);
		  if (Loader.debug) {
			  Loader.log ("step 3 process request. ");
			  Loader.log ("cls.classloader= "+cls.getClassLoader());
		  }

			// Type names are joined with no separator to form a signature key; e.g. int and
			// java.lang.String give intjava.lang.String.
			String types1 = "";
	  		for (int s=0;s<types.length;s++)
	  		{
		  		types1+=types[s].getName();
	  		}

			Method mid;
		  	// A freshly loaded class always forces a new lookup, so a Method from the previous
		  	// class is never reused.
		  	if (!newclass && umid != null && umid.getName().equals(Method) && types1.equals(uTypeString))
			 mid = umid;
		  	else {
		       // getDeclaredMethod needs the exact parameter classes built by process, so
		       // primitive versus wrapper and Object[] for kind 7 must match the declared
		       // signature; a mismatch throws NoSuchMethodException, reported as TD:8.
		       mid = cls.getDeclaredMethod(Method,types);
						uTypeString = types1;
						umid =  mid;
		  }

			// Exceptions thrown inside the user method arrive wrapped in InvocationTargetException
			// and are translated in the catch block below.
			Object retobjs = mid.invoke(mid,values); 

			// The code takes the last rscount[0] slots of values as the result-set holders.
			int rsArray = rscount[0];
			Loader.log("rscount "+rsArray);
			if (rsArray>0){
				int count = 0;
				// The first pass counts the result sets the method actually filled in.
				for (int s=values.length-rsArray; s<values.length;s++) {
					if ( ((java.sql.ResultSet[])values[s])[0]!=null)
						count++;
				}

				if (count>0){
					// Non-null result sets are packed in order into an array of exactly that
					// count; e.g. holders [rs1, null, rs2] give [rs1, rs2].
					java.sql.ResultSet[] rsdata = new java.sql.ResultSet[count];
					Loader.log("Result Set count="+rsArray+" RS length="+rsdata.length);
					int end1 = values.length-rsArray; 
					Loader.log("Start="+end1);
					int start = 0;
					int s = values.length-rsArray;
					for (;s<values.length;s++) { 
						Loader.log("processing "+s +" Item "+((java.sql.ResultSet[])values[s]));
						java.sql.ResultSet [] rsdata1 = ((java.sql.ResultSet[])values[s]);
						Loader.log("copy element to "+(start)+"  Item "+rsdata1[0]);
						if( rsdata1[0] != null ) {
							rsdata[start++] = rsdata1[0];
						} else {
							Loader.log ("Null result set");
						}
					}


				if (!JServer.on_hybrid && jdbcobj[0] != null)
					jdbcobj[0].processResultSets(rsdata);
				else
					Loader.log("Null jdbcobj encountered.");
				} else {
					// When every holder stayed null, a one-element array with a null entry is
					// handed to processResultSets instead.
					Loader.log("Process empty result sets II. ");
					if (!JServer.on_hybrid){
						if (jdbcobj[0] != null) {
							Loader.log("Process empty result sets. ");
							java.sql.ResultSet outRs[] = new java.sql.ResultSet[1];
							outRs[0] = null;
							jdbcobj[0].processResultSets(outRs);
						}
					}
				}
			}

		if(Loader.debug){
			Loader.log ("mid invoke return. ");
			Loader.log ("before processreturn."+values.length);
	    }

			switch (UDFType) {

				case MgcTTUDF:
				case MgcTTUDFAggr:
	  				// The returned object is wrapped so processreturn can treat it like an output
	  				// array, and offset inCount makes it use arg_t[inCount] as the result's
	  				// descriptor.
	  				Object[] robj = new Object[1];
	  				robj[0] = (Object)retobjs;
					processreturn(Loader,UDFType,arg_t,JDBC_mode,resParcel,inCount,robj);
					break;
				case MgcTTUDFTblFnc: //table function
                case MgcTTExtSP:		// Stored procedure
					// Output arguments are read back from values, where the method stored them in
					// element 0 of each array.
					processreturn(Loader,UDFType,arg_t,JDBC_mode,resParcel,0,values);
					break;
				default:
					break;
			}

		if(Loader.debug)
			Loader.log ("before Null ouput");

		// UDF result: one null indicator followed by the SQL state and error message
		if (UDFType != MgcTTExtSP && UDFType != MgcTTUDFTblFnc) {
			if (retobjs == null) {
				if (Loader.debug)
					Loader.log("retobj is null ");
				resParcel.putInt(NULLINDICATOR);
				resParcel.padding(4);
			} else {
				resParcel.putInt(NOTNULLINDICATOR);
				resParcel.padding(4);
			}
			if(!SQLState.equalsIgnoreCase(""))
				resParcel.padding(8-resParcel.putStr(this,SQLState,1,5));
			if(!ErrMsg.equalsIgnoreCase(""))
				resParcel.putErrStr(this,ErrMsg);
			if(Loader.debug)
				Loader.log("SQLState,ErrMsg."+SQLState+","+ErrMsg);
			return baos1.toByteArray();
		}

		// output parameters: one null indicator per output argument
		int length = baos1.toByteArray().length;
		for (int i = 0; i < arg_t.length; i++) {
			// Kinds 0, 3 and 6 get no indicator.
			if (arg_t[i].getKind()!=0 && arg_t[i].getKind()!=3 && arg_t[i].getKind()!=6) {
				// Descriptors not marked primitive hold one-element object arrays, so element 0
				// decides null. Marked ones always get not-null, except the byte-array types 133
				// and 134, whose element 0 is checked.
				if (!arg_t[i].getIsPrimitive()) {
					if (((Object[])values[i])[0] == null) {
						if (Loader.debug)
							Loader.log("Param (" + i + ") is null ");
						resParcel.putInt(NULLINDICATOR);
						resParcel.padding(4);
					} else {
						resParcel.putInt(NOTNULLINDICATOR);
						resParcel.padding(4);
					}
				} else if (arg_t[i].getType()!=134 && arg_t[i].getType()!=133) {
					resParcel.putInt(NOTNULLINDICATOR);
					resParcel.padding(4);
				} else if (((byte[][])values[i])[0] == null) {
					if (Loader.debug)
						Loader.log("Param (" + i + ") is null ");
					resParcel.putInt(NULLINDICATOR);
					resParcel.padding(4);
				} else {
					resParcel.putInt(NOTNULLINDICATOR);
					resParcel.padding(4);
				}
			}
		}
		byte[] resbytes = baos1.toByteArray();
		int length1 = resbytes.length;
		// If ResSize falls inside the indicator block, the reply is cut to ResSize bytes before
		// the state and message are added; e.g. 40 bytes of outputs, 16 of indicators and a
		// ResSize of 48 keep 48 bytes.
		if (ResSize > length && ResSize < length1) {
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			Parcel trimParcel = new Parcel(baos2);
			trimParcel.putByteData(resbytes,ResSize);
			if(!SQLState.equalsIgnoreCase(""))
				trimParcel.padding(8-trimParcel.putStr(this,SQLState,1,5));
			if(!ErrMsg.equalsIgnoreCase(""))
				trimParcel.putErrStr(this,ErrMsg);
			if(Loader.debug)
				Loader.log("SQLState,ErrMsg."+SQLState+","+ErrMsg);
			return baos2.toByteArray();
		}
		if(Loader.debug)
			Loader.log("SQLState,ErrMsg."+SQLState+","+ErrMsg);
		// Otherwise all output and indicator bytes are kept, and the state and message follow
		// them.
		if(!SQLState.equalsIgnoreCase(""))
			resParcel.padding(8-resParcel.putStr(this,SQLState,1,5));
		if(!ErrMsg.equalsIgnoreCase(""))
			resParcel.putErrStr(this,ErrMsg);
		if(Loader.debug)
			Loader.log("Done with SQLState,ErrMsg."+SQLState+","+ErrMsg);
		return baos1.toByteArray();

		} catch (NoSuchMethodException ex) {
			Loader.log(ex);
 			// Every catch below sets failed, so the finally block writes the failure reply.
 			SQLState = "39001";
			ErrMsg = "TD:"+ErrNoMethod;
			failed = true;
 		}catch (ClassNotFoundException ex) {
 			SQLState = "39001";
			// check if error is because of missing JAR files
			if(ex.getMessage().startsWith("jar_file_is_missing")) {
				Loader.log(ex);
				ErrMsg = "TD:"+ErrMissJar; 
			}
			else {
				Loader.log(ex);
				ErrMsg = "TD:"+ErrNoClass;
			}
			failed = true;
 		} catch (InvocationTargetException e5) {
				failed = true; 
				java.lang.Throwable  t1 = e5.getTargetException();
				// A SecurityException from the user code is reported as TD:H with the 39001 state
				// appended.
				if (t1 instanceof java.lang.SecurityException) {
					SQLState = "39001";
					ErrMsg = "TD:"+ErrSecException+":"+SQLState;
				} else if(t1 instanceof SQLException) {
					// The user's SQL state and message pass through unchanged when the state is a
					// five-character 38xxx code other than 38000, e.g. 38U01.
					SQLState = ((SQLException)t1).getSQLState();
					ErrMsg = ((SQLException)t1).getMessage();
					Loader.log((java.lang.Throwable)t1);
					// check if SQL status is in the private class range exception range (38xxx)
					if (SQLState==null || SQLState.length() != 5 ||
						!SQLState.startsWith("38")|| SQLState.compareTo("38000") ==0 ) {
						// error is not from the user's SQL exception
						int errcode = 0;
						// Otherwise the original state moves into the message as TD:C:<state>, the
						// reply state becomes 39001, and the exception text is appended within a
						// 200-character budget.
						ErrMsg = "TD:"+ErrBadSQLState + ":" + SQLState;
						SQLState = "39001";
						String parm = ((SQLException)t1).getMessage();
						errcode = ((SQLException)t1).getErrorCode();
						// len is the room left in 200 characters; e.g. TD:C:22012 is 10 characters
						// and leaves 190.
						int len = (200 - ErrMsg.length());
						if ((len>=20) && parm !=null && parm.length()>0) {
							if (errcode != 0) {
								if (parm.length() <= len-14)
									ErrMsg = ErrMsg + "[Error "+errcode+"]: "+parm;
								else {
									// With a nonzero code the text is cut to len-18 characters and
									// ... is added; for TD:C:22012, code 1234 and a 300-character
									// message the result is 10 + 14 + 172 + 3 = 199 characters.
									ErrMsg = ErrMsg + "[Error "+errcode+"]: "+parm.substring(0,(len-18));
									ErrMsg = ErrMsg + "...";
								}
							} else {
								if (parm.length() <= len-2)
									ErrMsg = ErrMsg + ": "+parm;
								else {
									// Without an error code only ': ' precedes the text, so up to
									// len-2 characters fit whole and longer text is cut to len-6
									// plus ...
									ErrMsg = ErrMsg + ": "+parm.substring(0,(len-6));
									ErrMsg = ErrMsg + "...";
								}
							}
						}
					}
				} else {
					// Any other exception from the user method is reported with state 38000 and
					// its class name. E.g. TD:A:java.lang.IllegalStateException is 36 characters,
					// leaving len 164, so a message of up to 160 characters is kept whole in
					// parentheses and a longer one is cut to 152.
					SQLState = "38000";
					ErrMsg = "TD:"+ErrException+":"+t1.getClass().getName();
					String parm1 = t1.getMessage();
					int len = (200 - ErrMsg.length());
					if ((len>=20) && parm1 !=null && parm1.length()>0) {
						if (parm1.length() <= len-4)
							ErrMsg = ErrMsg + " (" + parm1 + ") ";
						else
							ErrMsg = ErrMsg + " (" + parm1.substring(0,(len-12)) + "...) ";
					}
				}

 		  	}catch ( IOException ex ){
				int lineno=0;
				Loader.log(ex);
				// The line number of the top stack frame goes into the message, so an I/O failure
				// while reading or writing a parcel can be located.
				StackTraceElement[] stackelements = (StackTraceElement[])ex.getStackTrace();
				StackTraceElement stackelement = stackelements[0];
				lineno = stackelement.getLineNumber();
             	SQLState = "39001";
             	ErrMsg = "TD:" + ErrInternalError + ":Error 9 encountered at line " + lineno; 					 
				failed = true;
 			}catch (Exception e1) {
					if(Loader.debug)	{
					Loader.log("===processit Exception===");
					String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
					Loader.log("==="+timeStamp+"===");
					Loader.log("Exception:"+e1.getMessage());
					Loader.log(e1);
					Loader.log("===processit Exception===");
					}
 					// Exceptions raised outside the user method get state 39001, with the class
 					// name and message sized as in the 38000 case.
 					SQLState = "39001";
					ErrMsg = "TD:"+ErrException+":"+e1.getClass().getName();
					String parm = e1.getMessage();
					int len = (200 - ErrMsg.length());
					if ((len>=20) && parm !=null && parm.length()>0) {
						if (parm.length() <= len-4)
							ErrMsg = ErrMsg + " (" + parm + ") ";
						else
							ErrMsg = ErrMsg + " (" + parm.substring(0,(len-12)) + "...) ";
					}
					failed = true;
				} catch (java.lang.Throwable t) {
			 		// Errors and other throwables get the generic TD:9 message with the line of
			 		// the top stack frame.
			 		int lineno=0;
			 		Loader.log(t);
			 		StackTraceElement[] stackelements = (StackTraceElement[])t.getStackTrace();
			 		StackTraceElement stackelement = stackelements[0];
			 		lineno = stackelement.getLineNumber();
           			SQLState = "39001";
              	  	ErrMsg = "TD:" + ErrInternalError + ":Error 9 encountered at line " + lineno; 					 
			  		failed = true;
			}finally {
					try {
						// The connection from process is closed on every path, including the
						// success returns from inside the try.
						if (!JServer.on_hybrid)
						{	
							if(jdbcobj[0] != null)
							{
								if (Loader.debug)
									Loader.log("JdbcDbs.close()");
								jdbcobj[0].close();
							}
						}
					}catch ( IOException ex ){
 						Loader.log(ex);
 					}
 				    // The failure reply keeps the reply size: ResSize zero bytes, then the 8-byte
 				    // SQL state slot and the message. If the header was never read, ResSize is
 				    // still 0 and only the state and message are written.
 				    if (failed) {

		  				Parcel resbu = new Parcel(baos);
						try {
							byte[] b = new byte[ResSize];
					            resbu.putByteData(b,ResSize);
		            		if(!SQLState.equalsIgnoreCase(""))
							{
								resbu.padding(8-resbu.putStr(this,SQLState,1,5));
							}
					        if(ErrMsg != null && !ErrMsg.equalsIgnoreCase(""))
							{
     							resbu.putErrStr(this,ErrMsg);
		         			}
					   	 	if( Loader.debug)
							{
		                   		Loader.log("SQLState,ErrMsg."+SQLState+","+ErrMsg); 
		                   	}
		        		}catch ( IOException ex ){
						        Loader.log(ex);
                  		}
            		}
                 
			}
	    
		    // Reached only after a failure, either a caught exception or break request, so baos
		    // holds the failure reply written in the finally block.
		    return baos.toByteArray();
			} // end processit


    }

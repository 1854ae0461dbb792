/*
 * Turns one request buffer into a reflective call of a user Java routine, and turns the routine's
 * results back into a reply buffer. processit parses the fixed header, the class, method and path
 * strings and the argument descriptors. It then hands four independent cursors over the same
 * buffer to process, which fills the values and types arrays that both select and feed the target
 * method. After the call, processit passes any result sets to JdbcDbs, calls processreturn to lay
 * the return value or out parameters into fixed-size slots, and appends null indicators, SQLSTATE
 * and message text. The loaded class, resolved method, classpath and aggregate helpers are cached
 * in instance fields, so one instance carries state from request to request; any failure becomes
 * an error reply of trimlen zero bytes followed by SQLSTATE and message.
 */
package com.norsarel.teradata.fnc;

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

/**
 * SPExecution deals with request from Javerse to come and process a predefined
 * UDF method, now including UDF SP, external SP.
 */
public class JXSPExecution {

	/**
	 * Only logs; the caching fields below keep their values across processit calls made on the
	 * same instance, so reusing an instance lets later requests skip class and method lookups.
	 */
	public JXSPExecution() {
		Loader.log("Starting process request n. ");
	}

	/** Error code: null parameter */
	static final char ErrNullParam = '1';
	/** Error code: inappropriate null passed */
	static final char ErrNullIndicator = '2';
	/** Error code: inappropriate interval type passed */
	static final char ErrInvalidIntervalType = '3';
	/** Error code: class to execute is not specified */
	static final char ErrMissingClass = '4';
	/** Error code: debug port is not available */
	static final char ErrDebugPort = '5';
	/** Error code: the JVM could not be started */
	static final char ErrJVMStart = '6';
	/** Error code: the class/jar is not found in the JVM */
	static final char ErrNoClass = '7';
	/** Error code: the method is not found */
	static final char ErrNoMethod = '8';
	/** Error code: internal error */
	static final char ErrInternalError = '9';
	/** Error code: exception thrown */
	static final char ErrException = 'A';
	/** Error code: illegal SQL State passed in */
	static final char ErrBadSQLState = 'C';
	/** Error code: DECIMAL overflow */
	static final char ErrDecimalOverFlow = 'D';
	/** Error code: invalid interval format */
	static final char ErrBadIntervalFormat = 'E';
	/** Error code: data overflow */
	static final char ErrOverflow = 'F';
	/** Error code: missing the jar for the function/procedure */
	static final char ErrMissJar = 'G';
	/** Error code: security exception is encountered */
	static final char ErrSecException = 'H';
	
	/** Null indicator definition */
	static final int NULLINDICATOR = (-1);
	/** Not NULL indicator definition */
	static final int NOTNULLINDICATOR = 0;
	/** UDF Type - UDF */
	static final int MgcTTUDF = 16;
	/** UDF Type - UDAF */
	static final int MgcTTUDFAggr = 17;
	/** UDF Type - UDF Statistics */
	static final int MgcTTUDFStat = 18;
	/** UDF Type - UDAF Statistics */
	static final int MgcTTUDFAggrStat = 19;
	/** UDF Type - UDTF */
	static final int MgcTTUDFTblFnc = 26;
	/** UDF Type - UDTF with varying columns */
	static final int MgcTTUDFTblFncVaryColumn = 126;
	/** UDF Type - SP */
	static final int MgcTTExtSP = 27;

	/**
	 * Byte length of the aggregate context area that sits ahead of the out arguments; process
	 * skips it on the out cursor and processit subtracts it from bufflen when computing trimlen
	 * for aggregates, and it stays 0 until the static block assigns a size.
	 */
	static int  sizeofContxt = 0 ;
	
	static {
		// size of the aggregate context area depends on the engine platform
		switch( Integer.parseInt(System.getProperty("ParmPassMemPltInfo")) ) {
		// The ParmPassMemPltInfo system property must parse as an integer, otherwise parseInt
		// throws and the class cannot initialise; a value other than 0, 1 or 2 matches no case and
		// leaves sizeofContxt at 0.
		case 0:
			sizeofContxt = 40 ;
			break ;
		case 1:
			sizeofContxt = 56 ;
			break;
		case 2:
			sizeofContxt = 72 ;
			break ;
		}
	}
	
	/** SQLState */
	protected String SQLState = "";
	/** Error Message */
	protected String ErrMsg = "";
	/** UDF class Path. */
	protected String userClsPath = "";
	/**
	 * Concatenated parameter type names of the cached method umid, compared in processit against
	 * the current request's types to decide whether getDeclaredMethod can be skipped.
	 */
	protected String uTypeString = "";
	/**
	 * Loader name for which javFNCphaseinit and javFNCctxmid were resolved; it starts empty, so
	 * the first aggregate call always resolves them, and it changes only when an aggregate call
	 * arrives with a different name.
	 */
	protected String lastJavFncLoaderName = "";
	
	/** UDF class. */
	protected Class uCls = null;
	/** UDF Method */
	protected Method umid = null;
	

	/**
	 * Cached Phase(int) constructor and Context.getInstance(long) method for aggregates, valid
	 * only for the loader named by lastJavFncLoaderName and replaced together whenever that name
	 * changes.
	 */
	protected Constructor javFNCphaseinit=null;
	protected Method javFNCctxmid=null;

	/**
	 * Get the information Method et al from actual parameters externalSP and
	 * UDF. Parameters includes the request header information and java code.
	 * The parcel comprises the results rows.	
	 * @param jdbcDbsRef JdbcDbs use reference
	 * @param lastJavFncLoaderName ClassLoader Name 
	 * @param udfType UDF Type
	 * @param phase UDF Phase
	 * @param ctxPtr AMP Context Parameter to C Type
	 * @param arg_ts Parmeter Information
	 * @param jdbcMode JDBC Mode
	 * @param inParcel Parcel for reading data by parameter
	 * @param outParcel Parcel for reading data by Output Parameter
	 * @param inNullParcel Null Indicator Parcel for reading data by parameter
	 * @param outNullParcel Null Indicator Parcel for reading data by Output Parameter
	 * @param values Parameter values store to Function is Passed
	 * @param types Parameter Class Type store to Function is Passed
	 * @param rsCounter Result Set Counter
	 * @return status of operation
	 */
	protected boolean process(Loader loader,
			JdbcDbs[] jdbcDbsRef,
			String lastJavFncLoaderName,
			int udfType, int phase, long ctxPtr, Parcel.UDFArg_t[] arg_ts,
			int jdbcMode, Parcel inParcel, Parcel outParcel,
			Parcel inNullParcel, Parcel outNullParcel, Object[] values,
			Class[] types, int[] rsCounter) throws Throwable, Exception {
		/** UDF argument offset; the aggregate phase and context take the first two slots */
		int parmOffset = 0;
		/** number of arguments to read */
		int count = 0;
		/** Buffer Size */
		int sizeGoodIn = 0; 
		/** Buffer Size */
		int sizeGoodOut = 0; 
		int i ;
		// jdbcDbsRef is a one-slot holder, so an object created here stays visible to the caller,
		// which closes it in its finally block even when process throws.
		JdbcDbs jdbcdbsobj = jdbcDbsRef[0];
		boolean hasResultSet = false;
		try {
			// Any argument of type 151 means the routine hands back result sets, and JdbcDbs is
			// told so when it is created or reopened.
			for (i = 0; i < arg_ts.length; i++ ) {
				if( arg_ts[i].getType() == 151 )	{
					hasResultSet = true;
				}
			}
			//Load JDBC factory
			if( !JServer.on_hybrid ) {
				// On hybrid no JdbcDbs is created or opened and the holder keeps what was passed
				// in; the JDBC LOB readers below check on_hybrid for the same reason and leave the
				// value null there.
				if( jdbcdbsobj == null ) {
					// Any nonzero jdbcMode is normalised to 1 before it reaches JdbcDbs.
					jdbcdbsobj = new JdbcDbs(loader, jdbcMode != 0 ? 1 : 0, hasResultSet);
					jdbcDbsRef[0] = jdbcdbsobj;
					Loader.log("Initialized jdbcdbsobj");
				} else {
					jdbcdbsobj.open( loader, jdbcMode != 0 ? 1 : 0, hasResultSet);
				}
			}
		} catch ( Exception e )	{
			// Failures are only logged and rethrown unchanged, so processit's catch blocks decide
			// the SQLSTATE and message of the error reply.
			Loader.log( e );
			throw e;
		} catch ( Throwable e )	{
			Loader.log( e );
			throw e;
		}

		try {
			// Decides how many descriptors to decode and where their values start in values and
			// types. A plain UDF excludes the last descriptor, matching the count-- in processit;
			// table functions and SPs decode every descriptor. Any other type leaves count at 0,
			// so the loop below reads nothing and the arrays stay empty.
			switch (udfType) {
			case MgcTTUDF:
				count = arg_ts.length - 1;
				break;
			case MgcTTUDFAggr:
				{
					Constructor phaseinit = null ;
					Method ctxmid = null ;
					// Phase and Context are resolved through the named loader only when that name
					// differs from the cached one, otherwise the cached reflective handles are
					// reused; the parameter shadows the field, hence the explicit this on both
					// sides of the comparison.
					if( !(this.lastJavFncLoaderName.equals(lastJavFncLoaderName)) ) {
	 				    Class phaseclass
							=  loader.loadClass("com.norsarel.teradata.fnc.Phase",lastJavFncLoaderName, true) ;
						Class ctxclass 
							=  loader.loadClass("com.norsarel.teradata.fnc.Context",lastJavFncLoaderName, true) ;
	 				    phaseinit=phaseclass.getDeclaredConstructor( int.class ) ;
		 		        if( Loader.debug )
							Loader.log("phase constructor="+phaseinit) ;
			 		    ctxmid=ctxclass.getDeclaredMethod( "getInstance" ,
							  				long.class);
						// setAccessible lets the constructor and method be used even when they are
						// not public in their declaring classes.
						phaseinit.setAccessible(true);
						ctxmid.setAccessible(true);
						javFNCphaseinit = phaseinit ;
						javFNCctxmid = ctxmid ;
						this.lastJavFncLoaderName = lastJavFncLoaderName ;
					} else { 
						phaseinit = javFNCphaseinit ;
						ctxmid = javFNCctxmid ;
					}
					// Slot 0 carries a Phase built from the request's phase byte and slot 1 the
					// Context for ctxPtr, so the user's aggregate method must declare those two
					// parameter types first, loaded by the same loader.
					values[0]= phaseinit.newInstance( new Integer( phase )) ;
					if( Loader.debug )
						Loader.log("phase object="+values[0]+",class="+values[0].getClass()+",classloader="+values[0].getClass().getClassLoader());
	 			    types[ 0 ]= values[ 0 ].getClass() ;
					if( Loader.debug )
						Loader.log("types[0].classloader="+types[0].getClassLoader());

					// the context area precedes the out arguments
					outParcel.skip( sizeofContxt );
					// Counting the skipped context in sizeGoodOut keeps the debug size check at
					// the end of the loop aligned with the out cursor's position.
					if( Loader.debug ) 
						sizeGoodOut+=sizeofContxt;
					
					// The Method object is passed as receiver, which reflection ignores only for
					// static methods, so getInstance has to be static for this call to succeed.
					values[1] = ctxmid.invoke(ctxmid , new Long(ctxPtr));
					if( Loader.debug )
						Loader.log("context array="+values[1]+",class="+values[1].getClass()+",classloader="+values[1].getClass().getClassLoader());
	 			    types[ 1 ]= values[ 1 ].getClass() ;
					if( Loader.debug )
						Loader.log("types[1].classloader="+types[1].getClassLoader());
					
					// Argument i is stored at i + 2. Example: with three descriptors, two inputs
					// plus the result, count is 2 and the inputs land in slots 2 and 3 of the
					// four-slot arrays that processit allocated.
					parmOffset = 2;
					count = arg_ts.length - 1;
				}
				break;
			case MgcTTUDFTblFnc:
			case MgcTTExtSP:
				count = arg_ts.length;
				break;
			}
		} catch ( Throwable e ) {
			Loader.log( e );
			throw e;
		}
		// One pass per argument: read its null indicator from the matching null area, decode the
		// value from the in or out area into values[count1] with a matching Class in
		// types[count1], then move that area past the rest of the argument's slot.
		for ( i = 0; i < count; i++ ) {

			int count1 = parmOffset + i;
			// kinds 0 and 3 are read from the in area, all others from the out area
			int kind = arg_ts[i].getKind();
			int nullind;
			if( kind == 0 || kind == 3 )
			{
				// Each indicator is a 4-byte int followed by 4 filler bytes, so every argument
				// consumes 8 bytes of its null area, which is why processit starts the null
				// cursors 8 bytes per argument early.
				nullind = inNullParcel.getInt();
				inNullParcel.skip( 4 );
			}
			else
			{
				nullind = outNullParcel.getInt();
				outNullParcel.skip( 4 );
			}
			if( Loader.debug )
				Loader.log( "Null indicator= " + nullind );
			if( kind == 2 || kind == 5 ) {
				// for EvlUDFArgOUT,EvlUDFArgObjOUT the value of nullind
				// is not interested.
				if( Loader.debug )
					Loader.log( "ignore the NullIndicator for EvlUDFArgOUT/EvlUDFArgObjOUT" ) ;
				// Forcing not-null here also makes the value below be read from the out area
				// instead of being set to null, and makes the cursor skip only the slot remainder.
				nullind = 0;
			}
			// The descriptor keeps the indicator after the kind 2 and 5 override, so it never
			// records NULL for those kinds.
			arg_ts[i].setNullInd( nullind );
			int paramtype=0;
			switch (paramtype = arg_ts[i].getType()) {
			case 1:
				{
				// For kinds below 3 the value is passed as a primitive double, which cannot hold
				// null, so a null ends processing with SQLSTATE 39001 and message NCR:2:<argument
				// index>; the false return makes processit build the error reply.
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				double in = 0 ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getDouble();
					else
						in = outParcel.getDouble();
					values[count1] = new Double(in);
				} else
					values[count1] = null ;
			
				// Kinds above 2 get the Double wrapper so null can be passed; the declared class
				// must match the routine's parameter exactly, because processit looks the method
				// up by these classes.
				if( kind > 2 )
					types[count1] = Double.class;
				else
					types[count1] = Double.TYPE;
				}
				break;
			case 3:
			case 4:
				{
				// Types 3 and 4 share one decoding into String; a NULL simply leaves null with no
				// kind check, because a String parameter can hold null.
				String in = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getString(arg_ts[i]);
					else
						in = outParcel.getString(arg_ts[i]);
				}
				values[count1] = in ;
				types[count1] = String.class;
				}
				break;
			case 5:
				{
				// The one-byte array only supplies byte[].class for the NULL case, and the sized
				// inarray likewise only supplies its class, since the value itself comes from
				// getByteData.
				byte[] in = new byte[1] ;
				if( nullind == NOTNULLINDICATOR ) {
					byte[] inarray = new byte[ arg_ts[i].getDataSize() ] ;
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getByteData( arg_ts[i].getDataSize() ) ;
					else
						values[count1] = outParcel.getByteData( arg_ts[i].getDataSize() ) ;
					types[count1] = inarray.getClass() ;
				} else {
					values[count1] = null;
					types[count1]=in.getClass() ;
				}
				}
				break;
			case 6:
				{
				// Both paths declare byte[]; getVarByte takes the length-prefixed form using the
				// descriptor, which the skip step below accounts for with 4 extra bytes.
				byte[] in=new byte[1] ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getVarByte( arg_ts[i] ) ;
					else
						values[count1] = outParcel.getVarByte( arg_ts[i] ) ;
				}
				else
					values[count1] = null;
				types[count1]=in.getClass() ;
				}
				break;
			case 8:
				{
				// Same null rule as type 1: primitive byte for kinds below 3, which reject NULL,
				// and the Byte wrapper for higher kinds, which pass null.
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				byte in = (byte) 0 ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getByte() ;
					else
						in = outParcel.getByte() ;
					values[count1] = new Byte(in) ;
				} else {
					values[count1] = null ;
				}
				if( kind > 2 )
					types[count1] = Byte.class;
				else
					types[count1] = Byte.TYPE;
				}
				break;
			case 9:
				{
				// Same null rule as type 1, applied to short and Short.
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				short in = 0 ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getShort() ;
					else
						in = outParcel.getShort() ;
					values[count1] = new Short(in) ;
				} else {
					values[count1] = null ;
				}
				if( kind > 2 )
					types[count1] = Short.class;
				else
					types[count1] = Short.TYPE;
				}
				break;
			case 10:
				{
				// Same null rule as type 1, applied to long and Long.
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				long in = 0 ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getLong();
					else
						in = outParcel.getLong();
					values[count1] = new Long(in);
				} else {
					values[count1] = null ;
				}
				if( kind > 2 )
					types[count1] = Long.class;
				else
					types[count1] = Long.TYPE;
				}
				break;
			case 11:
				{
				// Same null rule as type 1, applied to int and Integer.
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				int in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getInt();
					else
						in = outParcel.getInt();
					values[count1] = new Integer(in) ;
				} else {
					values[count1] = null ;
				}
				if( kind > 2 )
					types[count1] = Integer.class;
				else
					types[count1] = Integer.TYPE;
				}
				break;
			// DECIMAL values are decoded with the descriptor's precision and scale into
			// BigDecimal; a NULL stays null for every kind because the type is a reference.
			case 12:
				values[count1] = null ;
				if( nullind == NOTNULLINDICATOR )
				{
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getBigDecimal(
							arg_ts[i].getPrecision(), arg_ts[i].getScale());
					else
						values[count1] = outParcel.getBigDecimal(
							arg_ts[i].getPrecision(), arg_ts[i].getScale());
				}
				types[count1] = BigDecimal.class;
				break;
			// Dates are passed as java.sql.Date, null when the indicator says NULL.
			case 13:
				values[count1] = null ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getDate();
					else
						values[count1] = outParcel.getDate();
				}
				types[count1] = Date.class;
				break;
			// Time and timestamp decoding uses the descriptor's timezone setting; a NULL leaves
			// null.
			case 17:
				values[count1] = null ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getTime(arg_ts[i].getTimezone());
					else
						values[count1] = outParcel.getTime(arg_ts[i].getTimezone());
				}
				types[count1] = java.sql.Time.class;
				break;
			case 18:
				values[count1] = null ;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						values[count1] = inParcel.getTimestamp(arg_ts[i].getTimezone());
					else
						values[count1] = outParcel.getTimestamp(arg_ts[i].getTimezone());
				}
				types[count1] = java.sql.Timestamp.class;
				break;
			// Intervals are decoded to a String, with this instance handed to getInterval
			// alongside the descriptor.
			case 19:
				{
				String in = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getInterval( this , arg_ts[i] ) ;
					else
						in = outParcel.getInterval( this , arg_ts[i] ) ;
				}
				values[count1] = in;
				types[count1] = String.class ;
				}
				break;
			// In jdbcMode 0 the LOB is read straight from the parcel together with the UDF type;
			// otherwise it is built through JdbcDbs and the loader, which is skipped on hybrid and
			// leaves null.
			case 21:
				if( jdbcMode== 0 ) {
					java.sql.Blob in = null;
					if( nullind == NOTNULLINDICATOR ) {
						if( kind == 0 || kind == 3 )
							in = inParcel.getBlob(arg_ts[i],udfType);
						else
							in = outParcel.getBlob(arg_ts[i],udfType);
					}
					values[count1] = in;
					types[count1] = java.sql.Blob.class;
				}
				else {
					java.sql.Blob in = null;
					if( nullind == NOTNULLINDICATOR && !JServer.on_hybrid ) {
						if( kind == 0 || kind == 3 )
							in = inParcel.getJdbcBlob(jdbcdbsobj, loader, arg_ts[i] ) ;
						else
							in = outParcel.getJdbcBlob(jdbcdbsobj, loader, arg_ts[i]);
					}
					values[count1] = in ;
					types[count1] = java.sql.Blob.class ;
				}
				break;
			case 22:
				if( jdbcMode == 0 ) {
					java.sql.Clob in = null;
					if( nullind == NOTNULLINDICATOR ) {
						if( kind == 0 || kind == 3 )
							in = inParcel.getClob(arg_ts[i],udfType);
						else
							in = outParcel.getClob(arg_ts[i],udfType);
					}
					values[count1] = in;
					types[count1] = java.sql.Clob.class;
				}
				else {
					java.sql.Clob in = null;
					if( nullind == NOTNULLINDICATOR && !JServer.on_hybrid ) {
						if( kind == 0 || kind == 3 )
							in = inParcel.getJdbcClob(jdbcdbsobj, loader, arg_ts[i]);
						else
							in = outParcel.getJdbcClob(jdbcdbsobj, loader, arg_ts[i]);
					}
					values[count1] = in;
					types[count1] = java.sql.Clob.class;
				}
				break;
			// Codes from 129 upward are one-element array forms for parameters the routine writes
			// back into; processreturn later reads element 0 of the same array object.
			case 129:
				{
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				// For wrapper kinds a NULL arrives as a one-element array holding null rather than
				// a null array, so the routine can still store an output value into it.
				if( nullind != NOTNULLINDICATOR && kind >= 3 )
				{
					Double[] nullarray = new Double[1];
					nullarray[0] = null;
					values[count1] = nullarray;
					// Kind 7 declares the parameter as Object[] instead of the specific array
					// class; the object actually passed is still the typed array.
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = nullarray.getClass();
					break;
				}
				double in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getDouble();
					else
						in = outParcel.getDouble();
				}
				// Kinds above 2 get Double[] and lower kinds double[]; processreturn reads back
				// the same two shapes by the same kind test.
				if( kind > 2 ) {
					Double[] inarray = new Double[1];
					inarray[0] = new Double(in);
					values[count1] = inarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = inarray.getClass();
				} else {
					double[] inarray = new double[1];
					inarray[0] = in;
					values[count1] = inarray;
					types[count1] = inarray.getClass();
				}
				}
				break;
			case 131:
			case 132:
				{
				// String arrays never reject NULL; element 0 just stays null when the indicator
				// says NULL.
				String[] in = new String[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getString(arg_ts[i]);
					else
						in[0] = outParcel.getString(arg_ts[i]);
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 133:
				{
				// The outer array is sized by getDataSize, but only element 0 receives the value
				// or stays null for NULL.
				byte[][] in = new byte[ arg_ts[i].getDataSize() ][1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getByteData( arg_ts[i].getDataSize() );
					else
						in[0] = outParcel.getByteData( arg_ts[i].getDataSize() );
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 134:
				{
				// Same layout as type 133, with element 0 filled through getVarByte.
				byte[][] in = new byte[ arg_ts[i].getDataSize() ][1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getVarByte( arg_ts[i] );
					else
						in[0] = outParcel.getVarByte( arg_ts[i] );
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 136:
				{
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				if( nullind != NOTNULLINDICATOR && kind >= 3 )
				{
					Byte[] nullarray = new Byte[1];
					nullarray[0] = null;
					values[count1] = nullarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = nullarray.getClass();
					break;
				}
				byte in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getByte();
					else
						in = outParcel.getByte();
				}
				if( kind > 2 ) {
					Byte[] inarray = new Byte[1];
					inarray[0] = new Byte(in);
					values[count1] = inarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = inarray.getClass();
				} else {
					byte[] inarray = new byte[1];
					inarray[0] = in;
					values[count1] = inarray;
					types[count1] = inarray.getClass();
				}
				}
				break;
			case 137:
				{
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				if( nullind != NOTNULLINDICATOR && kind >= 3 )
				{
					Short[] nullarray = new Short[1];
					nullarray[0] = null;
					values[count1] = nullarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = nullarray.getClass();
					break;
				}
				short in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getShort();
					else
						in = outParcel.getShort();
				}
				if( kind > 2 ) {
					Short[] inarray = new Short[1];
					inarray[0] = new Short(in);
					values[count1] = inarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = inarray.getClass();
				} else {
					short[] inarray = new short[1];
					inarray[0] = in;
					values[count1] = inarray;
					types[count1] = inarray.getClass();
				}
				}
				break;
			case 138:
				{
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				if( nullind != NOTNULLINDICATOR && kind >= 3 )
				{
					Long[] nullarray = new Long[1];
					nullarray[0] = null;
					values[count1] = nullarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = nullarray.getClass();
					break;
				}
				long in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getLong();
					else
						in = outParcel.getLong();
				}
				if( kind > 2 ) {
					Long[] inarray = new Long[1];
					inarray[0] = new Long(in);
					values[count1] = inarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = inarray.getClass();
				} else {
					long[] inarray = new long[1];
					inarray[0] = in;
					values[count1] = inarray;
					types[count1] = inarray.getClass();
				}
				}
				break;
			case 139:
				{
				if( nullind != NOTNULLINDICATOR && kind < 3 )
				{
					SQLState = "39001";
					ErrMsg = "NCR:" + ErrNullIndicator + ":" + i ;
					return false ;
				}
				if( nullind != NOTNULLINDICATOR && kind >= 3 )
				{
					Integer[] nullarray = new Integer[1];
					nullarray[0] = null;
					values[count1] = nullarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = nullarray.getClass();
					break;
				}
				int in = 0;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in = inParcel.getInt();
					else
						in = outParcel.getInt();
				}
				if( kind > 2 ) {
					Integer[] inarray = new Integer[1];
					inarray[0] = new Integer(in);
					values[count1] = inarray;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = inarray.getClass();
				} else {
					int[] inarray = new int[1];
					inarray[0] = in;
					values[count1] = inarray;
					types[count1] = inarray.getClass();
				}
				}
				break;
			case 140:
				{
				// DECIMAL array form: element 0 holds the BigDecimal decoded with the descriptor's
				// precision and scale, or null.
				BigDecimal[] in = new BigDecimal[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getBigDecimal(
							arg_ts[i].getPrecision(), arg_ts[i].getScale());
					else
						in[0] = outParcel.getBigDecimal(
							arg_ts[i].getPrecision(), arg_ts[i].getScale());
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 141:
				{
				Date[] in = new Date[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getDate();
					else
						in[0] = outParcel.getDate();
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 145:
				{
				java.sql.Time[] in = new java.sql.Time[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getTime(arg_ts[i].getTimezone());
					else
						in[0] = outParcel.getTime(arg_ts[i].getTimezone());
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 146:
				{
				java.sql.Timestamp[] in = new java.sql.Timestamp[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getTimestamp(arg_ts[i].getTimezone());
					else
						in[0] = outParcel.getTimestamp(arg_ts[i].getTimezone());
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 147:
				{
				String[] in = new String[1];
				in[0] = null;
				if( nullind == NOTNULLINDICATOR ) {
					if( kind == 0 || kind == 3 )
						in[0] = inParcel.getInterval( this , arg_ts[i] );
					else
						in[0] = outParcel.getInterval( this , arg_ts[i] );
				}
				values[count1] = in;
				if( kind == 7 )
					types[count1] = Object[].class;
				else
					types[count1] = in.getClass();
				}
				break;
			case 149:
				// LOB array forms follow the scalar LOB split; in jdbcMode other than 0 the
				// declared type is always the typed array, even for kind 7.
				if( jdbcMode == 0 ) {
					java.sql.Blob[] in = new java.sql.Blob[1];
					in[0] = null;
					if( nullind == NOTNULLINDICATOR ) {
						if( kind == 0 || kind == 3 )
							in[0] = inParcel.getBlob(arg_ts[i],udfType);
						else
							in[0] = outParcel.getBlob(arg_ts[i],udfType);
					}
					values[count1] = in;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = in.getClass();
				}
				else {
					java.sql.Blob[] in = new java.sql.Blob[1];
					in[0] = null;
					if( nullind == NOTNULLINDICATOR && !JServer.on_hybrid ) {
						if( kind == 0 || kind == 3 )
							in[0] = inParcel.getJdbcBlob(jdbcdbsobj, loader, arg_ts[i]);
						else
							in[0] = outParcel.getJdbcBlob(jdbcdbsobj, loader, arg_ts[i]);
					}
					values[count1] = in;
					types[count1] = in.getClass();
				}
				break;
			case 150:
				if( jdbcMode == 0 ) {
					java.sql.Clob[] in = new java.sql.Clob[1];
					in[0] = null;
					if( nullind == NOTNULLINDICATOR ) {
						if( kind == 0 || kind == 3 )
							in[0] = inParcel.getClob(arg_ts[i],udfType);
						else
							in[0] = outParcel.getClob(arg_ts[i],udfType);
					}
					values[count1] = in;
					if( kind == 7 )
						types[count1] = Object[].class;
					else
						types[count1] = in.getClass();
				}
				else {
					java.sql.Clob[] in = new java.sql.Clob[1];
					in[0] = null;
					if( nullind == NOTNULLINDICATOR && !JServer.on_hybrid ) {
						if( kind == 0 || kind == 3 )
							in[0] = inParcel.getJdbcClob(jdbcdbsobj, loader, arg_ts[i]);
						else
							in[0] = outParcel.getJdbcClob(jdbcdbsobj, loader, arg_ts[i]);
					}
					values[count1] = in;
					types[count1] = in.getClass();
				}
				break;
			// A result-set parameter reads nothing from the value area; an empty one-element
			// ResultSet array is handed to the routine to fill, stored at index i, and rsCounter
			// tells processit how many such slots exist.
			case 151:
				{
					if( Loader.debug )
						Loader.log("RS Array parcel: "+paramtype);
						
					ResultSet[] retObj = new ResultSet[1] ;
					retObj[0] = null ;
					values[i] = retObj ;
					types[ i ]= retObj.getClass() ;
					rsCounter[0]++ ;
					Loader.log("RS Array: " + rsCounter[0]);
					break ;
				}
			// An unknown type leaves this slot of values and types unset, but the area is still
			// advanced past its slot by the step below.
			default:
				Loader.log("Unexpected parcel: "+paramtype);
				break ;
			}
			// A NULL consumes the whole getSize slot, while a value has already consumed
			// getDataSize bytes, so only the remainder is skipped. Example: getSize 16 and
			// getDataSize 8 reads 8 bytes and then skips 8.
			if( nullind == NULLINDICATOR )
			{
				if( kind == 0 || kind == 3 )
					inParcel.skip( arg_ts[i].getSize() );
				else
					outParcel.skip( arg_ts[i].getSize() );
			}
			else {
				// Example: getSize 20 and getDataSize 12 means the reader has taken 16 bytes
				// including the length, so 4 remain to skip.
				if( (paramtype == 6) || (paramtype == 134) )
				{
					// variable length data carries a 4 byte length
					if( kind == 0 || kind == 3 )
					{
						inParcel.skip(arg_ts[i].getSize() - arg_ts[i].getDataSize()
							- 4);
					}
					else
					{
						outParcel.skip(arg_ts[i].getSize() - arg_ts[i].getDataSize()
							- 4);
					}
				}
				else
				{
					if( kind == 0 || kind == 3 )
					{
						inParcel.skip(arg_ts[i].getSize() - arg_ts[i].getDataSize());
					}
					else
						outParcel.skip(arg_ts[i].getSize() - arg_ts[i].getDataSize());
				}
			}
			// Debug-only check that the slot sizes summed so far equal the bytes the cursor has
			// passed, as counted by getBuffSize since initSize in processit; a mismatch is only
			// logged, never raised.
			if( Loader.debug )
			{
				if( kind == 0 || kind == 3 )
				{
					sizeGoodIn += arg_ts[i].getSize();
					if( sizeGoodIn != inParcel.getBuffSize() )
					{
						Loader.log("count=" + i + ",Kind=" + arg_ts[i].getType());
						Loader.log("Error:sizeGoodIn=" + sizeGoodIn + ",buffsize=" + inParcel.getBuffSize());
					}
				}
				else
				{
					sizeGoodOut += arg_ts[i].getSize();
					if( sizeGoodOut != outParcel.getBuffSize() )
					{
						Loader.log("count=" + i + ",Kind=" + arg_ts[i].getType());
						Loader.log("Error:sizeGoodOut=" + sizeGoodOut + ",buffsize=" + outParcel.getBuffSize());
					}
				}
			} //debug
		}
		// Reaching here means every slot the loop visited holds a value and a class; errors inside
		// the loop return false earlier.
		return true;
	}

	/**
	 * For prosessing the udf return arguments
	 * @param loader Loader class
	 * @param udfType UDF Type
	 * @param arg_ts UDF Argument
	 * @param jdbcMode JDBC Mode
	 * @param retParcel UDF Parcel for store return value 
	 * @param count argument input count
	 * @param retObj Return Object Object
	 * @throws Exception exception overflow the parameter length is passed
	 */
	protected void processreturn( Loader loader, 
			int udfType, Parcel.UDFArg_t[] arg_ts, int jdbcMode, Parcel retParcel, 
			int count, Object[] retObj) throws Exception {
		int i1, count1;
		int size = 0;
		int strlen=0;
		int sizeGood=0 ;
		// Writes each element of retObj into retParcel as one fixed-size slot described by
		// arg_ts[i1 + count], so the reply is a run of slots in argument order.
		for (i1 = 0; i1 < retObj.length; i1++) {
			count1 = i1 + count;
			int retType;
			int nullpad = 0;
			// In-only arguments contribute no bytes, so their slots are absent from the reply and
			// the debug size sum below does not count them.
			if( (arg_ts[count1].getKind() == 0)
					|| (arg_ts[count1].getKind() == 3) )
			{
				//IN parm doesn't put the data
				continue;
			}
			// getReturnType depends on udfType and selects the encoder, using the same codes
			// process used for decoding.
			retType = arg_ts[count1].getReturnType(udfType);
			Loader.log("Return Type: " + retType);
			switch (retType) {
			case 1:
				// Kinds above 2 hold a Double wrapper that may be null; a null fills the whole
				// slot with padding and sets nullpad so the trailing padding step is not applied
				// again.
				if (arg_ts[count1].getKind() > 2)
				{
					Double in = (Double) retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putDouble(in) ;
				}
				else 
				{
 			        // The primitive path marks the descriptor so processit's out-indicator loop
 			        // does not treat the value as an Object[]; unboxing a null here would throw.
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putDouble((Double) retObj[i1]); 
				}
				break;
			case 3:
			case 4:
				{
					String in = (String) retObj[i1];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					// putStr returns the number of bytes it wrote, kept in strlen so the padding
					// step can fill the rest of the slot.
					strlen = retParcel.putStr(this, in,
						(int) arg_ts[count1].getCharSet(),
						(int) arg_ts[count1].getDataSize());
				}
				break;
			case 5:
				{
					byte[] in = ( byte[] ) retObj[ i1 ] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putByteData( in , arg_ts[count1].getDataSize());
				} 			
				break; 
			case 6:
				{
					byte[] in = (byte[]) retObj[i1];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					// The padding step reserves getDataSize plus 4 length bytes for what
					// putVarByte writes.
					retParcel.putVarByte(in, arg_ts[count1].getDataSize());
				}
				break;
			case 8:
				if (arg_ts[count1].getKind() > 2)
				{
					Byte in = (Byte) retObj[i1];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putByte(in); 
				}
				else
				{
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putByte((Byte) retObj[i1]); 
				}
				break;
			case 9:
				if (arg_ts[count1].getKind() > 2)
				{
					Short in = (Short) retObj[ i1 ];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putShort( in );
				}
				else  {
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putShort((Short) retObj[i1]);
				}
				break;
			case 10:
				if (arg_ts[count1].getKind() > 2)
				{
					Long in = (Long) retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putLong( in ) ;
				}
				else
				{
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putLong((Long) retObj[i1]) ;
				}
				break;
			case 11:
				if (arg_ts[count1].getKind() > 2)
				{
					Integer in= (Integer)retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putInt( in ); 
				}
				else
				{
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putInt((Integer)retObj[i1]); 
				}
				break;
			case 12:
				{
					BigDecimal in = (BigDecimal) retObj[ i1 ] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
 				    // putDec gets this instance and the result index i1 alongside precision, scale
 				    // and the slot's data size.
 				    retParcel.putDec(this, in, arg_ts[count1].getPrecision(),
						arg_ts[count1].getScale(), i1, arg_ts[count1].getDataSize());
				}
				break;
			case 13:
				{
					Date in = (Date) retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putDate(in);
				}
				break;
			case 17:
				{
					java.sql.Time in = (java.sql.Time) retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putTime(in, arg_ts[count1].getTimezone());
				}
				break;
			case 18:
				{
					java.sql.Timestamp in = (java.sql.Timestamp) retObj[i1] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putTimestamp(in, arg_ts[count1].getTimezone());
				}
				break;
			case 19:
				{
					String in = (String) retObj[ i1 ] ;
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
 				    // The descriptor's range selects the interval layout that putInterval writes.
 				    retParcel.putInterval(this, in, arg_ts[count1].getRange(), i1, arg_ts[count1].getDataSize() );
				}
				break;
			case 21:
				{
					java.sql.Blob in = (java.sql.Blob) retObj[i1];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					// LOBs go through putBlob directly in jdbcMode 0 and through the loader-backed
					// putJdbcBlob otherwise, mirroring how process read them.
					if( jdbcMode == 0 )
 				           retParcel.putBlob(arg_ts[count1], in ) ;
					else
 				           retParcel.putJdbcBlob(loader, arg_ts[count1], in );
				}
				break;
			case 22:
				{
					java.sql.Clob in = (java.sql.Clob) retObj[i1];
					if( in == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					if( jdbcMode == 0 )
 				           retParcel.putClob( arg_ts[count1], in );
					else
 				           retParcel.putJdbcClob( loader,arg_ts[count1], in) ;
				}
				break;
			// Array forms write element 0, the value the routine stored; a null element is padded
			// over the whole slot like a null scalar.
			case 129:
				if (arg_ts[count1].getKind() > 2) {
					Double[] in = (Double[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putDouble( in[0] );
				} else {
 			        // For kinds 2 and below the routine received a primitive array, so element 0
 			        // cannot be null.
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putDouble( ((double[])retObj[i1] )[0] );
				}
				break;
			case 131:
			case 132:
				{
					String[] in = ( String[] ) retObj[ i1 ] ;
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					strlen = retParcel.putStr(this, in[0],
						(int) arg_ts[count1].getCharSet(),
						(int) arg_ts[count1].getDataSize());
				}
				break;
			case 133:
				{
					byte[][] in = (byte[][]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putByteData( in[0], arg_ts[count1].getDataSize());
				}
				break;
			case 134:
				{
					byte[][] in = (byte[][]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putVarByte( in[0], arg_ts[count1].getDataSize());
				}
				break;
			case 136:
				if (arg_ts[count1].getKind() > 2) {
					Byte[] in = (Byte[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putByte( in[0] );
				} else {
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putByte( ((byte[]) retObj[i1] )[0] );
				}
				break;
			case 137:
				if (arg_ts[count1].getKind() > 2) {
					Short[] in = (Short[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putShort( in[0] );
				} else {
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putShort( ((short[]) retObj[i1] )[0] );
				}
				break;
			case 138:
				if (arg_ts[count1].getKind() > 2) {
					Long[] in = (Long[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putLong( in[0] );
				} else {
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putLong( ((long[]) retObj[i1] )[0] );
				}
				break;
			case 139:
				if (arg_ts[count1].getKind() > 2) {
					Integer[] in = (Integer[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putInt( in[0] );
				} else {
 			        arg_ts[count1].setIsPrimitive(true);
 			        retParcel.putInt( ((int[]) retObj[i1] )[0] );
				}
				break;
			case 140:
				{
					BigDecimal[] in = ( BigDecimal[] ) retObj[ i1 ] ;
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
 				    retParcel.putDec(this, in[0], arg_ts[count1].getPrecision(),
						arg_ts[count1].getScale(), i1, arg_ts[count1].getDataSize());
				}
				break;
			case 141:
				{
					Date[] in = (Date[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putDate(in[0]);
				}
				break;
			case 145:
				{
					java.sql.Time[] in = (java.sql.Time[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putTime(in[0], arg_ts[count1].getTimezone());
				}
				break;
			case 146:
				{
					java.sql.Timestamp[] in = (java.sql.Timestamp[]) retObj[i1];
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					retParcel.putTimestamp(in[0], arg_ts[count1].getTimezone());
				}
				break;
			case 147:
				{
					String[] in = ( String[] ) retObj[ i1 ] ;
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
 				    retParcel.putInterval(this, in[0], arg_ts[count1].getRange(), i1, arg_ts[count1].getDataSize() );
				}
				break;
			case 149:
				{
					java.sql.Blob[] in = ( java.sql.Blob[] ) retObj[ i1 ] ;
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					if( jdbcMode == 0 )
 				           retParcel.putBlob(arg_ts[count1], in[0] ) ;
					else
 				           retParcel.putJdbcBlob(loader, arg_ts[count1], in[0] );
				}
				break;
			case 150:
				{
					java.sql.Clob[] in = ( java.sql.Clob[] ) retObj[ i1 ] ;
					if( in[0] == null )
					{
						if( Loader.debug )
							Loader.log("skip null. getSize="+arg_ts[count1].getSize()) ;
 				        retParcel.padding(arg_ts[count1].getSize());
 				        nullpad=1;
						break;
					}
					if( jdbcMode == 0 )
 				           retParcel.putClob( arg_ts[count1], in[0] );
					else
 				           retParcel.putJdbcClob( loader,arg_ts[count1], in[0]) ;
				}
				break;
			default:
				break ;
			}
			// Brings each non-null slot up to getSize: strings subtract the bytes putStr reported,
			// var-bytes subtract getDataSize and the 4 length bytes, LOB locators pad the whole
			// slot, and other types pad getSize minus getDataSize. Example: a string slot of
			// getSize 34 where putStr wrote 10 bytes gets 24 bytes of padding.
			if( nullpad == 0 )
			{
				switch (retType)	{
				case 3:
				case 4:
				case 131:
				case 132:
					size = arg_ts[count1].getSize()-strlen;
					retParcel.padding(size);
					break ;
				case 6:
				case 134:
					size = arg_ts[count1].getSize()-arg_ts[count1].getDataSize()-4;
					retParcel.padding(size);
					break ;
				case 21:
				case 22:
				case 149:
				case 150:
					// locator have no data at all
					retParcel.padding(arg_ts[count1].getSize());
					break ;
				// Result-set slots get no padding.
				case 151:
					break ;	
				default:
					// Example: a slot with getSize 16 and getDataSize 8 receives 8 filler bytes
					// after the value.
					size = arg_ts[count1].getSize()-arg_ts[count1].getDataSize();
					retParcel.padding(size);
					break ;
				}
			}
			// Debug-only check that the summed slot sizes equal the bytes written so far; with
			// in-only arguments skipped, it covers only the slots this method wrote.
			if( Loader.debug )
			{
				sizeGood += arg_ts[count1].getSize();
				if( sizeGood != retParcel.out.size() )
				{
					Loader.log("count=" + i1 + ",Kind=" + retType);
					Loader.log("Error:sizeGood=" + sizeGood + ",buffsize=" + retParcel.out.size());
				}
			} //debug
		} 
	}

	 /**
	  * Process the UDF call from TDBS.
	  * @param byteArray request data
	  * @param loader Loader class
	  * @return byte data for send back to UDF process
	  */
	 public byte[] processit(byte[] byteArray, Loader loader) {
		byte[] resultbytes=null ;
		Method mid = null ;
		Parcel retParcel = null ;
		int trimlen = 0;
		// outStream only receives the error reply built in finally; successful replies come from
		// outStreamGood.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream() ;
		int errflag=0;
		// Error state is per request, so it is cleared here, while the class, method and classpath
		// caches are not.
		SQLState="";
		ErrMsg="";
		// A fresh holder per request means process always starts without a JdbcDbs, and the
		// finally block closes whatever it created.
		JdbcDbs[] jdbcDbsRef = new JdbcDbs[1]; 

		if (Loader.debug) {
			Loader.log( "Starting process request. " );
			if( byteArray == null )
				Loader.log( "null. " );
			else
				Loader.log( "size "+ byteArray.length ) ;
		}
		// Four cursors over the same bytes: inParcel walks the header, descriptors and in values,
		// while the other three are moved to their own areas once the header lengths are known.
		Parcel inParcel = new Parcel(new ByteArrayInputStream(byteArray)); 
		Parcel outParcel = new Parcel(new ByteArrayInputStream(byteArray));
		Parcel inNullParcel = new Parcel(new ByteArrayInputStream(byteArray));
		Parcel outNullParcel = new Parcel(new ByteArrayInputStream(byteArray));
		ByteArrayOutputStream outStreamGood = new ByteArrayOutputStream() ;
		retParcel = new Parcel( outStreamGood ) ;
		int UDFType; // UDF fnc/SP type 
		int phase ; // current phase
		long ctxptr ; // current context ptr
		int classnamelen; // length of class name
		int methodnamelen; // length of method name
		int classpathlen; // length of classpath
		int javalibpathlen; // length of library path
		int javFncpathlen ; // length of javFncPath
		int nullindpkoffset;
		int nullindokoffset;
		int tdbsId ;
		int jdbcFac ;
		int cpChanged = 0 ;
		int classLoaded = 0 ;
		int[] rsCounter = new int[1];
		
		int count;
		int i1;
		Parcel.UDFArg_t[] arg_ts = null ;
		byte[] classnamebyte = null ;
		byte[] methodnamebyte = null ;
		byte[] classpathbyte = null ;
		byte[] javalibpathbyte = null ;
		byte[] javFncpathbyte = null ;
		int sqlstatelen = 8 ; //length reserved for SQLSTATE 
		int inoffset = 0 ;
		int outoffset = 0 ;
		int bufflen = 0 ;
		processing:
		try {
		// Header order: type byte, phase byte, 8-byte context pointer, then eleven 4-byte ints for
		// lengths, offsets, bufflen, database id, JDBC flag and argument count.
		UDFType = new java.lang.Byte(inParcel.getByte()).intValue(); 
		if( Loader.debug )
			Loader.log("UDFType =  "+UDFType) ;
		phase = new java.lang.Byte(inParcel.getByte()).intValue(); 
		if( Loader.debug )
			Loader.log("phase =  "+phase) ;
			
		ctxptr = inParcel.getLong(); 
		if( Loader.debug )
			Loader.log("ctxPtr =  "+ctxptr) ;
		classnamelen = inParcel.getInt();
		methodnamelen = inParcel.getInt();
		classpathlen = inParcel.getInt();
		javalibpathlen = inParcel.getInt();
		javFncpathlen = inParcel.getInt();
		nullindpkoffset = inParcel.getInt();
		nullindokoffset = inParcel.getInt();
		// bufflen is the length of the out area; it locates the out null area and, through
		// trimlen, sizes SP, table function and error replies.
		bufflen = inParcel.getInt();
		// the aggregate context is not part of the returned data
		if( UDFType == MgcTTUDFAggr )
			trimlen = bufflen - sizeofContxt ;
		else
			trimlen = bufflen ;
		// tdbsId names the per-database directory that processit prefixes to every classpath
		// entry.
		tdbsId = inParcel.getInt();
		jdbcFac = inParcel.getInt(); // only used for JDBC mode
		count = inParcel.getInt(); // argument count...
		classnamebyte = inParcel.getByteData(classnamelen);
		// Names and paths are decoded with the platform default charset.
		String className = new String(classnamebyte) ;
		if( Loader.debug )
			Loader.log("Class =  "+className) ;
		
		methodnamebyte = inParcel.getByteData(methodnamelen);
		String methodName = new String(methodnamebyte) ;
		if( Loader.debug )
			Loader.log("Method =  "+methodName) ;
		
		classpathbyte = inParcel.getByteData(classpathlen);
		String classpathStr = new String(classpathbyte) ;
		if( Loader.debug )
			Loader.log("Classpath =  "+classpathStr) ;
		
		javalibpathbyte = inParcel.getByteData(javalibpathlen);
		String javLibPathStr = new String(javalibpathbyte) ;
		if( Loader.debug )
			Loader.log("JavaLibPath =  "+javLibPathStr) ;
		
		javFncpathbyte = inParcel.getByteData(javFncpathlen);
		String javFncPathStr = new String(javFncpathbyte) ;
		// The function path is set on Loader before any class is loaded for this request.
		Loader.SetJavFncPath(javFncPathStr);

		if( Loader.debug ) {
			Loader.log("javFncPath =  "+javFncPathStr) ;
			Loader.log("step1 process request. ");
		}
		arg_ts = new Parcel.UDFArg_t[count] ;
		// Each descriptor is a 4-byte id followed by the fields getUDFArg_t reads; kinds 0 and 3
		// count toward inoffset and all others toward outoffset, so the two always sum to count.
		for (i1 = 0; i1 < count; i1++) {

			byte[] evlUDFArgid = inParcel.getByteData(4);
			arg_ts[i1] = inParcel.getUDFArg_t() ;
			arg_ts[i1].setEvlUDFArg(evlUDFArgid) ;
			if( (arg_ts[i1].getKind()!=0) &&
				(arg_ts[i1].getKind()!=3))
			{
				outoffset++;
			}
			else
				inoffset++;
		} //end get arg_ts[count]

		// Representation details come in a second pass because they follow the whole descriptor
		// block in the buffer.
		for( i1 = 0; i1 < count; i1++ )	{
			inParcel.getRepr( arg_ts[ i1 ] ) ;
		}
		
		// fixed header, the name and path strings and 12 bytes per argument
		int toshift = 54 + classnamelen
				+ methodnamelen + classpathlen + javalibpathlen 
				+ javFncpathlen + 12 * count ;
		// The 54 fixed bytes are two single bytes, the 8-byte pointer and eleven 4-byte ints.
		// Example: name and path lengths 10, 7, 20, 0 and 5 with 3 arguments give toshift 54 + 42
		// + 36 = 132.
		outParcel.skip(toshift + nullindpkoffset);
		// Each null cursor starts 8 bytes per argument before its offset, so after one 8-byte
		// indicator per argument it ends exactly there. Example: 2 in arguments and
		// nullindokoffset 100 start inNullParcel at toshift + 84.
		inNullParcel.skip(toshift + nullindokoffset - 8*inoffset) ;
		// The out null area lies beyond the bufflen-byte out area that starts at toshift +
		// nullindpkoffset.
		outNullParcel.skip(toshift + nullindpkoffset + bufflen - 8*outoffset) ;
		// initSize sets the starting point for the getBuffSize checks that process makes in debug
		// mode.
		if( Loader.debug )
		{
			inParcel.initSize();
			outParcel.initSize();
		}
		// An empty classpath string still splits into one empty entry, so classpaths[0] always
		// exists.
		String[] classpaths = classpathStr.split(";");
		String separator = Loader.Separator;
		String libPath = javLibPathStr ;
	
		Class[] types = null;
		Object[] values = null ;
		// Plain UDFs drop the result descriptor; aggregates drop it but gain the phase and context
		// slots, a net of one. Example: three aggregate descriptors give four slots.
		switch( UDFType )
		{
			case MgcTTUDF:
				count-- ;
			break ;
			case MgcTTUDFAggr:
				count++ ;
			break ;
		}
		types = new Class[count];
		values = new Object[count];
	
		String localDbsId = "tdbs_"+tdbsId ;
		
		String syspath="" ;
		// Each entry is prefixed with libPath, "tdbs_" plus the id, and the separator. Example:
		// libPath L, id 3 and entry x.jar give L + tdbs_3 + separator + x.jar.
		for (i1 = 0; i1 < classpaths.length; i1++)
		{
		    classpaths[i1] = libPath + localDbsId + separator + classpaths[i1];
			syspath += classpaths[i1];
		}
		// Jars are registered again only when the combined classpath differs from the last
		// request's, and cpChanged then forces the user class to be reloaded.
		if( !userClsPath.equals( syspath ) ) {
			Loader.SetCPJars( classpaths, jdbcFac != 0, loader.getThreadID());
			userClsPath = syspath ;
			cpChanged = 1 ;
		}
		// classpaths[0] serves as the loader name for both process and loadClass. A false return
		// means process already set SQLState and ErrMsg, and breaking out of the labelled try lets
		// finally build the error reply.
		if( !process( loader, jdbcDbsRef, classpaths[0], UDFType,
			phase, ctxptr, arg_ts, jdbcFac, inParcel, outParcel, inNullParcel,
			outNullParcel, values, types, rsCounter ) )
		{
			errflag = 1;
			break processing;
		}
		if( Loader.debug )
			Loader.log("step2 process request. ");
		Class cls = null ;
		// The cached class is reused only when the classpath is unchanged and the requested name
		// matches; otherwise it is loaded and classLoaded forces a fresh method lookup.
		if( (cpChanged == 0 ) && (this.uCls != null ) 
			&& ( this.uCls.getName().equals(className ) ) )
		{
			cls = this.uCls;
		}
		else
		{
			cls=loader.loadClass(className, classpaths[0], true );
			uCls = cls;
			classLoaded = 1 ;
		}
		// These early returns give back null with no error reply, since errflag is still 0 and
		// finally adds nothing.
		if( cls == null )
		{
			if( Loader.debug )
				Loader.log("null class");
			return resultbytes ;
		}
		if(methodName==null)	{
			if( Loader.debug )
				Loader.log("null Method");
			return resultbytes ;
		}
		else  {
			if( Loader.debug )
				Loader.log("Method: "+methodName);
		}
		if(types==null)	{
			if( Loader.debug )
				Loader.log("null Types");
			return resultbytes;
		}
		{
			if( Loader.debug )
				Loader.log("Types: "+types.length);
		}
		
		if( Loader.debug )
		{
			Loader.log("step 3 process request. ");
			Loader.log("cls.classloader= "+cls.getClassLoader());
		}
		Object retObj = null;
	
		{
			String tmpstr = "" ;
			int i ;
			for( i = 0 ; i < types.length ; i++ )	{
				tmpstr += types[ i ].getName() ;
				}
			// The cached method is reused only when no class was loaded and both the name and the
			// joined type names match. Example: parameters int and String join to
			// intjava.lang.String.
			if( (classLoaded==0) && ( this.umid!=null) && (this.umid.getName().equals(methodName))
				&& (tmpstr.equals(uTypeString))  )
			{
				mid = this.umid ;
			} else {
				mid=cls.getDeclaredMethod(methodName, types) ;
				uTypeString = tmpstr ;
				this.umid = mid ;
			}
		}
	
		// The Method object is passed as receiver, which reflection ignores only for static
		// methods, so the routine must be static; values supplies the arguments in slot order.
		retObj=mid.invoke(mid, values);
		int rscount = rsCounter[0];
		Loader.log("rscount " + rscount) ;
		if( rscount > 0 )
		{
			int realRScnt = 0 ;
			// The result-set arrays are read from the last rscount slots of values, and only those
			// with a filled element 0 are counted.
			for( i1 = (values.length - rscount) ; i1 < values.length ; i1++ )
			{
				if( ( (ResultSet[]) values[ i1 ] )[ 0 ] != null)
					realRScnt++ ;
			}
			if( realRScnt > 0 )
			{
				// Example: three result-set slots with the middle one null give res of length 2
				// holding the first and third in order.
				ResultSet[] res = new ResultSet[ realRScnt ];
				Loader.log( "Result Set count=" + rscount + " RS length=" + res.length ) ;
				Loader.log("Start=" + ( values.length - rscount ) );
				int resrow = 0 ;
				for( i1 = ( values.length - rscount ) ; i1 < values.length ; i1++ )	{
					Loader.log("processing " + i1 + " Item "+ ((ResultSet[]) values[ i1 ]) );
					ResultSet[] inres = (ResultSet[]) values[ i1 ];
					Loader.log("copy element to " + resrow + "  Item "+ inres[ 0 ]);
					if( inres[ 0 ] != null )
						res[ resrow++ ] = inres[ 0 ] ;
					else
						Loader.log( "Null result set" ) ;
				}
				if( !JServer.on_hybrid && (jdbcDbsRef[0] != null) )
					jdbcDbsRef[0].processResultSets( res );
				else
					Loader.log( "Null jdbcobj encountered." ) ;
			}
			else {
				// When the routine filled none, JdbcDbs still receives a one-element array holding
				// null, unless on hybrid or no JdbcDbs exists.
				Loader.log( "Process empty result sets II. ") ;
				if( !JServer.on_hybrid && (jdbcDbsRef[0] != null) ) {
					Loader.log( "Process empty result sets. ") ;
					ResultSet[] res = new ResultSet[1];
					res[ 0 ] = null ;
					jdbcDbsRef[0].processResultSets( res );
				}
			}
		} //RS
		if( Loader.debug )
		{
			Loader.log( "mid invoke return. ") ;
			Loader.log( "before processreturn."+values.length ) ;
		}
		// UDFs and aggregates return one object, wrapped in an array and matched to
		// arg_ts[inoffset]; table functions and SPs write their out parameters from values,
		// aligned with arg_ts from index 0.
		switch( UDFType )	{
		case MgcTTUDF:
		case MgcTTUDFAggr:
			{
				Object[] retobj2 = new Object[1];
				retobj2[0] = retObj;
				processreturn( loader, UDFType, arg_ts, jdbcFac, retParcel,
						inoffset, retobj2);
				break;
			}
		case MgcTTUDFTblFnc:
		case MgcTTExtSP:
			processreturn( loader, UDFType, arg_ts, jdbcFac, retParcel, 0, values) ;
			break ;
		}
	
		if( Loader.debug )
			Loader.log( "before Null ouput" );
	
		// UDFs and aggregates end with an 8-byte null indicator for the return value, followed by
		// SQLSTATE and message only when they are set.
		if( (UDFType != MgcTTExtSP)&& (UDFType != MgcTTUDFTblFnc ) )
		{
			if( retObj == null )
			{
				if( Loader.debug )
					Loader.log( "retobj is null " ) ;
				retParcel.putInt( NULLINDICATOR ) ;
				retParcel.padding( 4 ) ;//NULLINDICATOR
			}
			else	{
				retParcel.putInt( NOTNULLINDICATOR );
				retParcel.padding( 4 ) ;//NOTNULLINDICATOR
			} // setret
			// The SQLSTATE field is 8 bytes: putStr writes up to 5 characters and returns its
			// length, and the rest is padded. Example: 39001 takes 5 bytes and leaves 3 of
			// padding.
			if( !SQLState.equalsIgnoreCase("") )
				retParcel.padding(sqlstatelen - retParcel.putStr(this, SQLState, 1, 5));
		
			if( !ErrMsg.equalsIgnoreCase("") )
				retParcel.putErrStr(this, ErrMsg);
			
			if(Loader.debug)
				Loader.log( "SQLState,ErrMsg." + SQLState + "," + ErrMsg ) ;
			// Returning here still runs finally, which closes JdbcDbs; errflag is 0, so outStream
			// stays unused.
			resultbytes = outStreamGood.toByteArray();
			return resultbytes;
		}
		else {
			int beforesize=0 ;

			// beforesize marks where the out-parameter slots end and the indicators begin.
			beforesize=outStreamGood.toByteArray().length;

			for( i1 = 0; i1 < arg_ts.length; i1++ )
			{
				// One 8-byte indicator per argument whose kind is not 0, 3 or 6, written in
				// argument order.
				if( !( (arg_ts[i1].getKind() == 0 )
					|| ( arg_ts[i1].getKind() == 3 ) 
					|| ( arg_ts[i1].getKind() == 6 )) )
				{
					// Non-primitive out values are one-element arrays whose element 0 decides the
					// indicator; primitive-marked ones always report not null except the byte
					// array types 133 and 134.
					if( !arg_ts[i1].getIsPrimitive() )
					{
						if( ((Object[]) values[i1])[0] == null )
						{
							if( Loader.debug )
								Loader.log("Param ("+i1+") is null ");
							retParcel.putInt( NULLINDICATOR ) ;
							retParcel.padding( 4 ) ;//NULLINDICATOR
						}
						else	{
							retParcel.putInt( NOTNULLINDICATOR );
							retParcel.padding( 4 ) ;//NOTNULLINDICATOR
						} // setret
					}
					else if( ( arg_ts[ i1 ].getType() == 133 )
						|| ( arg_ts[ i1 ].getType() == 134 ) )
					{
						if( ((byte[][]) values[ i1 ])[0] == null )
						{
							if( Loader.debug )
								Loader.log( "Param ("+i1+") is null " ) ;
							retParcel.putInt( NULLINDICATOR ) ;
							retParcel.padding( 4 ) ;//NULLINDICATOR
						} else	{
							retParcel.putInt( NOTNULLINDICATOR );
							retParcel.padding( 4 ) ;//NOTNULLINDICATOR
						} // setret
					}
					else 
					{
						retParcel.putInt( NOTNULLINDICATOR );
						retParcel.padding( 4 ) ;//NOTNULLINDICATOR
					} // setret
				
				}
			}
			resultbytes = outStreamGood.toByteArray();
			int aftersize = resultbytes.length ;
			// When trimlen falls between the slot data and the end of the indicators, only the
			// first trimlen bytes are kept before SQLSTATE and message are appended.
			if( ( trimlen > beforesize) && (trimlen < aftersize ) )
			{
				ByteArrayOutputStream trimbis = new ByteArrayOutputStream();
				retParcel = new Parcel(trimbis);
				retParcel.putByteData( resultbytes, trimlen ) ;
		
				if( !SQLState.equalsIgnoreCase("") )
					retParcel.padding(sqlstatelen - retParcel.putStr(this, SQLState, 1, 5));
			
				if( !ErrMsg.equalsIgnoreCase("") )
					retParcel.putErrStr( this, ErrMsg);				
				
				if( Loader.debug )
					Loader.log("SQLState,ErrMsg." + SQLState + "," + ErrMsg);
				resultbytes = trimbis.toByteArray();
				return resultbytes;
			}
			if( Loader.debug ) {
				Loader.log("SQLState,ErrMsg." + SQLState + "," + ErrMsg ) ;
			}
			if( !SQLState.equalsIgnoreCase("") )
				retParcel.padding(sqlstatelen - retParcel.putStr(this, SQLState, 1, 5));
		
			if( !ErrMsg.equalsIgnoreCase("") )
				retParcel.putErrStr( this, ErrMsg);
			
			if( Loader.debug )
				Loader.log("Done with SQLState,ErrMsg." + SQLState + "," + ErrMsg);
			resultbytes = outStreamGood.toByteArray();
			return resultbytes;
		}
		} catch (NoSuchMethodException ex) {
			// Each catch sets SQLState, ErrMsg and errflag, so finally writes the error reply and
			// the method returns it at the end.
			Loader.log(ex);
			SQLState = "39001";
			ErrMsg = "NCR:" + ErrNoMethod ;
			errflag=1;
		} catch (ClassNotFoundException ex) {
			Loader.log(ex);
			SQLState = "39001";
			// A message beginning with jar_file_is_missing maps to code G; every other
			// class-not-found maps to 7.
			if (ex.getMessage().startsWith("jar_file_is_missing"))
				ErrMsg = "NCR:" + ErrMissJar;
			else
				ErrMsg = "NCR:" + ErrNoClass;
			errflag=1;
		} catch( InvocationTargetException ex )	{
			// Exceptions thrown by the routine arrive wrapped, and the wrapped exception decides
			// the reply.
			if( ex.getTargetException() instanceof java.lang.SecurityException  )
			{
				SQLState = "39001" ;
				ErrMsg = "NCR:" + ErrSecException + ":" + SQLState ;				
			}
			else
			if( ex.getTargetException() instanceof SQLException  )
			{
				int err = 0 ;
				SQLException SQLEx = ( SQLException ) ex.getTargetException();
				SQLState = SQLEx.getSQLState() ;
				ErrMsg = SQLEx.getMessage() ;
				Loader.log( SQLEx ) ;
				// The routine's SQLSTATE is kept only when it has 5 characters, starts with 38 and
				// is not 38000. Example: 22012 becomes SQLState 39001 with message NCR:C:22012.
				if( ( SQLState == null ) || ( SQLState.length()!=5 ) || (!SQLState.startsWith("38"))
					|| (SQLState.compareTo("38000")==0) )
				{
					ErrMsg = "NCR:" + ErrBadSQLState + ":" + SQLState ;
					SQLState="39001";
					String origmsg = SQLEx.getMessage();
					err = ( (SQLException) ex.getTargetException() ).getErrorCode() ;
					// the whole message is limited to 200 characters
					int avail = 200-ErrMsg.length();
					// The driver message is appended only when at least 20 characters remain, and
					// is cut with an ellipsis to stay within the limit.
					if( (  avail>=20) && ( origmsg != null ) && (origmsg.length()>0) )
					{
						if( err != 0 ) {
							if( origmsg.length() <= ( avail-14 )  ) 
								ErrMsg += "[Error "+err+"]: "+origmsg;
							else {
								ErrMsg += "[Error "+err+"]: "+origmsg.substring(0, avail-18);
								ErrMsg += "..." ;
							}
						} else {
							if( origmsg.length() <= ( avail-2 )  ) 
								ErrMsg += ": "+origmsg;
							else {
								ErrMsg += ": "+origmsg.substring(0, avail-6);
								ErrMsg += "..." ;
						   }
					   }
					}
				}
			}
			else		{
				// Any other routine exception is reported as 38000 with its class name, and its
				// message follows in parentheses.
				SQLState = "38000";
				ErrMsg = "NCR:" + ErrException + ":" + ex.getTargetException().
				getClass().getName() ;
				String origmsg = ex.getTargetException().getMessage() ;
				// Example: NCR:A:java.lang.RuntimeException is 32 characters, leaving 168; a
				// longer message is cut to 156 and ends with an ellipsis.
				int avail = 200-ErrMsg.length() ;
				if( ( avail >= 20 ) && ( origmsg != null )
					&& (origmsg.length() > 0 ) ) {
				if( origmsg.length() <= ( avail-4 )  ) 
					ErrMsg += " ("+origmsg+") ";
				else {
					ErrMsg += " ("+origmsg.substring(0, avail-12);
					ErrMsg += "...) " ;
				}			
				}
			}
			errflag=1;
		} catch( IOException ex )	{
			Loader.log(ex);
			// The line number is taken from the top stack frame of the exception.
			int trLine=ex.getStackTrace()[0].getLineNumber();
			SQLState = "39001";
			ErrMsg = "NCR:" + ErrInternalError + ":Error 9 encountered at line " + 
			trLine;
			errflag=1;
		} catch ( Exception ex )	{
			if( Loader.debug )	
			{
				Loader.log( "===processit Exception===" ) ;
				String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
				Loader.log("===" + timeStamp + "===");
				Loader.log( "Exception:" + ex.getMessage() ) ;
				Loader.log(ex);
				Loader.log( "===processit Exception===" ) ;
			}
			// Other exceptions, such as failed reflection calls, give 39001 with the class name
			// and a message truncated like the routine case.
			SQLState = "39001";
			ErrMsg = "NCR:" + ErrException + ":" + ex.getClass().getName();
			String origmsg = ex.getMessage();
			int avail = 200 - ErrMsg.length();
			if( (  avail>=20) && ( origmsg != null ) && (origmsg.length()>0) )
			{
				if( origmsg.length() <= ( avail-4 )  ) 
					ErrMsg += " ("+origmsg+") ";
				else {
					ErrMsg += " ("+origmsg.substring(0, avail-12);
					ErrMsg += "...) ";
				}
			}
			errflag=1;
		}
		catch( java.lang.Throwable ex )	{
			// Errors and other throwables are reported as internal error 9 with the line of their
			// top stack frame.
			Loader.log(ex);
			StackTraceElement trElems[]= ex.getStackTrace() ;
			SQLState = "39001";
			ErrMsg = "NCR:" + ErrInternalError + ":Error 9 encountered at line " + 
				trElems[0].getLineNumber();
			errflag=1;
		}
		finally {
			try {
				// JdbcDbs is closed on every path, success or failure; a failed close is only
				// logged.
				if( ( !JServer.on_hybrid ) && (jdbcDbsRef[0]!=null) )	{
					if( Loader.debug )
						Loader.log( "JdbcDbs.close()" ) ;
					jdbcDbsRef[0].close() ;
				}
			} 
			catch (IOException e1) {
				Loader.log(e1);
			}
			if( errflag != 0 )
			{
				// The error reply is trimlen zero bytes followed by SQLSTATE and message, giving
				// the caller the same data length as a trimmed reply.
				Parcel parcelerr = new Parcel( outStream ) ;
				try	{
					parcelerr.putByteData( new byte[trimlen], trimlen ) ;
					if( !SQLState.equalsIgnoreCase("") )
						parcelerr.padding(sqlstatelen - parcelerr.putStr(this, SQLState, 1, 5));
					if( (ErrMsg!=null) && ( !ErrMsg.equalsIgnoreCase("") ) )
						parcelerr.putErrStr( this, ErrMsg ) ;
					if( Loader.debug )
						Loader.log("SQLState,ErrMsg." + SQLState + "," + ErrMsg);
				} catch ( IOException e ) {
					Loader.log( e ) ;
				}
			}
		}
		// Reached only after the labelled break or a catch, each of which sets errflag, so these
		// bytes are the error reply.
		return outStream.toByteArray();
	}
	
}

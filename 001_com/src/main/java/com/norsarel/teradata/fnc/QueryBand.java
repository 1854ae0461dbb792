package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Reads the query band and its name-value pairs. Each call either uses the thread's FNC interface
 * on a hybrid server or builds a Parcel request for a wrapped FNC call. Most failures return null
 * rather than throwing.
 */
public class QueryBand
{
	    /**
	     * Type indicating the first qualifying entry is returned.
	     */
	    public static final int QB_FIRST = 0;
	    
	    /**
	     * Type indicating the Transaction qualifying entry is returned.
	     */
	    public static final int QB_TXN = 1;
	    
	    /**
	     * Type indicating the Session qualifying entry is returned.
	     */
	    public static final int QB_SESSION = 2;

	    /**
	     * Default size requested when reading the current query_band.
	     */
	    private static final int FNC_MAXQUERYBANDSIZE_U = 8211+1;
	    
	    /**
	     * Non-null only on a hybrid server, and every method branches on it.
	     */
	    private FNCSecInt fnc = null;
	    
	    public QueryBand() {
	    	
	    	if (Loader.debug) Loader.log("QueryBand start");
	       if (JServer.on_hybrid) {
	            // Get a FNC interface object
	            this.fnc = ServerThread.getThreadFNCSecInt();
	            if (Loader.debug) Loader.log("JServer.on_hybrid  = true : using Java FNC interface");
	        }
	        else {
	            fnc = null;
	            if (Loader.debug) Loader.log("JServer.on_hybrid  = false : using C FNC interface");
	        }
	    }
	    
	    /**
	     * Gets the current query_band.
	     * 
	     * @return null when error. Otherwise, current query_band in the form of
	     *         {@code String}.
	     */
	    public String getQueryBand() {
	    	return getQueryBand(FNC_MAXQUERYBANDSIZE_U);
	    }

	    /**
	     * Gets the current query_band.
	     * 
	     * @param retchar
	     *            Number of bytes to be filled at query_band return data.
	     * @return null when error. Otherwise, current query_band in the form of
	     *         {@code String}.
	     */
	    public String getQueryBand(int retchar) {
	        String query_band;
	    	try {
		        if (fnc != null) {

		        	query_band = null; 
		        	byte[] retBytes;

			        // A null reply means failure, while an empty reply is an empty query band.
			        if ((retBytes=this.fnc.FNC_GetQueryBand_V(retchar)) == null) return null;
		        	if (retBytes.length == 0) return new String("");
			        // Decoding follows the frame's character type. Types 2 and 4 are read as UTF-16LE, and
			        // type 1 is converted from Latin to UTF-16LE first. Any other type leaves
			        // query_band null, which callers see as an error.
			        switch (fnc.udf.getEVLOpnFrameOp_chartype())
							{
							case 2 : case 4 : //UTF16 char set
									query_band = new String(retBytes,"UTF-16LE");
						    		break;
							case 1 : //LATIN char set
							  byte[] uniBytes = TeraTranslate.LatinToUnicode(retBytes,0,retBytes.length);
							  if (uniBytes == null) return null;
							  query_band = new String(uniBytes,"UTF-16LE");
							  break;
							default :
								break;
							}
							
									
		        	if (Loader.debug) Loader.log("JFNC_getQueryBand(int) : " + query_band);
		            return query_band;
		        }
		        
		        else {
		        
			    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			        // Request layout: the opcode byte, then retchar as an int.
			        Parcel outArgs = new Parcel(out);
		
			        //first put in function opcode
			        outArgs.putByte(
			               (new Integer(Parcel.FNC_OP.FNC_GetQueryBand_OP.ordinal())).
			              byteValue());
			        //now put in the argument data
			        outArgs.putInt(retchar);
			        
			
			        byte[] arrayBuf = out.toByteArray();
			
			        //wrap and send
			        query_band = (String)new FNCcall().wrapper_FNC_function(arrayBuf);
		
				    if (Loader.debug) Loader.log("getQueryBand=" + query_band);
				    return query_band;
		        }
	    	}
		   	 catch (IOException e) {
	        if (Loader.debug) Loader.log("IOException e="+e.getMessage());
	    	 }
	    	 // Reached only after an IOException, which is logged only in debug mode.
	    	 return null;
	    }

	    /**
	     * Gets the length of the query_band.
	     * 
	     * @param retchar
	     *            Number of bytes to be filled at query_band return data.
	     * @return When error, -1 is returned.
	     */
		public int getQueryBandLen(int retchar)
		{
			 String query_band = getQueryBand(retchar);
			 // This is a length in chars of the decoded string, not in bytes; -1 on error.
			 return query_band == null ? -1 : query_band.length();
		}
		
		 /**
	     * Get Query_band values in pair (name-value) from current query_band.
	     * 
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @param maxnum
	     *            Pair count passed to and returned by the FNC call.
	     * @return null when error. Otherwise, pairs in form of {@code Hashtable},
	     *         (see {@link Hashtable}) which key is pair name and value is pair
	     *         value. Empty {@code Hashtable} is returned when no qualified pair
	     *         found.
	     */
	    public Hashtable getQueryBandPairs(int type, int[] maxnum) {
	        return getQueryBandPairs(null, type, maxnum);
	    }

	    /**
	     * Get Query_band values in pair (name-value) from the query_band passing to
	     * this method at qband.
	     * 
	     * @param qband
	     *            Source query_band from which pairs are filtered.
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @param maxnum
	     *            Pair count passed to and returned by the FNC call.
	     * @return null when error. Otherwise, pairs in form of {@code Hashtable},
	     *         (see {@link Hashtable}) which key is pair name and value is pair
	     *         value. Empty {@code Hashtable} is returned when no qualified pair
	     *         found.
	     */
	    @SuppressWarnings("unchecked")
		public Hashtable getQueryBandPairs(String qband, int type, int[] maxnum) {

	        // The type goes in a one-element array because the callee may overwrite it.
	        String qbpairstr = getQueryBandPairsS(qband, new int[]{type}, maxnum);
	        Hashtable pairs = new Hashtable();
	        
	        if (Loader.debug) Loader.log("getQueryBandPairs=" + qbpairstr+ ",qbpairstr.trim()=" + (qbpairstr == null ? null : qbpairstr.trim()));

	        if (qbpairstr == null) return null;
	        // An empty string means no pair qualified, so an empty table is returned rather than
	        // null.
	        if (qbpairstr.length() == 0) return pairs;
	        
	        String[] qbpairs;
			// Parts are NUL-separated and alternate name then value. E.g. A, NUL, 1, NUL, B, NUL,
			// 2 gives A=1 and B=2.
			try {
		        // names and values are separated by NUL characters
		        qbpairs =
				  qbpairstr.split(new String(new byte[]{0},"US-ASCII"));
			} catch (UnsupportedEncodingException e) {
		          if (Loader.debug)Loader.log(e);
		          return null;
			}
		      
	        if (Loader.debug)Loader.log("qbpairs.length=" + qbpairs.length
				+ ",qbpairs[0]=" + qbpairs[0]);

	        // Steps two parts at a time. A repeated name keeps the last value put.
	        for (int sc = 0; sc < qbpairs.length; sc+=2) {
	           
			   String qbvalue = (sc + 1 < qbpairs.length) ? qbpairs[sc+1] : "";
			   pairs.put(qbpairs[sc],qbvalue);
			   if (Loader.debug)Loader.log("QBName="+qbpairs[sc]+",QBValue="+qbvalue);
			}
				
	        return pairs;
	    }
	    
	    /**
	     * Get Query_band values in pair (name-value) from current query_band.
	     * 
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @return null when error. Otherwise, pairs in format of {@code byte[]}.
	     */
	    public byte[] getQueryBandPairs(int type) {
	    	return getQueryBandPairs(null, type);
	    }
	   
	    /**
	     * Get Query_band values in pair (name-value) from the query_band passing to
	     * this method at qband.
	     * 
	     * @param qband
	     *            Source query_band from which pairs are filtered.
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @return null when error. Otherwise, pairs in format of {@code byte[]}.
	     */
	    public byte[] getQueryBandPairs(String qband, int type) {
	        // The pair count is discarded here.
	        return getQueryBandPairsB(qband, type, new int[1]);
	    }

	    /**
	     * Re-encodes the pair string by the type in types[0], which the callee may have updated.
	     * Type 1 gives Latin bytes, 2 gives UTF-16LE bytes, and any other type gives null.
	     */
	    protected byte[] getQueryBandPairsB(String qband, int type, int[] maxnum) {

			int[] types = {type};
			String qbpairstr = getQueryBandPairsS(qband, types, maxnum);		       
	        if (qbpairstr == null) return null;

	        try {
	        	switch ( types[0] ) {
	        	case 1 :
				        byte[] utf16Bytes = qbpairstr.getBytes("UTF-16LE");
				        return TeraTranslate.UnicodeToLatin(utf16Bytes, 0, utf16Bytes.length);
	        	case 2 :
				        return qbpairstr.getBytes("UTF-16LE");
	        	default :
	        		return null;
	            }
			} catch (UnsupportedEncodingException e) {
	            if (Loader.debug) Loader.log("java.io.UnsupportedEncodingException e="+e.getMessage());
			}
			return null;
	    }

	    /**
	     * Returns the filtered pairs as one NUL-separated string, with maxnum[0] filled with the
	     * pair count; in the wrapped-call branch type[0] is read back too, and in the hybrid
	     * branch type[0] is set to the reply's character type (2 for UTF-16, else 1). Returns null on error
	     * and an empty string when no pair qualifies.
	     */
	    protected String getQueryBandPairsS(String qband, int[] type, int[] maxnum) {
	    	
	        String query_band;
		    StringBuffer qbprofiles;
	        byte[] utf16Bytes;
	        byte[] nulls = new byte[2]; nulls[0] = 0x0; nulls[1] = 0x0;
	        	
	    	try {
		        if (fnc != null) {
		       
		        	query_band = null; 
		        	byte[] query_bandBytes; qbprofiles = null;
		            short chartype = fnc.udf.getEVLOpnFrameOp_chartype();
		        	// A null qband means the current query band, fetched at the default size.
		        	if (qband == null) {
					  query_bandBytes = this.fnc.FNC_GetQueryBand_V(FNC_MAXQUERYBANDSIZE_U);
					  if (query_bandBytes == null) return null;
		        	}
					else {
					  utf16Bytes = qband.getBytes("UTF-16LE");
					  switch ( chartype ) {
					    // UTF-16 character types get a two-byte NUL terminator; others are
					    // converted to Latin with a one-byte NUL. E.g. "AB" becomes 6 bytes as
					    // UTF-16LE or 3 bytes as Latin.
					    case  2 : case 4 :
					      query_bandBytes = new byte[utf16Bytes.length+2];
					      System.arraycopy(utf16Bytes, 0, query_bandBytes, 0, utf16Bytes.length);
					      query_bandBytes[utf16Bytes.length] = 0;
					      query_bandBytes[utf16Bytes.length+1] = 0;
					      break;
					    default :
						  byte[] latinBytes = TeraTranslate.UnicodeToLatin(utf16Bytes, 0, utf16Bytes.length);
					      query_bandBytes = new byte[latinBytes.length+1];
					      System.arraycopy(latinBytes, 0, query_bandBytes, 0, latinBytes.length);
					      query_bandBytes[latinBytes.length] = 0;
					      break;
					  }
					  					  
					}
					byte[] retBytes = this.fnc.FNC_GetQueryBandPairs_V(query_bandBytes, type[0], maxnum);
					type[0] = (chartype == 2 || chartype == 4) ? 2 : 1;
		        	if (retBytes == null) return null;
		        	if (retBytes.length == 0) return new String("");
		        	
					// Types 2 and 4 are read as UTF-16LE. Everything else, including 1, goes
					// through Latin conversion.
					switch (chartype)
					{
					case 2 :
					case 4 :
						qbprofiles = new StringBuffer(new String(retBytes,"UTF-16LE"));
			    		break;
					case 1 :
					default:
					   byte[] uniBytes = TeraTranslate.LatinToUnicode(retBytes,0,retBytes.length);
					   if (uniBytes == null) return null;
					   qbprofiles = new StringBuffer(new String(uniBytes,"UTF-16LE"));
					   break;
					}
		        	
			        if (Loader.debug) Loader.log("JFNC_getQueryBand(int) : " + qbprofiles);
		            return qbprofiles.toString();
		        }
		        
		       else {

			    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			        Parcel outArgs = new Parcel(out);
		
			        // The first thing is to put opcode into the argument buffer.
			        outArgs.putByte(
			               (new Integer(Parcel.FNC_OP.FNC_GetQueryBandPairs_OP.ordinal())).
			              byteValue());
			       
			        // Request layout: opcode byte, type int, and a 0/1 flag for qband. When the
			        // flag is 1, the UTF-16LE qband and a two-byte NUL follow.
			        outArgs.putInt(type[0]);
			        
				    if (qband == null) {
					  outArgs.putInt((int) 0);
					}
					else {
					  outArgs.putInt((int) 1);
					  outArgs.putByteData(qband.getBytes("UTF-16LE"),qband.getBytes("UTF-16LE").length);
					  outArgs.putByteData(nulls,2);  
				    }
			        
			        byte[] arrayBuf = out.toByteArray();
			       		        
				  	query_band = (String) new FNCcall().wrapper_FNC_function(arrayBuf);
				  	
				  	// read back the type and pair count from the argument buffer
				  	Parcel newInArgs = new Parcel(new ByteArrayInputStream(arrayBuf));
				    // Skips the opcode byte so the next two ints are read into type[0] and
				    // maxnum[0].
				    newInArgs.getByteData(1);
				    type[0] = newInArgs.getInt();
				    maxnum[0] = newInArgs.getInt();
		        	if (Loader.debug) Loader.log("getQueryBandNumPairs=" + maxnum[0]);
		        	
		        	return query_band;
		        }
	    	}
	    	 catch (IOException e) {
	    		if (Loader.debug) Loader.log("IOException e="+e.getMessage());
	    		}
	    	 return null;
	    }
	    
	    /**
	     * Gets the number of pairs in the current query_band.
	     * 
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @return the number of pairs.
	     */
	    public int getQueryBandNumPairs(int type) {
	        return getQueryBandNumPairs(null, type);
	    }

	    /**
	     * Gets the number of pairs in the supplied query_band.
	     * 
	     * @param qband
	     *            Source query_band from which pairs are filtered.
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @return the number of pairs.
	     */
	    public int getQueryBandNumPairs(String qband, int type) {

			// The full pair lookup runs only for its effect on maxnum and the pairs are discarded.
			// If the lookup returns early, the result can stay 0.
			int[] maxnum = new int[1];
			getQueryBandPairsB(qband,type,maxnum);
			return maxnum[0];
	    }

	    /**
	     * Get Query_band value per given name from the current query_band.
	     * 
	     * @param type
	     *            Filter for the set to consider. See above for public constant
	     *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
	     * @param name
	     *            Name of a pair to get.
	     * @return null when error. Otherwise, value of the pair.
	     */
	    public String getQueryBandValue(int type, String name) {
	        return getQueryBandValue(null, type, name);
	    }
	
		 /**
	     * Get Query_band value per given name from the query_band in supplied
	     * String.
		 *
		 * @param qband
         *            Source query_band from which the pair is searched. Supplying
         *            a NULL string indicates the current query_band.
		 * @param type
         *            Filter for the set to consider. See above for public constant
         *            values: {@code QB_FIRST}, {@code QB_TXN} or {@code QB_SESSION}.
         * @param name
         *            Name of a pair to get.
         * @return null when error. Otherwise, value of the pair.
         */
	    public String getQueryBandValue(String qband, int type, String name) {
	      byte[] utf16Bytes; String query_band;
	      byte[] nulls = new byte[2]; nulls[0] = 0x0; nulls[1] = 0x0;
	        	
	        try {
		        if (fnc != null) {
		        	query_band = null;
		        	
		            short chartype = fnc.udf.getEVLOpnFrameOp_chartype();
		            byte[] nameBytes;
		        	// A null name returns null before any FNC call.
		        	if (name == null) {
		        		return null;
		        	}
		        	else {
					  utf16Bytes = name.getBytes("UTF-16LE");
					  // Same terminator rule as for qband: two NUL bytes for types 2 and 4,
					  // otherwise Latin bytes with one NUL.
					  switch ( chartype ) {
					    case  2 : case 4 :
					      nameBytes = new byte[utf16Bytes.length+2];
					      System.arraycopy(utf16Bytes, 0, nameBytes, 0, utf16Bytes.length);
					      nameBytes[utf16Bytes.length] = 0;
					      nameBytes[utf16Bytes.length+1] = 0;
					      break;
					    default :
						  byte[] latinBytes = TeraTranslate.UnicodeToLatin(utf16Bytes, 0, utf16Bytes.length);
					      nameBytes = new byte[latinBytes.length+1];
					      System.arraycopy(latinBytes, 0, nameBytes, 0, latinBytes.length);
					      nameBytes[latinBytes.length] = 0;
					      break;
					  }
					}
		        	byte[] query_bandBytes;
		        	byte[] retBytes; 
		        	if (qband == null) {
					  query_bandBytes = this.fnc.FNC_GetQueryBand_V(FNC_MAXQUERYBANDSIZE_U);
					  if (query_bandBytes == null) return null;
		        	}
					else {
					  utf16Bytes = qband.getBytes("UTF-16LE");
					  switch ( chartype ) {
					    case  2 : case 4 :
					      query_bandBytes = new byte[utf16Bytes.length+2];
					      System.arraycopy(utf16Bytes, 0, query_bandBytes, 0, utf16Bytes.length);
					      query_bandBytes[utf16Bytes.length] = 0;
					      query_bandBytes[utf16Bytes.length+1] = 0;
					      break;
					    default :
						  byte[] latinBytes = TeraTranslate.UnicodeToLatin(utf16Bytes, 0, utf16Bytes.length);
					      query_bandBytes = new byte[latinBytes.length+1];
					      System.arraycopy(latinBytes, 0, query_bandBytes, 0, latinBytes.length);
					      query_bandBytes[latinBytes.length] = 0;
					      break;
					  }
					}
		        	retBytes = this.fnc.FNC_GetQueryBandValue_V(query_bandBytes, type, nameBytes);
		        	if (retBytes == null) return null;
		        	if (retBytes.length == 0) return new String("");
					
					// Reply decoding follows the same character-type rule as the request: 2 or 4
					// is UTF-16LE, anything else is Latin.
					if ((fnc.udf.getEVLOpnFrameOp_chartype() == 2) ||
							(fnc.udf.getEVLOpnFrameOp_chartype() == 4))
						query_band = new String(retBytes,"UTF-16LE");
					else {
					   byte[] uniBytes = TeraTranslate.LatinToUnicode(retBytes,0,retBytes.length);
					   if (uniBytes == null) return null;
					   query_band = new String(uniBytes,"UTF-16LE");
					}
						
			        if (Loader.debug) Loader.log("JFNC_getQueryBand(int) : " + query_band);
		            return query_band;
		        }
		       
	        	
		        else {
		        	
		        	query_band = null;
		        		        	
		        	if (name == null)
						return null;
		        	
			    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			        Parcel outArgs = new Parcel(out);
		
			        //first put in function opcode
			        
			        outArgs.putByte(
			               (new Integer((int) Parcel.FNC_OP.FNC_GetQueryBandValue_OP.ordinal())).
			              byteValue());
			        
			        outArgs.putInt((int) type);
		
			        // Request layout: opcode byte, type int, then the NUL-terminated UTF-16LE
			        // name. The qband and its terminator follow only when qband is given, with no
			        // flag marking their presence.
			        outArgs.putByteData(name.getBytes("UTF-16LE"),name.getBytes("UTF-16LE").length);
			        outArgs.putByteData(nulls,2);
			        if (!(qband == null)) {
			        	outArgs.putByteData(qband.getBytes("UTF-16LE"),qband.getBytes("UTF-16LE").length);
			        	outArgs.putByteData(nulls,2); 
				    }
			
			        byte[] arrayBuf = out.toByteArray();
			
			    	query_band = (String)new FNCcall().wrapper_FNC_function(arrayBuf);
			        
					if (Loader.debug) Loader.log("getQueryBandValue=" + query_band);
					
					return query_band;
		        }
	    	}
	    	 catch (IOException e) {
	    		 if (Loader.debug) Loader.log("IOException e="+e.getMessage());
	    	 }
	    	 return null;
	    }
}

package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_4.ifsupport.ClobOutputStream;
import com.norsarel.teradata.jdbc_4.ifsupport.ClobStream;
import com.norsarel.teradata.jdbc_4.ifsupport.ClobStreamReader;
import com.norsarel.teradata.jdbc_4.ifsupport.ClobWriter;
import com.norsarel.teradata.jdbc_4.ifsupport.LobReader;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStatement;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Follows the same pattern as Blob. As a write source it encodes the Reader's characters in the
 * given charset. Encoded bytes that do not fit into one parcel are kept in data and sent first on
 * the next write().
 */
public class Clob extends com.norsarel.teradata.interfaces.Clob {


	/**
	 * Used for terminating a source stream (outStream of Clob) 
	 */
	private boolean atEof =false;
	
	/**
	 * Keep track of bytes (encoded/converted from characters) 
	 * leftover if Clob put 
	 */
	private byte[] data = null;
	/**
	 * Start of the unsent part of data. It is meaningful only while data is not null.
	 */
	private int offset;
    
	/**
	 * Outgoing CharacterStream for a user to call Clob with. Used for CLOB inputs 
     */
	private Reader outReader;
	
	private TDSession session;
	protected short lobLocatorType = 424;
	private String charSet="ASCII";
	/**
	 * Estimated from the last chunk read as bytes divided by chars, rounded down: 1000 chars
	 * encoded to 2000 bytes gives 2. write() uses it to decide eof.
	 */
	private int charSize = 1;			// byte length of a single char
	
	/**
	 * Keep track of how many bytes of encoded/converted chars have been sent. 
	 */
	private long totalBytesSent=0;
    
	// Reference to logger
   	protected Log log;

	/**
     * Make a blank clob object. 
     **/
    public Clob(Log log) {
    	amountRead = 0;
    	this.log = log;
    }    
    
    /**
     * Make a clob object wrapping an existing Reader.
     */
    public Clob(Reader reader, Log log) {
        // The Reader is buffered because readCharacterStream pulls it one character at a time.
        this(log);
        outReader = new BufferedReader(reader);
    }

    /**
     * Duplicates a Clob
     * @param clob
     * @throws SQLException
     */
    public Clob(Clob clob) throws SQLException {
        // Same as the Blob copy: length() runs before the locator is copied, and outReader is not
        // copied.
        session = clob.session;
        setLength(clob.length());
        locator = clob.locator;
        lobLocatorType = clob.lobLocatorType;
        log = clob.log;
    }
    
    /**
     * Returns an InputStream according to jdbc4 definition
     */
    public InputStream getAsciiStream() throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        return new ClobStream(locator, length(), session,lobLocatorType, log);
    }

    /**
     * Returns a ClobReader according to JDBC4 definition
     */
    public Reader getCharacterStream() throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        return new LobReader(new ClobStreamReader(locator, length(), session,lobLocatorType, log));
    }

    /**
     * Returns the substring.
     */
    public String getSubString(long pos, int len) throws SQLException {
        // old pos is position in chars. Teradata starts with 1 
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        // pos counts characters from 1, with the same bounds as Blob.getBytes: length 10, pos 8
        // and len 3 is accepted.
        if (pos < 1 || len < 0) 
            throw ErrorFactory.makeDriverJDBCException("TJ218", "getSubString");
        else if (pos + len > length() + 1) 
            throw ErrorFactory.makeDriverJDBCException("TJ219", "getSubString");
        else if (len == 0) 
            return "";
        else
        	return new ClobStream(locator, length(), session, lobLocatorType,log).getSubString(pos,len);
    }
    
    /**
     * Searching is not supported: this always throws TJ215.
     */
    public long position(java.sql.Clob pattern, long pos) throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        throw ErrorFactory.makeDriverJDBCException("TJ215", "Clob", "position");
    }

    public long position(String pattern, long pos) throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        throw ErrorFactory.makeDriverJDBCException("TJ215", "Clob", "position");
    }

    /**
     * The Clob write function wraps LOB parcel data around it.  Each time this 
     * function is called, it wraps one Clob parcel around the clob.  This function turns 
     * off the pointer for TeradataStatement.doInsert/doUpdate after all data is written.
     * @param stream the stream to write the parcel to
     * @param maxlen the maximum number of bytes to write
     * @param charset the character set used to encode the characters
     * @throws IOException
     */
	public int write(TDPacketStream stream, int maxlen,String charset) 
				throws IOException, JDBCException{
		// nbytes counts the bytes put into stream during this call, including any leftover.
		int nbytes=0;

		// If no Reader object for this Clob throw an exception
		if(outReader == null) {
		    throw new IOException("Clob has a NULL Reader");
		}

		// If we got a stream with zero length, set atEof to true 
		// and return 0 since there is nothing to do
		if (length() == 0) {
		    // A zero-length Clob ends at once without reading the Reader.
		    atEof=true;
		    return 0;
		}
		
		// Any remaining buffer?  It goes first.
		if (data != null) {  // writeinto input parameter, also specify offset into buffer
			// The leftover goes out, up to maxlen bytes, before anything new is read, so byte
			// order matches character order.
			int n = Math.min(maxlen, data.length - offset);
			stream.put(data, offset, n);
			nbytes += n;
			// nbytes still holds only the leftover count here, because it started at 0.
			totalBytesSent +=nbytes;
			offset += n;
			if (offset >= data.length)
				data = null;
		}
		
		// Not enough data? Force it to the max
		if (nbytes < maxlen) {
			
			// Should not happen, but if we said we had reached Eof exit
			// anyway. The caller should pass in the right value for maxlen
			// derived when the Clob was sent as a parameter
			if (atEof == true)
			    return nbytes;
				
			// Reads up to maxlen characters, not bytes, so with multibyte charsets the encoded
			// chunk can exceed the space left and is split below. -1 means the Reader was already
			// exhausted.
			if (readCharacterStream(maxlen,charset) == -1) {
			    atEof = true;
			    return nbytes;
			}	
			// Bytes still allowed in this call: with maxlen 1024 and a 300-byte leftover sent, 724
			// remain.
			int leftToGo = maxlen - nbytes;
			
			// Data is more than quota.  Remember some for later
			if (data.length > leftToGo) {

				stream.put(data,0,leftToGo);
				totalBytesSent+=leftToGo;
				nbytes += leftToGo;
				// The next call resumes at data[leftToGo]: a 2000-byte chunk with leftToGo 1024
				// leaves 976 bytes for later.
				offset = leftToGo;
			}
			// Data is under quota
			else {
				//copy data 
				stream.put(data);
				nbytes += data.length;	
				totalBytesSent+=data.length;
				data = null;
   		     }
		}
		// Here we know that we've totally sent or overrun.  Check if
		// we totally sent.  If we got a maxlen of 1024, and we were
		// at eof after reading 1000 chars returned byte buffer of 2000
		// encoded bytes without overrunning anything, this would be ==
		// to else we would still have leftovers.  
		if (data == null && totalBytesSent >= length()*charSize)
			atEof =true;
		return nbytes;
	}
	
	/**
	 * Check to see if this Clob is at the End of the input stream
	 * @return
	 */
	public boolean eof(){
		
		return atEof;
	}
	
	  public Reader getInCharacterStream() {
		    return null;   
		  }
		  public InputStream getInAsciiStream() {
			    return null;   
		  }
		  public void setDataLeft(long datal) {
		  }
		  public long dataLeft() { 
		  	return 0; 
		  }
		  
		  public void setInCharacterStream(java.io.Reader charstream) {}
		  public void setInAsciiStream(java.io.InputStream asciistream) {}	  

	    public void setTDSession(TDSession session){ this.session = session; }
		public TDSession getTDSession(){ return session;  }

		  
    // Read the next chunk of the Reader into data, encoded in the given charset
    private int readCharacterStream(int maxlen,String charset) 
    										throws IOException, JDBCException{
    	
    	int ch;
    	long recordChars = 0;
    	// maxlen is only the initial buffer size, and the buffer grows as needed.
    	ByteArrayOutputStream ba = new ByteArrayOutputStream(maxlen);
    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(ba,charset));
    	
    	// The first read is separate so an empty Reader returns -1 with data cleared and nothing
    	// encoded.
    	ch = outReader.read();
    	
    	if(ch == -1) {
    		data = null;
    	    return -1;
    	}
    	while (ch != -1) {
    			// Convert Java unicode to the Session Character Set
	    		bw.write(ch);
	    		recordChars++;
	    		amountRead++;
    			// Break out of the loop after reading the LOB Size
    			// This may be a shorter string than the data passed in
	    		if (amountRead >=length()){
	    			// Reading stops at the declared length even if the Reader holds more.
	    			break;
	    		}
	    		// If the Record Size has been reached, (In characters rather than bytes), exit the loop
	    		if(recordChars >= maxlen) {
	    		    // The chunk limit counts characters.
	    		    break;
	    		}
			// Get the next character
	    	ch = outReader.read();
	    	// if we got a -1, we have to see if that is the last character
	    	// in the stream and not update length because it zero filled.
	    	if (ch == -1) {	    		
	    		if (amountRead < length()) {
	    			this.setLength(amountRead);
	    		}
	    	} 		     			
    	}
    	// Flushing moves the encoded bytes from the BufferedWriter into ba. Without it toByteArray
    	// would miss them.
    	bw.flush();
    	data = ba.toByteArray();
    	ba.close();
    	// not all characters in charset may take same number of bytes
    	charSize = (int)(data.length / recordChars);
    	// recordChars is at least 1 here because an empty Reader returned earlier, so the charSize
    	// division cannot divide by zero.
    	return (int)recordChars;
    }

	public void truncate(long len) throws SQLException {
		
	    // len 0 is allowed and leaves an empty CLOB.
	    if (len < 0) {
	      throw ErrorFactory.
	            makeDriverJDBCException("TJ218", "Clob.truncate");
	    } 
	    // the value to cut is the current one, after any earlier change
	    if (locatorIsStale())
	        refreshStaleLocator(session, lobLocatorType);
	    // create a new lob in the tmp table for this Clob
	    String lobTmpTab = initWritableLobs(session,"Clob.truncate");
		if (session !=null)
		{
			// create an SQL statement to update the lob 
			String sql = new StringBuffer()
			  .append("UPDATE ")
			  .append(lobTmpTab)
		      .append(" SET cval=substring( ? FROM 1 FOR ")
			  .append(len)
			  .append(") WHERE id="+getWritableLobId()).toString();
			// Get a statement to perform the update (with LOB parameter)
			LobStatement lst = new LobStatement(session,sql);
			try {
				// Update the LOB
				lst.updateLob(sql,locator,lobLocatorType);
				// Mark the locator as stale
				setStaleLocator(true);
			} finally {
				// Close the statement 
				lst.close();
			}
			// Close this LOB
			this.close();
		}
		else
		{
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Clob.truncate");
		}
      return;
	   
	 }
	  
	/**
	 * pos must be at least 1. The returned Writer buffers 64000 characters around a ClobWriter on
	 * this Clob.
	 */
	public Writer setCharacterStream(long pos) throws SQLException {
	    if (pos <= 0) {
	      throw ErrorFactory.
	          makeDriverJDBCException("TJ218", "Clob.setCharacterStream");
	    } 
	    // create a new lob in the tmp table for this Clob
	    String lobTmpTab = initWritableLobs(session,"Clob.setCharacterStream");
		if (session !=null)
		{
			String sql = new StringBuffer()
				  .append("UPDATE ")
				  .append(lobTmpTab)
			      .append(" SET cval=substring(? FROM 0 FOR ")
			      .append(pos)
			      .append(") WHERE id="+getWritableLobId()).toString(); 				
			// Get a statement to perform the update (with LOB parameter)
			LobStatement lst = new LobStatement(session,sql);
			// Update the LOB
			lst.updateLob(sql,locator,lobLocatorType);
			// Mark the locator as stale
			setStaleLocator(true);
			// Close the statement 
			lst.close();
			// Close this LOB
			this.close();
			return new BufferedWriter(new ClobWriter (this),64000);
		}
		else
		{
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Clob.setCharacterStream");
		}
	}
	
	/**
	 * pos must be at least 1. The returned stream buffers 64000 bytes around a ClobOutputStream on
	 * this Clob.
	 */
	public OutputStream setAsciiStream(long pos) throws SQLException {
	    if (pos <= 0) {
	      throw ErrorFactory.
	            makeDriverJDBCException("TJ218", "Clob.setAsciiStream");
	    } 
	    // create a new lob in the tmp table for this Clob
	    String lobTmpTab = initWritableLobs(session,"Clob.setAsciiStream");
		if (session !=null)
		{
			// create an SQL statement to update the lob 
			String sql = new StringBuffer()
				.append("UPDATE ")
				  .append(lobTmpTab)
				  .append(" SET cval=substring(? FROM 0 FOR ")
				  .append(pos)
				  .append(") WHERE id="+getWritableLobId()).toString();
			// Get a statement to perform the update (with LOB parameter)
			LobStatement lst = new LobStatement(session,sql);
			// Update the LOB
			lst.updateLob(sql,locator,lobLocatorType);
			// Mark the locator as stale
			setStaleLocator(true);
			// Close the statement 
			lst.close();
			// Close this LOB
			this.close();
		}
		else
		{
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Clob.setAsciiStream", String.valueOf(pos));
		}
		return new BufferedOutputStream( new ClobOutputStream(this),64000);
		
	  }

	  /**
	   * SQL positions count characters. Only str[offset, offset+len) is encoded in the session
	   * charset. The 64000 limit applies to the encoded bytes, so fewer characters fit with
	   * multibyte charsets. Returns len.
	   */
	  public int setString(long pos, String str, int offset, int len) 
	  		throws SQLException {
	    byte [] buff;
	    // Check for valid parameters
	    if (str == null) 
	      throw ErrorFactory.makeDriverJDBCException("TJ516", "Clob.setString");
	    if (offset < 0 || len < 0 || pos <= 0) 
	      throw ErrorFactory.makeDriverJDBCException("TJ218", "Clob.setString");
	    else if (offset + len > str.length()) 
	      throw ErrorFactory.makeDriverJDBCException("TJ219", "Clob.setString");
	    // Create a new LOB in the LOB Temp table
	    String lobTmpTab = initWritableLobs(session,"Clob.setString");

		if (session !=null)
		{	
			// Create an SQL query to update the current LOB
	      String sql = new StringBuffer()
	      	.append("UPDATE ") 
	      	.append(lobTmpTab).append(" SET cval = ") 
	      	.append("SUBSTRING(? FROM 1 FOR ").append(pos - 1)
	      	.append(") || ? || SUBSTRING(? FROM ").append((pos + len)).append(" FOR ").
	      	append(this.length()).append(") ").
	        append("WHERE id="+getWritableLobId()).toString();
          // An unknown session charset comes back as TJ212 carrying the charset name.
          try {
        	  // convert the data to the Session Character set
        	  // Only the "new" characters will be bundled
        	  buff=str.substring(offset, len+offset).getBytes(session.getCharSet()); 
        	  // Check the length of the resulting byte array
    	      if (buff.length > 64000)
    	    	  // Too long for a single parcel
    	    	  throw ErrorFactory.makeDriverJDBCException("TJ515", "String", String.valueOf(buff.length));
  			LobStatement lst = new LobStatement(session,sql);
  			try {
  				// Update the lob, setting the Byte data to the LOB parcel
  				lst.updateLob(sql,locator,lobLocatorType,buff,449);
  				this.setStaleLocator(true);
  			} finally {
  				lst.close();
  			}
  			this.close();
	      }
		  catch(UnsupportedEncodingException uee) {
			  throw ErrorFactory.makeDriverJDBCException("TJ212", session.getCharSet());
		  }
		  // The number of characters written
		  return len;
		} else
	      // There is no session so we cannot get a LOB Id....
	      throw ErrorFactory.makeDriverJDBCException("TJ312", "Clob.setString()");
	  }

	public int setString(long pos, String str) throws SQLException {
		    if (str == null) 
		      throw ErrorFactory.
		                makeDriverJDBCException("TJ516", "Clob.setString");
	
		    // str is checked for null before str.length() is read.
		    return setString(pos, str, 0, str.length());
	  }
	
	public long length() throws JDBCException {
		try {
			// A stale locator is refreshed first, so the length reflects the last update.
			if (locatorIsStale())
				refreshStaleLocator(session, lobLocatorType);
		} catch (SQLException exc) {
			throw new JDBCException(exc);
		}
		
		return super.length();
	}
	  	  
	// Write to the current CLOB, starting at position pos in the existing Clob
	// The stream length is len.
	public void writeStream(long pos, Reader r, int len) throws SQLException{
	    // Create a unique Writeable LOB in the LOB Temp Table
	    String lobTname = initWritableLobs(session,"Clob.writeStream");
		// Keeps the first pos-1 characters and appends the Reader, so anything after that is
		// dropped. The Reader is wrapped in a temporary Clob so it goes out with the declared
		// length len in characters.
		if (session !=null)
		{
			// Create the update SQL Statement for the new LOB Instance
	        String sql = new StringBuffer()
	        .append("UPDATE ")
	        .append(lobTname).
	        append(" SET cval = ")
	        .append("SUBSTRING(? FROM 1 FOR ").append(pos - 1).
	        append(") || ? WHERE id="+getWritableLobId()).toString();
	        // Create a new Clob instance to hold the Reader
	        Clob c = new Clob(r,log);
	        // Set the Length of the Data
	        c.setLength(len);
	        // Pass the Clob as a parameter for an Update statement as LobValue
	        LobStatement lst = new LobStatement(session,sql);
	        try {
	            lst.updateLob(sql,locator,lobLocatorType,c,session.getLobToken(),421);
	            setStaleLocator(true);
	        } finally {
	            lst.close();
	        }
	        this.close();
		}
		else
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Clob.writeStream()");
	}
	
	
	
	/**
	 * The temp-table row is deleted only while the session is open and a writable id greater than
	 * 0 exists. Any error is ignored.
	 */
	public void finalize() {
  		// This should delete the LOB instance for the LobTempTable from the Server.
  		try {
	  		if (session!=null &&  !session.isClosed() && getWritableLobId()>0)
	  		{
  				// Build a query to delete the relevant row
	  			String sql = new StringBuffer()
	  			.append("DELETE FROM ")
	  			.append(session.getLobTempTable()).
	  			append(" WHERE id = ").
	  			append(getWritableLobId()).toString();
	  			// Execute the query
	  			Statement stmt = session.createStatement(
	  					ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	  			// Mark the statement as finalized
	  			stmt.setIsFinalized(true);
	  			stmt.executeUpdate(sql);
	  			stmt.close();
	  		}
  		}
  		catch(Throwable t) {
  			// Ignore any exception here
  		}
  		
  	}  
}

package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_4.ifsupport.BlobOutputStream;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStatement;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads go through a server-side locator. Writes come from a wrapped InputStream that write()
 * sends in chunks until eof(). Each modifying call updates a row of the session's LOB temp table,
 * marks the locator stale and closes this Blob.
 */
public class Blob extends com.norsarel.teradata.interfaces.Blob {
	
	private TDSession session;
	private InputStream outStream;
	/**
	 * This type code goes to every LobStream and LobStatement call, and the copy constructor
	 * carries it over.
	 */
	protected short lobLocatorType = 408;
	
    /**
	 * Used for terminating a source stream (outStream of Blob) 
	 */
	private boolean atEof = false;
	
    /**
     * Make a blank blob object. 
     **/
    public Blob() {
        amountRead = 0;
    }

	/**
	 * Creates a Blob object wrapping an InputStream to be used for user input
	 * @param stream The InputStream to use
	 */
    public Blob(InputStream stream) {
    	this();
    	outStream = stream;
    }
    
    /**
     * Creates a Blob object wrapping an byte array to be used for user input
     * @param bytes the byte array to use.
     */
    public Blob(byte[] bytes) {
    	this();
    	outStream = new ByteArrayInputStream(bytes);
    }
    
    /**
     * Duplicates a Blob object
     * @param blob
     * @throws SQLException
     */
    public Blob(Blob blob) throws SQLException {
        // length() may refresh a stale locator on the source, so it runs before the locator is
        // copied and the copy gets the refreshed one. outStream is not copied, so the copy cannot
        // act as a write source.
        session = blob.session;
        setLength(blob.length());
        locator = blob.locator;       
        lobLocatorType = blob.lobLocatorType;
    }

    /**
     * Returns an input stream for reading the fetched LOB data
     */
    public java.io.InputStream getBinaryStream() throws SQLException {
        // The locator is refreshed first so the stream is built from a current locator and a
        // current length().
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        return new LobStream(locator, length(), session,lobLocatorType);
    }

    /**
     * Gets a <copy> of bytes from the Blob Stream
     */
    public byte[] getBytes(long pos, int len) throws SQLException {
        // old pos is position in bytes. Teradata starts with 1
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        // Positions are 1-based. pos + len may equal length() + 1: with length 10, pos 8 and len
        // 3, bytes 8 to 10 are returned. len 0 returns an empty array without building a stream.
        if (pos < 1 || len < 0)
            throw ErrorFactory.makeDriverJDBCException("TJ218", "getBytes");
        else if (pos + len > length() + 1)
            throw ErrorFactory.makeDriverJDBCException("TJ219", "getBytes");
        else if (len == 0)
            return new byte[0];    	
        else
        	return new LobStream(locator, length(), session,lobLocatorType).getBytes(pos, len);
    }

    /**
     * Searching is not supported: this always throws TJ215, after any locator refresh.
     */
    public long position(byte[] pattern, long pos) throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        throw ErrorFactory.makeDriverJDBCException("TJ215", "Blob", "position");
    }

    public long position(java.sql.Blob pattern, long pos) throws SQLException {
        if (locatorIsStale())
        	refreshStaleLocator(session, lobLocatorType);
        throw ErrorFactory.makeDriverJDBCException("TJ215", "Blob", "position");
    }

	/**
	 * Sends one chunk of outStream, at most min(length() - amountRead, maxlen) bytes, so the cast to
	 * int cannot overflow. Callers repeat until eof() is true.
	 */
	public int write(TDPacketStream stream, int maxlen, String charset) throws IOException, JDBCException{
		
		long nbytes = (length() - amountRead < maxlen) ? length() - amountRead:maxlen;
		int count = stream.putInputStream(outStream, (int) nbytes);
		amountRead +=count;
		// A call that moves 0 bytes also ends the stream, so a source shorter than length() cannot
		// keep the caller looping.
		if(amountRead==length()||count==0){
		    atEof=true;
		}
	    return count;
	}
	
	public boolean eof() throws IOException{
		
		return atEof;
	}
	
	protected void setInBinaryStream(java.io.InputStream instream) {}
	public void setOutStream(InputStream outstream) {
		
		outStream = outstream;
	}
    public void setTDSession(TDSession session){ this.session = session; }
	public TDSession getTDSession(){ return session;  }
	/**
	 * pos must be at least 1. The returned stream buffers 64000 bytes, the same size as the
	 * single-parcel limit in setBytes.
	 */
	public OutputStream setBinaryStream(long pos) throws SQLException {
	    if (pos <= 0) {
	      throw ErrorFactory.
	            makeDriverJDBCException("TJ218", "Blob.setBinaryStream");
	    } 
	    // create a new lob in the tmp table for this Blob
	    String lobTmpTab = initWritableLobs(session,"Blob.setBinaryStream");
		// No temp row can be updated without a session, so this fails with TJ312.
		if (session !=null)
		{
			// create an SQL statement to update the lob 
			String sql = new StringBuffer()
			  .append("UPDATE ")
			  .append(lobTmpTab)
			  .append(" SET bval=substring(? FROM 0 FOR ")
			  .append(pos)
			  .append(") WHERE id="+getWritableLobId()).toString();
			// Get a statement to perform the update (with LOB parameter)
			LobStatement lst = new LobStatement(session,sql);
			// Update the LOB
			lst.updateLob(sql,locator,lobLocatorType);
			// Close the statement 
			lst.close();
			// Mark the locator as stale
			setStaleLocator(true);
			// Close this LOB
			this.close();
			return new BufferedOutputStream(new BlobOutputStream (this),64000);
		}
		else
		{
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Blob.setBinaryStream");
		}
	}
	
	/**
	   * Truncates the LOB to keep only the first len bytes
	   *   
	   */
	  public void truncate(long len) throws SQLException {

	    // len 0 is allowed and leaves an empty LOB. SUBSTRING FROM 1 FOR len keeps bytes 1 to len.
	    if (len < 0) {
	      throw ErrorFactory.
	            makeDriverJDBCException("TJ218", "Blob.truncate");
	    } 
	    // the value to cut is the current one, after any earlier change
	    if (locatorIsStale())
	        refreshStaleLocator(session, lobLocatorType);
	    // create a new lob in the tmp table for this Blob
	    String lobTmpTab = initWritableLobs(session,"Blob.truncate");
		if (session !=null)
		{
			// create an SQL statement to update the lob 
			String sql = new StringBuffer()
			  .append("UPDATE ")
			  .append(lobTmpTab)
			  .append(" SET bval=substring( ? FROM 1 FOR ")
			  .append(len)
			  .append(") WHERE id="+getWritableLobId()).toString();
			// Get a statement to perform the update (with LOB parameter)
			LobStatement lst = new LobStatement(session,sql);
			try {
				// Update the LOB
				lst.updateLob(sql,locator,lobLocatorType);
			} finally {
				// Close the statement 
				lst.close();
			}
			// Mark the locator as stale
			setStaleLocator(true);
			// Close this LOB
			this.close();
		}
		else
		{
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Blob.truncate");
		}
      
	  }

	  
	  /**
	   * bytes is checked for null before bytes.length is read.
	   */
	  public int setBytes(long pos, byte[] bytes) throws SQLException {
	    if (bytes == null)
	      throw ErrorFactory.
	              makeDriverJDBCException("TJ516", "Blob.setBytes");
	    return setBytes(pos, bytes, 0, bytes.length);
	  }

	  /**
	   * Replaces bytes pos to pos+len-1 on the server as prefix || new bytes || rest. With pos 3
	   * and len 2 on a 10-byte LOB this is SUBSTRING(FROM 1 FOR 2) || 2 bytes || SUBSTRING(FROM 5
	   * FOR 10). FOR length() only bounds the tail. Returns len.
	   */
	  public int setBytes(long pos,byte[] bytes,int offset,int len) 
			  throws SQLException {
	    byte [] buff;
	    if (bytes == null) 
	      throw ErrorFactory.
	              makeDriverJDBCException("TJ516", "Blob.setBytes");
	    if (offset < 0 || len < 0 || pos <= 0) 
	      throw ErrorFactory.
	                makeDriverJDBCException("TJ218","Blob.setBytes");
	    else if (offset + len > bytes.length) 
	      throw ErrorFactory.
	                makeDriverJDBCException("TJ219", "Blob.setBytes");
	    // Get a new Lob Id
	    String lobTname = initWritableLobs(session,"setBytes");
	    // Check if we have to create a subarray
	    if (len != bytes.length) {
	      // When len equals bytes.length, the check above forces offset to 0, so the whole array
	      // is used without a copy.
	      buff = new byte[len];
	      System.arraycopy(bytes,offset,buff,0,len);
	    } else
	      buff = bytes;
	    // Check if the buffer is small enough to be converted in a single Lob parcel
	    if (buff.length > 64000)
	      throw ErrorFactory.makeDriverJDBCException("TJ515", "Blob.setBytes", String.valueOf(bytes.length));
	    
		if (session !=null)
		{
	      
	      // Create the SQL statement to update the LOB
		  String sql = new StringBuffer().
	      	append("UPDATE "). 
	      	append(lobTname).
	      	append(" SET bval = "). 
	      	append("SUBSTRING(? FROM 1 FOR ").
	      	append(pos - 1).
	      	append(") || ? || "). 
	      	append("SUBSTRING(? FROM ").append((pos + len)).append(" FOR ").
	      	append(this.length()).append(") ").
	        append("WHERE id="+getWritableLobId()).toString();
      // Update the Lob with the new bytes
      LobStatement lst = new LobStatement(session,sql);
      // buff goes as one parcel, which is why lengths over 64000 are rejected above. 689 is passed
      // as it stands.
      try {
        lst.updateLob(sql,locator,lobLocatorType,buff,689);
      } finally {
        lst.close();
      }
      // Once the locator is marked stale, the next read or length() fetches a fresh one.
      this.setStaleLocator(true);
      this.close();
      return len;
    } else
      throw ErrorFactory.makeDriverJDBCException("TJ312", "Blob.setBytes");
	 }

	// Write to the BLOB, starting at position pos in the existing Blob
	  // The stream length is len.
	public void writeStream(long pos, InputStream is, long len) throws SQLException{
	    // Get a new LOB Id from the LOB temp Table 
	    String lobTname = initWritableLobs(session,"Blob.writeStream");
		// Keeps the first pos-1 bytes and appends the stream, so anything after that is dropped.
		// The stream is wrapped in a temporary Blob so it goes out with the declared length len.
		if (session !=null)
		{
			// Create the Update SQL statement to update the current LOB
	        String sql = new StringBuffer()
	        	.append("UPDATE ")
	        	.append(lobTname).append(" SET bval = ")
	        	.append("SUBSTRING(? FROM 1 FOR ").append(pos - 1)
	        	.append(") || ? WHERE id="+getWritableLobId()).toString();
            // Create a Blob object in order to wrap the InputStream
	        Blob b = new Blob(is);
	        // Set the Length of the object
	        b.setLength(len);
	        // Get a new LobStatement for the update
	        LobStatement lst = new LobStatement(session,sql);
	        try {
	            // Execute the Update on the current LOB
	            lst.updateLob(sql,locator,lobLocatorType,b,session.getLobToken(),405);
	        } finally {
	            // Close the statement
	            lst.close();
	        }
	        // Close the Blob
	        this.close();
	        this.setStaleLocator(true);
		}
		else
			throw ErrorFactory.makeDriverJDBCException("TJ312", "Blob.writeStream");
		
	}

	  
	  /**
	   * A stale locator is refreshed first, so the length reflects the last update. The
	   * SQLException is wrapped because this signature allows only JDBCException.
	   */
	  public long length() throws JDBCException {
		  try {
			if (locatorIsStale())
				refreshStaleLocator(session, lobLocatorType);
		} catch (SQLException exc) {
			throw new JDBCException(exc);
		}
		return super.length();
	}
	  
	  	public void setDataLeft(long datal) {
	  	}
	  	public InputStream getInBinaryStream() {
	  		return null;
	  	}
	  	public long dataLeft() { 
	  		return 0; 
	  	}
	  	/**
	  	 * The temp-table row is deleted only while the session is open and a writable id greater
	  	 * than 0 exists. Errors are swallowed because nothing can handle them during collection.
	  	 */
	  	public void finalize() {
	  		// This should delete the LOB instance for the LobTempTable from the Server.
	  		try {
		  		if (session!=null && !session.isClosed()&& getWritableLobId()>0)
		  		{
	  				// Build a query to delete the relevant row
		  			String sql = new StringBuffer()
		  			.append("DELETE FROM ")
		  			.append(session.getLobTempTable()).append(" WHERE id = ").
		  			append(getWritableLobId()).toString();
		  			// Execute the query
		  			Statement stmt = session.createStatement(
		  					ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		  			stmt.setIsFinalized(true);
		  			stmt.executeUpdate(sql);
		  			stmt.close();
		  		}
	  		}
	  		catch(Throwable t) {
	  			// Ignore any error here (Object at the end of life)
	  		}
	  		
	  	}
	  	 
}

package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

//-----------------------------------------------------------------------------
/**
 * Byte stream over Clob data. Each chunk is read from the LOB data as a
 * string in the session character set and returned as ASCII bytes.
 * 
 */
//-----------------------------------------------------------------------------
public class ClobStream extends LobStream 
{
	protected String charSet;
	/**
	 * byteData is the current chunk, index is the next byte to hand out, and remaining is the
	 * bytes still unread. After each refill, index + remaining equals byteData.length.
	 */
	protected byte[] byteData;
	protected int index = 0;
	protected int remaining = 0;
  	protected Log  log;
	/**
	 * Constructor method.
	 * 
	 * @param buf
	 */
	//-------------------------------------------------------------------------
	public ClobStream(byte[] buf, long count, TDSession connection, short dataFmt, Log log)
	{
		super(buf, count, connection, dataFmt);
		this.log = log;
		this.charSet = connection.getCharSet();
	}  // Constructor


	//-------------------------------------------------------------------------
	/**
	 * Reads a single byte.
	 */
	//-------------------------------------------------------------------------

	synchronized public int read() throws IOException
	{
		while(this.remaining == 0)
		{
			byteData = getNewByteBuff();
			if(byteData == null) // no more left
				return -1;
		}
		remaining--;
		amountRead++;
		// The bytes come from ASCII encoding, so each value is 0 to 127 and can never be taken for
		// the -1 end marker.
		return byteData[index++];
	}

	//-------------------------------------------------------------------------
	/**
	 * Reads up to len bytes into buf.
	 * 
	 * @param byte[] buf - buffer to fetch input into
	 * @param int off - offset into buf
	 * @param int len - maximum bytes to be read
	 * @return int - actual number of bytes read
	 */
	//-------------------------------------------------------------------------
	synchronized public int read(byte[] buf, int off, int len) throws IOException
	{
		int nTotal = 0;
		int i;
		int len_orig = len;

		if (buf == null)
		{
			throw new NullPointerException();
		} 
		if ( (off < 0) || (len < 0) || (off + len > buf.length) )
			throw new IndexOutOfBoundsException();

		if(len == 0)
			return 0;

		while(len > 0)
		{
			// len_orig - nTotal always equals len here.
			i = readBytes(buf, off + nTotal, len_orig - nTotal);

			// Bytes already copied are returned first. -1 comes back only on a call that copied
			// nothing.
			if(i  == -1) // no more - return total read
				return (nTotal > 0 ? nTotal : -1);
	
			nTotal += i;

			len -= i;
		}
		return nTotal;

	}


private int readBytes(byte[] buf, int off, int len) throws IOException
{
	if(this.remaining <= 0)
    {
		byteData = getNewByteBuff();
		if(byteData == null) // no more left
			return -1;
	}

	// This copies at most what is left of the chunk. Asked for 10 with 4 remaining, it copies 4
	// and the loop fetches the next chunk. An empty chunk yields 0, and the loop asks again.
	int readSize = ((len > remaining) ? remaining : len);

	System.arraycopy(byteData, index, buf, off, readSize);
	index += readSize;
	remaining -= readSize;
	amountRead += readSize;

	return readSize;

}

	/**
	 * Get next buffer full of data from the LOBStream.
	 * 
	 * Returns null when no more data is left.
	 */
	//-------------------------------------------------------------------------
	private byte[] getNewByteBuff() throws IOException 
	{
		byte[] retBuff = null;
		String tmp = null;

		log.debug("ClobStream: Reading next buffer full of data");

		try
		{
			initStream();
  			if(  (tmp = lobData.readClobString(charSet)) != null)
  			{
    			// getBytes replaces characters outside ASCII with '?'.
    			retBuff = tmp.getBytes("ASCII");
    			// index and remaining change only when a chunk arrives. At the end of the data
    			// they keep their old values.
    			remaining = retBuff.length;
    			index = 0;
  			}
  		}
  		catch(SQLException e) 
  		{
  			// Only the message of the SQLException is carried over.
  			throw new IOException(e.getMessage());
  		}
  		return retBuff;
	}  // getNewByteBuff

	
	// Returns len bytes starting at pos, decoded with the session character set
	synchronized 
	public String getSubString(long pos, int len) throws SQLException
	{
		byte[] dataBytes = super.getBytes(pos, len);

		String ret;

		try {
			ret =  new String(dataBytes, 0, dataBytes.length, charSet);
		} catch(UnsupportedEncodingException e) {
			// A session character set that Java cannot decode surfaces as TJ212.
			throw ErrorFactory.makeDriverJDBCException("TJ212", charSet);
		}

  		return ret;

	}
	
}

//-----------------------------------------------------------------------------

package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.io.IOException;
import java.sql.SQLException;

//-----------------------------------------------------------------------------
/**
 * Character stream over Clob data. Each chunk is read from the LOB data as a
 * string in the session character set.
 * 
 */
//-----------------------------------------------------------------------------
public class ClobStreamReader extends LobStream 
{
	private String charSet;
	/**
	 * stringData is the current chunk, index is the next character, and remaining is the
	 * characters still unread.
	 */
	private String stringData;
	private int index = 0;
	private int remaining = 0;
  	protected Log  log;
	/**
	 * Constructor method.
	 * 
	 * @param buf
	 */
	//-------------------------------------------------------------------------
	public ClobStreamReader(byte[] buf, long count, TDSession connection, short dataFmt, Log log)
	{
		super(buf, count, connection, dataFmt);
		this.log = log;
		this.charSet = connection.getCharSet();
	}  // Constructor


	//-------------------------------------------------------------------------
	/**
	 * Reads up to len characters into buf.
	 * 
	 * @param char[] buf - buffer to fetch input into
	 * @param int off - offset into buf
	 * @param int len - maximum characters to be read
	 * @return int - actual number of characters read
	 */
	//-------------------------------------------------------------------------
	synchronized public int read(char[] buf, int off, int len) throws IOException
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
			i = readStringData(buf, off + nTotal, len_orig - nTotal);

			// Characters already copied are returned first. -1 comes back only on a call that
			// copied nothing.
			if(i  == -1) // no more - return total read
				return (nTotal > 0 ? nTotal : -1);
	
			nTotal += i;

			len -= i;
		}
		return nTotal;

	}



private int readStringData(char[] buf, int off, int len) throws IOException
{
	if(this.remaining <= 0)
    {
		stringData = getNewString();
		if(stringData == null) // no more left
			return -1;
	}

	// This copies at most what is left of the chunk. Asked for 10 with 4 remaining, it copies 4
	// and the loop fetches more. An empty string chunk yields 0, and the loop asks again.
	int readSize = ((len > remaining) ? remaining : len);

	// The end index is exclusive: with index 5 and readSize 3, characters 5, 6 and 7 are copied.
	stringData.getChars(index, index + readSize, buf, off);
	index += readSize;
	remaining -= readSize;

	return readSize;

}

	//-------------------------------------------------------------------------
	/**
	 * Reads a single character, or -1 when no more data is left.
	 */
	//-------------------------------------------------------------------------
	public int readChar() throws IOException
	{
		char ch;

		while(this.remaining <= 0)
    	{
			stringData = getNewString();
			if(stringData == null) // no more left
				return -1;
		}

		remaining--;

		// A char widens to 0..65535, so it is never mistaken for -1.
		ch = stringData.charAt(index++);

		return ch;
	}

	/**
	 * Get next buffer full of data from the LOBStream.
	 * 
	 * Returns null when no more data is left.
	 */
	
	//-------------------------------------------------------------------------
	private String getNewString() throws IOException 
	{
		byte[] retBuff = null;
		String tmp = null;

		log.debug("getNewString: Reading next buffer full of data");

		try
		{
			initStream();
  			if(  (tmp = lobData.readClobString(charSet)) != null)
  			{
				index = 0;
				remaining = tmp.length();
  			}
  		}
  		catch(SQLException e) 
  		{
  			throw new IOException(e.getMessage());
  		}
  		
  		// The whole chunk text is logged at debug level. At the end of the data it logs null.
  		log.debug("Translated string -> " + tmp);
  		
  		return tmp;
	}  // getNewString

	
}

//-----------------------------------------------------------------------------

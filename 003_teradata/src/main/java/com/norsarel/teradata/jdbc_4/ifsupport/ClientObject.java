package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;
import java.io.InputStream;

public class ClientObject 
{
	private InputStream ins = null;
	private int len=0;
	private boolean eof=false;

		/**
		 * Constructor.
		 * 
		 * @param		resourceName		The name of the file of file 
		 * 										resource to get binary data from.
		 * 
		 * @throws		IOException			Thrown if some I/O error.
		 * @throws		JDBCException		Thrown if file(resource) could not be opened.
		 * 
		 */
	public ClientObject(String resourceName) throws IOException, JDBCException {

		// The leading slash makes this lookup start at the classpath root. The fallback passes the
		// name unchanged because a class loader takes resource names without it.
		ins = getClass().getResourceAsStream("/" + resourceName);
		if (ins == null) {
			ins = Thread.currentThread().getContextClassLoader()
				  .getResourceAsStream(resourceName);
			if (ins == null) {
				throw ErrorFactory.makeDriverJDBCException ("TJ494", 
															resourceName);
			}
		}
		try {
			// This is recorded once at open time. getLength keeps returning this figure however
			// much has been read since.
			this.len = ins.available();
		}
		catch (IOException e) {
			// The caller gets no object to close when the constructor throws, so the stream is
			// closed here before rethrowing.
			ins.close();
                  
			throw e;
		}
	}
	/**
	 * Number of bytes that were available when the resource was opened.
	 */
	public int getLength() {
		return this.len;
	}
	/**
	 *  Is data left
	 */
	public boolean getEOF() throws IOException{
		if (this.ins.available()==0)
			return true;
		else
			return false;
	}
	/**
	 * read len bytes of data and put them into fsmd.
	 * 
	 * @param fsmd
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public int read(TDPacketStream fsmd, int len) throws IOException {
		return fsmd.putInputStream(ins, len);
	}
	/**
	 * closefile
	 */
	public void close() throws IOException {
		this.ins.close();
	}
}

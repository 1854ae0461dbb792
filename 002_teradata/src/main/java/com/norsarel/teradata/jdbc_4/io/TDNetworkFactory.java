package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is the abstract factory to create the network objects
 *
 */

public interface TDNetworkFactory {
	
	/**
	 * This method is used to create a TDNetworkIO.
	 * 
	 * @param hostname the server you want to connect to
	 * @param port the port on the server you want connect to
	 * @param logger the logger for this connection
	 * @return the network io object
	 */
	public  TDNetworkIOIF createTDNetworkIOIF(String hostname, int port, Log logger) throws JDBCException;
	
	/**
	 * This method is used to create a TDNetworkIO over the given streams.
	 * 
	 * @param os1 output stream for the network
	 * @param is1 input stream for the network
	 * @param log the logger for this connection
	 * @return the network io object
	 */
	public TDNetworkIOIF createTDNetworkIOIF(OutputStream os1, InputStream is1, Log log) throws JDBCException;

}

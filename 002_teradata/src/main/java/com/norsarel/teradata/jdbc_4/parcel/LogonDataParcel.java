/*
 * Builds the text of a logon data parcel from connection details, system properties and fixed
 * tokens, and stores it in the inherited dataParcelInfo field.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

public class LogonDataParcel extends DataParcel {

	public LogonDataParcel(TDNetworkIOIF conn, String connectionType, Log logger) throws JDBCException{
		// Passes ASCII as the encoding; the parcel text is built entirely in this constructor.
		super ("ASCII", logger, null, false);
		
		/* connection id, user name, driver type and version with java version, then "01 LSS";
		   the host and address part is prepended, truncated to fit 97 characters in total */
		dataParcelInfo = new StringBuffer(" CID=").append(conn.getConnectionID()).append(" ").
							append(truncate(20, System.getProperty("user.name"))).append(" ").
							append(truncate(26,(new StringBuffer("JDBC").append(connectionType).append("12.00.00.00").append(";").
							append(System.getProperty("java.version")).toString()))).append(" ").
							append("01").append(" ").append("LSS").toString();
												   
		// The host part gets whatever room the suffix leaves, so a 60-character suffix allows 37
		// characters of host;address:port.
		int format_size = 97 - (dataParcelInfo.length());	
		dataParcelInfo = new StringBuffer(truncate(format_size,(new StringBuffer().append(conn.getOriginalHostName()).
														append(";").append(conn.getRemoteAddress()).
														append(":").append(conn.getRemotePort()).toString()))).
														append(dataParcelInfo).toString();										
	}
	
	/**
	 * Returns data unchanged when it fits, otherwise its first size characters; truncate(3,
	 * "abcdef") gives "abc".
	 */
	private static String truncate(int size, String data) {
		if (data.length() <= size)
			return data;
		else
			return data.substring(0 ,size);
	}
}

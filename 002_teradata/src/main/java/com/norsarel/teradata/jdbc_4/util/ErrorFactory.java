package com.norsarel.teradata.jdbc_4.util;

import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLWarning;
import java.util.Date;

/** This class is responsible for creating and formatting the error messages
  * for the driver.
  */
public class ErrorFactory {

	/** Ensure that this class can not be instantiated. */
	private ErrorFactory() {
	}

	/**
	 * Formats the message according to the format of the error descriptor.
	 */
	private static String formatExceptionMessage(Errors.ErrorDescriptor errorDescriptor, String message, String sqlState, int errorCode, String args0,
		String args1, String args2, String args3, String args4) {
		switch (errorDescriptor.getFormat()) {
		case 2:
			message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format2(message, sqlState, errorCode);
			break;
			
		case 3:
			// Format 3 picks the branch from how many leading arguments are non-null. A null
			// breaks the run, so later arguments are dropped.
			if (args0 != null && args1 != null && args2 != null && args3 != null && args4 != null) {
				message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format5(message, args0, args1, args2, args3, args4);
			} else if (args0 != null && args1 != null && args2 != null) {
				if (args3 != null) {
					message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format4(message, args0, args1, args2, args3);
				} else {
					message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format3(message, args0, args1, args2);
				}
			} else if (args0 != null && args1 != null) {
				message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format2(message, args0, args1);
			} else if (args0 != null) {
				message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format1(message, args0);
			}
			break;
			
		case 4:
			if (args0 != null) {
				message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format3(message, sqlState, errorCode, args0);
			} else {
				message = "[NCR] [Teradata JDBC Driver] : " + ErrorMessage.Format2(message, sqlState, errorCode);
			}
			break;
			
		default:
			message = "[NCR] [Teradata JDBC Driver] : " + message;
			break;
		}
		
		return message;
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  */
	public static JDBCException makeDriverJDBCException(String key) {
		return makeDriverJDBCException(key, null, null, null, null, null);
    	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, String args0) {
		return makeDriverJDBCException(key, args0, null, null, null, null);
    	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, String args0, String args1) {
		return makeDriverJDBCException(key, args0, args1, null, null, null);
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, String args0, String args1, String args2) {
		return makeDriverJDBCException(key, args0, args1, args2, null, null);
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  * @param args3 The fourth argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, String args0, String args1, String args2, String args3) {
		return makeDriverJDBCException(key, args0, args1, args2, args3, null);
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  * @param args3 The fourth argument used to fill in the message
	  * @param args4 The fifth argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, String args0, String args1, String args2, String args3, String args4) {
		// The key selects both the template text and the descriptor, which supplies the format and
		// the error code. The SQL state is then derived from that code.
		String message = ErrorMessage.messages.getString(key);

		Errors.ErrorDescriptor errorDescriptor = Errors.getErrorDescriptor(key);
		int errorCode = errorDescriptor.getCode();
			
		String sqlState = Errors.getSQLState(errorCode);
		
		message = formatExceptionMessage(errorDescriptor, message, sqlState, errorCode, args0, args1, args2, args3, args4);
		
		return new JDBCException(message, sqlState, errorCode);
    	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, int args0) {
		return makeDriverJDBCException(key, Integer.toString(args0));
    	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, int args0, int args1) {
		return makeDriverJDBCException(key, Integer.toString(args0),
					Integer.toString(args1));
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, int args0, int args1, int args2) {
		return makeDriverJDBCException(key, Integer.toString(args0),
					Integer.toString(args1), Integer.toString(args2));
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  * @param args3 The fourth argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, int args0, int args1, int args2, int args3) {
		return makeDriverJDBCException(key, Integer.toString(args0),
					Integer.toString(args1), Integer.toString(args2), Integer.toString(args3));
	}

	/** Creates and formats a Teradata JDBCException.
	  *
	  * @param key The key to use when retrieving the message
	  * @param args0 The first argument used to fill in the message
	  * @param args1 The second argument used to fill in the message
	  * @param args2 The third argument used to fill in the message
	  * @param args3 The fourth argument used to fill in the message
	  * @param args4 The fifth argument used to fill in the message
	  */
	public static JDBCException makeDriverJDBCException(String key, int args0, int args1, int args2, int args3, int args4) {
		return makeDriverJDBCException(key, Integer.toString(args0),
					Integer.toString(args1), Integer.toString(args2), Integer.toString(args3), Integer.toString(args4));
	}

	/** Creates and formats a Teradata JDBCException for IO errors.
	  *
	  * @param key The key to use when retrieving the message
	  * @param object The name of the object which has the error condition
	  * @param connection the connection for which the error occured
	  * @param t the raised exception
	  */
	public static JDBCException makeIoJDBCException(String key, String object,  TDNetworkIOIF connection, Throwable t, Log log) {
        	StringWriter stringWriter = new StringWriter();

        	if(t != null) {
			t.printStackTrace(new PrintWriter(stringWriter, true));
		}

		StringBuffer loggedMessage = new StringBuffer(object + ":" +
			((connection.getLocalAddress() != null)?
			(" local=" + connection.getLocalAddress() + ":" + connection.getLocalPort()):
			" default_connection") +
			((connection.getRemoteAddress() != null)?
			(" remote=" + connection.getRemoteAddress() + ":" + connection.getRemotePort()):
			"") +
			" cid=" + connection.getConnectionID() +
			" sess=" + connection.getSessionNum() + " " +
			new Date() + " " + stringWriter);

		// Strip off white space (prevent log splits)
		for(int i = 0; i < loggedMessage.length(); i++) {
			char c = loggedMessage.charAt(i);
			if(c == '\t' || c == '\r' || c == '\n') {
				loggedMessage.setCharAt(i, ' ');
			}
		}

		// Always log the message (if a log is available)
		String message = loggedMessage.toString();
		if(log != null) {
			log.error(message);
		}

		return makeDriverJDBCException(key, message);
	}

	/** Creates and formats a TDDataTruncation warning.
	 */
	public static TDDataTruncation makeTDDataTruncation(String key, int index, boolean parameter, boolean read, int dataType, int dataSize, int transferSize) {
		String message = ErrorMessage.messages.getString(key);

		Errors.ErrorDescriptor errorDescriptor = Errors.getErrorDescriptor(key);
		int errorCode = errorDescriptor.getCode();
			
		String sqlState = Errors.getSQLState(errorCode);
		message = formatExceptionMessage(errorDescriptor, message, sqlState, errorCode, 
						Integer.toString(dataType), Integer.toString(index), Integer.toString(transferSize), Integer.toString(dataSize), null);

		return new TDDataTruncation(message, sqlState, errorCode, index, parameter, read, dataType, dataSize);
	}

	/** Creates and formats a TDDataTruncation warning.
	 */
	public static TDDataTruncation makeTDDataTruncation(String key, int index, boolean parameter, boolean read, int dataType, int dataSize) {
		String message = ErrorMessage.messages.getString(key);

		Errors.ErrorDescriptor errorDescriptor = Errors.getErrorDescriptor(key);
		int errorCode = errorDescriptor.getCode();
			
		String sqlState = Errors.getSQLState(errorCode);
		// Without a transfer size, dataSize moves into the third slot and the fourth argument is
		// null.
		message = formatExceptionMessage(errorDescriptor, message, sqlState, errorCode, 
						Integer.toString(dataType), Integer.toString(index), Integer.toString(dataSize),
						null, null);

		return new TDDataTruncation(message, sqlState, errorCode, index, parameter, read, dataType, dataSize);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key) {
		return makeSQLWarning(key, null, null, null, null, null);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, String args0) {
		return makeSQLWarning(key, args0, null, null, null, null);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, String args0, String args1) {
		return makeSQLWarning(key, args0, args1, null, null, null);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, String args0, String args1, String args2) {
		return makeSQLWarning(key, args0, args1, args2, null, null);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, String args0, String args1, String args2, String args3) {
		return makeSQLWarning(key, args0, args1, args2, args3, null);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, String args0, String args1, String args2, String args3, String args4) {
		String message = ErrorMessage.messages.getString(key);

		Errors.ErrorDescriptor errorDescriptor = Errors.getErrorDescriptor(key);
		int errorCode = errorDescriptor.getCode();
			
		String sqlState = Errors.getSQLState(errorCode);
		message = formatExceptionMessage(errorDescriptor, message, sqlState, errorCode, args0, args1, args2, args3, args4);

		return new SQLWarning(message, sqlState, errorCode);
	}

	/** Creates and formats a SQLWarning from a Server SQLWarning
	*/
	public static SQLWarning makeDatabaseSQLWarning(String message, int errorCode) {
		String sqlState = Errors.getSQLState(errorCode);

		return new SQLWarning("[NCR] [Teradata DBMS] : " + message,
			sqlState, errorCode);
	}

	/** Creates and formats a JDBCException from a Server SQLException
	 */
	public static JDBCException makeDatabaseSQLException(String message, int errorCode) {
		String sqlState = Errors.getSQLState(errorCode);

		return new JDBCException("[NCR] [Teradata DBMS] : " + message,
			sqlState, errorCode);
	}

	/** Creates and formats a JDBCException from a Server SQLException
	 */
	public static JDBCException makeDatabaseSQLException(String message, int errorCode, int component) {
		String sqlState = Errors.getSQLState(errorCode, component);

		return new JDBCException("[NCR] [Teradata DBMS] : " + message,
			sqlState, errorCode);
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, int args0) {
		return makeSQLWarning(key, Integer.toString(args0));
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, int args0, int args1) {
		return makeSQLWarning(key, Integer.toString(args0), Integer.toString(args1));
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, int args0, int args1, int args2) {
		return makeSQLWarning(key, Integer.toString(args0), Integer.toString(args1), Integer.toString(args2));
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, int args0, int args1, int args2, int args3) {
		return makeSQLWarning(key, Integer.toString(args0), Integer.toString(args1), Integer.toString(args2), Integer.toString(args3));
	}

	/** Creates and formats a SQLWarning.
	 */
	public static SQLWarning makeSQLWarning(String key, int args0, int args1, int args2, int args3, int args4) {
		return makeSQLWarning(key, Integer.toString(args0), Integer.toString(args1), Integer.toString(args2), Integer.toString(args3), Integer.toString(args4));
	}
}

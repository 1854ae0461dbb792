package com.norsarel.teradata.jdbc_4.util;

import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLWarning;
import java.util.Date;

/**
 * A factory class for creating JDBCExceptions and TDDataTruncations with the
 * text from PropertiesBundles.
 */
public class ErrorFactory {

    /**
     * The Constructor.
     */
    private ErrorFactory() {

    }

    /**
     * Format exception message.
     *
     * @param descriptor the descriptor
     * @param msgTemplate the msg template
     * @param sqlState the sql state
     * @param vendorCode the vendor code
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @param msg05 the msg05
     * @return the string
     */
    private static String formatExceptionMessage(Errors.ErrorDescriptor descriptor, String msgTemplate, String sqlState,
                                                 int vendorCode, String msg01, String msg02, String msg03, String msg04, String msg05) {

        // The template is returned unchanged, without the driver prefix, only when format 3 gets a
        // null msg01. Every other path prepends "[NCR] [Teradata JDBC Driver] : ".
        String exceptionMsgTemplate = msgTemplate;

        // The descriptor's format number decides which placeholders are filled, not the count of
        // non-null arguments. Arguments that the format does not use are dropped.
        switch (descriptor.getFormat()) {
            //Format: [NCR] [Teradata JDBC Driver] : <message template> with sql state, vendor code and 1 parameter
            case 4:
                // When msg01 is null there is no break, so format 4 falls through to case 2 and is
                // formatted with only the SQL state and vendor code.
                if (msg01 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format3(msgTemplate, sqlState, vendorCode, msg01);
                    break;
                }

                //Format: [NCR] [Teradata JDBC Driver] : <message template> with sql state and vendor code
            case 2:
                exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                        + ErrorMessage.Format2(msgTemplate, sqlState, vendorCode);
                break;

            //Format: [NCR] [Teradata JDBC Driver] : <message template> with up to 5 parameters
            case 3:

                if (msg01 != null && msg02 != null && msg03 != null && msg04 != null && msg05 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format5(msgTemplate, msg01, msg02, msg03, msg04, msg05);
                    //assume 4 parameter
                }
                else if (msg01 != null && msg02 != null && msg03 != null && msg04 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format4(msgTemplate, msg01, msg02, msg03, msg04);
                    //assume 3 parameter
                }
                else if (msg01 != null && msg02 != null && msg03 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format3(msgTemplate, msg01, msg02, msg03);
                    //assume 2 parameter
                }
                else if (msg01 != null && msg02 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format2(msgTemplate, msg01, msg02);
                    //assume 1 parameter
                }
                else if (msg01 != null) {
                    exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : "
                            + ErrorMessage.Format1(msgTemplate, msg01);
                }
                break;

            // Format 1 and any unlisted format get the prefix and the raw template, and msg01 to
            // msg05 are ignored.
            default:
                exceptionMsgTemplate = "[NCR] [Teradata JDBC Driver] : " + msgTemplate;
        }

        return exceptionMsgTemplate;
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key) {
        // Trailing arguments are passed as null, which the formatter reads as absent.
        return makeDriverJDBCException(key, null, null, null, null, null);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, String msg01) {
        return makeDriverJDBCException(key, msg01, null, null, null, null);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, String msg01, String msg02) {
        return makeDriverJDBCException(key, msg01, msg02, null, null, null);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, String msg01, String msg02, String msg03) {
        return makeDriverJDBCException(key, msg01, msg02, msg03, null, null);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, String msg01, String msg02, String msg03,
                                                        String msg04) {
        return makeDriverJDBCException(key, msg01, msg02, msg03, msg04, null);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @param msg05 the msg05
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, String msg01, String msg02, String msg03,
                                                        String msg04, String msg05) {

        // The template and the descriptor come from the same key. The SQL state is then derived
        // from the vendor code, not from the key.
        String msgTmp = ErrorMessage.messages.getString(key);
        Errors.ErrorDescriptor descriptor = Errors.getErrorDescriptor(key);
        int vendorCode = descriptor.getCode();
        String sqlState = Errors.getSQLState(vendorCode);
        String excecptionMsg = formatExceptionMessage(descriptor, msgTmp, sqlState, vendorCode, msg01, msg02, msg03,
                msg04, msg05);

        return new JDBCException(excecptionMsg, sqlState, vendorCode);
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, int msg01) {
        // Integer.toString never yields null, so every int overload supplies all of its arguments
        // as present. For example, 42 becomes "42".
        return makeDriverJDBCException(key, Integer.toString(msg01));
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, int msg01, int msg02) {
        return makeDriverJDBCException(key, Integer.toString(msg01), Integer.toString(msg02));
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, int msg01, int msg02, int msg03) {
        return makeDriverJDBCException(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03));
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, int msg01, int msg02, int msg03, int msg04) {
        return makeDriverJDBCException(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03),
                Integer.toString(msg04));
    }

    /**
     * Make a JDBCException.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @param msg05 the msg05
     * @return the jDBC exception
     */
    public static JDBCException makeDriverJDBCException(String key, int msg01, int msg02, int msg03, int msg04,
                                                        int msg05) {
        return makeDriverJDBCException(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03),
                Integer.toString(msg04), Integer.toString(msg05));
    }

    /**
     * Make a JDBCException object for indicating an I/O (socket/file)
     * exception. The stack trace of the real I/O exception is part of the message.
     *
     * @param key the key
     * @param clazz the message prefix
     * @param tdno the tdno
     * @param exception the exception
     * @param log the log
     * @return the jDBC exception
     */
    public static JDBCException makeIoJDBCException(String key, String clazz, TDNetworkIOIF tdno, Throwable exception,
                                                    Log log) {
        // With a null exception the writer stays empty, and the message ends just after the date.
        StringWriter swr = new StringWriter();
        if (exception != null) {
            exception.printStackTrace(new PrintWriter(swr, true));
        }
        // tdno is dereferenced for addresses, ports, connection id and session number, so it must
        // not be null. new Date() stamps the time at which this message is built.
        StringBuffer sb = new StringBuffer(clazz + ":" + " " + "local=" + tdno.getLocalAddress() + ":"
                + tdno.getLocalPort()
                + " " + "remote=" + tdno.getRemoteAddress() + ":" + tdno.getRemotePort()
                + " " + "cid=" + tdno.getConnectionID() + " " + "sess=" + tdno.getSessionNum() + " " + new Date()
                + " " + swr);
        /*
                 * Remove the tabs and the carriage return char's. Replace each
                 * with a blank space.
                 */
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // Tabs, CR and LF become single spaces in place, so a multi-line stack trace turns
            // into one line of unchanged length. A CRLF pair becomes two spaces.
            if ((c == '\t') || (c == '\r') || (c == '\n')) {
                sb.setCharAt(i, ' ');
            }
        }
        String io_msg = sb.toString();

        // Logging is optional. The text is logged here, before the exception is built, whether or
        // not the caller later throws it.
        if (log != null) {
            log.error(io_msg);
        }

        // The whole text is passed as msg01, so it shows only if the key's format uses msg01 (3 or
        // 4). Format 2 and the default drop it.
        return makeDriverJDBCException(key, io_msg);
    }

    /**
     * Make a TDDataTruncation.
     *
     * @param key the key
     * @param index the index
     * @param parameter the parameter
     * @param read the read
     * @param dataSize the data_size
     * @param transferSize the transfer_size
     * @param maxFieldLength the max_field_length
     * @return the tD data truncation
     */
    public static TDDataTruncation makeTDDataTruncation(String key, int index, boolean parameter, boolean read,
                                                        int dataSize, int transferSize, int maxFieldLength) {

        String msgTmp = ErrorMessage.messages.getString(key);
        Errors.ErrorDescriptor descriptor = Errors.getErrorDescriptor(key);
        int vendorCode = descriptor.getCode();
        String sqlState = Errors.getSQLState(vendorCode);
        // Placeholders are filled in the order dataSize, index, maxFieldLength, transferSize,
        // which differs from the parameter order. Templates for this key must expect that order.
        String excecptionMsg = formatExceptionMessage(descriptor, msgTmp, sqlState, vendorCode,
                Integer.toString(dataSize), Integer.toString(index), Integer.toString(maxFieldLength),
                Integer.toString(transferSize), null);


        // maxFieldLength appears only in the message text. The returned object carries dataSize
        // and transferSize but not maxFieldLength.
        return new TDDataTruncation(excecptionMsg, sqlState, vendorCode, index, parameter, read, dataSize,
                transferSize);

    }

    /**
     * Make a TDDataTruncation.
     *
     * @param key the key
     * @param index the index
     * @param parameter the parameter
     * @param read the read
     * @param dataSize the data_size
     * @param transferSize the transfer_size
     * @return the tD data truncation
     */
    public static TDDataTruncation makeTDDataTruncation(String key, int index, boolean parameter, boolean read,
                                                        int dataSize, int transferSize) {

        String msgTmp = ErrorMessage.messages.getString(key);
        Errors.ErrorDescriptor descriptor = Errors.getErrorDescriptor(key);
        int vendorCode = descriptor.getCode();
        String sqlState = Errors.getSQLState(vendorCode);
        // This uses the same order as the longer overload, minus maxFieldLength: dataSize, index,
        // transferSize.
        String excecptionMsg = formatExceptionMessage(descriptor, msgTmp, sqlState, vendorCode,
                Integer.toString(dataSize), Integer.toString(index), Integer.toString(transferSize), null, null);

        return new TDDataTruncation(excecptionMsg, sqlState, vendorCode, index, parameter, read, dataSize, transferSize);

    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key) {
        return makeSQLWarning(key, null, null, null, null, null);
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, String msg01) {
        return makeSQLWarning(key, msg01, null, null, null, null);
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, String msg01, String msg02) {
        return makeSQLWarning(key, msg01, msg02, null, null, null);
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, String msg01, String msg02, String msg03) {
        return makeSQLWarning(key, msg01, msg02, msg03, null, null);
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, String msg01, String msg02, String msg03, String msg04) {
        return makeSQLWarning(key, msg01, msg02, msg03, msg04, null);
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @param msg05 the msg05
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, String msg01, String msg02, String msg03, String msg04,
                                            String msg05) {

        // The message is built exactly as in makeDriverJDBCException, but the result is returned
        // as a java.sql.SQLWarning rather than a JDBCException.
        String msgTmp = ErrorMessage.messages.getString(key);
        Errors.ErrorDescriptor descriptor = Errors.getErrorDescriptor(key);
        int vendorCode = descriptor.getCode();
        String sqlState = Errors.getSQLState(vendorCode);
        String excecptionMsg = formatExceptionMessage(descriptor, msgTmp, sqlState, vendorCode, msg01, msg02, msg03,
                msg04, msg05);

        return new SQLWarning(excecptionMsg, sqlState, vendorCode);
    }


    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, int msg01) {
        return makeSQLWarning(key, Integer.toString(msg01));
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, int msg01, int msg02) {
        return makeSQLWarning(key, Integer.toString(msg01), Integer.toString(msg02));
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, int msg01, int msg02, int msg03) {
        return makeSQLWarning(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03));
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, int msg01, int msg02, int msg03, int msg04) {
        return makeSQLWarning(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03),
                Integer.toString(msg04));
    }

    /**
     * Make a SQLWarning.
     *
     * @param key the key
     * @param msg01 the msg01
     * @param msg02 the msg02
     * @param msg03 the msg03
     * @param msg04 the msg04
     * @param msg05 the msg05
     * @return the sQL warning
     */
    public static SQLWarning makeSQLWarning(String key, int msg01, int msg02, int msg03, int msg04, int msg05) {
        return makeSQLWarning(key, Integer.toString(msg01), Integer.toString(msg02), Integer.toString(msg03),
                Integer.toString(msg04), Integer.toString(msg05));
    }
}

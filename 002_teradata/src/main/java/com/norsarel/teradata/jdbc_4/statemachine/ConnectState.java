package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.LogonDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

import java.io.UnsupportedEncodingException;

/**
 * Sends the connect request (LAN kind 3) that logs the user on to the assigned session: a Logon
 * parcel with the credentials, then a LogonData parcel naming the client. When a security context
 * was established before (EncryptContextState), the request goes out encrypted. The reply is read
 * by ConnectRspState.
 */
public class ConnectState implements TDParcelState
{
    /** Flavor of the Logon parcel. */
    public static final short LOGON_FLAVOR = 215;

    /** Driver type named in the LogonData parcel. */
    public static final String CONNECTION_TYPE = "4";

    private LogonController controller;
    protected Log log;

    public ConnectState(LogonController con, Log lo)
    {
        controller = con;
        log = lo;
    }

    public TDParcelState action() throws SQLException
    {
        TDSession session = controller.getSession();
        TDNetworkIOIF io = controller.getNetworkIO();
        LogonInformation logon = controller.getLogon();

        TDPacket packet = controller.getPacket();
        packet.setInitParcelPosition();
        packet.setLANKind((byte) 3);
        packet.setHostCharSet(session.getTdSessionCharSetCode());
        packet.setSessionNumber(session.getSessionNum());
        packet.setRequestNumber(session.getRequestNum());
        packet.setAuthentication(session.getAuthenticationNonce());

        LogonParcel lp = new LogonParcel(session.isUTF_CredentialSupported() ? "UTF8" : session.getCharSet(), log);
        lp.setCredentials(logon.getUserName(), logon.getPassword(), logon.getAccount(), session.getlogdata());
        lp.setTransactionSemantics(session.getTransactionSemantics());
        lp.setPartition(session.getURLParameters());
        packet.addParcel(lp);
        packet.addParcel(new LogonDataParcel(io, CONNECTION_TYPE, log));

        if (session.getTeraEncrypt() != null)
            packet.setEncrypted();
        packet.toStream();
        // The buffer holds the password, so only the header facts are logged.
        log.debug("ConnectState sending connect request, session " + session.getSessionNum());

        packet.getBuffer().writeStream(io, session.getTeraEncrypt());

        return new ConnectRspState(controller, log);
    }

    public TDParcelState action(Parcel aParcel) throws JDBCException
    {
        return null;
    }

    /**
     * The credentials of a connect request. Body: u16 length + user name, u16 length + password,
     * u16 length + account, u16 length + LOGDATA, each in the parcel's character set (UTF8 when the
     * gateway announced UTF credentials, otherwise the session character set). An account or
     * LOGDATA that is not set has length 0. Then one byte, the session's transaction semantics
     * (TDSession.TD_SEMANTICS, ANSI_SEMANTICS or DEFAULT_SEMANTICS). Then the session's PARTITION
     * (u16 length + name, same character set), CONNECT_FUNCTION (u16) and LOGON_SEQUENCE_NUMBER (u32).
     */
    public static class LogonParcel extends Parcel
    {
        private byte[][] fields = new byte[4][];
        private char transactionSemantics = TDSession.DEFAULT_SEMANTICS;
        private byte[] partition = new byte[0];
        private short connectFunction;
        private int logonSequenceNumber;

        public LogonParcel(String charSet, Log log)
        {
            super(charSet, log);
            setFlavor(LOGON_FLAVOR);
            setLength(HEADER_LENGTH + 9);
        }

        public void setCredentials(String userName, String password, String account, String logData)
            throws JDBCException
        {
            // The URL default NO_ACCOUNT_ID means no account was given.
            if ("NO_ACCOUNT_ID".equals(account))
                account = null;
            String[] values = { userName, password, account, logData };
            int len = HEADER_LENGTH + 1;
            for (int i = 0; i < values.length; i++)
            {
                try
                {
                    fields[i] = values[i] == null ? new byte[0] : values[i].getBytes(getCharSetName());
                }
                catch (UnsupportedEncodingException e)
                {
                    throw ErrorFactory.makeDriverJDBCException("TJ309", e.getMessage());
                }
                len += 2 + fields[i].length;
            }
            setLength(len);
        }

        public void setTransactionSemantics(char semantics)
        {
            transactionSemantics = semantics;
        }

        public void setPartition(URLParameters params) throws JDBCException
        {
            try
            {
                partition = params.getPartition().getBytes(getCharSetName());
            }
            catch (UnsupportedEncodingException e)
            {
                throw ErrorFactory.makeDriverJDBCException("TJ309", e.getMessage());
            }
            connectFunction = params.getConnectFunction();
            logonSequenceNumber = params.getLogonSequenceNumber();
        }

        public TDPacketStream toStream() throws JDBCException
        {
            int len = HEADER_LENGTH + 1 + 2 + partition.length + 2 + 4;
            for (int i = 0; i < fields.length; i++)
                len += 2 + (fields[i] == null ? 0 : fields[i].length);
            setLength(len);
            createBuffer(getLength());
            super.toStream();
            for (int i = 0; i < fields.length; i++)
            {
                byte[] b = fields[i] == null ? new byte[0] : fields[i];
                buffer.putShort((short) b.length);
                buffer.put(b);
            }
            buffer.put((byte) transactionSemantics);
            buffer.putShort((short) partition.length);
            buffer.put(partition);
            buffer.putShort(connectFunction);
            buffer.putInt(logonSequenceNumber);
            buffer.flip();
            return buffer;
        }
    }
}

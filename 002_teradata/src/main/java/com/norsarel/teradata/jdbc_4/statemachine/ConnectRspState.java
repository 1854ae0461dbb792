/*
 * Reads the gateway's reply to a connect request and applies it to the session. The shared packet
 * is cleared, filled from the network and parsed with the session character set, and then each
 * parcel is handled in order. A Success parcel's warning either flags that a new password is
 * needed or is added to the session as an SQL warning. A logon sequence number parcel is stored,
 * an end-request parcel is accepted, and error or failure parcels, or any unknown flavor, raise an
 * exception.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.EndRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.LogonSequenceNumberParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Handle the response coming back from a gateway connect request.
 */
public class ConnectRspState implements TDParcelState
{
    // Protected Storage
    private LogonController controller;
    private TDPacket packet;
    private TDNetworkIOIF io;
    protected Log log;

    /**
     * Creates the state for the given logon controller.
     */
    public ConnectRspState(LogonController con, Log lo)
    {
        log = lo;
        controller = con;
        packet = con.getPacket();
        io = con.getNetworkIO();
    }

    /*
     * Not used by this state.
     * @return always null.
     */
    public TDParcelState action(Parcel aParcel)
    {
        return null;
    }

    public TDParcelState action() throws SQLException
    {
        packet.clear();
        try
        {
            packet.getBuffer().readStream(io, controller.getSession().getTeraEncrypt());
        }
        catch (JDBCException e)
        {
            throw e;
        }

        packet.initParcelFactory(controller.getSession().getCharSet());
        log.debug(packet.getBuffer());
        // Process the SuccessParcel and the EndRequestParcel
        Parcel parcel;
        while ((parcel = packet.nextParcel()) != null)
        {
            switch (parcel.getFlavor())
            {
            case 8:
                SuccessParcel s = (SuccessParcel) parcel;
                // A warning code of zero is skipped, so nothing is recorded for a clean success.
                if ((s.getWarningCode()) != 0)
                {
                    // Warning 3032 with a new password supplied: a password change is needed
                    if ((s.getWarningCode() == 3032)
                            && ((controller.getSession().getURLParameters().getNewPassword() != null) && (controller.getSession().getURLParameters().getNewPassword().length() != 0)))
                    {
                        controller.getSession().setNeedNewPassword(true);
                    }
                    else
                    {
                        // Any other nonzero warning, and 3032 when no non-empty new password was
                        // supplied, becomes an SQLWarning added to the session.
                        SQLWarning sqlw = ErrorFactory.makeDatabaseSQLWarning(s.getWarningMessage(), s.getWarningCode());
                        controller.getSession().addWarning(sqlw);
                    }
                }
                break;

            case 12:
                // The cast is the only work done here; nothing is read from the parcel and the
                // loop moves on.
                EndRequestParcel er = (EndRequestParcel) parcel;
                break;

            case 49:
                // Something has gone wrong, throw an exception
                ErrorParcel erp = (ErrorParcel) parcel;
                // Throwing here leaves any later parcels in the packet unread, while values set
                // from earlier parcels stay in the session.
                throw ErrorFactory.makeDatabaseSQLException(erp.getMsg(), erp.getCode());
            case 9:
                // Something has gone wrong, throw an exception
                FailureParcel fp = (FailureParcel) parcel;
                throw ErrorFactory.makeDatabaseSQLException(fp.getMsg(), fp.getCode());
            case 89:
                LogonSequenceNumberParcel lsnp = (LogonSequenceNumberParcel) parcel;
                // The parcel itself is kept on the session, not a number copied out of it.
                controller.getSession().setLogonSequenceNumberParcel(lsnp);
                break;
            default:
                throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(parcel.getFlavor()));
            }
        }

        // Returning null means no further state follows this one.
        return null;
    }
}

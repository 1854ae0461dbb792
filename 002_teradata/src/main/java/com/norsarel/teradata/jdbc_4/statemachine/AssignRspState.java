package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AssignRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOResponseParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Handle the response coming back from a gateway assign request and decide which logon state
 * follows.
 */
public class AssignRspState implements TDParcelState
{
    // Protected Storage
    private LogonController controller;
    private TDPacket packet;
    private TDNetworkIOIF io;
    protected Log log;

    /**
     * Creates the state for the given logon controller.
     */
    public AssignRspState(LogonController con, Log lo)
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
        TDSession session = controller.getSession();

        // Clearing first drops the previous exchange's parcels, so nextParcel walks only this
        // response.
        packet.clear();
        try
        {
            packet.getBuffer().readStream(io, controller.getSession().getTeraEncrypt());
        }
        catch (JDBCException e)
        {
            throw e;
        }

        // The parcel factory needs the session character set before any parcel is decoded.
        packet.initParcelFactory(session.getCharSet());

        // Header values are captured before the parcels are processed. The encryption flag later
        // chooses between EncryptMethodState and ConnectState.
        session.setEncryptPassword(packet.getEncryption());
        log.debug(packet.getBuffer());
        session.setSessionNum(packet.getLANSessionNumber());
        // Process the AssignRspParcel and the Error parcel
        Parcel parcel;
        // Flavors 49 and 9 abort the logon with the server's message and code. Any flavor not
        // listed raises TJ305, so a new reply parcel must be added to this switch.
        while ((parcel = packet.nextParcel()) != null)
        {
            switch (parcel.getFlavor())
            {
            // Nothing to do for this parcel
            case 43:
                break;
            // The assign has completed successfully and we can continue
            case 101:
                session.setAssignRspParcel((AssignRspParcel) parcel);
                break;
            case 49:
                // Something has gone wrong, throw an exception
                ErrorParcel erp = (ErrorParcel) parcel;
                throw ErrorFactory.makeDatabaseSQLException(erp.getMsg(), erp.getCode());

            case 9:
                // Something has gone wrong, throw an exception
                FailureParcel fp = (FailureParcel) parcel;
                throw ErrorFactory.makeDatabaseSQLException(fp.getMsg(), fp.getCode());

            // If we got an SSO authentication token pass it on.
            case 134:
                // The server token is stored in the session's encryption context.
                // EncryptContextState takes it as its first input token.
                SSOResponseParcel ssop = (SSOResponseParcel) parcel;
                session.getTeraEncrypt().setIntoken(ssop.getAuthData());
                break;

            default:
                log.error("AssignRspState receive an un-expected parcel with flavor: " + parcel.getFlavor());
                throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(parcel.getFlavor()));

            }
        }
        // Server supports authentication mechanisms?
        if (session.serverHasAuthMechs())
        {
            // When the server has authentication mechanisms, the token exchange takes over and the
            // LOGMECH and ENCRYPTDATA checks below are skipped.
            return new EncryptContextState(controller, log);
        }
        else
        // Server not compliant....
        { // If we don't support LOGMECH do not proceed!
            String logMech = session.getlogmech();

            // An explicit LOGMECH other than the client default is accepted only when it is TD1
            // and the server encrypts passwords.
            if (!session.getUsingClientDefaultMech() && (logMech != null) && (!session.getEncryptPassword() || !logMech.equalsIgnoreCase("TD1")))
            {
                throw ErrorFactory.makeDriverJDBCException("TJ344", "LOGMECH");
            }
            else
            // If we don't support ENCRYPTDATA do not proceed!
            if (session.getEncryptData() && ((!session.getEncryptPassword()) || logMech == null))
            {

                throw ErrorFactory.makeDriverJDBCException("TJ344", "ENCRYPTDATA");
            }
        }

        // Reached only when the server lacks authentication mechanisms and both checks passed.
        if (session.getEncryptPassword())
        {
            return new EncryptMethodState(controller, log);
        }
        else
        {
            return new ConnectState(controller, log);
        }
    }
}

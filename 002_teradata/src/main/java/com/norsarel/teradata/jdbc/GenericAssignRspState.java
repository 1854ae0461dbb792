/*
 * Reads the database's reply to the session-assignment request, records what the reply carries on
 * the connection, and picks the next logon state. action() clears the controller's shared packet
 * and reads it through the network I/O using the connection's encryption object. It then walks the
 * parcels: the assignment response and any SSO token are stored, failure and error parcels become
 * database exceptions, and any flavor other than these or 43 is rejected. After the loop it checks
 * the logon mechanism and data-encryption settings against the packet's encryption flag and
 * returns an encrypt-context, encrypt-method or connect state.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AssignRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOResponseParcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericAssignRspState implements TDParcelState {
    private GenericLogonController controller;
    private TDPacket packet;
    private TDNetworkIOIF io;

    protected Log log;

    public GenericAssignRspState(GenericLogonController controller, Log log) {
        this.log = log;
        this.controller = controller;
        packet = controller.getPacket();
        io = controller.getNetworkIO();
    }

    public TDParcelState action(Parcel parcel) {
        return null;
    }

    public TDParcelState action() throws SQLException {
        Parcel newparcel = null;
        GenericTeradataConnection tc = controller.getGenericTeradataConnection();
        // The packet is shared with the controller, so clearing it drops whatever the previous
        // logon step left in it before this reply is read.
        packet.clear();
        // Read the packet from the database
        try {
            packet.getBuffer().readStream(io, controller
                    .getGenericTeradataConnection().getTeraEncrypt());
        } catch (JDBCException readError) {
            throw readError; // propagate
        }
        // Setup the parcel factory for this packet
        packet.initParcelFactory(tc.getCharSet());
        // The packet's encryption flag becomes the connection's encrypt-password setting, which
        // drives the LOGMECH and ENCRYPTDATA checks and the choice of next state below.
        tc.setEncryptPassword(packet.getEncryption());

        log.debug(packet.getBuffer());

        // Save the session number
        tc.setSessionNum(packet.getLANSessionNumber());

        // Process AssignRsp parcel
        while ((newparcel = packet.nextParcel()) != null) {
            // Parcels are handled by flavor until nextParcel returns null; the first failure,
            // error or unexpected parcel ends the method with an exception, so later parcels are
            // not read.
            switch (newparcel.getFlavor()) {
                case Parcel.AssignRsp: {
                    tc.setAssignRspParcel((AssignRspParcel) newparcel);
                    break;
                }
                case 43: {
                    // accepted and ignored
                    break;
                }
                case Parcel.SSOResponse: {
                    SSOResponseParcel ssp = (SSOResponseParcel) newparcel;
                    // The stored token is what GenericEncryptContextState later fetches with
                    // getIntoken and feeds to initSecContext as its first input.
                    tc.getTeraEncrypt().setIntoken(ssp.getAuthData());
                    break;
                }
                case Parcel.Failure: {
                    FailureParcel fp = (FailureParcel) newparcel;
                    throw ErrorFactory.makeDatabaseSQLException(fp.getMsg(),
                            fp.getCode());
                }
                case Parcel.Error: {
                    ErrorParcel ep = (ErrorParcel) newparcel;
                    throw ErrorFactory.makeDatabaseSQLException(ep.getMsg(),
                            ep.getCode());
                }
                default: {
                    log
                            .error("AssignRspState receive an un-expected parcel with flavor: "
                                    + newparcel.getFlavor());
                    throw ErrorFactory.makeDriverJDBCException("TJ305",
                            Integer.toString(newparcel.getFlavor()));
                }
            }
        }

        // Server-advertised mechanisms take priority: the token exchange runs next, and the
        // LOGMECH and ENCRYPTDATA checks below are skipped.
        if (tc.serverHasAuthMechs() == true) {
            return new GenericEncryptContextState(controller, log);
        }
        String logmech = tc.getlogmech();
        // An explicitly chosen mechanism passes only when password encryption is on and the
        // mechanism is TD1 in any case; with encryption off, any explicit mechanism raises TJ344.
        if (tc.getUsingClientDefaultMech() == false && logmech != null) {
            if (tc.getEncryptPassword()) {
                if (!(logmech.equalsIgnoreCase("TD1"))) {
                    throw ErrorFactory.makeDriverJDBCException("TJ344",
                            "LOGMECH");
                }
            } else {
                throw ErrorFactory.makeDriverJDBCException("TJ344", "LOGMECH");
            }
        }
        // Data encryption needs both password encryption and a non-null logon mechanism; if either
        // is missing, TJ344 names ENCRYPTDATA.
        if (tc.getEncryptData()) {
            if ( ( ! tc.getEncryptPassword()) || (logmech == null) ) {
                throw ErrorFactory.makeDriverJDBCException("TJ344",
                        "ENCRYPTDATA");
            }
        }
        // With password encryption the encrypt-method state comes next; otherwise logon goes
        // straight to the connect state.
        if (tc.getEncryptPassword()) {
            return new GenericEncryptMethodState(controller, log);
        }
        return new GenericConnectState(controller, log);
    }
}

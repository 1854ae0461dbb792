/*
 * Reads and checks the database's reply to the connect request. action() clears the controller's
 * shared packet, reads it through the network I/O with the connection's encryption object, and
 * sets up the parcel factory for the connection's character set. It then scans every parcel:
 * success and end-request parcels are accepted, a logon sequence number parcel (flavor 89) is
 * stored on the connection, failure and error parcels raise database exceptions, and any other
 * flavor raises TJ305. A reply that passes returns null, and action(Parcel) returns null without
 * reading.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.EndRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.LogonSequenceNumberParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericConnectRspState implements TDParcelState {
    private GenericLogonController controller;
    private TDPacket packet;
    private TDNetworkIOIF io;

    protected Log log;

    public GenericConnectRspState(GenericLogonController controller, Log log) {
        this.log = log;

        this.controller = controller;
        packet = controller.getPacket();
        io = controller.getNetworkIO();
    }

    public TDParcelState action(Parcel parcel) {
        return null;
    }

    public TDParcelState action() throws SQLException {
        Parcel newparcel;

        packet.clear();

        // Read the packet from the database
        try {
            packet.getBuffer().readStream( io,
                    controller.getGenericTeradataConnection().getTeraEncrypt() );
        } catch (JDBCException readError) {
            // Read failures are rethrown unchanged, so the caller sees the I/O error rather than a
            // parcel error.
            throw readError; // propagate
        }

        // Setup the parcel factory for this packet
        packet.initParcelFactory(controller.getGenericTeradataConnection()
                .getCharSet());

        log.debug(packet.getBuffer());

        // Process the connect response
        while ((newparcel = packet.nextParcel()) != null) {
            switch (newparcel.getFlavor()) {
                case Parcel.Success: {
                    // The success parcel is only cast, and its contents are not used; the cast
                    // would throw ClassCastException if the factory built another class for this
                    // flavor.
                    SuccessParcel sp = (SuccessParcel) newparcel;
                    break;
                }
                case Parcel.EndRequest: {
                    EndRequestParcel erp = (EndRequestParcel) newparcel;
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
                // The parcel is kept on the connection for later use rather than inspected here.
                case 89: {
                    // logon sequence number
                    controller.getGenericTeradataConnection()
                            .setLogonSequenceNumberParcel(
                                    (LogonSequenceNumberParcel) newparcel);
                    break;
                }
                default:{
                    // The flavor number becomes the message argument; for example flavor 43, which
                    // the assignment-response state ignores, would fail here with TJ305 reporting
                    // "43".
                    throw ErrorFactory.makeDriverJDBCException("TJ305",
                            Integer.toString(newparcel.getFlavor()));
                }

            }
        }

        // No follow-on state is returned; reaching this line means every parcel in the reply was
        // accepted.
        return null;
    }
}

package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Releases a request the client is done with (statement close, LOB close): a CONTINUE message
 * (LAN kind 6) with the request number and no response parcel, which asks for nothing more. The
 * server drops what it still holds for that request and sends no reply, so none is read.
 */
public class StatementCancelState extends SendState {

    public StatementCancelState(StatementController controller) {
        super(controller);
    }

    public TDParcelState action() throws JDBCException {
        initPacket();
        packet.setLANKind((byte) 6);
        packet.setRequestNumber(controller.getCurrentRequestNumber());
        sendPacket();
        return null;
    }

    public TDParcelState action(Parcel parcel) throws JDBCException {
        return null;
    }
}

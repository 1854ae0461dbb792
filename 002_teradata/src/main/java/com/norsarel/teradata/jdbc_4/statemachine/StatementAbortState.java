package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Aborts the controller's current request: an ABORT message (LAN kind 7, no parcels) with that
 * request number. The server ends the request with its final reply (a Failure when it was still
 * running); that reply is read by a StatementReceiveState when a result type is expected. The
 * statement moves to ABORT_TIMEOUT_SENT after a timeout, otherwise to ABORT_SENT, so the receive
 * states take the Failure as the abort's end.
 */
public class StatementAbortState extends SendState {
    private boolean ucAbort = false;

    public StatementAbortState(StatementController controller) {
        super(controller);
    }

    /**
     * Marks an abort the user asked for (e.g. a cancelled LOB transfer).
     */
    public void setUCAbort(boolean ucAbort) {
        this.ucAbort = ucAbort;
    }

    public TDParcelState action() throws JDBCException {
        initPacket();
        packet.setLANKind((byte) 7);
        packet.setRequestNumber(controller.getCurrentRequestNumber());

        if (controller.getStatement() != null) {
            if (!ucAbort && controller.getStatement().getState() == 8)
                controller.getStatement().setState(9);
            else
                controller.getStatement().setState(10);
        }
        sendPacket();

        if (controller.getResultTypeExpected() == 0)
            return null;
        return new StatementReceiveState(controller);
    }

    public TDParcelState action(Parcel parcel) throws JDBCException {
        return null;
    }
}

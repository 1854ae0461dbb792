package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.Statement;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Aborts the controller's current request: an ABORT message (LAN kind 7, no parcels) with that
 * request number. The server ends the request with its final reply (a Failure when it was still
 * running) and sends nothing for the ABORT itself. That reply is read by a StatementReceiveState
 * when a result type is expected, unless the abort is a cancel() from another thread while the
 * request is out (REQUEST_SENT): the executing thread is reading the reply then. The statement
 * moves to ABORT_TIMEOUT_SENT after a timeout, otherwise to ABORT_SENT, so the receive states take
 * the Failure as the abort's end.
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

        boolean requestOut = false;
        if (controller.getStatement() != null) {
            requestOut = controller.getStatement().getState() == Statement.StatementState.REQUEST_SENT;
            if (!ucAbort && controller.getStatement().getState() == 8)
                controller.getStatement().setState(9);
            else
                controller.getStatement().setState(10);
        }
        sendPacket();

        if (controller.getResultTypeExpected() == 0 || requestOut)
            return null;
        return new StatementReceiveState(controller);
    }

    public TDParcelState action(Parcel parcel) throws JDBCException {
        return null;
    }
}

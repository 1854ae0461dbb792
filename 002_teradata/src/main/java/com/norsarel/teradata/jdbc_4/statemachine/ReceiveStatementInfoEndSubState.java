/*
 * Each action reads one parcel from the receive state and picks the next substate by its flavor.
 * An error parcel (49) becomes a database SQLException with the parcel's message and code. Any
 * other unexpected flavor fails with TJ305, which names the flavor.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.RecordParcel;
import com.norsarel.teradata.jdbc_4.parcel.StatementInfoEndParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Follows the metadata of a statement: records (10/144) go to ReceiveRecordSubState, an end
 * statement parcel (11) to ReceiveEndSubState. At the end of the packet more is read and this
 * state resumes.
 */
public class ReceiveStatementInfoEndSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private StatementInfoEndParcel currentEvent;
    protected Log log;

    public ReceiveStatementInfoEndSubState(StatementReceiveState compositeState, StatementInfoEndParcel buffer) {
        this.compositeState = compositeState;
        currentEvent = buffer;
        log = compositeState.getController().getSession().getLog();
    }

    public TDParcelState action() throws SQLException {
        Parcel event = compositeState.getNextParcel();
        // A null parcel means the packet is used up. Passing this as the return substate means the
        // next packet resumes here, once the continue request has fetched it.
        if (event == null)
            return new ReceiveContinueSubState(compositeState, this);

        switch (event.getFlavor()) {
        case 10:
        case 144:
            return new ReceiveRecordSubState(compositeState, (RecordParcel) event);

        case 11:
            // Marked before ReceiveEndSubState takes over, because an end statement parcel closes
            // the statement's data in this packet.
            compositeState.getController().setPacketDispose(true);
            return new ReceiveEndSubState(compositeState, (EndStatementParcel) event);

        case 49:
            ErrorParcel erp = (ErrorParcel) event;
            throw ErrorFactory.makeDatabaseSQLException(erp.getMsg(), erp.getCode());

        default:
            // Example: a parcel of flavor 8 reaching this point fails with TJ305 and the text "8".
            throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(event.getFlavor()));
        }
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }
}

/*
 * Turns each PrepInfo item into a ColumnProperties using the session character set, and collects
 * them in one TeraResultSetMetaData. action() either keeps that metadata on the receive state for
 * a prepare, or wraps it in a result set whose row count is the activity count. It then moves to
 * ReceiveStatementInfoEndSubState. ReceiveDataInfoSubState reuses all of this for DataInfo
 * parcels.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.ColumnProperties;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Builds the result set metadata from a PrepInfo parcel (86/125), the same way
 * ReceiveStatementInfoSubState does from a StatementInfo parcel: a prepare keeps it for the
 * execute, other modes except 69 get a result set. The parcels that follow are read as after a
 * StatementInfoEnd parcel.
 */
public class ReceivePrepInfoSubState implements TDParcelState {
    protected StatementReceiveState compositeState;
    protected PrepInfoParcel currentEvent;
    protected Log log;

    public ReceivePrepInfoSubState(StatementReceiveState compositeState, PrepInfoParcel buffer) {
        this.compositeState = compositeState;
        currentEvent = buffer;
        log = compositeState.getController().getSession().getLog();
    }

    public TDParcelState action() throws SQLException {
        StatementController controller = compositeState.getController();
        // Worked case: with mode 69 and no prepare, no metadata is built, and only the next
        // substate is returned.
        boolean bIncludeMeta = controller.getMode() != 69;

        if (compositeState.preparingRequest() || bIncludeMeta) {
            TeraResultSetMetaData rsmd = new TeraResultSetMetaData(controller.getSession());
            PrepInfoParcel.PrepInfoItemIterator items = currentEvent.getPrepInfoItemIterator();
            while (items.hasNext()) {
                PrepInfoItem item = items.next();
                ColumnProperties columnProperties = new ColumnProperties();
                columnProperties.initWithPrepInfoItem(item, controller.getSession().getCharSet());
                rsmd.addColumnProperties(columnProperties);
            }

            // A prepare takes precedence over the mode: the metadata is stored for the later
            // execute, and no result set is created.
            if (compositeState.preparingRequest()) {
                compositeState.addResultSetMetaData(rsmd);
            } else {
                ResultSet resultSet = ResultSet.createResultSet(null, controller, log, rsmd);
                // The row count comes from the activity count the receive state already holds.
                resultSet.setNumberOfRows(compositeState.getActivityCount());
                compositeState.setCurrentResultSet(resultSet);
            }
        }
        // Passing null works because that substate's action reads the next parcel itself rather
        // than the constructor argument.
        return new ReceiveStatementInfoEndSubState(compositeState, null);
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }
}

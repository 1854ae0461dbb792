/*
 * Turns record parcels of a statement's response into rows of the current result set, or into
 * exceptions or warnings on the composite state when the success parcel carried warning code 5526
 * or 5527. One call to action drains parcels until the statement ends, a following success parcel
 * is peeked, or the packet runs out. It then hands off to an end sub-state, or through
 * setAdditionalProcessing to a continue or pause sub-state that is given this object and can call
 * action again. The continuing flag makes that re-entry skip the record parcel this object was
 * built with, because it was already processed.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.Blob;
import com.norsarel.teradata.jdbc_4.Clob;
import com.norsarel.teradata.jdbc_4.GeneratedKeys;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.ResultSetRow;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.RecordParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.sql.Types;

public class ReceiveRecordSubState implements TDParcelState {
    /**
     * The record parcel that started this sub-state; it is processed on the first action call and
     * can be replaced through setCurrentEvent.
     */
    private RecordParcel currentEvent;
    private StatementReceiveState compositeState;
    /**
     * Set when this object hands off to a continue or pause sub-state, so the next action call
     * does not process currentEvent a second time; it is cleared right after that check.
     */
    private boolean continuing = false;
    private static long time = 0;
    private TDParcelState returnSubState;
    /**
     * Loop guard for action; cleared when the statement ends or when more data has to be read
     * through another sub-state.
     */
    boolean processEvents;
    private Parcel savedEvent;
    protected Log log;

    public ReceiveRecordSubState(StatementReceiveState compositeState, RecordParcel buffer) {
        currentEvent = buffer;
        this.compositeState = compositeState;
        log = this.compositeState.getController().getSession().getLog();
    }

    /**
     * Every normal exit sets returnSubState before the loop stops: a ReceiveEndSubState when the
     * statement is done, or the continue or pause sub-state chosen in setAdditionalProcessing.
     */
    public TDParcelState action() throws SQLException {
        processEvents = true;
        Parcel event = null;
        // Reset on every call because the same object is entered again after a pause or continue.
        returnSubState = null;
        long lasttime = System.currentTimeMillis();

        if (!continuing && currentEvent != null) {
            // With warning code 5526 or 5527 the record's values are read as message strings
            // instead of row columns.
            if ((compositeState.getWarningCode() == 5526) || (compositeState.getWarningCode() == 5527)) {
                processRecordWarningParcel(currentEvent);
            } else {
                processRecordParcel(currentEvent);
            }
        }
        continuing = false;

        // if the next statement's success parcel follows, then we are done
        // with this statement.
        if (compositeState.getPacket().nextParcelPeek() == 8) {
            // Ending here skips the loop entirely and gives ReceiveEndSubState no end-statement
            // parcel; the packet is marked for disposal first.
            processEvents = false;
            compositeState.getController().setPacketDispose(true);
            returnSubState = new ReceiveEndSubState(compositeState, null);
        }
        while (processEvents) {
            if (savedEvent != null) {
                event = savedEvent;
                savedEvent = null;
            } else {
                event = compositeState.getNextParcel();
            }
            if (event != null) {
                int flavor = event.getFlavor();
                switch (flavor) {
                case 10:
                // Flavors 10 and 144 are both handled as record parcels, going through the same
                // warning-or-row choice as the first parcel.
                case 144:
                    if ((compositeState.getWarningCode() == 5526) || (compositeState.getWarningCode() == 5527)) {
                        processRecordWarningParcel((RecordParcel) event);
                    } else {
                        processRecordParcel((RecordParcel) event);
                    }
                    break;

                case 11:
                    // The parcel after the end-statement is peeked twice: flavor 8 means another
                    // statement's response follows in this packet, and flavor 12 marks the whole
                    // request complete on the statement's results.
                    boolean bUsePositioning = compositeState.getController().usePositioning();
                    boolean bAnotherBundleComing = compositeState.getPacket().nextParcelPeek() == 8;
                    boolean bGotEndRequest = compositeState.getPacket().nextParcelPeek() == 12;
                    if (log.isDebugEnabled()) {
                        log.debug("ReceiveRecordSubState.action got PCLENDSTATEMENT, usePositioning=" + bUsePositioning + ", bAnotherBundleComing=" + bAnotherBundleComing + ", bGotEndRequest=" + bGotEndRequest
                                + ", this=" + this);
                    }

                    if (bGotEndRequest) {
                        compositeState.getController().getStatement().getResults().markRequestAsComplete();
                    }

                    // The result set is told its last row arrived in every case, before deciding
                    // whether to pause.
                    if (compositeState.getCurrentResultSet() != null) {
                        compositeState.getCurrentResultSet().lastRowFetched();
                    }

                    // With positioning on, a result set present, no success parcel next, and an
                    // activity that is neither an out-parameter nor a dynamic result set, the end
                    // is deferred: setAdditionalProcessing pauses or continues instead, and the
                    // break leaves the loop because processEvents is now false.
                    if (bUsePositioning && !bAnotherBundleComing && compositeState.getCurrentResultSet() != null) {
                        if (!ActivityAnalyzer.outParamResultSet(compositeState.getActivityType()) && !ActivityAnalyzer.dynamicResultSet(compositeState.getActivityType())) {

                            if (log.isDebugEnabled()) {
                                log.debug("ReceiveRecordSubState.action calling setAdditionalProcessing, this=" + this);
                            }
                            setAdditionalProcessing(); /* Read more responses. */
                            break;
                        }
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("ReceiveRecordSubState.action NOT calling setAdditionalProcessing, this=" + this);
                    }

                    // Otherwise the statement is finished: the packet is marked for disposal and
                    // the end sub-state receives this end-statement parcel.
                    processEvents = false;
                    compositeState.getController().setPacketDispose(true);
                    returnSubState = new ReceiveEndSubState(compositeState, (EndStatementParcel) event);
                    break;

                // An error parcel among the records is only logged; it neither stops the loop nor
                // throws.
                case 49:
                    log.error("Error Parcel: " + ((ErrorParcel) event).getMsg());
                    break;

                case 145:
                    // ignored
                    break;

                // Any other flavor aborts the statement with a driver exception naming the flavor.
                default:
                    log.debug("unexpected parcel: " + event.getFlavor());
                    throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(event.getFlavor()));
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("ReceiveRecordSubState.action reached end-of-packet, calling setAdditionalProcessing, this=" + this);
                }
                // A null parcel means the packet is used up, so reading moves to a continue or
                // pause sub-state instead of failing.
                setAdditionalProcessing();
            }
        }
        return returnSubState;
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }

    /**
     * Builds one row from the parcel's column values in order. When generated keys are requested
     * for an update activity, each value is offered to GeneratedKeys by its 1-based position and
     * rejected values are skipped, so the row can hold fewer values than the parcel. Without a
     * current result set the row is built and then dropped.
     */
    private void processRecordParcel(RecordParcel recordParcel) throws JDBCException {
        ResultSetRow row = new ResultSetRow();

        RecordParcel.RecordParcelColumnValuesIterator iter = recordParcel.getRecordParcelColumnValuesIterator();

        ResultSet currentResultSet;

        GeneratedKeys gk = compositeState.getController().getStatement().getGeneratedKeys();
        int iGK = 1;
        while (iter.hasNext()) {
            if (gk != null) {
                if (ActivityAnalyzer.update(compositeState.getActivityType())) {
                    // Update statement
                    if (!gk.addColumn(iGK++)) {
                        // next() is still called so the iterator moves past the rejected value.
                        iter.next();
                        continue;
                    }
                }
            }
            row.addValue(iter.next());
        }

        currentResultSet = compositeState.getCurrentResultSet();
        if (currentResultSet != null) {
            processResultSetRow(currentResultSet, row);
            currentResultSet.addResultSetRow(row);
        }
    }

    /**
     * Walks the metadata's columns, not the row's values, so the row must hold at least as many
     * values as the metadata has columns. A max field size of 0 or less turns trimming off. BLOB
     * and CLOB values get the result set controller's session attached, and a JDBCException raised
     * here is rethrown as a driver exception carrying its message.
     */
    private void processResultSetRow(ResultSet currentResultSet, ResultSetRow row) throws JDBCException {
        try {
            int maxFieldSize = compositeState.getController().getStatement().getMaxFieldSize();
            TeraResultSetMetaData rsmd = currentResultSet.getMetaData();
            int cCount = rsmd.getColumnCount();
            for (int ii = 1; ii <= cCount; ii++) {
                int sqlType = rsmd.getColumnType(ii);

                if ((maxFieldSize > 0) && validTruncationType(sqlType)) {
                    // Metadata columns are 1-based while row values are 0-based, hence ii - 1.
                    limitColumn(row, ii - 1, maxFieldSize);
                }

                if ((sqlType == Types.BLOB) && (row.getValue(ii - 1) instanceof Blob)) {
                    ((Blob) row.getValue(ii - 1)).setTDSession(currentResultSet.getStatementController().getSession());
                } else if ((sqlType == Types.CLOB) && (row.getValue(ii - 1) instanceof Clob)) {
                    ((Clob) row.getValue(ii - 1)).setTDSession(currentResultSet.getStatementController().getSession());
                }
            }
        } catch (JDBCException jdbce) {
            throw ErrorFactory.makeDriverJDBCException("TJ312", jdbce.getMessage());
        }
    }

    private boolean validTruncationType(int sqlType) {
        switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return true;
        default:
            return false;
        }
    }

    /**
     * Each value is cast to String: with code 5526 every message becomes a database exception on
     * the composite, with 5527 a warning; action calls this only for those two codes.
     */
    private void processRecordWarningParcel(RecordParcel currentEvent) {
        RecordParcel.RecordParcelColumnValuesIterator iter = currentEvent.getRecordParcelColumnValuesIterator();
        while (iter.hasNext()) {
            if (compositeState.getWarningCode() == 5526) {
                compositeState.addException(ErrorFactory.makeDatabaseSQLException((String) iter.next(), compositeState.getWarningCode()));
            } else if (compositeState.getWarningCode() == 5527) {
                compositeState.addWarning(ErrorFactory.makeDatabaseSQLWarning((String) iter.next(), compositeState.getWarningCode()));
            }
        }
    }

    public void setCurrentEvent(RecordParcel event) {
        currentEvent = event;
    }

    /**
     * Stops the current drain and marks this object as continuing. Without a result set, or when
     * generated keys are returned, the next sub-state keeps reading at once; otherwise it pauses.
     * In the pause case the rows so far are published as a Result only while isMoreToFetch is
     * false, and setting it true stops a second Result on a later pause. Both paths save the prep
     * info on the composite.
     */
    private void setAdditionalProcessing() throws SQLException {
        processEvents = false;
        continuing = true;

        if ((compositeState.getCurrentResultSet() == null) || compositeState.getController().getStatement().returnGeneratedKeys()) {
            if (log.isDebugEnabled()) {
                log.debug("ReceiveRecordSubState.setAdditionalProcessing reading continuously, this=" + this);
            }
            returnSubState = new ReceiveContinueSubState(compositeState, this);

            compositeState.savePrepInfo();
        } else {
            if (log.isDebugEnabled()) {
                log.debug("ReceiveRecordSubState.setAdditionalProcessing setting up pause, this=" + this);
            }
            // The rows so far go to the application now; the rest are fetched on demand, and the
            // end of the statement then adds no second Result (ReceiveEndSubState).
            if (!compositeState.getCurrentResultSet().isMoreToFetch()) {
                compositeState.getCurrentResultSet().setMoreToFetch(true);
                compositeState.addResult(new Result(compositeState.getCurrentResultSet()));
            }
            returnSubState = new ReceivePauseSubState(compositeState, this, new StatementContinueState(compositeState.getController(), compositeState));
            // let go of the packet until the pause is broken
            compositeState.setPacketInUse(false);
            compositeState.savePrepInfo();
        }
    }

    /**
     * Cuts a byte array or String longer than maxFieldSize to its first maxFieldSize elements; for
     * example a 10-character string with a limit of 4 keeps its first 4 characters. Shorter values
     * and other types are left as they are.
     */
    private void limitColumn(ResultSetRow row, int ii, int maxFieldSize) {
        Object colValue = row.getValue(ii);

        if (colValue instanceof byte[]) {
            byte[] data = (byte[]) colValue;

            if (data.length > maxFieldSize) {
                byte[] newData = new byte[maxFieldSize];
                System.arraycopy(data, 0, newData, 0, maxFieldSize);
                row.setValue(ii, newData);
            }
        } else if (colValue instanceof String) {
            String data = (String) colValue;

            if (data.length() > maxFieldSize) {
                row.setValue(ii, data.substring(0, maxFieldSize));
            }
        }
    }

    public String toString() {
        return (super.toString() + "(compstate=" + compositeState + ")");
    }
}

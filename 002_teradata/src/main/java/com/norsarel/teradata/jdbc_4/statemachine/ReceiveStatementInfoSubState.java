/*
 * Builds result set metadata from a statement-info parcel, picking which of its metadata lists to
 * read from the activity type, then reads the next parcel, which must be flavor 170 and is handled
 * as a StatementInfoEndParcel. For a request being prepared the metadata is stored on the
 * composite. Otherwise, when metadata was built, a result set with the activity count as its row
 * count becomes the composite's current result set. In either case a copy of the parameter-marker
 * metadata is set on the composite, and the end sub-state comes next.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.ColumnProperties;
import com.norsarel.teradata.jdbc_4.GeneratedKeys;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.parcel.MetadataItem;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.StatementInfoEndParcel;
import com.norsarel.teradata.jdbc_4.parcel.StatementInfoParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ListIterator;

// builds the result set metadata from a statement info parcel
public class ReceiveStatementInfoSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private StatementInfoParcel currentEvent;
    protected Log log;

    public ReceiveStatementInfoSubState(StatementReceiveState compositeState, StatementInfoParcel buffer) {
        this.compositeState = compositeState;
        currentEvent = buffer;
        log = this.compositeState.getController().getSession().getLog();
    }

    public TDParcelState action() throws SQLException {
        TDParcelState returnSubState = null;
        Parcel event;
        boolean outParamResultSet = false;
        boolean update = false;
        boolean dynamicResultSet = false;

        TeraResultSetMetaData rsmd = new TeraResultSetMetaData(compositeState.getController().getSession());

        log.debug('\n' + currentEvent.toString());

        // Controller mode 69 skips building metadata; the metadata then stays empty, and a result
        // set is created only if the request is not being prepared and metadata was built, so none
        // is created here.
        boolean bIncludeMeta = compositeState.getController().getMode() != 69;

        if (bIncludeMeta) {
            ListIterator metadataLi;
            // The list is chosen in this order: stored-procedure parameter metadata for an
            // out-parameter activity, generated-key column metadata for an update,
            // stored-procedure column metadata for a dynamic result set, and result set column
            // metadata otherwise.
            outParamResultSet = ActivityAnalyzer.outParamResultSet(compositeState.getActivityType());
            if (outParamResultSet) {
                metadataLi = currentEvent.getSPParameterMetadataItems().listIterator();
            } else {
                update = ActivityAnalyzer.update(compositeState.getActivityType());
                if (update) {
                    // Statement is doing an update; use the generated key
                    // column metadata
                    metadataLi = currentEvent.getAGKColumnMetadataItems().listIterator();
                } else {
                    dynamicResultSet = ActivityAnalyzer.dynamicResultSet(compositeState.getActivityType());
                    if (dynamicResultSet) {
                        metadataLi = currentEvent.getSPColumnMetadataItems().listIterator();
                    } else {
                        metadataLi = currentEvent.getRSColumnMetadataItems().listIterator();
                    }
                }
            }

            // count is the 1-based position offered to GeneratedKeys; it advances only for items
            // that reach that check.
            int count = 1;
            GeneratedKeys gk = compositeState.getController().getStatement().getGeneratedKeys();
            while (metadataLi.hasNext()) {
                MetadataItem metaItem = (MetadataItem) metadataLi.next();
                if (metaItem instanceof FullContentMetadataItem) {
                    FullContentMetadataItem metadataItem = (FullContentMetadataItem) metaItem;
                    // Items whose data type maps to parameter mode 1 are left out; only
                    // full-content items are accepted, and any other layout throws.
                    int tdTypeParameterMode = JDBC4Constants.getTDTypeParameterMode(metadataItem.getDataType());
                    if (tdTypeParameterMode != 1) {
                        if (gk != null) {
                            if (ActivityAnalyzer.update(compositeState.getActivityType())) {
                                // Update
                                if (!gk.addColumnProperties(metadataItem.getColumnOrParameterName(), count++)) {
                                    continue;
                                }
                            }
                        }
                        ColumnProperties columnProperties = new ColumnProperties();
                        columnProperties.initWithMetadataItem(metadataItem);
                        rsmd.addColumnProperties(columnProperties);
                    }
                } else {
                    throw ErrorFactory.makeDriverJDBCException("TJ448", metaItem.getItemLayoutType());
                }
            }

            if (gk != null) {
                if (ActivityAnalyzer.update(compositeState.getActivityType())) {
                    // Update
                    int numColumns = currentEvent.getAGKColumnMetadataItems().size();
                    // GeneratedKeys is checked against the total number of generated-key metadata
                    // items, including any skipped above.
                    gk.verifyColumns(numColumns);
                }
            }
        }

        event = compositeState.getNextParcel();
        if (event != null) {
            switch (event.getFlavor()) {
            case 170:
                StatementInfoEndParcel statementInfoEndParcel = (StatementInfoEndParcel) event;
                returnSubState = new ReceiveStatementInfoEndSubState(compositeState, statementInfoEndParcel);

                if (compositeState.preparingRequest()) {
                    // for a prepare, keep the metadata so the result set
                    // can be created on execute
                    compositeState.addResultSetMetaData(rsmd);
                } else if (bIncludeMeta) {
                    // For an out-parameter result set, the first metadata on the statement's list
                    // replaces what was just built, when that list exists.
                    if (outParamResultSet && compositeState.getController().getStatement().getMetaDataList() != null) {
                        rsmd = compositeState.getController().getStatement().getMetaDataList().getFirstMetaData();
                    }
                    ResultSet resultSet = ResultSet.createResultSet(null, compositeState.getController(), log, rsmd);
                    resultSet.setNumberOfRows(compositeState.getActivityCount());
                    compositeState.setCurrentResultSet(resultSet);
                }
                // ArrayList.clone makes a shallow copy, so the composite holds its own list rather
                // than the parcel's.
                ArrayList parameterMarkerMetaData = (ArrayList) currentEvent.getParameterMarkerMetadataItems().clone();
                compositeState.setParameterMarkerMetaData(parameterMarkerMetaData);
                break;

            default:
                // Any flavor other than 170 after the statement info is a driver error; a null
                // parcel is an I/O error.
                throw ErrorFactory.makeDriverJDBCException("TJ305", event.getFlavor());
            }
        } else {
            throw ErrorFactory.makeIoJDBCException("TJ330", "ReceiveStatementInfoSubState", compositeState.getController().getNetworkIO(), null, log);
        }

        return returnSubState;
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }
}

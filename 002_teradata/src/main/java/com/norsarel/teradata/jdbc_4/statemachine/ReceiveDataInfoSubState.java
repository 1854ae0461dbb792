package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;

/**
 * A DataInfo parcel (71/146) after a success parcel describes the columns like a PrepInfo parcel
 * and is handled the same way.
 */
public class ReceiveDataInfoSubState extends ReceivePrepInfoSubState {

    public ReceiveDataInfoSubState(StatementReceiveState compositeState, DataInfoParcel buffer) {
        super(compositeState, buffer);
    }
}

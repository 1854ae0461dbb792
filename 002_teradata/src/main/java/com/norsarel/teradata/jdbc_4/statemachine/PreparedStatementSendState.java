package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Sends a prepared statement with its parameters: the StatementSendState request with the
 * DataInfo and IndicData parcels of the statement's parameter properties between the request text
 * and the response parcel. A batch controller gets the multi-part protocol, which puts as many
 * parameter sets into the packet as fit.
 */
public class PreparedStatementSendState extends StatementSendState {
    protected ParameterProperties paramProperties;
    protected PreparedIndicProtocol protocol;

    public PreparedStatementSendState(StatementController controller) {
        super(controller);
        paramProperties = ((PreparedStatement) controller.getStatement()).getParameterProperties();
    }

    /**
     * The size covers the request text, DataInfo and the current parameter set.
     */
    protected void altHeaderRequired(String charSet) throws JDBCException {
        if (controller instanceof PreparedBatchStatementController)
            protocol = new PreparedIndicMultiPartProtocol(this, charSet, paramProperties);
        else
            protocol = new PreparedIndicProtocol(this, charSet, paramProperties);

        setBufferSize(protocol.getSize());
        if (getBufferSize() > 65104 && controller.getSession().isAphSupported())
            setAltHeader(true);
        log.debug("USING ALTHEADER : " + isAltHeader());
        if (checkExceedsMsgLimit())
            throw ErrorFactory.makeDriverJDBCException("TJ313", getBufferSize(), isAltHeader() ? 1048500 : 65104);
    }

    protected void initSubclassParcels() throws JDBCException {
        protocol.initDataInfoParcel();
        protocol.initIndicData();
    }
}

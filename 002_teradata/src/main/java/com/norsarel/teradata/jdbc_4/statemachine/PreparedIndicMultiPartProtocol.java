package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * The protocol of a prepared batch: one IndicData parcel per parameter set, as many as fit into
 * one packet beside the request text, DataInfo and response parcels. The rest go in the next
 * sub-batch.
 */
public class PreparedIndicMultiPartProtocol extends PreparedIndicProtocol {

  private int numberOfDataParcelsInBuffer = 0;

  public PreparedIndicMultiPartProtocol(final StatementSendState sendState, final String charSetName,
      final ParameterProperties paramProperties) {
    super(sendState, charSetName, paramProperties);
  }

  void initIndicData() throws JDBCException {
    numberOfDataParcelsInBuffer = 0;
    if (paramProperties == null)
      return;
    if (paramProperties.getNumberOfParams() == 0) {
      // Nothing to send for the set, but it counts as one statement of the sub-batch.
      paramProperties.setNextParameterSet();
      numberOfDataParcelsInBuffer = 1;
      return;
    }

    final boolean aph = sendState.isAltHeader();
    final int limit = aph ? 1048500 : 65104;
    int size = getBaseSize(aph);
    while (paramProperties.numberOfParamSetsLeft() > 0) {
      final int parcelSize = getDataParcelsHeaderLength(aph) + paramProperties.getDataSize();
      // The first set always goes in; its size was checked by the send state.
      if (numberOfDataParcelsInBuffer > 0 && size + parcelSize > limit)
        break;
      size += parcelSize;
      super.initIndicData();
      numberOfDataParcelsInBuffer++;
    }
  }

  public int getNumberOfDataParcelsInBuffer() {
    return numberOfDataParcelsInBuffer;
  }
}

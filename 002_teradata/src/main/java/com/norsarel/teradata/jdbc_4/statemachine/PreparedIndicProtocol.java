package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.ParameterSet;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoXField;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoXParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicDataParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.OptionsParcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Class that manages dataInfo and indicData parcels for
 * prepared statements.  Determines maximum sizes and writes out
 * buffers of the proper size.
 */

public class PreparedIndicProtocol {

  protected StatementSendState sendState;

  protected String charSetName;

  protected ParameterProperties paramProperties;

  public PreparedIndicProtocol(final StatementSendState sendState, final String charSetName,
      final ParameterProperties paramProperties) {
    this.sendState = sendState;
    this.charSetName = charSetName;
    this.paramProperties = paramProperties;
  }

  void initDataInfoParcel() throws JDBCException {

    if ((paramProperties != null)
        && (paramProperties.getNumberOfParams() > 0)) {
      final DataInfoParcel newParcel = getDataInfoParcel();
      newParcel.setFields(paramProperties.getDataInfoFields());
      sendState.getPacket().addParcel(newParcel);
    }
  }

  /**
   * Writes the current parameter set and then advances to the next one, so successive calls send
   * successive sets. This method and initDataInfoParcel do nothing when there are no parameters.
   */
  void initIndicData() throws JDBCException {

    if ((paramProperties != null)
        && (paramProperties.getNumberOfParams() > 0)) {
      final ParameterSet currentParamSet = paramProperties.getParameterSet();
      final IndicDataParcel indicData = getIndicDataParcel();
      indicData.setParameters(currentParamSet.getPreparedParameters());
      indicData.setNullIndicatorBits(currentParamSet.getNullIndicatorBits());
      sendState.getPacket().addParcel(indicData);
      // we can increment paramProperties paramSet as it won't be needed
      // for anything else at this point.
      paramProperties.setNextParameterSet();
    }
  }

  protected DataInfoParcel getDataInfoParcel() throws JDBCException {
    final Log log = sendState.getController().getSession().getLog();
    // Extended fields carry 8-byte lengths, which only the DataInfoX layout holds.
    if (paramProperties.getDataInfoFields()[0] instanceof DataInfoXField)
      return new DataInfoXParcel(paramProperties.getNumberOfParams(),
                                 charSetName,
                                 log);
    if (sendState.isAltHeader())
      return new DataInfoParcelAltHeader(paramProperties.getNumberOfParams(),
                                         charSetName,
                                         log);
    else
      return new DataInfoParcel(paramProperties.getNumberOfParams(),
                                charSetName,
                                log);
  }

  /**
   * The size is the data bytes plus the null-indicator bytes of the current set. It must be read
   * before setNextParameterSet advances the index.
   */
  protected IndicDataParcel getIndicDataParcel() throws JDBCException {
    final Log log = sendState.getController().getSession().getLog();
    final int numBytes = paramProperties.getParameterSet().getDataSize()
        + paramProperties.getParameterSet().getNullIndicatorBitsSize();

    if (sendState.isAltHeader())
      return new IndicDataParcelAltHeader(numBytes, charSetName, log);
    else
      return new IndicDataParcel(numBytes, charSetName, log);
  }

  /**
   * Base Size of packet (parcel, sql, env, etc.).
   */
  protected int getBaseSize(final boolean aph) {
    // Worked example with a 100-byte text, no parameters and no aph: 52 + options length + 4 + 100
    // + 6 = 162 + options length. Parameters add 6 plus getDataInfoSize(), and aph adds 12.
    int size = 52; // fixed header sizes

    size += OptionsParcel.standardOptionsParcelLength(sendState.getController()
        .getSession());
    final StatementSendState sendState1 = (StatementSendState) sendState;
    size += 4; // request text parcel header
    size += sendState1.text.length;

    if ((paramProperties != null)
        && (paramProperties.getNumberOfParams() > 0)) {
      size += 6; // Data Info parcel header

      size += paramProperties.getDataInfoSize();
    }

    size += 6; // trailing parcel header

    if (aph)
      return size + 12; // ap header and trailer
    else
      return size;
  }

  /**
   * Size of header of a data parcel (indic data, long data, etc.
   */
  protected int getDataParcelsHeaderLength(final boolean aph) {
    if (aph)
      return 8;
    else
      return 4;
  }

  /**
   * Potential size of packet (NOT just one).
   */
  protected int getSize() throws JDBCException {
    final boolean aph = sendState.getController().getSession().isAphSupported();

    int size = getBaseSize(aph);

    if ((paramProperties != null)
        && (paramProperties.getNumberOfParams() > 0)) {
      // Only one data-parcel header is counted, together with the whole of getDataSize().
      size += getDataParcelsHeaderLength(aph) + paramProperties.getDataSize();
    }

    return size;
  }

  /**
   * Returns 20 whenever paramProperties is set, even with zero parameters, and 12 otherwise.
   */
  protected int getAPHsize() {

    if (paramProperties != null)
      return 20;
    else
      return 12;
  }

}

/*
 * OptionsParcel that always uses the alternate header: flavor 0x8055 and four extra length bytes.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.TDSession;

public class OptionsParcelAltHeader extends OptionsParcel {
    public OptionsParcelAltHeader(String encoding, TDSession session) {
        super (encoding, session, true);
    }
}

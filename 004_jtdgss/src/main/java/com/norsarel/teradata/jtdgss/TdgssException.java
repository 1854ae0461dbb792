package com.norsarel.teradata.jtdgss;

/**
 * The texts of the minor codes of the GSSExceptions the TDGSS configuration code throws.
 */
public final class TdgssException {
    public static final int PARAMETER_NULL = -520093543;
    public static final int CONFIG_INVALID = -520093539;

    private TdgssException() {
    }

    public static String ErrStr(int minorCode) {
        switch (minorCode) {
            case PARAMETER_NULL:
                return "TDGSS configuration file parameter null";
            case CONFIG_INVALID:
                return "TDGSS configuration file does not validate against its LegalValues";
            default:
                return "TDGSS error " + minorCode;
        }
    }
}

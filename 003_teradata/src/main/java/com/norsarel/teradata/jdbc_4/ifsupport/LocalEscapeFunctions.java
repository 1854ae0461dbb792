package com.norsarel.teradata.jdbc_4.ifsupport;

/**
 * This interface is for escape functions that are implemented locally within
 * the JDBC Driver.
 */
public interface LocalEscapeFunctions
{


    /**
     * returns the Logon Sequence Number as a string.
     *
     * @return the logon sequence number associated with this TDSConnection
     */
    String getLogonSequenceNumber();

    /**
     * returns the AMP count. Of course, this should be the same
     * for every connection on a single TDSCon. But, in an MPP
     * environment, it could be different for each one.
     *
     * @return the number of AMPS in a particular TDSCon
     */
    String getAMPCount();
}

/*
 * Lists the session services that the logon and logoff states rely on. These are the network IO
 * and packet pool, the character-set code for packet headers, session and request numbers, the
 * security context, and the mechanisms and the config, assign and sequence replies gathered during
 * logon. The states call the getters to build each request and the setters to record what each
 * reply brings, so all logon state lives in the implementer.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AssignRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.ConfigRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.LogonSequenceNumberParcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.util.ArrayList;

import org.ietf.jgss.Oid;

/**
 * What the logon and logoff states of this package need from the session they run for. TDSession
 * implements it under the same names, so these states can run for any session.
 */
public interface GenericTeradataConnection
{
    public TDNetworkIOIF getIO() throws JDBCException;

    public URLParameters getURLParameters();

    public Log getLog();

    public TDPacket getPacket();

    public TDPacket getPacket(int minSize);

    public void returnPacket(TDPacket packet);

    public String getCharSet();

    /**
     * Put in the header of each logon request as the host character set.
     */
    public byte getTdSessionCharSetCode() throws JDBCException;

    public int getSessionNum();

    public void setSessionNum(int sessionNum);

    public int getRequestNum();

    public long getAuthenticationNonce();

    /**
     * Null until a state creates one. GenericAssignState creates it only when getAuthMethod() is
     * non-null, and GenericConnectState encrypts the connect request only when this is non-null.
     */
    public GenericTeraEncrypt getTeraEncrypt();

    public void setTeraEncrypt(GenericTeraEncrypt encrypt);

    public boolean getEncryptData();

    public boolean getEncryptPassword();

    public void setEncryptPassword(boolean encryptPassword);

    public AuthMechanism getAuthMethod();

    public void setAuthMethod(AuthMechanism authMethod);

    /**
     * Used by GenericTeraEncrypt to pick the mechanism by name when no auth method was chosen.
     */
    public String getlogmech();

    public String getlogdata();

    public boolean serverHasAuthMechs();

    public ArrayList getServerAuthMechs();

    public void addServerAuthMech(AuthMechanism authMech);

    public Oid getServerDefaultAuthMethodOid();

    public void setServerDefaultAuthMethodOid(Oid serverAuthMech);

    public boolean getUsingClientDefaultMech();

    public void setUsingClientDefaultMech(boolean usingClientDefaultMech);

    /**
     * When true, the Logon parcel is built in UTF8; otherwise it uses getCharSet().
     */
    public boolean isUTF_CredentialSupported();

    public void setUTF_CredentialSupported(boolean utfCredential);

    public void setConfigResponse(ConfigRspParcel configRsp);

    public void setAssignRspParcel(AssignRspParcel assignRsp);

    public void setLogonSequenceNumberParcel(LogonSequenceNumberParcel logonSeqNumParcel);
}

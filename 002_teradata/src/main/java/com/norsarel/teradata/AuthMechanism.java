package com.norsarel.teradata;

import com.norsarel.teradata.jdbc.GenericTeraEncrypt;

import org.ietf.jgss.Oid;

/**
 * One authentication mechanism, named by its OID. The user name is the mechanism's Name in the
 * security configuration (what LOGMECH takes); the name is the OID in dotted form.
 */
public class AuthMechanism
{
    private Oid oid;
    private String userName;

    public AuthMechanism(Oid oid)
    {
        this.oid = oid;
        String[] info = GenericTeraEncrypt.getMechInfo(oid);
        userName = (info != null && info[0] != null) ? info[0] : oid.toString();
    }

    public Oid getOid()
    {
        return oid;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getName()
    {
        return oid.toString();
    }
}

package com.norsarel.teradata;

import com.norsarel.teradata.jdbc.GenericTeraEncrypt;
import com.norsarel.teradata.jdbc_4.TDSession;

/**
 * The security context and packet cipher of a TDSession (see GenericTeraEncrypt).
 */
public class TeraEncrypt extends GenericTeraEncrypt
{
    public TeraEncrypt(TDSession session)
    {
        super(session);
    }
}

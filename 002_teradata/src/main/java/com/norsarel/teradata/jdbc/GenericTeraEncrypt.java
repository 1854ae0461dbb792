package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDPacketEncrypt;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jtdgss.TdgssConfigApi;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ietf.jgss.Oid;

/**
 * The client side of the security context of a session, and the cipher of its encrypted messages.
 *
 * Token exchange (one SSORequest/SSOResponse per round): each side sends its X25519 public key,
 * X.509 (SubjectPublicKeyInfo) encoded. The client sends first unless the server's key already came
 * in the assign reply; the context is established once the client holds the server's key.
 * Keys: s = X25519 shared secret; cipher key = first KeyLength/8 bytes of SHA-256(0x01 || s);
 * MAC key = SHA-256(0x02 || s).
 * Cipher: ConfidentialityAlgorithm/Mode/Padding of the mechanism's first QOP in the TDGSS
 * configuration (AES, 128, GCM, NoPadding when the mechanism has none). An encrypted message is
 * IV || ciphertext [|| HMAC over IV || ciphertext, when an IntegrityAlgorithm is set and the mode
 * is not GCM]. IV: 12 random bytes for GCM (128-bit tag), none for ECB, one block otherwise.
 */
public class GenericTeraEncrypt implements TDPacketEncrypt
{
    /** The method byte sent in every SSORequest (the one the 131 method list must hold). */
    public static final byte SSO_AUTH_METHOD = 8;
    static final String KEY_AGREEMENT = "X25519";

    private static TdgssConfigApi config;
    private static boolean configRead = false;

    protected Log log;
    private Oid mech;
    private byte[] intoken = new byte[0];
    private int trip = 1;
    private boolean established = false;
    private KeyPair keyPair;

    private String algorithm = "AES";
    private int keyLength = 128;
    private String mode = "GCM";
    private String padding = "NoPadding";
    private String integrity;

    private SecretKeySpec key;
    private Cipher cipher;
    private Mac mac;
    private SecureRandom random = new SecureRandom();

    public GenericTeraEncrypt(GenericTeradataConnection con)
    {
        log = con.getLog();
        // The chosen mechanism; without one (a server that lists none), the LOGMECH name or the
        // client default.
        if (con.getAuthMethod() != null)
            mech = con.getAuthMethod().getOid();
        else if (con.getlogmech() != null)
            mech = getOidForName(con.getlogmech());
        else
            mech = getClientDefaultMech(log);

        String[] qop = null;
        if (mech != null)
        {
            synchronized (GenericTeraEncrypt.class)
            {
                try
                {
                    if (getConfig() != null)
                        qop = getConfig().GetInforForOID(mech.toString());
                }
                catch (RuntimeException e)
                {
                    qop = null; // no QOP for this mechanism
                }
            }
        }
        if (qop != null && qop[0] != null)
        {
            algorithm = qop[0];
            keyLength = qop[1] != null ? Integer.parseInt(qop[1].trim()) : keyLength;
            mode = qop[2] != null ? qop[2] : mode;
            padding = qop[3] != null ? qop[3] : padding;
            integrity = qop[4];
        }
    }

    /**
     * The security configuration, read once; null when it cannot be read.
     */
    static synchronized TdgssConfigApi getConfig()
    {
        if (!configRead)
        {
            configRead = true;
            TdgssConfigApi api = new TdgssConfigApi();
            try
            {
                api.GetOidsForMechanisms();
                config = api;
            }
            catch (RuntimeException e)
            {
                config = null; // files missing or not parsed
            }
        }
        return config;
    }

    /**
     * @return the enabled mechanism marked DefaultMechanism="yes" in the configuration, or null.
     */
    public static synchronized Oid getClientDefaultMech(Log log)
    {
        if (getConfig() == null)
            return null;
        String[] oids = config.GetOidsForMechanisms();
        for (int i = 0; i < oids.length; i++)
        {
            if ("yes".equalsIgnoreCase(config.GetPropertyForMech(oids[i], "DefaultMechanism")))
            {
                if (log != null && log.isDebugEnabled())
                    log.debug("Client default mechanism " + oids[i]);
                return toOid(oids[i]);
            }
        }
        return null;
    }

    /**
     * @return the OID of the enabled mechanism with this Name (ignoring case), or null.
     */
    public static synchronized Oid getOidForName(String name)
    {
        if (getConfig() == null || name == null)
            return null;
        String[] oids = config.GetOidsForMechanisms();
        for (int i = 0; i < oids.length; i++)
        {
            Oid oid = toOid(oids[i]);
            if (oid != null && name.equalsIgnoreCase(config.GetInforForMech(oid)[0]))
                return oid;
        }
        return null;
    }

    /**
     * @return [Name, ObjectId] of the mechanism in the configuration, or null when unknown.
     */
    public static synchronized String[] getMechInfo(Oid oid)
    {
        if (getConfig() == null || oid == null)
            return null;
        return config.GetInforForMech(oid);
    }

    private static Oid toOid(String s)
    {
        try
        {
            return new Oid(s.trim());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public byte[] getIntoken()
    {
        return intoken;
    }

    public void setIntoken(byte[] intoken)
    {
        this.intoken = intoken == null ? new byte[0] : intoken;
    }

    public int getTrip()
    {
        return trip;
    }

    public void incTrip()
    {
        trip++;
    }

    public byte getSSOAuthMethod()
    {
        return SSO_AUTH_METHOD;
    }

    public boolean isEstablished()
    {
        return established;
    }

    /**
     * Takes the server's token (empty when none came) and returns the token to send, or null when
     * there is nothing more to send.
     */
    public byte[] initSecContext(byte[] inToken, int offset, int len) throws SQLException
    {
        if (established)
            return null;
        try
        {
            byte[] out = null;
            if (keyPair == null)
            {
                keyPair = KeyPairGenerator.getInstance(KEY_AGREEMENT).generateKeyPair();
                out = keyPair.getPublic().getEncoded();
            }
            else if (len == 0)
                throw ErrorFactory.makeDriverJDBCException("TJ314", "no key from the server");
            if (len > 0)
                establish(Arrays.copyOfRange(inToken, offset, offset + len));
            return out;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ314", e.toString());
        }
    }

    private void establish(byte[] serverKey) throws Exception
    {
        PublicKey peer = KeyFactory.getInstance(KEY_AGREEMENT).generatePublic(new X509EncodedKeySpec(serverKey));
        KeyAgreement ka = KeyAgreement.getInstance(KEY_AGREEMENT);
        ka.init(keyPair.getPrivate());
        ka.doPhase(peer, true);
        byte[] secret = ka.generateSecret();

        key = new SecretKeySpec(derive(1, secret), 0, keyLength / 8, algorithm);
        cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        if (integrity != null && !isGcm())
        {
            String macName = "Hmac" + integrity.replace("-", "").toUpperCase();
            mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(derive(2, secret), macName));
        }
        established = true;
    }

    private static byte[] derive(int label, byte[] secret) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update((byte) label);
        return md.digest(secret);
    }

    private boolean isGcm()
    {
        return "GCM".equalsIgnoreCase(mode);
    }

    private int ivLength()
    {
        if (isGcm())
            return 12;
        if ("ECB".equalsIgnoreCase(mode))
            return 0;
        return cipher.getBlockSize();
    }

    private AlgorithmParameterSpec ivSpec(byte[] b, int off, int len)
    {
        if (len == 0)
            return null;
        if (isGcm())
            return new GCMParameterSpec(128, b, off, len);
        return new IvParameterSpec(b, off, len);
    }

    public synchronized byte[] encrypt(byte[] data, int offset, int length) throws SQLException
    {
        if (!established)
            throw ErrorFactory.makeDriverJDBCException("TJ314", "security context not established");
        try
        {
            int ivLen = ivLength();
            byte[] iv = new byte[ivLen];
            random.nextBytes(iv);
            AlgorithmParameterSpec spec = ivSpec(iv, 0, ivLen);
            if (spec == null)
                cipher.init(Cipher.ENCRYPT_MODE, key);
            else
                cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] ct = cipher.doFinal(data, offset, length);
            int macLen = mac == null ? 0 : mac.getMacLength();
            byte[] out = new byte[ivLen + ct.length + macLen];
            System.arraycopy(iv, 0, out, 0, ivLen);
            System.arraycopy(ct, 0, out, ivLen, ct.length);
            if (mac != null)
            {
                mac.update(out, 0, ivLen + ct.length);
                mac.doFinal(out, ivLen + ct.length);
            }
            return out;
        }
        catch (Exception e)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ314", e.toString());
        }
    }

    public synchronized byte[] decrypt(byte[] data, int offset, int length) throws SQLException
    {
        if (!established)
            throw ErrorFactory.makeDriverJDBCException("TJ314", "security context not established");
        try
        {
            int ivLen = ivLength();
            int macLen = mac == null ? 0 : mac.getMacLength();
            if (length < ivLen + macLen)
                throw ErrorFactory.makeDriverJDBCException("TJ314", "encrypted message too short");
            if (mac != null)
            {
                mac.update(data, offset, length - macLen);
                byte[] expected = mac.doFinal();
                if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, offset + length - macLen, offset + length)))
                    throw ErrorFactory.makeDriverJDBCException("TJ314", "message integrity check failed");
            }
            AlgorithmParameterSpec spec = ivSpec(data, offset, ivLen);
            if (spec == null)
                cipher.init(Cipher.DECRYPT_MODE, key);
            else
                cipher.init(Cipher.DECRYPT_MODE, key, spec);
            return cipher.doFinal(data, offset + ivLen, length - ivLen - macLen);
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ314", e.toString());
        }
    }

    /**
     * Logs the state of the context (no key material).
     */
    public void showContext()
    {
        log.debug("Security context: mechanism " + mech + ", established " + established + ", trips " + (trip - 1)
                + ", cipher " + algorithm + "/" + mode + "/" + padding + " " + keyLength + " bits"
                + (mac != null ? ", MAC " + mac.getAlgorithm() : ""));
    }
}

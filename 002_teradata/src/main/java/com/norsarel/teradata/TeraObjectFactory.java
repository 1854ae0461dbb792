/*
 * JNDI object factory that turns a bound Reference back into a Tera data source object.
 * getObjectInstance chooses the class by the reference's exact class name, builds a fresh
 * instance, and passes it to setProperties. setProperties copies each string-valued RefAddr into
 * the matching setter on that instance. Only the two data source class names are recognised; any
 * other reference yields null.
 */
package com.norsarel.teradata;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Has a public no-argument constructor, so it can be instantiated by class name.
 */
public class TeraObjectFactory implements ObjectFactory {

    public TeraObjectFactory() {
    }

    /**
     * Reads only obj; name, ctx and environment are never used.
     */
    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable environment) throws Exception {

        // Throws ClassCastException if the naming layer passes anything other than a Reference.
        Reference ref = (Reference) obj;

        // The match is exact and case-sensitive, so a subclass name or a differently cased name
        // falls through to the null result.
        if (ref.getClassName().equals("com.norsarel.teradata.TeraDataSource")) {

            TeraDataSource ds = new TeraDataSource();
            setProperties(ds, ref);
            return ds;
        }

        // Passing this instance to setProperties(TeraDataSource, ...) compiles only if the pool
        // data source is a subtype of TeraDataSource, so both branches share one property mapping.
        if (ref.getClassName().equals("com.norsarel.teradata.TeraConnectionPoolDataSource")) {
            TeraConnectionPoolDataSource ds = new TeraConnectionPoolDataSource();
            setProperties(ds, ref);
            return ds;
        }

        // We could not create the object so return null
        else
            return null;
    }

    /**
     * Address types are looked up by exact string. Each optional address is guarded by a null
     * check on ref.get. Each unguarded address must be present, or getContent is called on null
     * and a NullPointerException escapes getObjectInstance. Every content is cast to String, so a
     * non-string content throws ClassCastException.
     */
    void setProperties(TeraDataSource ds, Reference ref) {
        RefAddr ref1;
        // Optional: when logLevel is absent the data source keeps whatever value its constructor
        // set.
        if ((ref1 = ref.get("logLevel")) != null)
            ds.setLOG((String)ref.get("logLevel").getContent());
        // From accountId through TransactMode, every address is required, with no null check.
        ds.setAccountId((String)ref.get("accountId").getContent());
        ds.setDatabaseName((String)ref.get("databaseName").getContent());
        ds.setdescription((String)ref.get("description").getContent());
        ds.setpassword((String)ref.get("password").getContent());
        if ((ref1 = ref.get("portNumber")) != null)
            ds.setportNumber((String)ref.get("portNumber").getContent());
        if ((ref1 = ref.get("serverName")) != null)
            ds.setServerName((String)ref.get("serverName").getContent());
        ds.setuser((String)ref.get("user").getContent());
        ds.setCharSet((String)ref.get("CharSet").getContent());
        ds.setDateMode((String)ref.get("DateMode").getContent());
        ds.setDSName((String)ref.get("DSName").getContent());
        ds.setFetchRows((String)ref.get("FetchRows").getContent());
        ds.setFormatFlag((String)ref.get("FormatFlag").getContent());
        // Address type names do not always match setter names. For example "Partition" feeds
        // setPARTITION and "type" feeds setTYPE.
        ds.setPARTITION((String)ref.get("Partition").getContent());
        ds.setTYPE((String)ref.get("type").getContent());
        ds.setSESSIONS((String)ref.get("sessions").getContent());
        ds.setGOVERN((String)ref.get("govern").getContent());
        ds.setspl((String)ref.get("spl").getContent());
        ds.setTraceLevel((String)ref.get("TraceLevel").getContent());
        ds.setTransactMode((String)ref.get("TransactMode").getContent());
        // From here on, the RefAddr found by the null check is reused instead of being looked up a
        // second time.
        if ((ref1 = ref.get("caseSensitive")) != null)
            ds.setCaseSensitive((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatDBS")) != null)
            ds.setCOMPAT_DBS((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsAutoInc")) != null)
            ds.setCOMPAT_ISAUTOINC((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsCurrency")) != null)
            ds.setCOMPAT_ISCURRENCY((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsSigned")) != null)
            ds.setCOMPAT_ISSIGNED((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsSearch")) != null)
            ds.setCOMPAT_ISSEARCH((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatGetSchema")) != null)
            ds.setCOMPAT_GETSCHEMA((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatGetTable")) != null)
            ds.setCOMPAT_GETTABLE((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsReadOnly")) != null)
            ds.setCOMPAT_ISREADONLY((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsWritable")) != null)
            ds.setCOMPAT_ISWRITABLE((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("compatIsDefWrit")) != null)
            ds.setCOMPAT_ISDEFWRIT((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("dbsPort")) != null)
            ds.setDbsPort((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("LogMech")) != null)
            ds.setLOGMECH((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("LogData")) != null)
            ds.setLOGDATA((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("encryptData")) != null)
            ds.setENCRYPTDATA((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("tnano")) != null)
            ds.setTNANO((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("tsnano")) != null)
            ds.setTSNANO((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("datasourceName")) != null)
            ds.setdatasourceName((String)((RefAddr)ref1).getContent());
        // The address named JavaEnCoding sets the client character set, not the CharSet value set
        // above.
        if ((ref1 = ref.get("JavaEnCoding")) != null)
            ds.setCLIENT_CHARSET((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("newPassword")) != null)
            ds.setNEW_PASSWORD((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("useXviews")) != null)
            ds.setUSEXVIEWS((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("lobTempTable")) != null)
            ds.setLOB_TEMP_TABLE((String)((RefAddr)ref1).getContent());
        if ((ref1 = ref.get("lobSupport")) != null)
            ds.setLobSupport((String)((RefAddr)ref1).getContent());


    }
}

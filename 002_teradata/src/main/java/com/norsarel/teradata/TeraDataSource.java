/*
 * Holds Teradata connection settings, mostly as strings, and turns them into a physical
 * connection: getConnection checks DSName, packs the other settings into a URLParameters object
 * and hands it with the credentials to ConnectionFactory.createConnection. getReference exports
 * the same settings to JNDI as a Reference that names TeraObjectFactory. Numeric settings stay
 * strings until getConnection parses them, so a bad value shows up only when a connection is
 * requested. The upper-case and alternate-named accessors delegate to the base ones, so either
 * name writes the same field. The Log is transient and is rebuilt by both the constructor and
 * readObject, while writeObject keeps the log writer out of the stream.
 */
package com.norsarel.teradata;

import com.norsarel.teradata.jdbc.ConnectionFactory;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * Teradata data source. Holds the connection properties, creates
 * physical connections through the connection factory and can be
 * bound in JNDI as a reference.
 */
public class TeraDataSource implements DataSource, Referenceable, Serializable 
{

    /**
     * delegate for driver to handle logging
     */
    protected transient Log log;


    /**
     * Create a new TeraDataSource
     *
     */
    public TeraDataSource()
    {
        // toString() identifies this instance in log output; readObject rebuilds the Log the same
        // way because the field is transient and is not restored by deserialization.
        log= new Log(toString());
    
    }



    /**
     * the initial database
     */
    private String databaseName = "NO_DEF_DATABASE";

    /**
     * Gets the database (schema) name
     *
     * @return Value of property database.
     *
     */
    public String getDatabaseName()
    {
        // Returns "NO_DEF_DATABASE" until a name is set; the value goes to URLParameters and into
        // the JNDI reference under "databaseName", and the databaseName and DATABASE accessors
        // route here too.
        return databaseName;
    }
    /**
     * Sets the database (schema) name
     *
     * @param databaseName New value of property database.
     *
     */
    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }



    /**
     * account id
     */
    private String accountId = "NO_ACCOUNT_ID";

    /**
     * Defaults to "NO_ACCOUNT_ID"; the Account, ACCOUNT and ACCOUNTID accessors all read and write
     * this same field.
     */
    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }



    /**
     * Exported in the JNDI reference under "description" but not passed to URLParameters, so it
     * has no effect on the connection.
     */
    private String description = "Teradata Data Source";

    /**
     * The lower-case accessor name matches the "description" key used in getReference.
     */
    public String getdescription()
    {
        return description;
    }
    public void setdescription(String description)
    {
        this.description = description;
    }



    /**
     * This holds the Teradata Password
     */
    protected String password = null;

    /**
     * Gets the Teradata password
     *
     * @return Value of property password.
     *
     */
    public String getpassword()
    {

        // This stored password is what the no-argument getConnection sends; it is also added to
        // the reference under "password".
        return password;
    }

    /**
     * Sets the Teradata password
     *
     * @param password New value of property password.
     *
     */
    public void setpassword(String password)
    {
        this.password = password;
    }



    /**
     * Kept so that a value set through the type 3 name can be read back and exported;
     * getConnection does not pass it on, since dbsPort carries the port instead.
     */
    private String deprecated_portNumber = null;

    /**
     * Gets the portNumber. Not supported by this driver, use DBS_PORT.
     * @return Value of property portNumber.
     *
     */
    public String getportNumber()
    {
        // Every call logs the type3Problem template with "portNumber" and "DBS_PORT" as its two
        // arguments; getReference calls this getter when the field is set, so exporting logs the
        // message too.
        log.error(ErrorMessage.Format2(type3Problem, "portNumber", "DBS_PORT"));
        return deprecated_portNumber;
    }

    /**
     * Sets the portNumber. Not supported by this driver, use DBS_PORT.
     * @param portNumber New value of property portNumber.
     *
     */
    public void setportNumber(String portNumber)
    {
        log.error(ErrorMessage.Format2(type3Problem, "portNumber", "DBS_PORT"));
        // The value is stored even though the error is logged, so it still appears in the
        // reference under "portNumber".
        deprecated_portNumber = portNumber;
    }


    /**
     * Same handling as deprecated_portNumber: stored and exported as "serverName", but
     * getConnection connects to DSName.
     */
    private String deprecated_serverName = null;

    /**
     * Gets the server name. Not supported by this driver, use DSName.
     * @return Value of property serverName.
     *
     */
    public String getServerName()
    {
        // Logs the type3Problem template with "serverName" and "DSName" each time it is read,
        // including from getReference.
        log.error(ErrorMessage.Format2(type3Problem, "serverName", "DSName"));
        return deprecated_serverName;
    }

    /**
     * Sets the server name. Not supported by this driver, use DSName.
     * @param serverName New value of property serverName.
     *
     */
    public void setServerName(String serverName)
    {
        log.error(ErrorMessage.Format2(type3Problem, "serverName", "DSName"));
        deprecated_serverName = serverName;
    }



    /**
     * This holds the Teradata User name
     */
    protected String user = null;

    /**
     * Gets the Teradata user name
     *
     * @return Value of property user.
     *
     */
    public String getuser()
    {
        // Null by default; the no-argument getConnection passes it on, and a null user becomes an
        // empty string there.
        return user;
    }

    /**
     * Sets the Teradata user name
     *
     * @param user New value of property user.
     *
     */
    public void setuser(String user)
    {
        this.user = user;
    }


    /**
     * The character set defines a mapping between the characters
     * and their numerical representation in storage.
     */
    private String CharSet = "ASCII";

    public String getCharSet()
    {
        return CharSet;
    }

    /**
     * Recognised character set names match case-insensitively and are stored in canonical upper
     * case, e.g. "utf8" becomes "UTF8" and "Latin1_0a" becomes "LATIN1_0A"; a null argument throws
     * NullPointerException from equalsIgnoreCase, and CHARSET routes through here.
     */
    public void setCharSet(String CharSet)
    {
        if (CharSet.equalsIgnoreCase("ascii"))
        {
            this.CharSet = "ASCII";
        }
        else if (CharSet.equalsIgnoreCase("latin1_0a"))
        {
            this.CharSet = "LATIN1_0A";
        }
        else if (CharSet.equalsIgnoreCase("latin9_0a"))
        {
            this.CharSet = "LATIN9_0A";
        }
        else if (CharSet.equalsIgnoreCase("kanjisjis_0s"))
        {
            this.CharSet = "KANJISJIS_0S";
        }
        else if (CharSet.equalsIgnoreCase("kanjieuc_0u"))
        {
            this.CharSet = "KANJIEUC_0U";
        }
        else if (CharSet.equalsIgnoreCase("kuserdefined_0s"))
        {
            this.CharSet = "KUSERDEFINED_0S";
        }
        else if (CharSet.equalsIgnoreCase("kuserdefined_0u"))
        {
            this.CharSet = "KUSERDEFINED_0U";
        }
        else if (CharSet.equalsIgnoreCase("ebcdic037_0e"))
        {
            this.CharSet = "EBCDIC037_0E";
        }
        else if (CharSet.equalsIgnoreCase("katakanaebcdic"))
        {
            this.CharSet = "KATAKANAEBCDIC";
        }
        else if (CharSet.equalsIgnoreCase("kanjiebcdic5026_0i"))
        {
            this.CharSet = "KANJIEBCDIC5026_0I";
        }
        else if (CharSet.equalsIgnoreCase("kanjiebcdic5035_0i"))
        {
            this.CharSet = "KANJIEBCDIC5035_0I";
        }
        else if (CharSet.equalsIgnoreCase("utf8"))
        {
            this.CharSet = "UTF8";
        }
        else if (CharSet.equalsIgnoreCase("utf16"))
        {
            this.CharSet = "UTF16";
        }
        else if (CharSet.equalsIgnoreCase("latin1252_0a"))
        {
            this.CharSet = "LATIN1252_0A";
        }
        else if (CharSet.equalsIgnoreCase("ebcdic273_0e"))
        {
            this.CharSet = "EBCDIC273_0E";
        }
        else if (CharSet.equalsIgnoreCase("ebcdic277_0e"))
        {
            this.CharSet = "EBCDIC277_0E";
        }
        else if (CharSet.equalsIgnoreCase("hangulebcdic933_1ii"))
        {
            this.CharSet = "HANGULEBCDIC933_1II";
        }
        else if (CharSet.equalsIgnoreCase("hangulksc5601_2r4"))
        {
            this.CharSet = "HANGULKSC5601_2R4";
        }
        else if (CharSet.equalsIgnoreCase("schebcdic935_2ij"))
        {
            this.CharSet = "SCHEBCDIC935_2IJ";
        }
        else if (CharSet.equalsIgnoreCase("schgb2312_1t0"))
        {
            this.CharSet = "SCHGB2312_1T0";
        }
        else if (CharSet.equalsIgnoreCase("tchbig5_1r0"))
        {
            this.CharSet = "TCHBIG5_1R0";
        }
        else if (CharSet.equalsIgnoreCase("tchebcdic937_3ib"))
        {
            this.CharSet = "TCHEBCDIC937_3IB";
        }
        else
        {
            // Any other name is kept exactly as given, e.g. "cp1252" stays lower case; no
            // validation happens here.
            this.CharSet = CharSet;
        }

    }



    /**
     * Exported in the reference under "DateMode" but not among the URLParameters arguments.
     */
    private String DateMode = "D";

    public String getDateMode()
    {
        return DateMode;
    }
    public void setDateMode(String DateMode)
    {
        this.DateMode = DateMode;
    }

    /**
     * Has no accessor, so getConnection always passes "off".
     */
    private String debugStr = "off";


    /**
     * Name of the database system to connect to; required for a connection.
     */
    private String DSName = null;


    /**
     * getConnection requires this to be non-null and non-empty before it builds anything else.
     */
    public String getDSName()
    {
        return DSName;
    }

    public void setDSName(String DSName)
    {
        this.DSName = DSName;
    }

    /**
     * Kept as text and parsed with Integer.parseInt in getConnection, e.g. setFetchRows("5000")
     * gives 5000, while "5k" makes getConnection throw NumberFormatException.
     */
    private String FetchRows = String.valueOf(130000);


    public String getFetchRows()
    {
        return FetchRows;
    }
    public void setFetchRows(String FetchRows)
    {
        this.FetchRows = FetchRows;
    }

    /**
     * Parsed to an int in getConnection like FetchRows, so it must hold a decimal integer.
     */
    private String FormatFlag = String.valueOf(2);

    public String getFormatFlag()
    {
        return FormatFlag;
    }

    public void setFormatFlag(String FormatFlag)
    {
        this.FormatFlag = FormatFlag;
    }

    /**
     * These four are passed to URLParameters as strings, unparsed, and exported through the
     * PARTITION, TYPE, SESSIONS and GOVERN getters.
     */
    private String Partition = "DBC/SQL";
    private String type = "DEFAULT";
    private String sessions = String.valueOf(8);
    private String govern = "ON";

    /**
     * Parsed to an int in getConnection and not added to the JNDI reference.
     */
    private String print = String.valueOf(2);


    /**
     * Holds a numeric code, "3" for SPL and "4" for NOSPL; setspl turns names into codes, getspl
     * turns codes back into names, and getConnection parses the code.
     */
    private String spl = String.valueOf(3);


    /**
     * Passed to URLParameters and always exported; the LOB_SUPPORT accessors route here.
     */
    private String lobSupport = "ON";

    public String getLobSupport()
    {
        return lobSupport;
    }

    public void setLobSupport(String lobSupport)
    {
        this.lobSupport = lobSupport;
    }

    /**
     * Null means unset: all of these are passed to URLParameters even when null, but getReference
     * adds each one only when it is non-null.
     */
    private String caseSensitive = null;
    private String compatDBS = null;
    private String compatIsAutoInc = null;
    private String compatIsCurrency = null;
    private String compatIsSigned = null;
    private String compatIsSearch = null;
    private String compatGetSchema = null;
    private String compatGetTable = null;
    private String compatIsReadOnly = null;
    private String compatIsWritable = null;
    private String compatIsDefWrit = null;


    /**
     * Carries the port that replaces the type 3 portNumber; it is set through setDbsPort or
     * setDBS_PORT.
     */
    private String dbsPort = null;




    /**
     * TraceLevel and Security start at "0" and are parsed to ints in getConnection; TransactMode
     * is passed as text and is also reachable as TMODE.
     */
    private String TraceLevel = String.valueOf(0);
    private String TransactMode = "D";
    /**
     * Used only by logit and logging(); writeObject keeps it out of the serialized form.
     */
    private PrintWriter logWriter = null;
    private String Security = String.valueOf(0);
    private String LogMech = null;
    private String LogData = null;
    private String encryptData = "OFF";

    /**
     * Returned by getLoginTimeout, which getConnection reads and passes to URLParameters; 0 by
     * default.
     */
    private int DSLoginTimeout = 0;
    /**
     * Read and written through the CLIENT_CHARSET accessors but exported under the key
     * "JavaEnCoding".
     */
    private String JavaEnCoding = null;
    /**
     * Null until setLOG is called; when set, getReference exports it and applies it to log, and
     * readObject reapplies it after deserialization.
     */
    private String logLevel = null;
    private String tnano = null;
    private String tsnano = null;
    private String datasourceName = null;
    private String newPassword = null;
    /**
     * Starts as "OFF", so it is exported unless a caller sets it to null through setUSEXVIEWS.
     */
    private String useXviews = "OFF";
    private String lobTempTable = null;


    /**
     * Template with %1 for the type 3 property and %2 for its replacement, filled through
     * ErrorMessage.Format2 by the portNumber and serverName accessors.
     */
    private String type3Problem = "The %1 property was used for the deprecated Type 3 JDBC driver. It cannot be used with the type 4 driver. Please use the %2 property instead.";

    /**
     * The CLIENT_CHARSET name maps onto the JavaEnCoding field, which getConnection passes to
     * URLParameters.
     */
    public String getCLIENT_CHARSET()
    {
        return JavaEnCoding;
    }
    public void setCLIENT_CHARSET(String JavaEnCoding)
    {
        this.JavaEnCoding = JavaEnCoding;
    }


    /**
     * Attempt to establish a database connection.
     *
     * @return Value of property connection.
     *
     */
    public Connection getConnection() throws SQLException
    {
        // Uses the stored user and password; nulls in either become empty strings in the
        // two-argument overload.
        return this.getConnection(this.user, this.password);
    }



    /**
     * Attempt to establish a database connection.
     *
     * @return Value of property connection.
     *
     */
    public Connection getConnection(final String username,
                                    final String password) throws SQLException
    {

        // DSName is checked before any numeric field is parsed, so a missing DSName is reported
        // through ComUtil.ThrowExcp with code 6 and message TJ225 even when other settings are
        // also bad.
        if (this.DSName == null || this.DSName.equals(""))
        {
            ComUtil.ThrowExcp(6,
                              ErrorMessage.messages.getString("TJ225"));
        }

        /**
         * This jdbc parameter is used to identify the user on Teradata.
         */
        String userName = username;
        // Null credentials become "" so createConnection always receives non-null strings.
        if (userName == null)
            userName = "";

        /**
         * This jdbc parameter is the user's password on Teradata.
         */
        String userPassword = password;
        // The parameter password shadows the field here, so explicit credentials override the
        // stored ones.
        if (userPassword == null)
            userPassword = "";

        // Arguments are positional and must match the URLParameters constructor order; the
        // Integer.parseInt calls can throw NumberFormatException, which is unchecked and not
        // wrapped in SQLException.
        URLParameters urlParameters = new URLParameters(TransactMode,
                CharSet,
                Integer.parseInt(FetchRows),
                debugStr,
                Integer.parseInt(FormatFlag),
                Integer.parseInt(TraceLevel),
                Partition,
                type,
                sessions,
                govern,
                Integer.parseInt(print),
                Integer.parseInt(spl),
                databaseName,
                accountId,
                getLoginTimeout(),
                Integer.parseInt(Security),
                JavaEnCoding,
                lobSupport,
                caseSensitive,
                dbsPort,
                LogMech,
                LogData,
                encryptData,
                compatDBS,
                compatIsAutoInc,
                compatIsCurrency,
                compatIsSigned,
                compatIsSearch,
                compatGetSchema,
                compatGetTable,
                compatIsReadOnly,
                compatIsWritable,
                compatIsDefWrit,
                tnano,
                tsnano,
                logLevel,
                newPassword,
                useXviews,
                lobTempTable);

        // The connection targets DSName, with the credentials kept separate from the other
        // parameters.
        return ConnectionFactory.createConnection(this.DSName,
                                                  userName,
                                                  userPassword,
                                                  urlParameters);

    }


    /**
     * Returns the log writer, or null if none is set.
     */
    public PrintWriter getLogWriter()
    {
        return logWriter;
    }

    /**
     * Sets the log writer.
     */
    public void setLogWriter(PrintWriter logWriter) throws SQLException
    {
        // Setting a writer turns logging() true and gives logit a destination.
        this.logWriter = logWriter;
    }


    public int getLoginTimeout() throws SQLException
    {
        // getConnection reads the timeout through this method rather than the field.
        return DSLoginTimeout;
    }

    public void setLoginTimeout(int value) throws SQLException
    {
        DSLoginTimeout = value;
    }



    //-- JNDI
    public Reference getReference() throws NamingException
    {
        // The class name comes from the runtime class, so a subclass instance records the
        // subclass; the factory is named by a fully qualified string and is loaded by JNDI when
        // the reference is resolved.
        Reference ref = new Reference(this.getClass().getName(),
                                      "com.norsarel.teradata.TeraObjectFactory",
                                      null);

        // Besides exporting the level, this applies it to this instance's log as a side effect.
        if (logLevel != null)
        {
            ref.add(new StringRefAddr("logLevel", getLOG()));
            log.setLogLevel(getLOG());
        }

        // These entries are added whatever their value, including null, unlike the conditional
        // block below.
        ref.add(new StringRefAddr("accountId", this.getAccountId()));
        ref.add(new StringRefAddr("databaseName", this.getDatabaseName()));
        ref.add(new StringRefAddr("description", this.getdescription()));
        ref.add(new StringRefAddr("password", this.getpassword()));
        ref.add(new StringRefAddr("user", this.getuser()));
        ref.add(new StringRefAddr("CharSet", this.getCharSet()));
        ref.add(new StringRefAddr("DateMode", this.getDateMode()));
        ref.add(new StringRefAddr("DSName", this.getDSName()));
        ref.add(new StringRefAddr("FetchRows", this.getFetchRows()));
        ref.add(new StringRefAddr("FormatFlag", this.getFormatFlag()));
        ref.add(new StringRefAddr("Partition", this.getPARTITION()));
        ref.add(new StringRefAddr("type", this.getTYPE()));
        ref.add(new StringRefAddr("sessions", this.getSESSIONS()));
        ref.add(new StringRefAddr("govern", this.getGOVERN()));
        // spl is exported as the name "SPL" or "NOSPL", not the numeric code, so a factory that
        // feeds it back through setspl restores the same code.
        ref.add(new StringRefAddr("spl", this.getspl()));
        ref.add(new StringRefAddr("TraceLevel", this.getTraceLevel()));
        ref.add(new StringRefAddr("TransactMode", this.getTransactMode()));
        ref.add(new StringRefAddr("lobSupport", this.getLobSupport()));
        // Each optional property appears only when its field is non-null, so absent keys mean
        // unset.
        if (caseSensitive != null)
            ref.add(new StringRefAddr("caseSensitive", this.getCaseSensitive()));
        if (compatDBS != null)
            ref.add(new StringRefAddr("compatDBS", this.getCOMPAT_DBS()));
        if (compatIsAutoInc != null)
            ref.add(new StringRefAddr("compatIsAutoInc", this.getCOMPAT_ISAUTOINC()));
        if (compatIsCurrency != null)
            ref.add(new StringRefAddr("compatIsCurrency", this.getCOMPAT_ISCURRENCY()));
        if (compatIsSigned != null)
            ref.add(new StringRefAddr("compatIsSigned", this.getCOMPAT_ISSIGNED()));
        if (compatIsSearch != null)
            ref.add(new StringRefAddr("compatIsSearch", this.getCOMPAT_ISSEARCH()));
        if (compatGetSchema != null)
            ref.add(new StringRefAddr("compatGetSchema", this.getCOMPAT_GETSCHEMA()));
        if (compatGetTable != null)
            ref.add(new StringRefAddr("compatGetTable", this.getCOMPAT_GETTABLE()));
        if (compatIsReadOnly != null)
            ref.add(new StringRefAddr("compatIsReadOnly", this.getCOMPAT_ISREADONLY()));
        if (compatIsWritable != null)
            ref.add(new StringRefAddr("compatIsWritable", this.getCOMPAT_ISWRITABLE()));
        if (compatIsDefWrit != null)
            ref.add(new StringRefAddr("compatIsDefWrit", this.getCOMPAT_ISDEFWRIT()));
        if (dbsPort != null)
            ref.add(new StringRefAddr("dbsPort", this.getDbsPort()));
        // Reading these two through their getters logs the type 3 error once more for each one
        // present.
        if (deprecated_portNumber != null)
            ref.add(new StringRefAddr("portNumber", this.getportNumber()));
        if (deprecated_serverName != null)
            ref.add(new StringRefAddr("serverName", this.getServerName()));
        if (JavaEnCoding != null)
            ref.add(new StringRefAddr("JavaEnCoding", this.getCLIENT_CHARSET()));
        if (LogMech != null)
            ref.add(new StringRefAddr("LogMech", this.getLOGMECH()));
        if (LogData != null)
            ref.add(new StringRefAddr("LogData", this.getLOGDATA()));
        // setENCRYPTDATA ignores null and the default is "OFF", so this condition holds unless a
        // subclass changes the field.
        if (encryptData != null)
            ref.add(new StringRefAddr("encryptData", this.getENCRYPTDATA()));
        if (tnano != null)
            ref.add(new StringRefAddr("tnano", this.getTNANO()));
        if (tsnano != null)
            ref.add(new StringRefAddr("tsnano", this.getTSNANO()));
        if (datasourceName != null)
            ref.add(new StringRefAddr("datasourceName", this.getdatasourceName()));
        if (useXviews != null)
            ref.add(new StringRefAddr("useXviews", this.getUSEXVIEWS()));
        if (newPassword != null)
            ref.add(new StringRefAddr("newPassword", this.getNEW_PASSWORD()));
        if (lobTempTable != null)
            ref.add(new StringRefAddr("lobTempTable", this.getLOB_TEMP_TABLE()));



        return ref;
    }

    //-- JNDI
    private void addRefProperties(Reference ref, Properties props)
    {
        // Copies every property name returned by propertyNames, which includes names from the
        // Properties defaults, into ref as a string address with its value.
        Enumeration en = props.propertyNames();
        while (en.hasMoreElements())
        {
            String key = en.nextElement().toString();
            ref.add(new StringRefAddr(key, props.getProperty(key)));
        }
    }



    /**
     * Writes a time-stamped message to the log writer.
     * 
     */
    public void logit(String errmesg)
    {
        // Callers check logging() first: with no writer set, lw is null and the print call throws
        // NullPointerException.
        PrintWriter lw = this.getLogWriter();

        // Uses a SHORT date and LONG time in the default locale, so each line reads as the
        // timestamp, a semicolon, two spaces and then the message.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

        Date d = new Date();

        lw.print(df.format(d) + ";  ");

        lw.println(errmesg);
        // Flushing after each message makes it appear in the writer's destination at once.
        lw.flush();

    }

    public boolean logging()
    {
        // True exactly when a log writer has been set.
        return (this.getLogWriter() != null);
    }




    /**
     * private readObject method to initialize new log instance
     * 
     * @param stream ObjectInputStream to read from
     * @throws IOException occurs during IO operation
     * @throws ClassNotFoundException occurs during IO operation
     */
    private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException{
      
        // defaultReadObject must run first because it restores logLevel, which the new Log then
        // takes.
        stream.defaultReadObject();
        
        // initialize new Log missing due to being transient
        log = new Log(this.toString());
        
        // set logging configured during setLOG
        log.setLogLevel(logLevel);
        
        
    }

    /**
     * private writeObject method that leaves the log writer out of the stream
     * 
     * @param stream ObjectOutputStream to write to
     * @throws IOException occurs during IO operation
     */
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        // PrintWriter is not Serializable, so the field is nulled during defaultWriteObject and
        // put back in finally, even if writing throws IOException.
        PrintWriter lw = logWriter;
        logWriter = null;
        try
        {
            stream.defaultWriteObject();
        }
        finally
        {
            logWriter = lw;
        }
    }








    // alternative property names that map onto the base properties

    public String getAccount()
    {
        // These alternate names read and write the same fields as the base accessors, so setting
        // ACCOUNT and then reading getAccountId returns the same value.
        return getAccountId();
    }

    public void setAccount(String Account)
    {
        setAccountId(Account);
    }

    public String getACCOUNT()
    {
        return getAccountId();
    }

    public void setACCOUNT(String ACCOUNT)
    {
        setAccountId(ACCOUNT);
    }

    public String getACCOUNTID()
    {
        return getAccountId();
    }

    public void setACCOUNTID(String ACCOUNTID)
    {
        setAccountId(ACCOUNTID);
    } 
    
    public void setCASE_SENSITIVE(String CASE_SENSITIVE)
    {
        // CASE_SENSITIVE maps onto caseSensitive, which getReference exports only when non-null.
        setCaseSensitive(CASE_SENSITIVE);
    }

    public String getCASE_SENSITIVE()
    {
        return getCaseSensitive();
    }
    
    public String getdatabaseName()
    {
        return getDatabaseName();
    }
    public void setdatabaseName(String databaseName)
    {
        setDatabaseName(databaseName);
    }
    
    public String getDATABASE()
    {
        return getDatabaseName();
    }

    public void setDATABASE(String DATABASE)
    {
        setDatabaseName(DATABASE);
    }
    
    public String getDBS_PORT()
    {
        return getDbsPort();
    }

    public void setDBS_PORT(String portstr)
    {
        // DBS_PORT stores into dbsPort, the field getConnection passes to URLParameters.
        setDbsPort(portstr);
    }

    public String getTMODE()
    {
        return getTransactMode();
    }

    public void setTMODE(String mode)
    {
        setTransactMode(mode);
    }

    public String getCHARSET()
    {
        return getCharSet();
    }

    public void setCHARSET(String CHARSET)
    {
        // Goes through setCharSet, so values set under this name are normalised the same way.
        setCharSet(CHARSET);
    }

    public String getSP_SPL()
    {
        return getspl();
    }

    public void setSP_SPL(String SP_SPL)
    {
        // Goes through setspl, so only "SPL" or "NOSPL" change the stored code.
        setspl(SP_SPL);
    }

    public String getTNANO()
    {
        return tnano;
    }

    /**
     * tnano and tsnano are passed to URLParameters and exported only when non-null.
     */
    public void setTNANO(String TNANO)
    {
        this.tnano = TNANO;
    }

    public String getTSNANO()
    {
        return tsnano;
    }

    public void setTSNANO(String TSNANO)
    {
        this.tsnano = TSNANO;
    }

    public String getLOB_SUPPORT()
    {
        return this.getLobSupport();
    }
    
    public void setLOB_SUPPORT(String LOB_SUPPORT)
    {
        setLobSupport(LOB_SUPPORT);
    } 
    
    public void setLOG(String LOG)
    {
        // The level is stored first, so getLOG, getReference and readObject see it, and is then
        // applied to the live log.
        logLevel = LOG;
        // Properly param the log level from string to Log lib level
        log.setLogLevel(LOG);
    }

    public String getLOG()
    {
        return logLevel;
    }

    /**
     * Passed to URLParameters as newPassword and exported only when non-null.
     */
    public void setNEW_PASSWORD(String NEW_PASSWORD)
    {
        this.newPassword = NEW_PASSWORD;
    }

    public String getNEW_PASSWORD()
    {
        return newPassword;
    }    
    
    public String getdatasourceName()
    {
        return datasourceName;
    }

    /**
     * Exported only when non-null and not passed to URLParameters.
     */
    public void setdatasourceName(String datasourceName)
    {
        this.datasourceName = datasourceName;
    }


    
    public void setUSEXVIEWS(String USEXVIEWS)
    {
        this.useXviews = USEXVIEWS;
    }

    public String getUSEXVIEWS()
    {
        return useXviews;
    }
    
    public String getLOB_TEMP_TABLE()
    {
        return lobTempTable;
    }

    /**
     * Passed to URLParameters as the final argument and exported when non-null.
     */
    public void setLOB_TEMP_TABLE(String temp)
    {
        this.lobTempTable = temp;
    }
    

    public String getPARTITION()
    {
        return Partition;
    }

    public void setPARTITION(String Partition)
    {
        this.Partition = Partition;
    }

    public String getTYPE()
    {
        return type;
    }

    public void setTYPE(String types)
    {
        this.type = types;
    }

    public String getSESSIONS()
    {
        return sessions;
    }

    public void setSESSIONS(String sess)
    {
        // Stored as given; getConnection passes sessions as a string, without parsing it.
        this.sessions = sess;
    }

    /**
     * @return Returns the governor setting.
     */
    public String getGOVERN()
    {
        return govern;
    }

    /**
     * @param govern The governor setting to set.
     */
    public void setGOVERN(String govern)
    {
        this.govern = govern;
    }

    /**
     * @return Returns the spl.
     */
    public String getspl()
    {
        // Code "4" maps to "NOSPL" and every other stored value, including the default "3", maps
        // to "SPL"; String.valueOf yields "null" for a null field, which also gives "SPL".
        if (String.valueOf(spl).equals(String.valueOf(4)))
        {
            return "NOSPL";
        }
        else
        {
            return "SPL";
        }

    }

    /**
     * @param spl The spl to set.
     */
    public void setspl(String spl)
    {
        // The two checks are separate ifs with no else, so any other value leaves spl unchanged; a
        // null argument throws NullPointerException.
        if (spl.equalsIgnoreCase("NOSPL"))
        {
            this.spl = String.valueOf(4);
        }
        if (spl.equalsIgnoreCase("SPL"))
        {
            this.spl = String.valueOf(3);
        }

    }

    public String getTraceLevel()
    {
        return TraceLevel;
    }
    public void setTraceLevel(String TraceLevel)
    {
        this.TraceLevel = TraceLevel;
    }
    public String getTransactMode()
    {
        return TransactMode;
    }
    public void setTransactMode(String TransactMode)
    {
        // Passed to URLParameters as the first argument and reachable through TMODE.
        this.TransactMode = TransactMode;
    }


    public void setCaseSensitive(String caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    public String getCaseSensitive()
    {
        return caseSensitive;
    }
    
    public void setCOMPAT_DBS(String compatDBS)
    {
        this.compatDBS = compatDBS;
    }
    public String getCOMPAT_DBS()
    {
        return compatDBS;
    } 

    public void setCOMPAT_ISAUTOINC(String compatIsAutoInc)
    {
        this.compatIsAutoInc = compatIsAutoInc;
    }
    public String getCOMPAT_ISAUTOINC()
    {
        return compatIsAutoInc;
    }

    public void setCOMPAT_ISCURRENCY(String compatIsCurrency)
    {
        this.compatIsCurrency = compatIsCurrency;
    }
    public String getCOMPAT_ISCURRENCY()
    {
        return compatIsCurrency;
    }
    
    public void setCOMPAT_ISSIGNED(String compatIsSigned)
    {
        this.compatIsSigned = compatIsSigned;
    }
    public String getCOMPAT_ISSIGNED()
    {
        return compatIsSigned;
    }
    
    public void setCOMPAT_ISSEARCH(String compatIsSearch)
    {
        this.compatIsSearch = compatIsSearch;
    }
    public String getCOMPAT_ISSEARCH()
    {
        return compatIsSearch;
    }    

    public void setCOMPAT_GETSCHEMA(String compatGetSchema)
    {
        this.compatGetSchema = compatGetSchema;
    }
    public String getCOMPAT_GETSCHEMA()
    {
        return compatGetSchema;
    }
    
    public void setCOMPAT_GETTABLE(String compatGetTable)
    {
        this.compatGetTable = compatGetTable;
    }
    public String getCOMPAT_GETTABLE()
    {
        return compatGetTable;
    }
    
    public void setCOMPAT_ISREADONLY(String compatIsReadOnly)
    {
        this.compatIsReadOnly = compatIsReadOnly;
    }
    public String getCOMPAT_ISREADONLY()
    {
        return compatIsReadOnly;
    }
    
    public void setCOMPAT_ISWRITABLE(String compatIsWritable)
    {
        this.compatIsWritable = compatIsWritable;
    }
    public String getCOMPAT_ISWRITABLE()
    {
        return compatIsWritable;
    }
    
    public void setCOMPAT_ISDEFWRIT(String compatIsDefWrit)
    {
        this.compatIsDefWrit = compatIsDefWrit;
    }
    public String getCOMPAT_ISDEFWRIT()
    {
        return compatIsDefWrit;
    }    

    public void setDbsPort(String dbsPort)
    {
        this.dbsPort = dbsPort;
    }

    public String getDbsPort()
    {
        return dbsPort;
    }

    public void setLOGMECH(String LogMech)
    {
        this.LogMech = LogMech;
    }

    public String getLOGMECH()
    {
        return LogMech;
    } 
    
    public String getLOGDATA()
    {
        return LogData;
    }

    public void setLOGDATA(String LogData)
    {
        this.LogData = LogData;
    }

    public String getENCRYPTDATA()
    {
        return encryptData;
    }
    public void setENCRYPTDATA(String value)
    {
        // Null is ignored so encryptData keeps its previous value, starting at "OFF".
        if (value == null) return;
        this.encryptData = value;
    }

    /**
     * The driver logs through its own Log class, not java.util.logging.
     */
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        // Always throws, as the driver logs through Log rather than java.util.logging.
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger is not supported");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Returns this object when it implements iface, e.g. DataSource.class or
        // TeraDataSource.class; for any other type it throws SQLException.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Agrees with unwrap: true exactly when unwrap would return this object rather than throw.
        return iface.isInstance(this);
    }
}

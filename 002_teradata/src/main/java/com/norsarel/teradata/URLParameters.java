/*
 * Holds a database driver's connection options, either parsed from a key=value option string or
 * passed directly to a constructor. The string constructor runs ParseParams, which splits the text
 * into a Vector of alternating keys and values. It then runs setParams, which logs each pair with
 * NEW_PASSWORD and LOGDATA masked, hands each known key (matched ignoring case) to its setter, and
 * finally copies the DriverManager login timeout. Setters turn option text into stored codes and
 * clamp or reject bad numbers, and many of them leave a field unchanged for words they do not
 * recognize. charSet and javaEnCoding share state through charset_Xlate_Flag: once a client
 * character set is given, setCharSet no longer changes the Java encoding.
 */
package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.UnsupportedEncodingException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The field initializers are the defaults that remain when an option is absent, since the string
 * constructor only overwrites fields whose keys appear.
 */
public class URLParameters {

    /**
     * A one-letter code: setTransactMode maps tera, ansi, pre, unknown and default to T, A, P, U
     * and D.
     */
    private String transactMode = "D";
    /**
     * Only the protected setDateMode changes it; no option key sets it.
     */
    private String dateMode = "D";
    /**
     * Upper-case canonical name for recognized character sets; setCharSet usually fills
     * javaEnCoding at the same time.
     */
    private String charSet = "ASCII";
    private String debugStr = "off";
    private String partition = "DBC/SQL";
    private int logonSequenceNumber = 0;
    private short connectFunction = 0;
    private String lssType = "";
    /**
     * getGovern reports it as ON or OFF, and only the text ON sets it true.
     */
    private boolean isGoverned = true;
    private String type = "DEFAULT";
    /**
     * Must stay positive, because setSessions rejects zero and negative counts.
     */
    private int sessions = 8;
    private String databaseName = "NO_DEF_DATABASE";
    private String accountId = "NO_ACCOUNT_ID";
    /**
     * Defaults to 2; setPrint(String) can only change it to 1, for the text PRINT.
     */
    private int print = 2;
    /**
     * Defaults to 3; setSpl(String) can only change it to 4, for the text NOSPL.
     */
    private int spl = 3;
    /**
     * -1 means unset; the string setters keep this and timeNano within -1..6.
     */
    private int timestampNano = -1;
    private int timeNano = -1;
    /**
     * Also the fallback when an rcache value does not parse.
     */
    private int defaultFetchRows = 130000;
    /**
     * Defaults to 2; setFormatFlag changes it to 1 only for on.
     */
    private int formatFlag = 2;
    private int traceLevel = 0;
    private int security = 0;
    /**
     * Raised once a client character set is given, after which setCharSet leaves javaEnCoding
     * alone.
     */
    private boolean charset_Xlate_Flag = false;
    private boolean lobSupport = true;
    /**
     * 0 unset, 1 for TRUE, 2 for FALSE, the same scheme as the compat fields.
     */
    private int caseSensitive = 0;
    private int compatDBS = 0;
    private int compatIsAutoInc = 0;
    private int compatIsCurrency = 0;
    private int compatIsSigned = 0;
    private int compatIsSearch = 0;
    private String compatGetSchema = "NO_DEF_SCHEMA";
    private String compatGetTable = "NO_DEF_TABLE";
    private int compatIsReadOnly = 0;
    private int compatIsWritable = 0;
    private int compatIsDefWrit = 0;
    /**
     * Replaced only by a positive integer in setDbsPort.
     */
    private int dbsPort = 1025;
    /**
     * Java charset name, either derived from charSet or taken directly from the CLIENT_CHARSET
     * value.
     */
    private String  javaEnCoding = "ASCII";
    private String log = "0";
    /**
     * Filled from DriverManager at the end of setParams, or from the direct constructor's
     * argument.
     */
    private int loginTimeout;
    private String logLevel = "ERROR";
    private boolean DR63489 = true;
    private String LogMech;
    private String LogData;
    private boolean encryptData;
    private boolean sipSupport = true;
    private boolean javaSPDefaultConnection = false;
    private String newPassword;
    private boolean useXviews = false;
    /**
     * Stored already quoted by setLobTempTable, or null.
     */
    private String lobTempTable;

    // Sets the options directly instead of parsing them from a URL string.
    protected URLParameters(String transactMode,
                            String charSet,
                            int rcache,
                            String debug,
                            int format,
                            int trace,
                            String partition,
                            String type,
                            String sessions,
                            String govern,
                            int print,
                            int spl,
                            String databaseName,
                            String accountId,
                            int loginTimeout,
                            int securityType,
                            String charsetXlateFlag,
                            String lobSupport,
                            String caseSensitive,
                            String dbs_port,
							String LogMech,
							String LogData,
							String encryptData,
                            String compatDBS,
                            String compatIsAutoInc,
                            String compatIsCurrency,
                            String compatIsSigned,
                            String compatIsSearch,
                            String compatGetSchema,
                            String compatGetTable,
                            String compatIsReadOnly,
                            String compatIsWritable,
                            String compatIsDefWrit,
                            String tnano ,
                            String tsnano,
                            String debuglogLevel,
                            String newPassword,
                            String localUseXviews,
                            String localLobTempTable) throws SQLException
        {
		//***
		// **
		// * The following parameters are set according to user settings
		// * through their respective set methods of URLParameters.
		// *
		// */

		this.transactMode = transactMode;
		// transactMode is stored as given; charSet goes through its setter, which also sets
		// javaEnCoding unless charsetXlateFlag below names another encoding.
		setCharSet(charSet);
		this.defaultFetchRows = rcache;
		this.debugStr = debug;
		this.formatFlag = format;
		this.traceLevel = trace;
		this.partition = partition;
		this.type = type;
		// A sessions string that is missing, non-numeric or not positive makes this constructor
		// throw, and any govern text other than ON turns governing off.
		setSessions(sessions);
		setGovern(govern);
		this.print = print;
		this.spl = spl;
		this.databaseName = databaseName;
		this.accountId = accountId;
		// The login timeout comes from the argument here, not from DriverManager as in the string
		// constructor.
		this.loginTimeout = loginTimeout;
		this.security = securityType;
        this.newPassword = newPassword;
    
		// A null flag keeps the encoding setCharSet derived; a non-null one replaces it and must
		// be a Java encoding name the JVM supports.
		if (charsetXlateFlag != null)
			setCharset_Xlate_Flag(charsetXlateFlag);

		// lobSupport must not be null, because setLobSupport calls equalsIgnoreCase on it; the
		// 0/1/2 compat setters below ignore null, while the schema and table setters store null as
		// given.
		setLobSupport(lobSupport);
		setCaseSensitive(caseSensitive);
		// Unlike setParams, this path does not require compatDBS when other compat values are
		// given.
		setCompatDBS(compatDBS);
		setCompatIsAutoInc(compatIsAutoInc);
		setCompatIsCurrency(compatIsCurrency);
		setCompatIsSigned(compatIsSigned);
		setCompatIsSearch(compatIsSearch);
		setCompatGetSchema(compatGetSchema);
		setCompatGetTable(compatGetTable);
		setCompatIsReadOnly(compatIsReadOnly);
		setCompatIsWritable(compatIsWritable);
		setCompatIsDefWrit(compatIsDefWrit);
		setDbsPort(dbs_port);
		setLogMech(LogMech);
		setLogData(LogData);
		setEncryptData(encryptData);
		setLogLevel(debuglogLevel);
        // tnano and tsnano are parsed and clamped to -1..6, and text that does not parse gives -1.
        setTimeNano(tnano);
        setTimestampNano(tsnano);
		setuseXviews(localUseXviews);
		setLobTempTable(localLobTempTable);
	}

    /**
     * Every other option keeps its field default, and loginTimeout stays 0.
     */
    protected URLParameters(int print, int spl) throws SQLException {

		this.print = print;
		this.spl = spl;
	}

    /**
     * Takes the text of key=value pairs, such as charset=utf8,tmode=ansi, and applies each known
     * key.
     */
    public URLParameters(String urlString) throws SQLException {

		// Capacity 5 is only the initial size; ParseParams grows the Vector as it appends pairs.
		Vector<String> params = new Vector<String>(5);

		// Parsing must finish first, because setParams walks the complete key/value list.
		ParseParams(params, urlString);
		setParams(params);

	}


    //***
	// **
	// * Set URLParameters with default values or modified ones by user through URL string.
	// *
	// */
    private void setParams(Vector params) throws SQLException
    {
		// compatSet records whether any COMPAT_IS or COMPAT_GET key was seen, and compatDbsSet
		// whether COMPAT_DBS was; both are checked after the loop, so key order does not matter.
		int compatSet = 0;
		int compatDbsSet = 0;
	    // The first pass only logs. Stepping by 2 and reading i+1 relies on ParseParams always
	    // appending a value after each key.
	    ComUtil.println(ErrorMessage.messages.getString("TJ115"));
	    for(int i = 0; i < params.size(); i = i + 2) {
			String key = (String)params.elementAt(i);
			// credentials are not written to the log
			if (key.equalsIgnoreCase("NEW_PASSWORD") || key.equalsIgnoreCase("LOGDATA"))
				ComUtil.println(key +"=********");
			else
				ComUtil.println(key +"="+(String)params.elementAt(i+1));
		}

	    // The second pass applies keys in order, so a repeated key is applied again and for most
	    // keys the last one wins; unknown keys are ignored. Whichever of CHARSET and
	    // CLIENT_CHARSET comes first, the CLIENT_CHARSET encoding ends up in javaEnCoding, because
	    // setCharSet skips the encoding once the flag is raised.
	    for(int i = 0; i < params.size(); i = i + 2)
		{
			// ACCOUNT and ACCOUNTID are aliases, LOG sets the log level, CLIENT_CHARSET is
			// upper-cased before use, and sp_print and sp_spl feed print and spl.
			if(((String)params.elementAt(i)).equalsIgnoreCase("debug"))
				setDebugStr((String)params.elementAt(i+1));
			else if(((String)params.elementAt(i)).equalsIgnoreCase("rcache"))
                setDefaultFetchRows((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("database"))
				setDatabaseName(params.elementAt(i+1).toString());
			else if (((String)params.elementAt(i)).equalsIgnoreCase("account")||
			         ((String)params.elementAt(i)).equalsIgnoreCase("accountid"))
				setAccountId(params.elementAt(i+1).toString());
			else if (((String)params.elementAt(i)).equalsIgnoreCase("tmode"))
				setTransactMode((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("charset"))
				setCharSet((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("CLIENT_CHARSET"))
				setCharset_Xlate_Flag(params.elementAt(i+1).toString().toUpperCase());
			else if (((String)params.elementAt(i)).equalsIgnoreCase("format"))
				setFormatFlag((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("PARTITION"))
				setPartition((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOGON_SEQUENCE_NUMBER"))
				setLogonSequenceNumber((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("CONNECT_FUNCTION"))
				setConnectFunction((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("TYPE"))
				setType((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("SESSIONS"))
				setSessions((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LSS_TYPE"))
				setLssType((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("GOVERN"))
				setGovern((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("trace"))
				setTraceLevel((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("sp_spl"))
				setSpl((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("sp_print"))
				setPrint((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("tsnano"))
				setTimestampNano((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("tnano"))
				setTimeNano((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOB_SUPPORT"))
				setLobSupport((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("CASE_SENSITIVE"))
				setCaseSensitive((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_DBS")) {
				// COMPAT_DBS is tracked separately because the other compat keys are accepted only
				// alongside it.
				setCompatDBS((String)params.elementAt(i+1));
				compatDbsSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISAUTOINC")) {
				setCompatIsAutoInc((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISCURRENCY")) {
				setCompatIsCurrency((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISSIGNED")) {
				setCompatIsSigned((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISSEARCH")) {
				setCompatIsSearch((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_GETSCHEMA")) {
				setCompatGetSchema((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_GETTABLE")) {
				setCompatGetTable((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISREADONLY")) {
				setCompatIsReadOnly((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISWRITABLE")) {
				setCompatIsWritable((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("COMPAT_ISDEFWRIT")) {
				setCompatIsDefWrit((String)params.elementAt(i+1));
				compatSet = 1;
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("DBS_PORT"))
				setDbsPort((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOG"))
				setLogLevel((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("DR63489")) {
				// Only true or false, in any case, change the flag; other text leaves it as it
				// was.
				String DR63489Value = (String)params.elementAt(i+1);
				if(DR63489Value.equalsIgnoreCase("false"))
					setDR63489(false);
				else if(DR63489Value.equalsIgnoreCase("true"))
					setDR63489(true);
			}
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOGMECH"))
				setLogMech((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOGDATA"))
				setLogData((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("ENCRYPTDATA"))
				setEncryptData((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("SIP_SUPPORT"))
				setSipSupport((String)params.elementAt(i+1));
		    else if (((String)params.elementAt(i)).equalsIgnoreCase("NEW_PASSWORD"))
				setNewPassword((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("USEXVIEWS"))
				setuseXviews((String)params.elementAt(i+1));
			else if (((String)params.elementAt(i)).equalsIgnoreCase("LOB_TEMP_TABLE"))
				setLobTempTable((String)params.elementAt(i+1));

		}

	    // Example: COMPAT_ISSIGNED=true alone leaves compatSet 1 and compatDbsSet 0, so
	    // ComUtil.ThrowExcp is called with 456 and TJ366; adding COMPAT_DBS=true passes.
	    if (compatSet != 0 && compatDbsSet ==0)
	    	ComUtil.ThrowExcp(456, ErrorMessage.messages.getString("TJ366"));

		// Runs last and unconditionally, so the login timeout reflects DriverManager at
		// construction time and no option key can set it.
		setLoginTimeout(DriverManager.getLoginTimeout());
}

	public String getTransactMode() {
		return transactMode;
	}

	public String getDateMode() {
        return dateMode ;
    }

	public String getCharSet() {
		return charSet;
	}

	public String getDebugStr() {
		return debugStr;
	}

	public String getPartition() {
		return partition;
	}

	public int getLogonSequenceNumber() {
		return logonSequenceNumber;
	}

	public short getConnectFunction() {
		return connectFunction;
	}

	public String getType() {
		return type;
	}

	public int getSessions() {
		return sessions;
	}

	public String getLssType() {
		return lssType;
	}

	/**
	 * Text form of isGoverned for callers that need ON or OFF.
	 */
	public String getGovern() {
		if (isGoverned)
			return "ON";
		else
			return "OFF";
	}

	public boolean isGoverned() {
		return isGoverned;
	}

	public String getDatabaseName() {
		return databaseName;
	}
    public String getAccountId() {
		return accountId;
	}
	public int getPrint() {
		return print;
	}
	public int getSpl() {
		return spl;
	}

	public int getTimestampNano() {
		return timestampNano;
	}
	public int getTimeNano() {
		return timeNano;
	}
	public int getDefaultFetchRows() {
		return defaultFetchRows;
	}

	public int getFormatFlag() {
		return formatFlag;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public int getSecurity() {
		return security;
	}

	public boolean getCharset_Xlate_Flag() {
		return charset_Xlate_Flag;
    }

	/**
	 * Text form of lobSupport: 1 when supported and 0 when not.
	 */
	public String getLobSupport() {
		if (lobSupport)
			return "1";
		else
			return "0";
	}

	public boolean isLobSupported() {
		return lobSupport;
	}

	public String getJavaEnCoding() {
		return javaEnCoding;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public void setTransactMode(String transactMode) {
		// Matching ignores case; text matching none of the five words keeps the previous code, and
		// null throws NullPointerException.
		if (transactMode.equalsIgnoreCase("tera"))
			this.transactMode = "T";
		else if (transactMode.equalsIgnoreCase("ansi"))
			this.transactMode = "A";
		else if (transactMode.equalsIgnoreCase("pre"))
			this.transactMode = "P";
		else if (transactMode.equalsIgnoreCase("unknown"))
			this.transactMode = "U";
		else if (transactMode.equalsIgnoreCase("default"))
		this.transactMode = "D";
	}

	protected void setDateMode(String dateMode) {
	    this.dateMode = dateMode;
	}

	public void setCharSet(String charSet) {
		// Recognized names become upper case and, unless a client character set was given, choose
		// the matching Java encoding; for example, latin1_0a gives charSet LATIN1_0A and
		// javaEnCoding ISO8859_1. The two KUSERDEFINED names set no encoding, and an unrecognized
		// name is stored exactly as given with the encoding unchanged.
		if (charSet.equalsIgnoreCase("ascii")) {
			this.charSet = "ASCII";
     		if (!charset_Xlate_Flag)
				setJavaEnCoding("ASCII");
    	}
		else if (charSet.equalsIgnoreCase("latin1_0a")) {
			this.charSet = "LATIN1_0A";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("ISO8859_1");
        }
		else if (charSet.equalsIgnoreCase("latin9_0a")) {
			this.charSet = "LATIN9_0A";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("ISO8859_15_FDIS");
		}
		else if (charSet.equalsIgnoreCase("kanjisjis_0s")) {
			this.charSet = "KANJISJIS_0S";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("MS932");
		}
		else if (charSet.equalsIgnoreCase("kanjieuc_0u")) {
			this.charSet = "KANJIEUC_0U";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("EUC_JP");
		}
		else if (charSet.equalsIgnoreCase("kuserdefined_0s"))
			this.charSet = "KUSERDEFINED_0S";
		else if (charSet.equalsIgnoreCase("kuserdefined_0u"))
			this.charSet = "KUSERDEFINED_0U";
		else if (charSet.equalsIgnoreCase("ebcdic037_0e")) {
			this.charSet = "EBCDIC037_0E";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP037");
		}
		else if (charSet.equalsIgnoreCase("katakanaebcdic")) {
			// KATAKANAEBCDIC and KANJIEBCDIC5026_0I share the CP930 encoding.
			this.charSet = "KATAKANAEBCDIC";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP930");
		}
		else if (charSet.equalsIgnoreCase("kanjiebcdic5026_0i")) {
			this.charSet = "KANJIEBCDIC5026_0I";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP930");
		}
		else if (charSet.equalsIgnoreCase("kanjiebcdic5035_0i")) {
			this.charSet = "KANJIEBCDIC5035_0I";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP939");
		}
		else if (charSet.equalsIgnoreCase("utf8"))
		{
			this.charSet = "UTF8";
			if (!charset_Xlate_Flag)
				setJavaEnCoding("UTF8");
		}
		else if (charSet.equalsIgnoreCase("utf16"))
		{
			this.charSet = "UTF16";
			if (!charset_Xlate_Flag)
				setJavaEnCoding("UnicodeBigUnmarked");
		}
		else if (charSet.equalsIgnoreCase("latin1252_0a")) {
			this.charSet = "LATIN1252_0A";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("Cp1252");
		}
		else if (charSet.equalsIgnoreCase("ebcdic273_0e")) {
			this.charSet = "EBCDIC273_0E";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP273");
		}
		else if (charSet.equalsIgnoreCase("ebcdic277_0e")) {
			this.charSet = "EBCDIC277_0E";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP277");
		}
		else if (charSet.equalsIgnoreCase("hangulebcdic933_1ii")) {
			this.charSet = "HANGULEBCDIC933_1II";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP933");
		}
		else if (charSet.equalsIgnoreCase("hangulksc5601_2r4")) {
			this.charSet = "HANGULKSC5601_2R4";
    	  	if (!charset_Xlate_Flag)
				setJavaEnCoding("MS949");
		}
		else if (charSet.equalsIgnoreCase("schebcdic935_2ij")) {
			this.charSet = "SCHEBCDIC935_2IJ";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP935");
		}
		else if (charSet.equalsIgnoreCase("schgb2312_1t0")) {
			this.charSet = "SCHGB2312_1T0";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("EUC_CN");
		}
		else if (charSet.equalsIgnoreCase("tchbig5_1r0")) {
			this.charSet = "TCHBIG5_1R0";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("BIG5");
		}
		else if (charSet.equalsIgnoreCase("tchebcdic937_3ib")) {
			this.charSet = "TCHEBCDIC937_3IB";
      		if (!charset_Xlate_Flag)
				setJavaEnCoding("CP937");
		}
		else
			this.charSet = charSet;

	}

	protected void setDebugStr(String debugStr) {
		this.debugStr = debugStr;
    }

	protected void setPartition(String partition) {
		this.partition = partition;
    }

    protected void setLogonSequenceNumber(String lsn) throws SQLException {
        // Non-numeric text, or null, becomes a driver exception with message TJ404 carrying the
        // rejected text.
        try {
		this.logonSequenceNumber = Integer.parseInt(lsn);
        } catch (Exception e) {
           throw ErrorFactory.makeDriverJDBCException("TJ404", lsn);
        }
    }

    protected void setConnectFunction(String cntf) throws SQLException {
        // The value must fit a short: 40000 or non-numeric text raises TJ405 with the rejected
        // text.
        try {
		this.connectFunction = Short.parseShort(cntf);
        } catch (Exception e) {
            throw ErrorFactory.makeDriverJDBCException("TJ405", cntf);
        }
    }

	public void setType(String type) {
		this.type = type;
    }

    protected void setSessions(String ses) throws SQLException {
        // There are two checks: text that fails to parse, such as eight, raises TJ454 with the
        // text, and a parsed value of 0 or less, such as -2, raises TJ455 with the number.
        try {
		this.sessions = Integer.parseInt(ses);
	} catch (Exception e) {
            throw ErrorFactory.makeDriverJDBCException("TJ454", ses);
        }
        if (this.sessions <= 0) {
            throw ErrorFactory.makeDriverJDBCException("TJ455", this.sessions);
        }
    }

	protected void setLssType(String lssType) throws SQLException {
		this.lssType = lssType;
	}

    protected void setGovern(String gov) throws SQLException {
		// Only ON, in any case, turns governing on, any other text turns it off, and null throws
		// NullPointerException.
		if (gov.equalsIgnoreCase("ON")) {
			 this.isGoverned = true;
		}
        else {
			this.isGoverned = false;
		}

	}

	protected void setDatabaseName(String databaseName) {
		//Need to check for the correctness of name
		try {
			this.databaseName = databaseName;
		} catch (Exception e) {
			this.databaseName = "NO_DEF_DATABASE";
		}
    }

	protected void setLobTempTable(String LobTempTable) {
		if (LobTempTable != null) {
		 // Quote the name: embedded double quotes are doubled and each
		 // dot-separated part is quoted on its own.
		 LobTempTable = LobTempTable.replaceAll("\"", "\"\"");
		 // The character class matches a literal dot, since a bare dot would match every
		 // character. Example: db.t"x becomes db.t""x after the first replace, db"."t""x after
		 // this one, and "db"."t""x once wrapped.
		 LobTempTable = LobTempTable.replaceAll("[.]", "\".\"");
		 LobTempTable = "\""+ LobTempTable +"\"";
		}
		// A null name passes through unquoted, so getLobTempTable returns null when none was
		// given.
		this.lobTempTable = LobTempTable;
	}
	public String getLobTempTable() {
		return this.lobTempTable;
	}

    protected void setAccountId(String accountID) {
		//Need to check for the correctness of name
		try {
			this.accountId = accountID;
		} catch (Exception e) {
			this.accountId = "NO_ACCOUNT_ID";
		}
	}

	protected void setPrint(String print) {
		// Only PRINT changes the value, to 1; other text keeps the current value, so a later
		// sp_print cannot restore the default 2.
		if (print.equalsIgnoreCase("PRINT"))
			this.print = 1;
	}

	protected void setSpl(String spl) {
		// Only NOSPL changes the value, to 4; other text keeps 3 or a value set earlier.
		if (spl.equalsIgnoreCase("NOSPL"))
			this.spl = 4;
	}

	/**
	 * The int overloads store the value as given, without the word mapping the string forms apply.
	 */
	public void setPrint(int print) {
		this.print = print;	}

	public void setSpl (int spl) {
		this.spl = spl;	}

	protected void setTimestampNano(String timestampNano) {
		// Clamps into -1..6: 9 becomes 6, -3 becomes -1, and text that does not parse, or null,
		// gives -1.
		try {
			this.timestampNano = Integer.parseInt(timestampNano);
			if (this.timestampNano > 6)
				this.timestampNano = 6;
			else if (this.timestampNano < 0)
				this.timestampNano = -1;
		} catch (Exception e) {
			this.timestampNano = -1;
		}
	}

	/**
	 * Unlike the string form, this stores any int without clamping.
	 */
	public void setTimestampNano(int timestampNano) {
		this.timestampNano = timestampNano;
	}

	/**
	 * The clamp matches setTimestampNano: 3 stays 3, 12 becomes 6, and abc gives -1.
	 */
	protected void setTimeNano(String timeNano) {
		try {
			this.timeNano = Integer.parseInt(timeNano);
			if (this.timeNano > 6)
				this.timeNano = 6;
			else if (this.timeNano < 0)
				this.timeNano = -1;
		} catch (Exception e) {
			this.timeNano = -1;
		}
	}

	public void setTimeNano(int timeNano) {
		this.timeNano = timeNano;
	}

	protected void setDefaultFetchRows(String defaultFetchRows) {
		// Text that does not parse falls back to 130000, the field default; any parsed int,
		// including 0 or a negative one, is kept.
		try {
			this.defaultFetchRows = Integer.parseInt(defaultFetchRows);
		} catch (Exception e) {
			this.defaultFetchRows = 130000;
		}
	}

	protected void setFormatFlag(String formatFlag) {
		// Only on, in any case, sets 1; other text keeps the current value.
		if (formatFlag.equalsIgnoreCase("on"))
			this.formatFlag = 1;
	}

	protected void setTraceLevel(String traceLevel) {
		// Text that does not parse resets the trace level to 0.
		try {
			this.traceLevel = Integer.parseInt(traceLevel);
		} catch (Exception e) {
			this.traceLevel = 0;
		}
	}

	protected void setSecurity(String security) {
	}

	protected void setCharset_Xlate_Flag(String charsetXlatFlag) throws SQLException
	{
	    // Stores the name as javaEnCoding and raises the flag that stops later setCharSet calls
	    // from replacing it.
	    setJavaEnCoding(charsetXlatFlag);
		charset_Xlate_Flag = true;
		try
		{
		    // An empty name is reported as TJ211 through ComUtil.ThrowExcp with code 3.
		    if (charsetXlatFlag.length() == 0) {
			    ComUtil.ThrowExcp(3, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ211"),charsetXlatFlag));
			    return;
		    }
		    // checks that the encoding is supported
		    charSet.getBytes(charsetXlatFlag);
		}
		catch (UnsupportedEncodingException e)
		{
		    // String.getBytes throws UnsupportedEncodingException for a name the JVM does not
		    // support; here charSet serves only as sample text, and the failure is reported like
		    // an empty name.
		    ComUtil.ThrowExcp(3, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ211"),charsetXlatFlag));
		}
	}

	public void setLobSupport(String value) {
		// Only OFF, in any case, disables LOB support; every other value enables it, and null
		// throws NullPointerException.
		if (value.equalsIgnoreCase("OFF")) {
			lobSupport = false;
		}
		else {
			lobSupport = true;
		}
	}

	protected void setCaseSensitive(String value) {
		// TRUE gives 1 and FALSE gives 2; null or other text keeps the current value, which is 0
		// if it was never set.
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				caseSensitive = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				caseSensitive = 2;
	    }
	}

	public int getCaseSensitive() {
		return caseSensitive;
	}

	protected void setCompatDBS(String value) {
		// setParams counts this key separately, because the other compat keys are accepted only
		// when it is present.
		if (value !=null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatDBS = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatDBS = 2;
		}
	}

	public int getCompatDBS() {
		return compatDBS;
	}

	// The compat values are 1 for TRUE, 2 for FALSE and 0 when not set by the user.
		
	protected void setCompatIsAutoInc(String value) {
		if (value !=null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsAutoInc = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsAutoInc = 2;
		}
	}

	public int getCompatIsAutoInc() {
		return compatIsAutoInc;
	}

	protected void setCompatIsCurrency(String value) {
		if (value !=null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsCurrency = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsCurrency = 2;
		}
	}

	public int getCompatIsCurrency() {
		return compatIsCurrency;
	}

	protected void setCompatIsSigned(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsSigned = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsSigned = 2;
		}
	}

	public int getCompatIsSigned() {
		return compatIsSigned;
	}

	protected void setCompatIsSearch(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsSearch = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsSearch = 2;
		}
	}

	public int getCompatIsSearch() {
		return compatIsSearch;
	}

	protected void setCompatGetSchema(String value) {
		// Stored as given, so null can replace the NO_DEF_SCHEMA default; setCompatGetTable
		// behaves the same way.
		compatGetSchema = value;		
	}

	public String getCompatGetSchema() {
		return compatGetSchema;
	}

	protected void setCompatGetTable(String value) {
		compatGetTable = value;					
	}

	public String getCompatGetTable() {
		return compatGetTable;
	}

	protected void setCompatIsReadOnly(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsReadOnly = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsReadOnly= 2;
		}
	}

	public int getCompatIsReadOnly() {
		return compatIsReadOnly;
	}

	protected void setCompatIsWritable(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsWritable = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsWritable = 2;
		}
	}

	public int getCompatIsWritable() {
		return compatIsWritable;
	}

	protected void setCompatIsDefWrit(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase("TRUE"))
				compatIsDefWrit = 1;
			else if (value.equalsIgnoreCase("FALSE"))
				compatIsDefWrit = 2;
		}
	}

	public int getCompatIsDefWrit() {
		return compatIsDefWrit;
	}

	protected void setDbsPort(String value) {
		// Null, non-numeric text and values of 0 or below keep the current port; for example, 0
		// leaves 1025 and 1026 replaces it.
		if (value != null) {	
			try {
				int intVal = Integer.valueOf(value);
				if(intVal > 0)
				dbsPort = intVal;
			}
			catch (NumberFormatException e) {
				// an invalid port keeps the current one
			}
		}
	}
	public int getDbsPort() {
		return dbsPort;
	}

	protected void setJavaEnCoding(String javaEnCoding) {
		this.javaEnCoding = javaEnCoding;
	}

    protected void setLoginTimeout(int loginTimeout) {
      this.loginTimeout = loginTimeout;
    }

	protected void setLogMech(String LoginMech) {
		LogMech = LoginMech;
    }
    
	protected void setLogData(String LoginData) {
		LogData= LoginData;
	}

    
    public String getLogMech() {
        return LogMech;
    }
    
	public String getLogData() {
		return LogData;
    }
    
	protected void setEncryptData(String encrypted) {
		// Only ON turns encryption on; nothing here turns it off again, so the field stays false
		// unless ON was given.
		if (encrypted != null) {
			if (encrypted.equalsIgnoreCase("ON"))
				encryptData = true;
		}
	}

	public boolean getEncryptData() {
		return encryptData;
	}

	public void setNewPassword(String newpass) 
	{
		newPassword = newpass;
	}


	public String getNewPassword()
	{
		return newPassword;
	}

	/**
	 * Enables the X views when the value is "ON".
	 *
	 * @param value String
	 */
	public void setuseXviews(String value)
	{
		// Null or any text other than ON leaves the flag unchanged, and nothing resets it to
		// false.
		if (value != null) {
			if (value.equalsIgnoreCase("ON"))
				useXviews = true;
		}
	}

	/**
	 * Whether the X views are used.
	 *
	 * @return boolean
	 */
	public boolean getuseXviews()
	{
		return useXviews;
	}



	// Splits "key=value" pairs separated by commas or spaces; a value may be
	// quoted with single quotes, and '' inside quotes stands for one quote.
	private void ParseParams(Vector v, String urlString) {
			// Each pass strips one key=value pair off the front of url and appends the key and
			// then the value to v; once no '=' remains, the rest is dropped and the loop ends.
			// Example: charset=utf8,tmode=ansi yields charset, utf8, tmode, ansi.
			String url=urlString;
		while (url.length() > 0) {
			url = url.trim();
			int j = url.indexOf('=',0);
			if (j >= 0) {
				String key = url.substring(0,j).trim(); //remove leading and trailing space characters
				url = url.substring(j+1).trim();
				String val;
				// lastQ ends as the closing quote of the first quoted value and firstEscape as the
				// first doubled quote, with 0 meaning none; 0 is free because an escape always
				// lies after the opening quote.
				int lastQ = -1;
				int firstEscape = 0;
				// i is the first single quote anywhere in the remaining text, not necessarily in
				// this pair's value.
				int i = url.indexOf((int)'\'');
				if (i != -1) {
					int pos = i;
					while (true) {
						lastQ = url.indexOf((int)'\'', pos+1);
						// A quote followed by another quote is an escaped pair, so the scan skips
						// both; the first quote not followed by another one closes the value.
						if (lastQ == -1 || url.length() <= lastQ+1 || url.charAt(lastQ+1) != '\'')
							break;
						if (firstEscape == 0)
							firstEscape = lastQ;
						pos = lastQ+2;
					}
				}
				// A comma or a space ends a value; separators between the opening and closing
				// quotes are skipped by searching again past lastQ, and the nearer of the two is
				// used.
				j=url.indexOf((int)',',0);

				int k=url.indexOf((int)' ',0);
				if (j != -1 && j > i && j< lastQ) {
					j = url.indexOf((int)',',lastQ+1);
				}
				if (k != -1 && k> i && k< lastQ) {
					k= url.indexOf((int)' ',lastQ+1);
				}
				// When one separator is missing the other is used, and -1 for both means the value
				// runs to the end of the text.
				if (j < 0) j=k;
				else if (k >= 0)
					if (k < j) j= k;

				// Example: for 'a,b''c',TYPE=X the quoted comma is skipped, j lands on the comma
				// at 8, val becomes 'a,b''c' and url becomes TYPE=X. A j of 0 means an empty
				// value, as in key=,next=1.
				if (j > 0) {
					val = url.substring( 0, j );
					url = url.substring(j+1);
				} else if (j == 0) {
					val="";
					url = url.substring(j+1);
				}else {
					val = url.substring(0);
					url= "";

				}
				v.addElement(key);
				// Escapes are undone only when the first doubled quote lies in this value, at or
				// before the separator or with no separator; the example becomes 'a,b'c'.
				if (firstEscape != 0 && ((firstEscape <= j) || j==-1))
					val=val.replaceAll("''","'");
				// One leading and one trailing quote are stripped, turning 'a,b'c' into a,b'c; an
				// unquoted value is left as it is.
				if (val.length()>0 && val.charAt(0)=='\'')
					val=val.substring(1);
				if (val.length()>0 )
					if(val.charAt(val.length()-1)=='\'') {
						val=val.substring(0,val.length()-1);
				}
				v.addElement(val);
			}
			else
				{
				// No '=' remains, so the rest of the text is discarded.
				url="";
			}
		}
	}

	/**
	 * getLogLevel
	 *
	 * @return String
	 */
	public String getLogLevel()
	{
		return logLevel;
	}

	/**
	 * setLogLevel
	 *
	 * @param logLevel String
	 */
	public void setLogLevel(String logLevel)
	{
		// Null keeps the current level, ERROR by default; any other text is stored without
		// checking.
		if (logLevel != null)
			this.logLevel = logLevel;
	}

	/**
	 * isDR63489Set
	 *
	 * @return boolean
	 */
	public boolean isDR63489Set()
	{
		return DR63489;
	}

	/**
	 * setDR63489
	 *
	 * @param value boolean
	 */
	public void setDR63489(boolean value)
	{
		DR63489 = value;
	}

	/**
	 * sipSupport
	 *
	 * @return boolean
	 */
	public boolean sipSupport()
	{
		return sipSupport;
	}

	/**
	 * setSipSupport
	 *
	 * @param sipSupport String
	 */
	protected void setSipSupport(String sipSupport)
	{
	  // ON and OFF, in any case, set the flag; other text leaves it, and null throws
	  // NullPointerException.
	  if (sipSupport.equalsIgnoreCase("ON"))
		this.sipSupport = true;
	  else if (sipSupport.equalsIgnoreCase("OFF"))
		this.sipSupport = false;
	}

	/**
	 * setSipSupport
	 *
	 * @param sipSupport boolean
	 */
	public void setSipSupport(boolean sipSupport)
	{
		this.sipSupport = sipSupport;
	}

	/**
	 * Neither constructor nor setParams touches this flag, so it stays false until this method is
	 * called.
	 */
	public void setJavaSPDefaultConnection(boolean value)
	{
		this.javaSPDefaultConnection = value;
	}

	public boolean isJavaSPDefaultConnection()
	{
		return this.javaSPDefaultConnection;
	}

}

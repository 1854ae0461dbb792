package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.CurrentThreadIO;
import com.norsarel.teradata.TeraDriver;
import com.norsarel.teradata.TeraEncrypt;
import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.GenericTeraEncrypt;
import com.norsarel.teradata.jdbc.GenericTeradataConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_4.ifsupport.LocalEscapeFunctions;
import com.norsarel.teradata.jdbc_4.io.NetworkFactoryRegistry;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.io.TDPacketPool;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AssignRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.ConfigRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.LogonSequenceNumberParcel;
import com.norsarel.teradata.jdbc_4.statemachine.ConfigController;
import com.norsarel.teradata.jdbc_4.statemachine.LogoffController;
import com.norsarel.teradata.jdbc_4.statemachine.LogonController;
import com.norsarel.teradata.jdbc_4.util.CharSetNames;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.Mutex;

import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.ietf.jgss.Oid;

public class TDSession implements LocalEscapeFunctions, GenericTeradataConnection
{
    /** Constant used to set the transaction semantics to ANSI.
    *  */
   public final static char ANSI_SEMANTICS           = 'A';
    /** Constant used to set the transaction semantics to TERADATA.
    *  */
   public final static char TD_SEMANTICS           = 'T';
    /** Constant used to select the database default transaction semantics.
    *  */
   public final static char DEFAULT_SEMANTICS           = 'D';
    
    private TDPacketPool packetPool;
    private boolean bAutoCommit=true;
    private long requestNum=1;
    private boolean connected = false;
    private LogonInformation logonInformation;       //Passed to the constructor.
    private String machineName;                  //Passed to the constructor.
    private boolean autoCommit= true;
    private long authenticationNonce;
    private TDNetworkIOIF io;
    private boolean transactionInProgress;       //indicates that a transaction is in process.
    private Mutex sessionLock;                //Session level lock
    private int lobToken = 0;
    private boolean encryptPassword = false;
    private TeraEncrypt myEncrypt = null;
    private AuthMechanism authMethod;                //The auth method the user wishes to use.
    private Oid serverDefaultAuthMethodOid;        //OID of the Auth method used by the server, if any
    private ArrayList serverAuthMechs = new ArrayList();        //server supported auth methods
    private boolean SSOSupported = false;
    private boolean usingClientDefaultMech = false;           //true when the client's default auth method is used
    private SQLWarning sqlWarning = null;
    private static CharSetNames charSetNames = new CharSetNames();
    private static Timer timer = new Timer(true);
    private int fetchSize;
    private ConfigRspParcel configRsp;
    private URLParameters urlParams;
    private boolean cleanUpStatementsStarted = false;
    private Vector statementList = null; // Keep track of active statements
    private Log log;
    private AssignRspParcel assignRsp;
    private int transactionIsolationLevel = 0;   // 0 = not yet known
    private boolean UTF_CredentialSupported = false;
    private LogonSequenceNumberParcel logonSeqNumParcel = null;
    private int writableLobId = 1;
    private TeraLocalConnection connection = null;
    private boolean needNewPassword = false;
    
    
    /**
         * Open the network connection to the database and log onto the database.
         * 
         * @param machineName, host name of database system
         * @param logonInformation, user name and password
         * @param urlParams, URL parameters
   * @param connection, the java.sql.Connection associated with this database
         * @throws java.sql.SQLException
         */
	public TDSession(String machineName, LogonInformation logonInformation, URLParameters urlParams, TeraLocalConnection connection) throws SQLException {

		log = new Log(this.toString());
		log.setLogLevel(urlParams.getLogLevel());
		this.machineName = machineName;    
		this.logonInformation = logonInformation;  
		this.urlParams = urlParams;  
        this.connection = connection;
	    if (charSetNames.getMappedName(urlParams.getCharSet()) == null)
			throw ErrorFactory.makeDriverJDBCException("TJ302", urlParams.getCharSet());

		// Only take the fetch row count when it differs from 130000
		if (urlParams.getDefaultFetchRows() != 130000 )
	   		fetchSize = urlParams.getDefaultFetchRows();
//
//  Set up Buffer Pools
//
        packetPool =TDPacketPool.getInstance(log);
        
	    sessionLock = new Mutex("SessionLock", log);    //Session level lock
		
        connected = true;
        
        if (urlParams.isJavaSPDefaultConnection())   {
        	bAutoCommit = false;
        	if (io == null) {
        		CurrentThreadIO currentThreadIO;
        		currentThreadIO = TeraDriver.getCurrentThreadDefaultConnection(Thread.currentThread());
            	io = NetworkFactoryRegistry.getRegistry().getNetworkFactory().createTDNetworkIOIF(currentThreadIO.getOutputStream(), currentThreadIO.getInputStream(), log);
            }
	        //  Set config response
	        try	{
	            ConfigController c = new ConfigController(this);
	    	    c.run();
	        }
	        catch (JDBCException e)	{   //catch any error
	            connected = false;
	            if (io != null)
	            	io.close();
	            throw (e);
	        }
	        
            if (sessionIsAnsiMode())
            	urlParams.setTransactMode("ansi");
            else
            	urlParams.setTransactMode("tera");
	        setAutoCommitForTeraMode();
        }
        else {
	//
	//  Issue logon request
	//
	        try	{
	            LogonController l = new LogonController(logonInformation, this);
	    	    l.run();
	        }
	        catch (JDBCException e)	{   //catch any error
	            connected = false;
	            if (io != null)
	            	io.close();
	            throw (e);
	        }
        }
//
//          If the password is to be modified and it is found in URLParams, do that first
//
//
        try {
        if (getNeedNewPassword() && urlParams.getNewPassword() != null && urlParams.getNewPassword().length() > 0  ) 
        {
            Statement.executeSessionCommand(this, "MODIFY USER " + getLogonInformation().getUserName() + " AS PASSWORD=" + urlParams.getNewPassword(), false);
            if (isAnsiMode())
                Statement.executeSessionCommand(this, "COMMIT WORK", false);
        }
//  
//  If a default database is to be used, set it
//  
        if (urlParams.getDatabaseName() != null && urlParams.getDatabaseName().length() > 0 &&
        !urlParams.getDatabaseName().equals("NO_DEF_DATABASE"))
        {
            String cmd ="DATABASE " + urlParams.getDatabaseName();
            if (isAnsiMode())
                cmd = cmd + ";COMMIT WORK";
            Statement.executeSessionCommand(this, cmd, false);

        }
        }
        catch (SQLException e)	{
            connected = false;
            if (io != null && !urlParams.isJavaSPDefaultConnection())
            	io.close();
            throw (e);
        }
	}

	/**
         * Close the session and the network connections.
   * 
   * Throws java.sql.SQLException
         */
	public void close() throws SQLException
	{
	    if (connected) {
            if(isJavaSPDefaultConnection())
           	return;
	        
	        cleanUpStatements();
	        LogoffController c = new LogoffController(this);
			try	{
	            log.debug("TDSession.close: logoff waiting for session lock");
	            acquireSessionLock();
	            try	{
	                log.debug("TDSession.close: acquired session lock, beginning logoff");
	        	try {
	        	    c.run();
	        	}
	        	finally {
	        	    io.close();
	        	}
	    	    
				if (log.isDebugEnabled())
				{
	            		packetPool.getPoolStatistics();			// Get Pool statistics
				}
	            }
	            finally	{
	                releaseSessionLock();
	                log.debug("TDSession.close: logoff complete");
		    	}
	        }
	        catch(InterruptedException e)	{
	            log.debug("TDSession.close: logoff interrupted");
	            Thread.currentThread().interrupt();
	            io.close();
	        }
	        catch (SQLException e)	{//catch any error
				log.error("Exception", e);
	            throw (e);
	        }
	        finally	{
	            connected = false;
	        }
	    }
	}
        /** 
         * Sets the autoCommit state based on TERADATA mode and whether or not a transaction is started
         */
		public void setAutoCommitForTeraMode()
		{
			if (isAnsiMode()) return;			// Ansi mode doesn't use autocommit
				if (transactionInProgress)
				bAutoCommit = false;
				else 			
				bAutoCommit = true;
		}
	   /** 
		* Sets the transactionInProgress state based on TERADATA mode 
		* (true is a transaction is in progress else false)
		*  @param transactionInProgress
		*/
		public void setTransactionInProgress(boolean transactionInProgress)
		{
			this.transactionInProgress = transactionInProgress;
		}

   public URLParameters getURLParameters()
   {
      return urlParams;
   }
    public LocalEscapeFunctions getLocalEscapeFunctions() {
        return this;
    }
         
        /**
         * Returns a unique identifer for a writable LOB.
         */

   synchronized public int getWritableLobId()
   {
		if (writableLobId < 0) // if it wraps, start over
		writableLobId = 0;
		return writableLobId++;

   }
         
        /**
         * Returns LobTempTable.
         */

   public String getLobTempTable()
   {
		return urlParams.getLobTempTable();
   }


 	public String getLogonSequenceNumber()
    	{
    		return logonSeqNumParcel == null ? "" : String.valueOf(logonSeqNumParcel.getLogonSequenceNumber());
    	}
        
    /**
     * Returns the (virtual) number of processors.
     */
    public String getAMPCount()
    {
	   return configRsp == null ? "" : String.valueOf(configRsp.getAMPCount());
    }
        
        /**
         *  @return The name of the database machine which was passed on the 
         *      constructor.
         */
		public String getMachineName()
		{
		    return machineName;
		}
        
        /**
         * Returns the network IO interface object for the current session,
         * creating it on first use.
         *
         * @see TDSession
         */
		public TDNetworkIOIF getIO() throws JDBCException
		{
            int defaultport = urlParams.getDbsPort();
            if (io == null) {
                io = NetworkFactoryRegistry.getRegistry().getNetworkFactory().createTDNetworkIOIF(machineName, defaultport, log);
            }
            
			return io;
		}


        /**
	*  Get a TDPacket from the packetPool
	* 
	* @see TDPacket
	* @see TDPacketPool
	*/
	   
    	public TDPacket getPacket()
    	{
            return packetPool.getTDPacket();
    	}
    	public TDPacket getPacket(int maxNumberOfSegments)
    	{
            return packetPool.getTDPacket(maxNumberOfSegments);
    	}
        
      /**
	*  Return TDPacket to the packetPool
	* 
	* @param tdPacket - TDPacket to return
	* 
	* @see TDPacket
	* @see TDPacketPool
	*/

   	public void 	returnPacket(TDPacket tdPacket)
   	{
   	    packetPool.returnTDPacket(tdPacket);
   	}
    
        /** Returns the session number as calculated and returned by the database.
		 *  @return The session number as calculated and returned by the database.
         */
		public int getSessionNum()
		{
		    return io.getSessionNum();
		}
        
   	  	   /**  Sets the session number
    *	* @param sessionNum session number
    */

   public void setSessionNum(int sessionNum)
		{
		    io.setSessionNum(sessionNum);
		}


 
  	   /**  Get the next request number; starts over at 0 if it reaches -1.
    *  @return next request number
    */

   synchronized public int getRequestNum()
   {
		requestNum++;
		if (requestNum == -1L)  // if it wraps, start over
			requestNum = 0l;
		return (int)requestNum;
   }


  	   /**  Get the current request number
    *  @return current request number
    */

   synchronized public int getCurrentRequestNum()
   {
		return (int)requestNum;
   }
   	   /**  Set the current request number
    *  @param currentRequestNum request number
    */

   synchronized public void setCurrentRequestNum(int currentRequestNum)
   {
		requestNum = currentRequestNum;
   }

	/**  Gets the auto commit state.
	 */
		public boolean getAutoCommit()
	{
	    return bAutoCommit;
	}
    
	/**  Sets the auto commit state.
     *   When the connect function is 0, the current transaction is committed first.
     */
		public void setAutoCommit(boolean bAutoCommit) throws SQLException
	{
		if (urlParams.getConnectFunction() == 0 )
		{
			commit();						// commit the transaction
		}
		this.bAutoCommit = bAutoCommit;
	}
	/** 
	* Commit the current transaction
	* 
	* 
	*/
		
	public void commit()	throws SQLException
	{
		if (isAnsiMode())
		{
			Statement.executeSessionCommand(this, "COMMIT WORK", true);
			return;
		}
		
		try {
			Statement.executeSessionCommand(this, "ET", true );
		}catch (JDBCException e) {
			if (e.getErrorCode() != 3510)
				throw e;
		}
	}


		/**
		 * Returns true if the session is no longer connected.
		 * <p>
		 */
		public boolean isClosed() throws JDBCException{
			return !connected;
		}
    
        /** 
         * Create a statement.
   * 
   * Throws java.sql.SQLException
         */
		public Statement createStatement(int resultSetType, int resultSetConcurrency) throws JDBCException
	{
	    if (connected)
	        return new Statement(this, resultSetType, resultSetConcurrency, null);
	    else
			throw ErrorFactory.makeDriverJDBCException("TJ188");  //"Connection Closed"
	}
		/**
		 *  Create a CallableStatement for TERADATA and ANSI mode
		 */

		public CallableStatement createCallableStatement(String helpInfo, int resultSetType, int resultSetConcurrency)	throws SQLException
	{
		if (connected)
			return new CallableStatement(this, helpInfo, resultSetType, resultSetConcurrency);			
		else
			throw ErrorFactory.makeDriverJDBCException("TJ188");  //"Connection Closed"
	}
	/**
	* 
	* Create a PreparedStatement for TERADATA and ANSI mode
	* 
	*/

	public PreparedStatement createPreparedStatement(String sql, int resultSetType, int resultSetConcurrency, GeneratedKeys genKeys) throws SQLException
	{
		if (connected)
		    return new PreparedStatement(this, sql, resultSetType, resultSetConcurrency, genKeys);
		else
		    throw ErrorFactory.makeDriverJDBCException("TJ188");  //"Connection Closed"
	}
	
	public CreateProcedureStatement createCreateProcedureStatement(int resultSetType, int resultSetConcurrency) throws JDBCException {
		if (connected)
			return new CreateProcedureStatement(this, resultSetType, resultSetConcurrency);
           else
			throw ErrorFactory.makeDriverJDBCException("TJ188");  //"Connection Closed"
	}

      /**  Generates a nonce (number used once) for use in LogonController.
    *	Nonces must be never repeat, but can be gaps between the ones used.
    *	Returning an incrementing number is a simple way to satisfy this criteria.
    *  @return The next nonce
    */
		public long getAuthenticationNonce()
	{
		authenticationNonce++;  //increment so the first one is 1.
		if (authenticationNonce < 0)        // if it wraps, start over
			authenticationNonce = 0;
		return authenticationNonce;

	}
		public void setAuthenticationNonce(long nonce)
		{
			this.authenticationNonce = nonce;
		}

    /**
    *  rollBack does the real work of a roll back coming from various sources.
    *
	 * @throws java.sql.SQLException
    *
    *    */

    public void rollBack() throws SQLException
    {
			try
				{
					if (isAnsiMode())
						 Statement.executeSessionCommand(this, "ROLLBACK WORK", true );
					else
						Statement.executeSessionCommand(this,"ABORT", true );
				}
				catch (JDBCException  e)   //ignore "no transaction in progress" error
				{
					if (e.getErrorCode() != 3514)
							throw e;
				}

    }
    public void beforeExecuteStatement() throws SQLException, InterruptedException
    {
         if (isAnsiMode())
            return;

        if (bAutoCommit == true || transactionInProgress == true ) {
        	return;
    	}

        Statement.executeSessionCommand(this, "BT", false);
    }

    public void afterExecuteStatement(int errorCode) throws SQLException
    {
		if (isAnsiMode() && bAutoCommit == true) {
			Statement.executeSessionCommand(this, "COMMIT WORK", false);
		}
		else if (!isAnsiMode() && bAutoCommit == false)
		{
			if (errorCode <2000 && errorCode == 751)
			{
			}
		}
    }


    public void setClosed()
    {
        connected = false;
    }

    public void acquireSessionLock() throws InterruptedException
    {
        sessionLock.acquire();
    }
    public void releaseSessionLock()
    {
        sessionLock.release();
    }

    protected void setTimer( TimerTask task, int seconds )
    {
	    timer.schedule( task, seconds * 1000);
    }
    
	public boolean isAphSupported()
	{
		return configRsp.getAPHSupport();
	}
	
	public boolean isLobSupported() {
		return (configRsp.getLOBSupport() && urlParams.isLobSupported());
	}
	
		public boolean isPositioningSupported()
		{
			return configRsp.getPositioningSupport();
		}

		public boolean isStatementPositioningSupported()
		{
			return configRsp.getStatementPositioningSupport();
		}

		public boolean areAPHResponsesSupported()
		{
			return configRsp.getAPHResponseSupport();
		}

		public boolean generatedKeysSupported() {
			return configRsp.getGeneratedKeysSupport();
		}
		
		public boolean dynamicResultSetsSupported() {
			return configRsp.isDynamicResultSetsSupported();
		}
    	public Integer getLobToken()
    	{
    		lobToken++;
    		return new Integer(lobToken);
    	}

		public void setEncryptPassword (boolean encryptPassword)
		{
			this.encryptPassword = encryptPassword;
		}
		
		public boolean getEncryptPassword ()
		{
			return encryptPassword;
		}

		/**
		 * Sets the TeraEncrypt instance used by the connection.
		 * 
		 * @param myEncrypt - TeraEncrypt instance used during connection
		 */
		public void setTeraEncrypt (GenericTeraEncrypt myEncrypt)
		{
			this.myEncrypt = (TeraEncrypt) myEncrypt;
		}

		/**
		 * Retrieve the TeraEncrypt instance used by the connection
		 * 
		 * @return - the TeraEncrypt instance used by the connection
		 */
		public TeraEncrypt getTeraEncrypt ()
		{
			return myEncrypt;
		}

	
	/** return the remote side of the socket IP address
	 
	 * @see java.net.Socket
	 */
	public InetAddress getRemoteAddress ()
	{
		return io.getRemoteAddress();
	}

	public int getRemotePort ()
	{
		return io.getRemotePort();
	}

	public InetAddress getLocalAddress ()
	{
		return io.getLocalAddress();
	}

	public int getLocalPort ()
	{
		return io.getLocalPort();
	}

    public Log getLog ()
    {
        return log;
    
    }
    
   	public AuthMechanism getAuthMethod()
	{
		return authMethod;
	}
	public void setAuthMethod(AuthMechanism authMethod)
	{
		this.authMethod = authMethod;
	}
	public boolean hasAuthMethod ()
	{
		if (authMethod == null)
			return false;
		else
			return true;
	}

	public boolean serverHasAuthMechs()
	{
		if (serverAuthMechs.size() > 0)
			return true;
		else
			return false;
	}


	   /**
	   * LogonInformation has all the information needed to logon and logoff
	   *
	   *  @return LogonInformation
	   */

	public LogonInformation getLogonInformation()
	{
		return logonInformation;

	}

		public void setServerDefaultAuthMethodOid (org.ietf.jgss.Oid serverAuthMech)
		{
			this.serverDefaultAuthMethodOid = serverAuthMech;
		}

	
		public org.ietf.jgss.Oid getServerDefaultAuthMethodOid()
		{
			return serverDefaultAuthMethodOid;
		}

		public void addServerAuthMech (AuthMechanism authMech)
		{
			serverAuthMechs.add(authMech);
		}

		public ArrayList getServerAuthMechs()
		{
			return serverAuthMechs;
		}

		public void setSSOSupported (boolean ssoSupported)
		{
			this.SSOSupported = ssoSupported;
		}

		public boolean getSSOSupported ()
		{
			return SSOSupported;
		}

		public void setUsingClientDefaultMech (boolean usingClientDefaultMech)
		{
			this.usingClientDefaultMech = usingClientDefaultMech;
		}

		public boolean getUsingClientDefaultMech ()
		{
			return usingClientDefaultMech;
		}
   /** Get the first warning reported by calls on this Connection. Subsequent
     * warnings will be chained to this SQLWarning.
     *
 * @return the first SQLWarning or null
     * @throws SQLException
     */

    public SQLWarning getWarnings() throws SQLException
    {
        return sqlWarning;
    }

    public void  clearWarnings() throws SQLException
    {
        sqlWarning = null;
    }
    
    public synchronized void addWarning(SQLWarning sqlWarning) {
        if ( this.sqlWarning == null )
            this.sqlWarning = sqlWarning;
        else
            this.sqlWarning.setNextWarning(sqlWarning);
    }

    public boolean arraySupported() {
        return configRsp.getArraySupport();
    }
   
    public boolean outParamArgSupported() {
        return configRsp.getOutParamArgSupport();
    }

	public boolean isLargeDecimalAndBigIntSupported()
    {
	       return configRsp.isLargeDecimalAndBigIntSupported();
	}
	public byte getMaxDecimalPrecision()
	{
		if (configRsp.isLargeDecimalAndBigIntSupported()) return 38;
		return 18;
	}

	public boolean isAnsiMode()
	{
        return ((getTransactionSemantics() == ANSI_SEMANTICS) || ((getTransactionSemantics() == DEFAULT_SEMANTICS) &&
                (configRsp.getDefaultTransactionSemantics() == ANSI_SEMANTICS)));
	}

   public String getCharSet() {
       if (urlParams.getCharset_Xlate_Flag())
           return urlParams.getJavaEnCoding();
       else
           return getSessionJavaCharSet();
   }

   public String getSessionJavaCharSet() {
      return charSetNames.getMappedName(urlParams.getCharSet());
   }

   public char getTransactionSemantics() {
        return urlParams.getTransactMode().charAt(0);
   }

   public short getMaximumNumberOfSegments() {
       return configRsp.getMaximumNumberOfSegments();
   }

   public int getMaximumSegmentSize() {
       return configRsp.getMaximumSegmentSize();
   }

   public byte getTdSessionCharSetCode() throws JDBCException
   {
     return configRsp.getTDCharSetCodeFromName(urlParams.getCharSet());
   }
   
   public int  getFetchSize()
   {
	   return fetchSize;
   }

   public int getCaseSensitive()
   {
	   return urlParams.getCaseSensitive();
   }

   public int getCompatDBS()
   {
	   return urlParams.getCompatDBS();
   }

   public int getCompatIsAutoInc()
   {
		   return urlParams.getCompatIsAutoInc();
   }

   public int getCompatIsCurrency()
   {
		   return urlParams.getCompatIsCurrency();
   }
   
   public int getCompatIsSigned()
   {
		   return urlParams.getCompatIsSigned();
   }

   public int getCompatIsSearch()
   {
		   return urlParams.getCompatIsSearch();
   }
   
   public String getCompatGetSchema()
   {
	    return urlParams.getCompatGetSchema();
   }
   
   public String getCompatGetTable()
   {
	    return urlParams.getCompatGetTable();
   }

	public String getlogmech()
	{
		return urlParams.getLogMech();
	}
	public String getlogdata()
	{
		return urlParams.getLogData();
	}

   public boolean  getEncryptData()
   {
		return urlParams.getEncryptData();
   }
		
   public int getCompatIsReadOnly()
   {
		   return urlParams.getCompatIsReadOnly();
   }
   
   public int getCompatIsWritable()
   {
		   return urlParams.getCompatIsWritable();
   }
   
   public int getCompatIsDefWrit()
   {
		   return urlParams.getCompatIsDefWrit();
   }
   
   public ConfigRspParcel getConfigResponse() {
       return configRsp;
   }

   public void setConfigResponse(ConfigRspParcel configRsp) {
       this.configRsp = configRsp;
   }
   
   public void setLogonSequenceNumberParcel(LogonSequenceNumberParcel logonSeqNumParcel) {
       this.logonSeqNumParcel = logonSeqNumParcel;
   }
   public void setAssignRspParcel(AssignRspParcel assignRsp){
       this.assignRsp = assignRsp;
       
   }

    public String getTeradataDatabaseVersion() {
        String releaseNumber;
        String versionNumber;
        if (configRsp.getTeradataDatabaseRelease() != null) {
        	releaseNumber = configRsp.getTeradataDatabaseRelease();
            versionNumber = configRsp.getTeradataDatabaseVersion();
        }
        else {
        	releaseNumber = assignRsp.getDBSRelease();
            versionNumber = assignRsp.getDBSVersion();
        }
    	
        // If the version starts with "0", prepend the first three characters of the release number
        if (versionNumber.startsWith("0"))
        	versionNumber = releaseNumber.substring(0, 3) + versionNumber;
        
        return "Teradata Database " + versionNumber;
    }
    
    public void setTransactionIsolation(int level) throws JDBCException, SQLException {
        String isolationLevel = null;
        switch (level) {
            case 2:   // read committed
            case 1:   // read uncommitted
            case 4:   // repeatable read
            case 8:   // serializable
                int mapLevel = getMappedTransactionLevel(level);
                switch (mapLevel) {
                    case 2:
                        isolationLevel ="RC";
                        break;
                    case 1:
                        isolationLevel = "RU";
                        break;
                    case 4:
                        isolationLevel = "RR";
                        break;
                    case 8:
                        isolationLevel = "SR";
                        break;
                }
                if (transactionIsolationLevel == 0)
                    transactionIsolationLevel = configRsp.getTransactionIsolationDefault();
                if (mapLevel == transactionIsolationLevel)
                    return;
                String cmd = "SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL " + isolationLevel;
                if (isAnsiMode())
                    cmd = cmd + ";COMMIT WORK" ;
                if (log.isDebugEnabled())
            		log.debug("Sending: " + cmd);
                Statement.executeSessionCommand(this, cmd, true);
                transactionIsolationLevel = mapLevel;
                break;
            default:
                throw ErrorFactory.makeDriverJDBCException("TJ396", level);
        }
    }

    public int getTransactionIsolation() {
        if (transactionIsolationLevel == 0)
            transactionIsolationLevel = configRsp.getTransactionIsolationDefault();
        return transactionIsolationLevel;
    }

    /**
     * Determines the best value for TRANSACTION ISOLATION level based on
     * the levels supported by the server.
     * @param requestedLevel - requested level that needs to be looked up
     * @return best match value for the parameter passed based on server supported values
     */
    private int getMappedTransactionLevel(int requestedLevel) {
        int transLevel;
        for (transLevel = requestedLevel; transLevel < 8; transLevel *= 2)
            if ((transLevel & configRsp.getSupportedTransactionIsolationLevels()) != 0)
                return transLevel;
        return 8;   // serializable
    }

	public boolean registerStatement(Statement st)
	{
		if (cleanUpStatementsStarted)
			return false;

		synchronized(this) {
			if (statementList == null)
				statementList = new Vector();

			if (!statementList.contains(st))
				statementList.addElement(st);
		}
		return true;
	}
   
   
	public void unregisterStatement(Statement st)
	{
		if (cleanUpStatementsStarted)
		 return;

		synchronized(this) {
			if (statementList == null)
				statementList = new Vector();
			statementList.removeElement(st);
		}
     }
   
   public void cleanUpStatements() throws SQLException
   {
   	synchronized(this) {
   		cleanUpStatementsStarted = true;
   		if (statementList != null) {
   			for (Enumeration e = statementList.elements(); e.hasMoreElements(); ) {
   				Statement st = (Statement)e.nextElement();
   				st.getState();
   				st.cancel();
   			}
   			for (Enumeration e = statementList.elements(); e.hasMoreElements(); ) {
   				Statement st = (Statement)e.nextElement();
   				st.close();
   			}
   			statementList = null;
   		 }
   	 }
	}
	public boolean isCleanUpStatementsStarted()
	{
		return cleanUpStatementsStarted;
	}
   
   
   
	public boolean isUTF_CredentialSupported()
	{
	   return UTF_CredentialSupported;
   }
   
	public void setUTF_CredentialSupported(boolean UTF_Credential)
	{
		UTF_CredentialSupported  = UTF_Credential;
   }
   
	public boolean isStatementInfoSupported()
   {
		return configRsp.isStatementInfoSupported() && urlParams.sipSupport();
	}
	
	public boolean getNeedNewPassword()
	{
	    return needNewPassword;
	}
	
	public void setNeedNewPassword(boolean flag)
	{
	    needNewPassword = flag;
	}
	
	public TeraLocalConnection getTeraLocalConnection()
	{
	    return connection;
	}
	
   public boolean isJavaSPDefaultConnection()
    {
    	return urlParams.isJavaSPDefaultConnection();
    }
    
    public boolean sessionIsAnsiMode() throws SQLException    {

        boolean sessionIsInAnsiMode = false;
        
        String sql = "help session";

        ResultSet rs = Statement.executeQuerySessionCommand(this, sql, false);
        try {
            if (rs.next()) {
                String tMode =  (String)rs.getObject(8);
                if ("ANSI".equals(tMode)) {
                	sessionIsInAnsiMode = true;
                }
                else { 
                	sessionIsInAnsiMode = false;
                }
            }
        } finally {
        	rs.close();
        }
        
        return sessionIsInAnsiMode;
    }
}

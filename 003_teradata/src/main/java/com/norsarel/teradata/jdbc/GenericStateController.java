package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Base for logon and logoff controllers. Holds the connection, its io and log, and one packet
 * reused by every state of a conversation.
 */
public abstract class GenericStateController
{

	/**
	 * Connection that uses this instance to send/receive data.
	 */
	
	protected GenericTeradataConnection genericTdatCon;
	
	/**
	 * One packet is created which is used over and over again during this
	 * conversation
	 */
	protected TDPacket packet;
	
    /**
     * the network connection
     */
    
    protected TDNetworkIOIF io;
       
    /**
     * Log used to send log messages.
     */
    
    protected Log log;
    
    /**
     * Constructor.
     * 
     * @param genericTdatCon connection that owns this instance
     * @throws JDBCException 
     */
    
    public GenericStateController(GenericTeradataConnection genericTdatCon) throws JDBCException 
    {
		this.genericTdatCon = genericTdatCon;
		// io and log are read once; the controller keeps these references for its lifetime.
		this.io = this.genericTdatCon.getIO();
		log = this.genericTdatCon.getLog();
	}
    
	protected abstract void run() throws SQLException;
	
	/**
	 * Retrieves one of the connection's packets and clears it.
	 * @return packet
	 */
	
	public TDPacket getPacket()
	{
		// A reused packet is cleared; otherwise one is taken from the connection. Either way
		// newLanHeader starts a fresh header.
		if (packet != null) {
			packet.clear();
		} else {
			packet = genericTdatCon.getPacket();
		}
		
		packet.newLanHeader();
		return packet;
	}

	/**
	 * Retrieves one of the connection's packets of the minimum specified size
	 * and clears it.
	 * @param minSize minimum size for packet
	 * @return packet
	 */
	
	public TDPacket getPacket(int minSize)
	{
		
		if (packet != null) {
			// A packet that is too small is given back before a larger one is requested, so the
			// controller holds at most one packet. Example: with capacity 4096, minSize 4096
			// reuses it and minSize 8192 replaces it.
			if (packet.getBuffer().capacity() >= minSize) {
				packet.clear();
			} else {
				genericTdatCon.returnPacket(packet);
				packet = genericTdatCon.getPacket(minSize);
			}
		} else {
			packet = genericTdatCon.getPacket(minSize);
		}

		packet.newLanHeader();
		return packet;
	}
	
	/**
	 * Returns connection that owns this instance.
	 * @return connection
	 */
	
	public GenericTeradataConnection getGenericTeradataConnection()
	{
		return genericTdatCon;
	}
	
	/**
	 * Returns the network object.
	 * @return network object
	 */
	
	public TDNetworkIOIF getNetworkIO()
	{
		return io;	
	}
}

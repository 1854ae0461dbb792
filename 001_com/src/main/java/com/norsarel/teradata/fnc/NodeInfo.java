/*
 * Builds the AMP-to-node layout once, at construction, from one of two sources. On a hybrid
 * server, the thread's FNC interface writes the data into its shared buffer at a returned offset,
 * read with getInt/getShort. Otherwise a wrapped call returns a byte array, decoded by hand as
 * little-endian. Both paths fill the parallel arrays NodeId and AMPId, where index i is one AMP
 * entry. A zero offset or a null reply throws Error, not an exception.
 */
package com.norsarel.teradata.fnc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class NodeInfo {
    
    private FNCSecInt fnc = null;
    private int NodeInfoOffset = 0;
	private int NumAMPNodes;
	private int NumAMPs;
	private int[] NodeId;
	private int[] AMPId;
	
	public NodeInfo() throws IOException, SQLException
	{
		if (JServer.on_hybrid) {
            // Get a FNC interface object
            this.fnc = ServerThread.getThreadFNCSecInt();
            if (Loader.debug) Loader.log("JServer.on_hybrid  = true");
        }
        else {
            fnc = null;
            if (Loader.debug) Loader.log("JServer.on_hybrid  = false");
        }
		
        if (fnc != null) {
        	NodeInfoOffset = this.fnc.FNC_TblGetNodeData_V();
        	if (NodeInfoOffset == 0)
        		throw new Error("NodeInfo.NodeInfo() was called in an invalid context.");
        	// Moves the shared buffer's position, so these reads assume nothing else is using that
        	// buffer while the constructor runs.
        	this.fnc.udf.Buffer.position(NodeInfoOffset);
        	NumAMPNodes = this.fnc.udf.Buffer.getInt();
        	NumAMPs = this.fnc.udf.Buffer.getInt();
        	NodeId = new int[NumAMPs];
        	AMPId = new int[NumAMPs];
        	
        	if (Loader.debug) Loader.log("JFNC_NodeInfo : NumAMPs=" + NumAMPs + ",NumAMPNodes=" + NumAMPNodes);
        	for (int count = 0; count < NumAMPs; count++) {
                NodeId[count] = this.fnc.udf.Buffer.getShort();
                AMPId[count] = this.fnc.udf.Buffer.getShort();
                if (Loader.debug) Loader.log("JFNC_NodeInfo : AMPId=" + AMPId[count] + ",NodeId=" + NodeId[count]);
            }
        }
        else {
			byte[] b = FNC_TblGetNodeData();
			if (b == null)
				throw new Error("NodeInfo.NodeInfo() was called in an invalid context.");
			// Little-endian 32-bit count, for example bytes 02 00 00 00 give 2.
			NumAMPNodes = ((b[0] & 0xFF) << 0) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24);
			
			NumAMPs = ((b[4] & 0xFF) << 0) + ((b[5] & 0xFF) << 8) + ((b[6] & 0xFF) << 16) + ((b[7] & 0xFF) << 24);
			
			if (Loader.debug) Loader.log("NumAMPs="+NumAMPs+",NumAMPNodes="+NumAMPNodes);
			
			NodeId = new int[NumAMPs];
			AMPId = new int[NumAMPs];
			// Entries start after the two 4-byte counts, so entry i is at byte 8+4i.
			int count = 8;
			// each entry is a little-endian 16-bit node id followed by a 16-bit AMP id
			for (int i=0; i<NumAMPs; i++)
			{
				// The high byte is not masked, so the value is signed, like getShort; bytes
				// 0x01,0xFF give 1 + (-1<<8) = -255.
				NodeId[i] = (b[count] & 0xFF) + (((int)b[count+1]) << 8);
				AMPId[i] = (b[count+2] & 0xFF) + (((int)b[count+3]) << 8);
				if (Loader.debug) Loader.log("b[count]="+b[count]+",b[count+1]="+b[count+1]);
				if (Loader.debug) Loader.log("AMPId="+AMPId[i]+",NodeId="+NodeId[i]);
				count += 4;
			}
        }
	}
	
	public int getNumAMPNodes()
	{
		return NumAMPNodes;
	}
	
	public int getNumAMPs()
	{
		return NumAMPs;
	}
	
	public int[] getNodeIds()
	{
		return NodeId;
	}
	
	public int[] getAMPIds()
	{
		return AMPId;
	}
	
	/**
	 * Sends a request holding only the opcode byte and casts the reply to byte[].
	 */
	protected byte[] FNC_TblGetNodeData() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Parcel outArgs = new Parcel(out);

		//first put in function opcode
		outArgs.putByte(new Integer(Parcel.FNC_OP.FNC_TblGetNodeData_OP.ordinal()).byteValue());

		byte[] arrayBuf = out.toByteArray();

		//wrap and send
		return (byte[])(new FNCcall().wrapper_FNC_function(arrayBuf));
		
	}
} // End of NodeInfo class.

package com.pribedex.fnc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * AMP-to-node map, read once in the constructor. The getters hand out the internal arrays.
 */
public class NodeInfo {

	private FNCSecInt fnc = null;
	private int NumAMPNodes = -1;
	private int NumAMPs = -1;
	private int NodeId[] = null;
	private int AMPId[] = null;
	private int NodeInfoOffset = 0;

	/**
	 * Gets data about all AMPs and nodes in the system Invoking this method in
	 * a different context causes an Error to be thrown.
	 * 
	 */
	public NodeInfo() throws IOException, SQLException {

		// Hybrid mode reads the thread's FNCSecInt buffer, and otherwise an FNC call is made. Both
		// sources have the same layout: two 32-bit counts, then one 16-bit node id and one 16-bit
		// AMP id per AMP.
		if (JServer.on_hybrid) {

			fnc = ServerThread.getThreadFNCSecInt();
			if (Loader.debug)
				Loader.log("JServer.on_hybrid  = true");
		} else {

			fnc = null;
			if (Loader.debug)
				Loader.log("JServer.on_hybrid  = false");
		}

		if (fnc != null) {

			NodeInfoOffset = fnc.FNC_TblGetNodeData_V();

			// An offset of 0 here, or a null array below, means node data is unavailable in this
			// context. This is raised as an Error, not an exception.
			if (NodeInfoOffset == 0) {

				throw new Error(
						"NodeInfo.NodeInfo() was called in an invalid context.");
			}

			fnc.udf.Buffer.position(NodeInfoOffset);
			NumAMPNodes = fnc.udf.Buffer.getInt();
			NumAMPs     = fnc.udf.Buffer.getInt();

			NodeId = new int[NumAMPs];
			AMPId = new int[NumAMPs];

			if (Loader.debug)
				Loader.log("JFNC_NodeInfo : NumAMPs=" + NumAMPs
						+ ",NumAMPNodes=" + NumAMPNodes);

			for (int count = 0; count < NumAMPs; count++) {

				NodeId[count] = fnc.udf.Buffer.getShort();
				AMPId[count] = fnc.udf.Buffer.getShort();

				if (Loader.debug)
					Loader.log("JFNC_NodeInfo : AMPId=" + AMPId[count]
							+ ",NodeId=" + NodeId[count]);
			}
		} else {

			byte[] b = FNC_TblGetNodeData();

			if (b == null) {

				throw new Error(
						"NodeInfo.NodeInfo() was called in an invalid context.");
			}

			// Assembled little-endian, so bytes 04 00 00 00 give 4.
			NumAMPNodes = ((b[0] & 0xFF) << 0) + ((b[1] & 0xFF) << 8)
					+ ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24);

			NumAMPs = ((b[4] & 0xFF) << 0) + ((b[5] & 0xFF) << 8)
					+ ((b[6] & 0xFF) << 16) + ((b[7] & 0xFF) << 24);

			if (Loader.debug)
				Loader.log("NumAMPs=" + NumAMPs + ",NumAMPNodes="
						+ NumAMPNodes);

			NodeId = new int[NumAMPs];
			AMPId = new int[NumAMPs];

			// Entries follow the two 4-byte counts and take 4 bytes each. Entry k starts at 8 +
			// 4k, so the third AMP starts at byte 16.
			int idx = 8; // start from 8 byte
			for (int count = 0; count < NumAMPs; count++) {
				// little-endian 16-bit values
				NodeId[count] = (b[idx] & 0xFF) + (b[idx + 1] << 8);
				AMPId[count] = (b[idx + 2] & 0xFF) + (b[idx + 3] << 8);

				if (Loader.debug) {
					Loader.log("b[count]=" + b[idx] + ",b[count+1]="
							+ b[idx + 1]);
					Loader.log("AMPId=" + AMPId[count] + ",NodeId="
							+ NodeId[count]);
				}
				idx += 4;
			}
		}
	}

	protected byte[] FNC_TblGetNodeData() throws IOException {

		Parcel parcel;
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		parcel = new Parcel(outstream);
		// The request is one opcode byte taken from the enum ordinal. Reordering FNC_OP changes
		// the byte that is sent.
		parcel.putByte(new Integer(
				Parcel.FNC_OP.FNC_TblGetNodeData_OP.ordinal()).byteValue());

		FNCcall fnccall = new FNCcall();
		return (byte[]) fnccall.wrapper_FNC_function(outstream.toByteArray());
	}

	/**
	 * Returns the number of AMP nodes in the system
	 * 
	 * @return the number of AMP nodes in the system
	 */
	public int getNumAMPNodes() {
		return NumAMPNodes;
	}

	/**
	 * Returns the number of AMPs in the system
	 * 
	 * @return the number of AMPs in the system
	 */
	public int getNumAMPs() {
		return NumAMPs;
	}

	/**
	 * Returns an array of NodeIds, one per AMP
	 * 
	 * @return an array of NodeIds, one per AMP
	 */
	public int[] getNodeIds() {
		return NodeId;
	}

	/**
	 * Returns an array of AMPIds, one per AMP
	 * 
	 * @return an array of AMPIds, one per AMP
	 */
	public int[] getAMPIds() {
		return AMPId;
	}

}

package com.pribedex.fnc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

    /**
     * Holds the node id, AMP id and lowest-AMP flag, all read once when the object is built. The
     * getters only return these stored values.
     */
    public class AMPInfo {
        private FNCSecInt fnc = null;
        
        private int     NodeId;
        private int     AmpId;
        private int     Lowest;

	
	/**
	 * Instantiate to provide AMP attributes.
	 *
	 * @throws IOException, SQLException
	 */
	public AMPInfo()
	throws IOException, SQLException

	{
            // On a hybrid server the values come from the thread's FNCSecInt. Otherwise they come
            // from a parcel call through FNC_AMPInfo().
            if (JServer.on_hybrid != false) {
                fnc = ServerThread.getThreadFNCSecInt();
                if(Loader.debug) Loader.log("JServer.on_hybrid  = true");
            } else {
                fnc = null;
                if(Loader.debug) Loader.log("JServer.on_hybrid  = false");
            }

            if(fnc != null) {
                int [] tmp = new int[3];
                // The call must return 1 and fill tmp with node id, AMP id and lowest flag, in
                // that order. Any other result throws Error, so no object exists with unset
                // fields.
                if (fnc.FNC_TblAMPInfo_V(tmp) == 1) {
                    NodeId   = tmp[0];
                    AmpId    = tmp[1];
                    Lowest   = tmp[2];
                } else {
                    throw new Error("AMPInfo.AMPInfo() was called in an invalid context.");
                }
            } else {
                byte [] InfoVec = FNC_AMPInfo();
                // A null reply means there is no AMP context. Otherwise the reply must hold at
                // least six bytes. Example: bytes 0x05,0x01 give 5 + (1 << 8) = 261.
                if (InfoVec != null)
                {
                    // each value is two bytes, low byte first
                    NodeId   = (InfoVec[0] & 0xFF) + ((InfoVec[1] & 0xFF) << 8);
                    AmpId    = (InfoVec[2] & 0xFF) + ((InfoVec[3] & 0xFF) << 8);
                    Lowest   = (InfoVec[4] & 0xFF) + ((InfoVec[5] & 0xFF) << 8);
                }
                else
                    throw new Error("AMPInfo.AMPInfo() was called in an invalid context.");
            }
		if (Loader.debug)
			Loader.log("AMPId=" + AmpId + ",NodeId=" + NodeId +
				",Lowest=" + Lowest);
	}

	/**
	 * Get the node id of the AMP on which the user function
	 * is executing.
	 *
	 * @return AMP node id
	 */
	public int getNodeId()
	{
		return NodeId;
	}

	/**
	 * Get the id of the AMP on which the user function
	 * is executing.
	 *
	 * @return AMP id
	 */
	public int getAMPId()
	{
		return AmpId;
	}

	/**
        * Is this AMP the lowest numbered in its node?
        *
        * @return true if this is the lowest AMP on its node.
        */
        public boolean lowestAMPOnNode() {
                // Lowest != 0 when this AMP is the lowest in the node
                if ( Lowest != 0 )
                        return true;
                else
                        return false;
        }

        /**
         * Sends a parcel holding only the one-byte operation code and returns the raw reply. The
         * code is the enum ordinal, so reordering FNC_OP changes the byte that is sent.
         */
        protected byte [] FNC_AMPInfo() throws IOException
        {

                FNCcall fncobj;
                ByteArrayOutputStream oBaos = new ByteArrayOutputStream();
                Parcel p = new Parcel(oBaos);

                // put operation code
                p.putByte(
                   new Integer(Parcel.FNC_OP.FNC_AMPInfo_OP.ordinal()).byteValue()
                );

                fncobj = new FNCcall();
                byte[] tmpparcel = (byte[])fncobj.wrapper_FNC_function(
                   oBaos.toByteArray()
                );

                return(tmpparcel);
        }


}

/*
 * Reads three per-AMP values (node id, AMP id and a lowest-AMP-on-node flag) once at construction
 * and serves them through getters. On a hybrid server it asks the thread's FNCSecInt to fill an
 * int array with them. Otherwise FNC_AMPInfo sends a one-byte opcode parcel through FNCcall and
 * the reply bytes are decoded. Both paths throw Error when the call reports no result, so a
 * constructed object always holds values.
 */
package com.norsarel.teradata.fnc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class AMPInfo {
    private int NodeId;
    private int AmpId;
    private int Lowest;
    private FNCSecInt fnc = null;

    public AMPInfo() throws IOException,SQLException {
        int errcode;

        // get the thread local FNCSecInt object
        if(JServer.on_hybrid)
        {
            // The thread-local FNCSecInt is fetched only in hybrid mode; if it comes back null,
            // the parcel path below is used instead.
            fnc = ServerThread.getThreadFNCSecInt();
            if (Loader.debug) Loader.log("JServer.on_hybrid  = true");
        }
        else
        {
            fnc = null;
            if (Loader.debug) Loader.log("JServer.on_hybrid  = false");
        }

        if (fnc != null) {
            int[] gbuf=new int[3];
            errcode = fnc.FNC_TblAMPInfo_V(gbuf);
            // A return code other than 1 means the three values were not filled in.
            if (errcode != 1) {
                throw new Error("AMPInfo.AMPInfo() was called in an invalid context.");
            }

            NodeId = gbuf[0];
            AmpId  = gbuf[1];
            Lowest = gbuf[2];

        } else {
            byte [] byteres = FNC_AMPInfo();
            if (byteres == null) {
                throw new Error("AMPInfo.AMPInfo() was called in an invalid context.");
            }

            // little-endian 16-bit values
            NodeId = ((int)byteres[0] & 0xFF) + (((int)byteres[1] & 0xFF) << 8);
            // Each pair is low byte then high byte, masked against sign extension: bytes 0x2C,0x01
            // give 44 + 256 = 300.
            AmpId  = ((int)byteres[2] & 0xFF) + (((int)byteres[3] & 0xFF) << 8);
            Lowest = ((int)byteres[4] & 0xFF) + (((int)byteres[5] & 0xFF) << 8);
        }
        if (Loader.debug) Loader.log("AMPId=" + AmpId + ",NodeId=" + NodeId + ",Lowest=" + Lowest);

    }

    public int getNodeId() {
        return NodeId;
    }

    public int getAMPId() {
        return AmpId;
    }

    /**
     * Any nonzero flag counts as true.
     */
    public boolean lowestAMPOnNode() {
        if (Lowest != 0) {
            return true;
        } else {
            return false;
        }
    }

    protected byte[] FNC_AMPInfo() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Parcel p_out = new Parcel(bytes);

        // The request body is just the ordinal of FNC_AMPInfo_OP written as one byte.
        p_out.putByte((new Integer(Parcel.FNC_OP.FNC_AMPInfo_OP.ordinal())).byteValue());
        byte pmsg[] = bytes.toByteArray();

        FNCcall fnccall = new FNCcall();
        byte[] byteresponse
            = (byte[])fnccall.wrapper_FNC_function(pmsg);
        return byteresponse;
    }
}

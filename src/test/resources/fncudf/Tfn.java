package fncudf;

import java.sql.SQLException;

import com.norsarel.teradata.fnc.AMPInfo;
import com.norsarel.teradata.fnc.NodeInfo;
import com.norsarel.teradata.fnc.Tbl;

/** Table functions of the test jar, one row per TBL_BUILD call. */
public class Tfn {
	private static int next;

	/** One row "node:amp:lowest:amps:nodes" of the AMP running the function. */
	public static void amp(int x, String[] info) throws Exception {
		int[] phase = new int[1];
		new Tbl().getPhase(phase);
		if (phase[0] == Tbl.TBL_INIT)
			next = 0;
		if (phase[0] != Tbl.TBL_BUILD)
			return;
		if (next++ > 0)
			throw new SQLException("no more rows", "02000");
		AMPInfo a = new AMPInfo();
		NodeInfo n = new NodeInfo();
		info[0] = a.getNodeId() + ":" + a.getAMPId() + ":" + a.lowestAMPOnNode() + ":" + n.getNumAMPs() + ":"
				+ n.getNumAMPNodes();
	}

	/** The squares 1..n. */
	public static void squares(int n, Integer[] square) throws Exception {
		int[] phase = new int[1];
		new Tbl().getPhase(phase);
		switch (phase[0]) {
		case Tbl.TBL_INIT:
			next = 1;
			break;
		case Tbl.TBL_BUILD:
			if (next > n)
				throw new SQLException("no more rows", "02000");
			square[0] = next * next;
			next++;
			break;
		default:
			break;
		}
	}
}

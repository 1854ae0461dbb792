package fncudf;

import java.sql.Blob;
import java.sql.Clob;

import com.norsarel.teradata.fnc.DbsInfo;
import com.norsarel.teradata.fnc.QueryBand;

/** Routines of the test jar that use the services of the node. */
public class Svc {
	/** "user/session/host/request". */
	public static String session(int x) {
		return DbsInfo.getUserName() + "/" + DbsInfo.getSessionNo() + "/" + DbsInfo.getHost() + "/"
				+ DbsInfo.getRequestNo();
	}

	/** Writes s to the trace and returns the query band value of name and the whole band. */
	public static String band(String name) {
		DbsInfo.traceWrite("tracing " + name);
		QueryBand qb = new QueryBand();
		return qb.getQueryBandValue(QueryBand.QB_SESSION, name) + "|" + qb.getQueryBand();
	}

	/** "number of pairs|the pairs" of the query band, the pairs in name order. */
	public static String pairs(int x) {
		QueryBand qb = new QueryBand();
		return qb.getQueryBandNumPairs(QueryBand.QB_FIRST) + "|"
				+ new java.util.TreeMap<Object, Object>(qb.getQueryBandPairs(QueryBand.QB_FIRST, new int[1]));
	}

	/** Reads the blob, appends its bytes reversed; returns "length:first byte:last byte". */
	public static String blob(Blob b) throws Exception {
		long len = b.length();
		byte[] d = b.getBytes(1, (int) len);
		byte[] r = new byte[d.length];
		for (int i = 0; i < d.length; i++)
			r[i] = d[d.length - 1 - i];
		b.setBytes(len + 1, r);
		return len + ":" + d[0] + ":" + d[d.length - 1];
	}

	/** Reads the clob and appends "!"; returns "length:text". */
	public static String clob(Clob c) throws Exception {
		long len = c.length();
		String s = c.getSubString(1, (int) len);
		c.setString(len + 1, "!");
		return len + ":" + s;
	}

	/**
	 * Reads the lobs again: "bytes skipped to the end of the blob:clob text:the text read again
	 * after free:position of "lo"".
	 */
	public static String reread(Blob b, Clob c) throws Exception {
		long skipped = b.getBinaryStream().skip(Long.MAX_VALUE);
		String s = c.getSubString(1, (int) c.length());
		c.free();
		return skipped + ":" + s + ":" + c.getSubString(1, (int) c.length()) + ":" + c.position("lo", 1);
	}
}

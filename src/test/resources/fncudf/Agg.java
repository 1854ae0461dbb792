package fncudf;

import com.norsarel.teradata.fnc.Context;
import com.norsarel.teradata.fnc.Phase;

/** Aggregate of the test jar: sum and count of a group, returns sum * 100 + count. */
public class Agg {
	public static Integer sumCount(Phase phase, Context[] ctx, int x) throws Exception {
		switch (phase.getPhase()) {
		case Phase.AGR_INIT:
			ctx[0].initCtx(new long[2]);
			ctx[0].setObject(1, new long[] { x, 1 });
			return null;
		case Phase.AGR_DETAIL: {
			long[] s = (long[]) ctx[0].getObject(1);
			s[0] += x;
			s[1]++;
			ctx[0].setObject(1, s);
			return null;
		}
		case Phase.AGR_FINAL: {
			long[] s = (long[]) ctx[0].getObject(1);
			return (int) (s[0] * 100 + s[1]);
		}
		default:
			return null;
		}
	}
}

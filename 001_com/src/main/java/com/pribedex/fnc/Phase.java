/*
 * Holds one aggregation phase code given at construction; the AGR_ constants name codes 1 through
 * 5.
 */
package com.pribedex.fnc;

public class Phase {
	private int Phase = -1;

	public static final int AGR_INIT = 1;
	public static final int AGR_DETAIL = 2;
	public static final int AGR_COMBINE = 3;
	public static final int AGR_FINAL = 4;
	public static final int AGR_NODATA = 5;

	Phase(int p) {
		Phase = p;
	}

	public int getPhase() {
		return Phase;
	}
}

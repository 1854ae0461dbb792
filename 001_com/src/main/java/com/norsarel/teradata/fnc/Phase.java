/*
 * Holds one aggregate phase number, which only package code can construct; the constants number
 * phases 1 to 5.
 */
package com.norsarel.teradata.fnc;

public class Phase {
	Phase(int phase)
	{
		Phase = phase;
	}
	public int getPhase()
	{
		return Phase;
	}
	private int Phase = -1;
	public final static int AGR_INIT = 1;
	public final static int AGR_DETAIL = 2;
	public final static int AGR_COMBINE = 3;
	public final static int AGR_FINAL = 4;
	public final static int AGR_NODATA = 5;
}

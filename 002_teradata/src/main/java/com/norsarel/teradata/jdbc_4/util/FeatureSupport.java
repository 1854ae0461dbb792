package com.norsarel.teradata.jdbc_4.util;

import java.util.HashSet;

/**
 * The driver changes that are switched on, by their change number. ColumnProperties asks for
 * DR63489 (a character column with a date, time or timestamp format is reported as that type).
 */
public class FeatureSupport {

	private static final HashSet supported = new HashSet();

	static {
		supported.add("DR63489");
	}

	public static boolean featureSupported(String feature) {
		return supported.contains(feature);
	}
}

package com.norsarel.teradata.jdbc_4.util;

import java.util.HashMap;

/**
 * Maps the session character set names of the CHARSET URL parameter (as URLParameters.setCharSet
 * stores them) to the Java encodings used for the session's strings. An unknown name maps to null.
 */
public class CharSetNames {

	private final HashMap names = new HashMap();

	public CharSetNames() {
		names.put("ASCII", "ASCII");
		names.put("LATIN1_0A", "ISO8859_1");
		names.put("LATIN9_0A", "ISO8859_15");
		names.put("LATIN1252_0A", "Cp1252");
		names.put("UTF8", "UTF8");
		names.put("UTF16", "UnicodeBigUnmarked");
		names.put("KANJISJIS_0S", "MS932");
		names.put("KANJIEUC_0U", "EUC_JP");
		names.put("KUSERDEFINED_0S", "MS932");
		names.put("KUSERDEFINED_0U", "EUC_JP");
		names.put("EBCDIC037_0E", "Cp037");
		names.put("EBCDIC273_0E", "Cp273");
		names.put("EBCDIC277_0E", "Cp277");
		names.put("KATAKANAEBCDIC", "Cp930");
		names.put("KANJIEBCDIC5026_0I", "Cp930");
		names.put("KANJIEBCDIC5035_0I", "Cp939");
		names.put("HANGULEBCDIC933_1II", "Cp933");
		names.put("HANGULKSC5601_2R4", "MS949");
		names.put("SCHEBCDIC935_2IJ", "Cp935");
		names.put("SCHGB2312_1T0", "EUC_CN");
		names.put("TCHBIG5_1R0", "Big5");
		names.put("TCHEBCDIC937_3IB", "Cp937");
	}

	/** The Java encoding of a session character set name, ignoring case; null when unknown. */
	public String getMappedName(String charSetName) {
		if (charSetName == null)
			return null;
		return (String) names.get(charSetName.toUpperCase());
	}
}

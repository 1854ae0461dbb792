package com.norsarel.teradata.jdbc_4.util;

import java.util.HashMap;

/**
 * ColumnDisplaySizes is used to determine the maximum number of characters for
 * CHAR and VARCHAR columns based on the java charset encoding and the Teradata
 * type (latin, unicode, kanjisjis, kanji, graphic).
 * <p>
 * For each pairing of a java charset category and a teradata character type the
 * first index contains the number of bytes per character and the second index
 * contains the preamble size.
 */
public class ColumnDisplaySizes {

    /**
     * The Constant SINGLE_BYTE.
     */
    private static final Integer SINGLE_BYTE = new Integer(1);
    /**
     * The Constant MULTI_BYTE_UTF8.
     */
    private static final Integer MULTI_BYTE_UTF8 = new Integer(2);
    /**
     * The Constant MULTI_BYTE_UTF16.
     */
    private static final Integer MULTI_BYTE_UTF16 = new Integer(3);
    /**
     * The Constant MULTI_BYTE1.
     */
    private static final Integer MULTI_BYTE1 = new Integer(4);

    /**
     * The Constant MULTI_BYTE2.
     */
    private static final Integer MULTI_BYTE2 = new Integer(5);

    /**
     * The Constant UNKNOWN.
     */
    private static final int UNKNOWN = 0;
    /**
     * The Constant LATIN.
     */
    private static final int LATIN = 1;
    /**
     * The Constant UNICODE.
     */
    private static final int UNICODE = 2;
    /**
     * The Constant KANJI_SJIS.
     */
    private static final int KANJI_SJIS = 3;
    /**
     * The Constant GRAPHIC.
     */
    private static final int GRAPHIC = 4;

    /**
     * The Constant KANJI.
     */
    private static final int KANJI = 5;

    /**
     * The Constant tdCharTypeAdjustments.
     */
    private static final HashMap tdCharTypeAdjustments = new HashMap();

    /**
     * The Constant javaCharsetNameToCategory.
     */
    private static final HashMap javaCharsetNameToCategory =
            new HashMap();

    /**
     * The Constant SEP.
     */
    private static final String SEP = "_";


    static {
        // Names must match exactly as passed in. The lookup does no normalising, so an alias such
        // as "UTF-8" or "utf8" finds no entry and is rejected with TJ495.
        javaCharsetNameToCategory.put("ASCII", SINGLE_BYTE);
        javaCharsetNameToCategory.put("ISO8859_1", SINGLE_BYTE);
        javaCharsetNameToCategory.put("ISO8859_15_FDIS", SINGLE_BYTE);
        javaCharsetNameToCategory.put("Cp037", SINGLE_BYTE);
        javaCharsetNameToCategory.put("Cp1252", SINGLE_BYTE);
        javaCharsetNameToCategory.put("Cp273", SINGLE_BYTE);
        javaCharsetNameToCategory.put("Cp277", SINGLE_BYTE);
        javaCharsetNameToCategory.put("UTF8", MULTI_BYTE_UTF8);
        javaCharsetNameToCategory.put("UnicodeBigUnmarked", MULTI_BYTE_UTF16);
        // MULTI_BYTE1
        javaCharsetNameToCategory.put("MS932", MULTI_BYTE1);
        javaCharsetNameToCategory.put("MS949", MULTI_BYTE1);
        javaCharsetNameToCategory.put("EUC_CN", MULTI_BYTE1);
        javaCharsetNameToCategory.put("BIG5", MULTI_BYTE1);
        javaCharsetNameToCategory.put("EUC_JP", MULTI_BYTE1);
        // MULTI_BYTE2
        javaCharsetNameToCategory.put("Cp933", MULTI_BYTE2);
        javaCharsetNameToCategory.put("Cp935", MULTI_BYTE2);
        javaCharsetNameToCategory.put("Cp937", MULTI_BYTE2);
        javaCharsetNameToCategory.put("Cp930", MULTI_BYTE2);
        javaCharsetNameToCategory.put("Cp939", MULTI_BYTE2);

        // key: <java charset category>_<teradata character type>, value: {bytes per character, preamble size}
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + LATIN, new int[]{1, 0});
        // Keys are the category's decimal string, then SEP, then the type number, built the same
        // way getCharDisplaySize builds them. This row is "2_1".
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + LATIN, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + LATIN, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + LATIN, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + LATIN, new int[]{1, 0});
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + UNICODE, new int[]{1, 0});
        // UTF8 against UNICODE allows 3 bytes per character, so a 300-byte column shows as 300 / 3
        // = 100 characters.
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + UNICODE, new int[]{3, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + UNICODE, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + UNICODE, new int[]{2, 0});
        // This is the only row with a preamble. 2 bytes are taken off before dividing, so 202
        // bytes give (202 - 2) / 2 = 100 characters.
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + UNICODE, new int[]{2, 2});
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + KANJI_SJIS, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + KANJI_SJIS, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + KANJI_SJIS, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + KANJI_SJIS, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + KANJI_SJIS, new int[]{1, 0});
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + GRAPHIC, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + GRAPHIC, new int[]{3, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + GRAPHIC, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + GRAPHIC, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + GRAPHIC, new int[]{2, 0});
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + KANJI, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + KANJI, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + KANJI, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + KANJI, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + KANJI, new int[]{1, 0});
        // In every category, the UNKNOWN (0) rows use the same bytes per character as KANJI_SJIS
        // and KANJI, with no preamble.
        tdCharTypeAdjustments.put(SINGLE_BYTE.toString() + SEP + UNKNOWN, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF8.toString() + SEP + UNKNOWN, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE_UTF16.toString() + SEP + UNKNOWN, new int[]{2, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE1.toString() + SEP + UNKNOWN, new int[]{1, 0});
        tdCharTypeAdjustments.put(MULTI_BYTE2.toString() + SEP + UNKNOWN, new int[]{1, 0});
    }

    /*
      * Given a max bytes, a Java Charset Name and a teradata character type,
      * a number of characters is returned (0 for a negative character type).
      *
      * @param byteLength -
      *            a maximum number of bytes used to store the character data.
      * @param charsetName -
      *            the java character set encoding.
      * @param charType -
      *            teradata character set.
      * @return the char display size
      * @throws JDBCException the jDBC exception
      */
    public static int getCharDisplaySize(int byteLength, String charsetName, int charType) throws JDBCException {
        int charLength = 0;
        // A negative type returns 0 before the charset is looked up, so an unknown charset name
        // raises no exception in that case. A non-negative type must be 0 to 5, the only values
        // that have rows.
        if (charType > -1) {
            String key = getJavaCharSetCategory(charsetName) + SEP + charType;
            int[] charByteSizeAndPreamble = (int[]) tdCharTypeAdjustments.get(key);
            // Integer division truncates, so 301 bytes at 3 bytes per character gives 100, not
            // 100.33.
            charLength = (byteLength - charByteSizeAndPreamble[1]) / charByteSizeAndPreamble[0];
        }
        return charLength;
    }

    /**
     * Gets the java char set category.
     *
     * @param charsetName the charset name
     * @return the java char set category
     * @throws JDBCException the jDBC exception
     */
    private static Integer getJavaCharSetCategory(String charsetName) throws JDBCException {
        // HashMap allows a null key, so a null name also misses here and ends in TJ495.
        Integer category = (Integer) javaCharsetNameToCategory.get(charsetName);
        if (category == null) {
            throw ErrorFactory.makeDriverJDBCException("TJ495", charsetName);
        }
        return category;
    }

}

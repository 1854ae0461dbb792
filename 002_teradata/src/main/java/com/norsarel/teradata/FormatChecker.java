/*
 * Sorts a FORMAT phrase into date, time, timestamp or other by searching it, case-insensitively,
 * for year, day, month, hour, minute and second letter pairs.
 */
package com.norsarel.teradata;

/**
 * Classifies a database FORMAT phrase: 2 = TIME, 3 = TIMESTAMP, 4 = DATE, 1 = anything else.
 */
public class FormatChecker
{
	public static final int OTHER = 1;
	public static final int TIME = 2;
	public static final int TIMESTAMP = 3;
	public static final int DATE = 4;

	public static int getFormatType(String format)
	{
		if (format == null)
			return OTHER;
		String f = format.toUpperCase();
		// && binds tighter than ||, so MM counts as a month only when no HH is present: "HH:MM"
		// gives TIME, "YYYY-MM-DD" gives DATE.
		boolean hasDate = f.indexOf("YY") >= 0 || f.indexOf("DD") >= 0 || f.indexOf("MMM") >= 0
				|| f.indexOf("MM") >= 0 && f.indexOf("HH") < 0;
		boolean hasTime = f.indexOf("HH") >= 0 || f.indexOf("MI") >= 0 || f.indexOf("SS") >= 0;
		if (hasDate && hasTime)
			return TIMESTAMP;
		if (hasTime)
			return TIME;
		if (hasDate)
			return DATE;
		return OTHER;
	}
}

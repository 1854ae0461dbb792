/*
 * Builds java.sql.Time values for 1970-01-01 in UTC from an hour, a minute and a seconds argument
 * counted in microseconds. getSqlTime sets the JVM-wide default zone to UTC, and timeCalc turns
 * the fields into epoch milliseconds for a plain java.sql.Time.
 */
package com.pribedex.fnc;

import java.util.Calendar;
import java.util.TimeZone;

public class Time extends java.sql.Time {
	private static final long serialVersionUID = 1L;

	private static long timeCalc(int hour, int minutes, int secs) {

		Calendar cal = Calendar.getInstance();
		// secs holds microseconds: for 12345678, seconds is 12 and ms is 345, and the last 678
		// microseconds are dropped.
		int seconds = secs / 1000000;
		if (Loader.debug) {
			Loader.log("timeCalc secs = (" + seconds + ")");
		}
		int ms = ((secs  - (seconds * 1000000)) / 1000);	
		if (Loader.debug) {
			Loader.log("timeCalc milli = (" + ms + ")");
		}

		// The date is 1970-01-01, so only the time-of-day fields come from the arguments.
		cal.set(1970, Calendar.JANUARY, 1, hour, minutes, seconds);
		if (Loader.debug) {
			Loader.log("timeCalc hour/min/sec = (" + cal.getTime().getTime() + ")");
		}
		// This is needed because Calendar.getInstance starts from the current instant, and the
		// six-field set keeps its milliseconds.
		cal.set(Calendar.MILLISECOND, ms);
		if (Loader.debug) {
			Loader.log("timeCalc total = (" + cal.getTime().getTime() + ")");
		}
		return cal.getTime().getTime(); // time in milli-seconds
	}

	protected static java.sql.Time getSqlTime(int hour, int minutes, int secs,
			short addYear, short addMonth) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		TimeZone.setDefault(tz);
		if (Loader.debug)
		{
			Loader.log("Inialize time ");
			Loader.log("hour = (" + hour + ")");
			Loader.log("minutes = (" + minutes + ")");
			Loader.log("seconds = (" + secs + ")");
		}

		return new java.sql.Time(timeCalc(hour, minutes, secs));
	}

	public Time(long millisec) {
		super(millisec);
		if (Loader.debug)
			Loader.log("Time Init " + millisec);
	}

}

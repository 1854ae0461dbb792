/*
 * Builds java.sql.Timestamp values in UTC from date and time fields, keeping microsecond
 * precision. getSqlTimestamp sets the JVM-wide default zone to UTC and calls timeCalc for the
 * epoch milliseconds. It then reads the static nanos that timeCalc left behind to set the
 * fraction. Because the method is synchronized, no other call can overwrite nanos between those
 * two steps.
 */
package com.pribedex.fnc;

import java.util.Calendar;
import java.util.TimeZone;

public class Timestamp extends java.sql.Timestamp {
	private static final long serialVersionUID = 1L;
	private static int nanos = 0; 

	private static long timeCalc(int year, int month, int day, int hour, int minutes, int secs) {
		
		Calendar cal = Calendar.getInstance();
		int seconds = secs / 1000000;
		if (Loader.debug){
		    Loader.log("timeCalc secs = (" + seconds + ")");
		}
		int ms = ((secs  - (seconds * 1000000)) / 1000);	
		if (Loader.debug){
		   Loader.log("timeCalc milli = (" + ms + ")");
		}
		 
		// month is taken as 1 to 12 and shifted to Calendar's 0-based months.
		cal.set(year, month-1, day, hour, minutes, seconds); 
		cal.set(Calendar.MILLISECOND, ms); 
		if (Loader.debug){
			Loader.log("timeCalc total = (" + cal.getTime().getTime() + ")");
		}
		
		// These are the microseconds past the whole second: for secs 5123456, seconds is 5, ms is
		// 123 and nanos becomes 123456.
		nanos = (secs - 1000000*seconds); 
		if (Loader.debug)
			Loader.log("timeCalc nanos (" + nanos + ")=(" + secs + ")-(" + 
					   (1000000*seconds) + ")-("+(1000*ms)+")"); 
		return cal.getTime().getTime();
	}

	protected static synchronized java.sql.Timestamp getSqlTimestamp(int year, int month, int day, int hour,
			int minutes, int secs, short addYear, short addMonth) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		TimeZone.setDefault(tz);		
		if (Loader.debug) {
			Loader.log("Init Timestamp() Year = (" + year + ")");
			Loader.log("month = (" + month + ")");
			Loader.log("day = (" + day + ")");
			Loader.log("hour = (" + hour + ")");
			Loader.log("minute = (" + minutes + ")");
			Loader.log("seconds = (" + secs + ")");
		}
		java.sql.Timestamp ts = 
		             new java.sql.Timestamp(timeCalc(year, month, day, hour, minutes, secs));
		
		
		// Turns microseconds into nanoseconds (123456 becomes 123456000), which replaces the
		// fraction set from ms.
		ts.setNanos (nanos*1000) ;	
		if (Loader.debug)
			Loader.log("TS init = (" + secs + ")");
		return ts;		

	}

	public Timestamp(long millisec) {
		super(millisec);	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(super.getTime());
		    if (Loader.debug)
			Loader.log("Timestamp(time) milli = (" + cal.get(Calendar.MILLISECOND) + ")");
	}

}

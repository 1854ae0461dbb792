/*
 * Builds java.sql.Timestamp values with microsecond precision from date parts and a microsecond
 * seconds count, read as UTC. timeCalc computes the millisecond instant and leaves the microsecond
 * remainder in the shared static nanos, which getSqlTimestamp then reads. The synchronized
 * getSqlTimestamp keeps that write and read paired between threads.
 */
package com.norsarel.teradata.fnc;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * Timestamp is an extension of java.sql.Timestamp  so that time/timestamp column values will account for microseconds
 */

public class Timestamp extends java.sql.Timestamp
{
    private static final long serialVersionUID = 1L;
    private static int nanos = 0;

    private static long timeCalc(int year, int month, int day, int hour, int minute, int seconds)
    {
        
        Calendar cal = Calendar.getInstance();
        // seconds are given in microseconds; split into whole seconds and milliseconds
        int secs = (seconds / 1000000);
        if(Loader.debug)
            Loader.log("timeCalc secs = (" + secs + ")");
        int milli = ( seconds - (secs * 1000000) ) / 1000;
        if(Loader.debug)
            Loader.log("timeCalc milli = (" + milli + ")");
        // month is taken as 1-based and shifted to Calendar's 0-based months, so month 3 becomes
        // Calendar.MARCH (2).
        cal.set(year, month-1, day, hour, minute, secs);
        cal.set(Calendar.MILLISECOND, milli);
        if(Loader.debug)
            Loader.log("timeCalc total = (" + cal.getTime().getTime() + ")");
        // Holds the sub-second part in microseconds, e.g. 123456 for seconds 45123456.
        nanos = ( seconds - (secs * 1000000) );
        if(Loader.debug)
            Loader.log("timeCalc nanos (" + nanos + ")=("+seconds + ")-("+(secs * 1000000)+")-("+ ((milli * 1000))+")" );
        return cal.getTime().getTime();
    }
    
    protected static synchronized java.sql.Timestamp getSqlTimestamp(int year, int month, int day, int hour, int minute, int seconds, short padding, short usec) 
    {
        // This changes the default zone for the whole JVM, so every later Calendar.getInstance
        // without an explicit zone also works in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        
        if(Loader.debug)
        {
            Loader.log("Init Timestamp() Year = (" + year + ")");
            Loader.log("month = (" + month + ")");
            Loader.log("day = (" + day + ")");
            Loader.log("hour = (" + hour + ")");
            Loader.log("minute = (" + minute + ")");
            Loader.log("seconds = (" + seconds + ")");
        }
        // timeCalc must run before nanos is read. setNanos then replaces the whole fractional
        // second, so 123456 microseconds become 123456000 nanoseconds and override the Calendar's
        // millisecond part.
        java.sql.Timestamp ts = new java.sql.Timestamp( timeCalc( year, month, day, hour, minute, seconds) );
        
        // microsecond remainder computed by timeCalc
        ts.setNanos( nanos * 1000 );
        if( Loader.debug)
            Loader.log("TS init = (" + seconds + ")");
        return ts;
    }
    
    /**
     * Constructor for object creation
     * 
     */
    public Timestamp(long time)
    {
        super( time );
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.getTime());
        if( Loader.debug )
            Loader.log("Timestamp(time) milli = (" + cal.get(Calendar.MILLISECOND) + ")");
    }
}

/*
 * Builds java.sql.Time values from hour, minute and a seconds count given in microseconds,
 * anchored on 1 January 1970. getSqlTime switches the JVM default zone to UTC before timeCalc
 * reads a Calendar, so the fields are taken as UTC.
 */
package com.norsarel.teradata.fnc;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time is an extension of java.sql.Time
 */

public class Time extends java.sql.Time 
{
    private static final long serialVersionUID = 1L;

    private static long timeCalc(int hour, int minute, int seconds)
    {
        
        Calendar cal = Calendar.getInstance();
        // seconds are given in microseconds; split into whole seconds and milliseconds
        int secs = (seconds / 1000000);
        if(Loader.debug)
            Loader.log("timeCalc secs = (" + secs + ")");
        // For example, seconds 45123456 gives secs 45 and milli (45123456 - 45000000) / 1000 =
        // 123, and the sub-millisecond rest is dropped.
        int milli = ( seconds - (secs * 1000000) ) / 1000;
        if(Loader.debug)
            Loader.log("timeCalc milli = (" + milli + ")");
        cal.set(1970, Calendar.JANUARY, 1, hour, minute, secs);
        if(Loader.debug)
            Loader.log("timeCalc hour/min/sec = (" + cal.getTime().getTime() + ")");
        // Calendar.getInstance carries the current instant's milliseconds, and set(...) above does
        // not clear them, so the millisecond field has to be overwritten here.
        cal.set(Calendar.MILLISECOND, milli);
        if(Loader.debug)
            Loader.log("timeCalc total = (" + cal.getTime().getTime() + ")");
        return cal.getTime().getTime();
    }
    
    protected static java.sql.Time getSqlTime(int hour, int minute, int seconds, short padding, short usec) 
    {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        
        if(Loader.debug)
        {
            Loader.log("Inialize time ");
            Loader.log("hour = (" + hour + ")");
            Loader.log("minutes = (" + minute + ")");
            Loader.log("seconds = (" + seconds + ")");
        }
        return new java.sql.Time( timeCalc( hour, minute, seconds) );
    }
    
    /**
     * Constructor for object creation
     * 
     */
    public Time(long time)
    {
        super( time );
        if( Loader.debug )
            Loader.log("Time Init " + time);
    }
}

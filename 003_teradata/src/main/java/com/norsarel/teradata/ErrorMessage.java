package com.norsarel.teradata;

import java.util.Locale;
import java.util.ResourceBundle;

/** This class is used to substitute variable value in error message. 
*/

public class ErrorMessage
{

	/**
	 * Stays null when the bundle cannot be loaded; the failure is only printed, so later getString
	 * calls would throw a NullPointerException.
	 */
	public static ResourceBundle messages;

	static {

		try {
					
			messages=ResourceBundle.getBundle("com.norsarel.teradata.resource.Messages", Locale.getDefault());
		}
		catch( Exception exc) {
	
			exc.printStackTrace();
		}
	}
    /**
     * Only the first "%1" is replaced, and a null par1 is inserted as the text "null".
     */
    public static String Format1(String stdmsg,String par1)
    {// substitute %1 with value of par1
        int i;
		String par2 =par1;
        i = stdmsg.indexOf("%1");
        if(i != -1)
            return stdmsg.substring(0, i) + par1 + stdmsg.substring(i + 2, stdmsg.length());
        else
            return stdmsg;
    }

    public static String Format1(String stdmsg, int par1)
    {
        int i;
		String par2="1";
        i = stdmsg.indexOf("%1");
        if(i != -1)
            return stdmsg.substring(0, i) + par1 + stdmsg.substring(i + 2, stdmsg.length());
        else
            return stdmsg;
    }
	
	/**
	 * Exactly two characters are cut at the marker, so postfix must be two characters long, as
	 * "%1" to "%5" are.
	 */
	public static String Format1(String stdmsg,String par1,String postfix)
    {
        int i;
		String par2=par1;
        i = stdmsg.indexOf(postfix);
        if(i != -1)
            return stdmsg.substring(0, i) + par1 + stdmsg.substring(i + 2, stdmsg.length());
        else
            return stdmsg;
    }

    public static String Format1(String stdmsg, int par1,String postfix)
    {
        int i;
		String par2="1";
        i = stdmsg.indexOf(postfix);
        if(i != -1)
            return stdmsg.substring(0, i) + par1 + stdmsg.substring(i + 2, stdmsg.length());
        else
            return stdmsg;
    }

	
    /**
     * Markers are filled one at a time from %1 upward, and each pass also scans text inserted
     * before it. With par1 "%2" and par2 "x", "a %1 b %2" becomes "a x b %2".
     */
    public static String Format5(String stdmsg, String par1, String par2, String par3, String par4, String par5)
    {
        return Format1(Format1(Format1(Format1(Format1(stdmsg, par1, "%1"), par2, "%2"), par3, "%3"), par4, "%4"), par5, "%5");
    }

    public static String Format4(String stdmsg, String par1, String par2, String par3, String par4)
    {
        return Format1(Format1(Format1(Format1(stdmsg, par1, "%1"), par2, "%2"), par3, "%3"), par4, "%4");
    }

    public static String Format3(String stdmsg, String par1, String par2, String par3)
    {
        return Format1(Format1(Format1(stdmsg, par1, "%1"), par2, "%2"), par3, "%3");
    }

    public static String Format3(String stdmsg, String par1, int par2, String par3)
    {
        return Format1(Format1(Format1(stdmsg, par1, "%1"), par2, "%2"), par3, "%3");
    }

    public static String Format2(String stdmsg, String par1, String par2)
    {
        return Format1(Format1(stdmsg, par1, "%1"), par2, "%2");
    }

    public static String Format2(String stdmsg, String par1, int par2)
    {
        return Format1(Format1(stdmsg, par1, "%1"), par2, "%2");
    }

    public static String Format2(String stdmsg, int par1, int par2)
    {
        return Format1(Format1(stdmsg, par1, "%1"), par2, "%2");
    }
}

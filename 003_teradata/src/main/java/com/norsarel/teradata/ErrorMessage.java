/*
 * Loads a locale-specific message bundle once when the class loads, and offers static helpers that
 * put argument values into numbered markers such as %1 in a message template. The Format1 variants
 * splice one value in place of the first match of a single marker. The Format2 to Format5 variants
 * turn their arguments into strings in an array and pass it to fillMarkers, where position n of
 * the array fills marker %(n+1).
 */
package com.norsarel.teradata;

import java.util.Locale;
import java.util.ResourceBundle;

/** This class is used to substitute variable value in error message. 
*/

public class ErrorMessage
{

	/**
	 * Stays null if the bundle lookup below fails, because that failure is only printed.
	 */
	public static ResourceBundle messages;

	static {

		try {
					
			// Uses the JVM default locale, so the language of the messages follows that setting.
			messages=ResourceBundle.getBundle("com.norsarel.teradata.resource.Messages", Locale.getDefault());
		}
		catch( Exception exc) {
	
			exc.printStackTrace();
		}
	}
    public static String Format1(String stdmsg,String par1)
    {// substitute %1 with value of par1
        int i;
		String par2 =par1;
        // Only the first %1 is replaced; for example "Bad %1" with "x" gives "Bad x", and a
        // template without %1 comes back unchanged.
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
	
	public static String Format1(String stdmsg,String par1,String postfix)
    {
        int i;
		String par2=par1;
        // The marker to replace is the postfix text rather than a fixed %1.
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
     * The first of each marker %1 to %5 is filled in one pass over the template, so text
     * inserted for one marker is never scanned for another.
     */
    public static String Format5(String stdmsg, String par1, String par2, String par3, String par4, String par5)
    {
        return fillMarkers(stdmsg, new String[] { par1, par2, par3, par4, par5 });
    }

    /**
     * Scans the template once: a '%' followed by '1' to the array length takes the matching value
     * the first time only, so "%2 of %1" with {"a","b"} gives "b of a" and "%1%1" with {"a"} gives
     * "a%1".
     */
    private static String fillMarkers(String stdmsg, String[] pars)
    {
        StringBuilder out = new StringBuilder();
        boolean[] done = new boolean[pars.length];
        int i = 0;
        while (i < stdmsg.length()) {
            char c = stdmsg.charAt(i);
            if (c == '%' && i + 1 < stdmsg.length()) {
                // A digit outside the range, such as %9 with two values, or a trailing '%' is
                // copied literally.
                int n = stdmsg.charAt(i + 1) - '1';
                if (n >= 0 && n < pars.length && !done[n]) {
                    // A null value is appended as the text "null".
                    out.append(pars[n]);
                    done[n] = true;
                    i += 2;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    public static String Format4(String stdmsg, String par1, String par2, String par3, String par4)
    {
        return fillMarkers(stdmsg, new String[] { par1, par2, par3, par4 });
    }

    public static String Format3(String stdmsg, String par1, String par2, String par3)
    {
        return fillMarkers(stdmsg, new String[] { par1, par2, par3 });
    }

    public static String Format3(String stdmsg, String par1, int par2, String par3)
    {
        // The int is turned into its decimal text before filling %2.
        return fillMarkers(stdmsg, new String[] { par1, String.valueOf(par2), par3 });
    }

    public static String Format2(String stdmsg, String par1, String par2)
    {
        return fillMarkers(stdmsg, new String[] { par1, par2 });
    }

    public static String Format2(String stdmsg, String par1, int par2)
    {
        return fillMarkers(stdmsg, new String[] { par1, String.valueOf(par2) });
    }

    public static String Format2(String stdmsg, int par1, int par2)
    {
        return fillMarkers(stdmsg, new String[] { String.valueOf(par1), String.valueOf(par2) });
    }
}

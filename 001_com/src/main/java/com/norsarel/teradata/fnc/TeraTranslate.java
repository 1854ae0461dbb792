package com.norsarel.teradata.fnc;

/**
 * 
 * Utility class for converting data between Latin and Unicode formats
 *
 */
public class TeraTranslate
{
    //constant for number of mappings defined
    public static int LATINUNICODEMAP = 21;
    //Mapping byte array of latin values
    public static byte[] LATINHEX = {(byte)0x1a, (byte)0x80, (byte)0x81, (byte)0x82, (byte)0x83, (byte)0x84, 
        (byte)0x85, (byte)0xa0, (byte)0xa4, (byte)0xa8, (byte)0xb4, (byte)0xb8, (byte)0xd0, (byte)0xd7, 
        (byte)0xdd, (byte)0xde, (byte)0xf0, (byte)0xf7, (byte)0xfd, (byte)0xfe, (byte)0xff}; 
    //Mapping short array of unicode values
    public static short[] UNICOHEX  = {(short)0xfffd, (short)0xa0, (short)0xa8, (short)0xb4, (short)0xb8, (short)0xd7,
        (short)0xf7, (short)0x0161, (short)0xfd, (short)0xa4, (short)0xdd, (short)0x0160, (short)0xf0, (short)0x0152,
        (short)0x0178, (short)0xfe, (short)0xd0, (short)0x0153, (short)0xff, (short)0xde, (short)0x20ac};

    /**
     * 
     * Convert from Latin to Unicode values
     *  
     * @param latin byte array of data to transfer
     * @param offset integer offset in bytes to starting translation point
     * @param length integer of number of values to convert, in bytes
     * 
     * @return property transfered byte array in UNICODE format
     */
    public static byte[] LatinToUnicode( byte[] latin, int offset, int length )
    {
        int unicode_bytes;
        // Empty input wins over the range checks: a zero length, or an offset exactly at the end,
        // returns an empty array even when the other argument is negative.
        if( (length == 0) || (offset == latin.length) )
            return new byte[0];

        // Non-short-circuit | runs all three tests; any failing one returns null rather than
        // throwing.
        if(offset < 0 | offset > latin.length | length < 0)
            return null;

        // Clamp to the bytes left. Example: a 10-byte array with offset 4 and length 20 converts 6
        // bytes into a 12-byte result.
        if((length+offset) >= latin.length)
            unicode_bytes = (latin.length-offset);
        else
            unicode_bytes = length;

        //Create byte array object 2x length of latin bytes so possible
        //to map characters as short values
        byte[] out = new byte [unicode_bytes*2];

        // Insure memory allocated properly
        if ( out == null )
            return null;
        
        for (int i = 0; i < unicode_bytes; i++)
        {
            //check to see if in latin high bit mode
            if ( (latin[offset+i] >= (byte)0x80) || (latin[offset+i] == 0x1a) )
            {
                int k;
                // Linear search; k equals LATINUNICODEMAP afterwards only when no entry matched.
                for ( k = 0; k < LATINUNICODEMAP; k++)
                {
                    if(latin[offset+i] == LATINHEX[k])
                    {
                        //break into byte array
                        out[i*2]= (byte)((UNICOHEX[k])&0x00ff);
                        // Low byte first, high byte second (UTF-16LE), the order UnicodeToLatin
                        // reads back. Example: 0xff maps to 0x20ac and is written as ac 20.
                        out[(i*2)+1]= (byte)((UNICOHEX[k]&0xff00)>>8);
                        break;
                    }
                }
                //if at end of search and no value replace found set to normal value
                if(k==LATINUNICODEMAP)
                {
                    // Unmapped bytes pass through as the low byte with a zero high byte, so 0xe9
                    // becomes e9 00.
                    out[i*2] = latin[offset+i];
                    out[(i*2)+1] = 0;
                }
            }
            else
            {
                // normal latin character to unicode map
                out[i*2] = latin[offset+i];
                out[(i*2)+1] = 0;
            }
        }
        return out;
    }

    /**
     * Convert from UNICODE to Latin values
     * 
     * @param unicode byte array of data values
     * @param offset integer offset in bytes to start conversion
     * @param length integer number of bytes to convert
     * 
     * @return property translated byte array of data in latin format
     */
    public static byte[] UnicodeToLatin( byte[] unicode, int offset, int length )
    {
        int latin_bytes;
        short u;

        // Same empty-input rule as LatinToUnicode, checked before the range checks.
        if( (length == 0) || (offset == unicode.length) )
            return new byte[0];

        if ( offset < 0 | offset > unicode.length | length < 0 )
            return null;

        // Two input bytes make one output byte, and an odd trailing byte is dropped. Example:
        // offset 0 and length 7 on a 10-byte array give 3 output bytes.
        if((length+offset) >= unicode.length)
            latin_bytes = (unicode.length-offset)/2;
        else
            latin_bytes = length/2;

        //Create byte array object original length of unicode short values
        byte[] out = new byte[latin_bytes];

        // Insure memory allocated properly
        if ( out == null )
            return null;

        for (int i = 0; i < latin_bytes; i++) 
        {
            // little-endian: high byte second, low byte taken unsigned
            u = (short) (((short)(unicode[offset+(2*i)+1]<<8)) + (unicode[offset+(2*i)] & 0xff));
            // check to see if high bit mode needed
            if ( (u & 0xffff) >= 0x7f || u == 0x1a ) 
            {
                int k;
                for ( k = 0; k < LATINUNICODEMAP; k++)
                {
                    if (u == UNICOHEX[k]) 
                    {
                        out[i] = LATINHEX[k];
                        break;
                    }
                }
                //if at end of search and no value replace found set to normal value
                if(k==LATINUNICODEMAP)
                {
                    // A unit not in the table keeps only its low byte, so U+0101 becomes 0x01.
                    out[i] = unicode[offset+(2*i)];
                }
            }
            else
                out[i] = (byte)(u&0x00ff);
        }
        return out;
    }
}

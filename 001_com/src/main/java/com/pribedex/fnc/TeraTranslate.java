package com.pribedex.fnc;

public class TeraTranslate
{
  
  // Converting between Latin-1, UCS-2 Unicode and Hex
  // Each entry in the first column (of length LATINUNICODEMAP) of the following arrays corresponds to un-matched LATIN-1 characters
  // The second column contain the same information in UNICODE/Hex, with the upper byte left = 0.
  // if unknown Latin-1 character found, pass it to Unicode as such
  public static int LATINUNICODEMAP = 21; 
  /**
   * Paired by index with UNICOHEX: LATINHEX[j] and UNICOHEX[j] map to each other. Both arrays must
   * keep LATINUNICODEMAP entries in matching order. For example, 0xFF pairs with 0x20AC and 0x1A
   * with 0xFFFD.
   */
  public static byte[] LATINHEX = {0x1A,                                                                           // Substitute
                                      (byte)0x80,(byte)0x81,(byte)0x82,(byte)0x83,(byte)0x84,(byte)0x85,           // Latin-1 Hex
                                      (byte)0xA0,(byte)0xA4,(byte)0xA8,(byte)0xB4,(byte)0xB8,(byte)0xD0,(byte)0xD7,(byte)0xDD,(byte)0xDE,
                                             (byte)0xF0,(byte)0xF7,(byte)0xFD,(byte)0xFE,(byte)0xFF};
  
  public static short[] UNICOHEX = {    (short)0xFFFD,
                                                  0x00A0,0x00A8,0x00B4,0x00B8,            // Latin-1 Control and special Hex
                                   0x00D7,0x00F7,0x0161,0x00FD,0x00A4,        
                              0x00DD,0x0160,0x00F0,0x0152,0x0178,0x00FE,0x00D0,0x0153,0x00FF,0x00DE,           
                              0x20AC
                                            };
  
//--UnicodeToLatin converts a UNICODE (UTF-16LE) string to Latin.
  public static byte[] UnicodeToLatin (byte[] unicodeARRAY,     // Input String as Unicode array            
                                                                     int offset,                       // offset for operation
                                                                     int varcharlength)              // Unicode String length in bytes                                                     
  { int i = 0, j = 0;
    int lengthUnicode ;                         // actual length of unicode array
    byte[] latin ;                                  // latin ARRAY 
    short unicodeChar;

  	// Zero length, or an offset exactly at the end, gives an empty array. A negative offset or
  	// length, or an offset past the end, gives null. The empty test runs first, so an offset at
  	// the end returns empty even with a negative length.
  	if (varcharlength == 0 || offset == unicodeARRAY.length)
  	  latin = new byte[0] ;
  	else {
        if (offset < 0 || offset > unicodeARRAY.length || varcharlength < 0)
  		  return null;
  		else if (varcharlength + offset >= unicodeARRAY.length)
  		  lengthUnicode = unicodeARRAY.length - offset;
  		else 
  		  lengthUnicode = varcharlength ;
  		// The length is clamped to the bytes left after offset, then halved. An odd count drops
  		// the last byte, so 7 bytes give 3 Latin characters.
  		latin = new byte[lengthUnicode/2] ;  		
  	 if( latin == null) 
         return null;     
  	}
    for (i=0; i<latin.length; i++) 
    { unicodeChar = (short)(((short)(unicodeARRAY[offset+2*i+1])) << 8) ;
      unicodeChar = (short)(unicodeChar + (short)(unicodeARRAY[offset+2*i] & 0xFF)) ;
      if((unicodeChar >= 0 && unicodeChar<0x007f) || unicodeChar==0x1A)	//Control characters
      {
        latin[i]= (byte)(unicodeChar & 0xFF);
      } else {
        for (j=0; j<LATINUNICODEMAP; j++) 
        { if(unicodeChar==UNICOHEX[j])
          { latin[i] = LATINHEX[j];
            break;
          }
        }
        // Reached only when the loop ran to the end without a break. The high byte is dropped, so
        // U+0141 becomes 0x41.
        if (j == LATINUNICODEMAP) 		 // not a Latin-1 character, pass it along as is.
        { latin[i] = unicodeARRAY[offset+2*i]; 
        }
      }
    }
    return (latin);
  } 
//  end Unicode_To_Latin
  
//--LatinToUnicode expands LATIN string into UNICODE; unmapped characters are passed on as is.
  public static byte[] LatinToUnicode (byte[] latinARRAY,          // Input String as LATIN array            
                                                                       int offset,                       // for operation
                                                                       int varcharlength)              // LATIN String length in bytes
  {
    int i = 0, j = 0;
    int lengthLatin ;                                        // actual length of latin array
    byte[] unicode ;                           // unicode ARRAY  
    
	// Same range rules as UnicodeToLatin: empty on zero length or an offset at the end, null on
	// negative values or an offset past the end.
	if (varcharlength == 0 || offset == latinARRAY.length)
	  unicode = new byte[0] ;
	else {
      if (offset < 0 || offset > latinARRAY.length || varcharlength < 0)
		  return null;
		else if (varcharlength + offset >= latinARRAY.length)
		  lengthLatin = latinARRAY.length - offset;
		else 
		  lengthLatin = varcharlength ;
		unicode = new byte[lengthLatin * 2] ;  		// Unicode length = twice the Latin length
	  if( unicode == null) 
      return null;     
	}
  for (i=0; i<unicode.length/2; i++) 
  { if(latinARRAY[offset+i] >= (byte)0x80 || latinARRAY[offset+i]==0x1A)
    {
      for (j=0; j<LATINUNICODEMAP; j++) 
      { if(latinARRAY[offset+i]==LATINHEX[j])
        { unicode[2*i]   = (byte) (0xFF & UNICOHEX[j]) ;
          unicode[2*i+1] = (byte) ((0xFF00 & UNICOHEX[j]) >> 8); 
          break;
        }
      }
    if (j == LATINUNICODEMAP) {		 // not a Latin-1 character, pass it along as is.
      unicode[2*i]   = latinARRAY[offset+i]; 
      unicode[2*i+1] = 0x00;           
      }      
    }
    else {    
      // The output is UTF-16LE, with the Latin byte as the low half and a zero high half, so 0x41
      // gives 41 00.
      unicode[2*i]   = latinARRAY[offset+i] ; 
      unicode[2*i+1] = 0x00;           
    }
  }
  
    return (unicode);
  } 
//end LatinToUnicode
}

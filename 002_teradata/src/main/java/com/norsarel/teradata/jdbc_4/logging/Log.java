package com.norsarel.teradata.jdbc_4.logging;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Centralized logger for all parts of the JDBC driver.
 */
public class Log
{

   private static SimpleDateFormat dateFormat = new SimpleDateFormat(
         "yyyy-MM-dd.HH:mm:ss.SSS");

   /**
    * Levels are ordered by severity, and canLog compares them as numbers. Each value is also the
    * index of its name in NAMES.
    */
   public static final int DEBUG = 0;
   public static final int INFO = 1;
   public static final int TIMING = 2;
   public static final int ERROR = 3;

   private static final String[] NAMES =
   { "DEBUG", "INFO", "TIMING", "ERROR" };

   private PrintWriter logFile = new PrintWriter(System.out, true);
   /**
    * By default only ERROR messages are written.
    */
   private int level = ERROR;

   private String caller;

   public Log(String caller)
   {
      this.caller = caller;
   }

   /**
    * The match ignores case; an unknown name leaves the level unchanged.
    */
   public void setLogLevel(String levelName)
   {
      for (int i = 0; i < NAMES.length; i++)
      {
         if (NAMES[i].equalsIgnoreCase(levelName))
         {
            level = i;
         }
      }
   }

   public boolean isDebugEnabled()
   {
      return canLog(DEBUG);
   }

   public boolean canLog(int level)
   {
      // A message is written if its level is at or above the set one, so DEBUG (0) lets everything
      // through.
      return (level >= this.level);
   }

   private synchronized void log(int level, Object msg, Throwable throwable)
   {
      if (canLog(level))
      {
         // A null message is written as "null".
         String message = String.valueOf(msg);
         if (throwable != null)
         {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw, true));
            message += " begin-log-stack-trace>>> " + sw
                  + " <<<end-log-stack-trace";
         }
         String timestamp;
         synchronized (dateFormat)
         {
            timestamp = dateFormat.format(new Date());
         }
         logFile.println(timestamp + " " + "TERAJDBC4" + " "
               + NAMES[level] + " [" + Thread.currentThread().getName() + "] "
               + caller + " " + message);
      }
   }

   public void error(Object msg)
   {
      log(ERROR, msg, null);
   }

   public void error(Object msg, Throwable t)
   {
      log(ERROR, msg, t);
   }

   public void info(Object msg)
   {
      log(INFO, msg, null);
   }

   public void info(Object msg, Throwable t)
   {
      log(INFO, msg, t);
   }

   public void debug(Object msg)
   {
      log(DEBUG, msg, null);
   }

   public void debug(Object msg, Throwable t)
   {
      log(DEBUG, msg, t);
   }

   public void timing(Object msg)
   {
      log(TIMING, msg, null);
   }

   public void timing(Object msg, Throwable t)
   {
      log(TIMING, msg, t);
   }

   /*
    * The methods below provide logging of buffer dumps and parcel contents in
    * a format helpful to debugging.
    */

   public void debug(TDPacketStream buff)
   {
      debugByteArray("message dump", TDPacketStreamRenderer.dump(buff));
   }

   /**
    * debugByteArray Print the entire contents of the provided byte array to the
    * log iff debug is enabled
    * 
    * @param description
    *           String describing the byte array - will be printed along with
    *           the array content.
    * @param buf
    *           Byte array to format and print
    */
   public void debugByteArray(String description, byte[] buf)
   {
      // A null array is passed with length 0 and formatted as "null byte array".
      debugPartialByteArray(description, buf, 0, buf == null ? 0 : buf.length);
   }

   /**
    * debugPartialByteArray Print part of the provided byte array to the log iff
    * debug is enabled
    * 
    * @param description
    *           String describing the byte array - will be printed along with
    *           the array content.
    * @param buf
    *           Byte array to format and print
    * @param start
    *           offset within byte array to begin printing
    * @param length
    *           number of bytes to print
    */
   public void debugPartialByteArray(String description, byte[] buf,
         int start, int length)
   {
      if (!isDebugEnabled())
      {
         // do not bother formatting output string unless debug is enabled
         return;
      }

      debug(formatPartialByteArray(description, buf, start, length));
   }

   /**
    * Returns a String containing a human-readable formatting of the provided
    * byte array. The formatting looks like this:
    * 
    * 00000   00 58 00 00 02 8e 00 00 c0 01 03 00 ff 01 00 00  |.X..............|
    * 00010   00 00 00 1f 00 00 00 00 00 00 00 00 00 00 00 00  |................|
    * 00020   00 00 00 00 00 00                                |......|
    * 
    * @param description
    * @param buf
    * @param start
    * @param length
    * @return String representation of byte array contents
    */
   public static String formatPartialByteArray(String description, byte[] buf,
         int start, int length)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(description + ": ");

      if (buf == null)
      {
         sb.append("null byte array");
      } else if (start >= buf.length)
      {
         sb.append("offset " + start
               + " is beyond the end of byte array length " + buf.length);
      } else
      {
         sb.append("byte array length " + buf.length + " (0x"
               + Integer.toHexString(buf.length) + "), offset " + start
               + " (0x" + Integer.toHexString(start) + "), dump length "
               + length + " (0x" + Integer.toHexString(length) + ")");
         // The dump is clipped to the array end. Example: length 20, start 8, dump length 16 gives
         // 12.
         if (start + length > buf.length)
         {
            length = buf.length - start;
            sb.append(" --> limited to " + length + " (0x"
                  + Integer.toHexString(length) + ")");
         }
         sb.append(LINE_SEP);

         int segLength = 0;
         // Full 16-byte lines are written only while more than 16 bytes remain, so the last 1 to
         // 16 bytes always go through the remainder branch. Example: 40 bytes give lines at 0 and
         // 16, then 8 bytes at 32. 32 bytes give one loop line and a 16-byte remainder. A zero
         // length gives no lines.
         for (int i = 0; i < length - SEG_SIZE; i += SEG_SIZE)
         {
            sb.append(formatByteArrayLine(buf, start + i, SEG_SIZE));
            segLength += SEG_SIZE;
         }
         if (segLength < length)
         {
            sb.append(formatByteArrayLine(buf, start + segLength, length
                  - segLength));
         }
      }
      return sb.toString();
   }

   private static String formatByteArrayLine(byte[] buf, int offset, int len)
   {
      StringBuffer sb = new StringBuffer(150);

      // The offset is counted from the start of the array, not the start of the dump, and shown as
      // 5 hex digits.
      String offDisplay = leadingZeros(Integer.toHexString(offset), 5);
      sb.append(offDisplay + "   ");
      // first part of line shows hex values
      for (int i = 0; i < len; i++)
      {
         // Bytes sign-extend, so 0x8e becomes -114 and prints as "ffffff8e". rightJustify keeps
         // the last two characters.
         int cval = buf[offset + i];
         String hval = rightJustify(Integer.toHexString(cval), 2);
         sb.append(hval + " ");
      }

      // append blank spaces as necessary so ascii values for each line are
      // aligned in a column
      if (sb.length() < FULL_HEX_LENGTH)
      {
         // Pads short last lines to the 56-character hex column so the ASCII part lines up.
         // Example: 6 bytes give 8 + 18 = 26 characters, so 30 spaces are added.
         sb.append(BLANK_LINE.toCharArray(), 0, FULL_HEX_LENGTH - sb.length());
      }
      sb.append(" |");
      // second part of line shows ascii values
      for (int i = 0; i < len; i++)
      {
         // Negative bytes become chars of 0xff80 and above, so they fail the printable test and
         // show as '.'.
         char cval = (char) buf[offset + i];
         if (!isPrintableAscii(cval))
         {
            cval = '.';
         }
         sb.append(cval);
      }
      sb.append("|" + LINE_SEP);

      return sb.toString();
   }

   private static boolean isPrintableAscii(char cval)
   {
      return ((cval >= 0x20) && (cval < 0x7f));
   }

   private static String rightJustify(String s, int length)
   {
      // the largest possible hex value to fit in one byte is "ff"
      if (s.length() > 2)
      {
         s = s.substring(s.length() - 2);
      }

      s = leadingZeros(s, length);
      return s;
   }

   public static String leadingZeros(String s, int length)
   {
      int fillers = length - s.length();
      while (fillers > 0)
      {
         s = "0" + s;
         fillers--;
      }
      return s;
   }

   private static final String LINE_SEP = System
         .getProperty("line.separator");

   // offset + spaces + 16 byte values, each followed by a space
   private static final int FULL_HEX_LENGTH = 5 + 3 + 3 * 16;

   private static final int SEG_SIZE = 16;
   /**
    * Must be at least FULL_HEX_LENGTH minus the 8-character offset prefix long, or the padding
    * copy in formatByteArrayLine overruns it.
    */
   private static final String BLANK_LINE = "                                                                ";
}

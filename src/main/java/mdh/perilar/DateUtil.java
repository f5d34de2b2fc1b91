/*
 * Turns millisecond timestamps, or the current time, into "yyyy-MM-dd HH:mm:ss" text using one
 * shared formatter.
 */
package mdh.perilar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{
   private DateUtil()
   { // dummy constructor (to prevent instantiation)
   }
   
   private static final SimpleDateFormat
   DATETIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
   public static String formatDatetime()
   {
      return formatDatetime(System.currentTimeMillis());
   }

   public static String formatDatetime(long t)
   {
      Date d = new Date(t);
      String s;
      // SimpleDateFormat keeps mutable state, so every caller locks the single shared instance
      // while formatting.
      synchronized (DATETIME_FMT) {
         s = DATETIME_FMT.format(d);
      }
      return s;
   }

}

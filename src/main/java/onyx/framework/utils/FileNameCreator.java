/*
 * Builds string IDs for files from a hex hash of the path plus calendar fields. getUniqueID uses
 * the current time and a process-wide counter. getID uses the file's last-modified time, so it
 * returns the same ID until the path or the modification time changes.
 */
package onyx.framework.utils;

import java.io.File;
import java.util.Calendar;

import net.jcip.annotations.GuardedBy;

public class FileNameCreator {

   @GuardedBy("FileNameCreator.class") public static int iter = 0;
   
   /**
    * Synchronized on the class so no two callers get the same counter value. The counter restarts
    * at 0 each run and is given in hex, so 10 becomes "a".
    */
   private static synchronized String getIterator() {
      String iterStr = Integer.toHexString(iter);
      iter++;
      return iterStr;
   }
   
   public static String getUniqueID(String path) {
      Calendar cal = Calendar.getInstance();
      // The fields are joined without padding, and MONTH is zero-based. Minute 5 with second 30
      // and minute 53 with second 0 both give "530", so only the counter keeps IDs apart within a
      // run.
      String uniqueStr = "" + cal.get(Calendar.YEAR)
                            + cal.get(Calendar.MONTH)
                            + cal.get(Calendar.DAY_OF_MONTH)
                            + cal.get(Calendar.HOUR_OF_DAY)
                            + cal.get(Calendar.MINUTE)
                            + cal.get(Calendar.SECOND)
                            + cal.get(Calendar.MILLISECOND);
      String pathNum = Integer.toHexString(path.hashCode());
      return pathNum + '_' + uniqueStr + '_' + getIterator();
   }
   
   public static String getUniqueID(File file) {
      return getUniqueID(file.getAbsolutePath());
   }
   
   public static String getID(File file) {
      String pathname = file.getAbsolutePath();
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(file.lastModified());
      String id = "" + cal.get(Calendar.YEAR)
                     + cal.get(Calendar.MONTH)
                     + cal.get(Calendar.DAY_OF_MONTH)
                     + cal.get(Calendar.HOUR_OF_DAY)
                     + cal.get(Calendar.MINUTE)
                     + cal.get(Calendar.SECOND)
                     + cal.get(Calendar.MILLISECOND);
      String pathNum = Integer.toHexString(pathname.hashCode());
      return pathNum + '_' + id;
   }
}

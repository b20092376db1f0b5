/*
 * Routes the application's log messages through one java.util.logging logger named "onyx" to the
 * error.log file, the console and, when debug monitoring is enabled, a text area in the debug
 * monitor. The single instance is built on the first getInstance call through the holder class,
 * and its constructor attaches the handlers, each with its own OnyxFormatter. Each log method
 * prefixes the message with the calling file and line, then logs at a matching level, which
 * OnyxFormatter renders as a timestamped line with a level name. setLevel moves the logger and
 * every attached handler together, so lower levels such as FINE reach all outputs.
 */
package onyx.framework.utils;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.jcip.annotations.GuardedBy;
import onyx.framework.monitoring.DebugMonitor;

public class ErrorLog {
   private static final String filename = "error.log";
   @GuardedBy("this") private java.util.logging.Logger log;
   
   public static ErrorLog getInstance() {
      return ErrorLogHolder.instance;
   }
   
   /**
    * Package-private so that only the holder creates the shared instance. The file is opened with
    * append set to false, so each start overwrites the previous error.log.
    */
   ErrorLog() {
      log = java.util.logging.Logger.getLogger("onyx");
      // Parent handlers are turned off so the root logger's own console handler does not print
      // every record a second time.
      log.setUseParentHandlers(false);
      FileHandler handler = null;
      try {
         handler = new FileHandler(filename,false);
         handler.setEncoding("UTF-8");
         handler.setFormatter(new OnyxFormatter());
      }
      catch (IOException e) {
         // A failed open is only reported on stderr, and logging carries on with the console and
         // debug handlers.
         System.err.println("Error opening log file: " + e.getMessage());
      }
      
      ConsoleHandler consHandler = new ConsoleHandler();
      consHandler.setFormatter(new OnyxFormatter());
      
      DebugWindowHandler dbgHandler = new DebugWindowHandler();
      dbgHandler.setFormatter(new OnyxFormatter());
      
      // the file handler is missing if the log file could not be opened
      if (handler != null) {
         log.addHandler(handler);
      }
      log.addHandler(consHandler);
      log.addHandler(dbgHandler);
   }
   
   /**
    * A handler added here does not get the level from an earlier setLevel call, so call setLevel
    * again to align it. Null is ignored.
    */
   public void addHandler(StreamHandler handler) {
      if (handler != null) {
         log.addHandler(handler);
      }
   }
   
   // file and line of the code that called one of the log methods
   private static String getSourceInfo() {
      // Index 3 skips getStackTrace, this method and the log method, which leaves the code that
      // called the log method. This only holds while each log method calls getSourceInfo directly.
      StackTraceElement[] elements = Thread.currentThread().getStackTrace();
      StackTraceElement caller = elements[3];
      String callerFile = caller.getFileName();
      int lineNum = caller.getLineNumber();
      // A negative line number means the line is unknown, so no prefix is made; otherwise the
      // result looks like "{Main.java:42} ".
      if (callerFile != null && lineNum >= 0) {
         return String.format("{%s:%d} ", callerFile, lineNum);
      }
      else return "";
   }
   
   /**
    * Setting only the logger would leave the handlers at their own levels, such as
    * ConsoleHandler's default INFO, which would drop FINE and FINEST records.
    */
   public synchronized void setLevel(Level level) {
      log.setLevel(level);
      for (Handler handler : log.getHandlers()) {
         handler.setLevel(level);
      }
   }
   
   public synchronized void logError(String message) {
      log.severe(getSourceInfo() + message);
   }
   
   public synchronized void logWarning(String message) {
      log.warning(getSourceInfo() + message);
   }
   
   public synchronized void logInfo(String message) {
      log.info(getSourceInfo() + message);
   }
   
   public synchronized void logConfig(String message) {
      log.config(getSourceInfo() + message);
   }
   
   /**
    * FINE records are shown as "VERBOSE" by OnyxFormatter, and the FINEST records from logDebug
    * are shown as "DEBUG".
    */
   public synchronized void logVerbose(String message) {
      log.fine(getSourceInfo() + message);
   }
   
   public synchronized void logDebug(String message) {
      log.finest(getSourceInfo() + message);
   }
   
   /**
    * Extends ConsoleHandler for its level and formatter handling, but publish writes to a
    * scrolling text area in the debug monitor instead of the console.
    */
   static class DebugWindowHandler extends ConsoleHandler {
      private JTextArea debugOutput = null;
      
      public DebugWindowHandler() {
         super();
         if (DebugMonitor.debugMonitoringEnabled())
         {
            debugOutput = new JTextArea(15,30);
            DebugMonitor.addMonitor(new JScrollPane(debugOutput), "Error Log");
         }
      }
      
      public void publish(LogRecord record) {
         // Without debug monitoring no text area exists, so every record is dropped.
         if (debugOutput == null) return;
         if (!isLoggable(record)) return;
         
         Formatter formatter = getFormatter();
         String message = null;
         if (formatter != null) {
            message = formatter.format(record);
         }
         else {
            message = record.getMessage() + "\n";
         }
         debugOutput.append(message);
      }
      
      public void close() {}
   }
   
   /**
    * The JVM initializes this class on the first getInstance call and only once, which gives a
    * single lazily built ErrorLog.
    */
   static class ErrorLogHolder {
      static final ErrorLog instance = new ErrorLog();
      
      private ErrorLogHolder() {}
   }
   
   public static class OnyxFormatter extends Formatter {

      private static final String lineSeparator = System.getProperty("line.separator");
      
      public String format(LogRecord record) {
         StringBuffer buffer = new StringBuffer("");
         DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
         DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
         buffer.append("[" + dateFormat.format(Long.valueOf(record.getMillis())));
         buffer.append("|" + timeFormat.format(Long.valueOf(record.getMillis())) + "] ");
         
         Level level = record.getLevel();
         String levelName;
         if (level == java.util.logging.Level.SEVERE) {
            levelName = "ERROR";
         }
         else if (level.equals(java.util.logging.Level.FINE) || level.equals(java.util.logging.Level.FINER)) {
            levelName = "VERBOSE";
         }
         else if (level.equals(java.util.logging.Level.FINEST)) {
            levelName = "DEBUG";
         }
         else {
            // WARNING, INFO and CONFIG keep their standard names.
            levelName = level.getName();
         }
         buffer.append("(" + levelName + ") ");
         buffer.append(record.getMessage());
         buffer.append(lineSeparator);
         return buffer.toString();
      }

   }
}

package onyx.framework.utils;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import onyx.framework.prefs.OnyxFilePreferences;

/**
 * The settings of an application: system keys (the application's properties file) and user keys
 * (the current user's file), each kept in a file-backed preferences root.
 */
public class AppPreferences {

   /**
    * The file name used when a folder is given instead of a file.
    */
   private static final String DEFAULT_PREFS_FILE = "app.properties";

   private final Preferences systemRoot;
   private final Preferences userRoot;

   private AppPreferences(File systemFile, File userFile) {
      systemRoot = OnyxFilePreferences.Factory.systemRoot(systemFile);
      userRoot = OnyxFilePreferences.Factory.userRoot(userFile);
   }

   /**
    * The preferences whose system keys are stored in the given properties file (or in
    * "app.properties" of the given folder); the user keys go to the user's default file.
    */
   public static AppPreferences getAppPreferences(String localAppDir) {
      return getAppPreferences(null, localAppDir);
   }

   /**
    * @param mainDir the file (or folder) of the user keys; null for the user's default file
    * @param localAppDir the file (or folder) of the system keys; null for "app.properties" in the
    * working folder
    */
   public static AppPreferences getAppPreferences(String mainDir, String localAppDir) {
      return new AppPreferences(toFile(localAppDir), toFile(mainDir));
   }

   private static File toFile(String path) {
      if (path == null) return null;
      File file = new File(path);
      return file.isDirectory() ? new File(file, DEFAULT_PREFS_FILE) : file;
   }

   public String getSystemKey(String key, String def) {
      return systemRoot.get(key, def);
   }

   public void setSystemKey(String key, String value) {
      systemRoot.put(key, value);
   }

   public String getUserKey(String key, String def) {
      return userRoot.get(key, def);
   }

   public void setUserKey(String key, String value) {
      userRoot.put(key, value);
   }

   public String[] getSystemKeys() {
      return keys(systemRoot);
   }

   public String[] getUserKeys() {
      return keys(userRoot);
   }

   private static String[] keys(Preferences root) {
      try {
         return root.keys();
      }
      catch (BackingStoreException e) {
         ErrorLog.getInstance().logError(e.getMessage());
         return new String[0];
      }
   }

   /**
    * Writes changed keys to their files.
    */
   public void commit() {
      try {
         systemRoot.flush();
      }
      catch (BackingStoreException e) {
         ErrorLog.getInstance().logError(e.getMessage());
      }
      try {
         userRoot.flush();
      }
      catch (BackingStoreException e) {
         ErrorLog.getInstance().logError(e.getMessage());
      }
   }

   public void addSystemPreferenceChangeListener(PreferenceChangeListener listener) {
      systemRoot.addPreferenceChangeListener(listener);
   }

   public void removeSystemKeyListener(PreferenceChangeListener listener) {
      systemRoot.removePreferenceChangeListener(listener);
   }

   public void addUserPreferenceChangeListener(PreferenceChangeListener listener) {
      userRoot.addPreferenceChangeListener(listener);
   }

   public void removeUserKeyListener(PreferenceChangeListener listener) {
      userRoot.removePreferenceChangeListener(listener);
   }
}

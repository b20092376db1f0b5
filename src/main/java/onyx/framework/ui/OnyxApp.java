/*
 * Keeps one process-wide application object that loads the preference store, creates the owner
 * frame and answers questions about licensing, locale and help. Callers get the object through
 * getInstance, then call one of the initialize variants or initializeAndConvert; until then prefs
 * is null, so property getters return null, setters do nothing and the listener methods throw
 * NullPointerException. The static prefs store is shared by all static property methods, and reads
 * and writes go through settingsLock. Licence queries return fixed answers when Java-only mode is
 * on, and otherwise go to the security provider.
 */
package onyx.framework.ui;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.JFrame;

import net.jcip.annotations.GuardedBy;

import onyx.framework.localization.LocaleUtilities;
import onyx.framework.security.Definitions;
import onyx.framework.utils.AppPreferences;
import onyx.framework.utils.StringUtils;

public class OnyxApp
{
    /**
     * These constants are key names used to look up directory settings in the property store, not
     * the directory paths themselves.
     */
    public static final String ONYX_PSHOP_DIR = "onyx_home_dir";
    public static final String APP_HOME_DIR = "app_home_dir";
    public static final String TEMP_DIR = "temp_dir";
    public static final String SETTINGS_DIR = "settings_dir";
    public static final String REPOSITORY_DIR = "repository_dir";
    public static final String BROWSE_DIR = "browse_dir";
    public static final String BROWSE_HISTORY = "browse_history";
    public static final String IMPORT_EXPORT_DIR = "import_export_dir";
    public static final String INPUT_DIR = "input_dir";
    public static final String PROFILES_DIR = "profiles_dir";
    public static final String SAMPLES_DIR = "samples_dir";
    public static final String CUTTER_DIR = "cutter_dir";
    public static final String SHARED_LIB_DIR = "shared_lib_dir";

    public static final String USE_SYSTEM_TRAY = "use_system_tray";

    /**
     * Created lazily and never replaced, so every caller shares the same frame and the same
     * preference store.
     */
    @GuardedBy ( "OnyxApp.class" )
    private static OnyxApp ourInstance;

    private static final String DATA_OBJECT = "appSettings.xml";

    /**
     * Synchronized on the class, so two threads calling at once cannot each build an instance and
     * run the library probe twice.
     */
    public static synchronized OnyxApp getInstance ()
    {
        if ( ourInstance == null )
        {
            ourInstance = new OnyxApp ();
        }
        return ourInstance;
    }

    private Frame frame;
    /**
     * Static because prefs is static; each get and set of system or user keys holds this lock.
     */
    private static final Object settingsLock = new Object();

    /**
     * Tries to convert the data file at localAppDir/appSettings.xml into a preference store first;
     * a null result means no conversion happened.
     */
    public void initializeAndConvert (String mainDir, String localAppDir)
    {
        prefs = onyx.framework.utils.FileStoreConverter.convert (mainDir, new File ( localAppDir, DATA_OBJECT ).getAbsolutePath());

        if ( prefs == null )
        {
            // Calls the one-argument initialize, which passes mainDir on as the second argument
            // with a null first argument.
            initialize (mainDir);
        }
        else
        {
            // Only this branch builds the frame here; the fallback gets its frame from initialize.
            frame = new JFrame ();
            if ( appIcon != null )
            {
                frame.setIconImage (appIcon);
            }
        }
    }

    public void initialize ()
    {
        this.initialize (null, null);
    }

    public void initialize (String appDataStore)
    {
        this.initialize (null, appDataStore);
    }

    /**
     * Runs once, from the private constructor.
     */
    public void load3rdPartyDlls ()
    {
        String systemPath;
        File oxlFile;
        String currentDir = System.getProperty ("user.dir");
        int count = 0;
        boolean foundDll = false;
        String shortPath = "System\\OnxLib.dll";
        String fullPath;

        // look for the library in the working directory and up to two parent directories
        systemPath = currentDir;
        // Tries up to three candidate paths, each one directory further up than the last, and
        // stops early once a regular file, not a directory, exists at the candidate path.
        do
        {
            fullPath = systemPath + shortPath;
            oxlFile = new File (fullPath);
            foundDll = oxlFile.exists() && ! oxlFile.isDirectory();
            systemPath = systemPath + "\\..\\";
            ++count;
        } while ( count < 3 && !foundDll );
    }

   /**
    * Shared by every initialize overload; replaces the static store and builds a fresh frame each
    * time it is called.
    */
   public void initialize (String mainDir, String localAppDir)
   {
        prefs = AppPreferences.getAppPreferences (mainDir, localAppDir);

        frame = new JFrame ();
        // An icon set before initialization is kept in the static field and applied here when the
        // frame is built.
        if ( appIcon != null )
        {
            frame.setIconImage (appIcon);
        }
    }

    public static final String DEFAULT_PREFS_FILE = "app.properties";
    /**
     * Null until an initialize variant runs; the null checks in the property methods depend on
     * this.
     */
    private static AppPreferences prefs;

    public static boolean headless = false;
    private static boolean runJavaOnlyExecution = false;
    private static boolean useDebugDLLs = false;
    private static boolean debuggingOn = false;
    private static boolean testMode = false;
    private static Image appIcon = null;

    /**
     * Applies the icon to the current frame right away if one exists; otherwise the next
     * initialize applies it.
     */
    public void setApplicationIcon (Image icon)
    {
        appIcon = icon;
        if ( frame != null)
        {
            frame.setIconImage (appIcon);
        }
    }

    public Image getApplicationIcon ()
    {
        return appIcon;
    }

    /**
     * The info message is logged whatever the flag value is, including when the mode is being
     * turned off.
     */
    public static void setRunJavaOnly (boolean flag)
    {
        onyx.framework.utils.ErrorLog.getInstance().logInfo ( "Running the Application in Java Only Mode." );
        runJavaOnlyExecution = flag;
    }

    public static boolean runJavaOnly ()
    {
        return runJavaOnlyExecution;
    }

    public static void setTestMode (boolean flag)
    {
        onyx.framework.utils.ErrorLog.getInstance().logInfo ( "Running the Application in Developer Test Mode." );
        testMode = flag;
    }

    public static boolean testMode ()
    {
        return testMode;
    }

    /**
     * True only when the store is loaded and holds a value for the key.
     */
    public static boolean hasProperty (String property )
    {
        return getProperty (property) != null;
    }

    public static String getProperty (String property)
    {
        String val;
        synchronized ( settingsLock )
        {
            // A null default is passed, so a missing key comes back as null rather than as an
            // empty string.
            val = prefs == null ? null : prefs.getSystemKey( property, (String)null);
        }
        return val;
    }

    public static void setProperty (String property, String val)
    {
        synchronized ( settingsLock )
        {
            // A null key or value is silently ignored, so a key cannot be set to null through this
            // method.
            if (prefs != null && property != null && val != null)
            {
                prefs.setSystemKey( property, val);
            }
        }
    }

    public static boolean hasUserProperty (String property )
    {
        return getUserProperty (property) != null;
    }

    public static String getUserProperty (String property)
    {
        String val;
        synchronized ( settingsLock )
        {
            val = prefs == null ? null : prefs.getUserKey( property, (String)null);
        }
        return val;
    }

    public static void setUserProperty (String property, String val)
    {
        synchronized ( settingsLock )
        {
            if (prefs != null && property != null && val != null)
            {
                prefs.setUserKey( property, val);
            }
        }
    }

    /**
     * Writes pending changes through the store's commit; does nothing before initialization.
     */
    public static void commitProperties ()
    {
        if ( prefs != null )
        {
            prefs.commit ();
        }
    }

    public void checkKey()
    {
        if ( runJavaOnly () )
        {
            return;
        }
    }

    /**
     * Looks in three places in turn: the app_version property, then the Customizer string
     * version_number, then the empty string, so the result is never null.
     */
    public static String getVersionNumber ()
    {
        String ver;
        ver = getProperty ( "app_version" );
        if ( ver == null )
        {
            ver = onyx.framework.utils.Customizer.getInstance().getString ( "version_number" );
        }

        if ( ver == null )
        {
            ver = "";
        }
        return ver;
    }
    
    public static boolean useProductivityMode()
    {
        // The first read stores "true" when the key is missing, so later reads see the stored
        // value.
        String val = getProperty ( "productivity_mode_flag", "true" );
        return Boolean.parseBoolean (val);
    }


    /**
     * Java-only mode reports one; a SecurityException from the provider is reported as zero.
     */
    public int getNumRips()
    {
        if ( runJavaOnly () ) return 1;

        try
        {
            return onyx.framework.security.OnyxSecurityManager.getProvider().getNumRips();
        }
        catch ( onyx.framework.jni.exceptions.SecurityException ex )
        {
            return 0;
        }
    }

    public int getNumPrinters()
    {
        if ( runJavaOnly () ) return 1;

        try
        {
            return onyx.framework.security.OnyxSecurityManager.getProvider().getMaxNumSupportedPrinters();
        }
        catch ( onyx.framework.jni.exceptions.SecurityException ex )
        {
            return 0;
        }
    }

    /**
     * Dealer and beta licence types both count as demo keys; every other type does not.
     */
    public boolean isDemoKey()
    {
        if ( runJavaOnly () ) return false;

        onyx.framework.security.Definitions.LicenseType licenseType;

        licenseType = onyx.framework.security.OnyxSecurityManager.getProvider().getLicenseType();
        if ( licenseType.equals ( Definitions.LicenseType.LICENSETYPE_DEALER ) ||
             licenseType.equals ( Definitions.LicenseType.LICENSETYPE_BETA   ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Java-only mode never shows the watermark; otherwise the provider's watermark feature flag
     * decides.
     */
    public boolean isWatermarkEnabled()
    {
        if ( runJavaOnly () ) return false;

        if ( onyx.framework.security.OnyxSecurityManager.getProvider().isGlobalFeatureSupported ( Definitions.GlobalFeature.GLOBALFEATURE_WATERMARK ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns null both when the licence has no expiry limit and when the provider throws a
     * SecurityException.
     */
    public Calendar getExpireDate ()
    {
        try
        {
            if ( onyx.framework.security.OnyxSecurityManager.getProvider().isLicenseLimitSupported ( Definitions.LicenseLimits.LICENSELIMITS_EXPIREDATE ) )
            {
                int ymd;
                int y;
                int m;
                int d;

                ymd = onyx.framework.security.OnyxSecurityManager.getProvider().getLicenseExpirationDate();
                // The packed value holds the year in the bits above 16, the month in the next byte
                // and the day in the low byte.
                y = ymd >> 16;
                m = ( ymd >> 8 ) & 0xff;
                d = ymd & 0xff;

                // The packed month counts from 1 but GregorianCalendar counts from 0, so a month
                // byte of 1 becomes calendar month 0, January.
                return (new GregorianCalendar (y,m-1,d));
            }
            else
            {
                return null;
            }
        }
        catch ( onyx.framework.jni.exceptions.SecurityException ex )
        {
            return null;
        }
    }

    /**
     * Counts whole days by stepping the current time one day at a time toward the expiry midnight;
     * null means the licence does not expire.
     */
    public Integer getDaysLeftToExpire ()
    {
        Calendar nowDate = Calendar.getInstance();
        Calendar expDate;
        int daysUntilExpire = 0;

        expDate = getExpireDate();
        if ( expDate == null ) return null;

        // Example: now is 10:00 and expiry is midnight two days later; after one step it is still
        // before (count 1), after two steps it is not (count 2).
        if ( nowDate.before (expDate) )
        {
            while ( nowDate.before ( expDate ) )
            {
                nowDate.add ( Calendar.DATE, +1 );
                ++daysUntilExpire;
            }
        }
        else
        {
            // Past expiry the count goes negative; on the expiry day itself, at 10:00, one step
            // back passes midnight, so the result is -1.
            while ( nowDate.after ( expDate ) )
            {
                nowDate.add ( Calendar.DATE, -1 );
                --daysUntilExpire;
            }
        }
        return daysUntilExpire;
    }


    /**
     * Private so that getInstance is the only way to create the object.
     */
    private OnyxApp ()
    {
        this.load3rdPartyDlls ();
    }

    public static Frame getOwningFrame ()
    {
        // Each call goes through getInstance, so it creates the singleton on first use.
        return OnyxApp.getInstance().frame;
    }

    public static void setOwningFrame ( Frame newFrame )
    {
        OnyxApp.getInstance().frame = newFrame;
    }

    /**
     * On a miss the default is written back to the store, so it becomes the stored value for later
     * reads; a null default is not stored but is still returned.
     */
    public static String getProperty ( String key, String defaultValue )
    {
        String value;
        value = OnyxApp.getProperty (key);
        if ( value == null )
        {
            OnyxApp.setProperty ( key, defaultValue );
            value = defaultValue;
        }
        return value;
    }

    /**
     * With a null argument the locale comes from the language property; either way it becomes the
     * JVM default.
     */
    public static Locale setLocale (Locale locale)
    {
        if (locale == null)
        {
            locale = getRunningLocale ();
        }

        Locale.setDefault (locale);
        return locale;
    }

    /**
     * Turns the language property into a locale; a missing property, "system_default" or an
     * unknown name keeps the system default.
     */
    public static Locale getRunningLocale ()
    {
        Locale locale = Locale.getDefault(); // default to the system locale.
        String lang;
        lang = getProperty ( "language" );

        if ( lang != null && !lang.equals ( "system_default" ) )
        {
            if ( lang.equals ( "english" ) )
            {
                locale = Locale.ENGLISH;
            }
            else if ( lang.equals ( "chinese_simplified" ) )
            {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
            else if ( lang.equals ( "chinese_traditional" ) )
            {
                locale = Locale.TRADITIONAL_CHINESE;
            }
            else if ( lang.equals ( "czech" ) )
            {
                locale = new Locale ( "cs" );
            }
            else if ( lang.equals ( "dutch" ) )
            {
                locale = new Locale ( "nl" );
            }
            else if ( lang.equals ( "french" ) )
            {
                locale = Locale.FRENCH;
            }
            else if ( lang.equals ( "german" ) )
            {
                locale = Locale.GERMAN;
            }
            else if ( lang.equals ( "greek" ) )
            {
                locale = new Locale ( "el" );
            }
            else if ( lang.equals ( "hungarian" ) )
            {
                locale = new Locale ( "hu" );
            }
            else if ( lang.equals ( "italian" ) )
            {
                locale = Locale.ITALIAN;
            }
            else if ( lang.equals ( "korean" ) )
            {
                locale = Locale.KOREAN;
            }
            else if ( lang.equals ( "japanese" ) )
            {
                locale = Locale.JAPANESE;
            }
            else if ( lang.equals ( "polish" ) )
            {
                locale = new Locale ( "pl" );
            }
            else if ( lang.equals ( "portuguese" ) )
            {
                locale = new Locale ( "pt" );
            }
            else if ( lang.equals ( "russian" ) )
            {
                locale = new Locale ( "ru" );
            }
            else if ( lang.equals ( "spanish" ) )
            {
                locale = new Locale ( "es" );
            }
            else if ( lang.equals ( "turkish" ) )
            {
                locale = new Locale ( "tr" );
            }

        }

/** set the default for measurement units. */
        if ( getProperty ( "metric" ) == null )
        {
            // The metric choice is made from the JVM default locale at call time, not from the
            // locale chosen above; when setLocale calls this, Locale.setDefault has not run yet.
            if ( ! Locale.getDefault().equals ( Locale.US ) )
            {
                setProperty ( "metric", "true" );
            }
            else
            {
                setProperty ( "metric", "false" );
            }
        }
        return locale;
    }


    public static boolean useDebugDLLs ()
    {
        return useDebugDLLs;
    }

    public static void setUseDebugDLLs (boolean useDebugDlls)
    {
        OnyxApp.useDebugDLLs = useDebugDlls;
    }

    public static boolean debugMode ()
    {
        return debuggingOn;
    }

    public static void setDebugMode (boolean debuggingOn)
    {
        OnyxApp.debuggingOn = debuggingOn;
    }

    /**
     * Requires an earlier initialize call, because prefs is used with no null check.
     */
    public static void addSystemPreferenceChangeListener (PreferenceChangeListener listener)
    {
        OnyxApp.prefs.addSystemPreferenceChangeListener (listener);
    }

    public static void removeSystemPreferenceChangeListener (PreferenceChangeListener listener)
    {
         OnyxApp.prefs.removeSystemKeyListener( listener );
    }

     public static void addUserPreferenceChangeListener( PreferenceChangeListener listener)
    {
        OnyxApp.prefs.addUserPreferenceChangeListener( listener );
    }
   
    public static void removeUserPreferenceChangeListener( PreferenceChangeListener listener)
    {
         OnyxApp.prefs.removeUserKeyListener( listener );
    }

    /**
     * Opens the help page in the browser; nothing happens when no help_url is configured.
     */
    public static void showHelp()
    {
        URL helpUrl = onyx.framework.utils.Customizer.getInstance().getURL ( "help_url");
        URL browseUrl = null;

        if ( helpUrl == null ) return;

        if ( helpUrl.getProtocol ().equals ( "file" ) )
        {
            String filePath = helpUrl.getPath();

            // A file URL path can start with a slash before a drive letter, so the slash is
            // removed before the file check.
            if ( filePath.startsWith ( "/" ) )
            {
                filePath = filePath.substring (1);
            }

            filePath = StringUtils.decodeURL ( filePath );

            // When the configured file is missing, falls back to Help/<language>/default.htm, a
            // path relative to the working directory.
            if ( ! (new File ( filePath )).exists() )
            {
                java.util.Locale locale = Locale.getDefault ();

                filePath = String.format ( "Help/%s/default.htm", LocaleUtilities.getOnyx3Language ( locale ) );
                if ( ! (new File ( filePath ).exists()) )
                {
                    // For an English locale no second try is made, and the missing English path is
                    // still used.
                    if ( ! locale.getLanguage().equals ( Locale.ENGLISH.getLanguage() ) )
                    {
                        filePath = String.format ( "Help/%s/default.htm", LocaleUtilities.getOnyx3Language ( Locale.ENGLISH ) );
                        if ( ! (new File ( filePath ).exists()) )
                        {
                            return;
                        }
                    }
                }

                try
                {
                    browseUrl = new URL ( "file", "", filePath );
                }
                catch ( java.net.MalformedURLException ex )
                {
                    // What the heck?  Keep going I guess...
                }
            }
        }

        // Also reached when the configured file exists or the URL is not a file URL, so the
        // configured URL is opened as is.
        if ( browseUrl == null )
        {
            browseUrl = helpUrl;
        }
        // A "%s" in the URL is replaced by the language code of the default locale; if the new URL
        // cannot be parsed, the error is logged and the old URL is kept.
        if ( browseUrl.getPath().contains ( "%s" ) )
        {
            java.util.Locale locale = Locale.getDefault ();
            try
            {
                browseUrl = new URL ( browseUrl.toString().replace ( "%s", String.valueOf ( LocaleUtilities.getOnyx3Language ( locale ) ) ) );
            }
            catch ( java.net.MalformedURLException ex )
            {
                onyx.framework.utils.ErrorLog.getInstance ().logError ( "Unable to parse help URL: " + browseUrl.toString() );
            }
        }

        onyx.framework.utils.BrowserControl.displayURL ( browseUrl );
    }
}

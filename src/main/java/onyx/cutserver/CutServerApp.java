/*
 * Starts the cut server desktop application and owns the single CutJob, which it shares with its
 * CutterFileListManager. main parses command-line switches into static fields, sets the log level
 * and loads app.properties from the Settings store. It then initialises security, resolves and
 * creates the working directories, and applies locale, customisation jar, icons and look-and-feel.
 * After showing a splash screen and initialising the system repository, it builds the singleton
 * and hands showframe to a Worker whose response hides the splash. shutdown schedules temp files
 * for deletion, commits properties, lets the job save and exits.
 */
package onyx.cutserver;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import onyx.core.util.UsageReport;
import onyx.cutserver.cutter.StubCutterFactory;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.splash.OnyxSplashScreen;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * getString looks up localised text through ResourceProvider keyed on this class.
 */
@LanguageResourceKey("cutserver")
public class CutServerApp {

	public static final UIProperty UI_MAIN = new UIProperty("CutServerApp.Main");
    public static final UIProperty UI_HOTFOLDERS = new UIProperty("CutServer.HotFolderUI");
    
	/**
	 * Fixed once at class load from the working directory, so a working directory of /x/bin gives
	 * /x/bin/../Settings; main appends APP_DATA_STORE to reach app.properties.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String APP_DATA_STORE = "CutServerAppData";
	
	/**
	 * Created lazily by getInstance; main makes the first call on its own thread before starting
	 * the Worker.
	 */
	private static CutServerApp instance;
	
    private CutJob job;
	private static File customJar = null;
	/**
	 * Starts at SEVERE; the -d and -v switches can only lower it, never raise it.
	 */
	private static Level logLevel = Level.SEVERE;
	private static boolean debugWindow = false;

	/**
	 * Null until showframe runs; getStartingLocation returns whatever showframe last read from
	 * FramePlacement.
	 */
	private static Point startingLocation;

	private CutterFileListManager cutterFileListManager;
	
	/**
	 * Stays null unless --language yields a locale; main replaces it with the result of
	 * OnyxApp.setLocale, and setSystemProperties reads it to choose the metric default.
	 */
	private static Locale locale;

	/** Singleton instance accessor
	 * @return the instance of CutServerApp
	 */
	public static CutServerApp getInstance()
	{
		// The first call runs the constructor with all its side effects, including the blocking
		// usage report.
		if (instance == null) 
		{
			instance = new CutServerApp();
		}
		return instance;
	}	
	
	private CutServerApp()
	{
		// A loaded onyx_home_dir is kept; otherwise the canonical parent of the working directory
		// is stored, and any failure ends the process with status 1.
		if (OnyxApp.getProperty("onyx_home_dir") == null)
		{
			File f = new File("..");
			if (!f.exists())
			{
				ErrorLog.getInstance().logError(getClass().getSimpleName() + ": Error determining the root path.");
				System.exit(1);
			}
				
			try
			{
				OnyxApp.setProperty("onyx_home_dir", f.getCanonicalPath());
			}
			catch (IOException e)
			{
				ErrorLog.getInstance().logError(getClass().getSimpleName() + ": Error determining the root path.");
				System.exit(1);
			}
		}
		File rootDir = new File("..");
		String rootPath = rootDir.getAbsolutePath();
		String appPath = OnyxApp.getProperty("app_home_dir", new File(".").getAbsolutePath());
		
		File tmpFile;
		
		tmpFile = new File(rootPath, "lib");
		if (tmpFile.exists())
		{
			OnyxApp.getProperty("shared_lib_dir", tmpFile.getAbsolutePath());
		}
		
		tmpFile = new File(rootPath, "CutFiles");
		OnyxApp.getProperty("input_dir", tmpFile.getAbsolutePath());
		
		tmpFile = new File(rootPath, "Settings");
		OnyxApp.getProperty("settings_dir", tmpFile.getAbsolutePath());
		
		tmpFile = new File(rootPath, "temp");
		OnyxApp.getProperty("temp_dir", tmpFile.getAbsolutePath());
		
		// Stays null when the app path, its lib folder or cutserver.jar is missing, or the
		// manifest cannot be read; in that case app_version is not touched here.
		String version = null;
		if (appPath != null)
		{
			File lib = new File(appPath, "lib");
			if (lib.exists())
			{
				File jarFile = new File(lib, "cutserver.jar");
				if (jarFile.exists())
				{
					try
					{
						JarFile jar = new JarFile(jarFile);
						Manifest manifest = jar.getManifest();
						Attributes attributes = manifest.getMainAttributes();
						version = attributes.getValue("File-Version");
						jar.close();
					}
					catch (IOException e) 
					{
						ErrorLog.getInstance().logInfo(getClass().getSimpleName() + ": could not retreive the application version.");
					}
				}
			}
		}
		
		if (version != null)
		{
			OnyxApp.setProperty("app_version", version);
		}				

		// The job must exist first because the file list manager is built around it.
		this.job = new CutJob();
		this.cutterFileListManager = new CutterFileListManager(this.job);

        UsageReport report = new UsageReport();
        // result.get() blocks the constructor until the usage report completes; a failure result
        // or an exception still lets construction finish.
        Future<UsageReport.Result> result = report.submit();

        try {
			UsageReport.Result outcome = result.get();
			if (outcome.equals(UsageReport.Result.FAILURE)) {
				// need to log an error here
			}
        } 
        catch (Exception e) {
        	// also need to log an error here
		}
	}
	
	/**
	 * Reads the saved frame location and, with more than one screen, picks a screen for the frame;
	 * with one screen screenConfig stays null and is passed as is.
	 */
	final void showframe()
	{
		startingLocation = FramePlacement.getSavedLocation(CutServerFrame.class.getName());	

		// Determine the screen to place the frame on, in the case of dual screen displays
		GraphicsConfiguration screenConfig = null;
		GraphicsEnvironment enviro = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] screenDevices = enviro.getScreenDevices();
		if (screenDevices != null && screenDevices.length > 1)
		{
			for (int i = 0; i < screenDevices.length; i++)
			{
				GraphicsConfiguration config = screenDevices[i].getDefaultConfiguration();
				Rectangle bounds = config.getBounds();
				// Takes the first device whose right edge lies beyond the saved x: with screens
				// spanning 0–1920 and 1920–3840 and x = 2000, the first fails (1920 is not > 2000)
				// and the second is chosen.
				if (startingLocation.x < (bounds.x + bounds.width))
				{
					screenConfig = config;
					break;
				}
			}
		}

		// No reference is kept; any showing of the frame happens inside the CutServerFrame
		// constructor.
		@SuppressWarnings("unused")
		CutServerFrame frame = new CutServerFrame(this, screenConfig);
	}

	public CutterFileListManager getCutterFileListManager() {
		return cutterFileListManager;
	}

	public CutJob getCutJob()
	{
		return job;
	}
		
	public static void main(String[] args) 
	{
		// Switches must be parsed first because the steps below read logLevel, debugWindow,
		// customJar and locale.
		if (args.length > 0)
		{
			parseCommandLine(args);
		}
		
		if (debugWindow)
		{
			DebugMonitor.start();
		}
		
		ErrorLog.getInstance().setLevel(logLevel);

		// Loads CutServerAppData/app.properties under ROOT_DATA_STORE, with that folder passed as
		// the data directory; loaded values are in place before setSystemProperties fills
		// defaults.
		OnyxApp.getInstance().initializeAndConvert(new File(new File(CutServerApp.ROOT_DATA_STORE, CutServerApp.APP_DATA_STORE),
				"app.properties").getAbsolutePath(), new File(ROOT_DATA_STORE, APP_DATA_STORE).getAbsolutePath());
		
		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.CUTSERVER);
		
		setSystemProperties();

		locale = OnyxApp.setLocale(locale);
	
		// A theme jar from -t wins; if none was given or the customiser reports it invalid,
		// lib/data.jar relative to the working directory is tried.
		if (customJar != null)
		{
			Customizer.getInstance().setFile(customJar);
		}
		
		if (!Customizer.getInstance().isValid())
		{
			Customizer.getInstance().setFile(new File("lib", "data.jar"));
		}
		// A customised icon wins; otherwise the bundled resource is used.
		ImageIcon icon = Customizer.getInstance().getImage("application_icon");
		if (icon == null)
		{
			icon = ImageUtil.createImageIcon(CutServerApp.class, "resources/icon_s.png");
		}
		
		OnyxApp.getInstance().setApplicationIcon(icon.getImage());

		LookAndFeelManager.setNativeLookAndFeel();

		String frameDeco = Customizer.getInstance().getString("use_frame_decorations");
		boolean useFrameDecorations = false;
		if (frameDeco != null)
		{
			// Boolean.valueOf is true only for "true" in any letter case, so any other value
			// leaves decorations off.
			useFrameDecorations = Boolean.valueOf(frameDeco).booleanValue();
		}
		JFrame.setDefaultLookAndFeelDecorated(useFrameDecorations);
        JDialog.setDefaultLookAndFeelDecorated(useFrameDecorations);
		
		// Face the customization of the splash screen right up front
		icon = Customizer.getInstance().getImage("application_splash_screen");
		if (icon == null)
		{
			icon = ImageUtil.createImageIcon(CutServerApp.class, "resources/splash.png");
		}
		final OnyxSplashScreen screen = new OnyxSplashScreen(icon, true, getString("loading"));
		
		// Defaults to ../db when no repository_dir property is set.
		String repositoryDirectory = OnyxApp.getProperty("repository_dir", new File("..", "db").getAbsolutePath());
		SystemRepository.initialize(new File(repositoryDirectory));
		SystemRepository.getInstance().setCutterFactory(new StubCutterFactory());
		
		// Builds the singleton here, on the main thread, so the constructor's setup and usage
		// report finish before the Worker is created.
		final CutServerApp instance = getInstance();

		// The frame is built in the Worker's work step, and the splash is hidden from the paired
		// response callback.
		new Worker(new IWorkMessage() {
			@Override
			public void performWork(Worker caller)
			{
				instance.showframe();
			}
		}, new IResponse() {
			@Override
			public void respond()
			{
				screen.hideSplash();
			}
		});
	}
	
	public void shutdown()
	{
		// Only top-level entries of the temp folder are marked; File.delete at exit cannot remove
		// a folder that still has contents.
		String tempDirPath = OnyxApp.getProperty("temp_dir");
		if (tempDirPath != null)
		{
			File fTempDir = new File(tempDirPath);
			if (fTempDir.exists())
			{
				File[] files = fTempDir.listFiles();
				for (File file : files)
				{
					file.deleteOnExit();
				}
			}
		}
		// Properties are committed and the job given its chance to save before System.exit(0)
		// triggers the deletions above.
		OnyxApp.commitProperties();
		getCutJob().checkSave();
		System.exit(0);
	}
	
	private static void parseCommandLine(String[] args)
	{
		int i = 0;
		
		// Stops at the first argument not starting with "-"; the remaining arguments are not
		// handled here.
		while (i < args.length && args[i].startsWith("-"))
		{
			String option = args[i++];
			if (option.equals("-h") || option.equals("--help"))
			{
				System.out.println("Usage: launcher.exe [-h] [-t themefile] filename(s)");
				System.out.println("   -h (--help)              : Displays this help message");
				System.out.println("   -t (--theme) themefile   : The theme to use for the application");
				System.exit(0);
			}
			else if (option.equals("-d") || option.equals("--debug"))
			{
				// Level values rise with severity (FINEST 300, FINE 500, SEVERE 1000), so "-d -v"
				// and "-v -d" both leave FINEST.
				if (logLevel.intValue() > Level.FINEST.intValue())
				{
					logLevel = Level.FINEST;
				}
				OnyxApp.setDebugMode(true);
			}
			else if (option.equals("-v") || option.equals("--verbose"))
			{
				if (logLevel.intValue() > Level.FINE.intValue())
				{
					logLevel = Level.FINE;
				}
			}
			else if (option.equals("--debugWindow"))
			{
				debugWindow = true;
			}
			else if (option.equals("-g") || option.equals("--debugdll"))
			{
				OnyxApp.setUseDebugDLLs(true);
			}
			else if (option.equals("-t") || option.equals("--theme"))
			{
		        // Consumes the next argument as the theme path; it is kept only if it exists and
		        // is not a directory.
		        File theme = new File(args[i++]);
		        if (theme.exists() && !theme.isDirectory())
		        {
		            customJar = theme;
		        }
			}
			else if (option.startsWith("--language"))
			{
				// "--language=fr" yields "fr"; with no "=", indexOf gives -1 and the whole option
				// text is used.
				String lang = option.substring(option.indexOf("=") + 1, option.length());
				Locale locale;
				if (lang.equals("longest"))
				{
					locale = new Locale("en", "US", "just4kim");
				}
				else if (lang.equals("shortest"))
				{
					locale = new Locale("en", "US", "just4lee");
				}
				else if (lang.equals("none"))
				{
					locale = new Locale("en", "US", "none");
				}
				else
				{
					locale = LocaleUtilities.getLocale(lang);
				}
				// A null lookup leaves any earlier locale in place.
				if (locale != null)
				{
					CutServerApp.locale = locale;
				}
			}
			else if (option.equals("--javaonly")) //$NON-NLS-1$
			{
				OnyxApp.setRunJavaOnly(true);
			}
			else
			{
				System.out.println("Usage: launcher.exe [-h] filename");
				System.exit(-2);
			}
		}
		
	}
	
	/**
	 * Returns null when input_dir is unset or empty, or when the folder is missing and mkdir
	 * cannot create it; mkdir makes only the last path level.
	 */
	public static String getInputDir()
	{
		String inputFileDir = OnyxApp.getProperty("input_dir");
		if (inputFileDir == null || inputFileDir.length() == 0)
		{
			return null;
		}
		File dir = new File(inputFileDir);
		if (!dir.exists())
		{
			if (!dir.mkdir())
			{
				return null;
			}
		}
		return inputFileDir;
	}

	public static Point getStartingLocation()
	{
		return startingLocation;
	}

	protected static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(CutServerApp.class, key);
	}
	
	/**
	 * Resolves the application directories, version and measurement defaults
	 * and stores them as application properties.
	 */
	private static void setSystemProperties()
	{
		String ONYX_HOME_DIR = OnyxApp.getProperty("onyx_home_dir");
		
		File onyxHome;
		File appHome;
		
		// In Java-only mode the home comes from the property or the working directory's parent,
		// and app_home_dir defaults to that home.
		if (OnyxApp.runJavaOnly())
		{
			if (ONYX_HOME_DIR == null)
			{
				onyxHome = new File(System.getProperty("user.dir") + File.separator + "..");
				// Checked only when the JVM runs with assertions enabled.
				assert onyxHome.exists();
				ONYX_HOME_DIR = onyxHome.getAbsolutePath();
			}
			else
			{
				onyxHome = new File(ONYX_HOME_DIR);
				assert onyxHome.exists();
			}
			
			String APP_HOME_DIR = OnyxApp.getProperty("app_home_dir");
			if (APP_HOME_DIR == null)
			{
				APP_HOME_DIR = ONYX_HOME_DIR;
			}
			
			appHome = new File(APP_HOME_DIR);
		}
		else
		{
			ONYX_HOME_DIR = OnyxApp.getProperty("onyx_home_dir");
			onyxHome = null;
			
			// try to find the Onyx home by looking for the JNI library
			File commonRef = new File("../common");
			// Without ../common this returns early, so no directories, version, product type or
			// metric default are set.
			if (!commonRef.exists())
			{
				return;
		    }
			
			// A stored home is kept when it exists; otherwise the JNI library is searched for
			// under ../common, and finding it at X/bin/OnxJNI.dll makes X the home.
			if (ONYX_HOME_DIR != null)
			{
				File common = new File(ONYX_HOME_DIR);
				if (!common.exists())
				{
					// The -g switch selects the debug library name.
					File rootRef = FileUtils.findInPath(commonRef, (OnyxApp.useDebugDLLs()) ? "OnxJNI_d.dll" : "OnxJNI.dll");
					if (rootRef != null)
					{
						File parent = rootRef.getParentFile();
						onyxHome = parent.getParentFile();
						ONYX_HOME_DIR = onyxHome.getAbsolutePath();
					}
				}
			}
			if (ONYX_HOME_DIR == null)
			{
				File rootRef = FileUtils.findInPath(commonRef, (OnyxApp.useDebugDLLs()) ? "OnxJNI_d.dll" : "OnxJNI.dll");
				if (rootRef != null)
				{
					File parent = rootRef.getParentFile();
					onyxHome = parent.getParentFile();
					ONYX_HOME_DIR = onyxHome.getAbsolutePath();
				}
			}
			// Last resort when neither a property nor the library gives a home.
			if (ONYX_HOME_DIR == null)
			{
				ErrorLog.getInstance().logWarning("Could not find Onyx Home Folder.  Assuming up one level from running folder.");
				//fall back if we cannot find the root chain just go up one folder.
				onyxHome = new File("../.");
				ONYX_HOME_DIR = onyxHome.getAbsolutePath();
			}
			
			// try to find the application directory 
			String APP_HOME_DIR = OnyxApp.getProperty("app_home_dir");
			appHome = null;
			
			File appRef = new File(".");
			// Works like the home search, using cutserver.jar: finding X/lib/cutserver.jar makes X
			// the application home.
			if (APP_HOME_DIR != null)
			{
				File app = new File(APP_HOME_DIR);
				if (!app.exists())
				{
					File rootRef = FileUtils.findInPath(appRef, "cutserver.jar");
					if (rootRef != null)
					{
						File parent = rootRef.getParentFile();
						appHome = parent.getParentFile();
						APP_HOME_DIR = appHome.getAbsolutePath();
					}
				}
			}
			if (APP_HOME_DIR == null)
			{
				File rootRef = FileUtils.findInPath(appRef, "cutserver.jar");
				if (rootRef != null)
				{
					File parent = rootRef.getParentFile();
					appHome = parent.getParentFile();
					APP_HOME_DIR = appHome.getAbsolutePath();
				}
			}
		}

		File shared_lib;
		File temp =null;
		File settings = null;
		File repository = null;
		File cutter = null;
		
		shared_lib = new File(ONYX_HOME_DIR, "lib");
		if (!shared_lib.exists())
		{
			shared_lib.mkdir();		
		}
		OnyxApp.getProperty("shared_lib_dir", shared_lib.getAbsolutePath());

		// An existing temp_dir is only created on disk; without one, a temp folder under the home
		// is used and recorded only if it exists or could be created.
		String tempDir = OnyxApp.getProperty("temp_dir");
		if (tempDir != null)
		{
			File fTemp = new File(tempDir);
			if (!fTemp.exists())
			{
				fTemp.mkdirs();
			}
		}
		else
		{
			tempDir = ONYX_HOME_DIR + File.separator + "temp";
			temp = new File(tempDir);
			boolean retval = false;
			if (!temp.exists())
			{
				retval = temp.mkdirs();				
			}
			else
			{
				retval = true;
			}
			if (!retval)
			{
				ErrorLog.getInstance().logError("Could not create the temp directory: " + tempDir);
				temp = null;
			}
		}
		
		// Settings, repository and cutter folders follow the same rule as temp: property paths are
		// created, defaults go under the home and are recorded only on success.
		String settingDir = OnyxApp.getProperty("settings_dir");
		if (settingDir != null)
		{
			File fSettings = new File(settingDir);
			if (!fSettings.exists())
			{
				fSettings.mkdirs();
			}
		}
		else
		{
			settingDir = ONYX_HOME_DIR + File.separator + "Settings";
			settings = new File(settingDir);
			boolean retval = false;
			if (!settings.exists())
			{
				retval = settings.mkdirs();
			}
			else
			{
				retval = true;
			}
			if (!retval)
			{
				ErrorLog.getInstance().logError("Could not create the settings directory: " + settingDir);
				settings = null;
			}
		}

		String reposDir = OnyxApp.getProperty("repository_dir");
		if (reposDir != null)
		{
			File fRepos = new File(reposDir);
			if (!fRepos.exists())
			{
				fRepos.mkdirs();
			}
		}
		else
		{
			reposDir = ONYX_HOME_DIR + File.separator + "db";
			repository = new File(reposDir);
			boolean retval = false;
			if (!repository.exists())
			{
				retval = repository.mkdirs();
			}
			else
			{
				retval = true;
			}
			if (!retval)
			{
				ErrorLog.getInstance().logError("Could not create the repository directory: " + reposDir);
				repository = null;
			}
		}
		
		String cutterDir = OnyxApp.getProperty("cutter_dir");
		if (cutterDir != null)
		{
			File fCutter = new File(cutterDir);
			if (!fCutter.exists())
			{
				fCutter.mkdirs();
			}
		}
		else
		{
			cutterDir = ONYX_HOME_DIR + File.separator + "Cutter";
			cutter = new File(cutterDir);
			boolean retval = false;
			if (!cutter.exists())
			{
				retval = cutter.mkdirs();
			}
			else
			{
				retval = true;
			}
			if (!retval)
			{
				ErrorLog.getInstance().logError("Could not create the cutter directory: " + cutterDir);
				cutter = null;
			}
		}
		// Only the values found or created in this method are written, as canonical paths; one
		// IOException skips every write after it.
		try
		{
			if (onyxHome != null)
			{
				OnyxApp.setProperty("onyx_home_dir", onyxHome.getCanonicalPath());
			}
			if (appHome != null)
			{
				OnyxApp.setProperty("app_home_dir", appHome.getCanonicalPath());
			}
			if (temp != null)
			{
				OnyxApp.setProperty("temp_dir", temp.getCanonicalPath());
			}
			if (settings != null)
			{
				OnyxApp.setProperty("settings_dir", settings.getCanonicalPath());
			}
			if (repository != null)
			{
				OnyxApp.setProperty("repository_dir", repository.getCanonicalPath());
			}
			if (cutter != null)
			{
				OnyxApp.setProperty("cutter_dir", cutter.getCanonicalPath());
			}
		}
		catch (IOException e)
		{
			ErrorLog.getInstance().logError("Unable to validate directory structure");
		}
		
		
		String version = null;
		String productType = null;
		
		// The manifest is read again, now also for Product-Type; version falls back to "0.0", and
		// product-type is stored even when null.
		String appPath = OnyxApp.getProperty("app_home_dir");
		if (appPath != null)
		{
			File lib = new File(appPath + File.separator + "lib");
			if (lib.exists())
			{
				File jarFile = new File(lib, "cutserver.jar");
				if (jarFile.exists())
				{
					try
					{
						JarFile jar = new JarFile(jarFile);
						Manifest manifest = jar.getManifest();
						Attributes attributes = manifest.getMainAttributes();
						version = attributes.getValue("File-Version");
						productType = attributes.getValue("Product-Type");
						jar.close();
					}
					catch (IOException e)
					{
						
					}
				}
			}
			if (version == null)
			{
				version = "0.0";
			}
			OnyxApp.setProperty("app_version", version);
			OnyxApp.setProperty("product-type", productType);
		}
		
		String metric = OnyxApp.getProperty("metric");

		// Applies only when metric is unset or empty: en_GB gives "true", en_US gives "false",
		// with a command-line locale taking precedence over the system default.
		if (metric == null || metric.length() == 0)
		{
			//Default to metric if the locale is anything but US
			Locale sysLocale = Locale.getDefault();
			if ( CutServerApp.locale != null)
			{
				sysLocale = CutServerApp.locale;
			}
			if (!sysLocale.equals(Locale.US))
			{
				OnyxApp.setProperty("metric", "true");
			}
			else
			{
				OnyxApp.setProperty("metric", "false");
			}
		}	
	}
}

package onyx.preflight;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.core.util.UsageReport;
import onyx.core.windows.VirtualPrinter;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.PrinterInstallLoader;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.splash.OnyxSplashScreen;
import onyx.framework.hotfolder.HotFolder;
import onyx.framework.hotfolder.IFileReceiver;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.JobManager;
import onyx.preflight.job.PreflightSystemTray;
import onyx.preflight.printer.StubPrinterFactory;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

/**
 * This class creates produces the main applications functionality
 * 
 */
@LanguageResourceKey("preflight")
public class PreflightApp implements IFileReceiver {
	
	/**
	 * Resolved once, when the class loads, from the working directory. The result is the Settings
	 * folder one level above the working directory, and main uses it to locate app.properties
	 * before any other property is read.
	 */
	private static final String ROOT_DATA_STORE			= System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
	private static final String JOB_MANAGER_DATA_STORE	= "JobManagerData";
	private static final String APP_DATA_STORE			= "PreflightAppData";
	
	/**
	 * The job Manger
	 */
	protected JobManager jobManager;
	
	/** The active delegate for multithreading all the events for the application. */
	private final IActiveObjectDelegate activeDelegate;

	/** If the user wants a custom jar file to load on startup. */
	private static File customJar = null;
	
	/** Logging level. */
	private static Level logLevel = Level.SEVERE;

	/** The window was opened with a debug window. */
	private static boolean debugWindow = false;

	/** Files to be imported into the workflow. */
	private static ArrayList<File> toImport = new ArrayList<File>();

	/** Lock file used to ensure that already one instance runs. */
	private static FileOutputStream lockFile;
	private static File lockFileRef;

	/** The application name that the program starts with. */
	static String applicationName = "XRip";
	
	/**
	 * The starting location or the previous location of the frame
	 */
	private static Point startingLocation;
	
	private static Locale locale;

	/** The object used as an interface between the app and the client. */
	static PreflightApp appInstance = null;

	/**
	 * This is the class constructor
	 */
	private PreflightApp() {
		
		// Runs only when the repository has no printers. It runs the printer installer against
		// onyx_home_dir and then exits the JVM, so when the home directory exists the frame is
		// never built.
		if (SystemRepository.getInstance().getPrinters().size() == 0) {
			File homeDir = new File(OnyxApp.getProperty("onyx_home_dir"));
			
			if (homeDir.exists()) {
				PrinterInstallLoader.main(new String[] {homeDir.getAbsolutePath()});
				System.exit(0);
			}
		}
		
		// The delegate is taken before the job manager is created. shutdown and fileReceived need
		// it to route their work onto the active thread.
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		
		final String dataPath = OnyxApp.getProperty("settings_dir");
		File root = new File(dataPath);
		final File jobManagerDataStore = new File(root, JOB_MANAGER_DATA_STORE);
		
		// The job store sits under settings_dir, which setSystemProperties has already resolved
		// and canonicalised.
		jobManager = new JobManager(jobManagerDataStore);
		
	}
	
	/**
	 * Shows the main frame of the application.
	 */
	final void showframe() {
		// The saved location must be non-null here. With more than one screen, its x is read
		// without a null check.
		startingLocation = FramePlacement.getSavedLocation(PreflightFrame.class.getName());
		
		GraphicsConfiguration gconf = null;
		GraphicsDevice[] gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

		// With a single screen, gconf stays null and the frame uses its default configuration.
		if (gd != null && gd.length > 1) {
			for (int i = 0; i < gd.length; i++) {
				GraphicsConfiguration defaultConf = gd[i].getDefaultConfiguration();
				Rectangle bounds = defaultConf.getBounds();

				// Picks the first screen whose right edge lies beyond the saved x. Only x is
				// compared, so a location that is off-screen vertically still matches.
				if (startingLocation.x < bounds.x + bounds.width) {
					gconf = defaultConf;
					break;
				}
			}
		}

		new PreflightFrame(this, gconf);
		// Uses the static appInstance rather than this. The two are the same object because main
		// assigns appInstance before calling showframe.
		new PreflightSystemTray(appInstance, jobManager).enableSystemTray(true);
	}
	/**
	 * Application entry point.
	 * 
	 * @param args command line arguments
	 */
    public static void main(String[] args) {
		// Parsing must come first. It sets logLevel, debugWindow, customJar, locale and the files
		// to import, and all of these are read further down in main.
		if (args.length > 0) {
			parseCommandLine(args);
		}

		if (debugWindow) {
			DebugMonitor.start();
		}

		ErrorLog.getInstance().setLevel(logLevel);

		// Properties are loaded from the fixed Settings store before setSystemProperties runs.
		// setSystemProperties may later redirect settings_dir, but it does not move this file.
		OnyxApp.getInstance().initializeAndConvert((new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "app.properties")).getAbsolutePath(), (new File(ROOT_DATA_STORE, APP_DATA_STORE)).getAbsolutePath());
		OnyxApp.getProperty("enable_lazy_mode_creation", "true");
			
		/* Initialize the system properties */
		setSystemProperties();
	
		// The provider must be initialised before any license check or key feature query.
		// Everything after this point relies on OnyxSecurityManager.getProvider().
		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.LAYOUT);
		
		// First thing we do is ensure that this application have the correct 
		// license features.
		IProvider p = OnyxSecurityManager.getProvider();
		p.setParentAppHandle(Definitions.Application.APPLICATION_LAYOUT);
		
		// Startup fails when the application is unsupported or no seat can be obtained. Every
		// failure path shows a dialog and exits with code 3.
		if (!p.isApplicationSupported(Definitions.Application.APPLICATION_LAYOUT) || p.getLicenses(Definitions.Application.APPLICATION_LAYOUT, 1) <= 0) {
			if (p.isTrial()) {
				new MessageDialog(null, getString("permissions"), getString("permissions_title"), 0).showDialog(true);
			} else {
				LicenseError error = p.getLastLicenseError();
				
				if(p.isKeyExpired()) {
					new MessageDialog(null, getString("expired"), getString("expired_title"), 0).showDialog(true);
				} else if(error == LicenseError.LICENSE_ERR_BUSY) {
					new MessageDialog(null, getString("allused"), getString("permissions_title"), 0).showDialog(true);
				} else {
					new MessageDialog(null, getString("permissions"), getString("permissions_title"), 0).showDialog(true);	
				}
			}
			
			System.exit(3);
		}

		new Thread(new Runnable() { public void run() {
		}}).start();

		/* Load the customization data */
		if (customJar != null) {
			// A theme jar given with -t is tried first. The bundled lib/data.jar is the fallback
			// when no theme jar was given or the given one is not valid.
			Customizer.getInstance().setFile(customJar);
		}

		if (!Customizer.getInstance().isValid()) {
			Customizer.getInstance().setFile(new File("lib/data.jar"));
		}

		/* Get some the customization data */
		applicationName = Customizer.getInstance().getString("application_short_name");
		
		if (applicationName == null) {
			applicationName = Customizer.getInstance().getString("application_name");
		}
		
		if (applicationName == null) {
			applicationName = "XRip";
		}
		
		ImageIcon applicationIcon = Customizer.getInstance().getImage("application_icon");
		
		if (applicationIcon == null) {
			applicationIcon = ImageUtil.createImageIcon(PreflightApp.class, "resources/icon_s.png");
		}
		
		OnyxApp.getInstance().setApplicationIcon(applicationIcon.getImage());

		//set the hidden locale switch
		locale = OnyxApp.setLocale(locale);
		
		//Check if we have a chinese only running
		if(!OnyxApp.runJavaOnly() && OnyxSecurityManager.getProvider().isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY)) {
			// Only applies when the key carries the Chinese-only feature. Any locale other than
			// China or Taiwan exits with status 0.
			if(!locale.equals(Locale.CHINA) && !locale.equals(Locale.TAIWAN)) {
				ErrorLog.getInstance().logError("The attached security key does not support this product!");
				System.exit(0);
			}
		}
		
		//Check if we have a latam only running
		if(!OnyxApp.runJavaOnly() && OnyxSecurityManager.getProvider().isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_LATAMONLY)) {
			// Only applies when the key carries the Latin-America-only feature. The language must
			// be "pt" or "es", compared case-insensitively.
			if(!locale.getLanguage().equalsIgnoreCase("pt") && !locale.getLanguage().equalsIgnoreCase("es")){
				ErrorLog.getInstance().logError("The attached security key does not support this product!");
				System.exit(0);
			}
		}
		
		/* Set the appropriate look and feel */
		if (Boolean.parseBoolean(OnyxApp.getProperty("use_system_lf", "true"))) {
			LookAndFeelManager.setNativeLookAndFeel();
		} else {
			LookAndFeelManager.setCrossPlatformLookAndFeel();
		}
		
		/* Do we want frame decorations */
		String decorations = Customizer.getInstance().getString("use_frame_decorations");
		boolean valueFrameDecorations = false;
		
		if (decorations != null) {
			valueFrameDecorations = Boolean.valueOf(decorations);
		}   
		
		// Decorations default to off unless the customization data explicitly says "true".
		JFrame.setDefaultLookAndFeelDecorated(valueFrameDecorations);
		JDialog.setDefaultLookAndFeelDecorated(valueFrameDecorations);
		
		// Create the splash screen
		ImageIcon splash = Customizer.getInstance().getImage("application_splash_screen");
		
		if (splash == null) {
			splash = ImageUtil.createImageIcon(PreflightApp.class, "resources/splash.png");
		}
		
		// The splash is shown before the single-instance check, so a second launch displays it
		// briefly before exiting.
		OnyxSplashScreen splashScreen = new OnyxSplashScreen(splash, true, getString("loading"));
		
		/* Check if there already is an instance of this program running */
		if (isAlreadyRunning()) {
			// A second instance that was given files hands them to the running instance's hot
			// folder and exits with 0. Without files it exits with 1.
			if (toImport.size() > 0) {
				importFiles();
				System.exit(0);
			} else	{
				System.out.println("Program is already running");
				System.exit(1);
			}
		}
		
		// Initialize the Data Repository
		String repositoryLocation = OnyxApp.getProperty("repository_dir");
	
		// The repository must be initialised before the PreflightApp constructor runs, because the
		// constructor queries its printer list.
		SystemRepository.initialize(new File(repositoryLocation));
		SystemRepository.getInstance().setPrinterFactory(new StubPrinterFactory());
		
		/* Start up the hot folder and the virtual printer in the background. */
		new Thread(new Runnable() { public void run() {
			File inputDir = new File(OnyxApp.getProperty("input_dir"), applicationName);

			if (!inputDir.exists()) {
				inputDir.mkdir();
			}
			
			File tempDir = new File(OnyxApp.getProperty("temp_dir"));
			
			new HotFolder(inputDir, tempDir, (new IFileReceiver() { public void fileReceived(File file) {
				// Waits until main assigns appInstance below, so a file that arrives before then
				// is still handed on.
				synchronized (PreflightApp.class) {
					while (appInstance == null) {
						try {
							PreflightApp.class.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return;
						}
					}
					appInstance.fileReceived(file);
				}
			}}), new FileFilter() { public boolean accept(File file) {
				return FileType.isSupported(file.getAbsolutePath());
			}}, 3000);
			
			// The virtual printer is installed when virtual printers are enabled. When they are
			// disabled, any loaded printer with the application's name is removed.
			if (VirtualPrinter.doVPrinters()) {
				if (!VirtualPrinter.doesPrinterExist(null, applicationName)) {
					/* Install the virtual printer. */
					if (!VirtualPrinter.installPrinter(null, applicationName)) {
						ErrorLog.getInstance().logError("Virtual Printer Unable To Be Installed.");
					} else {
						ErrorLog.getInstance().logInfo("Virtual Printer Installed");
					}
				}
			} else {
					if (VirtualPrinter.isLoaded()) {
						VirtualPrinter.deletePrinter(null, applicationName);
					}
			}

		}}, "PreflightApp - initializing").start();
	
		// Have the security driver check the key.
		OnyxApp.getInstance().checkKey();
		
		// Must be assigned before invokeAndWait, because showframe and the hot folder callback
		// both read appInstance.
		synchronized (PreflightApp.class) {
			appInstance = new PreflightApp();
			PreflightApp.class.notifyAll();
		}
		
		try {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				appInstance.showframe();
			}});
		} catch (Exception e) {
			// When showframe throws, the stack trace of the cause is logged, at info level.
			// The error is then logged and the application shuts down.
			if(e instanceof java.lang.reflect.InvocationTargetException) {
				Throwable thrw = ((java.lang.reflect.InvocationTargetException) e).getTargetException();
				StackTraceElement[] tblist = thrw.getStackTrace();
				for(StackTraceElement temp: tblist) {
					ErrorLog.getInstance().logInfo(temp.toString());
				}
			} else {
				ErrorLog.getInstance().logInfo("PreflightApp - invokeAndWaitFailed");
				ErrorLog.getInstance().logInfo(e.getClass().toString());
			}
			ErrorLog.getInstance().logError("PreflightApp - unable to show the main window");
			splashScreen.hideSplash();
			appInstance.shutdown();
			return;
		}
		
		// Files given to the first start go to its own hot folder, as a second start hands them on.
		importFiles();
		splashScreen.hideSplash();
		
		UsageReport usageReport = new UsageReport();
		Future<UsageReport.Result> future = usageReport.submit();
		
		try {
			// Blocks the main thread until the usage report finishes. Any exception from it is
			// swallowed.
			UsageReport.Result result = future.get();
			
			if (result.equals(UsageReport.Result.FAILURE)) {
				ErrorLog.getInstance().logInfo("Failed to submit anonymous usage statistics");
			}
		} catch (Exception e) {
		}
	}

	/******************************************************************************************/

	/**
	 * Sets the system properties that we will be using. Checks for correctness
	 * and if the values are not there, then sets them up based on where we knew
	 * it was installed to.
	 * 
	 */
	private static void setSystemProperties() {
		File onyxHome = null;
		File appHome = null;
		File toTest = null;

		// Fills in any unset directory property relative to onyx_home_dir, creates each missing
		// directory, and then writes all of them back in canonical form.
		String onyxHomeRef = OnyxApp.getProperty("onyx_home_dir");
		String appHomeRef = null;

		/* Check to see if we are running only in Java to determine if the values were 
		 * passed to the JVM in the .ini file or we pass them in from Onyx */
		if (OnyxApp.runJavaOnly()) {
			if (onyxHomeRef == null) {
				// In Java-only mode with no onyx_home_dir set, the home defaults to the parent of
				// the working directory. The existence check is only an assert.
				toTest = new File(System.getProperty("user.dir") + File.separator + "..");
				assert(toTest.exists());
				onyxHome = toTest;
				onyxHomeRef = onyxHome.getAbsolutePath();
			} else {
				onyxHome = new File(onyxHomeRef);
				assert(onyxHome.exists());
			}
			
			appHomeRef = OnyxApp.getProperty("app_home_dir");

			if (appHomeRef == null) {
				// When app_home_dir is unset, the application home falls back to the Onyx home.
				appHomeRef = onyxHomeRef;
			}
			
			appHome = new File(appHomeRef);
		} else {
			/* If onyx_home is not set, then search the common folder. If we find it
			 * then use it. */
			onyxHomeRef = OnyxApp.getProperty("onyx_home_dir");

			/* Check to make sure the current common dir and onyx_home match, if they don't
			* then we checked it out on a network share or not in the proper folder. */
			toTest = new File("../common");

			// Outside Java-only mode, a missing ../common stops the method here. None of the
			// directory properties below are set in that case.
			if (!toTest.exists()) {
				return;
			}

			/* Check the value in the settings with what we got in common dir, if they match
			 * keep going else set the home to what is in the common dir. */
			if ((onyxHomeRef != null) && (!(new File(onyxHomeRef)).exists())) {
				/* Get one of the dll's based on the run type */
				toTest = FileUtils.findInPath(toTest, OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll");

				if (toTest != null) {
					// The home is taken as two levels above the JNI library that was found.
					onyxHome = toTest.getParentFile().getParentFile();
					onyxHomeRef = onyxHome.getAbsolutePath();
				}
			}

			/* We are checking for the same thing again but in case we didn't have a property
			 * set coming in, now we can find one and set it up. */
			if (onyxHomeRef == null) {
				/* Get one of the dll's based on the run type */
				toTest = FileUtils.findInPath(toTest, OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll");

				if (toTest != null) {
					onyxHome = toTest.getParentFile().getParentFile();
					onyxHomeRef = onyxHome.getAbsolutePath();
				}
			}

			if (onyxHomeRef == null) {
				ErrorLog.getInstance().logWarning("Could not find Onyx Home Folder.  Assuming up one level from running folder.");
				// Last resort when no home was found: the parent of the working directory.
				onyxHome = new File("../.");
				onyxHomeRef = onyxHome.getAbsolutePath();
			}

			/* Repeat the search for the application's home dir */
			appHomeRef = OnyxApp.getProperty("app_home_dir");
			/* Check to make sure the current app home and app_home_dir match, if they don't
			* then we checked it out on a network share or not in the proper folder. */
			toTest = new File(".");

			/* Check the value in the settings with what we got in the running folder, if they match
			 * keep going else set the home to where the executable is found. */
			if ((appHomeRef != null) && (!(new File(appHomeRef)).exists())) {
				/* Look for the application executable */
				toTest = FileUtils.findInPath(toTest, "XRip.exe");

				if (toTest != null) {
					// Only appHome is updated here, not appHomeRef. The later read of app_home_dir
					// therefore sees the canonical path written below.
					appHome = toTest.getParentFile().getParentFile();
				}
			}

			if (appHomeRef == null) {
				/* Look for the application executable */
				toTest = FileUtils.findInPath(toTest, "XRip.exe");

				if (toTest != null) {
					appHome = toTest.getParentFile().getParentFile();
				}
			}
		}
		
		/* Point the library path in java to the lib directory */
		toTest = new File(onyxHomeRef, "lib");
		
		if (!toTest.exists()) {
			toTest.mkdir();
		}

		// Called for its side effect: shared_lib_dir is set to the lib folder when it is not
		// already set.
		OnyxApp.getProperty("shared_lib_dir", toTest.getAbsolutePath());
		
		/* Check the temp directory */
		toTest = null;
		String temp = OnyxApp.getProperty("temp_dir");
		
		if (temp != null) {
			File tempDir = new File(temp);
			
			if (!(tempDir.exists())) {
				tempDir.mkdirs();
			}
		} else {
			// A configured directory is created silently. A derived default that cannot be created
			// is logged, left null, and not written back.
			temp = onyxHomeRef + File.separator + "temp";
			toTest = new File(temp);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the temp directory: " + temp);
					toTest = null;
				}
			}
		}
		
		// Only the derived temp path is kept here, so a temp_dir that is already set is not
		// canonicalised below. The later directory blocks do keep their configured paths.
		File temporaryDir = toTest;
		
		/* Check the settings directory */
		toTest = null;
		String settings = OnyxApp.getProperty("settings_dir");
		
		if (settings != null) {
			toTest = new File(settings);
			
			if (!(toTest.exists())) {
				toTest.mkdirs();
			}
		} else {
			settings = onyxHomeRef + File.separator + "Settings";
			toTest = new File(settings);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the settings directory: " + settings);
					toTest = null;
				}
			}
			
		}
		
		File settingsDir = toTest;
		
		/* Check the input directory */
		toTest = null;
		String input = OnyxApp.getProperty("input_dir");
		
		if (input != null) {
			toTest = new File(input);
			
			if (!(toTest.exists())) {
				toTest.mkdirs();
			}
		} else {
			input = onyxHomeRef + File.separator + "input";
			toTest = new File(input);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the temp directory: " + input);
					toTest = null;
				}
			}
		}
		
		File inputDir = toTest;

		/* Check the profiles directory */
		toTest = null;
		String profiles = OnyxApp.getProperty("profiles_dir");
		
		if (profiles != null) {
			toTest = new File(profiles);
			
			if (!(toTest.exists())) {
				toTest.mkdirs();
			}
		} else {
			profiles = onyxHomeRef + File.separator + "profiles";
			toTest = new File(profiles);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the profile directory: " + profiles);
					toTest = null;
				}
			}
		}
		
		File profileDir = toTest;

		/* Check the repository directory */
		toTest = null;
		String repository = OnyxApp.getProperty("repository_dir");
		
		if (repository != null) {
			toTest = new File(repository);
			
			if (!(toTest.exists())) {
				toTest.mkdirs();
			}
		} else {
			repository = onyxHomeRef + File.separator + "db";
			toTest = new File(repository);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the repository directory: " + repository);
					toTest = null;
				}
			}
		}
		
		File repositoryDir = toTest;

		/* Check the cutter data directory */
		toTest = null;
		String cutterDirRef = OnyxApp.getProperty("cutter_dir");
		
		if (cutterDirRef != null) {
			toTest = new File(cutterDirRef);
			
			if (!(toTest.exists())) {
				toTest.mkdirs();
			}
		} else {
			cutterDirRef = onyxHomeRef + File.separator + "Cutter";
			toTest = new File(cutterDirRef);
			
			if (!(toTest.exists())) {
				if (!toTest.mkdirs()) {
					ErrorLog.getInstance().logError("Could not create the cutter directory: " + cutterDirRef);
					toTest = null;
				}
			}
		}
		
		File cutterDir = toTest;

		/* Check the browse directory */
		String browseDirRef = OnyxApp.getProperty("browse_dir");
		
		if (browseDirRef == null) {
			OnyxApp.setProperty("browse_dir", System.getProperty("user.home"));
		}

		// One failing getCanonicalPath aborts the remaining setProperty calls that come after it.
		try {
			if (onyxHome != null) {
				OnyxApp.setProperty("onyx_home_dir", onyxHome.getCanonicalPath());
			}

			if (appHome != null) {
				OnyxApp.setProperty("app_home_dir", appHome.getCanonicalPath());
			}

			if (temporaryDir != null) {
				OnyxApp.setProperty("temp_dir", temporaryDir.getCanonicalPath());
			}

			if (settingsDir != null) {
				OnyxApp.setProperty("settings_dir", settingsDir.getCanonicalPath());
			}

			if (inputDir != null) {
				OnyxApp.setProperty("input_dir", inputDir.getCanonicalPath());
			}

			if (profileDir != null) {
				OnyxApp.setProperty("profiles_dir", profileDir.getCanonicalPath());
			}

			if (repositoryDir != null) {
				OnyxApp.setProperty("repository_dir", repositoryDir.getCanonicalPath());
			}

			if (cutterDir != null) {
				OnyxApp.setProperty("cutter_dir", cutterDir.getCanonicalPath());
			}
		} catch (IOException e) {
			ErrorLog.getInstance().logError("Unable to validate directory structure");
		}

		String appVersion = null;
		String productType = null;

		appHomeRef = OnyxApp.getProperty("app_home_dir");

		if (appHomeRef != null) {
			File version = new File(appHomeRef + File.separator + "lib");

			if (version.exists()) {
				File rxip = new File(version, "xrip.jar");

				if (rxip.exists()) {
					try {
						// File-Version and Product-Type are read from the manifest of
						// lib/xrip.jar. The version falls back to "0.0" when it cannot be read.
						JarFile jFile = new JarFile(rxip);
						Attributes attrs = jFile.getManifest().getMainAttributes();
						appVersion = attrs.getValue("File-Version");
						productType = attrs.getValue("Product-Type");
						jFile.close();
					} catch (IOException io) {
					}
				}
			}

			if (appVersion == null) {
				appVersion = "0.0";
			}

			OnyxApp.setProperty("app_version", appVersion);
			OnyxApp.setProperty("product-type", productType);
		}

		String metric = OnyxApp.getProperty("metric");

		// Only the US locale defaults to non-metric. For example, Locale.UK gives metric=true.
		if (metric == null || metric.length() == 0) {
			Locale currentLocale = Locale.getDefault();
			
			if (PreflightApp.locale != null) {
				currentLocale = PreflightApp.locale;
			}

			if (currentLocale.equals(Locale.US)) {
				OnyxApp.setProperty("metric", "false");
			} else {
				OnyxApp.setProperty("metric", "true");
			}
		}
	}

	/******************************************************************************************/
	
	public void shutdown() {
		// When called off the active thread, the shutdown is queued and the method returns. The
		// queued message calls shutdown again on the active thread.
		if (activeDelegate.queueActiveMethod(new PreflightAppShutdownMessage(this))) {
			return;
		}
		
		String s = OnyxApp.getProperty("temp_dir");
		
		if (s != null) {
			File dir = new File(s);
			
			if (dir.exists()) {
				File[] files = dir.listFiles();
				
				for (File f: files == null ? new File[0] : files) {
					// Temp files are removed only at JVM exit, and only the top-level entries of
					// the directory.
					f.deleteOnExit();
				}
			}
		}
		
		OnyxApp.commitProperties();
		
		try {
			// Closing and then deleting the lock lets the next launch create the lock file again.
			lockFile.close();
			lockFileRef.delete();
		} catch (IOException e) {
		}
		
		IProvider p = OnyxSecurityManager.getProvider();
		// Releases the one license seat that main checked out.
		p.releaseLicenses(Definitions.Application.APPLICATION_LAYOUT, 1);
		
		System.exit(0);
	}
	
	/**
	 * File received from one of the hot folders.
	 * @param file
	 */
	public void fileReceived(File file) {
		// Same re-dispatch rule as shutdown: the page manager is only touched on the active
		// thread.
		if (activeDelegate.queueActiveMethod(new PreflightAppFileReceivedMessage(this, file))) {
			return;
		}
		
		jobManager.getActivePageManager().createNewSource(file, false);
	}
	
	public static boolean isAlreadyRunning() {
		/* Check for lock file */
		lockFileRef = new File(".lock");

		// A stale lock file that can still be deleted is not counted as a running instance. A lock
		// that the running instance holds (its file lock, where an open file can be deleted) or
		// that cannot be deleted, presumably because the running instance has it open, is counted
		// as one.
		if (lockFileRef.exists()) {
			try (FileOutputStream held = new FileOutputStream(lockFileRef, true)) {
				if (held.getChannel().tryLock() == null) {
					return true;
				}
			} catch (IOException e) {
			}
			if (!lockFileRef.delete()) {
				return true;
			}
		}

		try {
			// If another process creates the file between the delete and this call, createNewFile
			// returns false. lockFile then stays null and the method still returns false.
			if (lockFileRef.createNewFile()) {
				lockFile = new FileOutputStream(lockFileRef);
				lockFile.getChannel().tryLock();
			}
		} catch (IOException e) {
			return true;
		}

		return false;
	}

	/**
	 * Parse all the command line options
	 * 
	 * @param args
	 */
	
	private static void parseCommandLine(String[] args) {
		int i = 0;
		String arg;

		// Options are read until the first argument that does not start with '-'. Everything after
		// that is treated as a file to import. An empty argument would throw at charAt(0).
		while ((i < args.length) && (args[i].charAt(0) == '-')) {
			arg = args[i++];

			if (((arg.equals("-h") || (arg.equals("--help"))))) {
				System.out.println("Usage: launcher.exe [-h] [-t themefile] filename(s)");
				System.out.println("   -h (--help)              : Displays this help message");
				System.out.println("   -t (--theme) themefile   : The theme to use for the application");
				System.exit(0);
			} else if ((arg.equals("--headless"))) {
				OnyxApp.headless = true;
			} else if ((arg.equals("-jo")) || (arg.equals("--javaonly"))) {
				OnyxApp.setRunJavaOnly(true);
			} else if ((arg.equals("-d")) || (arg.equals("--debug"))) {
				// Lowers the log level but never raises it. For example, -v after -d keeps FINEST.
				if (logLevel.intValue() > Level.FINEST.intValue()) {
					logLevel = Level.FINEST;
				}

				OnyxApp.setDebugMode(true);
			} else if ((arg.equals("-v")) || (arg.equals("--verbose"))) {
				if (logLevel.intValue() > Level.FINE.intValue()) {
					logLevel = Level.FINE;
				}
			} else if (arg.equals("--debugWindow")) {
				debugWindow = true;
			} else if ((arg.equals("-t")) || (arg.equals("--theme"))) {
				// -t consumes the next argument. When -t is the last argument, this throws an
				// index error.
				File tJar = new File(args[i++]);

				if (tJar.exists() && !tJar.isDirectory()) {
					customJar = tJar;
				}
			} else if ((arg.equals("-g")) || (arg.equals("--debugdll"))) {
				OnyxApp.setUseDebugDLLs(true);
			} else if (arg.startsWith("--language")) {
				// Takes the text after '='. Without an '=', indexOf returns -1 and the whole
				// argument, "--language...", becomes the language string.
				String lang = arg.substring(arg.indexOf("=") + 1, arg.length());
				Locale curLocale = null;
				
				if (lang.equals("longest")) {
					curLocale = new Locale("en", "US", "just4alex");
				} else if (lang.equals("shortest")) {
					curLocale = new Locale("en", "US", "just4robin");
				} else if (lang.equals("none")) {
					curLocale = new Locale("en", "US", "none");
				} else {
					curLocale = LocaleUtilities.getLocale(lang);
				}
				
				if (curLocale != null) {
					PreflightApp.locale = curLocale;
				}
			} else if (arg.startsWith("--testMode")) {
				OnyxApp.setTestMode(true);
			} else {
				System.out.println("Usage: launcher.exe [-h] filename");
				System.exit(-2);
			}
		}

		/* If files were passed in then store them to be imported once we find the current program
		 *  and give control to it. */
		while (i < args.length) {
			arg = args[i++];

			File file = new File(arg);

			if (file.exists() && !file.isDirectory()) {
				try {
					// Paths are canonicalised so that importFiles can copy them from the second
					// instance into the hot folder.
					toImport.add(file.getCanonicalFile());
				} catch (IOException e) {
				}
			} else {
				ErrorLog.getInstance().logWarning("Warning file '" + file.getAbsolutePath() + "' does not exist");
			}
		}
	}
	
	/**
	 * Imports all the files that were passed in to the method
	 * @return <code>true</code> if they all are installed
	 * 			<code>false</code> if any fail
	 */
	private static boolean importFiles() {
		File inputDir = null;
		String input = OnyxApp.getProperty("input_dir");

		if (input != null) {
			inputDir = new File(input, applicationName);

			if (!inputDir.exists()) {
				inputDir.mkdir();
			}
		}

		// A missing input_dir leaves inputDir null. Each file is then created relative to the
		// working directory instead of in the hot folder.
		if ((inputDir != null) && (!inputDir.exists() && !inputDir.isDirectory())) {
			ErrorLog.getInstance().logError("Unable to locate hot-folder, please check installation");
			return false;
		}

		for (File file : toImport) {
			if (file.exists()) {
				File destFile = new File(inputDir, file.getName());

				try {
					destFile.createNewFile();
					FileUtils.write(file, destFile);
				} catch (IOException e) {
					ErrorLog.getInstance().logError("Unable to write to hot-folder, please check installation");
					return false;
				}
			}
		}

		return true;
	}
/**
 * Returns the starting location of the frame
 * @return the starting location of the frame
 */
	public static Point getStartingLocation() {
		return startingLocation;
	}
	
	/**
	 * Returns the translated String
	 * 
	 * @param resource	String we're looking for
	 * @return	String of our resource
	 */
	
	protected static String getString(String resource) {
		return ResourceProvider.Factory.getInstance().getString(
				PreflightApp.class, resource);
	}
}

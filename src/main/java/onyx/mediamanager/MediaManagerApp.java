package onyx.mediamanager;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.util.UsageReport;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.PrinterInstallLoader;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.splash.OnyxSplashScreen;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.SystemUtils;
import onyx.mediamanager.printer.MediaManagerPrinterFactory;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.printer.IPrinter;
import onyx.printer.VarDotFile;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;
import onyx.security.provider.ProviderFactory;

@LanguageResourceKey("mediamanager")
/**
 * MediaManagerApp represents the main class for the application. It is responsible for app startup 
 * and teardown. It sets up the graphical user interface and initializes the repository.
 */
public class MediaManagerApp
{
	private final static String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + ".." + File.separator + "Settings";
	private final static String APP_DATA_STORE = "MediaManagerAppData";
	
	public final static String ACTIVE_PRINTER = "ActivePrinter";
	public final static String SHOW_SESSION_CLOSING_MESSAGE = "ShowSessionClosingMessage";
	public final static String PRINT_IMAGE_LABELS = "print_image_labels";
	public final static String FIRSTTIME_COLORDEVICE = "FirstTimeColorDevice";
	
	private final IActiveObjectDelegate activeDelegate; 
	
	private static File customJar = null;
	private static Level logLevel = Level.SEVERE;
	private static boolean debugWindow = false;
	
	private static FileOutputStream lockFile;
	private static File lockFileRef;
	
	private static SystemRepository systemRepo;
	private static IPrinter currentPrinter;
    private static Collection<IPrinter> allPrinters = new ArrayList<>();
	
	/** Locale for the application. */
    private static Locale locale;
	
	@GuardedBy("MediaManagerApp.class")
	private static MediaManagerApp instance;
	private static Point startingLocation;
	private static MediaManagerFrame frame;
	
	private static CustomWorkflow currentWorkflow;
    private static boolean printingEnabled = true;
    private static String suppliedPrinter = null;
    
    private List<VarDotFile> vardotFiles = VarDotFile.loadAll();
	
	/**
	 * Private constructor.
	 */
	private MediaManagerApp()
	{
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	public synchronized static MediaManagerApp getInstance()
	{
		if (MediaManagerApp.instance == null)
		{
			MediaManagerApp.instance = new MediaManagerApp();
		}
		
		return MediaManagerApp.instance;
	}
	
	final void showframe()
	{
		MediaManagerApp.startingLocation = FramePlacement.getSavedLocation(MediaManagerFrame.class.getName());
		GraphicsConfiguration gc = null;
		
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = env.getScreenDevices();
		
		// With a single screen gc stays null and the frame is left to choose its own
		// configuration.
		if (devices != null && devices.length > 1)
		{
			for (int i = 0; i < devices.length; i++)
			{
				GraphicsConfiguration config = devices[i].getDefaultConfiguration();
				Rectangle bounds = config.getBounds();
				// Only the x coordinate is tested, so screens are taken to be side by side from
				// left to right; the first device whose right edge lies past the saved x gets the
				// frame. With screens at 0..1920 and 1920..3840, a saved x of 2000 picks the
				// second screen.
				if (startingLocation.x < (bounds.x + bounds.width))
				{
					gc = config;
					break;
				}
			}			
		}
		
		MediaManagerApp.frame = new MediaManagerFrame(this, gc);
	}
	
	public static void main(final String[] args)
	{
		//Determine if we have previous pref info and if so try loading that info
		initApp(args);
		
		//Make reference to ourself to that we can use it in anonymous
		//classes
		final MediaManagerApp instance = MediaManagerApp.getInstance();
		
		//Display the splash screen so that it can display automatically
		//in the background
		ImageIcon im;
		
		if ((im = Customizer.getInstance().getImage("application_splash_screen")) == null)
		{
			im = ImageUtil.createImageIcon(MediaManagerApp.class, "resources/splash.png");
		}
		
		final OnyxSplashScreen ss = new OnyxSplashScreen(im, true, MediaManagerApp.getString("loading"));
		
		new Worker(new IWorkMessage() 
		{
			public final void performWork(Worker work) 
			{
				instance.showframe();
			}
		}, 
		new IResponse()	
		{
			@Override
			public final void respond()
			{
				ss.hideSplash();
			}
		});
		
		// main blocks here, checking once a second, until the worker's response hides the splash;
		// the color device setup below relies on the frame existing, because setUILocked goes
		// through it.
		while (ss.isVisible()) 
		{
			try
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException ex)
			{
			}
		}
		
		//Let the user set up the color devices the first time no active
		//color device has been configured
		String activeColor = OnyxApp.getProperty("ActiveColorDevice");
		boolean descriptor = Boolean.parseBoolean(OnyxApp.getProperty(MediaManagerApp.FIRSTTIME_COLORDEVICE, "true"));
		
		if((activeColor == null || activeColor.length() == 0) && descriptor)
		{
			//end user has not entered anything about their default
			//color management system. So we will pop up the dialog
			//to set things up
			
			setUILocked(true);
			try
			{
				ColorDeviceManager.getInstance().manageDevices();
				OnyxApp.setProperty(MediaManagerApp.FIRSTTIME_COLORDEVICE, Boolean.toString(false));
			}
			catch (ColorProcessException e)
			{}
			finally
			{
				// Reenable the main window, since we told it to be disabled before jumping
				// to the color scan..
				setUILocked(false);
			}
		}
		
		Future future = new UsageReport().submit();
		
		try
		{
			UsageReport.Result result = (UsageReport.Result) future.get();
			
			if (result.equals(UsageReport.Result.FAILURE))
			{
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Set up all the system properties if not set by
	 * the installer. If setting by hand go through all the
	 * settings and rethink this...
	 */
	private static void setSystemProperties()
	{
		String dir = null;
		String onyxhome = OnyxApp.getProperty("onyx_home_dir");
		File homeDir = null;
		
		//First see if we are in install env and get our home dir
		File f = new File("../common");
		
		if (f.exists() == false)
		{
			//Not in an install environment. Return
			return;
		}
		
		/** Locate the OnxJNI dll and derive the system home dir from its relative position. */
		File jnif = null;
		
		// A home directory that is set but no longer exists is derived again from where the JNI
		// library sits under ../common: two levels up from the dll.
		if (onyxhome != null && new File(onyxhome).exists() == false)
		{
			jnif = FileUtils.findInPath(f, (OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll"));
			
			if (jnif != null)
			{
				homeDir = jnif.getParentFile().getParentFile();
				onyxhome = homeDir.getAbsolutePath();
			}
		}
		
		if (onyxhome == null)
		{
			jnif = FileUtils.findInPath(f, (OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll"));
			
			if (jnif != null)
			{
				homeDir = jnif.getParentFile().getParentFile();
				
				try
				{
					// In this branch homeDir is kept even when getCanonicalPath fails, so
					// onyx_home_dir is still written below.
					onyxhome = homeDir.getCanonicalPath();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		String userhome = OnyxApp.getProperty("app_home_dir");
		File userdir = null;
		f = new File(".");
		
		// Unlike onyx_home_dir, a missing app_home_dir never updates userhome here; only userdir
		// is set, and it is stored further down.
		if (userhome != null && new File(userhome).exists() == false)
		{
			// second try. Look for the MediaManager.exe in path
			File appf = FileUtils.findInPath(f, ("MediaManager.exe"));
			
			if (appf != null)
			{
				// back up 2 dirs to user home
				userdir = appf.getParentFile().getParentFile();
			}
		}
		
		if (userhome == null)
		{
			// second try. Look for the MediaManager.exe in path
			File appf = FileUtils.findInPath(f, ("MediaManager.exe"));
			
			if (appf != null)
			{
				// back up 2 dirs to user home
				userdir = appf.getParentFile().getParentFile();
			}
		}
		
		dir = OnyxApp.getProperty("temp_dir");
		File tempDir = null;
		
		if (dir != null)
		{
			// a configured temp dir is created if missing but not rewritten
			File supplied = new File(dir);
			
			if (supplied.exists() == false)
			{
				supplied.mkdirs();
			}
		}
		else
		{
			// With no home directory found, onyxhome is null, and the default path becomes "null"
			// followed by the separator and "temp", a path relative to the working directory.
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("temp");
			dir = sb.toString();
			tempDir = new File(dir);
			
			boolean b = tempDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = tempDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the temp directory: " + dir);
				tempDir = null;
			}
		}
		
		File settingsDir = null;
		dir = OnyxApp.getProperty("settings_dir");
		
		if (dir != null)
		{
			settingsDir = new File(dir);
			
			if (settingsDir.exists() == false)
			{
				settingsDir.mkdirs();
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("Settings");
			dir = sb.toString();
			settingsDir = new File(dir);
			
			boolean b = settingsDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = settingsDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the settings directory: " + dir);
				settingsDir = null;
			}
		}
		
		File repoDir = null;
		dir = OnyxApp.getProperty("repository_dir");
		
		if (dir != null)
		{
			repoDir = new File(dir);
			
			if (repoDir.exists() == false)
			{
				repoDir.mkdirs();
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("db");
			dir = sb.toString();
			repoDir = new File(dir);
			
			boolean b = repoDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = repoDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the repository directory: " + dir);
				repoDir = null;
			}
		}
		
		File inputDir = null;
		dir = OnyxApp.getProperty("input_dir");
		
		if (dir != null)
		{
			inputDir = new File(dir);
			
			if (inputDir.exists() == false)
			{
				inputDir.mkdirs();
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("input");
			dir = sb.toString();
			inputDir = new File(dir);
			
			boolean b = inputDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = inputDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the temp directory: " + dir);
				inputDir = null;
			}
		}
		
		File profilesDir = null;
		dir = OnyxApp.getProperty("profiles_dir");
		
		if (dir != null)
		{
			profilesDir = new File(dir);
			
			if (profilesDir.exists() == false)
			{
				profilesDir.mkdirs();
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("Profiles");
			dir = sb.toString();
			profilesDir = new File(dir);
			
			boolean b = profilesDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = profilesDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the profile directory: " + dir);
				profilesDir = null;
			}
		}
		
		File samplesDir = null;
		dir = OnyxApp.getProperty("samples_dir");
		
		if (dir != null)
		{
			samplesDir = new File(dir);
			
			if (samplesDir.exists() == false)
			{
				samplesDir.mkdirs();
			}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(onyxhome);
			sb.append(File.separator);
			sb.append("Samples");
			dir = sb.toString();
			samplesDir = new File(dir);
			
			boolean b = samplesDir.exists();
			
			if (b == false)
			{
				// we will need to create this guy
				b = samplesDir.mkdirs();
			}
			
			if (b == false)
			{
				// unable to create directory
				ErrorLog.getInstance().logError("Could not create the profile directory: " + dir);
				samplesDir = null;
			}
		}
		
		// this is the default location of the browse dir
		OnyxApp.getProperty("browse_dir", onyxhome);
		
		// we usually don't enable the use of the ImageWriter
		OnyxApp.getProperty("allow_image_writer", "false");
		
		try
		{
			if (homeDir != null)
			{
				OnyxApp.setProperty("onyx_home_dir", homeDir.getCanonicalPath());
			}
			
			if (userdir != null)
			{
				OnyxApp.setProperty("app_home_dir", userdir.getCanonicalPath());
			}
			
			if (tempDir != null)
			{
				OnyxApp.setProperty("temp_dir", tempDir.getCanonicalPath());
			}
			
			if (settingsDir != null)
			{
				OnyxApp.setProperty("settings_dir", settingsDir.getCanonicalPath());
			}
			
			if (inputDir != null)
			{
				OnyxApp.setProperty("input_dir", inputDir.getCanonicalPath());
			}
			
			if (profilesDir != null)
			{
				OnyxApp.setProperty("profiles_dir", profilesDir.getCanonicalPath());
			}
			
			if (samplesDir != null)
			{
				OnyxApp.setProperty("samples_dir", samplesDir.getCanonicalPath());
			}
			
			if (repoDir != null)
			{
				OnyxApp.setProperty("repository_dir", repoDir.getCanonicalPath());
			}
		}
		catch (IOException x)
		{
			ErrorLog.getInstance().logError("Unable to validate directory structure");
		}
		
		
		/*
		 * Get application properties
		 */
		JarFile jarFile = null;
		String featureVersion = null;
		String productType = null;
		
		// userhome is read again, so the value just stored from userdir is the one used here.
		if ((userhome = OnyxApp.getProperty("app_home_dir")) != null)
		{
			File file = null;
			File jarDir = null;
			jarDir = new File(userhome + File.separator + "lib");
			
			if (jarDir.exists())
			{
				file = new File(jarDir, "mediamanager.jar");
				
				if (file.exists())
				{
					try
					{
						jarFile = new JarFile(file);
						Attributes attrib = jarFile.getManifest().getMainAttributes();
						
						featureVersion = attrib.getValue("File-Version");
						productType = attrib.getValue("Product-Type");
					}
					catch (IOException e)
					{
					}
					finally
					{
						try
						{
							if (jarFile != null)
							{
								jarFile.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			if (featureVersion == null)
			{
				// A missing jar or manifest entry gives version "0.0"; productType can still be
				// null and is stored as it is.
				featureVersion = "0.0";
			}
			
			OnyxApp.setProperty("app_version", featureVersion);
			OnyxApp.setProperty("product-type", productType);
			
			// The printer given with -p replaces the saved active printer when -p was given.
			if (suppliedPrinter != null)
			{
				OnyxApp.setProperty(MediaManagerApp.ACTIVE_PRINTER, suppliedPrinter);
			}
		}
	}
	
	/**
	 * Set all the global data and settings for the application
	 * when terminated. 
	 */
	public void shutdown()
	{
		// The delegate returns true when it has queued this call to run on its own thread; that
		// queued message calls shutdown again, and only the call that is not queued falls through
		// to the cleanup below, so the work runs once.
		if (this.activeDelegate.queueActiveMethod(new MediaManagerAppShutdownMessage(this)) == true)
		{
			return;
		}
		
		// need to clean up and delete the temp directory
		String tempDir = OnyxApp.getProperty("temp_dir");
		
		if (tempDir != null)
		{
			File temp = new File(tempDir);
			
			if (temp.exists())
			{
				File[] flist = temp.listFiles();
				
				// listFiles returns null when the path is not a readable directory, and this loop
				// would then throw.
				for (File f : flist)
				{
					// just set the delete on exit - lazy delete
					f.deleteOnExit();
				}
			}
		}
		
		OnyxApp.commitProperties();
		
		try
		{
			MediaManagerApp.lockFile.close();
			MediaManagerApp.lockFileRef.delete();
		}
		catch (IOException e)
		{}
		
		// release the license
		OnyxSecurityManager.getProvider().releaseLicenses(Definitions.Application.APPLICATION_PROFILER, 1);
		
		// The process ends here, so work still queued on the active delegate does not run.
		System.exit(0);
	}
	
	/** 
	 * Verifies if the 'lock' file exists and can be created. If the file exists and cannot be 
	 * removed, another instance is considered to be running.
	 * @return true if another instance appears to be running (recognized by a lock file).
	 */
	public static boolean isAlreadyRunning()
	{
		boolean runForb = false;
		MediaManagerApp.lockFileRef = new File(".lock");
		
		// A lock file left by a crash is removed and the start goes ahead; the file counts as held
		// only when the delete fails, for example while another process keeps it open.
		if (MediaManagerApp.lockFileRef.exists())
		{
			//Attempt to delete just in case something didn't get removed
			if (MediaManagerApp.lockFileRef.delete() == false)
			{
				//Still exists, so another instance holds it
				runForb = true;
			}
		}
		
		try
		{
			// If createNewFile returns false, lockFile stays null, and the close in shutdown then
			// throws a NullPointerException that the IOException catch does not handle.
			if ((MediaManagerApp.lockFileRef.createNewFile()))
			{
				MediaManagerApp.lockFile = new FileOutputStream(MediaManagerApp.lockFileRef);
			}
		}
		catch (IOException ioe)
		{
			runForb = true;
		}
		return runForb;
	}
	
	/**
	 * Parses the command line passed into the main method. 
	 * @param args - array of arguments
	 */
	private static void parseCommandLine(String[] args)
	{
		int i = 0;
		
		// Parsing stops at the first argument that does not start with '-'; an empty string
		// argument makes charAt(0) throw.
		while (i < args.length && args[i].charAt(0) == '-')
		{
			String arg = args[i++];
			
			// use this boolean to check for unknown options
			boolean foundOpt = false;
			
			if (arg.equals("-h") || arg.equals("--help"))
			{
				foundOpt = true;
				System.out.println("Usage: launcher.exe [-h] [-t themefile] filename(s)");
				System.out.println("   -h (--help)              : Displays this help message");
				System.out.println("   -t (--theme) themefile   : The theme to use for the application");
				System.out.println("   -p (--printer) printer   : The printer to select at startup");
				System.exit(0);
			}
			
			if (arg.equals("--headless"))
			{
			    foundOpt = true;
			    OnyxApp.headless = true;
			}
			
			if (arg.equals("-d") || arg.equals("--debug"))
			{
				foundOpt = true;
				
				// A lower intValue means more detail, so the level only moves toward more output;
				// -v after -d leaves FINEST in place.
				if (MediaManagerApp.logLevel.intValue() > Level.FINEST.intValue())
				{
					MediaManagerApp.logLevel = Level.FINEST;
				}
				
				OnyxApp.setDebugMode(true);
			}
			
			if (arg.equals("-v") || arg.equals("--verbose"))
			{
				foundOpt = true;
				
				if (MediaManagerApp.logLevel.intValue() > Level.FINE.intValue())
				{
					MediaManagerApp.logLevel = Level.FINE;
				}
			}
			
			if (arg.equals("--debugWindow"))
			{
				foundOpt = true;
				MediaManagerApp.debugWindow = true;
			}
			
			if (arg.equals("-jo") || arg.equals("--javaonly"))
			{
				foundOpt = true;
				OnyxApp.setRunJavaOnly(true);
			}
			
			if (arg.equals("-t") || arg.equals("--theme"))
			{
				foundOpt = true;
				
				// When -t or -p is the last argument its value is missing and is quietly ignored.
				if (i < args.length)
				{
					File f = new File(args[i++]);
					
					if (f.exists() && !f.isDirectory())
					{
						MediaManagerApp.customJar = f;
					}
				}
			}
			
			if (arg.equals("-p") || arg.equals("--printer"))
			{
				foundOpt = true;
				
				if (i < args.length)
				{
					MediaManagerApp.suppliedPrinter = args[i++];
				}
			}
			
			if (arg.equals("-g") || arg.equals("--debugdll"))
			{
				foundOpt = true;
				OnyxApp.setUseDebugDLLs(true);
			}
			
			// The value is whatever follows the first '='. Without an '=' indexOf gives -1, idx
			// becomes 0, and the whole argument is taken as the value.
			if (arg.startsWith("--language"))
			{
				foundOpt = true;
				int idx = arg.indexOf("=") + 1;
				Locale tLocale = null;
				String value = arg.substring(idx, arg.length());
				
				if (value.equals("longest"))
				{
					tLocale = new Locale("en", "US", "just4steve");
				}
				else if (value.equals("shortest"))
				{
					tLocale = new Locale("en", "US", "just4tony");
				}
				else if (value.equals("none"))
				{
					tLocale = new Locale("en", "US", "none");
				}
				else
				{
					tLocale = LocaleUtilities.getLocale(value);
				}
				
				if (tLocale != null)
				{
					MediaManagerApp.locale = tLocale;
				}
				
				// continue skips the unknown-option check, so any argument starting with
				// --language is accepted.
				continue;
			}
			
			if (!foundOpt)
			{
				System.out.println("Usage: launcher.exe [-h] filename");
				System.exit(-2);
			}
		}
	}
	
	/**
	 * Gets the currently active printer, chosen from the saved setting or the first available 
	 * printer. Launches the printer installer if no printer is available.
	 * @return IPrinter - the active printer
	 */
	public static IPrinter getActivePrinter()
	{
		if (MediaManagerApp.currentPrinter == null)
		{
			String printerString = OnyxApp.getProperty(MediaManagerApp.ACTIVE_PRINTER);
			
			Collection<IPrinter> printers = MediaManagerApp.getAllPrinters();
			
			for (IPrinter ip : printers)
			{							
				if (ip.getName().equals(printerString))
				{
					MediaManagerApp.currentPrinter = ip;
					break;
				}
			}
			
			if (MediaManagerApp.currentPrinter == null && printers.size() > 0)
			{
				// get the first one we found
				MediaManagerApp.currentPrinter = (IPrinter)printers.toArray()[0];
			}
			
			if(MediaManagerApp.currentPrinter == null)
			{
				File file = new File(OnyxApp.getProperty("onyx_home_dir"));
				
				if(file.exists())
				{
					PrinterInstallLoader.main(new String[]{ file.getAbsolutePath()});
					System.exit(0);
				}
			}
		}
		
		// The flag is recomputed on every call, so a printer that turned inactive since it was
		// chosen switches printing off.
		MediaManagerApp.printingEnabled = MediaManagerApp.currentPrinter == null ? false : MediaManagerApp.currentPrinter.isActive();
		

		return MediaManagerApp.currentPrinter;
	}
	
	/**
	 * Sets the active printer.
	 * @param printer - active printer
	 */
	public static void setActivePrinter(IPrinter printer)
	{
		MediaManagerApp.currentPrinter = printer;
		MediaManagerApp.printingEnabled = MediaManagerApp.currentPrinter == null ? false : printer.isActive();
	}
	
	/**
	 * Gets all printers available via the SystemRepository.
	 * @return Collection<IPrinter> - collection of the available printers from the repository.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<IPrinter> getAllPrinters()
	{	
		// The list is filled once, from the first call, and an empty repository result leaves it
		// empty, so the repository is asked again on the next call.
		if (MediaManagerApp.allPrinters.size() == 0)
		{
		    Collection<PrinterRepository> printers = (Collection<PrinterRepository>) (Collection) MediaManagerApp.systemRepo.getPrinters();
			
			for (PrinterRepository printer : printers)
			{
				IPrinter p = printer.createPrinter();
				
				if (p != null)
				{
					MediaManagerApp.allPrinters.add(p);
				}
			}
		}
		
		// Callers get a copy of the list, so adding to or removing from it leaves the cached set
		// unchanged.
		return new ArrayList<>(MediaManagerApp.allPrinters);
	}
	
	/**
	 * Gets the localized string for the supplied key.
	 * @param key - the key to the value for a specific key pair value.
	 * @return String - the value of the supplied key
	 */
	private static String getString(final String key)
	{
		return ResourceProvider.Factory.getInstance().getString(MediaManagerApp.class, key);
	}
	
	/**
	 * Gets the current Locale for the application.
	 * @return Locale - the locale for the app.
	 */
	public static Locale getLocale()
	{
		return MediaManagerApp.locale;
	}

	/**
	 * Gets the saved location of the starting location for the app.
	 * @return Point - the location 
	 */
	public static Point getStartingLocation()
	{ 
		return MediaManagerApp.startingLocation;
	}
	
	/**
	 * Sets the entire UI to the locked/unlocked state in the main frame.
	 * @param locked - whether the ui is locked
	 * @param blocking - passed on to the frame's setUILocked
	 */
	public static void setUILocked(boolean locked)
	{
		MediaManagerApp.frame.setUILocked(locked, false);
	}
	
	public static void setUILocked(boolean locked, boolean blocking)
	{
		MediaManagerApp.frame.setUILocked(locked, blocking);
	}

	/**
	 * Initializes the application with a supplied argument.
 	 * @param args
	 */
	public static void initApp(String[] args)
	{	
		// parseCommandLine runs first because log level, debug window, locale and DLL choice must
		// be set before the steps below read them.
		if (args.length > 0)
		{
			parseCommandLine(args);
		}
		
		if (MediaManagerApp.debugWindow)
		{
			DebugMonitor.start();
		}
		
		ErrorLog.getInstance().setLevel(MediaManagerApp.logLevel);
		
		// this will take care of the application data. we need to convert app data when
		// moving to new versions.
		File appData = new File(MediaManagerApp.ROOT_DATA_STORE, MediaManagerApp.APP_DATA_STORE);
		File rc = new File(appData, "app.properties");
		OnyxApp.getInstance().initializeAndConvert(rc.getAbsolutePath(), appData.getAbsolutePath());

		// Set any properties that are missing here
		MediaManagerApp.setSystemProperties();

		// The single instance check comes after the properties are loaded and converted, so a
		// second launch can still have read and changed the app data before it exits here.
		if (MediaManagerApp.isAlreadyRunning())
		{
			System.out.println("Program is already running");
			System.exit(1);
		}
		
		// Check that we can run this application here with the security provider
		OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.MEDIAMANAGER);
		
		if (!OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_PROFILER))
		{
			new MessageDialog(null, MediaManagerApp.getString("permissions"), MediaManagerApp.getString("permissions_title"),
			JOptionPane.ERROR_MESSAGE).showDialog(true);
			
			System.exit(3);
		}
		
		//Use the theme jar supplied on the command line, if any
		if (MediaManagerApp.customJar != null)
		{
			Customizer.getInstance().setFile(MediaManagerApp.customJar);
		}
		
		// otherwise fall back to the default data jar in the lib path
		if (!Customizer.getInstance().isValid())
		{
			Customizer.getInstance().setFile(new File("lib/data.jar"));
		}
		
		ImageIcon iic = Customizer.getInstance().getImage("application_icon");
		
		if (iic == null)
		{
			iic = ImageUtil.createImageIcon(MediaManagerApp.class, "resources/icon_s.png");
		}
		
		OnyxApp.getInstance().setApplicationIcon(iic.getImage());
		
		System.setProperty("sun.swing.enableImprovedDragGesture", "true");
		
		// Some security keys only allow certain locales
		MediaManagerApp.locale = OnyxApp.setLocale(MediaManagerApp.locale);
		boolean chineseOnly = !OnyxApp.runJavaOnly() && OnyxSecurityManager.getProvider().isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_CHINESEONLY);

		if (chineseOnly)
		{
			// Only the exact zh_CN and zh_TW locales pass; other Chinese variants end the program.
			if (!MediaManagerApp.locale.equals(Locale.CHINA) && !MediaManagerApp.locale.equals(Locale.TAIWAN))
			{
				ErrorLog.getInstance().logError("The attached security key does not support this product!");
				System.exit(0);
			}
		}

		boolean latamOnly = !OnyxApp.runJavaOnly() && OnyxSecurityManager.getProvider().isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_LATAMONLY);

		if (latamOnly)
		{
			if (!MediaManagerApp.locale.getLanguage().equalsIgnoreCase("pt") && !MediaManagerApp.locale.getLanguage().equalsIgnoreCase("es"))
			{
				ErrorLog.getInstance().logError("The attached security key does not support this product!");
				System.exit(0);
			}
		}

		boolean b = Boolean.parseBoolean(OnyxApp.getProperty("use_system_lf", "true"));
		
		if (b)
		{
			// set to the current look and feel of the platform
			LookAndFeelManager.setNativeLookAndFeel();
		}
		else
		{
			// set to the current look and feel of the java platform
			LookAndFeelManager.setCrossPlatformLookAndFeel();
		}
		
		boolean undecoratedFrames = false;
		String val = Customizer.getInstance().getString("use_frame_decorations");
		
		if (val != null)
		{
			undecoratedFrames = Boolean.valueOf(val);
		}
		
		JFrame.setDefaultLookAndFeelDecorated(undecoratedFrames);
		JDialog.setDefaultLookAndFeelDecorated(undecoratedFrames);
		
		// On Windows, replace a near-white contrast color with the active caption color
		if (SystemUtils.isWindows())
		{
			// get the color from the Customizer
			Color c = Customizer.getInstance().getColor("contrast_color");
			// contrast_color must be defined in the customizer; a null color would throw here.
			int r = c.getRed();
			int g = c.getGreen();
			int b2 = c.getBlue();
			
			// Each channel must be above 240, so (245,245,245) is replaced and (245,245,230) is
			// kept.
			if( r > 240 && g > 240 && b2 > 240)
			{
				Color captionColor = new Color(SystemColor.activeCaption.getRGB());
				Customizer.getInstance().setColor("contrast_color", captionColor);
			}
		}
		
		String baseDirectory = OnyxApp.getProperty("repository_dir", "../db");
		URI mediamanager = null;
		String hostName = null;
		String safeString = null;
		
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
			// Characters not allowed in a URI host become '-', e.g. "my_pc" becomes "my-pc".
			safeString = hostName.replaceAll("[^a-zA-Z0-9-.]", "-");
			mediamanager = new URI("repo", safeString, null, null);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			ErrorLog.getInstance().logError("Can not create a URI with the host name: " + safeString);
			ErrorLog.getInstance().logError(e.getMessage());
			
			try
			{
				safeString = "unknown-host";
				mediamanager = new URI("repo", safeString, null, null);
			}
			catch (URISyntaxException e2)
			{
				ErrorLog.getInstance().logError("Can not create a URI with the host name: " + safeString);
				// This logs the first exception's message, not e2's.
				ErrorLog.getInstance().logError(e.getMessage());
			}
		}
		
		// systemRepo has to be set before getAllPrinters or getActivePrinter is first called,
		// since they read it without a null check.
		SystemRepository.initialize(new File(baseDirectory), mediamanager, null);
		SystemRepository.getInstance().setPrinterFactory(new MediaManagerPrinterFactory());
		SystemRepository.getInstance().enableFileMonitor(false); // we don't need to monitor for any file changes in the application
		MediaManagerApp.systemRepo = SystemRepository.getInstance();
	}	
	
	public static void setCurrentWorkflow(CustomWorkflow workflow)
    {
        MediaManagerApp.currentWorkflow = workflow;
    }
	
	public static CustomWorkflow getCurrentWorkflow()
	{
		return MediaManagerApp.currentWorkflow;
	}
	
	/**
	 * Message class passed to the active delegate so that the application shutdown runs 
	 * through it.
	 */
	class MediaManagerAppShutdownMessage implements IActiveMessage
	{
		/**
		 * The message holds the app it shuts down; being an inner class it also keeps a reference
		 * to the enclosing instance.
		 */
		final MediaManagerApp app;
		
		MediaManagerAppShutdownMessage(MediaManagerApp app)
		{
			this.app = app;
		}
		
		public void performAction()
		{
			this.app.shutdown();
		}
	}
	
	public static boolean isPrintingEnabled()
	{
	     return MediaManagerApp.printingEnabled;
	}
	
    public List<VarDotFile> getVardotFiles()
    {
        List<VarDotFile> vardot = new ArrayList<>();
        
        for (VarDotFile vdot : this.vardotFiles)
        {
            // Each entry is cloned, so callers cannot change the files held by this instance.
            vardot.add(vdot.clone());
        }
        
        return vardot;
    }
}

/*
 * Starts the key viewer. main parses the command-line options into static fields and initializes
 * the application properties under Settings/KeyViewerAppData in the working directory. It then
 * derives the home, temp and version properties and picks the customization jar, locale and
 * look-and-feel. It stops if a .lock file shows another instance. Last, showframe runs on the
 * Swing event thread: it either applies a one-off key update and exits, or shows the window.
 * shutdown saves the properties, releases the lock and exits, so the lock taken by
 * isAlreadyRunning lasts for the life of the process.
 */
package onyx.keyviewer;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import onyx.framework.localization.LocaleUtilities;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.FramePlacement;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;

public class KeyViewerApp {

	/**
	 * Resolved once at class load from the working directory, so Settings sits beside wherever the
	 * program was started.
	 */
	private static final String ROOT_DATA_STORE = System.getProperty("user.dir") + File.separator + "Settings";
	private static final String APP_DATA_STORE = "KeyViewerAppData";
	private static boolean debugEnabled = false;
    private static FileOutputStream lockFile;
    private static File lockFileRef;

	private static Point startingLocation;
	private static Locale locale;
	/**
	 * The single instance, created in main and reached from the event-thread Runnable.
	 */
	static KeyViewerApp appInstance = null;
	/**
	 * Set by -u. When it is present, showframe applies the update and exits instead of showing the
	 * window.
	 */
	private static File updateFile = null;
	/**
	 * Set by -t, and only when the path names an existing file that is not a directory. It is
	 * tried before lib/data.jar.
	 */
	private static File customJar = null;
	
	final void showframe() {

		startingLocation = FramePlacement.getSavedLocation(KeyViewerFrame.class.getName());
		
		// If a monitor that the frame was last on is available use that one rather than the primary
		GraphicsConfiguration gc = null;
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = env.getScreenDevices();
		
		if(devices != null && devices.length > 1) {
			// Picks the first screen whose right edge lies beyond the saved x. Example: with
			// screens at x=0 width 1920 and at x=1920 width 1920, and a saved x of 2500, the test
			// 2500 < 1920 fails and 2500 < 3840 matches, so the second screen is used. The y
			// coordinate is not checked, and with a single screen gc stays null.
			for(int i = 0; i < devices.length; i++) {
				GraphicsConfiguration gct = devices[i].getDefaultConfiguration();
				Rectangle r = gct.getBounds();

				// Found a match
				if(startingLocation.x < (r.x + r.width)) {
					gc = gct;
					break;
				}
			}
		}
		
        KeyViewerFrame frame = new KeyViewerFrame(this, gc);
        // In update mode the key model is refreshed and the update file applied. The process then
        // exits with status 0 and the window is never shown.
        if (updateFile != null) {
        	frame.refreshKeyModel();
        	frame.updateLicense(updateFile);
        	System.exit(0);
        	return;
        }

        frame.setVisible(true);
	}
	
    public static void main(String[] args) {
    	
    	// Options are parsed before anything else because the steps below read their results
    	// (customJar, locale, debugEnabled). -h and unknown options exit from inside the parser.
    	if(args.length > 0) {
    		parseCommandLine(args);
    	}
     	
       	// Must run before setSystemProperties, which reads and stores values through OnyxApp's
       	// properties.
       	OnyxApp.getInstance().initializeAndConvert(new File(new File(ROOT_DATA_STORE, APP_DATA_STORE), "app.properties").getAbsolutePath(),
        		 								   new File(ROOT_DATA_STORE, APP_DATA_STORE).getAbsolutePath());
        setSystemProperties();
        if (customJar != null) {
        	Customizer.getInstance().setFile(customJar);
        }
        // If no -t jar was given, or the given one is not valid, lib/data.jar relative to the
        // working directory is used.
        if (!Customizer.getInstance().isValid()) {
        	Customizer.getInstance().setFile(new File("lib/data.jar"));
        }
        // locale is still null unless --language supplied one; the value OnyxApp returns is kept.
        locale = OnyxApp.setLocale(locale);
        LookAndFeelManager.setNativeLookAndFeel();
        JFrame.setDefaultLookAndFeelDecorated(false);
        JDialog.setDefaultLookAndFeelDecorated(false);
        
        // Checked after initialization but before any window is created. A second instance prints
        // a message and exits with status 1.
        if (isAlreadyRunning()) {
        	System.out.println("Program is already running");
        	System.exit(1);
        }
        
        if (debugEnabled) {
        	DebugMonitor.start();
        }
    	
        appInstance = new KeyViewerApp();
        
        try {
            // invokeAndWait blocks main until showframe has returned on the event thread, so
            // exceptions from building the frame arrive in the catch below.
            SwingUtilities.invokeAndWait(new Runnable() {
            	public final void run() {
                    KeyViewerApp.appInstance.showframe();
                }
            });
        }
        catch(Exception e) {
        	
        	// An exception thrown inside showframe arrives wrapped, and its stack is logged one
        	// frame per info entry. Any other failure, such as an interrupt, logs only the
        	// exception class.
        	if (e instanceof InvocationTargetException) {
        		InvocationTargetException cause = ((InvocationTargetException)e);
        		Throwable ex = cause.getTargetException();
        		StackTraceElement elements[] = ex.getStackTrace();            	
        		for (StackTraceElement element : elements) {
        			ErrorLog.getInstance().logInfo(element.toString());
        		}
        	}
        	else {
        		ErrorLog.getInstance().logInfo("keyViewerApp - invokeAndWaitFailed");
        		ErrorLog.getInstance().logInfo(e.getClass().toString());
        	}
        }
    }

    private static void setSystemProperties() {

    	// The stored onyx_home_dir and app_home_dir may point at folders that no longer exist.
    	// Each is derived again by searching for a known file.
    	String onyxHomeDir = OnyxApp.getProperty("onyx_home_dir");
    	File commonDir = new File("../common");

    	// The native library lookup below relies on the ../common directory
    	if(commonDir.exists() == false) {
    		return;
    	}

    	if (onyxHomeDir != null && new File(onyxHomeDir).exists() == false) {
    		String nameToFind = OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll";
    		File nameFound = FileUtils.findInPath(commonDir, nameToFind);
    		// Example: a match at ../common/onyx/bin/OnxJNI.dll yields the absolute path of
    		// ../common/onyx. When nothing is found, the stale value is kept.
    		if (nameFound != null) {
    			// onyx home is 2 levels above the jni dll
    			onyxHomeDir = nameFound.getParentFile().getParentFile().getAbsolutePath();
    		}
    	}

		if (onyxHomeDir == null) {
	    	// No onyx home configured: derive it from the jni dll under ../common
    		String nameToFind = OnyxApp.useDebugDLLs() ? "OnxJNI_d.dll" : "OnxJNI.dll";
    		File nameFound = FileUtils.findInPath(commonDir, nameToFind);
    		if (nameFound != null) {
    			File ohd = nameFound.getParentFile();
    			ohd = ohd.getParentFile();
    			// The canonical form removes the .. segments. If it fails, onyxHomeDir stays null.
    			try {
    				onyxHomeDir = ohd.getCanonicalPath();
    			}
    			catch (IOException e) {
    			}
    		}
		}

		String appHomeDir = OnyxApp.getProperty("app_home_dir");
    	File dllLocation = null;
		File searchDir = new File(".");

		// The executable is searched for from the working directory, and the same grandparent rule
		// applies: ./root/bin/KeyViewer.exe gives ./root.
		if (appHomeDir != null && new File(appHomeDir).exists() == false) {
			// the exe is in a subfolder of the root
    		File nameFound = FileUtils.findInPath(searchDir, "KeyViewer." + "exe");
    		if (nameFound != null) {
    			dllLocation = nameFound.getParentFile().getParentFile();
			}
		}
		
		// Used when there is no app_home_dir property
		if (appHomeDir == null) {
    		File nameFound = FileUtils.findInPath(searchDir, "KeyViewer." + "exe");
    		if (nameFound != null) {
	    		dllLocation = nameFound.getParentFile().getParentFile();
    		}
    	}

		// Only a newly found location is stored; a configured app_home_dir that exists is left as
		// it is.
		if(dllLocation != null) {
			// store the application root
			try {
				OnyxApp.setProperty("app_home_dir", dllLocation.getCanonicalPath());
			}
			catch (IOException e) {
				ErrorLog.getInstance().logError("Error setting home path: " + e.getLocalizedMessage());
			}
		}
		// Re-read so the version lookup below uses the stored value, whether it came from
		// configuration or from the search.
		appHomeDir = OnyxApp.getProperty("app_home_dir");
		
		String tempDir = OnyxApp.getProperty("temp_dir");
		// A configured temp folder is created if it is missing; the result of mkdirs is not
		// checked on this path.
		if (tempDir != null) {
			File temp = new File(tempDir);
			if (temp.exists() == false) {
				temp.mkdirs();
			}
		}
		else {
			// set a temp directory to use
			String temps = onyxHomeDir + File.separator + "temp";
			// Without a configured temp_dir, a temp folder under the onyx home is used and created
			// if needed. If it cannot be created, that is only logged.
			File tempFolder = new File(temps);
			boolean bSuccess = false;
			if (tempFolder.exists() == true) {
				bSuccess = true;
			}
			else {
				bSuccess = tempFolder.mkdirs();
			}
			if (bSuccess == false) {
				ErrorLog.getInstance().logError("Could not create the temp directory: " + temps);
			}
		}
		
		String jarVersion = null;
		String jarType = null;
		// The manifest is read only when an application home is known; otherwise app_version and
		// product-type are left untouched.
		if (appHomeDir != null) {
	        JarFile jarFile = null;

	        File libFolder = new File(appHomeDir + File.separator + "lib");
	        if(libFolder.exists()) {
	        	File jarFileObj = new File(libFolder, "keyviewer.jar");
	            if(jarFileObj.exists()) {
	            	// Read the version and product type from the jar manifest
	                try {
	                	// An IOException is swallowed and leaves both values null.
	                	jarFile = new JarFile(jarFileObj);
	                    Manifest manifest = jarFile.getManifest();
	                    Attributes att = manifest.getMainAttributes();
	                    jarVersion = att.getValue("File-Version");
	                    jarType = att.getValue("Product-Type");
	                }
	                catch(IOException e) {
	                	
	                }
	                finally {
	                	try {
							if(jarFile != null) {
								jarFile.close();
							}
						}
	                	catch (IOException e) {

							e.printStackTrace();
						}
	                }
	            }
	        }
	        
			// Only the version gets a 0.0 default; product-type is stored exactly as read, which
			// may be null.
			if(jarVersion == null) {
				jarVersion = "0.0";
			}
					
			OnyxApp.setProperty("app_version", jarVersion);
			OnyxApp.setProperty("product-type", jarType);
		}
	}
    
	public void shutdown() {

		// Properties are committed before the lock is released and the JVM exits.
		OnyxApp.commitProperties();

		/////////////////////////////////////////
		// Release the lock on the file so the
		// application can be run again.
		/////////////////////////////////////////

		try {
			lockFile.close();
			lockFileRef.delete();
		}
		catch(IOException e) {
		}

		System.exit(0);
	}

    public static boolean isAlreadyRunning() {
        // The lock is .lock in the working directory. An existing one that can be deleted is taken
        // as left over from an earlier run; one that cannot be deleted counts as a running
        // instance.
        lockFileRef = new File(".lock");
        if(lockFileRef.exists()) {
            if(!lockFileRef.delete()) {
                return true;
            }
        }
        try {
        	// The open stream is kept in lockFile until shutdown closes it.
        	if (lockFileRef.createNewFile()) {
        		lockFile = new FileOutputStream(lockFileRef);
        	}
            return false;
        }
        catch(IOException e) {
            // Any IOException while creating the lock is treated as another instance running.
            return true;
        }
    }
    
    private static void parseCommandLine(String[] args) {
    	
    	int numArgs = 0;
    	
    	// Parsing stops at the first argument that does not start with '-', and later arguments
    	// are ignored. Options that take a value (-t, -u) consume the next argument through
    	// numArgs++.
    	while(numArgs < args.length && args[numArgs].charAt(0) == '-') {
    		
    		String hyphenedArg = args[numArgs++];
    		
    		if(hyphenedArg.equals("-h") || hyphenedArg.equals("--help")) {
                // -h prints usage and exits with status 0 before anything is initialized.
                System.out.println("Usage: keyviewer.exe [-h] [-t themefile] [-u updatefile]");
                System.out.println("   -h (--help)              : Displays this help message");
                System.out.println("   -t (--theme) themefile   : The theme to use for the application");
                System.out.println("   -u (--update) updatefile : The key update file");
        		System.exit(0);
    		}
       		else if(hyphenedArg.equals("-d") || hyphenedArg.equals("--debug")) {
       			debugEnabled = true;
       		}
    		else if(hyphenedArg.equals("-t") || hyphenedArg.equals("--theme")) {
    			// This first -t branch always wins, so the later -t branch is never reached.
    			File t = new File(args[numArgs++]);
    			if (t.exists() && t.isDirectory() == false) {
    				customJar = t;
    			}
    		}
    		else if(hyphenedArg.equals("-g") || hyphenedArg.equals("--debugdll")) {
    			OnyxApp.setUseDebugDLLs(true);
    		}
    		else if(hyphenedArg.startsWith("--language")) {
    			
    			// Takes everything after the first '=', so --language=fr_FR gives fr_FR. Without
    			// '=', indexOf returns -1 and the substring starts at 0, so the whole argument is
    			// used.
    			String localeStr = hyphenedArg.substring(hyphenedArg.indexOf("=") + 1, hyphenedArg.length());
    			
    			Locale appLocale = null;
    			
    			// Three reserved names map to en_US locales with fixed variants; any other string
    			// goes to LocaleUtilities.
    			if(localeStr.equals("longest")) {
    				appLocale = new Locale("en", "US", "just4pat");
    			}
    			else if(localeStr.equals("shortest")) {
    				appLocale = new Locale("en", "US", "just4sam");
    			}
    			else if(localeStr.equals("none")) {
    				appLocale = new Locale("en", "US", "none");
    			}
    			else {
    				appLocale = LocaleUtilities.getLocale(localeStr);
    			}
    			
    			// A string that yields no locale leaves any locale set earlier unchanged.
    			if(appLocale != null) {
    				locale = appLocale;
    			}
    		}
    		else if(hyphenedArg.equals("-t") || hyphenedArg.equals("--theme")) {
    			File t = new File(args[numArgs++]);
    			if (t.exists() && t.isDirectory() == false) {
    				customJar = t;
	    		}
    		}
    		else if (hyphenedArg.equals("-u") || hyphenedArg.equals("--update")) {
    			// Unlike -t, the path is stored without checking that it exists.
    			updateFile = new File(args[numArgs++]);
    		}
    		else {
    			// Any unrecognized option prints usage and exits with status -2.
    			System.out.println("Usage: keyviewer.exe [-h] [-t themefile] [-u updatefile]");
    			System.exit(-2);
    		}
    	}
    }
    
    
	/**
	 * Set only inside showframe, so it is null until that has run.
	 */
	public static Point getStartingLocation() {
		return startingLocation;
	}
	
    protected static String getString(String string) {
    	
        return ResourceProvider.Factory.getInstance().getString(KeyViewerApp.class, string);
    }
    
    /**
     * Private so that main creates the only instance.
     */
    private KeyViewerApp() {
    }
}

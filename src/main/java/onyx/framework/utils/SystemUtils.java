package onyx.framework.utils;

import java.awt.Toolkit;
import java.io.File;

/**
 * This class's intention is to make certain system issues more manageable
 * by creating a single location that can be consumed for those various
 * classes that need to understand what system they are running on if they
 * have operating system dependency.  Feel free to add more functionality as
 * needed.
 *
 */
public abstract class SystemUtils
{
	private static String osName;

	static
	{
		// This throws NullPointerException during class load if the os.name property is missing.
		osName = System.getProperty("os.name").toLowerCase();
	}

	private static boolean nativeLoaded = false;

	/**
	 * Checks to see if the operating system currently running is a member of the
	 * Windows family of operating systems.
	 * 
	 * @return true if the operating system name contains "windows", false otherwise.
	 */
	public static boolean isWindows()
	{
		// This is a substring test, so any name containing "windows" counts.
		if((osName.indexOf("windows") != -1))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if the operating system currently running is a member of the
	 * Macintosh family of operating systems.
	 * @return true if the operating system name contains "mac", false otherwise.
	 */
	public static boolean isMac()
	{
		// This is a substring test, so any lower-cased name containing "mac" counts.
		if ((osName.indexOf("mac") != -1))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the lower-case String representation of the operating system name.
	 */
	public static String getOSName()
	{
		return osName;
	}
	
	/**
	 * Get the shortcut key mask used on the current platform
	 * 
	 * @return	Returns the preferable shortcut key mask as specified by the
	 * platform 
	 */
	public static int getShortcutKeyMask()
	{
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	/**
	 * Splits the "os.version" property on dots and parses each part as a number.
	 */
	public static int[] getOSVersion()
	{
		String osVers = System.getProperty("os.version");
		// Only all-digit pieces work. A part such as "4-generic" makes parseInt throw
		// NumberFormatException.
		String[] pieces = osVers.split("\\.");
		int[] vers = new int[pieces.length];
		for(int i = 0;i<pieces.length;++i)
		{
			vers[i] = Integer.parseInt(pieces[i]);
		}
		return vers;
	}

	/**
	 *  Returns a String of the current user's desktop, obtained from a native
	 *  method when available, for example "C:/Documents and Settings/user/Desktop/".
	 *  This String varies depending on the OS / version
	 *
	 *  Otherwise the optional "Desktop" directory in the user.dir directory is
	 *  used.  It is optional so we must check for its existence.
	 *
	 * @return  String: the desktop in the user's directory, or null
	 */
	public static String getDesktopPath()
	{
		// Load the native library on first use
		if (!nativeLoaded)
			loadLibrary();

		if (nativeLoaded)
			return GetDesktopPath();

		// Without the native library we have no knowledge of where the desktop is or if it exists,
		// so look for an optional Desktop directory in the current directory.
		File desktop = new File(System.getProperty("user.dir") + File.separator + "Desktop");
		if (desktop.exists())
			return desktop.getAbsolutePath();
			
		return null;
	}
	
	private native static void RegisterNatives();
	private native static String GetDesktopPath();

     private static void loadLibrary() 
     {
    	 // The native library is attempted only on Windows; everywhere else this falls back to the
    	 // Desktop directory search.
    	 if (isWindows())
    	 {
			try
			{
				if (DllLoader.load("OnxJNI"))
				{
					// nativeLoaded becomes true only after RegisterNatives succeeds, so a link
					// error leaves the fallback in place.
					RegisterNatives();
					nativeLoaded = true;
				}
			}
			catch(UnsatisfiedLinkError ex)
			{
				ErrorLog.getInstance().logInfo("Unable to load OnxJNI, out of sync");
			}
    	 }
    }
}

package onyx.framework.utils;

/**
 * This class is used to contain the OS Type that the program is running.
 * The choices are Windows, Mac, and Unix.
 * 
 */
public class OSType
{
	public enum OS
	{
		WINDOWS,
		MAC,
		UNIX;
	}

	private static OS type;
	
	static
	{
	   String lowerCase = System.getProperty("os.name").toLowerCase();
		// The check for Mac runs before the check for Windows. Any OS name containing neither word
		// is treated as UNIX.
		if (lowerCase.indexOf("mac") != -1)
		{
			type = OS.MAC;
		}
		else if (lowerCase.indexOf("windows") != -1)
		{
			type = OS.WINDOWS;
		}
		else
		{
			type = OS.UNIX;
		}
	}
	
	public static OS getOS()
	{
		return type;
	}
}

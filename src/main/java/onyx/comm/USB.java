package onyx.comm;

import onyx.framework.utils.DllLoader;

/**
 * JNI bindings to the generic USB driver; loaded records whether the native library was found when
 * the class was first used, and native calls fail if it was not.
 */
public class USB
{
	private static final String NATIVE_LIBRARY = "USB";
	public static boolean loaded = false;
	
	static
	{
		loaded = DllLoader.load(NATIVE_LIBRARY);
	}
	
	public native int open(String device, boolean allowBiDirectional);
	public native byte[] read(int handle);
	public native int write(int handle, byte data[], int size);
	public native void close(int handle);
	public native int openprinter(String device, boolean readonly);
	public native byte[] readprinter(int handle);
	public native int writeprinter(int handle, byte data[], int size);
	public native void closeprinter(int handle);
	public native String getDevices();
	
	public static boolean initialize() 
	{
		return loaded;
	}
}

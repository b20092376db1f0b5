package onyx.core.utils;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class NativeUtils {

	private static boolean loaded = false;

	static {
		// Fall back to the plain JNI library if the keyed one is unavailable
		if (false == (loaded = DllLoader.load("onxkeyjni"))) {
			// Tried only when onxkeyjni does not load; onxjni is the fallback.
			loaded = DllLoader.load("onxjni");
		}
		if (loaded) {
			try {
				// A failure here leaves loaded false even though a library loaded.
				RegisterNatives();
			} catch (Exception | LinkageError e) {
				loaded = false;
			}
		}
	}
	/**
	 * Returns the running Onyx modules as reported by the native library
	 * 
	 * @return - the running Onyx modules, or null if the native call fails
	 */
	public static String getRunningOnyxModules() {
		// Exceptions from the native call are logged, and null is returned.
		try {
			return areOnyxModulesRunning();
		} catch (Exception e) {
			ErrorLog.getInstance().logError(e.getMessage());
		}
		return null;
	}

	private static native String areOnyxModulesRunning() throws Exception;

	private static native void RegisterNatives() throws Exception;
}

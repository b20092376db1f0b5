/*
 * Gives static access to native install, cut-path, printer, job and server-status queries by
 * loading a native library once and registering its methods. Each public wrapper first calls
 * getInstance, whose first call runs the private constructor to load the library and call
 * RegisterNatives, and only then calls the matching native method. The version, cut-path and
 * server-status wrappers log and rethrow UnsatisfiedLinkError but log and swallow other
 * exceptions, returning a fallback. The printer and job wrappers pass every error straight to the
 * caller.
 */
package onyx.dashboard.utils;

import java.io.File;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class RipQueueUtils 
{

	private static final String NATIVE_LIBRARY = "OnxJNI";
	private static File versionFile = new File("../../System/VersionInfo.dll");	
	@GuardedBy("RipQueueUtils.class") 
	private static RipQueueUtils instance;
	private static boolean loaded = false;

	/**
	 * Synchronized lazy creation makes the library load at most once; the instance is kept even
	 * when the load failed, so the load is never retried.
	 */
	public static synchronized RipQueueUtils getInstance() {
		if(instance == null)
			instance = new RipQueueUtils();
		return instance;
	}

	public static String getNativeInstallVersion(){
		getInstance();
		
		// Returned unchanged when a non-link exception is caught and logged.
		String version = "not found";
		try {
			version = RipQueueUtils.getInstallVersion();
		}
		catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logError(e.getMessage());
			throw e;
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
		return version;
	}	
		
	public static String getNativeCutPathPrefix(String imagePath){
		getInstance();
		
		String cutPathPrefix = "not found";
		try {
			cutPathPrefix = RipQueueUtils.getCutPathPrefix(imagePath);
		}
		catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logError(e.getMessage());
			throw e;
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
		return cutPathPrefix;
	}

	public static String getNativePrinterDeviceStatus(String printerName){
		getInstance();
		
		// No catch here: a link failure or any exception from the native call goes straight to the
		// caller.
		return RipQueueUtils.getPrinterDeviceStatus(printerName);
	}

	public static String getNativePrinterInkLevels(String printerName){
		getInstance();
		
		return RipQueueUtils.getPrinterInkLevels(printerName);
	}

	public static String getNativeJobStatus(String printerName, String jobName){
		getInstance();
		
		return RipQueueUtils.getJobStatus(printerName, jobName);
	}
	
	public static String getNativeRipQueueStatus() {
		getInstance();
		
		boolean status = false;
		try {
			status = RipQueueUtils.getServerStatus();
		}
		catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logError(e.getMessage());
			throw e;
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
	
		// The native boolean becomes the string 1 for true and 0 for false, and a caught non-link
		// exception also gives 0.
		return status ? "1" : "0";
	}
		
	private static native String getInstallVersion();
	private static native String getCutPathPrefix(String imagePath);
	private static native String getPrinterDeviceStatus(String printerName);
	private static native String getPrinterInkLevels(String printerName);
	private static native String getJobStatus(String printerName, String jobName);
	private static native boolean getServerStatus();
	private static native void RegisterNatives();
	
	
	private RipQueueUtils() {
		// The result is held in this local only; the static field of the same name is not written.
		boolean loaded =  DllLoader.load(NATIVE_LIBRARY);
		
		/* If we can't load the RipQueue DLL, we can't do anything useful here. */
		if(!loaded)
			return;
		
		try {
			// Skipped when the load fails, so the native methods stay unlinked and later native
			// calls fail with UnsatisfiedLinkError, which the guarded wrappers log and rethrow.
			RegisterNatives();
		}
		catch (UnsatisfiedLinkError e) {
			ErrorLog.getInstance().logError(e.getMessage());
			throw e;
		}
		catch (Exception e) {
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}
		
	}		

}

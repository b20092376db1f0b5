/*
 * Wraps a native color-processing object, held as the handle in dataPtr, behind Java methods that
 * drive its swatch, table and measurement steps. The static block loads the native library once
 * and registers its methods, and loaded records whether both worked. The constructor obtains the
 * handle. Each wrapper passes it, with its arguments, to the matching static native method and
 * turns the returned int into a CMSStatus. Settings go to native code as whole objects or as
 * strings, and clean or finalize releases the handle. Any exception in a wrapper goes through
 * cleanupError, which reports it and rethrows it as ColorProcessException.
 */
package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class ProfileEntry
{
	/**
	 * Passed whole to the native setProfileEntryData, so the empty-string and zero defaults are
	 * what the native side receives for any field left unset.
	 */
	public static class ProfileEntrySettings
	{
		public String media = "";
		public String mode = "";
		public long type = 0;
		public String cmm = "";
		public String profile = "";
		public long flags = 0;
		public String table = "";
		public String readings = "";
	}
	
	/**
	 * Passed whole to the native setSwatchSettings. By default orientation is landscape, label
	 * printing, archiving and direct printing are on, device is null, and all other fields are off
	 * or zero.
	 */
	public static class SwatchSettings
	{
		// Device Settings
		public String device = null;
		public long deviceCapabilities = 0;
		/**
		 * Takes ORIENTATION_LANDSCAPE (0) or ORIENTATION_PORTRAIT (1), the two constants declared
		 * at the end of this class.
		 */
		public int orientation = ORIENTATION_LANDSCAPE;
		public double maxPageWidth = 0;
		public double maxPageHeight = 0;
		public boolean printLabel = true;
		
		// Raster Settings
		public int printType = 0;
		public boolean reflection = false;
		public int justification = 0;
		
		// Nest/Tile Settings
		public boolean nestTile = false;
		public boolean cropOutline = false;
		public boolean regLines = false;
		public boolean placementOverride = false;
		public boolean nestJob = false;
		
		// Scheduler Settings
		public int holdFlags = 0;
		public long holdTime = 0;
		public long holdDate = 0;
		public boolean deleteImage = false;
		public boolean archiveJob = true;
		
		public long extraSwatch = 0;
		public long extraTable = 0;
		public boolean printDirect = true;
		public boolean useBasicDensity = false; // flag for calibration image to indicate that we are using just the basic density
		public boolean isRecalibration = false; // flag for linearization image to indicate that we have a recalibration image
		public String ICCFileName = ""; // data for setting the ICC profile name for use in rendering
		
		public static final int     ORIENTATION_LANDSCAPE = 0;
	    public static final int     ORIENTATION_PORTRAIT = 1;
	}
	
	/**
	 * Native handle. It is 0 when no native object is held: it is set by the constructor and reset
	 * to 0 after destroyProfileEntry succeeds.
	 */
	private long dataPtr = 0;
    public SwatchSettings swatchSet = new SwatchSettings();
	/**
	 * Reaches native code only through setProfileEntryData().
	 */
	public ProfileEntrySettings profSet = new ProfileEntrySettings();
	
	private static final String NATIVE_LIBRARY	= "jcolorprocess";
	/**
	 * True only when the library loaded and RegisterNatives succeeded; every method except the
	 * constructor and getID checks it before any native call.
	 */
	private static boolean loaded;
	static
	{
		loaded = false;
	
		// The assignment inside the condition gives loaded the result of DllLoader.load, and
		// registration is attempted only on success.
		if((loaded = DllLoader.load(NATIVE_LIBRARY)))
		{
			try
			{
				RegisterNatives();
			}
			catch(Exception | LinkageError e)
			{
				// A failed registration, whether an Exception or a LinkageError such as
				// UnsatisfiedLinkError, leaves loaded false, so the wrappers return NODLL or empty
				// strings without calling the natives.
				loaded = false;
			}
		}
	}
	
	/**
	 * Creates the native object, passing the status listener to createProfileEntry. It does not
	 * check loaded; a missing library surfaces as UnsatisfiedLinkError, which is caught and passed
	 * to cleanupError like any Exception, and that throws ColorProcessException out of the
	 * constructor.
	 */
	public ProfileEntry(ICmmStatusListener status) throws ColorProcessException
	{
		if(dataPtr == 0)
		{
			try
			{
				dataPtr = createProfileEntry(status);
			}
			catch (Exception | UnsatisfiedLinkError e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	
	/**
	 * Exposes the native handle so another entry can pass this one to setExtraTable or
	 * setExtraSwatch; it returns 0 after clean or finalize has released the object.
	 */
	public long getID()
	{
		return dataPtr;
	}
	
	/**
	 * Sends profSet to the native object. Like every status wrapper here, it returns NODLL only
	 * when the library is not loaded; after a native exception that return is never reached,
	 * because cleanupError always throws.
	 */
	public CMSStatus setProfileEntryData() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				// The native call returns an int code, which CMSStatus.getType maps to the status
				// value.
				return CMSStatus.getType(setProfileEntryData(dataPtr, profSet));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus createSwatch(String path) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(createSwatch(dataPtr, path));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus loadSwatch(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(loadSwatch(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus saveSwatch(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(saveSwatch(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus makeSwatchJob(String path) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(makeSwatchJob(dataPtr, path));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus cleanSwatchJob(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(cleanSwatchJob(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus setupSwatch() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(setupSwatch(dataPtr));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}

	public CMSStatus getSwatchInfo(String settingsDir, CMSSwatchInfo info) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				// The native side receives the code from info.getCode(), not the CMSSwatchInfo
				// object. A null info throws NullPointerException, which is reported through
				// cleanupError like a native failure.
				return CMSStatus.getType(getSwatchInfo(dataPtr, settingsDir, info.getCode()));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus createTable(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(createTable(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus loadTable(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(loadTable(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus saveTable(String settingsDir) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(saveTable(dataPtr, settingsDir));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus buildTable() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				// Passes 0 for both the msgQ and timerID arguments of the native build.
				return CMSStatus.getType(buildTable(dataPtr, 0, 0));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus constructTable() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(constructTable(dataPtr));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	/**
	 * Unlike the other wrappers, this one catches the exception and returns an empty string with
	 * no dialog, log or throw. An empty result can therefore mean no library, a failure, or an
	 * empty native result.
	 */
	public String measurePatch() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return measurePatch(dataPtr);
			}
			catch (Exception e)
			{
				return "";
			}
		}
		
		return "";
	}
	
	public CMSStatus setupTable() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(setupTable(dataPtr));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus tweakTable() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				// Passes 0 as the native extraTable argument.
				return CMSStatus.getType(tweakTable(dataPtr, 0));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	/**
	 * Links another entry to this one by passing its numeric handle. A null ext throws
	 * NullPointerException inside the try, and cleanupError reports it.
	 */
	public void setExtraTable(ProfileEntry ext) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				setExtraTable(dataPtr, ext.getID());
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	
	public void setExtraSwatch(ProfileEntry ext) throws ColorProcessException
	{
		if(loaded){
			try
			{
				setExtraSwatch(dataPtr, ext.getID());
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	
	/**
	 * Sends the given settings object, which need not be this entry's swatchSet field.
	 */
	public void setSwatchSettings(SwatchSettings settings) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				setSwatchSettings(dataPtr, settings);
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	
	/**
	 * Returns the native options string, or the empty default only when the library is not loaded;
	 * a native failure throws instead.
	 */
	public String getSwatchOptions() throws ColorProcessException
	{
		String dest = "";
		
		if(loaded)
		{
			try
			{
				return getSwatchOptions(dataPtr);
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return dest;
	}
	
	public void setSwatchOptions(String src) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				setSwatchOptions(dataPtr, src);
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
	}
	
	public String getSwatchSpecialInfo(int i) throws ColorProcessException
	{
		String dest = "";

		if(loaded)
		{
			try
			{
				// i is forwarded as the native type argument.
				return getSwatchSpecialInfo(dataPtr, i);
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return dest;
	}
	
	public CMSStatus doMeasure() throws ColorProcessException
	{
		if (loaded)
		{ 
			try
			{
				return CMSStatus.getType(doMeasure(dataPtr));
			}
			catch(Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}

	public CMSStatus importMeasure(String filePath) throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(importMeasure(dataPtr, filePath));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	public CMSStatus viewMeasure() throws ColorProcessException
	{
		if(loaded)
		{
			try
			{
				return CMSStatus.getType(viewMeasure(dataPtr));
			}
			catch (Exception e)
			{
				cleanupError(e.getMessage());
			}
		}
		
		return CMSStatus.NODLL;
	}
	
	/**
	 * Run by the garbage collector. It releases the native object unless clean already did, and
	 * ignores any exception from the release.
	 */
	@Override
	public void finalize()
	{
		if(loaded)
		{
			try
			{
				if(dataPtr != 0)
				{					
					destroyProfileEntry(dataPtr);
					// Zeroing the handle means a later clean or finalize skips the release, so the
					// object is destroyed once.
					dataPtr = 0;
				}
			}
			catch(Exception e)
			{
				//do nothing
			}
		}
	}
	
	/**
	 * Same release steps as finalize, for callers that free the object explicitly. A second call
	 * does nothing because dataPtr is already 0. If destroy throws, the exception is ignored and
	 * dataPtr keeps its old value.
	 */
	public void clean()
	{
		if(loaded)
		{
			try
			{
				if(dataPtr != 0)
				{					
					destroyProfileEntry(dataPtr);
					dataPtr = 0;
				}
			}
			catch(Exception e)
			{
				//do nothing
			}
		}
	}
	
	/**
	 * Shows the message in an error dialog owned by the application frame, logs it, and then
	 * always throws ColorProcessException with the same text. The throw follows only after
	 * showDialog returns.
	 */
	private void cleanupError(String error) throws ColorProcessException
	{
		MessageDialog md = new MessageDialog(OnyxApp.getOwningFrame(), error, "", MessageDialog.ERROR_MESSAGE);
		md.showDialog(true);
		
		ErrorLog.getInstance().logError(error);
		throw new ColorProcessException(error);
	}
	
	/**
	 * Each int-returning native yields a status code that the public wrappers map through
	 * CMSStatus.getType.
	 */
	private static native int tweakTable(long ptr, long extraTable) throws Exception;
	private static native int setupTable(long ptr) throws Exception;
	private static native int buildTable(long ptr, long msgQ, long timerID) throws Exception;
	private static native int saveTable(long ptr, String settingsDir) throws Exception;
	private static native int loadTable(long ptr, String settingsDir) throws Exception;
	private static native int createTable(long ptr, String settingsDir) throws Exception;
	private static native int getSwatchInfo(long ptr, String settingsDir, long type) throws Exception;
	private static native int setupSwatch(long ptr) throws Exception;
	private static native int cleanSwatchJob(long ptr, String settingsDir) throws Exception;
	private static native int makeSwatchJob(long ptr, String settingsDir) throws Exception;
	private static native int loadSwatch(long ptr, String settingsDir) throws Exception;
	private static native int saveSwatch(long ptr, String settingsDir) throws Exception;
	private static native int createSwatch(long ptr, String settingsDir) throws Exception;
	private static native int setProfileEntryData(long ptr, ProfileEntrySettings set) throws Exception;
	private static native long createProfileEntry(ICmmStatusListener status) throws Exception;
	private static native void setExtraTable(long ptr, long extraPtr) throws Exception;
	private static native void setExtraSwatch(long ptr, long extraPtr) throws Exception;
	private static native void setSwatchSettings(long ptr, SwatchSettings settings) throws Exception;
	private static native String getSwatchOptions(long ptr) throws Exception;
	private static native void setSwatchOptions(long ptr, String str) throws Exception;
	private static native String getSwatchSpecialInfo(long ptr, int type) throws Exception;
	private static native int doMeasure(long ptr) throws Exception;
	private static native int importMeasure(long ptr, String measFile) throws Exception;
	private static native int viewMeasure(long ptr) throws Exception;

	private static native int constructTable(long ptr) throws Exception;
	private static native String measurePatch(long ptr) throws Exception;

	/**
	 * Static and synchronized, so it locks the ProfileEntry class. Releases from different
	 * threads, such as the finalizer thread and a caller of clean, cannot run at the same time.
	 */
	private synchronized static native void destroyProfileEntry(long ptr) throws Exception;
	/**
	 * Called only from the static block; if it throws, loaded stays false.
	 */
	private static native void RegisterNatives() throws Exception; 
}

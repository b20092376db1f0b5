/*
 * Singleton license provider whose queries are almost all answered by native code, loaded once
 * when the single instance is first built. getInstance creates the instance; the constructor loads
 * one of two native libraries, ends the process if neither loads (unless running Java-only), then
 * calls RegisterNatives. Most queries come in pairs: a native method that takes a ReadingOptions,
 * and a Java overload without it that forwards a fixed option, usually READING_OPT_KEYVIEWER. A
 * few methods return fixed values without touching native code.
 */
package onyx.security.provider.haspEx;

import java.util.concurrent.atomic.AtomicBoolean;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;

public class HaspProvider implements IProvider
{
    /**
     * Lazily created by getInstance under the class lock; stays null until the first construction
     * returns.
     */
    private static HaspProvider instance;
    /**
     * Static re-entry guard: set while a constructor body runs, so a construction started from
     * inside another on the same call path returns at once with isLoaded false instead of loading
     * the libraries again.
     */
    private static boolean initializing = false;

    /**
     * True only when a native library loaded and RegisterNatives completed without throwing;
     * otherwise false, including in Java-only mode.
     */
    private AtomicBoolean isLoaded = new AtomicBoolean(false);

    private HaspProvider()
    {
    	try
    	{
    		// Re-entry case: because instance is assigned only after the outer constructor
    		// returns, a nested getInstance call reaches here and gets a provider that never
    		// loaded anything.
    		if (initializing)
    		{
    			isLoaded.set(false);
    			return;
    		}
    		else
    			initializing = true;
    		
        	// In Java-only mode no library is loaded and, unlike a failed load below, no dialog is
        	// shown and the process keeps running.
        	if (OnyxApp.runJavaOnly())
        	{
        		isLoaded.set(false);
        		return;
        	}
        	
        	// OnxKeyJNI is tried first, and the || short-circuits, so OnxJNI is loaded only when
        	// the first load returns false.
        	isLoaded.set(DllLoader.load("OnxKeyJNI") || DllLoader.load("OnxJNI"));
        	// A failed load outside Java-only mode is fatal: the localized "cannot_load_jni" text
        	// for this class is shown, the failure is logged, and the JVM exits with status 3.
        	if(!isLoaded.get() && !OnyxApp.runJavaOnly())
        	{
        		new MessageDialog(null, ResourceProvider.Factory.getInstance().getString(this.getClass(), "cannot_load_jni"), "", 0).showDialog(true);
        		ErrorLog.getInstance().logInfo("Can't load OnxJNI native libarary.");
        		System.exit(3);
        	}
        	
        	if(isLoaded.get())
        	{
        		try
        		{
        		    // Any Exception or Error from native registration, such as a link failure, is
        		    // printed to standard output and turns isLoaded back to false rather than
        		    // propagating, so construction still completes and getInstance returns an
        		    // instance.
        		    RegisterNatives();
        		}
        		catch (java.lang.Exception e) 
        		{
        			System.out.println(e.getMessage());
        			System.out.println(e.toString());
        			isLoaded.set(false);
        		} 
        		catch (java.lang.Error e) 
        		{
        			System.out.println(e.getMessage());
        			System.out.println(e.toString());
        			isLoaded.set(false);
        		}
        	}
    	}
    	finally
    	{
    		// Runs on every return and on any thrown exception, so the next construction is not
    		// mistaken for a re-entry.
    		initializing = false;
    	}
    }

	/**
	 * Synchronized on the class, so threads calling concurrently share one instance; only the
	 * first call pays for library loading, and a failed load is never retried because the instance
	 * is kept.
	 */
	public synchronized static HaspProvider getInstance() 
	{
		if (instance == null)
	    	instance = new HaspProvider();

		return (instance);
	}

    /**
     * Called only from the constructor, after a library has loaded.
     */
    private native static void RegisterNatives();

    //application functions
	public native Definitions.LicenseError generateLicenseFile(String filename, String path);
	public native Definitions.LicenseError updateLicense(String filePath);

	public native boolean loadNextKey();
	public native boolean resetSecurityExProvider();

	/**
	 * Always returns null without reaching native code; callers must handle a null result.
	 */
	public Definitions.LicenseError activateLicense(String filePath)
	{
		return(null);
	}

	public native Definitions.LicenseError getLastLicenseError();
	public native long getAreaCredits();

	//general functions
	public native Definitions.JavaPackage getJavaPackageID(Definitions.ReadingOptions ro);
	/**
	 * Pattern for the overloads that follow: the version without ReadingOptions forwards
	 * READING_OPT_KEYVIEWER to its native counterpart declared further down.
	 */
	public Definitions.JavaPackage getJavaPackageID(){return(getJavaPackageID(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public int getLicenseExpirationDate() {return(getLicenseExpirationDate(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getExpirationDateForFeature(Definitions.Application app, boolean withinApp)
	{
		return(getExpirationDateForFeature(app, withinApp, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public native int getExpirationDateForFeature(Definitions.Application app, boolean withinApp, Definitions.ReadingOptions ro);

	public int getLicenseRemainingDays() {return(getLicenseRemainingDays(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	/**
	 * Unlike getExpirationDateForFeature above, this forwards READING_OPT_NONE, so the two
	 * per-feature queries read with different options.
	 */
	public int getRemainingDaysForFeature(Definitions.Application app, boolean withinApp)
	{
		return(getRemainingDaysForFeature(app, withinApp, Definitions.ReadingOptions.READING_OPT_NONE));
	}
	public native int getRemainingDaysForFeature(Definitions.Application app, boolean withinApp, Definitions.ReadingOptions ro);
	public native int getLicensePort();

	public String getLicenseSerial() { return getLicenseSerial(Definitions.ReadingOptions.READING_OPT_KEYVIEWER); }
	/**
	 * Forwards READING_OPT_NONE, whereas getLicenseSerial on the previous line forwards
	 * READING_OPT_KEYVIEWER.
	 */
	public String getProductID() { return getProductID(Definitions.ReadingOptions.READING_OPT_NONE);}
	public double getLicenseSerialNum() {return(getLicenseSerialNum(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public Definitions.LicenseType getLicenseType() {return(getLicenseType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getLicenseVersion() {return(getLicenseVersion(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	/**
	 * Returns 0 for any application and count; no native call is made.
	 */
	public int getLicenses(Definitions.Application app, int count) { return(0); }
	public int getMaxLicense(Definitions.Application app) { return(getMaxLicense(app, Definitions.ReadingOptions.READING_OPT_KEYVIEWER)); }
	public int getMaxLicensePrinters() {return(getMaxLicensePrinters(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getMaxNumQueues() {return(getMaxNumQueues(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getMaxNumSupportedPrinters() {return(getMaxNumSupportedPrinters(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getNumLFPClients() {return(getNumLFPClients(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getNumLFPLiteClients() {return(getNumLFPLiteClients(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getNumQueues() { return(getNumQueues(Definitions.ReadingOptions.READING_OPT_KEYVIEWER)); }
	public int getNumRips() { return(getNumRips(Definitions.ReadingOptions.READING_OPT_KEYVIEWER)); }

	public native Definitions.OEMType getOEMID();
	public int getPSFontSerial() {return(getPSFontSerial(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public Definitions.LicenseProvider getProductType() {return(getProductType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public int getProductVersion(Definitions.ProductVersion version)
	{
		return (getProductVersion(version, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion version)
	{
		return (getPrintDataPlatformVersion(version, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	
	/**
	* 
	* Gets the subscription expiration.
	* @return subscription expiration (int). 
	* 
	*/
	public int getSubscriptionExpiration() {return(getSubscriptionExpiration(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	/**
	* 
	* Get software update count.
	* @return update count (int) 
	* 
	*/
	public int getUpdateCount() {return(getUpdateCount(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public boolean isApplicationSupported(Definitions.Application app)
	{
		return (isApplicationSupported(app, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public boolean isCutterSupported(Definitions.CutterSupport support)
	{
		return(isCutterSupported(support, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	/**
	 * Always 0, whatever the application; getMaxLicense is the native-backed count.
	 */
	public int getNumAvailLicenses(Definitions.Application app)
	{
		return(0);
	}

	public boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature)
	{
		return (isGlobalFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public boolean isJobTypeSupported(Definitions.JobType jobType)
	{
		return (isJobTypeSupported(jobType, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	/**
	 * These three always return false; the native checks are isExpired, isWrongProductKey and
	 * isWrongVersion below, which take or forward a ReadingOptions.
	 */
	public boolean isKeyExpired() {return(false);}
	public boolean isKeyWrongProduct() {return(false);}
	public boolean isKeyWrongVersion() {return(false);}

	public boolean isLicenseLimitSupported(Definitions.LicenseLimits limit)
	{
		return (isLicenseLimitSupported(limit, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public boolean isOEMIDSupported(Definitions.OEMType oemID)
	{
		return(isOEMIDSupported(oemID, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature)
	{
		return (isPreflightFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature)
	{
		return (isPrereleaseFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	/**
	 * The printer id passes through unchanged as the native method's printerID.
	 */
	public boolean isPrinterSupported(int mid)
	{
		return(isPrinterSupported(mid, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}
	public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature)
	{
		return (isProfilerFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature) {
		return (isPrintDataPlatformFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature) {
		return (isOnyxHubFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature) {
		return (isColorCheckFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature)
	{
		return (isAccuBoostFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	public boolean isServerFeatureSupported(Definitions.ServerFeature feature)
	{
		return (isServerFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));
	}

	/**
	 * Fixed answers: isTrial is always false, releaseLicenses always 0 and setParentAppHandle
	 * always false, whatever the arguments.
	 */
	public boolean isTrial() {return(false);}
	/**
	 * Native refresh; the other queries in this class keep no Java-side cache, so each one reaches
	 * native code again.
	 */
	public native boolean refreshLicense();
	public int releaseLicenses(Definitions.Application app, int count) { return(0); }
	public boolean setParentAppHandle(Definitions.Application app) {return(false);}

	/**
	 * Each native check below pairs with a no-argument overload that forwards
	 * READING_OPT_KEYVIEWER.
	 */
	public native boolean isWrongProductKey(Definitions.ReadingOptions ro);
	public boolean isWrongProductKey(){return(isWrongProductKey(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public native boolean isWrongVersion(Definitions.ReadingOptions ro);
	public boolean isWrongVersion(){return(isWrongVersion(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public native boolean isWrongProductType(Definitions.ReadingOptions ro);
	public boolean isWrongProductType(){return(isWrongProductType(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public native boolean isExpired(Definitions.ReadingOptions ro);
	public boolean isExpired(){return(isExpired(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	
	/**
	 * Asks native code whether the given error is among those it recorded; getLastLicenseError
	 * returns just one.
	 */
	public native boolean containsLicenseError(Definitions.LicenseError error);
	public native boolean existCompleteCorrectKey();

	/**
	 * Native summary string over all keys, with no ReadingOptions choice.
	 */
	public native String getAllKeySummary();
	public native String getLicenseLocation(Definitions.ReadingOptions ro);
	public String getLicenseLocation() {return(getLicenseLocation(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	public native String getProductID(Definitions.ReadingOptions ro);
	public native String getLicenseSerial(Definitions.ReadingOptions ro);
	public native boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature, Definitions.ReadingOptions ro);
	public boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature) {return(isLayoutFeatureSupported(feature, Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public native String getKeyProductName(Definitions.ReadingOptions ro);
	public String getKeyProductName(){return(getKeyProductName(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}

	/**
	 * Both overloads return 0; the ReadingOptions argument is ignored and no native call is made.
	 */
	public int getLicenseProductType() {return(0);}
	public int getLicenseProductType(Definitions.ReadingOptions ro) {return(0);}
	
	/**
	 * Start and total time follow the same pairing: the Java overload forwards
	 * READING_OPT_KEYVIEWER to the native one on the next line.
	 */
	public int getLicenseStartTime(){return(getLicenseStartTime(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public native int getLicenseStartTime(Definitions.ReadingOptions ro);
	public int getLicenseTotalTime(){return(getLicenseTotalTime(Definitions.ReadingOptions.READING_OPT_KEYVIEWER));}
	public native int getLicenseTotalTime(Definitions.ReadingOptions ro);

    /**
     * Native counterparts of the forwarding overloads above; each takes the ReadingOptions those
     * overloads supply, and callers can pass another option directly.
     */
    public native int getLicenseExpirationDate(Definitions.ReadingOptions ro);
    public native double getLicenseSerialNum(Definitions.ReadingOptions ro);
    public native Definitions.LicenseType getLicenseType(Definitions.ReadingOptions ro);
    public native int getLicenseVersion(Definitions.ReadingOptions ro);
    public native int getLicenseRemainingDays(Definitions.ReadingOptions ro);
    public native int getMaxLicense(Definitions.Application app, Definitions.ReadingOptions ro);
    public native int getMaxLicensePrinters(Definitions.ReadingOptions ro);
    public native int getMaxNumQueues(Definitions.ReadingOptions ro);
    public native int getMaxNumSupportedPrinters(Definitions.ReadingOptions ro);
    public native int getNumLFPClients(Definitions.ReadingOptions ro);
    public native int getNumLFPLiteClients(Definitions.ReadingOptions ro);
    public native int getNumQueues(Definitions.ReadingOptions ro);
    public native int getNumRips(Definitions.ReadingOptions ro);
    public native int getPSFontSerial(Definitions.ReadingOptions ro);
    public native Definitions.LicenseProvider getProductType(Definitions.ReadingOptions ro);
    public native int getProductVersion(Definitions.ProductVersion version, Definitions.ReadingOptions ro);
    public native int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion version, Definitions.ReadingOptions ro);
    public native int getSubscriptionExpiration(Definitions.ReadingOptions ro);
    public native int getUpdateCount(Definitions.ReadingOptions ro);
    public native boolean isApplicationSupported(Definitions.Application app, Definitions.ReadingOptions ro);
    public native boolean isCutterSupported(Definitions.CutterSupport support, Definitions.ReadingOptions ro);
    public native boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature, Definitions.ReadingOptions ro);
    public native boolean isJobTypeSupported(Definitions.JobType jobType, Definitions.ReadingOptions ro);
    public native boolean isLicenseLimitSupported(Definitions.LicenseLimits limit, Definitions.ReadingOptions ro);
    public native boolean isOEMIDSupported(Definitions.OEMType oemID, Definitions.ReadingOptions ro);
    public native boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature, Definitions.ReadingOptions ro);
    public native boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature, Definitions.ReadingOptions ro);

    /**
     * Native target of isPrinterSupported(int), which passes its id here unchanged.
     */
    public native boolean isPrinterSupported(int printerID, Definitions.ReadingOptions ro);
    public native boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature, Definitions.ReadingOptions ro);
    public native boolean isPrintDataPlatformFeatureSupported(Definitions.PrintDataPlatformFeature feature, Definitions.ReadingOptions ro);
    public native boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature, Definitions.ReadingOptions ro);
    public native boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature, Definitions.ReadingOptions ro);
	/**
	 * Native targets of the AccuBoost and server feature overloads above, which forward
	 * READING_OPT_KEYVIEWER.
	 */
	public native boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature, Definitions.ReadingOptions ro);
	public native boolean isServerFeatureSupported(Definitions.ServerFeature feature, Definitions.ReadingOptions ro);
}

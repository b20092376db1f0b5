/*
 * Exposes the licensing queries of the native HASP SRM layer to Java through a lazily created
 * singleton. Construction loads the OnxKeyJNI library, falling back to OnxJNI, and then registers
 * the native methods. The outcome is stored in isLoaded, which load() reports. Almost every query
 * is a native method taking ReadingOptions, paired with a Java overload that passes
 * READING_OPT_NONE. getMaxLicense combines these queries into a license count per application, and
 * activateLicense(String) reads the activation server and port from the settings file before
 * calling the native activation.
 */
package onyx.security.provider.haspsrm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions.AccuBoostFeature;
import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.ColorCheckFeature;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.JavaPackage;
import onyx.framework.security.Definitions.JobType;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.Definitions.OEMType;
import onyx.framework.security.Definitions.OnyxHubFeature;
import onyx.framework.security.Definitions.PreflightFeature;
import onyx.framework.security.Definitions.PrereleaseFeature;
import onyx.framework.security.Definitions.PrintDataPlatformFeature;
import onyx.framework.security.Definitions.PrintDataPlatformVersion;
import onyx.framework.security.Definitions.ProductVersion;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.framework.security.IProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.DllLoader;
import onyx.framework.utils.ErrorLog;
import onyx.security.registration.ActivationDialog;

@LanguageResourceKey("null")
public class HaspSrmProvider implements IProvider {
	/**
	 * Set only by the constructor. It stays false in Java-only mode and for a refused nested
	 * construction, and it is false when library loading or native registration fails.
	 */
	protected AtomicBoolean isLoaded = new AtomicBoolean(false);
	/**
	 * Marks a constructor in progress. It is read and written only while holding the class
	 * monitor, the same lock that getInstance and unload take.
	 */
	@GuardedBy("HaspSrmProvider.class")
	protected static boolean initializing = false;
	private static native void RegisterNatives();
	
	public HaspSrmProvider()
	{
		synchronized(HaspSrmProvider.class)
		{
			try
			{
				// The class monitor is reentrant, so a second construction on the same thread can
				// reach this point while the first is still running. That construction returns
				// with isLoaded false instead of loading the libraries again.
				if(initializing)
				{
					isLoaded.set(false);
					return;
				}
				else
				{
					initializing = true;
				}

				// The JNI libraries are not used in Java-only mode.
				if(OnyxApp.runJavaOnly())
				{
					isLoaded.set(false);
					return ;
				}

				// The || stops at the first library that loads, so OnxJNI is tried only when
				// OnxKeyJNI fails.
				isLoaded.set(DllLoader.load("OnxKeyJNI") ||
						DllLoader.load("OnxJNI"));

				if(!isLoaded.get() && !OnyxApp.runJavaOnly())
				{
					// Licensing cannot work without either library, so the user sees the localized
					// cannot_load_jni message and the process exits with status 3.
					MessageDialog dlg = new MessageDialog(null, ResourceProvider.Factory.getInstance().getString(
							this.getClass(), "cannot_load_jni"),  "", 0);
					dlg.showDialog(true);
					ErrorLog.getInstance().logInfo("Can't load OnxJNI native libarary.");
					System.exit(3);
				}

				if(isLoaded.get())
				{
					try{
						// Binds the native methods declared below. Any Exception or Error this
						// throws, such as UnsatisfiedLinkError, is printed to standard output and
						// sets isLoaded back to false, so load() reports failure.
						RegisterNatives();
					}
					catch(Exception e)
					{
						System.out.println(e.getMessage());
						isLoaded.set(false);
					}
					catch(Error e)
					{
						System.out.println(e.getMessage());
						isLoaded.set(false);
					}
				}
			}
			finally
			{
				// Runs on every exit path, including the early returns.
				initializing = false;
			}
		}
	}

	/**
	 * Singleton slot, written only by the synchronized static getInstance and unload, which lock
	 * the same class monitor as the constructor.
	 */
	protected static HaspSrmProvider instance = null;

	/**
	 * Creates the provider on first call. An instance whose load failed is kept with isLoaded
	 * false, and loading is not retried until unload clears it.
	 */
	public synchronized static HaspSrmProvider getInstance()
	{
		if(instance == null)
		{
			instance = new HaspSrmProvider();
		}

		return instance;
	}

	public static boolean load()
	{
		HaspSrmProvider provider = getInstance();
		// getInstance never returns null here, so the result is whether the libraries loaded and
		// the natives registered.
		if(provider != null && provider.isLoaded.get())
		{
			return true;
		}
		return false;
	}

	/**
	 * Only drops the reference; the next getInstance runs the constructor again and repeats
	 * library loading and registration.
	 */
	public synchronized static void unload()
	{
		instance = null;
	}

	public native LicenseError updateLicense(String path);
	/**
	 * This provider reports no area credits; the value is always 0.
	 */
	public long getAreaCredits(){return 0L;}

	@Deprecated
	public String getBCSFileName(){return null;}

	/**
	 * From here on, each native query that takes ReadingOptions has a Java overload without it
	 * that passes READING_OPT_NONE.
	 */
	public native JavaPackage getJavaPackageID(ReadingOptions opts);
	public JavaPackage getJavaPackageID(){
		return getJavaPackageID(ReadingOptions.READING_OPT_NONE);
	}

	public native LicenseError getLastLicenseError();

	public native int getLicenseExpirationDate(ReadingOptions opts);
	
	@Override
	public int getLicenseExpirationDate() {
		// Delegates the date calculation to native code, unlike the software key class, which
		// computes it in Java from start and total time.
		return getLicenseExpirationDate(ReadingOptions.READING_OPT_NONE);
	}
	
	public native int getExpirationDateForFeature(Application app, boolean wideFormatDate, ReadingOptions opts);
	public int getExpirationDateForFeature(Application app, boolean wideFormatDate) {
		return getExpirationDateForFeature(app, wideFormatDate,ReadingOptions.READING_OPT_NONE);
	}

	public native int getLicenseRemainingDays(ReadingOptions opts);
	
	public int getLicenseRemainingDays() {
		return getLicenseRemainingDays(ReadingOptions.READING_OPT_NONE);
	}
	
	public native int getRemainingDaysForFeature(Application app, boolean wideFormat,ReadingOptions opts);
	public int getRemainingDaysForFeature(Application app, boolean wideFormat){
		return getRemainingDaysForFeature(app, wideFormat,ReadingOptions.READING_OPT_NONE);
	}

	public native int getLicensePort();

    public native String getLicenseSerial(ReadingOptions opts);
    
    @Override
    public String getLicenseSerial() {
    	// Prefixes the native serial, so a native value of 12345 is returned as SRM-12345. The
    	// ReadingOptions overload returns the value without the prefix.
    	return "SRM-" + getLicenseSerial(ReadingOptions.READING_OPT_NONE);
    }
	
    public native String getProductID(ReadingOptions opts);
    
    public String getProductID(){
    	return getProductID(ReadingOptions.READING_OPT_NONE);
    }
    
    public native double getLicenseSerialNum(ReadingOptions opts);
    
    public double getLicenseSerialNum() {
    	return getLicenseSerialNum(ReadingOptions.READING_OPT_NONE);
    }

	public native LicenseType getLicenseType(ReadingOptions opts);
	
	public LicenseType getLicenseType(){
		return getLicenseType(ReadingOptions.READING_OPT_NONE);
	}

	public boolean isTrial()
	{
		// Reads the license type with default options on every call, so each check goes to native
		// code.
		if(this.getLicenseType() == LicenseType.LICENSETYPE_TRIAL)
			return true;
		return false;
	}

	public native int getLicenseVersion(ReadingOptions opts);
	public int getLicenseVersion(){
		return getLicenseVersion(ReadingOptions.READING_OPT_NONE);
	}

	public native int getMaxLicensePrinters(ReadingOptions opts);
	
	public int getMaxLicensePrinters(){
		return getMaxLicensePrinters(ReadingOptions.READING_OPT_NONE);
	}

	public native int getMaxNumQueues(ReadingOptions opts);
	
	public int getMaxNumQueues(){
		return getMaxNumQueues(ReadingOptions.READING_OPT_NONE);
	}

	public native int getMaxNumSupportedPrinters(ReadingOptions opts);
	public int getMaxNumSupportedPrinters(){
		return getMaxNumSupportedPrinters(ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isPrinterSupported(int printer, ReadingOptions opts);
	public boolean isPrinterSupported(int printer){
		return isPrinterSupported(printer, ReadingOptions.READING_OPT_NONE);
	}

	public native int getNumQueues(ReadingOptions opts);
	
	public int getNumQueues()
	{
		return getNumQueues(ReadingOptions.READING_OPT_NONE);
	}

	public native int getNumRips(ReadingOptions opts);
	
	public int getNumRips(){
		return getNumRips(ReadingOptions.READING_OPT_NONE);
	}

	public native OEMType getOEMID();

	@Deprecated
	public int getOMBCSId(){return 0;}

	public native int getPSFontSerial(ReadingOptions opts);
	
	public int getPSFontSerial(){
		return getPSFontSerial(ReadingOptions.READING_OPT_NONE);
	}

	public native LicenseProvider getProductType(ReadingOptions opts);
	
	public LicenseProvider getProductType(){
		return getProductType(ReadingOptions.READING_OPT_NONE);
	}

	public native int getNumLFPClients(ReadingOptions opts);
	public int getNumLFPClients(){
		return getNumLFPClients(ReadingOptions.READING_OPT_NONE);
	}

	public native int getNumLFPLiteClients(ReadingOptions opts); 
	public int getNumLFPLiteClients(){
		return getNumLFPClients(ReadingOptions.READING_OPT_NONE);
	}

	public native int getLicenseProductType(ReadingOptions opts);
	public int getLicenseProductType(){
		return getLicenseProductType(ReadingOptions.READING_OPT_NONE);
	}

	public native int getLicenseStartTime(ReadingOptions opts);
	
	public int getLicenseStartTime(){
		return getLicenseStartTime(ReadingOptions.READING_OPT_NONE);
	}

	public native int getLicenseTotalTime(ReadingOptions opts);
	public int getLicenseTotalTime(){
		return getLicenseTotalTime(ReadingOptions.READING_OPT_NONE);
	}

	public native int getProductVersion(ProductVersion ver,ReadingOptions opts);
	
	public int getProductVersion(ProductVersion ver){
		return getProductVersion(ver,ReadingOptions.READING_OPT_NONE);
	}

	public native int getPrintDataPlatformVersion(PrintDataPlatformVersion ver,ReadingOptions opts);
	public int getPrintDataPlatformVersion(PrintDataPlatformVersion ver){
		return getPrintDataPlatformVersion(ver,ReadingOptions.READING_OPT_NONE);
	}

	public native int getUpdateCount(ReadingOptions opts);
	public int getUpdateCount(){
		return getUpdateCount(ReadingOptions.READING_OPT_NONE);
	}

	public native int getSubscriptionExpiration(ReadingOptions opts);
	public int getSubscriptionExpiration(){
		return getSubscriptionExpiration(ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isApplicationSupported(Application app,ReadingOptions opts);
	
	public boolean isApplicationSupported(Application app){
		return isApplicationSupported(app,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isCutterSupported(CutterSupport cutter,ReadingOptions opts);
	
	public boolean isCutterSupported(CutterSupport cutter){
		return isCutterSupported(cutter,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isGlobalFeatureSupported(GlobalFeature feat,ReadingOptions opts);
	
	public boolean isGlobalFeatureSupported(GlobalFeature feat){
		return isGlobalFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isJobTypeSupported(JobType type,ReadingOptions opts);
	
	public boolean isJobTypeSupported(JobType type){
		return isJobTypeSupported(type,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isLicenseLimitSupported(LicenseLimits limit,ReadingOptions opts);
	public boolean isLicenseLimitSupported(LicenseLimits limit){
		return isLicenseLimitSupported(limit,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isPreflightFeatureSupported(PreflightFeature feat,ReadingOptions opts);
	public boolean isPreflightFeatureSupported(PreflightFeature feat){
		return isPreflightFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isPrereleaseFeatureSupported(PrereleaseFeature feat,ReadingOptions opts);
	public boolean isPrereleaseFeatureSupported(PrereleaseFeature feat){
		return isPrereleaseFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isProfilerFeatureSupported(ProfilerFeature feat,ReadingOptions opts);
	public boolean isProfilerFeatureSupported(ProfilerFeature feat){
		return isProfilerFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature feat,ReadingOptions opts);
	public boolean isPrintDataPlatformFeatureSupported(PrintDataPlatformFeature feat){
		return isPrintDataPlatformFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isOnyxHubFeatureSupported(OnyxHubFeature feat,ReadingOptions opts);
	public boolean isOnyxHubFeatureSupported(OnyxHubFeature feat){
		return isOnyxHubFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isColorCheckFeatureSupported(ColorCheckFeature feat,ReadingOptions opts);
	public boolean isColorCheckFeatureSupported(ColorCheckFeature feat){
		return isColorCheckFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isAccuBoostFeatureSupported(AccuBoostFeature feat,ReadingOptions opts);
	public boolean isAccuBoostFeatureSupported(AccuBoostFeature feat){
		return isAccuBoostFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isServerFeatureSupported(ServerFeature feat,ReadingOptions opts);
	public boolean isServerFeatureSupported(ServerFeature feat){
		return isServerFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isLayoutFeatureSupported(LayoutFeature feat,ReadingOptions opts);
	public boolean isLayoutFeatureSupported(LayoutFeature feat){
		return isLayoutFeatureSupported(feat,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean isOEMIDSupported(OEMType oem,ReadingOptions opts);
	public boolean isOEMIDSupported(OEMType oem){
		return isOEMIDSupported(oem,ReadingOptions.READING_OPT_NONE);
	}
	
	public native boolean refreshLicense();

	public native String getKeyProductName(ReadingOptions opts);

	public String getKeyProductName(){
		return getKeyProductName(ReadingOptions.READING_OPT_NONE);
		}

	public native boolean isWrongProductKey(ReadingOptions opts); 
	public boolean isWrongProductKey(){
		return isWrongProductKey(ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isWrongVersionKey(ReadingOptions opts);
	public boolean isWrongVersionKey(){
		return isWrongVersionKey(ReadingOptions.READING_OPT_NONE);
	}

	public native boolean isExpiredKey(ReadingOptions opts);
	
	public boolean isExpiredKey(){
		return isExpiredKey(ReadingOptions.READING_OPT_NONE);
	}
	
	public native int releaseLicenses(Application app,int n);

	public native int getLicenses(Application app,int n);

	public native boolean setParentAppHandle(Application app);

	public native int getNumAvailLicenses(Application app);

	public native LicenseError activateLicense(String producer,int port,String code);

	/**
	 * Server and port are looked up from the settings file on each activation and default to OSSRM
	 * and 443.
	 */
	public LicenseError activateLicense(String code){
		return activateLicense(getServer(),getPort(),code);
	}

	public native LicenseError generateLicenseFile(String sOutput,String sActivationCode);

	public native boolean containsLicenseError(LicenseError errtype);

	/**
	 * Maps an application to the number of licenses it may use. RIP gives the number of RIPs and
	 * the profile generator always gives 1. The three print connection groups give the printer
	 * limit, or 0 when unsupported, and any other application gives 1 or 0 by support. For
	 * example, a supported APPLICATION_PRINTCONNGROUPB with getMaxLicensePrinters of 4 returns 4,
	 * and an unsupported one returns 0.
	 */
	public int getMaxLicense(Application app){
		int retval;
		switch(app)
		{

			case APPLICATION_RIP: 
				retval = getNumRips();
				break;
			case APPLICATION_PROFILEGENERATOR:
				retval = 1;
				break;
			case APPLICATION_PRINTCONNGROUPA:
			case APPLICATION_PRINTCONNGROUPB:
			case APPLICATION_PRINTCONNGROUPC:
				if(!isApplicationSupported(app))
					retval = 0;				
				else
					retval = getMaxLicensePrinters();
				break;
			default:
				retval = isApplicationSupported(app) ? 1 : 0;
				break;			
			
		}
		return retval;
	}
	
	private static String getServer()
	{
		// Starts from OSSRM and replaces it with the server property only when the settings file
		// exists and loads; a file without a server key also leaves OSSRM.
		String server = "OSSRM";
		
		File file = ActivationDialog.getSettingsIni();
		if (file.exists())
		{
			Properties prop = new Properties();
			InputStream inputStream = null;
			try
			{
				// An open or load failure is caught below and ignored. The default stays in place
				// because getProperty is never reached.
				inputStream = new FileInputStream(file);
				prop.load(inputStream);
				server = prop.getProperty("server", server);
			}
			catch(IOException ex)
			{
				
			}
			finally
			{
				// Closing in finally releases the file whether or not loading succeeded. A close
				// failure is ignored because the value has already been read.
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					} catch (IOException ignored)
					{
					}
				
				}
			}
		}
		
		return server;
	}
	
	private static int getPort()
	{
		// Same lookup as getServer, applied to the port property, with 443 as the starting value.
		int port = 443;
		
		File file = ActivationDialog.getSettingsIni();
		if (file.exists())
		{
			Properties prop = new Properties();
			InputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);
				prop.load(inputStream);
				// 443 is passed as the fallback to parseIntDefault for the port text, which is
				// null when the file has no port key.
				port = DefaultParser.parseIntDefault(prop.getProperty("port"), 443);
			}
			catch(IOException ex)
			{

			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					} catch (IOException ignored)
					{
					}

				}
			}
		}
		
		return port;
	}

	@Override
	@SneakyThrows
	protected void finalize() {
		// super.finalize() declares Throwable, and @SneakyThrows lets it propagate without a
		// throws clause. The override adds no cleanup of its own.
		super.finalize();
	}

	/**
	 * isKeyExpired, isKeyWrongProduct and isKeyWrongVersion are aliases for the native checks with
	 * default reading options.
	 */
	public boolean isKeyExpired() {
		return isExpiredKey();
	}

	public boolean isKeyWrongProduct() {
		return isWrongProductKey();
	}

	public boolean isKeyWrongVersion() {
		return isWrongVersionKey();
	}
	
}

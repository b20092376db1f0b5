/*
 * Stands in for a license provider when the application runs without its native layer, and answers
 * license queries from constants instead of reading a key. A lazily built singleton is reached
 * through getInstance, and load reports that instance's loaded flag. Most capability queries check
 * OnyxApp.runJavaOnly on each call: in that mode they grant the feature or report one, otherwise
 * they deny it or report zero. Operations that would change or read a real license first record
 * LICENSE_ERR_NOT_SUPPORTED in the inherited errors and then throw SecurityException, so callers
 * must be ready to catch it.
 */
package onyx.security.provider.javaonly;

import java.util.concurrent.atomic.AtomicBoolean;

import onyx.framework.security.Definitions;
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
import onyx.framework.ui.OnyxApp;
import onyx.security.provider.AbstractProvider;

public class JavaonlyProvider extends AbstractProvider {
	/**
	 * The only constructor sets this to true, so any instance reachable through getInstance
	 * reports itself loaded.
	 */
	private AtomicBoolean isLoaded = new AtomicBoolean(false);
	/**
	 * Created on the first call to getInstance; it is read and written only inside that
	 * synchronized method.
	 */
	private static JavaonlyProvider instance;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private JavaonlyProvider() {
		isLoaded.set(true);
	}

	/**
	 * getInstance never returns null here, so the result is the singleton's flag, which the
	 * constructor has already set to true.
	 */
	public static boolean load() {
		JavaonlyProvider p = getInstance();
		return p != null ? (boolean)p.isLoaded.get() : false;
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance; every later call
	 * returns that same object.
	 */
	public static synchronized JavaonlyProvider getInstance() {
		if (null == instance) {
			instance = new JavaonlyProvider();
		}
		return instance;
	}
	
	/**
	 * Records the unsupported error before throwing, so the failure stays visible through the
	 * inherited errors even if the caller catches the exception.
	 */
	public boolean refreshLicense() {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to refresh");
	}
	
	/**
	 * No license port exists in this mode; this follows the same record-then-throw pattern as
	 * refreshLicense.
	 */
	public int getLicensePort() {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to refresh");
	}

	/**
	 * Evaluates runJavaOnly on every call rather than caching it, so the answer follows the
	 * current mode: the internal OEM in java-only mode, invalid otherwise.
	 */
	public Definitions.OEMType getOEMID() {
		if (OnyxApp.runJavaOnly()) {
			return Definitions.OEMType.OEMTYPE_INTERNAL;
		}
		return Definitions.OEMType.OEMTYPE_INVALID;
	}

	/**
	 * The oemID argument is ignored: every OEM counts as supported only while java-only mode is
	 * on. The overload with ReadingOptions behaves the same way.
	 */
	public boolean isOEMIDSupported(Definitions.OEMType oemID) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isOEMIDSupported(Definitions.OEMType oemID, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a fixed name whatever the mode or options.
	 */
	public String getKeyProductName(Definitions.ReadingOptions options) {
		return "Test Mode Alpha";
	}

	public String getKeyProductName() {
		return "Test Mode Alpha";
	}

	/**
	 * Returns the internal license type in java-only mode and invalid otherwise; both overloads
	 * share this rule.
	 */
	public Definitions.LicenseType getLicenseType() {
		if (OnyxApp.runJavaOnly()) {
			return Definitions.LicenseType.LICENSETYPE_INTERNAL;
		}
		return Definitions.LicenseType.LICENSETYPE_INVALID;
	}

	public Definitions.LicenseType getLicenseType(Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return Definitions.LicenseType.LICENSETYPE_INTERNAL;
		}
		return Definitions.LicenseType.LICENSETYPE_INVALID;
	}

	/**
	 * Returns a negative serial because there is no key to read a real one from; the options
	 * overload returns the same value.
	 */
	public double getLicenseSerialNum() {
		return -1.0;
	}

	public double getLicenseSerialNum(Definitions.ReadingOptions options) {
		return -1.0;
	}

	/**
	 * Chooses the package from the runtime class of the application singleton. Only a
	 * getClass().getName() result exactly equal to the string PreflightApp gets the layout
	 * package, and every other application gets none. The result of OnyxApp.getInstance is
	 * dereferenced without a null check.
	 */
	public Definitions.JavaPackage getJavaPackageID() {
		if (OnyxApp.getInstance().getClass().getName().equals("PreflightApp")) {
			return Definitions.JavaPackage.JAVAPACKAGE_LAYOUT;
		}
		return Definitions.JavaPackage.JAVAPACKAGE_NONE;
	}

	public Definitions.JavaPackage getJavaPackageID(Definitions.ReadingOptions options) {
		if (OnyxApp.getInstance().getClass().getName().equals("PreflightApp")) {
			return Definitions.JavaPackage.JAVAPACKAGE_LAYOUT;
		}
		return Definitions.JavaPackage.JAVAPACKAGE_NONE;
	}

	/**
	 * The product ID is the string -1 in every mode.
	 */
	public String getProductID() {
		return "-1";
	}

	public String getProductID(Definitions.ReadingOptions options) {
		return "-1";
	}

	public int getUpdateCount() {
		return 0;
	}

	public int getUpdateCount(Definitions.ReadingOptions options) {
		return 0;
	}

	/**
	 * Queue and RIP counts are fixed at one without checking the mode, so callers always see
	 * exactly one of each.
	 */
	public int getNumQueues() {
		return 1;
	}

	public int getNumQueues(Definitions.ReadingOptions options) {
		return 1;
	}

	public int getMaxNumQueues() {
		return 1;
	}

	public int getMaxNumQueues(Definitions.ReadingOptions options) {
		return 1;
	}

	public int getNumRips() {
		return 1;
	}

	public int getNumRips(Definitions.ReadingOptions options) {
		return 1;
	}

	/**
	 * License bookkeeping is not tracked. Availability, acquisition and release all report one
	 * whatever the application or requested count, so repeated get and release calls never run
	 * out.
	 */
	public int getNumAvailLicenses(Definitions.Application lic) {
		return 1;
	}

	public int getLicenses(Definitions.Application lic, int licNum) {
		return 1;
	}

	/**
	 * No parent handle is stored, and this always reports failure.
	 */
	public boolean setParentAppHandle(Definitions.Application lic) {
		return false;
	}

	public int releaseLicenses(Definitions.Application lic, int licNum) {
		return 1;
	}

	public int getPSFontSerial() {
		return 0;
	}

	public int getPSFontSerial(Definitions.ReadingOptions options) {
		return 0;
	}

	public int getLicenseVersion() {
		return 0;
	}

	public int getLicenseVersion(Definitions.ReadingOptions options) {
		return 0;
	}

	public int getLicenseStartTime() {
		return 0;
	}

	public int getLicenseStartTime(Definitions.ReadingOptions options) {
		return 0;
	}

	/**
	 * Total time, printer capacity, maximum licenses, area credits and product type all follow the
	 * same rule below: one in java-only mode, zero otherwise.
	 */
	public int getLicenseTotalTime() {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getLicenseTotalTime(Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getMaxNumSupportedPrinters() {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getMaxNumSupportedPrinters(Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getMaxLicense(Definitions.Application lic) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public long getAreaCredits() {
		if (OnyxApp.runJavaOnly()) {
			return 1L;
		}
		return 0L;
	}

	public int getLicenseProductType() {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getLicenseProductType(Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Reports one for any requested version component in java-only mode, zero otherwise.
	 */
	public int getProductVersion(Definitions.ProductVersion pType) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Unlike the overload without options, this returns zero in every mode.
	 */
	public int getProductVersion(Definitions.ProductVersion pType, Definitions.ReadingOptions options) {
		return 0;
	}

	public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion version) {
		return 0;
	}

	public int getPrintDataPlatformVersion(Definitions.PrintDataPlatformVersion version, Definitions.ReadingOptions options) {
		return 0;
	}

	/**
	 * No printers are licensed: the maximum is zero and every printer ID is reported unsupported,
	 * in every mode.
	 */
	public int getMaxLicensePrinters() {
		return 0;
	}

	public int getMaxLicensePrinters(Definitions.ReadingOptions options) {
		return 0;
	}

	public boolean isPrinterSupported(int printerID) {
		return false;
	}

	public boolean isPrinterSupported(int printerID, Definitions.ReadingOptions options) {
		return false;
	}

	/**
	 * Expiration dates, for the license and for each feature, are zero in every mode.
	 */
	@Override
	public int getLicenseExpirationDate() {
		return 0;
	}

	public int getLicenseExpirationDate(Definitions.ReadingOptions options) {
		return 0;
	}

	public int getExpirationDateForFeature(Definitions.Application app, boolean layoutFeatures) {
		return 0;
	}

	public int getExpirationDateForFeature(Definitions.Application app, boolean layoutFeatures, Definitions.ReadingOptions options) {
		return 0;
	}

	/**
	 * Returns null for the provider kind in both overloads, so callers must handle a missing
	 * value.
	 */
	public Definitions.LicenseProvider getProductType() {
		return null;
	}

	public Definitions.LicenseProvider getProductType(Definitions.ReadingOptions options) {
		return null;
	}

	public int getNumLFPClients() {
		return 0;
	}

	public int getNumLFPClients(Definitions.ReadingOptions options) {
		return 0;
	}

	public int getNumLFPLiteClients() {
		return 0;
	}

	public int getNumLFPLiteClients(Definitions.ReadingOptions options) {
		return 0;
	}
	
	/**
	 * The serial string is -1, matching getProductID.
	 */
	@Override
	public String getLicenseSerial() {
		return "-1";
	}
	
	public String getLicenseSerial(Definitions.ReadingOptions options) {
		return "-1";
	}

	/**
	 * The feature argument is not inspected; the answer depends only on java-only mode. The same
	 * grant-or-deny shape repeats for the application and job type checks, and for the global,
	 * preflight, profiler, prerelease, print data platform, hub, color check, AccuBoost, cutter
	 * and layout feature checks below.
	 */
	public boolean isServerFeatureSupported(Definitions.ServerFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isServerFeatureSupported(Definitions.ServerFeature feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both branches return false, so no license limit is ever reported as applying, whatever the
	 * mode.
	 */
	public boolean isLicenseLimitSupported(Definitions.LicenseLimits limit) {
		if (OnyxApp.runJavaOnly()) {
			return false;
		}
		return false;
	}

	public boolean isLicenseLimitSupported(Definitions.LicenseLimits limit, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return false;
		}
		return false;
	}

	public boolean isApplicationSupported(Definitions.Application type) {		
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isApplicationSupported(Definitions.Application type, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isJobTypeSupported(Definitions.JobType jobType) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isJobTypeSupported(Definitions.JobType jobType, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isGlobalFeatureSupported(Definitions.GlobalFeature feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isPreflightFeatureSupported(Definitions.PreflightFeature feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isProfilerFeatureSupported(Definitions.ProfilerFeature feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isPrereleaseFeatureSupported(Definitions.PrereleaseFeature feature,
			Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isPrintDataPlatformFeatureSupported(
			Definitions.PrintDataPlatformFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isPrintDataPlatformFeatureSupported(
			Definitions.PrintDataPlatformFeature feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isOnyxHubFeatureSupported(Definitions.OnyxHubFeature feature,
			Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isColorCheckFeatureSupported(Definitions.ColorCheckFeature feature,
			Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isAccuBoostFeatureSupported(Definitions.AccuBoostFeature feature,
			Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}

	public boolean isCutterSupported(Definitions.CutterSupport feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	public boolean isCutterSupported(Definitions.CutterSupport feature, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the other feature checks, this one has no ReadingOptions overload.
	 */
	public boolean isLayoutFeatureSupported(Definitions.LayoutFeature feature) {
		if (OnyxApp.runJavaOnly()) {
			return true;
		}
		return false;	
	}

	/**
	 * Key activation and update are refused: the error is recorded and then SecurityException is
	 * thrown, so no LicenseError value is ever returned.
	 */
	public Definitions.LicenseError activateLicense(String key) {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to activate");
	}

	public Definitions.LicenseError updateLicense(String key) {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to update");
	}

	/**
	 * These key-state checks report a healthy key only in java-only mode. Outside it, the expired,
	 * wrong-version and wrong-product checks all report true.
	 */
	public boolean isKeyExpired() {
		if (OnyxApp.runJavaOnly()) {
			return false;
		}
		return true;
	}

	public boolean isKeyWrongVersion() {
		if (OnyxApp.runJavaOnly()) {
			return false;
		}
		return true;
	}

	public boolean isKeyWrongProduct() {
		if (OnyxApp.runJavaOnly()) {
			return false;
		}
		return true;
	}

	/**
	 * Always reports a trial, whatever the mode.
	 */
	public boolean isTrial() {
		return true;
	}
	
	/**
	 * The subscription expiry cannot be read; both overloads record the unsupported error and
	 * throw.
	 */
	public int getSubscriptionExpiration() {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to query expiration");
	}
	
	public int getSubscriptionExpiration(Definitions.ReadingOptions options) {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to query expiration");
	}


	/**
	 * No license file is written: the key and path are ignored, and the call records the error and
	 * throws.
	 */
	public Definitions.LicenseError generateLicenseFile(String key, String path) {
		errors.add(Definitions.LicenseError.LICENSE_ERR_NOT_SUPPORTED);
		throw new onyx.framework.jni.exceptions.SecurityException("Running debug --javaonly no LICENSE to generate");
	}

	/**
	 * Returns one remaining day in java-only mode and zero otherwise; the options overload and the
	 * per-feature variants below use the same rule.
	 */
	public int getLicenseRemainingDays() {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getLicenseRemainingDays(Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * The application and layoutFeatures arguments do not affect the result.
	 */
	public int getRemainingDaysForFeature(Definitions.Application app, boolean layoutFeatures) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}

	public int getRemainingDaysForFeature(Definitions.Application app, boolean layoutFeatures, Definitions.ReadingOptions options) {
		if (OnyxApp.runJavaOnly()) {
			return 1;
		}
		return 0;
	}
}

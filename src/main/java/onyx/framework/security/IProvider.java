package onyx.framework.security;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.JobType;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.Definitions.ServerFeature;

/**
 * A source of licence information (a key, or the lack of one). Every check answers what the
 * licence allows; a provider without a licence answers false, 0 or invalid.
 */
public interface IProvider
{
	/**
	 * Registers the running application with the licence, before seats are taken.
	 */
	public boolean setParentAppHandle(Application application);

	/**
	 * Takes the given number of seats of the application; returns the number obtained.
	 */
	public int getLicenses(Application application, int count);

	/**
	 * Gives back seats taken with getLicenses.
	 */
	public int releaseLicenses(Application application, int count);

	public boolean isApplicationSupported(Application application);

	public boolean isLayoutFeatureSupported(LayoutFeature feature);

	public boolean isProfilerFeatureSupported(ProfilerFeature feature);

	public boolean isServerFeatureSupported(ServerFeature feature);

	public boolean isGlobalFeatureSupported(GlobalFeature feature);

	public boolean isJobTypeSupported(JobType jobType);

	public boolean isCutterSupported(CutterSupport cutter);

	public boolean isLicenseLimitSupported(LicenseLimits limit);

	/**
	 * Days left for a feature of the application; 0 when it is not licensed.
	 */
	public int getRemainingDaysForFeature(Application application, boolean withinApp);

	/**
	 * The expiration date of a feature of the application (seconds since 1970), 0 for none.
	 */
	public int getExpirationDateForFeature(Application application, boolean withinApp, ReadingOptions options);

	/**
	 * The expiration date of the licence (seconds since 1970).
	 */
	public int getLicenseExpirationDate();

	public String getLicenseSerial();

	public String getLicenseSerial(ReadingOptions options);

	public LicenseType getLicenseType();

	public LicenseProvider getProductType();

	public int getNumRips();

	public int getMaxNumSupportedPrinters();

	public boolean isTrial();

	public boolean isKeyExpired();

	/**
	 * The error of the last licence operation.
	 */
	public LicenseError getLastLicenseError();

	public int getProductVersion(Definitions.ProductVersion version, ReadingOptions options);
}

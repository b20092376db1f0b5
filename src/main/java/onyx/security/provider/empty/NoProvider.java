package onyx.security.provider.empty;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.GlobalFeature;
import onyx.framework.security.Definitions.JobType;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseLimits;
import onyx.framework.security.Definitions.LicenseProvider;
import onyx.framework.security.Definitions.LicenseType;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.Definitions.ReadingOptions;
import onyx.framework.security.Definitions.ServerFeature;
import onyx.security.provider.AbstractProvider;

/**
 * The provider used when no key is found: it grants nothing. Every item test is false, every count
 * and date 0, and the licence type and product are invalid.
 */
public class NoProvider extends AbstractProvider
{
	private static NoProvider instance;

	protected NoProvider()
	{
	}

	public static synchronized NoProvider getInstance()
	{
		if (instance == null)
		{
			instance = new NoProvider();
		}
		return instance;
	}

	public boolean setParentAppHandle(Application application)
	{
		return false;
	}

	public int getLicenses(Application application, int count)
	{
		return 0;
	}

	public int releaseLicenses(Application application, int count)
	{
		return 0;
	}

	public boolean isApplicationSupported(Application application)
	{
		return false;
	}

	public boolean isLayoutFeatureSupported(LayoutFeature feature)
	{
		return false;
	}

	public boolean isProfilerFeatureSupported(ProfilerFeature feature)
	{
		return false;
	}

	public boolean isServerFeatureSupported(ServerFeature feature)
	{
		return false;
	}

	public boolean isGlobalFeatureSupported(GlobalFeature feature)
	{
		return false;
	}

	public boolean isJobTypeSupported(JobType jobType)
	{
		return false;
	}

	public boolean isCutterSupported(CutterSupport cutter)
	{
		return false;
	}

	public boolean isLicenseLimitSupported(LicenseLimits limit)
	{
		return false;
	}

	public int getRemainingDaysForFeature(Application application, boolean withinApp)
	{
		return 0;
	}

	public int getExpirationDateForFeature(Application application, boolean withinApp, ReadingOptions options)
	{
		return 0;
	}

	public int getLicenseExpirationDate()
	{
		return 0;
	}

	public String getLicenseSerial()
	{
		return "0";
	}

	public String getLicenseSerial(ReadingOptions options)
	{
		return "0";
	}

	public LicenseType getLicenseType()
	{
		return LicenseType.LICENSETYPE_INVALID;
	}

	public LicenseProvider getProductType()
	{
		return LicenseProvider.LICENSEPROVIDER_INVALID;
	}

	public int getNumRips()
	{
		return 0;
	}

	public int getMaxNumSupportedPrinters()
	{
		return 0;
	}

	public boolean isTrial()
	{
		return false;
	}

	public boolean isKeyExpired()
	{
		return false;
	}

	public int getProductVersion(onyx.framework.security.Definitions.ProductVersion version, ReadingOptions options)
	{
		return 0;
	}
}

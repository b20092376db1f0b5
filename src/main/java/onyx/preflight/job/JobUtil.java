package onyx.preflight.job;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Shared helpers of the job package: the localized strings of the job windows.
 */
@LanguageResourceKey("preflight/job")
public class JobUtil
{
	/**
	 * Looks up a localized string of the job package.
	 */
	public static String getString(String key)
	{
		ResourceProvider rp = ResourceProvider.Factory.getInstance();
		return rp.getString(JobUtil.class, key);
	}
}

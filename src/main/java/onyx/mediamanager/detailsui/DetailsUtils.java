package onyx.mediamanager.detailsui;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * Shared helpers of the media library detail views.
 */
@LanguageResourceKey("mediamanager/detailsui")
public class DetailsUtils
{
	/**
	 * Looks up the localized string of the detail views for the given key.
	 */
	public static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(DetailsUtils.class, key);
	}
}

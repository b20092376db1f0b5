package onyx.keyviewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.Application;
import onyx.security.provider.haspEx.HaspProvider;

/**
 * Builds the tree items the key viewer shows for a key: the key's own data, then one group per
 * product area whose entries tell which features the key allows.
 */
public final class KeyViewerUtil
{
	public static final String SERIAL_NUMBER = "serial_number";

	private KeyViewerUtil()
	{
	}

	/**
	 * One group item holding an entry per feature, valued true when the key allows it.
	 */
	private static <T extends Enum<T>> KeyItem getGroup(String groupId, T[] features, Predicate<T> supported)
	{
		KeyItem group = new KeyItem(groupId, true);
		for (T feature : features)
		{
			group.addKeyItem(new KeyItem(feature.name().toLowerCase(), true, Boolean.valueOf(supported.test(feature))));
		}
		return group;
	}

	/**
	 * One group item holding an entry per application, valued true when the key allows it.
	 */
	private static KeyItem getApplications(String groupId, HaspProvider provider, Application... applications)
	{
		KeyItem group = new KeyItem(groupId, true);
		for (Application application : applications)
		{
			group.addKeyItem(new KeyItem(application.name().toLowerCase(), true,
					Boolean.valueOf(provider.isApplicationSupported(application))));
		}
		return group;
	}

	/**
	 * The data of the key itself: serial, product, licence type and dates.
	 */
	public static Collection<KeyItem> getBaseKeyOptions(HaspProvider provider)
	{
		Collection<KeyItem> items = new ArrayList<KeyItem>();
		items.add(new KeyItem(SERIAL_NUMBER, true, provider.getLicenseSerial()));
		items.add(new KeyItem("product_name", true, provider.getKeyProductName()));
		items.add(new KeyItem("product_id", true, provider.getProductID()));
		items.add(new KeyItem("license_type", true, String.valueOf(provider.getLicenseType())));
		items.add(new KeyItem("oem_type", true, String.valueOf(provider.getOEMID())));
		items.add(new KeyItem("license_version", true, Integer.valueOf(provider.getLicenseVersion())));
		items.add(new KeyItem("update_count", true, Integer.valueOf(provider.getUpdateCount())));
		items.add(new KeyItem("expiration_date", true, new KeyDate(provider.getLicenseExpirationDate())));
		items.add(new KeyItem("remaining_days", true, Integer.valueOf(provider.getLicenseRemainingDays())));
		return items;
	}

	public static KeyItem getRipQueueOptions(HaspProvider provider)
	{
		KeyItem group = new KeyItem("rip_queue_options", true);
		group.addKeyItem(new KeyItem("num_rips", true, Integer.valueOf(provider.getNumRips())));
		group.addKeyItem(new KeyItem("num_queues", true, Integer.valueOf(provider.getNumQueues())));
		group.addKeyItem(new KeyItem("max_num_queues", true, Integer.valueOf(provider.getMaxNumQueues())));
		return group;
	}

	public static KeyItem getJobTypes(final HaspProvider provider)
	{
		return getGroup("job_types", Definitions.JobType.values(), provider::isJobTypeSupported);
	}

	public static KeyItem getPreflightOptions(final HaspProvider provider)
	{
		return getGroup("preflight_options", Definitions.PreflightFeature.values(), provider::isPreflightFeatureSupported);
	}

	public static KeyItem getMediaManagerOptions(final HaspProvider provider)
	{
		return getGroup("media_manager_options", Definitions.ProfilerFeature.values(), provider::isProfilerFeatureSupported);
	}

	public static KeyItem getLayoutOptions(final HaspProvider provider)
	{
		return getGroup("layout_options", Definitions.LayoutFeature.values(), provider::isLayoutFeatureSupported);
	}

	public static KeyItem getCutterOptions(final HaspProvider provider)
	{
		return getGroup("cutter_options", Definitions.CutterSupport.values(), provider::isCutterSupported);
	}

	/**
	 * The applications the key lets run.
	 */
	public static KeyItem getFrontEnds(final HaspProvider provider)
	{
		return getGroup("front_ends", Application.values(), provider::isApplicationSupported);
	}

	public static KeyItem getPrepEdgeOptions(final HaspProvider provider)
	{
		return getGroup("prep_edge_options", Definitions.ServerFeature.values(), provider::isServerFeatureSupported);
	}

	public static KeyItem getGeneralOptions(final HaspProvider provider)
	{
		return getGroup("general_options", Definitions.GlobalFeature.values(), provider::isGlobalFeatureSupported);
	}

	public static KeyItem getPrereleaseOptions(final HaspProvider provider)
	{
		return getGroup("prerelease_options", Definitions.PrereleaseFeature.values(), provider::isPrereleaseFeatureSupported);
	}

	public static KeyItem getProfileOptimizerOptions(HaspProvider provider)
	{
		KeyItem group = getApplications("profile_optimizer_options", provider, Application.APPLICATION_PROFILEOPTIMIZER);
		group.addKeyItem(new KeyItem("remaining_days", true,
				Integer.valueOf(provider.getRemainingDaysForFeature(Application.APPLICATION_PROFILEOPTIMIZER, true))));
		return group;
	}

	public static KeyItem getAccuBoostPermissions(final HaspProvider provider)
	{
		return getGroup("accuboost_permissions", Definitions.AccuBoostFeature.values(), provider::isAccuBoostFeatureSupported);
	}

	public static KeyItem getPrintDataPlatformOptions(final HaspProvider provider)
	{
		KeyItem group = getGroup("print_data_platform_options", Definitions.PrintDataPlatformFeature.values(),
				provider::isPrintDataPlatformFeatureSupported);
		for (Definitions.PrintDataPlatformVersion version : Definitions.PrintDataPlatformVersion.values())
		{
			group.addKeyItem(new KeyItem(version.name().toLowerCase(), true,
					Integer.valueOf(provider.getPrintDataPlatformVersion(version))));
		}
		return group;
	}

	public static KeyItem getOnyxHubPermissions(final HaspProvider provider)
	{
		return getGroup("onyxhub_permissions", Definitions.OnyxHubFeature.values(), provider::isOnyxHubFeatureSupported);
	}

	public static KeyItem getColorCheckOptions(final HaspProvider provider)
	{
		return getGroup("colorcheck_options", Definitions.ColorCheckFeature.values(), provider::isColorCheckFeatureSupported);
	}

	public static KeyItem getVeronaPermissions(HaspProvider provider)
	{
		return getApplications("verona_permissions", provider, Application.APPLICATION_VERONAINTERFACE,
				Application.APPLICATION_VERONAPREFLIGHTING);
	}

	public static KeyItem getSwitchConnectPermissions(HaspProvider provider)
	{
		return getApplications("switchconnect_permissions", provider, Application.APPLICATION_SWITCHCONFIGURATOR);
	}

	public static KeyItem getSupportedPrinters(HaspProvider provider)
	{
		KeyItem group = new KeyItem("supported_printers", true);
		group.addKeyItem(new KeyItem("max_supported_printers", true, Integer.valueOf(provider.getMaxNumSupportedPrinters())));
		group.addKeyItem(new KeyItem("max_license_printers", true, Integer.valueOf(provider.getMaxLicensePrinters())));
		return group;
	}

	/**
	 * @return the serial number shown under the key's root item, null when it has none
	 */
	public static String getSerialNumber(KeyItem root)
	{
		if (root == null)
		{
			return null;
		}
		for (KeyItem key : root.getKeyItems())
		{
			for (KeyItem item : key.getKeyItems())
			{
				if (SERIAL_NUMBER.equals(item.getResourceID()) && item.getValue() != null)
				{
					return item.getValue().toString();
				}
			}
		}
		return null;
	}
}

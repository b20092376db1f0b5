package onyx.security.provider.haspsrm;

import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.ItemDefinitions.ItemId;

/**
 * A licence key: which features it holds and the items of each.
 */
public interface Key
{
	public boolean hasFeature(FeatureDefinition feature);

	public boolean hasItem(FeatureDefinition feature, ItemId item);

	public Item getItem(FeatureDefinition feature, ItemId item);
}

package onyx.core.source;

import onyx.core.source.colormanagement.CCXData;

/**
 * Provides the colour profile data that images made for a source are ripped with.
 */
public interface CCXDataProvider {
	/**
	 * @return the colour profile data to use
	 */
	public CCXData getProfileData();
}

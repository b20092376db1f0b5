package onyx.mediamanager.updates;

import onyx.printer.CMSType;
import onyx.printer.IModeData;

/**
 * Told by ModeDataUpdateManager when the current mode data changes.
 */
public interface IModeDataUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processModeDataChange(Object source, CMSType cmsType, IModeData modeData);
}

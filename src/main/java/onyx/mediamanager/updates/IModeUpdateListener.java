package onyx.mediamanager.updates;

import onyx.printer.IMode;

/**
 * Told by ModeUpdateManager when the current mode changes.
 */
public interface IModeUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processModeChange(Object source, IMode mode);
}

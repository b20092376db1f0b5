package onyx.mediamanager.updates;

import onyx.printer.IMediaGroup;

/**
 * Told by MediaGroupUpdateManager when the current media group changes.
 */
public interface IMediaGroupUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processMediaGroupChange(Object source, IMediaGroup mediaGroup);
}

package onyx.mediamanager.updates;

import onyx.printer.IMedia;

/**
 * Told by MediaUpdateManager when the current media changes.
 */
public interface IMediaUpdateListener
{
	/**
	 * @param source the object that made the change
	 */
	public void processMediaChange(Object source, IMedia media);
}

package onyx.core.process;

import onyx.core.sourceimage.ISourceImage;

/**
 * Rips the file of one RipRequest into source images.
 */
public interface IRipService
{
	/**
	 * Rips the request; blocks until done.
	 * @return the ripped pages, or null when nothing could be ripped
	 */
	public ISourceImage[] process();

	/**
	 * Cancels a running rip.
	 */
	public void cancel();

	public void addStatusListener(RipStatus.Listener listener);
}

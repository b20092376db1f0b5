package onyx.core.source;

import onyx.core.sourceimage.ISourcePageImage;

/**
 * Receives notice when the image of a source page image changes.
 */
public interface SourcePageImageChangeListener {
	/**
	 * Called after the source page image has changed.
	 * 
	 * @param sourcePageImage the source page image that changed
	 */
	public void sourcePageImageChanged(ISourcePageImage sourcePageImage);
}

package onyx.mediamanager.process;

import onyx.core.labels.SourceImageLabel;
import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.IResponse;
import onyx.framework.utils.Resolution;

/**
 * An image that can be prepared (ripped) for preview and for print.
 */
public interface IPrintableImage {

	/** @return the name of the image */
	public String getName();

	/**
	 * Prepares the preview image in the background; the response is told when it is done.
	 */
	public void preparePreview(PrintOptions printOptions, IResponse response);

	/**
	 * Prepares the print image in the background; the response is told when it is done.
	 */
	public void preparePrint(PrintOptions printOptions, IResponse response);

	/** @return the prepared preview image at the given resolution */
	public ISourceImage getPreview(Resolution resolution);

	/** @return the prepared print image at the given resolution */
	public ISourceImage getPrint(Resolution resolution);

	/** Cancels the preparation under way. */
	public void cancel();

	/** @return the status of the rip under way */
	public RipStatus getRipStatus();

	/** @return the label of the image */
	public SourceImageLabel getImageLabel();
}

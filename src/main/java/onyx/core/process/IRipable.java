package onyx.core.process;

import java.io.File;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ImageDimension;

/**
 * Something whose file is ripped into stub, preview and print images.
 */
public interface IRipable
{
	/** @return the file handed to the RIP */
	public File getInputFile();

	public ProcessState getPreviewState();

	public void setPreviewState(ProcessState state);

	public ProcessState getPrintState();

	/** Takes the latest status of a running rip. */
	public void setRipProgress(RipStatus ripStatus);

	public RipStatus getRipStatus();

	/** @return the size of the image to rip */
	public ImageDimension getRipSize();

	/** @return true for vector data, which may be ripped at any resolution */
	public boolean isVector();

	public boolean usesColorTable();

	public CCXData getCCXData();

	/** @return the pages to rip */
	public int[] getRipPageNums();

	/**
	 * Takes the images of a finished rip.
	 * @param images the ripped pages
	 * @param ripPageNums the pages that were ripped
	 * @param ripType the kind of rip
	 */
	public void loadRipImages(ISourceImage[] images, int[] ripPageNums, RipRequest.Type ripType);

	/** @return true when a small stub rip must come before the preview rip */
	public boolean needsThumbnailRip();

	/** Marks the ripped images as out of date. */
	public void invalidateImages(boolean thumbnail, boolean print);
}

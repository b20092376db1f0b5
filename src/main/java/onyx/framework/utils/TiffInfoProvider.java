package onyx.framework.utils;

/**
 * The TIFF tags read about an image: size, resolution, samples and inks.
 */
public interface TiffInfoProvider
{
	public int getImageWidth();

	public int getImageHeight();

	/**
	 * The X resolution as a rational: numerator and denominator.
	 */
	public int[] getResolutionX();

	/**
	 * The Y resolution as a rational: numerator and denominator.
	 */
	public int[] getResolutionY();

	/**
	 * The ResolutionUnit tag.
	 */
	public int getTIFFUnits();

	public int getTIFFBitsPerSample();

	public int getTIFFPhotometric();

	public int getTIFFSamplesPerPixel();

	public int getTIFFInkSet();

	public String[] getTIFFInkNames();
}

package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * A color transform into a printer's color space.
 */
public interface IColorConvert {

	public ColorSpace getOutputColorSpace();

	/**
	 * Converts a single color.
	 *
	 * @param source the color's components, 0 to 255
	 * @param cs the color space of source
	 * @return the components in the output color space, 0 to 255
	 */
	public short[] convert(short[] source, ColorSpace cs);

	public short[] convert(String indata, short samples, short width, short linesize);

	/**
	 * Releases the transform; it may not be used afterwards.
	 */
	public void release();
}

package onyx.framework.color;

import java.awt.color.ColorSpace;

/**
 * A color transform from an image's color space to the monitor's, for previews.
 */
public interface IColorToMonitorConvert {

	public ColorSpace getOutputColorSpace();

	public ColorSpace getSourceColorSpace();

	/**
	 * Converts length pixels of interleaved source samples into interleaved output samples.
	 */
	public void convert(byte[] indata, byte[] outdata, int length);
}

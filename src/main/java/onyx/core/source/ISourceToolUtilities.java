package onyx.core.source;

import java.awt.image.RenderedImage;

import onyx.core.printer.PrinterSettings;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.IColorToMonitorConvert;

/**
 * Services of the job a source tool may use: the printer settings and the monitor soft proof.
 */
public interface ISourceToolUtilities {
	/**
	 * @return the printer settings of the job
	 */
	public PrinterSettings getPrinterSettings();

	/**
	 * Apply the monitor soft proof to a source image.
	 * 
	 * @param src the source image
	 * @return the soft proofed source image
	 */
	public ISourceImage applySoftProof(ISourceImage src);

	/**
	 * Apply the monitor soft proof to an image.
	 * 
	 * @param src the image
	 * @return the soft proofed image
	 */
	public RenderedImage applySoftProof(RenderedImage src);

	/**
	 * @return the monitor colour conversion, or null when there is none
	 */
	public IColorToMonitorConvert getColorToMonitorConvert();
}

package onyx.core.source.colormanagement;

import java.awt.color.ColorSpace;
import java.util.Vector;

import onyx.core.printer.PrinterSettings;

/**
 * The source a ColorReplacementPanel edits the spot colour replacements of.
 */
public interface IColorReplacementPanelUser {

	/**
	 * Turn picking a pixel from the source on or off.
	 */
	public void setSourcePicking(boolean picking);

	/**
	 * Hand the replacements to the source.
	 * 
	 * @param replacements the replacements
	 * @param completeColorReplaceSelected true when the whole colour replacement is complete
	 */
	public void setSourceReplacementData(Vector<ColorReplacement> replacements, boolean completeColorReplaceSelected);

	/**
	 * @return the colour space of the source's pixels, or null when not known
	 */
	public ColorSpace getSourceColorSpace();

	/**
	 * @return true when the source has been interpreted
	 */
	public boolean isSourceStateInterpreted();

	public PrinterSettings getPrinterSettings();

	/**
	 * @return the colour profile data of the source
	 */
	public CCXData getSourceProfileData();
}

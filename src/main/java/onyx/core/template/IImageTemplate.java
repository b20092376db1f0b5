package onyx.core.template;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * An image template: a page of the given size (in hundredths of a millimetre) holding cells that
 * the image is placed in, with a background colour and the rule that fits and rotates the image
 * into each cell.
 */
@LanguageResourceKey("core/template")
public interface IImageTemplate extends Cloneable
{
	/**
	 * How the image is scaled to a cell.
	 */
	public enum Fit
	{
		/** Each side is scaled to the cell on its own; the aspect ratio is not kept. */
		TO_BOTH_SIDES,
		/** The long side fits the cell: the whole image shows, margins may remain. */
		TO_LONG_SIDE,
		/** The short side fits the cell: the cell is filled, the overflow is clipped. */
		TO_SHORT_SIDE;

		/**
		 * @param fit the fit
		 * @return the localized description of the fit, for buttons and tool tips
		 */
		public static String getToolTipHint(Fit fit)
		{
			return ResourceProvider.Factory.getInstance().getString(IImageTemplate.class,
					"fit_" + fit.name().toLowerCase());
		}
	}

	/**
	 * How the image is rotated in a cell; ROTATE_AUTO turns it when the orientations of the image
	 * and the cell differ.
	 */
	public enum Rotation
	{
		ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270, ROTATE_AUTO
	}

	public String getName();

	public void setName(String name);

	/**
	 * @return the size of the template in hundredths of a millimetre
	 */
	public Dimension getSize();

	public void setSize(Dimension size);

	public Color getBackgroundColor();

	public void setBackgroundColor(Color color);

	public Rotation getRotation();

	public void setRotation(Rotation rotation);

	public Fit getFit();

	public void setFit(Fit fit);

	/**
	 * @return the cells, in order
	 */
	public Collection<ITemplateCell> getCells();

	public int getNumberOfCells();

	/**
	 * @param index the index of the cell
	 * @return the cell, or null when there is none at that index
	 */
	public ITemplateCell getCell(Integer index);

	/**
	 * Append a cell.
	 * 
	 * @return true when the cell was added
	 */
	public boolean addCell(ITemplateCell cell);

	/**
	 * Remove the cell at the index; later cells move down by one.
	 * 
	 * @return true when a cell was removed
	 */
	public boolean removeCell(Integer index);

	/**
	 * @return a deep copy of the template
	 */
	public IImageTemplate clone();
}

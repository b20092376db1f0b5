package onyx.core.template;

import java.awt.Rectangle;

/**
 * A cell of an image template: a named rectangle, in hundredths of a millimetre, that holds one
 * copy of the image.
 */
public interface ITemplateCell
{
	public String getName();

	/**
	 * @return a copy of the placement of the cell
	 */
	public Rectangle getPlacement();

	public void setPlacement(Rectangle placement);
}

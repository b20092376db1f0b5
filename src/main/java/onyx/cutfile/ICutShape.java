package onyx.cutfile;

import java.awt.Shape;

/**
 * Binds a displayable shape back to the path and layer it came from, so hit-testing can reach the
 * source.
 */
public interface ICutShape
{
	/**
	 * Returns the shape of this cut shape.
	 */
	public Shape getShape();
	
	/**
	 * Sets the shape of this cut shape.
	 */
	public void setShape(Shape shape);
	
	public ICutPath getCutPath();
	
	public ICutLayer getCutLayer();

	/**
	 * Sets if the cursor is on this cut shape.
	 */
	public void setMouseOn(boolean mouseOn);
	
	/**
	 * Returns whether the cursor is on this cut shape.
	 */
	public boolean isMouseOn();
}

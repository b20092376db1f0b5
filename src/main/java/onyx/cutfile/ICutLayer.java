package onyx.cutfile;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;

/**
 * A named group of cut paths that shares one cut layer setting and is shown, selected or hovered
 * as a unit.
 */
public interface ICutLayer
{
	public boolean isVisible();
	public void setVisible(boolean visible);
	
	public void setSelected(boolean selected);
	public boolean isSelected();
	
	public void setMouseOn(boolean mouseOn);
	public boolean isMouseOn();
	
	public String getName();
	public void setName(String name);
	
	/**
	 * Name of the per-layer cut setting, matched against the cutter's layer settings.
	 */
	String getCutLayerSettingName();
	void setCutLayerSettingName(String cutLayerSettingName);
	
	/**
	 * Return a copy of this cut layer translated by x * y units.
	 * @param x Number of units by which the new cut layer is translated along the x axis.
	 * @param y Number of units by which the new cut layer is translated along the y axis.
	 * @return A copy of this cut layer translated by x * y units.
	 */
	public ICutLayer translate(int x, int y);
	
	/**
	 * Calculates the bounding box of the CutLayer. Everything will be inside this box, putting the device on this position may lead to cut off.
	 */
	public Rectangle calculateBoundingBox();
	
	/**
	 * Raw AWT shape; the layer wraps it into a cut path.
	 */
	public void addPath(Shape pathToAdd);
	
	public void addPath(ICutPath cutPathToAdd);
	
	/**
	 * Remove a path from this cut layer.
	 * @param cutPathToRemove The path to remove.
	 */
	public void removePath(ICutPath cutPathToRemove);
	
	/**
	 * Returns all cut paths in this cut layer.
	 */
	public Collection<ICutPath> getPaths();
	
	/**
	 * Returns the number of paths in this cut layer.
	 */
	public int getPathCount();
	
	/**
	 * Returns the visible paths in this cut layer.
	 * @see getPaths
	 */
	public Collection<ICutPath> getVisiblePaths();
	
	/**
	 * Returns a new layer with its paths cut to the box.
	 */
	public ICutLayer cropToBox(Rectangle box);
}

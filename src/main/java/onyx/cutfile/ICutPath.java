package onyx.cutfile;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;

/**
 * One continuous cut line, kept in source form plus optional transformed and stroked forms set by
 * the renderer.
 */
public interface ICutPath
{
	/**
	 * Sets the shape of this cut path to the specified shape.
	 * @param shape The shape.
	 */
	void setShape(Shape shape);
	
	public void setVisible(boolean visible);
	public boolean isVisible();
	
	public void setSelected(boolean selected);
	public boolean isSelected();
	
	/**
	 * Return a copy of this cut path translated by x * y units.
	 * @param x Number of units by which the new cut path is translated along the x axis.
	 * @param y Number of units by which the new cut path is translated along the y axis.
	 * @return A copy of this cut path translated by x * y units.
	 */
	public ICutPath translate(int x, int y);
	
	/**
	 * Crop this cut path to a specified bounding box.
	 * @param box The bounding box.
	 * @return The cropped cut path.
	 */
	public ICutPath cropToBox(Rectangle box);
	
	/**
	 * Calculates the bounding box of the CutPath. Everything will be inside this box, putting the device on this position may lead to cut off.
	 */
	public Rectangle calculateBoundingBox();
	
	/**
	 * Returns all cut path segments of this cut path. The path in segments will have
	 * the same length as the original shape.
	 * Contrary to the {@link getPathSegments()} method, curves in the cut path's shape will be flattened.
	 * @see getPathSegments
	 */
	public Collection<IPathSegment> getPathSegmentsFlattened();
	
	/**
	 * Returns all cut path segments of this cut path.
	 */
	public Collection<IPathSegment> getPathSegments();
	
	/**
	 * Returns all cut path points of this cut path.
	 */
	public Collection<Point> getPoints();
	
	/**
	 * Returns the shape of this cut path.
	 */
	public Shape createShape();
	
	/**
	 * Sets the transformed shape of this cut path to the specified shape.
	 * @param transformedShape The shape.
	 */
	public void setTransformedShape(Shape transformedShape);
	
	/**
	 * Null until setTransformedShape has been called.
	 */
	public Shape getTransformedShape();
	
	/**
	 * Sets the stroked shape of this cut path to the specified shape.
	 * @param transformedShape The shape.
	 */
	public void setStrokedShape(Shape transformedShape);
	
	/**
	 * Null until setStrokedShape has been called.
	 */
	public Shape getStrokedShape();
	
	/**
	 * A cut path is closed if its start and end point are the same.
	 */
	boolean isClosed();
}

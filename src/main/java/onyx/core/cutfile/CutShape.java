/*
 * Links a drawable shape to the cut path and layer it was built from, and carries a mouse-hover
 * flag for display. Equality and hashing use only the path and layer, so the shape and hover flag
 * can change without affecting either.
 */
package onyx.core.cutfile;

import java.awt.Shape;
import java.io.Serializable;

import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.ICutShape;

public class CutShape implements Serializable, ICutShape
{
    private static final long serialVersionUID = -6854924845091875260L;
    private Shape shape;
    private ICutPath cutPath;
    private ICutLayer cutLayer;
    private boolean mouseOn;

    public CutShape(Shape aShape, ICutPath aCutPath, ICutLayer aCutLayer)
    {
	shape = aShape;
	cutPath = aCutPath;
	cutLayer = aCutLayer;
    }

    @Override
    public Shape getShape()
    {
	return shape;
    }

    public void setShape(Shape aShape)
    {
	shape = aShape;
    }

    public ICutPath getCutPath()
    {
	return cutPath;
    }

    public ICutLayer getCutLayer()
    {
	return cutLayer;
    }

    public void setMouseOn(boolean aMouse)
    {
	mouseOn = aMouse;
    }

    public boolean isMouseOn()
    {
	return mouseOn;
    }

    @Override
    public int hashCode()
    {
	final int prime = 31;
	int result = 1;
	// The layer's hash depends on its name, setting name, paths and selection, so changing the
	// layer changes this object's hash too.
	result = prime * result
		+ ((cutLayer == null) ? 0 : cutLayer.hashCode());
	result = prime * result + ((cutPath == null) ? 0 : cutPath.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj)
    {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	CutShape other = (CutShape) obj;
	if (cutLayer == null)
	{
	    if (other.cutLayer != null)
		return false;
	}
	else if (!cutLayer.equals(other.cutLayer))
	    return false;
	if (cutPath == null)
	{
	    if (other.cutPath != null)
		return false;
	}
	else if (!cutPath.equals(other.cutPath))
	    return false;
	return true;
    }
}

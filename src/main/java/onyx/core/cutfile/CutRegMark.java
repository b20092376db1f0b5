/*
 * Represents a registration mark as an AWT Point with a type label, so it can be used wherever a
 * Point is expected. Equality and hashing come from Point, so two marks at the same position are
 * equal whatever their types.
 */
package onyx.core.cutfile;

import java.awt.Point;

import onyx.cutter.ICutRegMark;

public class CutRegMark extends Point implements ICutRegMark
{
    private static final long serialVersionUID = -4001096562813826432L;

    public String             type;

    public CutRegMark(int aX, int aY, String aType)
    {
	super(aX, aY);
	type = aType;
    }

    public CutRegMark(double aX, double aY, String aType)
    {
	// The int cast cuts toward zero: 3.9 becomes 3 and -3.9 becomes -3.
	this((int) aX, (int) aY, aType);
    }

    public CutRegMark(Point coord, String aType)
    {
	super(coord);
	type = aType;
    }

    public CutRegMark(int aX, int aY)
    {
	super(aX, aY);
	type = "Default";
    }

    public CutRegMark(ICutRegMark mark)
    {
	super(mark.getPoint());
	type = mark.getType();
    }

    @Override
    public String getType()
    {
	return type;
    }

    @Override
    public Point getPoint()
    {
	// getLocation returns a new Point, so changing the result does not move the mark.
	return getLocation();
    }

    @Override
    public int x()
    {
	return (int) getX();
    }

    @Override
    public int y()
    {
	return (int) getY();
    }

    public void setX(int anX)
    {
	x = anX;
    }

    public void setY(int aY)
    {
	y = aY;
    }
    
    public void x(int anX)
    {
	setX(anX);
    }

    public void y(int aY)
    {
	setY(aY);
    }

    @Override
    public String toString()
    {
	return "CutRegMark[x=" + x + ",y=" + y + ",type=" + type + "]";
    }
}

/*
 * Holds four integer edge sizes and combines them without changing either operand: addPadding,
 * maxPadding and minPadding each build a new instance edge by edge. getPixelPadding turns the
 * stored sizes into pixel counts through a Resolution that has been scaled by a zoom factor.
 */
package onyx.core.padding;

import onyx.framework.utils.Resolution;

public class Padding 
{
	int top;
	int bottom;
	int left;
	int right;
	
	public Padding(int top, int bottom, int left, int right)
	{
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
	
	public Padding(Padding source)
	{
		top    = source.top;
		bottom = source.bottom;
		left   = source.left;
		right  = source.right;
	}
	
	public int getTopPad()
	{
		return top;
	}
	
	public int getBottomPad()
	{
		return bottom;
	}
	
	public int getLeftPad()
	{
		return left;
	}
	
	public int getRightPad()
	{
		return right;
	}
	
	/**
	 * Horizontal total of the two side edges, e.g. left 3 and right 5 give 8; getYPad does the
	 * same for top and bottom.
	 */
	public int getXPad()
	{
		return left + right;
	}
	
	public int getYPad()
	{
		return top + bottom;
	}
	
	public Padding addPadding(Padding source)
	{
		return new Padding(top + source.top,
		                   bottom + source.bottom,
		                   left + source.left,
		                   right + source.right);
	}
	
	public Padding maxPadding(Padding source)
	{
		return new Padding(Math.max(top, source.top),
		                   Math.max(bottom, source.bottom),
		                   Math.max(left, source.left),
		                   Math.max(right, source.right));
	}
	
	public Padding minPadding(Padding source)
	{
		return new Padding(Math.min(top, source.top),
		                   Math.min(bottom, source.bottom),
		                   Math.min(left, source.left),
		                   Math.min(right, source.right));
	}
	
	/**
	 * Compares all four edges in turn and stops at the first mismatch; a null argument throws
	 * NullPointerException.
	 */
	public boolean isSameAs(Padding other)
	{
		if (top != other.top)       return false;
		if (bottom != other.bottom) return false;
		if (left != other.left)     return false;
		if (right != other.right)   return false;
		return true;
	}
	
	/**
	 * Only strictly positive edges count, so an instance whose edges are all zero or negative
	 * reports no padding.
	 */
	public boolean hasPadding()
	{
		if (top    > 0) return true;
		if (bottom > 0) return true;
		if (left   > 0) return true;
		if (right  > 0) return true;
		return false;
	}
	
	/**
	 * Zoom scales both axes of the resolution equally. Top and bottom go through the Y conversion
	 * and left and right through the X conversion, so a resolution with different X and Y values
	 * gives different pixel counts for equal edge sizes.
	 */
	public Padding getPixelPadding(Resolution res, double zoom)
	{
		Resolution zoomRes = res.getScaledInstance(zoom, zoom);
		return new Padding(zoomRes.mm2PixelsY(getTopPad()),
		                   zoomRes.mm2PixelsY(getBottomPad()),
		                   zoomRes.mm2PixelsX(getLeftPad()),
		                   zoomRes.mm2PixelsX(getRightPad()));
	}
	
	public String toString()
	{
		return "[Padding: " + 
		       "top="    + top    + ", " +
		       "bottom=" + bottom + ", " +
		       "left="   + left  + ", " +
		       "right="  + right  + "]";
	}
}

/*
 * Groups placed children by the pixel row on which their bottom edge falls, so a row-by-row
 * printing loop can ask which children end at each row. The constructor fills the map once from
 * the given children.
 */
package onyx.core.page;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import onyx.framework.utils.Resolution;

public class ChildPrintingTracker
{
	private HashMap<Integer,Collection<PlacedChild>> endPoints;
	private double mm2px;
	
	public ChildPrintingTracker(Collection<PlacedChild> children, Resolution res, Rectangle area)
	{
		endPoints = new HashMap<Integer,Collection<PlacedChild>>();
		// Scale factor from child units to pixel rows, e.g. resY 300 gives 300 / 2540, about
		// 0.118.
		mm2px     = res.getResY() / 2540.0;
		
		addChildren(children);
	}
	
	/**
	 * Returns null, not an empty collection, when no child ends on row y. Callers must check for
	 * null.
	 */
	public Collection<PlacedChild> getFinished(int y)
	{
		if (endPoints.containsKey(y))
		{
			return endPoints.get(y);
		}
		else
		{
			return null;
		}
	}
	
	private void addChildren(Collection<PlacedChild> children)
	{
		for (PlacedChild child : children)
		{
			insertChild(child);
		}
	}
	
	private void insertChild(PlacedChild child)
	{
		Integer key = conv(child.y + child.getSize().height);
		if (endPoints.containsKey(key))
		{
			endPoints.get(key).add(child);
		}
		else
		{
			LinkedList<PlacedChild> endList = new LinkedList<PlacedChild>();
			endList.add(child);
			endPoints.put(key, endList);
		}
	}
	
	private int conv(int valUnits)
	{
		// Flooring merges nearby bottoms onto one row, e.g. with factor 0.118 a bottom at 1000
		// gives 118, and so does a bottom at 1001.
		return (int)Math.floor(valUnits * mm2px);
	}
}

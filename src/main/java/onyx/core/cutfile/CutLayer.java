/*
 * Groups cut paths into a named layer that also carries a cut-setting name and flags for selection
 * and mouse hover. Paths go in through addPath, which drops nulls. Every read goes through
 * getPaths, which returns a fresh copy sorted top to bottom unless the sort_cut_paths property is
 * set to something other than true. Visibility, bounds, cropping and translation all work over
 * that copy and defer to each path's own methods. cropToBox and translate build new layers and
 * leave this one unchanged.
 */
package onyx.core.cutfile;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.LinkedList;

import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.framework.ui.OnyxApp;

public class CutLayer implements Serializable, ICutLayer
{
    private static final long          serialVersionUID = 1260730845785567223L;
    public static final String         WEED_BORDER_LAYER_NAME = "CutLayer.WEED_BORDER_LAYER_NAME";

    /**
     * Kept in insertion order; only getPaths applies sorting, and only to the copy it returns.
     */
    private LinkedList<ICutPath>       paths = new LinkedList<ICutPath>();
    private String name = "";
    private boolean                    selected;
    private boolean                    mouseOn;
    private String cutlayersettingname;
    
    public CutLayer()
    {
	super();
    }
    
    public CutLayer(String name)
    {
	this();
	this.name = name;
    }

    @Override
    public String getName()
    {
	return name;
    }

    @Override
    public String getCutLayerSettingName()
    {
	return cutlayersettingname;
    }

    @Override
    public void setCutLayerSettingName(String cutlayersettingname)
    {
	this.cutlayersettingname = cutlayersettingname;
    }

    public void setName(String name)
    {
	this.name = name;
    }

    public void setSelected(boolean selected)
    {
	this.selected = selected;
    }

    public boolean isSelected()
    {
	return this.selected;
    }

    public void setMouseOn(boolean mouseOn)
    {
	this.mouseOn = mouseOn;
    }

    public boolean isMouseOn()
    {
	return this.mouseOn;
    }

    @Override
    public boolean isVisible()
    {
	// True as soon as any one path is visible; a layer with no paths reports false.
	boolean viz = false;
	for (ICutPath cutPath: getPaths())
	{
	    if (cutPath.isVisible())
	    {
		viz = true;
	    }
	}
	return viz;
    }

    public void setVisible(boolean viz)
    {
	for (ICutPath cutPath: getPaths())
	{
	    cutPath.setVisible(viz);
	}
    }

    public void addPath(Shape shape)
    {
	// A null shape yields no path, and CutPath reduces a shape with several sub-paths to the one
	// with the most points before it is stored.
	ICutPath cutPath = CutPath.createPath(shape);
	if (cutPath != null)
	{
	    addPath(cutPath);
	}
    }

    @Override
    public void addPath(ICutPath cutPath)
    {
	if (cutPath != null)
	{
	    paths.add(cutPath);
	}
    }

    public void removePath(ICutPath cutPath)
    {
	if (cutPath != null)
	{
	    paths.remove(cutPath);
	}
    }

    public int getPathCount()
    {
	return paths.size();
    }

    @Override
    public LinkedList<ICutPath> getPaths()
    {
	// Each call copies the list, so callers can change the result without touching the layer; the
	// property defaults to true, so sorting is on unless set otherwise.
	if (OnyxApp.getProperty("sort_cut_paths", "true").equals("true"))
	{
	    LinkedList<ICutPath> sortedPaths = new LinkedList<ICutPath>();
	    sortedPaths.addAll(CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, paths));
	    return sortedPaths;
	}
	else
	{
	    return new LinkedList<ICutPath>(paths);
	}
    }
    
    @Override
    public LinkedList<ICutPath> getVisiblePaths()
    {
	LinkedList<ICutPath> vizPaths = new LinkedList<ICutPath>();
	for (ICutPath cPath: getPaths())
	{
	    if (cPath.isVisible())
	    {
		vizPaths.add(cPath);
	    }
	}
	return vizPaths;
    }

    @Override
    public Rectangle calculateBoundingBox()
    {
	// Max values start at the lowest int so paths at negative coordinates give the right far edge.
	int minX = Integer.MAX_VALUE;
	int minY = Integer.MAX_VALUE;
	int maxX = Integer.MIN_VALUE;
	int maxY = Integer.MIN_VALUE;

	// Path boxes (0,0,10,5) and (20,-3,4,4) give min (0,-3) and max (24,5), so the result is
	// (0,-3,24,8).
	for (ICutPath cutPath: getPaths())
	{
	    Rectangle path = cutPath.calculateBoundingBox();

	    if (path.x < minX)
	    {
		minX = path.x;
	    }

	    if (path.y < minY)
	    {
		minY = path.y;
	    }

	    if ((path.x + path.width) > maxX)
	    {
		maxX = path.x + path.width;
	    }

	    if ((path.y + path.height) > maxY)
	    {
		maxY = path.y + path.height;
	    }
	}

	// With no paths the loop never runs, so x and y stay at Integer.MAX_VALUE and the width is -1
	// - Integer.MAX_VALUE, which is Integer.MIN_VALUE.
	if (paths.isEmpty())
	{
	    maxX = -1;
	    maxY = -1;
	}
	return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }
    
    @Override
    public ICutLayer cropToBox(Rectangle box)
    {
	// The cropped layer keeps the name and the setting name, like translate.
	CutLayer retVal = new CutLayer(name);
	retVal.setCutLayerSettingName(this.getCutLayerSettingName());
	// Paths whose crop returns null, such as a closed path lying wholly outside the box, are
	// dropped; unlike translate, the visible flag is not copied onto the cropped paths.
	for (ICutPath cutPath: getPaths())
	{
	    ICutPath retCutPath = cutPath.cropToBox(box);
	    if (retCutPath != null)
	    {
		retVal.addPath(retCutPath);
	    }
	}
	return retVal;
    }

    @Override
    public ICutLayer translate(int x, int y)
    {
	ICutLayer cutLayer = new CutLayer(name);
        cutLayer.setCutLayerSettingName(this.getCutLayerSettingName());
	
	for (ICutPath cutPath: getPaths())
	{
	    ICutPath newCutPath = cutPath.translate(x, y);
	    // The translated path does not take the source's visibility, so it is copied here to keep
	    // hidden paths hidden; selection is not carried over.
	    newCutPath.setVisible(cutPath.isVisible());
	    cutLayer.addPath(newCutPath);
	}

	return cutLayer;
    }

    @Override
    public String toString()
    {
	return getName();
    }

    @Override
    public int hashCode()
    {
	// Uses the setting name, name, path list and selection but not mouseOn, matching equals; since
	// these are mutable, the hash changes with them, so a layer must not be changed while held in
	// a hash-based collection.
	final int prime = 31;
	int result = 1;
	result = prime
		* result
		+ ((cutlayersettingname == null) ? 0 : cutlayersettingname.hashCode());
	result = prime * result + ((name == null) ? 0 : name.hashCode());
	result = prime * result + ((paths == null) ? 0 : paths.hashCode());
	result = prime * result + (selected ? 1231 : 1237);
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
	CutLayer other = (CutLayer) obj;
	if (cutlayersettingname == null)
	{
	    if (other.cutlayersettingname != null)
		return false;
	}
	else if (!cutlayersettingname.equals(other.cutlayersettingname))
	    return false;
	if (name == null)
	{
	    if (other.name != null)
		return false;
	}
	else if (!name.equals(other.name))
	    return false;
	// List equality is ordered, so two layers holding the same paths added in a different order
	// are not equal, even though getPaths may sort them alike.
	if (paths == null)
	{
	    if (other.paths != null)
		return false;
	}
	else if (!paths.equals(other.paths))
	    return false;
	if (selected != other.selected)
	    return false;
	return true;
    }
}

/*
 * Wraps one AWT shape as a single cut path and turns it into the forms other code reads: raw or
 * flattened segment lists, a flattened point list, a clipped or shifted copy, and a wide stroked
 * outline for display. Instances are built only through the static createPath methods, which
 * reduce a shape with several sub-paths to the one with the most points, so a path normally holds
 * one sub-path. Coordinates are cut to int as segments and points are read out. The transformed
 * and stroked shapes are held beside the source shape and are not rebuilt when setShape changes
 * it.
 */
package onyx.core.cutfile;

import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import onyx.cutfile.ICutPath;
import onyx.cutfile.IPathSegment;

public class CutPath implements Serializable, ICutPath
{
    private static final long           serialVersionUID = 2908017445416903172L;
    /**
     * Shared by all instances: a 6-unit wide stroke with round caps and joins, used to build the
     * outline of the transformed shape.
     */
    private static BasicStroke          stroke = new BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private Shape shape;
    private Shape transformedShape;

    private Shape                       strokedShape;
    private boolean                     selected;
    private boolean                     visible = true;

    /**
     * Greatest distance the straight pieces may stray from the true curve when curves are
     * flattened for points and flattened segments.
     */
    private final static double FLATNESS = 1.5;
    
    private CutPath(Shape shape)
    {
	this.shape = shape;
	visible = true;
    }

    public void setSelected(boolean selected)
    {
	this.selected = selected;
    }

    public boolean isSelected()
    {
	return selected;
    }

    @Override
    public boolean isVisible()
    {
	return visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
	this.visible = visible;
    }

    @Override
    public void setShape(Shape shape)
    {
	this.shape = shape;
    }

    public void setTransformedShape(Shape transformedShape)
    {
	this.transformedShape = transformedShape;
    }

    public Shape getTransformedShape()
    {
	return transformedShape;
    }

    public void setStrokedShape(Shape strokedShape)
    {
	this.strokedShape = strokedShape;
    }

    public Shape getStrokedShape()
    {
	// Built once, lazily, from transformedShape, which must already be set; the cached outline
	// stays until setStrokedShape replaces it, even if setTransformedShape changes the shape
	// later.
	if (this.strokedShape == null)
	{
	    strokedShape = stroke.createStrokedShape(transformedShape);
	}

	return strokedShape;
    }
    
    @Override
    public Collection<IPathSegment> getPathSegments()
    {
	return getPathSegments(false);
    }
    
    public Collection<IPathSegment> getPathSegmentsFlattened()
    {
	return getPathSegments(true);
    }
    
    private Collection<IPathSegment> getPathSegments(boolean flatten)
    {
	LinkedList<IPathSegment> retVal = new LinkedList<IPathSegment>();
	
	PathIterator pathIter = null;
	// The flattening iterator uses an identity transform and FLATNESS, so curves arrive as
	// line-tos; the plain iterator keeps cubic segments.
	if (flatten)
	{
	    pathIter = shape.getPathIterator(new AffineTransform(), FLATNESS);
	}
	else
	{
	    pathIter = shape.getPathIterator(null);
	}
	
	double[] coords = new double[6];
	
	// lastPoint is the pen position each new segment starts from, and before the first segment,
	// segments start at (0,0); lastMoveTo remembers the start of the current sub-path so a close
	// can return to it.
	MoveToSegment lastMoveTo = null;
	Point lastPoint = null;
	while (!pathIter.isDone())
	{
	    int type = pathIter.currentSegment(coords);
	    assert (type == PathIterator.SEG_MOVETO || 
		    type == PathIterator.SEG_LINETO ||
		    type == PathIterator.SEG_CUBICTO ||
		    type == PathIterator.SEG_CLOSE);
	    
	    switch (type)
            {       
        	case PathIterator.SEG_MOVETO:
        	    // A move-to is kept as a segment from the previous pen position to the new start,
        	    // so the travel between sub-paths is recorded too.
        	    if (lastPoint != null)
        	    {
        		lastMoveTo = new MoveToSegment(lastPoint.x, lastPoint.y,
        	    	        (int)coords[0], (int)coords[1]);
        	    }
        	    else
        	    {
        		lastMoveTo = new MoveToSegment(new Point(0,0), new Point((int)coords[0], (int)coords[1]));
        	    }
        	    retVal.add(lastMoveTo);
        	    lastPoint = new Point((int)coords[0], (int)coords[1]);
        	    break;

        	case PathIterator.SEG_LINETO:
        	    if (lastPoint != null)
        	    {
        		retVal.add(new LineToSegment(lastPoint.x, lastPoint.y, (int)coords[0], (int)coords[1]));
        	    }
        	    else
        	    {
        		retVal.add(new LineToSegment(new Point(0,0), new Point((int)coords[0], (int)coords[1])));
        	    }
        	    lastPoint = new Point((int)coords[0], (int)coords[1]);
        	    break;

        	case PathIterator.SEG_CUBICTO:
        	    Point cp1 = new Point((int)coords[0], (int)coords[1]);
        	    Point cp2 = new Point((int)coords[2], (int)coords[3]);
        	    Point ep  = new Point((int)coords[4], (int)coords[5]);
        	    
        	    if (lastPoint != null)
        	    {
			retVal.add(new CubicToSegment(lastPoint, cp1, cp2, ep));
        	    }
        	    else
        	    {
			retVal.add(new CubicToSegment(new Point(0,0), cp1, cp2, ep));
        	    }
        	    lastPoint = new Point(ep);
                    break;
        	case PathIterator.SEG_CLOSE:
        	    // A close adds a line back to the sub-path's start and clears lastMoveTo, so a
        	    // second close before the next move-to adds nothing; moveTo(10,10), lineTo(20,10),
        	    // close gives a move (0,0) to (10,10), a line to (20,10) and a line back to
        	    // (10,10).
        	    if (lastMoveTo != null)
        	    {
        		if (lastPoint != null)
        		{
        		    retVal.add(new LineToSegment(lastPoint, lastMoveTo.getEndPoint()));
        		}
        		else
        		{
        		    retVal.add(new LineToSegment(new Point(0,0), lastMoveTo.getEndPoint()));
        		}
        		lastPoint = lastMoveTo.getEndPoint();
        		lastMoveTo = null;
        	    }
        	    break;
            }
	    pathIter.next();
	}
	
	return retVal;
    }
    
    @Override
    public Collection<Point> getPoints()
    {
	// Returns the first sub-path's vertices with curves flattened and coordinates cut to int; a
	// closed sub-path repeats its first point at the end, so a closed triangle (0,0), (10,0),
	// (0,10) gives four points ending at (0,0).
	LinkedList<Point> retVal = new LinkedList<Point>();
	
	// Flatten the shape so that only move-to, line-to and close segments remain.
	double[] coords = new double[6];
	PathIterator pathIter = 
	    shape.getPathIterator(new AffineTransform(), FLATNESS);

	// If closed, deal with SEG_CLOSE when we see it!
	// First, should always be a move to!
	if (! pathIter.isDone())
        {
            int type = pathIter.currentSegment(coords);
    	    assert (type == PathIterator.SEG_MOVETO);
    	    retVal.add(new Point((int)coords[0], (int)coords[1]));
    	    pathIter.next();
        }
	
	// Now deal with rest.
	while (! pathIter.isDone())
	{
	    int type = pathIter.currentSegment(coords);
	    assert (type == PathIterator.SEG_LINETO ||
		    type == PathIterator.SEG_CLOSE);
	    
	    switch (type)
            {
        	case PathIterator.SEG_LINETO:
        	    retVal.add(new Point((int)coords[0], (int)coords[1]));
        	    break;
    
        	case PathIterator.SEG_CLOSE:
        	    // Need to add the first one back again
        	    retVal.add(retVal.getFirst());
        	    break;
    
        	// In a flattened path the only other type is a second move-to, so reading stops at the
        	// end of the first sub-path.
        	default:
        	    if (retVal.size() <= 1)
        	    {
        		return new LinkedList<Point>();
        	    }
        	    return retVal;
            }
	    
	    pathIter.next();
	}

	// A lone move-to is not a usable path, so one point is treated the same as none and gives an
	// empty list.
	if (retVal.size() <= 1)
	{
	    return new LinkedList<Point>();
	}
	return retVal;
    }
    
    @Override
    public ICutPath cropToBox(Rectangle box)
    {
	// The box is drawn as a closed outline so it can be turned into an Area.
	GeneralPath boxPath = new GeneralPath();
	boxPath.moveTo(box.x, box.y);
	boxPath.lineTo(box.x + box.width, box.y);
	boxPath.lineTo(box.x + box.width, box.y + box.height);
	boxPath.lineTo(box.x, box.y + box.height);
	boxPath.lineTo(box.x, box.y);
	Area dst = null;
	// Open lines, and shapes already inside the box, are not clipped, since Area intersection
	// would close an open line into an area.
	if (!isClosed() || box.contains(shape.getBounds2D()))
	{
	    dst = null;
	}
	else
	{
	    // Area intersection can split a closed shape into several pieces; createPath below keeps
	    // only the piece with the most points.
	    dst = new Area(shape);
	    dst.intersect(new Area(boxPath));
	}
	
	Shape extremityShape = dst != null ? (Shape) dst : shape;
	if (extremityShape != null)
	{
	    // A closed shape that misses the box entirely is dropped by returning null.
	    if (dst != null && dst.isEmpty())
	    {
		return null;
	    }
	    // The result is shifted by minus the box origin, so coordinates become relative to the
	    // box: with the box at (100,50), a point at (120,70) ends up at (20,20); unclipped paths
	    // are shifted too.
	    return CutPath.createPath(
		    AffineTransform.getTranslateInstance(
			    -box.x, -box.y).createTransformedShape(extremityShape));
	}
	return null;
    }

    @Override
    public Rectangle calculateBoundingBox()
    {
	return shape.getBounds();
    }

    @Override
    public Shape createShape()
    {
	// Returns a new GeneralPath copy, so callers can transform it without changing this path.
	return new GeneralPath(shape);
    }

    @Override
    public ICutPath translate(int tx, int ty)
    {
	// The shift is applied to a copy and wrapped through createPath, so the new path starts
	// visible and unselected whatever this one's flags are.
	GeneralPath gpTemp = new GeneralPath(shape);
	AffineTransform at = 
	    AffineTransform.getTranslateInstance(tx, ty);
	gpTemp.transform(at);
	return CutPath.createPath(gpTemp);
    }
    
    @Override
    public boolean isClosed()
    {
	// A path counts as closed when its flattened point list ends where it starts, which holds for
	// an explicit close and also for an open path that returns to its first point; an empty point
	// list counts as open.
	LinkedList<Point> points = new LinkedList<Point>(this.getPoints());
	if (points.isEmpty())
	{
	    return false;
	}
	
	if (points.getFirst().equals(points.getLast()))
	{
	    return true;
	}
	
	return false;
    }

    /**
     * Returns null for a null shape. Each move-to after the first calls findLargestShape, so a
     * multi-sub-path shape is replaced by its longest sub-path; later calls act on the already
     * reduced single sub-path and rebuild it unchanged, while the iterator keeps walking the
     * original shape.
     */
    public static ICutPath createPath(Shape shape)
    {
	if (shape == null) {
	    return null;
	}
	
	PathIterator pathIter = shape.getPathIterator(null);
	
	boolean isFirst = true;
	double[] coords = new double[6];
	while (!pathIter.isDone())
	{
	    int type = pathIter.currentSegment(coords);
	    assert (type == PathIterator.SEG_MOVETO || 
		    type == PathIterator.SEG_LINETO ||
		    type == PathIterator.SEG_CUBICTO ||
		    type == PathIterator.SEG_CLOSE); 
	    
	    // With more than one move to, the shape is reduced
	    // to its largest sub-path.
	    if (type == PathIterator.SEG_MOVETO)
	    {
		if (isFirst)
		{
		    isFirst = false;
		}
		else
		{
		    shape = findLargestShape(shape);
		}
	    }
	    
	    pathIter.next();
	}
	return new CutPath(shape);
    }
    
    /**
     * Rebuilds the sub-path with the most recorded points as a closed polygon. Cubic curves
     * contribute only their end points, so curves become straight chords. Coordinates are cut to
     * int. The output is closed even if the chosen sub-path was open. Point count, not area,
     * decides which is largest, and ties keep the earlier sub-path.
     */
    private static Shape findLargestShape(Shape shape)
    {
	GeneralPath retShape = new GeneralPath();
	
	PathIterator pathIter = shape.getPathIterator(null);
	float[] coords = new float[6];
	pathIter.currentSegment(coords);

	LinkedList<LinkedList<Point>> shapes = new LinkedList<LinkedList<Point>>();
	LinkedList<Point> currentShape = null;
		
	while (! pathIter.isDone())
	{
	    int type = pathIter.currentSegment(coords);
	    if (type == PathIterator.SEG_MOVETO)
	    {
		// A sub-path is stored when it is closed or when the next move-to begins, so one with no
		// close at the very end of the shape is not stored.
		if (currentShape != null)
		{
		    shapes.add(currentShape);
		}
		currentShape = new LinkedList<Point>();
		currentShape.add(new Point((int)(coords[0]), (int)(coords[1])));
	    }
            else if (type == PathIterator.SEG_LINETO)
            {
        	if (currentShape == null)
        	{
                    currentShape = new LinkedList<Point>();
        	}
        	currentShape.add(new Point((int)(coords[0]), (int)(coords[1])));
            }
            else if (type == PathIterator.SEG_CUBICTO)
            {
                if (currentShape == null)
                {
                    currentShape = new LinkedList<Point>();
                }
        	// the end point of the cubic curve
        	currentShape.add(new Point((int)(coords[4]), (int)(coords[5])));
            }
            else if (type == PathIterator.SEG_CLOSE)
            {
        	shapes.add(currentShape);
            }
            
            pathIter.next();
	}
	
    	// OK, now find longest shape
	LinkedList<Point> longest = shapes.getFirst();
	for (LinkedList<Point> nextShape: shapes)
	{
	    if (longest.size() < nextShape.size()) 
	    {
		longest = nextShape;
	    }
	}
	
	// The first stored point is the sub-path's move-to start; removing it leaves the points to
	// draw lines through.
	Point movePoint = longest.removeFirst();
	retShape.moveTo(movePoint.x, movePoint.y);
	for (Point p: longest)
	{
	    retShape.lineTo(p.x, p.y);
	}
	retShape.closePath();
	return retShape;
    }
    
    /**
     * Returns null for fewer than two points. The list is emptied as its points are consumed, so
     * callers must pass a list they no longer need. When the last point equals the first, the path
     * is closed instead of given a final line: (0,0), (5,0), (5,5), (0,0) becomes a move, two
     * lines and a close.
     */
    public static ICutPath createPath(LinkedList<Point> points)
    {
	if (points.size() < 2)
	{
	    return null;
	}

	GeneralPath tmpShape = new GeneralPath();
	Point firstPoint = points.removeFirst();
	tmpShape.moveTo(firstPoint.x, firstPoint.y);

	while (points.size() > 1)
	{
	    Point point = points.removeFirst();
	    tmpShape.lineTo(point.x, point.y);
	}

	Point lastPoint = points.removeFirst();
	if (lastPoint.equals(firstPoint))
	{
	    tmpShape.closePath();
	}
	else
	{
	    tmpShape.lineTo(lastPoint.x, lastPoint.y);
	}

	return createPath(tmpShape);
    }
    
   /**
    * Prints each segment of a shape to standard output, one line per segment, with curve segments
    * shown only by type.
    */
   private static void printShape(Shape shape)
    {
	System.out.println("--------------------------------");
	PathIterator pathIter = shape.getPathIterator(null);

	double[] coords = new double[6];
	while (!pathIter.isDone())
	{
	    int type = pathIter.currentSegment(coords);
	    // The iterator moves on before the switch, but type and coords were already read, so the
	    // output is unaffected.
	    pathIter.next();

	    switch (type)
	    {
		case PathIterator.SEG_CLOSE:
		    System.out.println("SEG_CLOSE");
		    break;
		    
		case PathIterator.SEG_MOVETO:
		    System.out.println("MT " + (int) coords[0] + ", " + (int) coords[1]);
		    break;

		case PathIterator.SEG_LINETO:
		    System.out.println("LT " + (int) coords[0] + ", " + (int) coords[1]);
		    break;

		case PathIterator.SEG_QUADTO:
		    System.out.println("QUAD TO!");
		    break;

		case PathIterator.SEG_CUBICTO:
		    System.out.println("CUBIC TO!");
		    break;
		    
		default:
		    break;
		}
	    }
    }

    @Override
    public int hashCode()
    {
	final int prime = 31;
	int result = 1;
	// Hashes the flags and each segment's type and six coordinates from the source shape, matching
	// what equals compares; unused coordinate slots keep values from earlier segments, which both
	// methods read the same way.
	result = prime * result + (selected ? 1231 : 1237);
	if (shape != null)
	{
	    PathIterator pathIter = shape.getPathIterator(null);
	    double[] coords = new double[6];
	    while (!pathIter.isDone())
	    {
		int type = pathIter.currentSegment(coords);
		result = prime * result + type;
		result = prime * result + Arrays.hashCode(coords);
		pathIter.next();
	    }
	}
	result = prime * result + (visible ? 1231 : 1237);
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	CutPath other = (CutPath) obj;
	if (selected != other.selected)
	    return false;
	if (visible != other.visible)
	    return false;

	if ((shape == null) && (other.shape != null)) {
	    return false;
	} else if ((shape != null) && (other.shape == null)) {
	    return false;
	}

	// If both null, short circuit
	if ((shape == null) && (other.shape == null)) {
	    return true;
	}

	PathIterator pathIter = shape.getPathIterator(null);
	PathIterator pathIter2 = other.shape.getPathIterator(null);
	double[] coords = new double[6];
	double[] coords2 = new double[6];
	// Walks both shapes in step, comparing segment type and all six coordinates exactly; a
	// difference, or one shape running out first, makes them unequal. The transformed and stroked
	// shapes play no part.
	while (!pathIter.isDone() && !pathIter2.isDone()) {
	    int type = pathIter.currentSegment(coords);
	    int type2 = pathIter2.currentSegment(coords2);
	    pathIter.next();
	    pathIter2.next();

	    if (type != type2) {
		return false;
	    }

	    if (!Arrays.equals(coords, coords2)) {
		return false;
	    }
	}

	if (pathIter.isDone() && pathIter2.isDone()) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public String toString()
    {
	// Describes the path by its integer bounding box rather than its points.
	Rectangle bb = calculateBoundingBox();
	return "CutPath [x=" + bb.getX() + ", y=" + bb.getY() + ", width="
		+ bb.getWidth() + ", height=" + bb.getHeight() + "]";
    }
}

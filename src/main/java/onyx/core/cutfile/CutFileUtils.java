package onyx.core.cutfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.cutting.PathPoint;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.ICutShape;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterDriver.Rotate;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;

/**
 * Contains utilities for manipulating {@link ICutFile}s.
 */
public class CutFileUtils
{
	public static final int MIN_DISTANCE = 0;
	
	static boolean nextOK = true;
	
	private static CutPathPointHighlighter cppWindow;
	
	private static final boolean useHighlighterWindow = false;

	private static boolean useSteps = false;

	private static enum MARK_CORNER {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT};

	/**
	 * Returns the ICutRegMark that is at the top left of the given cut file.
	 * @param cutFile The cut file from which to retrieve the top left mark.
	 * @return The registration mark at the top left of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getTopLeftMark(ICutFile cutFile) 	
	{
		return findMarkAtCorner(MARK_CORNER.TOP_LEFT, cutFile, null);
	}

	/**
	 * Returns the ICutRegMark that is at the top left of the given cut file after the given rotation.
	 * @param cutFile The cut file from which to retrieve the top left mark.
	 * @param rotate The rotation applied to the marks before searching.
	 * @return The registration mark at the top left of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getTopLeftMark(ICutFile cutFile, Rotate rotate) 	
	{
		AffineTransform rotateTransform = calculateRotateTransform(rotate, cutFile);
		return findMarkAtCorner(MARK_CORNER.TOP_LEFT, cutFile, rotateTransform);
	}

	/**
	 * Returns the ICutRegMark that is at the top right of the given cut file.
	 * @param cutFile The cut file from which to retrieve the top right mark.
	 * @return The registration mark at the top right of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getTopRightMark(ICutFile cutFile) 	
	{
		return findMarkAtCorner(MARK_CORNER.TOP_RIGHT, cutFile, null);
	}

	/**
	 * Returns the ICutRegMark that is at the top right of the given cut file after the given rotation.
	 * @param cutFile The cut file from which to retrieve the top right mark.
	 * @param rotate The rotation applied to the marks before searching.
	 * @return The registration mark at the top right of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getTopRightMark(ICutFile cutFile, Rotate rotate) 	
	{
		AffineTransform rotateTransform = calculateRotateTransform(rotate, cutFile);
		return findMarkAtCorner(MARK_CORNER.TOP_RIGHT, cutFile, rotateTransform);
	}

	/**
	 * Returns the ICutRegMark that is at the bottom right of the given cut file.
	 * @param cutFile The cut file from which to retrieve the bottom right mark.
	 * @return The registration mark at the bottom right of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getBottomRightMark(ICutFile cutFile) 	
	{
		return findMarkAtCorner(MARK_CORNER.BOTTOM_RIGHT, cutFile, null);
	}

	/**
	 * Returns the ICutRegMark that is at the bottom right of the given cut file after the given rotation.
	 * @param cutFile The cut file from which to retrieve the bottom right mark.
	 * @param rotate The rotation applied to the marks before searching.
	 * @return The registration mark at the bottom right of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getBottomRightMark(ICutFile cutFile, Rotate rotate) 	
	{
		AffineTransform rotateTransform = calculateRotateTransform(rotate, cutFile);
		return findMarkAtCorner(MARK_CORNER.BOTTOM_RIGHT, cutFile, rotateTransform);
	}

	/**
	 * Returns the ICutRegMark that is at the bottom left of the given cut file.
	 * @param cutFile The cut file from which to retrieve the bottom left mark.
	 * @return The registration mark at the bottom left of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getBottomLeftMark(ICutFile cutFile) 	
	{
		return findMarkAtCorner(MARK_CORNER.BOTTOM_LEFT, cutFile, null);
	}

	/**
	 * Returns the ICutRegMark that is at the bottom left of the given cut file after the given rotation.
	 * @param cutFile The cut file from which to retrieve the bottom left mark.
	 * @param rotate The rotation applied to the marks before searching.
	 * @return The registration mark at the bottom left of the given cut file, returning a 0,0 mark if one cannot be found
	 */
	public static ICutRegMark getBottomLeftMark(ICutFile cutFile, Rotate rotate) 	
	{
		AffineTransform rotateTransform = calculateRotateTransform(rotate, cutFile);
		return findMarkAtCorner(MARK_CORNER.BOTTOM_LEFT, cutFile, rotateTransform);
	}

	/**
	 * Returns the ICutRegMark that is closest to the given corner of the bounding box of the given cut file.
	 * @param loc The corner to look for.
	 * @param cf The cut file from which to retrieve the mark.
	 * @param transform An optional transform applied to the bounding box and the marks.
	 * @return The registration mark at the given corner of the cut file, returning a 0,0 mark if the file has no marks
	 */
	private static ICutRegMark findMarkAtCorner(MARK_CORNER loc, ICutFile cf, AffineTransform transform) 	
	{
		// The marks are copied so the search does not touch the file's own collection.
		LinkedList<ICutRegMark> regMarks = new LinkedList<>(cf.getRegistrationMarks());
		ICutRegMark foundMark = new CutRegMark(0, 0, "onyx");
		Point cornerPoint;
			
		// An empty mark list returns a mark at 0,0 and logs an error rather than throwing, so
		// callers still get a value.
		if (regMarks.size() == 0) {
			ErrorLog.getInstance().logError("CutFile has no registration marks.  Sending back (0,0) for all marks - cut will be wrong");
			return foundMark;
		}
		
		Rectangle r = cf.calculateBoundingBox(true);
		if (transform != null) {
			r = transform.createTransformedShape(r).getBounds();
		}
		
		switch(loc) {
		case TOP_RIGHT:    cornerPoint = new Point(r.x + r.width, r.y); break;
		case BOTTOM_LEFT:  cornerPoint = new Point(r.x, r.y + r.height); break;
		case BOTTOM_RIGHT: cornerPoint = new Point(r.x + r.width, r.y + r.height); break;
		default:           cornerPoint = new Point(r.x, r.y);
		}
		
		foundMark = regMarks.get(0);
		double minDistance = Double.MAX_VALUE;
		// The closest mark to the chosen corner of the bounding box wins; on equal distances the
		// earlier mark is kept because the comparison is strict.
		for (ICutRegMark m : regMarks) {
			if (transform != null) {
				m = transformRegMark(transform, m);
			}
			double dist = m.getPoint().distance(cornerPoint); 
			if (dist < minDistance) {
				foundMark = m; 
				minDistance = dist;
			}
		}
				
		// A new mark is returned with the coordinates cut to int, so callers never hold a mark
		// from the file.
		return new CutRegMark((int)foundMark.getX(), (int)foundMark.getY(), foundMark.getType().substring(0));
	}

	/**
	 * Takes in a point and an AffineTransform and returns a new point that has been transformed through the given transform
	 * @param transform The transform to apply to the given point.
	 * @param point The point to transform.
	 * @return The newly transformed point.
	 */
	public static Point transformPoint(AffineTransform transform, Point point) {
		if (transform == null) {
			// Without a transform a copy is still returned so callers can change it freely.
			return new Point((int)point.getX(), (int)point.getY());
		}
		Point2D src = new Point2D.Double(point.x, point.y);
		Point2D dest = new Point2D.Double();
		
		transform.transform(src, dest);
		
		Point p = new Point((int)dest.getX(), (int)dest.getY());
		return p;
	}

	/**
	 * Takes in a point and an AffineTransform and returns a new point that has been transformed through the given transform
	 * @param transform The transform to apply to the given point.
	 * @param point The point to transform.
	 * @return The newly transformed point.
	 */
	public static ICutRegMark transformPoint(AffineTransform transform, ICutRegMark point) {
		return transformRegMark(transform, point);
	}

	/**
	 * Takes in a point and an AffineTransform and returns a new point that has been transformed through the given transform
	 * @param transform The transform to apply to the given point.
	 * @param point The point to transform.
	 * @return The newly transformed point.
	 */
	public static ICutRegMark transformRegMark(AffineTransform transform, ICutRegMark point) {
		if (transform == null) {
			return new CutRegMark(point);
		}
		Point2D src = new Point2D.Double(point.getX(), point.getY());
		Point2D dest = new Point2D.Double();
		
		transform.transform(src, dest);
		
		// Transformed coordinates are cut towards zero, not rounded, so 2.9 becomes 2 and -2.9
		// becomes -2.
		ICutRegMark m = new CutRegMark((int)dest.getX(), (int)dest.getY(), point.getType());
		return m;
	}

	/**
	 * Utility for generating an AffineTransform that has the given rotation and moves the matching corner
	 * registration mark of the cut file to the origin
	 * @param rotate the direction of rotation
	 * @param cf the CutFile to rotate
	 * @return the AffineTransform with the given rotation and translation
	 */
	public static AffineTransform calculateRotateTransform(Rotate rotate, ICutFile cf){
		AffineTransform rotateTransform = new AffineTransform();
		double theta;
		ICutRegMark brMark;
		CutAlignmentMethod alignMethod = cf.getAlignment();
		
		// Each rotation picks the corner that becomes the top left after rotating: 90 degrees uses
		// the bottom left, 180 the bottom right, 270 the top right, anything else the top left.
		switch(rotate) {
		case ROTATE_90:
			theta = 0.5 * Math.PI; 
			// Without alignment marks the page corner in millimetres is used instead of a
			// registration mark.
			if (alignMethod == CutAlignmentMethod.NONE) {
				brMark = new CutRegMark(0, cf.getHeight_mm());
			} else {
				brMark = getBottomLeftMark(cf);
			}
			break;
		case ROTATE_180: 
			theta = Math.PI;
			if (alignMethod == CutAlignmentMethod.NONE) {
				brMark = new CutRegMark(cf.getWidth_mm(), cf.getHeight_mm());
			} else {
				brMark = getBottomRightMark(cf);
			}
			break;
		case ROTATE_270: 
			theta = 1.5 * Math.PI; 
			if (alignMethod == CutAlignmentMethod.NONE) {
				brMark = new CutRegMark(cf.getWidth_mm(), 0);
			} else {
				brMark = getTopRightMark(cf);
			}
			break;

		default: 
			theta = 0;
			if (alignMethod == CutAlignmentMethod.NONE) {
				brMark = new CutRegMark(0, 0, "");
			} else {
				brMark = getTopLeftMark(cf);
			}
		}

		// Order of the following lines has to be retained!
		rotateTransform.rotate(theta);
		rotateTransform.translate(-brMark.getX(),-brMark.getY());
		
		return rotateTransform;
	}
	
	/**
	 * Expands the given path by the given tool radius; a negative radius contracts it.
	 * 
	 * @param cp The path to expand.
	 * @param toolRadius The radius of the tool used for this path (generally the size of the drag knife)
	 * @return The expanded path, or the given path if no expanded path could be created
	 */
	public static ICutPath expandCutPath(CutPath cp, int toolRadius)
	{		
		boolean isInner = false;

		if (toolRadius < 0) {
			isInner = true;
		}
		return doExpand(cp, Math.abs(toolRadius), isInner); 
	}

	/**
	 * Utility method that wraps doExpandCutFile.  Each path of each layer is expanded; a negative
	 * tool radius contracts the paths instead.
	 * @param cf The CutFile to expand.
	 * @param toolRadius the radius of the cutting tool that will do the cutting
	 * @return a new CutFile with the expanded layers, or null if the file has no layers
	 */
	public static ICutFile expandCutFile(ICutFile cf, int toolRadius)
	{
		boolean isInner = false;
		if (toolRadius < 0) {
			isInner = true;
		}
		return doExpandCutFile(cf, toolRadius, isInner);
	}

	/**
	 * Expands or contracts every path of every layer of the given CutFile.  Paths lying inside other paths
	 * are offset in the opposite direction of the outer paths.
	 * @param cf The CutFile to expand.
	 * @param toolRadius the radius of the cutting tool that will do the cutting
	 * @param isInner A boolean flag indicating whether the paths are contracted rather than expanded
	 * @return a new CutFile with the expanded layers, or null if the file has no layers
	 */
	private static ICutFile doExpandCutFile(ICutFile cf, int toolRadius, boolean isInner)
	{
		LinkedList<ICutPath> inPaths = new LinkedList<>(); 
		LinkedList<ICutPath> outPaths = new LinkedList<>();
		ICutPath cp;
		int offset = Math.abs(toolRadius);
		
		// An empty file also drops the debug window reference.
		if (cf.getLayers() == null || cf.getLayers().size() == 0) {
			cppWindow = null;
			return null;
		}

		CutFile exCF = new CutFile();
		
		for (ICutRegMark rm : cf.getRegistrationMarks()) {
			exCF.addRegistrationMark(new CutRegMark(rm.x(), rm.y(), rm.getType()));
		}
		
		for (ICutLayer cl : cf.getLayers()) {
			if (cl.getPaths() == null || cl.getPaths().size() == 0) {
				// don't process that layer
			} else if (cl.getName().equals(CutLayer.WEED_BORDER_LAYER_NAME)) {
				// if it's a weed border, add it to the cut file with no changes
				exCF.addLayer(cl);
			} else {
				calculateInnerOuterPaths(cl, inPaths, outPaths);
				CutLayer exCL = new CutLayer(cl.getName());
				// inside paths expand is inverted for inner/outer so that shapes stay the same size
				for (ICutPath ip : inPaths) {
					if (isInner) {
						exCL.addPath(doExpand(ip, offset, !isInner));
					} else {
						exCL.addPath(doExpand(ip, offset, !isInner));
					}
				}
				for (ICutPath op : outPaths) {
					cp = doExpand(op, offset, isInner);
					exCL.addPath(cp);
				}
				exCF.addLayer(exCL);
				// The lists are shared across layers and must be cleared, or paths of one layer
				// would be added again to the next.
				inPaths.clear();
				outPaths.clear();
			}
		}
		return exCF;
	}
	/**
	 * Offsets every point of the given path along the bisector of its neighbouring segments, towards the
	 * outside of the path or, if isInner is set, towards the inside.
	 * 
	 * @param cp The path to offset.
	 * @param toolRadius The radius of the tool used for this path (generally the size of the drag knife)
	 * @param isInner Whether the path is offset inwards.
	 * @return The offset path, or the given path if no offset path could be created
	 */
	private static ICutPath doExpand(ICutPath cp, int toolRadius, boolean isInner)
	{		
		ArrayList<Point> pts = new ArrayList<>(cp.getPoints());
		Shape s = cp.createShape();
		LinkedList<Point> newPts = new LinkedList<>(); 
		
		Point prev = new Point(0, 0);
		Point next = new Point(0, 0);
		Point current = new Point(0, 0);

		Point2D vector;
		double length;
		
		int xOffset = 0, yOffset = 0;
		
		for (int i = 0; i < pts.size(); i++) {
			// wait while single-stepping through the highlighter window
			while(!nextOK)	{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
			// Single stepping is only armed while the debug window is shown, so normal runs never
			// wait.
			if (useSteps && cppWindow != null && cppWindow.isVisible()) {
				nextOK = false;
			}
			
			// determine the vectors for the previous and next points
			current.x = pts.get(i).x; current.y = pts.get(i).y;
			// The previous point of the first point is taken from the second to last index because
			// the last point repeats the first on a closed path; a path with fewer than two points
			// makes this index negative and throws.
			prev.x = pts.get(i - 1 < 0 ? pts.size() - 2 : i - 1).x; 
			prev.y = pts.get(i - 1 < 0 ? pts.size() - 2 : i - 1).y;
			next.x = pts.get(i + 1 < pts.size() ? i + 1 : 0).x; 
			next.y = pts.get(i + 1 < pts.size() ? i + 1 : 0).y;
			
			// if there's no change in the x or y direction of either of the vectors, we can offset
			// in a horizontal or vertical direction to the point we're at
			if (next.x == prev.x && next.x == current.x && prev.x == current.x) {
				xOffset = toolRadius;
				// Testing one offset step to the right tells whether the inside lies on that side;
				// isInner flips which way the point moves.
				if (s.contains(current.x + xOffset, current.y)) {
					if (isInner) {
						newPts.add(new Point(current.x - xOffset, current.y));
					} else {
						newPts.add(new Point(current.x + xOffset, current.y));
					}
				} else {
					if (isInner) {
						newPts.add(new Point(current.x + xOffset, current.y));
					} else {
						newPts.add(new Point(current.x - xOffset, current.y));
					}
				}
			} else if (next.y == prev.y && next.y == current.y && prev.y == current.y) {
				yOffset = toolRadius;
				if (s.contains(current.x, current.y + yOffset)) {
					if (isInner) {
						newPts.add(new Point(current.x, current.y - yOffset));
					} else {
						newPts.add(new Point(current.x, current.y + yOffset));
					}
				} else {
					if (isInner) {
						newPts.add(new Point(current.x, current.y + yOffset));
					} else {
						newPts.add(new Point(current.x, current.y - yOffset));
					}
				}
			} else { // otherwise, we do normal expand	
				double xDiff = current.x - prev.x;
				double yDiff = current.y - prev.y;
				
				// normalize the vector
				length = Math.sqrt(xDiff*xDiff + yDiff*yDiff);
				vector = new Point2D.Double(xDiff / length, yDiff / length);
				
				xDiff = current.x - next.x;
				yDiff = current.y - next.y;
				
				// normalize the vector
				length = Math.sqrt(xDiff*xDiff + yDiff*yDiff);
				Point2D vector2 = new Point2D.Double(xDiff / length, yDiff / length);
	
				// perpenticularVectorCandidate = vector + vector2
				double perpVecX = vector.getX() + vector2.getX();
				double perpVecY = vector.getY() + vector2.getY();
				
				// When the two unit vectors cancel, the neighbours lie on one straight line
				// through the current point, so the normal of the incoming segment is used instead
				// of their sum.
				if (perpVecX == 0 && perpVecY == 0) {
					perpVecX = -vector.getY();
					perpVecY = vector.getX();
				}
				
				// The vector is divided by the sum of the absolute components, not its Euclidean
				// length, so a diagonal offset is shorter than the radius; for a 45 degree corner
				// and radius 100 each component becomes 50.
				length = Math.abs(perpVecX) + Math.abs(perpVecY);
				perpVecX = perpVecX / length;
				perpVecY = perpVecY / length;
				
				xOffset = (int)(perpVecX * toolRadius); yOffset = (int)(perpVecY * toolRadius);
	
				// The probe point is only three units along the bisector, so it tells which side
				// is inside the shape without depending on the tool radius.
				if (s.contains(current.x + (int)(perpVecX * 3), current.y + (int)(perpVecY * 3))) {
					if (isInner) {
						newPts.add(new Point(current.x - xOffset, current.y - yOffset));
					} else {
						newPts.add(new Point(current.x + xOffset, current.y + yOffset));
					}
				} else {
					if (isInner) {
						newPts.add(new Point(current.x + xOffset, current.y + yOffset));
					} else {
						newPts.add(new Point(current.x - xOffset, current.y - yOffset));
					}
				}
			}
		}

		// add the first point at the end so our shape covers the whole area
		newPts.add(newPts.get(0));
		
		// If there are paths without points, we want to skip it
		ICutPath outPath;
		// When no path can be built from the new points the input path is returned unchanged.
		if ((outPath = CutPath.createPath(newPts)) == null)	{
			return cp;
			}
		else
			{
			return outPath;
			}
		}
		
	/**
	 * Sorts the paths of the given layer into paths that lie completely inside another path and the remaining outer paths.
	 * @param cl The layer whose paths are sorted.
	 * @param inPaths Receives the inner paths.
	 * @param outPaths Receives the outer paths.
	 */
	private static void calculateInnerOuterPaths(ICutLayer cl, Collection<ICutPath> inPaths, Collection<ICutPath> outPaths) 
	{
		Collection<ICutPath> sortedPaths = CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, cl.getPaths());
		
		// With one path or none there is nothing to nest, so all paths count as outer.
		if (sortedPaths.size() <= 1) {
			inPaths.clear();
			outPaths.addAll(sortedPaths);
			return;
		}
		
		// Each path is compared with every other one; a path whose points all lie inside another
		// shape is an inner path, and it is added only once however many outlines hold it.
		for (ICutPath outPath : sortedPaths) {
			Shape shape = outPath.createShape();
			for (ICutPath inPath : sortedPaths) {
				if (outPath.equals(inPath)) {
					// paths are equal so skip
					continue;
				}
				Collection<Point> pts = inPath.getPoints();
				boolean isInnerPath = true;
				for (Point p : pts) {
					if (!shape.contains(p.x, p.y)) {
						isInnerPath = false;
						break;
					}
				}
					

				if (isInnerPath && !inPaths.contains(inPath)) {
					inPaths.add(inPath);
				}
			}
		}

		// Cycle through all possible inner paths, add all outer paths to the outPaths for processing.
		for (ICutPath sortedPath : sortedPaths) {
			// contains is checked so that paths already recorded as inner are not also treated as
			// outer.
			if (!inPaths.contains(sortedPath)) {
				outPaths.add(sortedPath);
			}
		}
	}
	/**
	 * Returns the number of paths in the CutFile.
	 * @param cf The CutFile to inspect.
	 * @return The number of paths in the file (not the number of points).
	 */
	public static int countPaths(ICutFile cf) {
		int result = 0;
		for (ICutLayer l : cf.getLayers()) {
			result += l.getPaths().size();
		}
		return result;
	}

	/**
	 * Removes all open CutPaths from the CutFile.
	 * @param cf The CutFile to remove open paths from.
	 * @return A CutFile without any open paths.
	 */
	public static ICutFile removeOpenPaths(ICutFile cf) {
		CutFile cfNew = new CutFile();
		cfNew.addRegistrationMarks(cf.getRegistrationMarks());
		cfNew.setApplicationName(cf.getApplicationName());
		cfNew.setJobName(cf.getJobName());
		cfNew.setDeviceName(cf.getDeviceName());
		cfNew.setDeviceInstance(cf.getDeviceInstance());
		cfNew.setWidth_mm(cf.getWidth_mm());
		cfNew.setHeight_mm(cf.getHeight_mm());

		for (ICutLayer l : cf.getLayers()) {
			CutLayer clNew = new CutLayer(l.getName());
			clNew.setCutLayerSettingName(l.getCutLayerSettingName());
			for (ICutPath p : l.getPaths()) {
				if (p.isClosed()) {
					clNew.addPath(p);
				}
			}
			if (clNew.getPaths().size() > 0) {
				cfNew.addLayer(clNew);
			}
		}
		
		return cfNew;
	}
	
	/**
	 * Removes the loops from the CutPath that are caused by self-intersects.
	 * @param points The points from which paths are constructed.
	 * @return A CutPath which has all of the loops removed.
	 */
	private static ICutPath removeLoops(ArrayList<Point> points) 
	{
		LinkedList<Point> resultPoints = new LinkedList<>();
		Line2D line1 = new Line2D.Float(0, 0, 0, 0);
		Line2D line2 = new Line2D.Float(0, 0, 0, 0);
		LinkedList<Point2D> intersections = new LinkedList<>();
		LinkedList<Point> loopPoints = new LinkedList<>();
		
		// Each segment is checked against every later segment that is not its neighbour; a
		// crossing point is kept and the points of the loop between are skipped by moving i to j.
		for (int i = 0; i < points.size() - 2; i++) {
			int prevPointIndex = (i == 0 ? points.size() - 1 : i - 1);
			line1.setLine(points.get(i), points.get(prevPointIndex));
			for (int j = i + 2; j < points.size(); j++) {
				int nextPointIndex = (j == 0 ? points.size() - 1 : j - 1);
				// wait while single-stepping through the highlighter window
				while(!nextOK)	{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
				}
				if (useSteps && cppWindow != null && cppWindow.isVisible()) {
					nextOK = false;
				}

				line2.setLine(points.get(j), points.get(nextPointIndex));
				if (line1.intersectsLine(line2)) {
					Point2D p1, p2, p3, p4;
					double m1, m2, b1, b2, x, y;
					Point point;
					
					p1 = line1.getP1(); p2 = line1.getP2();
					p3 = line2.getP1(); p4 = line2.getP2();
					
					// Segments that only share an end point are adjacent and are not treated as a
					// crossing.
					if (p1.equals(p3) || p1.equals(p4) || p2.equals(p3) || p2.equals(p4)) {
						// the lines touch at only endpoints, so we'll continue 
						continue;
					}
					// otherwise, calculate the intersect point
					else if (p1.getX() == p2.getX()) {
						m2 = (line2.getY2() - line2.getY1()) / (line2.getX2() - line2.getX1());
						b2 = line2.getY1() - (line2.getX1() * m2);
						point = new Point((int)p1.getX(), (int)(m2 * p1.getX() + b2));
					}
					else if (p3.getX() == p4.getX()) {
						m1 = (line1.getY2() - line1.getY1()) / (line1.getX2() - line1.getX1());
						b1 = line1.getY1() - (line1.getX1() * m1);
						point = new Point((int)p3.getX(), (int)(m1 * p3.getX() + b1));
					}
					else if (p1.getY() == p2.getY()) {
						m2 = (line2.getY2() - line2.getY1()) / (line2.getX2() - line2.getX1());
						b2 = line2.getY1() - (line2.getX1() * m2);
						point = new Point((int)((p1.getY() - b2) / m2), (int)p1.getY());
					}
					else if (p3.getX() == p4.getX()) {
						m1 = (line1.getY2() - line1.getY1()) / (line1.getX2() - line1.getX1());
						b1 = line1.getY1() - (line1.getX1() * m1);
						point = new Point((int)((p3.getY() - b1) / m1), (int)p3.getY());
					}
					else {
						m1 = (line1.getY2() - line1.getY1()) / (line1.getX2() - line1.getX1());
						m2 = (line2.getY2() - line2.getY1()) / (line2.getX2() - line2.getX1());
						b1 = line1.getY1() - (line1.getX1() * m1);
						b2 = line2.getY1() - (line2.getX1() * m2);
						// Two lines y = m1 x + b1 and y = m2 x + b2 meet where x = (b2 - b1) / (m1
						// - m2); for slopes 1 and -1 with offsets 0 and 10 that is x = 5, y = 5.
						x = (b2 - b1) / (m1 - m2);
						y = m1 * x + b1;
						point = new Point((int)x, (int)y);
					}
					// skip to j
					i = j; 
					resultPoints.add(point);
				}
			}
			resultPoints.add(points.get(i));
		}

		// The last two points and the first point are always appended, so the result ends closed.
		resultPoints.add(points.get(points.size() - 2));
		resultPoints.add(points.get(points.size() - 1));
		resultPoints.addLast(points.get(0));
		
		return CutPath.createPath(resultPoints);
	}	

	/**
	 * Returns a new CutLayer (based upon the previous one) that contains all visible CutPaths.
	 * @param cl The layer from which to create a visible layer.
	 * @return The new layer containing all visible CutPaths.
	 */
	public static CutLayer getVisible(ICutLayer cl) { 
		CutLayer outCl = new CutLayer(cl.getName());
		outCl.setCutLayerSettingName(cl.getCutLayerSettingName());
		for (ICutPath p : cl.getVisiblePaths()) {
			outCl.addPath(p);
		}
		return outCl;
	}

	/**
	 * Returns a new CutFile that contains the visible layers of the original and has each of these layers
	 * only contain visible CutPaths.
	 * @param cf The cutFile to return all visible layers and paths.
	 * @return A new CutFile with all visible layers and paths.
	 */
	public static ICutFile getVisible(ICutFile cf) {
		CutFile outCf = new CutFile(cf);
		outCf.removeAllLayers();
		for (ICutLayer cl : cf.getLayers()) {
			if (cl.isVisible()) {
				outCf.addLayer(getVisible(cl));
			}
		}
		return outCf;
	}

	/**
	 * Bows the shapes in the given file using the media width and bowing settings of the file
	 * @param cf The CutFile to bow.
	 * @return The new CutFile with bowed shapes (and reg marks).
	 */
	public static ICutFile bowShapes(ICutFile cf) {
		if (cf == null) {
			return null;
		}

		int mediaWidth = (int)cf.getMediaWidth();
		int startY = (int)cf.getBowingStart();
		int amount = (int)cf.getBowingAmount();
		// Long line segments are split into pieces 254 units apart in x so the bow follows a curve
		// instead of a straight chord.
		int step = 254;
		CutFile outCF = new CutFile(cf);
		
		// bow the reg marks
		for (ICutRegMark rm : outCF.getRegistrationMarks()) {
			double x = rm.getX();
			double y = rm.getY();
			if (y > startY) {
				y = bowY_sine(x, y, mediaWidth, amount);
			}
			rm.setLocation(x, y);
		}
		
		// bow the layers
		for (ICutLayer cl : outCF.getLayers()) {
			Collection<ICutPath> layerPaths = cl.getPaths();
			if (null == layerPaths || layerPaths.size() == 0) {
				continue;
			}

			// for each shape in the layer, create a new bowed shape and
			// store it in the path
			for (ICutPath p : layerPaths) {
				Shape origShape = p.createShape();
				Shape bowedShape = bowShape(origShape, mediaWidth, startY, amount, step); 
				p.setShape(bowedShape);
			}
		}
		return outCF;
	}

	/**
	 * This method will take a generic graphical shape and bow it based on the 
	 * parameter settings.  The shape is flattened into line segments and the vertical
	 * coordinates of all points below the bowing start are shifted based on the amount
	 * of bowing and mediaWidth.  Line segments longer than the step in x direction are
	 * split into points that are step apart.
	 *
	 * @param shape - The shape to bow
	 * @param mediaWidth - The media width
	 * @param bowingStart - The y coordinate below which points are bowed
	 * @param bowingAmount - The amount of bowing to apply
	 * @param step - The distance in x direction between the points inserted into long segments
	 * @return The bowed shape
	 */
	public static Shape bowShape(Shape shape, int mediaWidth, int bowingStart, int bowingAmount, int step) {
		double[] pts = new double[6];
		LinkedList<PathPoint> bsPts = new LinkedList<>();
		double tX = 0, tY = 0;
		
		// The flatness of 1.5 turns every curve into line segments, so only move, line and close
		// segments are handled below.
		PathIterator pi = shape.getPathIterator(null, 1.5);
		while(!pi.isDone()) {
			int type = pi.currentSegment(pts);
			
			if(type == PathIterator.SEG_MOVETO) { 
				// add the very first point to the new bowshapes
				tX = pts[0];
				tY = pts[1];
				if (pts[1] > bowingStart) {
					pts[1] = bowY_sine(pts[0], pts[1], mediaWidth, bowingAmount);
				}
				bsPts.add(new PathPoint(type, pts));
			} else if (type == PathIterator.SEG_LINETO) {
				double x = pts[0];
				double y = pts[1];
				// Inserted points lie on the straight original segment before bowing, using its
				// slope; a segment shorter than the step in x gets no extra points.
				if (Math.abs(x - tX) > step) {
					double slope = (tY - y) / (tX - x);
					int stepCount = 1;
					if (tX < x) {
						double x3 = tX + step;
						while (x3 < x) {
							double y3 = tY + (slope * stepCount * step);
							// adjust the y coordinate only if it exceeds the lock point
							if (y3 > bowingStart) {
								y3 = bowY_sine(x3, y3, mediaWidth, bowingAmount);
							}
							double[] pts2 = new double[6]; 
							pts2[0] = x3; pts2[1] = y3;
							bsPts.add(new PathPoint(type, pts2));
							x3 += step;
							stepCount++;
						}
					} else {
						double x3 = tX - step;
						while (x3 > x) {
							double y3 = tY - (slope * stepCount * step);
							// adjust the y coordinate only if it exceeds the lock point
							if (y3 > bowingStart) {
								y3 = bowY_sine(x3, y3, mediaWidth, bowingAmount);
							}
							double[] pts2 = new double[6]; 
							pts2[0] = x3; pts2[1] = y3;
							bsPts.add(new PathPoint(type, pts2));
							x3 -= step;
							stepCount++;
						}
					}
				}
				// The previous point is saved before bowing so the next segment is split along the
				// unbowed line.
				tX = x;
				tY = y;
				// adjust the y coordinate only if it exceeds the lock point
				if (pts[1] > bowingStart) {
					pts[1] = bowY_sine(pts[0], pts[1], mediaWidth, bowingAmount);
				}
				bsPts.add(new PathPoint(type, pts));
			} else if (type == PathIterator.SEG_CLOSE) {
				// keep the close marker
				bsPts.add(new PathPoint(type, pts));
			}
			pi.next();
		}
		
		// now draw the adjusted points into a GeneralPath object
		GeneralPath shapePath = new GeneralPath();
		for (PathPoint spt : bsPts) {
			double[] p = spt.getPoints();
			if (spt.getType() == PathIterator.SEG_MOVETO) {
				shapePath.moveTo(p[0], p[1]);
			} else if (spt.getType() == PathIterator.SEG_LINETO) {
				shapePath.lineTo(p[0], p[1]);
			} else if (spt.getType() == PathIterator.SEG_CLOSE) {
				shapePath.closePath();
			}
		}
		
		return shapePath;
	}
	
	/**
	 * Returns a new value for y based on the x based on the given parameters bowing
	 * the point using half a sine wave.  Assuming the left of the media is passed in as 
	 * x == 0, the bowing will cause the middle of the material to rise by the amount given.
	 * (That is it will get closer to the top of the material, where smaller y values are.
	 * @param x The x coordinate of the point to bow.
	 * @param y The y coordinate of the point to bow.
	 * @param mediaWidth The width of the material (making sure x and y are in the same scale (e.g. microns).
	 * @param amount The amount (in microns) about which the bow should occur.
	 * @return The bowed y coordinate.
	 */
	public static double bowY_sine(double x, double y, int mediaWidth, int amount) {
		// Points right of the media width are left as they are; at x equal to the width the sine
		// is zero, so the bow fades out at both edges.
		if (x > mediaWidth) {
			return y;
		}
		// The shift is amount times sin(pi x / width); with width 1000 and amount 50, x = 500
		// moves y up by 50 and x = 250 by about 35.
		double newY = y - (amount * Math.sin(Math.PI * x / mediaWidth));
		return newY;
	}

	/**
	 * Returns a new value for y based on the x based on the given parameters bowing
	 * the point using a parabolic equation.  Assuming the left of the media is passed in as 
	 * x == 0, the bowing will cause the middle of the material to rise by the amount given.
	 * (That is it will get closer to the top of the material, where smaller y values are.
	 * @param x The x coordinate of the point to bow.
	 * @param y The y coordinate of the point to bow.
	 * @param mediaWidth The width of the material (making sure x and y are in the same scale (e.g. microns).
	 * @param amount The amount (in microns) about which the bow should occur.
	 * @return The bowed y coordinate.
	 */
	public static double bowY_parabolic(double x, double y, int mediaWidth, int amount) {
		if (x > mediaWidth || x <= 0) {
			return y;
		}
		// This parabola is zero at both edges and reaches amount at the middle; with width 1000
		// and amount 40, x = 500 gives 40 and x = 250 gives 30.
		double newY = y - ((amount * (-4 * x * x / ((double) mediaWidth * mediaWidth)) + (4 * amount * x / mediaWidth)));
		return newY;
	}

/**
	 * Debug window that draws a cut file with highlighted points and lines and lets the
	 * path routines be stepped through.
	 */
public static class CutPathPointHighlighter extends JFrame
{
	private static final long serialVersionUID = -6679508105676129551L;
	
	HighlighterPanel hlPanel;
	
	public CutPathPointHighlighter(ICutFile cutFile) {
		super();
		JPanel contentPane = new JPanel(new BorderLayout());
		hlPanel = new HighlighterPanel(cutFile);
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

		final JSpinner startSizeSpinner = new JSpinner(new SpinnerNumberModel(4, 1, 20, 1));
		startSizeSpinner.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent ce) {
				hlPanel.setOvalDiameter((Integer)startSizeSpinner.getValue());
			}
		});
		topPanel.add(new JLabel("Point Diameter"), BorderLayout.NORTH);
		topPanel.add(startSizeSpinner, BorderLayout.NORTH);
		
		final JSpinner zoomSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 5, 0.05));
		zoomSpinner.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent ce) {
				hlPanel.setZoom(((SpinnerNumberModel)zoomSpinner.getModel()).getNumber().doubleValue());
			}
		});
		JLabel zoomLabel = new JLabel("Zoom");
		topPanel.add(Box.createHorizontalStrut(20));
		topPanel.add(zoomSpinner);
		topPanel.add(zoomLabel);
		contentPane.add(topPanel, BorderLayout.NORTH);

		JScrollPane sp = new JScrollPane();
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setOpaque(true);
		sp.setBackground(Color.WHITE);
		sp.setViewportView(hlPanel);

		JButton nextButton = new JButton("Step");
		nextButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nextOK = true;
			}
		});

		contentPane.add(sp, BorderLayout.CENTER);
		contentPane.add(nextButton, BorderLayout.SOUTH);
		setContentPane(contentPane);

		
		setSize(900,900);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public void setOvalPoints(Collection<Point> pts) 
	{
		hlPanel.setOvalPoints(pts);
	}
	
	public void setPoints(Collection<Point> pts) 
	{
		hlPanel.setPoints(pts);
	}
	
	public void setHighlightedLines(LinkedList<Color> colors, LinkedList<Line2D> lines) {
		hlPanel.setHighlightedLines(colors, lines);
	}

	static class HighlighterPanel extends JPanel
	{
		private static final long serialVersionUID = -4107892469665062548L;
		private ICutFile cf;
		private Collection<Point> ovalPoints, points;
		private double zoom = 1;
		private int ovalDiameter = 40;
		private LinkedList<Color> lineColors;
		private LinkedList<Line2D> lines;
		
		public HighlighterPanel(ICutFile cf)
		{
			this.cf = cf;
			this.setOpaque(false);
			this.setPreferredSize(new Dimension(3000, 3000));
			this.setMinimumSize(new Dimension(3000, 3000));
			this.setMaximumSize(new Dimension(3000, 3000));
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (cf == null) {
				return;
			}
			Graphics2D g2d = (Graphics2D)g;
			Color old = g2d.getColor();

			AffineTransform old_at = g2d.getTransform();
			AffineTransform new_at = new AffineTransform(old_at);
			Resolution r = Resolution.getScreenResolution();
			// Coordinates are treated as 2540 units per inch, so dividing the screen dots per inch
			// by 2540 and multiplying by zoom gives pixels per unit.
			new_at.scale((r.getResX()/2540.0*zoom), (r.getResY()/2540.0*zoom));
			g2d.setTransform(new_at);
			g2d.setColor(Color.BLUE);
			Shape s;
			for (ICutShape cs : cf.getShapes()) {
				s = cs.getShape();
				g2d.draw(s);
			}
			if (points != null && points.size() > 1) {
				g2d.setColor(Color.GREEN);
				Iterator<Point> it = points.iterator();
				Point lastPoint = it.next();
				while (it.hasNext()) {
					Point p = it.next();
					g2d.drawLine(lastPoint.x, lastPoint.y, p.x, p.y);
					lastPoint = p;
				}
			}

			if (ovalPoints != null && !ovalPoints.isEmpty()) {
				Point[] ovalPointsArray = new Point[ovalPoints.size()];
				ovalPoints.toArray(ovalPointsArray);

				g2d.setColor(Color.RED);
				// Exactly four oval points are expected; fewer than four throws an index exception
				// and more are ignored.
				g2d.fillOval(ovalPointsArray[0].x-(ovalDiameter>>1), ovalPointsArray[0].y-(ovalDiameter>>1), ovalDiameter, ovalDiameter);
				g2d.setColor(Color.MAGENTA);
				g2d.fillOval(ovalPointsArray[1].x-(ovalDiameter>>1), ovalPointsArray[1].y-(ovalDiameter>>1), ovalDiameter, ovalDiameter);
				g2d.setColor(Color.ORANGE);
				g2d.fillOval(ovalPointsArray[2].x-(ovalDiameter>>1), ovalPointsArray[2].y-(ovalDiameter>>1), ovalDiameter, ovalDiameter);
				g2d.setColor(Color.PINK);
				g2d.fillOval(ovalPointsArray[3].x-(ovalDiameter>>1), ovalPointsArray[3].y-(ovalDiameter>>1), ovalDiameter, ovalDiameter);
			}
					
			if (lineColors != null && lines != null && !lineColors.isEmpty() && !lines.isEmpty()) {
				Iterator<Color> colorIt = lineColors.iterator();
				Iterator<Line2D> lineIt = lines.iterator();
				// Line colours are taken in step with the lines, which is why the sizes must
				// match.
				for (Line2D l; lineIt.hasNext();) {
					g2d.setColor(colorIt.next());
					l = lineIt.next();
					g2d.draw(l);
				}
			}
			g2d.setTransform(old_at);
			g2d.setColor(old);
		}
		
		public void setPoints(Collection<Point> pts) 
		{
			// The points are copied so later changes to the caller's collection do not show up
			// while painting.
			this.points = new ArrayList<Point>(pts);
		}

		public void setZoom(double zoom) {
			this.zoom = zoom;
			this.repaint();
		}
		
		public void setOvalPoints(Collection<Point> ovalPoints) 
		{
			this.ovalPoints = ovalPoints;
		}
		
		public void setOvalDiameter(int newDiameter) {
			// The spinner value is multiplied by ten because the panel draws in file units, so the
			// default of 4 gives a diameter of 40.
			this.ovalDiameter = newDiameter*10;
			this.repaint();
		}
		
		public void setHighlightedLines(LinkedList<Color> cl, LinkedList<Line2D> l) {
			// Colours and lines are paired one to one, so lists of different size are ignored and
			// the old lines stay.
			if (l.size() != cl.size()) {
				// don't do anything
				return;
			}
			lineColors = cl;
			lines = l;
		}
	}

}
}

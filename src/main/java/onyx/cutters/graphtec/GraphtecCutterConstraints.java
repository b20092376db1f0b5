/*
 * Places Graphtec registration marks around a cut area. The eight mark shapes are shared static
 * objects, and getRipables returns all eight of them. getMarks places the four corner marks plus
 * left and right side-mark pairs spaced down the height. Every margin passed to the superclass is
 * one inch converted by UnitConvert.inches2mm.
 */
package onyx.cutters.graphtec;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.cutfile.ICutFile;
import onyx.cutter.CutterConstraints;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.UnitConvert;

/**
 * This class encapsulates constraints of the Graphtec cutter
 */
public class GraphtecCutterConstraints extends RipableCutterConstraints {
    /**
     * Mark sizes derive from this constant. Corner marks get _1Inch/10 = 2880 for both sizes, top
     * and bottom marks 5760 by 2880, and left and right marks 2880 by 5760.
     */
    private static final int _1Inch = 28800;
    private static final GraphtecRegistrationMark topLeftMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.TOP_LEFT,_1Inch/10,_1Inch/10);
    private static final GraphtecRegistrationMark topRightMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.TOP_RIGHT,_1Inch/10,_1Inch/10);
    private static final GraphtecRegistrationMark bottomLeftMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.BOTTOM_LEFT,_1Inch/10,_1Inch/10);
    private static final GraphtecRegistrationMark bottomRightMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.BOTTOM_RIGHT,_1Inch/10,_1Inch/10);
    private static final GraphtecRegistrationMark topMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.TOP,_1Inch/5,_1Inch/10);
    private static final GraphtecRegistrationMark rightMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.RIGHT,_1Inch/10,_1Inch/5);
    private static final GraphtecRegistrationMark bottomMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.BOTTOM,_1Inch/5,_1Inch/10);
    private static final GraphtecRegistrationMark leftMark = new GraphtecRegistrationMark(GraphtecRegistrationMark.Type.LEFT,_1Inch/10,_1Inch/5);
    
    private static final int margin = UnitConvert.inches2mm(1);
    public GraphtecCutterConstraints(){
        super(margin,margin,margin,margin,margin,margin,margin,margin);
    }
    
    @Override
    public Collection<IRipable> getRipables() {
        List<IRipable> ripables = new LinkedList<IRipable>();
        ripables.add(topLeftMark);
        ripables.add(topRightMark);
        ripables.add(bottomLeftMark);
        ripables.add(bottomRightMark);
        ripables.add(topMark);
        ripables.add(rightMark);
        ripables.add(leftMark);
        ripables.add(bottomMark);
        return ripables;
    }

    @Override
    public Collection<CutterMarkToPlace> getMarks(Rectangle dimensions, Rectangle totalSize, ICutFile file) {
    	
    	// The start is pushed out by margin to the left and above, while the end coordinates are
    	// the bare area edges.
    	double xStart = dimensions.x - margin;
    	double yStart = dimensions.y - margin;
    	
    	int xEnd = dimensions.x + dimensions.width;
    	int yEnd = dimensions.y + dimensions.height;
    	
    	ErrorLog.getInstance().logInfo("maxX = " + xEnd + ", maxY = " + yEnd);
    	
        List<CutterMarkToPlace> marks = new LinkedList<CutterMarkToPlace>();
        
        // Left-side marks sit 500 units beyond the margin on the left, and right-side marks 500
        // units past the right edge.
        int xOffset = 500;
        
        // One side-mark pair per full 50000 units of padded height, spaced evenly by offsetVal.
        // offsetVal uses integer division before widening, so 100000/3 gives 33333.0. For a padded
        // height of 120000, markCount is 2 and offsetVal is 40000.
        int markCount = (int)((dimensions.height + margin*2)/50000.0);
        
        double offsetVal = (dimensions.height + margin*2) / (markCount + 1);
        
        marks.add(new CutterMarkToPlace(topLeftMark,dimensions.x - margin-xOffset, dimensions.y - margin));
        marks.add(new CutterMarkToPlace(topRightMark,dimensions.x + dimensions.width + xOffset, dimensions.y - margin));
        // The loop stops half a step before yEnd, so no pair lands on the bottom corners. Below a
        // padded height of 50000, markCount is 0, offsetVal spans the whole padded height and the
        // first i already passes the limit, so no side marks are placed.
        for(double i = yStart + offsetVal; i <= yEnd - offsetVal/2.0; i += offsetVal)
        {
        	// Side marks are raised by margin from i.
        	Point leftFarm = new Point((int)xStart - xOffset, (int)i - margin);
        	marks.add(new CutterMarkToPlace(leftMark, leftFarm));
        	ErrorLog.getInstance().logInfo("Added mark at " + leftFarm.x + "," + leftFarm.y);

            Point rightFarm = new Point(xEnd + xOffset, (int)i - margin);
            marks.add(new CutterMarkToPlace(rightMark, rightFarm));
            ErrorLog.getInstance().logInfo("Added mark at " + rightFarm.x + "," + rightFarm.y);
        }
        
        // The bottom corners sit on the bare bottom edge with no margin added, and use the same
        // horizontal offsets as the top corners.
        marks.add(new CutterMarkToPlace(bottomLeftMark,dimensions.x - margin-xOffset, dimensions.y + dimensions.height));
        marks.add(new CutterMarkToPlace(bottomRightMark,dimensions.x + dimensions.width + xOffset,dimensions.y + dimensions.height));
        
        return marks;
    }
}

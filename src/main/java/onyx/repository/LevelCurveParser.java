package onyx.repository;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Curve;
import onyx.printer.LevelCurve;

/**
 * Parses node structure of a collection of LevelCurve objects.
 */
public abstract class LevelCurveParser {

    public static final String TAG_LVLCURVES = "LvlCurves";
    public static final String TAG_INK = "Ink";
    public static final String TAG_CURVE = "Curve";
    public static final String TAG_POINT = "Point";
    public static final String TAG_X = "x";
    public static final String TAG_Y = "y";

    /**
     * Load a collection of LevelCurve elements from a NamedNode.
     * 
     * <p>
     * The children of the node are the <code>Ink</code> nodes, each holding
     * its <code>Curve</code> nodes.
     * </p>
     * 
     * @param node
     *            data structure containing the load information
     * @return a collection of LevelCurve objects, or null if the node is null
     * 
     * @see #TAG_LVLCURVES
     * @see LevelCurve
     */
    public static Collection<LevelCurve> load(NamedNode node) {
        if (node == null)
            return null;

        // Get the list of Ink nodes
        Collection<NamedNode> nodes = node.getChildren();
        // The result holds one LevelCurve per Ink child that has a name and at least one child; an
        // empty node gives an empty list, not null.
        Collection<LevelCurve> curves = new ArrayList<LevelCurve>();
        for (NamedNode node2 : nodes) {
            String name = node2.getAttribute("value");
            // Ink nodes without a non-empty "value" attribute are skipped, so the result can be
            // shorter than the child list.
            if (name == null || name.length() == 0)
                continue;
            LevelCurve curve = new LevelCurve(name);
            Collection<NamedNode> curveNodes = node2.getChildren();
            // An Ink with no Curve children is dropped entirely rather than kept as an empty
            // LevelCurve.
            if (curveNodes == null || curveNodes.size() == 0)
                continue;
            // Now load the Curves
            int len = curveNodes.size();
            // Curves are looked up by name "Curve0", "Curve1", ... up to the child count, so with
            // three children only Curve0 to Curve2 are tried and any child named otherwise is
            // never read.
            for (int i = 0; i < len; i++) {
                // A missing index is skipped and its slot in the LevelCurve is left unset.
                NamedNode node3 = node2.getChild(TAG_CURVE + i);
                if (node3 == null)
                    continue;
                // Curves that CurveParser rejects are skipped but keep their index, so later
                // curves do not shift down.
                Curve curve2 = CurveParser.load(node3);
                if (curve2 != null)
                    curve.addCurve(i, curve2);
            }

            curves.add(curve);
        }
        
        return curves;
    }

    /**
     * Save a list of <code>LevelCurve</code> objects in a
     * <code>NamedNode</code>.
     * 
     * @param levels
     *            collection of <code>LevelCurve</code> objects
     * @param node
     *            node to save <code>LevelCurve</code> objects
     */
    public static void save(Collection<LevelCurve> levels, NamedNode node) {
        // Nothing is written for an empty collection, so no LvlCurves node appears and load later
        // sees no children.
        if (levels == null || levels.size() == 0 || node == null)
            return;

        NamedNode levelsChild = node.createNamedNode(TAG_LVLCURVES);
        
        int j = 0;
        // The counter j advances with the iterator, giving Ink0, Ink1, ... in iteration order.
        for (Iterator<LevelCurve> i = levels.iterator(); i.hasNext(); j++) {
            LevelCurve level = i.next();
            // "Ink0", "Ink1"
            NamedNode thisLevel = levelsChild.createNamedNode(TAG_INK + j);
            thisLevel.setAttribute("value", level.getName());
            
            // Write Each LevelCurve
            Collection<Curve> curves = level.getCurves();
            int m = 0;
            for (Iterator<Curve> k = curves.iterator(); k.hasNext(); m++) {
                Curve curve = k.next();
                // Each curve of this ink is named by its position: "Curve0", "Curve1", ... A null
                // slot is kept as an empty node, which load skips but counts, so the curves after
                // it are read back at their own index.
                NamedNode curveNode = thisLevel.createNamedNode(TAG_CURVE + m);
                if (curve == null) {
                    curveNode.addTo(thisLevel);
                    continue;
                }
                // Now write the Curve
                Vector pointList = curve.getPoints();
                int len = pointList.size();
                int n = 0;
                for (int l = 0; l < len; l++) {
                    // Points must be Point2D.Double; any other element type throws
                    // ClassCastException.
                    Point2D.Double p = (Point2D.Double) pointList.get(l);
                    if (p == null)
                        continue;
                    // Point names are numbered without gaps, skipping null points, so
                    // CurveParser.load, which runs up to the child count, reads every point back.
                    NamedNode point = curveNode.createNamedNode(TAG_POINT + n++);
                    // Coordinates go through standardizeFloat so the stored text has one
                    // consistent number format.
                    point.setAttribute(TAG_X, DefaultParser.standardizeFloat(String.valueOf(p.x)));
                    point.setAttribute(TAG_Y, DefaultParser.standardizeFloat(String.valueOf(p.y)));
                    // Each child is attached only after its own contents are filled, and the
                    // LvlCurves node joins the parent last.
                    point.addTo(curveNode);
                }
                curveNode.addTo(thisLevel);
            }
            thisLevel.addTo(levelsChild);
        }
        levelsChild.addTo(node);
    }

}

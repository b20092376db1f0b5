package onyx.repository;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Curve;

/**
 * Class for loading <code>Curve</code> information from / storing it to DOM
 * trees.
 */
public abstract class CurveParser
{
	/* Node IDs */
	public final static String TAG_POINT = "Point";
	public final static String TAG_X = "x";
	public final static String TAG_Y = "y";

	/**
	 * Tries to load a <code>Curve</code> object from the submitted DOM tree.
	 * 
	 * @param node
	 *            DOM root node
	 * @return loaded <code>Curve</code> or <i>null</i>
	 */
	public static Curve load(NamedNode node)
	{
		// A null node throws here, unlike in the other parsers.
		Collection<NamedNode> c = node.getChildren();

		if (c == null || c.size() == 0)
			return null;

		Curve curve = new Curve();
		int size = c.size();
		double x, y;
		String value;

		NamedNode node_tmp;

		// Point children must be named Point0 up to Point(n-1), where n is the child count. A
		// point whose x or y is missing is skipped, but its index is still passed to addPoint.
		for (int i = 0; i < size; i++)
		{
			if ((node_tmp = node.getChild(TAG_POINT + i)) != null
					&& ((value = node_tmp.getAttribute(TAG_X)) != null && value.length() != 0))
			{
				x = DefaultParser.parseDouble(value);
				if ((value = node_tmp.getAttribute(TAG_Y)) != null
						&& value.length() != 0)
				{
					y = DefaultParser.parseDouble(value);
					curve.addPoint(i, new Point2D.Double(x, y));
				}
			}
		}

		return curve;
	}

	/**
	 * Stores the submitted <code>Curve</code> object into the submitted DOM
	 * tree. If the <code>Curve</code> object doesn't provide any data,
	 * <code>node</code> won't be manipulated.
	 * 
	 * @param name
	 *            node name
	 * @param curve
	 *            <code>Curve</code> instance to draw data from
	 * @param node
	 *            DOM node to fill out with data
	 */
	public static void save(String name, Curve curve, NamedNode node)
	{
		if (name == null || curve == null || node == null)
			return;

		NamedNode node_tmp;
		// Sub-node names are numbered without gaps, skipping null entries, so the load loop,
		// which runs up to the child count, reads every stored point back.
		node_tmp = node.createNamedNode(name);
		Point2D.Double point;
		int n = 0;

		// get points
		Vector<Point2D.Double> v = curve.getPoints();

		for (int i = 0; i < v.size(); i++)
		{
			if ((point = v.get(i)) != null)
			{
				NamedNode node_point = node_tmp.createNamedNode(TAG_POINT + n++);
				// Coordinates pass through standardizeFloat before being written, so the stored
				// text is in the form DefaultParser reads back.
				node_point.setAttribute(TAG_X, DefaultParser.standardizeFloat(String.valueOf(point.x)));
				node_point.setAttribute(TAG_Y, DefaultParser.standardizeFloat(String.valueOf(point.y)));
				node_point.addTo(node_tmp);
			}
		}
		node_tmp.addTo(node);
	}
}

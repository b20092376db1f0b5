/*
 * Converts a VarDotCurve to and from a NamedNode tree made of an optional Coverage curve and three
 * transition lists under "Lo", "Mid" and "Hi". load returns null if any of the three list nodes is
 * missing and names the curve after its node. save uses the curve's name as the node tag, so a
 * saved curve loads back under the same name.
 */
package onyx.repository;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.printer.Curve;
import onyx.printer.VarDotCurve;

public abstract class VarDotCurveParser {

	public static final String TAG_LOW = "Lo";
	public static final String TAG_MID = "Mid";
	public static final String TAG_HIGH = "Hi";

	public static final String TAG_COVERAGE = "Coverage";
	public static final String TAG_TRANSITION = "Transition";
	public static final String TAG_POINT = "Point";
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void getTransitions(Vector<Curve> transitions, NamedNode node)
	{
		if (transitions == null || node == null)
			return;
		// Every child is read as a Curve whatever its tag; children that CurveParser cannot load
		// are left out.
		for (Iterator<NamedNode> it=((Collection<NamedNode>) (Collection) node.getChildren()).iterator(); it.hasNext(); )
		{
			NamedNode transitionNode = it.next();
			Curve transition = CurveParser.load(transitionNode);
			if (transition != null) 
				transitions.add(transition);
		}
	}
	
	public static VarDotCurve load(NamedNode node)
	{
		if (node == null)
			return null;
		
		// Get the coverage
		NamedNode child = node.getChild(TAG_COVERAGE);
		// Coverage is optional here and may stay null, whereas the channel parser requires it.
		Curve coverage = null;
		if (child != null)
			coverage = CurveParser.load(child);
		
		// Load the low transitions
		Vector<Curve> low = new Vector<Curve>();
		child = node.getChild(TAG_LOW);
		if (child == null)
			return null;
		getTransitions(low, child);
		
		// Load the mid transitions
		Vector<Curve> mid = new Vector<Curve>();
		child = node.getChild(TAG_MID);
		if (child == null)
			return null;
		getTransitions(mid, child);
		
		
		// Load the high transitions
		Vector<Curve> high = new Vector<Curve>();
		child = node.getChild(TAG_HIGH);
		if (child == null)
			return null;
		getTransitions(high, child);
		
		VarDotCurve curve = new VarDotCurve(node.getName());
		curve.setCoverage(coverage);
		curve.setLow(low);
		curve.setMid(mid);
		curve.setHigh(high);
		
		return curve;
	}

	/**
	 * The counter i restarts at 0 for each list, so each of Lo, Mid and Hi numbers its children
	 * from "Transition0". An empty list still produces its empty tag node, which load needs to
	 * succeed.
	 */
	public static void save(VarDotCurve curve, NamedNode parent)
	{
		if (curve == null || parent == null)
			return;
			
		// Create the node
		NamedNode node = parent.createNamedNode(curve.getName());
		
		// Set the coverage
		Curve coverage = curve.getCoverage();
		if (coverage != null)
			CurveParser.save(TAG_COVERAGE, coverage, node);
		
		// Save the low transitions
		int i;
		Vector<Curve> low = curve.getLow();
		NamedNode child = node.createNamedNode(TAG_LOW);
		for (i=0; i<low.size(); i++) 
		{
			Curve transition = low.get(i);
			CurveParser.save(TAG_TRANSITION+i, transition, child);
		}
		child.addTo(node);
		
		
		// Save the mid transitions
		Vector<Curve> mid = curve.getMid();
		child = node.createNamedNode(TAG_MID);
		for (i=0; i<mid.size(); i++) 
		{
			Curve transition = mid.get(i);
			CurveParser.save(TAG_TRANSITION+i, transition, child);
		}
		child.addTo(node);
		
		// Save the high transitions
		Vector<Curve> high = curve.getHigh();
		child = node.createNamedNode(TAG_HIGH);
		for (i=0; i<high.size(); i++) 
		{
			Curve transition = high.get(i);
			CurveParser.save(TAG_TRANSITION+i, transition, child);
		}
		child.addTo(node);
		
		node.addTo(parent);
	} 
}

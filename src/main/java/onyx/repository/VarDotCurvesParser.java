/*
 * Holds the three curves "SingleCurve", "FirstCurve" and "NextCurve". load reads each from its
 * child node through VarDotCurveParser and returns null as soon as one is missing or fails. save
 * writes each curve back under the curve's own name.
 */
package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.printer.VarDotCurve;
import onyx.printer.VarDotCurves;

public abstract class VarDotCurvesParser {
	public static final String TAG_SINGLECURVE = "SingleCurve";
	public static final String TAG_FIRSTCURVE = "FirstCurve";
	public static final String TAG_NEXTCURVE = "NextCurve";
	
	
	public static VarDotCurves load(NamedNode node)
	{
		if (node == null)
			return null;
		
		// Get single curve (required)
		NamedNode singleNode = node.getChild(TAG_SINGLECURVE);
		if (singleNode == null)
			return null;
		VarDotCurve singleCurve = VarDotCurveParser.load(singleNode);
		if (singleCurve == null)
			return null;
		
		// Get the first curve (required)
		NamedNode firstNode = node.getChild(TAG_FIRSTCURVE);
		if (firstNode == null)
			return null;
		VarDotCurve firstCurve = VarDotCurveParser.load(firstNode);
		if (firstCurve == null)
			return null;
		
		// Get the next curve (required)
		NamedNode nextNode = node.getChild(TAG_NEXTCURVE);
		if (nextNode == null)
			return null;
		VarDotCurve nextCurve = VarDotCurveParser.load(nextNode);
		if (nextCurve == null)
			return null;
		
		return new VarDotCurves(singleCurve, firstCurve, nextCurve);
	}

	/**
	 * Each curve is written under its own name, not under these tag constants. A curve that came
	 * from load carries its node's tag as its name, e.g. SingleCurve, so such curves are saved
	 * where load looks for them.
	 */
	public static void save(VarDotCurves curves, NamedNode parent)
	{
		if (curves == null || parent == null)
			return;
			
		VarDotCurveParser.save(curves.getSingleCurve(), parent);
		VarDotCurveParser.save(curves.getFirstCurve(), parent);
		VarDotCurveParser.save(curves.getNextCurve(), parent);
	} 
}

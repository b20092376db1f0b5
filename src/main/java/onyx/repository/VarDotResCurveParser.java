package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotResCurve;

/**
 * Reads and writes the variable dot curves of one resolution: a "ResCurve<i>" node whose "Res"
 * attribute names the resolution and whose children are the curves.
 */
public abstract class VarDotResCurveParser {

	public static final String TAG_RESCURVE = "ResCurve";
	public static final String TAG_RES = "Res";

	/**
	 * @return the curves of the resolution, null when the node holds none
	 */
	public static VarDotResCurve load(NamedNode node) {
		if (node == null)
			return null;
		String res = node.getAttribute(TAG_RES);
		if (res == null)
			return null;
		VarDotCurves curves = VarDotCurvesParser.load(node);
		if (curves == null)
			return null;
		return new VarDotResCurve(res, curves);
	}

	/**
	 * Adds the node of the index-th resolution curve to the parent.
	 */
	public static void save(VarDotResCurve resCurve, int index, NamedNode parent) {
		if (resCurve == null || parent == null)
			return;
		NamedNode node = parent.createNamedNode(TAG_RESCURVE + index);
		node.setAttribute(TAG_RES, resCurve.getRes());
		VarDotCurvesParser.save(resCurve.getVarDotCurves(), node);
		node.addTo(parent);
	}
}

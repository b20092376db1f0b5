package onyx.core.cutter;

import java.util.Collection;

import onyx.core.process.IRipable;
import onyx.cutter.CutterConstraints;

/**
 * Constraints of a cutter whose registration marks are images that have to be ripped before they
 * are printed with the job.
 */
public abstract class RipableCutterConstraints extends CutterConstraints {

	protected RipableCutterConstraints(int topMargin, int bottomMargin, int leftMargin, int rightMargin, int topGutter, int bottomGutter, int leftGutter, int rightGutter) {
		super(topMargin, bottomMargin, leftMargin, rightMargin, topGutter, bottomGutter, leftGutter, rightGutter);
	}

	/**
	 * @return the marks of the cutter that have to be ripped
	 */
	public abstract Collection<IRipable> getRipables();
}

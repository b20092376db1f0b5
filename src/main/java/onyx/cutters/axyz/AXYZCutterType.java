/*
 * Describes the AXYZ cutter type: it reports fixed identifying strings, creates constraint objects
 * for it, and builds AXYZCutter instances tied to this type.
 */
package onyx.cutters.axyz;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class AXYZCutterType extends AbstractCutterType {
	
	//////////////////////////////////////////
	// ========== Constructors ===============
	//////////////////////////////////////////
	
	public AXYZCutterType() {
		super("AXYZ");
	}
	
	
	
	//////////////////////////////////////////
	// ========== Public Methods =============
	//////////////////////////////////////////
	
	public String getModelName() {
		return "AXYZ";
	}

	public String getPShopID() {
		return "AXYZ Cutter";
	}

	/**
	 * The userID argument is not used; each call returns a new AXYZCutterConstraints.
	 */
	public CutterConstraints createCutterConstraints(final String userID) {
		return new AXYZCutterConstraints();
	}
	
	
	
	//////////////////////////////////////////
	// =========== Protected Methods ============
	//////////////////////////////////////////
	
	protected ICutter createNewCutter(String cutterID, File capabilitiesFile) {
		// Passing this links each new cutter back to the type that created it.
		return new AXYZCutter(cutterID, capabilitiesFile, this);
	}
}

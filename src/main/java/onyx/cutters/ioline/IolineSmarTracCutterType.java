/*
 * Registers the Ioline SmarTrac model under the type id IOLINE and supplies its display name,
 * identifier string, constraints and new IolineCutter instances.
 */
package onyx.cutters.ioline;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class IolineSmarTracCutterType extends AbstractCutterType {

	public IolineSmarTracCutterType() {
		super("IOLINE");
	}
	
	public String getModelName() {
		return IolineCutter.getString("ioline_smartrac_cutter_name");
	}

	/**
	 * Returns fresh constraints on each call; the cutter name is not used.
	 */
	public CutterConstraints createCutterConstraints(String cutterName) {
		return new IolineCutterConstraints();
	}

	public String getPShopID() {
		return "Ioline Cutter";
	}

	@Override
	protected ICutter createNewCutter(String name, File location) {
		return new IolineCutter(name, location, this);
	}

}

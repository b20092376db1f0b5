/*
 * Registers the Comagrav model under one name and creates its constraints and cutter instances,
 * returning the same constraints whatever file name is passed.
 */
package onyx.cutters.comagrav;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class ComagravCutterType extends AbstractCutterType {

	public ComagravCutterType() {
		super("Comagrav");
	}

	@Override
	public String getModelName() {
		return "Comagrav";
	}

	@Override
	public CutterConstraints createCutterConstraints(String fileName) {
		return new ComagravCutterConstraints();
	}

	@Override
	public String getPShopID() {
		return "Comagrav Cutter";
	}

	@Override
	protected ICutter createNewCutter(String name, File icon) {
		// Each new cutter receives the given name and icon, this type, and 0.
		return new ComagravCutter(name, icon, this, 0);
	}

}

/*
 * Describes a cutter model to the framework with the same members as the other types in this
 * package. Its identifier string matches the one returned by GCCCutterType and GCCPumaCutterType,
 * and its cutters are GCCCutter instances.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GCCExpertCutterType extends AbstractCutterType {
	public GCCExpertCutterType() {
		super("GCC_EXPERT");
	}
	
	public String getModelName() {
		return "GCC Expert 24 LX";
	}
	
	public CutterConstraints createCutterConstraints(String registry) {
		return new GCCCutterConstraints();
	}

	public String getPShopID() { return "GCC Jaguar Cutter"; }
	
	protected ICutter createNewCutter(String name, File registry) {
		return new GCCCutter(name, registry, this);
	}
}

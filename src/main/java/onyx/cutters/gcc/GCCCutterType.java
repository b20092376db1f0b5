/*
 * Describes one cutter model to the framework: a type id passed to super, a display name and
 * identifier string, a new GCCCutterConstraints per call, and a GCCCutter built with this type.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GCCCutterType extends AbstractCutterType {
	
	public GCCCutterType() {
		super("GCC_JAGUAR");
	}
	
	public String getModelName() {
		return "GCC Jaguar IV";
	}
	
	public CutterConstraints createCutterConstraints(String registry) {
		return new GCCCutterConstraints();
	}

	public String getPShopID() { return "GCC Jaguar Cutter"; }
	
	protected ICutter createNewCutter(String name, File registry) {
		return new GCCCutter(name, registry, this);
	}
}

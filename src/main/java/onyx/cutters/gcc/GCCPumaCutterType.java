/*
 * Describes a cutter model to the framework by type id, display name and identifier string. It
 * shares the identifier string of GCCCutterType and GCCExpertCutterType, and its constraints and
 * GCCCutter class.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GCCPumaCutterType extends AbstractCutterType {
	
	public GCCPumaCutterType() {
		super("GCC_PUMA");
	}
	
	public String getModelName() {
		return "GCC Puma III";
	}
	
	public CutterConstraints createCutterConstraints(String registry) {
		return new GCCCutterConstraints();
	}

	public String getPShopID() { return "GCC Jaguar Cutter"; }
	
	protected ICutter createNewCutter(String name, File registry) {
		return new GCCCutter(name, registry, this);
	}
}

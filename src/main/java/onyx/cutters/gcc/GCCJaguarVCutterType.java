/*
 * Describes a cutter model to the framework by type id, display name and identifier string. Its
 * identifier string differs from the other types', while its constraints and GCCCutter class are
 * shared with them.
 */
package onyx.cutters.gcc;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class GCCJaguarVCutterType extends AbstractCutterType {

	public GCCJaguarVCutterType() {
		super("GCC_JAGUAR_V");
	}
	
	public String getModelName() {
		return "GCC Jaguar V";
	}
	
	public CutterConstraints createCutterConstraints(String registry) {
		return new GCCCutterConstraints();
	}
	
	public String getPShopID() { return "GCC Jaguar V Cutter"; }
	
	protected ICutter createNewCutter(String name, File registry) {
		return new GCCCutter(name, registry, this);
	}

}

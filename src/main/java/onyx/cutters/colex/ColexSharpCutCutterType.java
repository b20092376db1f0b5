package onyx.cutters.colex;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

/**
 * The COlex SHarp Cut Cutter Plugins
 */
public class ColexSharpCutCutterType extends AbstractCutterType {

	/**
	 * A cache of cutter constraints, so we don't keep unnecessarily recreating them
	 * 
	 * Warning: This isn't thread safe, which may pose problems in the future
	 */
	private static Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();
	
	/**
	 * Constructor... creates the super class witht the family string
	 */
	public ColexSharpCutCutterType() {
		super("COLEX");
	}

	/**
	 * Get the name of the Model of this cutter type
	 * 
	 *  return modelName
	 */
	@Override
	public String getModelName() {		
		return "Colex SharpCut";
	}

	/**
	 * Indicates whether this printer is a flatbed
	 * 
	 *  return false
	 */
	@Override
	public boolean isFlatbed() {
		return false;
	}

	/**
	 * Retrieve the cutter constraints given the current device settings
	 * 
	 * @param settings of this device
	 * @return the backend supported constraints for this device 
	 */
	public CutterConstraints createCutterConstraints(String settings) {
		
		// Constraints are cached per settings string, so later calls with the same string return
		// the same shared instance. A null key throws, because Hashtable rejects null.
		if (hashTable.containsKey(settings)) return hashTable.get(settings);
		
		// The constraints created do not depend on the settings string; the string only acts as
		// the cache key.
		ColexCutterConstraints constraints = new ColexCutterConstraints(false,true);

		hashTable.put(settings, constraints);
		return constraints;
	}

	/**
	 * Get the pShop ID 
	 *
	 */
	@Override
	public String getPShopID() {
		return "Colex SharpCut";
	}

	/**
	 * Get the default port for the Colex SharpCut
	 * 
	 * @return the default port 
	 */
	public int getPortNum() {
		// Default network port for the device.
		return 9100;
	}

	/**
	 * Create a new colex cutter
	 */
	@Override
	protected ICutter createNewCutter(String family, File path) {
		// The new cutter gets this type, so it can reach the shared constraints cache.
		return (ICutter)new ColexCutter(family, path, this);
	}
	
	
}

package onyx.cutters.datagraph;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

/**
 * The driver factory class. It is the starting point when you
 * try to create a driver.
 *
 */
public class DatagraphCutterType extends AbstractCutterType{
	
	/**
	 * The string tag that identifies this cutter type to the framework.
	 */
	public DatagraphCutterType(){
		super("ALLEN_DATAGRAPH" );
	}
	
	public String getModelName() {
		return DatagraphCutter.getString("allen_datagraph_type");
	}

	public CutterConstraints createCutterConstraints(String tag){
		return new DatagraphCutterConstraints();
	}
	
	/**
	 * Name of the cutter as it appears in Photoshop.
	 */
	public String getPShopID(){
		// Must stay the same as the name used on the Photoshop side.
		return "Allen DataGraph Cutter";
	}

	protected ICutter createNewCutter(String name, File confFile) {
		return new DatagraphCutter(name, confFile, this);
	}
}

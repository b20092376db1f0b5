/*
 * Registers the Trotec cutter type as a flatbed device and creates TrotecCutter instances for it.
 * Its constraints are built once per model name and kept in a map shared by all instances.
 */
package onyx.cutters.dxf;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class TrotecCutterType extends AbstractCutterType 
{
	
	private final static Hashtable<String,CutterConstraints> hashTable = new Hashtable<String,CutterConstraints>();
	
	public TrotecCutterType() 
	{
		super("Trotec");
	}
	
	public String getModelName() 
	{
		return "Trotec";
	}
	
	/**
	 * The first request for a model name stores a new DXFCutterConstraints, and later requests for
	 * that name return the same stored object, so every caller sees any change made to it.
	 */
	public CutterConstraints createCutterConstraints(String modelName) 
	{
		if(hashTable.containsKey(modelName))
		{
			return hashTable.get(modelName);
		}
		else
		{
			DXFCutterConstraints settings = new DXFCutterConstraints(false, true);
			hashTable.put(modelName, settings);
			return settings;
		}
	}
	
	public String getPShopID() 
	{
		return "Trotec Cutter";
	}
	
	protected ICutter createNewCutter(String description, File store) 
	{
		return new TrotecCutter(description, store, this);
	}
	
	public boolean isFlatbed()
	{
		return true;
	}

}

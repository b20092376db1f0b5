/*
 * Describes the MULTIVISION cutter type as a flatbed model and reports its display names. It
 * creates MultiVisionCutter instances and hands out flatbed constraints, which are cached per
 * config string in a static table shared by all instances.
 */
package onyx.cutters.icut;

import java.io.File;
import java.util.Hashtable;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MultiVisionCutterType extends AbstractCutterType
{
	public MultiVisionCutterType()
	{
		super("MULTIVISION");
	}

	public boolean isFlatbed()
	{
		return true;
	}

	public String getModelName()
	{
		return "MultiCam Cutter";
	}

	private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

	public CutterConstraints createCutterConstraints(String config)
	{
		boolean isCutMethodFixed = false;

		boolean canUseAutoPosition = true;

		// A repeated config string returns the same cached object, so callers share one
		// constraints instance; Hashtable rejects null, so a null config throws
		// NullPointerException here.
		if (hashTable.containsKey(config))
			return hashTable.get(config);

		CutterConstraints constraints = new FlatbedCutterConstraints(isCutMethodFixed, canUseAutoPosition);
		hashTable.put(config, constraints);
		return constraints;
	}

	@Override
	public String getPShopID()
	{
		return "MultiCam Cutter";
	}

	protected ICutter createNewCutter(String name, File config)
	{
		return new MultiVisionCutter(name, config, this);
	}
}

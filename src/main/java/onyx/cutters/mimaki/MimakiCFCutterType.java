/*
 * Registers the "MIMAKI_CF" cutter type, giving it a fixed model and PShop name,
 * MimakiCFCutterConstraints for its limits, and MimakiCFCutter for each new cutter. It does not
 * override getPortNum, so the inherited value applies.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCFCutterType extends AbstractCutterType
{
	public MimakiCFCutterType()
	{
		super("MIMAKI_CF");
	}
	
	@Override
	public String getModelName()
	{
		return "Mimaki CF";
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String cutterName)
	{	
		return new MimakiCFCutterConstraints();
	}
	
	@Override
	public String getPShopID() {
		
		return "Mimaki CF";
	}
	
	@Override
	protected ICutter createNewCutter(String cutterName,
			File cutterFolder)
	{
		return new MimakiCFCutter(cutterName, cutterFolder, this);
	}
}

/*
 * Registers the "MIMAKI_CG130SR" cutter type with a localized model name, the shared
 * MimakiCutterConstraints, PShop ID "Mimaki Cutter" and MimakiCutter instances. Unlike some
 * sibling types it overrides getPortNum.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCG130SRCutterType extends AbstractCutterType
{
	public MimakiCG130SRCutterType()
	{
		super("MIMAKI_CG130SR");
	}
	
	@Override
	public String getModelName()
	{
		return MimakiCutter.getString("mimaki_cg_130sr");
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String cutterName)
	{	
		return new MimakiCutterConstraints();
	}
	
	@Override
	public String getPShopID() {
		
		return "Mimaki Cutter";
	}
	

	@Override
	public int getPortNum() {
		// Fixed port number 11110, used in place of the inherited value.
		return 11110;
	}

	@Override
	protected ICutter createNewCutter(String cutterName,
			File cutterFolder)
	{
		return new MimakiCutter(cutterName, cutterFolder, this);
	}
}

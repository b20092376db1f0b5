/*
 * Registers the "MIMAKI_CG130FX" cutter type with a localized model name, the shared
 * MimakiCutterConstraints, PShop ID "Mimaki Cutter" and MimakiCutter instances. It does not
 * override getPortNum, so the inherited port number applies.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCG130FXCutterType extends AbstractCutterType
{
	public MimakiCG130FXCutterType()
	{
		super("MIMAKI_CG130FX");
	}
	
	@Override
	public String getModelName()
	{
		return MimakiCutter.getString("mimaki_cg_130fx");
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
	protected ICutter createNewCutter(String cutterName,
			File cutterFolder)
	{
		return new MimakiCutter(cutterName, cutterFolder, this);
	}
}

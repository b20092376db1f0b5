/*
 * Registers the "MIMAKI_CG160NB" cutter type. Unlike its siblings it has a fixed, unlocalized
 * model name and uses MimakiCutterConstraintsNB. It still creates MimakiCutter instances under
 * PShop ID "Mimaki Cutter" and keeps the inherited port number.
 */
package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class MimakiCG160NBCutterType extends AbstractCutterType
{
	public MimakiCG160NBCutterType()
	{
		super("MIMAKI_CG160NB");
	}
	
	@Override
	public String getModelName()
	{
		return "Mimaki CG-160NB";
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String cutterName)
	{	
		return new MimakiCutterConstraintsNB();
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

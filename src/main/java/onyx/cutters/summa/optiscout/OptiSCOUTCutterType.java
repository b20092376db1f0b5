/*
 * Registers the OptiSCOUT model under the OPTISCOUT key, supplies its constraints and port number
 * 9100, and creates an OptiSCOUTCutter for each named cutter and directory.
 */
package onyx.cutters.summa.optiscout;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class OptiSCOUTCutterType extends AbstractCutterType
{

	public OptiSCOUTCutterType()
	{
		super("OPTISCOUT");
	}

	@Override
	public String getModelName()
	{
		return "OptiSCOUT";
	}

	@Override
	public CutterConstraints createCutterConstraints(String name)
	{
		return new OptiSCOUTCutterConstraints(false, true);
	}


	@Override
	public String getPShopID()
	{
		return "OptiSCOUT";
	}

	@Override
	public int getPortNum()
	{
		return 9100;
	}

	@Override
	protected ICutter createNewCutter(String name, File dir)
	{
		return new OptiSCOUTCutter(name, dir, this);
	}
}

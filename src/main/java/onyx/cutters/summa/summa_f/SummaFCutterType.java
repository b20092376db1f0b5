/*
 * Registers the cutter model under the key SUMMA_F, with its display and lookup names and a port
 * number of 9100. It creates constraints with fixed flags and creates SummaFCutter instances that
 * point back to this type.
 */
package onyx.cutters.summa.summa_f;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;
import onyx.cutters.summa.SummaFCutterConstraints;

public class SummaFCutterType extends AbstractCutterType
{
	public SummaFCutterType()
	{
		super("SUMMA_F");
	}

	public String getModelName()
	{
		return "Summa F Series";
	}

	public CutterConstraints createCutterConstraints(String folder)
	{
		// The folder argument is not used, and every call gets the same pair of flags.
		return new SummaFCutterConstraints(false, true);
	}

	public String getPShopID()
	{
		return "Summa F Series";
	}

	public int getPortNum()
	{
		return 9100;
	}

	protected ICutter createNewCutter(String name, File mRoot)
	{
		return new SummaFCutter(name, mRoot, this);
	}
}

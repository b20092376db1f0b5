/*
 * Registers the CAMM-1 cutter type under the ID ROLAND_CAMM1, with its model name, port number
 * 9100, and factories for its constraints and cutters.
 */
package onyx.cutters.roland.camm1;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class CAMM1CutterType extends AbstractCutterType
{
	public CAMM1CutterType()
	{
		super("ROLAND_CAMM1");
	}
	
	public String getModelName()
	{
		return "Roland CAMM-1 Cutter";
	}
	
	/**
	 * The product type is ignored, so every call returns a new CAMM1CutterConstraints.
	 */
	public CutterConstraints createCutterConstraints(String p_productType)
	{
		return new CAMM1CutterConstraints();
	}

	@Override
	public String getPShopID()
	{
		return "Roland CAMM-1 Series";
	}

	@Override
	public int getPortNum()
	{
		return 9100;
	}

	/**
	 * Passes this type into the new cutter, which stores it as its cutterType.
	 */
	@Override
	protected ICutter createNewCutter(String p_name, File p_store)
	{
		return new CAMM1Cutter(p_name,p_store,this);
	}
	
}

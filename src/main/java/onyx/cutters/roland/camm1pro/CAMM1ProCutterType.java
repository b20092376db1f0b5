package onyx.cutters.roland.camm1pro;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class CAMM1ProCutterType extends AbstractCutterType
{

	public CAMM1ProCutterType()
	{
		super("ROLAND_CAMM1_PRO");
	}

	public String getModelName()
	{
		return "Roland CAMM-1 Pro Cutter";
	}

	public CutterConstraints createCutterConstraints(String ipAddress)
	{
		// The address argument is ignored and the fixed Pro constraints are always returned.
		return new CAMM1ProCutterConstraints();
	}

	public int getPortNum()
	{
		// Port 9100 is the usual raw printing port used by network printers.
		return 9100; //by default a lot of printers take port 9100 for listening to print commands from printing protocols.
	}

	public String getPShopID()
	{
		return "Generic Cutter";
	}

	@Override
	protected ICutter createNewCutter(String id,File store)
	{
		// The id becomes the cutter's description, and this type instance is passed in as its
		// cutter type.
		return new CAMM1ProCutter(id,store,this);
	}

	
	
}

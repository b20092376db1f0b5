package onyx.cutters.roland.camm1pro;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class CAMM1GX24CutterType extends AbstractCutterType
{

	public CAMM1GX24CutterType()
	{
		super("ROLAND_CAMM1_GX_24");
	}

	public String getModelName()
	{
		return "Roland CAMM-1 GX-24 Cutter";
	}

	public CutterConstraints createCutterConstraints(String ipAddress)
	{
		// The address argument is ignored; every instance gets the same fixed constraints.
		return new CAMM1GXCutterConstraints();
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
		return new CAMM1GX24Cutter(id,store,this);
	}

	
	
}

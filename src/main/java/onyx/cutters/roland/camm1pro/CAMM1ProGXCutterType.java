/*
 * Describes the cutter model under the id ROLAND_CAMM1_PRO_GX, supplying its display names and
 * port 9100. It returns a fresh CAMM1GXCutterConstraints for any driver name and builds each
 * CAMM1ProGXCutter with itself as the type.
 */
package onyx.cutters.roland.camm1pro;

import java.io.File;

import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutter;
import onyx.cutter.impl.AbstractCutterType;

public class CAMM1ProGXCutterType extends AbstractCutterType
{
	public CAMM1ProGXCutterType()
	{
		super("ROLAND_CAMM1_PRO_GX");
	}

	public String getModelName()
	{
		return "Roland CAMM-1 Pro GX Cutter";
	}

	public CutterConstraints createCutterConstraints(String driverName)
	{
		return new CAMM1GXCutterConstraints();
	}
	
	/************************************************************************************************************************************************
	 *  ICutterType
	 ************************************************************************************************************************************************/
	public String getPShopID()
	{
		return "Roland Camm-1 Gx Cutter";
	}
	
	public int getPortNum()
	{
		return 9100;
	}
	
	protected ICutter createNewCutter(String cutterName, File cjobsFile)
	{
		// Passes this, so every new cutter refers back to the type that made it.
		return new CAMM1ProGXCutter(cutterName, cjobsFile, this);
	}
	
}

/*
 * Concrete cutter built on AbstractCutter, supplying its factories for cutter, job and layer
 * settings and its list of supported port types.
 */
package onyx.cutter.impl.basic;

import java.util.Collection;

import onyx.comm.PortType;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutter;

public class BasicCutter extends AbstractCutter
{
	public BasicCutter(String description)
	{
		super();
		
	}
	
	public ICutterSetting createCutterSetting()
	{
		ICutterSetting newSetting = null;
		
		return newSetting;
	}
	
	public ICutJobSetting createCutJobSetting()
	{
		ICutJobSetting newSetting = null;
		
		return newSetting;	
	}
	
	public ICutLayerSetting createCutLayerSetting()
	{
		ICutLayerSetting newSetting = null;
		
		return newSetting;
	}
	
	public Collection<PortType> getSupportedPortTypes()
	{
		Collection<PortType> ports = null;
		
		return ports;
	}
}

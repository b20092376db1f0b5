package onyx.cutter.impl.basic;

import java.util.Collection;

import onyx.comm.IPort;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterDriver;

/**
 * Abstract cutter driver over an IPort that adds an autoForward flag. Each constructor passes the
 * port, and any settings, to AbstractCutterDriver and then sets the flag.
 */
public abstract class BasicCutterDriver extends AbstractCutterDriver
{
	/**
	 * Package visible; false unless a constructor is given true.
	 */
	boolean autoForward;
	
	public BasicCutterDriver(IPort port)
	{
		super(port);
		autoForward = false;
	}
	
	public BasicCutterDriver(IPort port, boolean autoForward)
	{
		super(port);
		this.autoForward = autoForward;
	}
	
	public BasicCutterDriver(IPort port, Collection<ICutterSetting> settings, boolean autoForward)
	{
		super(port, settings);
		this.autoForward = autoForward;
	}
	
	public BasicCutterDriver(IPort port, ICutterSetting cutSetting, ICutJobSetting jobSetting, Collection<ICutLayerSetting> layerSettings, boolean autoForward)
	{
		super(port, cutSetting, jobSetting, layerSettings);
		this.autoForward = autoForward;
	}
}

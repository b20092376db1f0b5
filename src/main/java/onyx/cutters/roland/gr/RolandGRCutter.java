/*
 * Describes one cutter model to the framework. The constructor sets up the port and setting
 * managers, and the factory methods make this model's own setting objects. createDriver builds a
 * RolandGRCutterDriver from the port that is active at call time and from the stored settings. The
 * fixed lists of port types, alignment methods and rotations tell callers what this model accepts.
 */
package onyx.cutters.roland.gr;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.framework.ui.VisualProxyManager;

public class RolandGRCutter extends AbstractCutter
{
	public RolandGRCutter (String name, File store, ICutterType type)
	{
		super();

		proxyManager = new VisualProxyManager();
		
		this.description = name;
		this.store = store;
		this.cutterType = type;

		// The port manager is built from getSupportedPortTypes, so that list decides which
		// connections can become the active port that createDriver later hands to the driver.
		this.portManager = new PortManager (this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);

	}
	
	public ICutterSetting createCutterSetting()
	{
		return new RolandGRCutterSetting();
	}
	
	public ICutJobSetting createCutJobSetting()
	{
		return new RolandGRCutJobSetting();
	}
	
	public ICutLayerSetting createCutLayerSetting()
	{
		return new RolandGRCutLayerSetting();
	}
	
	
	//  call to get the persistable settings for this cutter
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings ();
	}

	//  call to get all the persistable cut job settings for this cutter
	public Collection<ICutJobSetting> getCutJobSettings ()
	{
		// Copies the manager's settings into a new list, so adding or removing entries in the
		// returned collection leaves the manager's own collection unchanged.
		LinkedList<ICutJobSetting> jobSettings = new LinkedList<ICutJobSetting>();
		jobSettings.addAll(this.jobSettingManager.getCutJobSettings ());
		return jobSettings;
	}

	//  call to get all the persistable layer settings for this cutter
	public Collection<ICutLayerSetting> getCutLayerSettings ()
	{
		// Uses the same copy approach as the job settings; createDriver passes this snapshot of
		// layer settings to the driver.
		LinkedList<ICutLayerSetting> layerSettings = new LinkedList<ICutLayerSetting>();
		layerSettings.addAll(this.layerSettingManager.getCutLayerSettings ());
		return layerSettings;
	}	
	
	public ICutterDriver createDriver ()
	{
		// The driver gets the port active at this moment and the default job setting rather than a
		// selected one, so changing the port afterwards needs a new driver.
		return new RolandGRCutterDriver (portManager.getActivePort(),
				getCutterSetting(),
				getDefaultCutJobSetting(),
				getCutLayerSettings(),
				4 );
	}
	
	public Collection<PortType> getSupportedPortTypes()
	{
		// The LinkedList keeps insertion order, so USB, TCP/IP and file come back in that order.
		LinkedList<PortType> portTypes = new LinkedList<PortType>();
		portTypes.add (PortType.USB);
		portTypes.add (PortType.TCPIP);
		portTypes.add (PortType.FILE);
		
		return (Collection<PortType>)portTypes;
	}
	
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		// Only automatic and none are listed; the driver's open treats any method other than NONE
		// as aligned.
		LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
		types.add (CutAlignmentMethod.AUTOMATIC);
		types.add (CutAlignmentMethod.NONE);		

		return (Collection<CutAlignmentMethod>)types;
			
	}
	
	public Collection<CutRotation> getSupportedCutRotation()
	{
		// All four quarter turns are listed; the driver's setRotation maps each one to a device
		// orientation.
		LinkedList<CutRotation> types = new LinkedList<CutRotation>();
		types.add (CutRotation.ROTATE_0);
		types.add (CutRotation.ROTATE_90);		
		types.add(CutRotation.ROTATE_180);
		types.add(CutRotation.ROTATE_270);
		
		return (Collection<CutRotation>)types;		
	}


}

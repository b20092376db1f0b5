/*
 * Represents a Roland CAMM-1 cutter. It wires up the port manager and the setting managers, and
 * supplies the Roland setting types and the lists of what the cutter supports. Job and layer
 * settings are listed with a manual entry first, followed by the stored ones. createDriver gathers
 * the active port, the cutter setting, the default job setting and all layer settings into a
 * CAMM1CutterDriver.
 */
package onyx.cutters.roland.camm1;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.core.cutter.ManualCutJobSetting;
import onyx.core.cutter.ManualCutLayerSetting;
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
import onyx.cutters.roland.RolandCutJobSetting;
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.cutters.roland.RolandCutterSetting;
import onyx.framework.ui.VisualProxyManager;

public class CAMM1Cutter extends AbstractCutter
{
	public CAMM1Cutter(String p_name, File p_store, ICutterType p_type)
	{
		proxyManager = new VisualProxyManager();
		description = p_name;
		store = p_store;
		cutterType = p_type;
		// getSupportedPortTypes is called from inside the constructor, so the port manager is
		// limited to RS232, TCP/IP, USB and file output.
		portManager = new PortManager(this, getSupportedPortTypes());
		
		// The setting managers receive this cutter after the type, store and port manager have
		// been set.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	/**
	 * Create a setting group for this driver
	 */
	@Override
	public ICutterSetting createCutterSetting()
	{
		return new RolandCutterSetting();
	}
	
	@Override
	public ICutJobSetting createCutJobSetting()
	{
		return new RolandCutJobSetting();
	}
	
	@Override
	public ICutLayerSetting createCutLayerSetting()
	{
		return new RolandCutLayerSetting();
	}
	
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	/**
	 * A new list is built on every call. The ManualCutJobSetting always comes first, so index 0 is
	 * never a stored setting.
	 */
	@Override
	public Collection<ICutJobSetting> getCutJobSettings()
	{
		LinkedList<ICutJobSetting> settings = new LinkedList<ICutJobSetting>();
		settings.add(new ManualCutJobSetting());
		settings.addAll(jobSettingManager.getCutJobSettings());
		return settings;
	}

	@Override
	public Collection<ICutLayerSetting> getCutLayerSettings()
	{
		LinkedList<ICutLayerSetting> settings = new LinkedList<ICutLayerSetting>();
		settings.add(new ManualCutLayerSetting());
		settings.addAll(layerSettingManager.getCutLayerSettings());
		return settings;
	}
	
	/**
	 * The port is read from the port manager at call time, so the driver uses whichever port is
	 * active when it is created. The final argument is fixed at 3.
	 */
	public ICutterDriver createDriver()
	{
		return new CAMM1CutterDriver(portManager.getActivePort(), getCutterSetting(), getDefaultCutJobSetting(),
				getCutLayerSettings(), 3);
	}

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> portList = new LinkedList<PortType>();
		portList.add(PortType.RS232);
		portList.add(PortType.TCPIP);
		portList.add(PortType.USB);
		portList.add(PortType.FILE);
		return portList;		
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		LinkedList<CutAlignmentMethod> methodList = new LinkedList<CutAlignmentMethod>();
		methodList.add(CutAlignmentMethod.AUTOMATIC);
		methodList.add(CutAlignmentMethod.NONE);
		return methodList;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation()
	{
		LinkedList<CutRotation> rotationList = new LinkedList<CutRotation>();
		rotationList.add(CutRotation.ROTATE_0);
		rotationList.add(CutRotation.ROTATE_90);
		rotationList.add(CutRotation.ROTATE_180);
		rotationList.add(CutRotation.ROTATE_270);
		return rotationList;
	}
}

/*
 * Describes the CAMM-1 Pro model to the framework: the ports it accepts, its alignment methods and
 * rotations, and the Roland setting objects behind its cutter, job and layer settings. The
 * constructor ties the port manager and the three setting managers to this instance. createDriver
 * reads the active port and current settings back through them to build an HPGL2 driver. The job
 * and layer lists each start with a manual entry.
 */
package onyx.cutters.roland.camm1pro;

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

/**
 * The cutter.
 */
public class CAMM1ProCutter extends AbstractCutter
{
	public CAMM1ProCutter(String description,File store,ICutterType cutterType)
	{
		this.proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		// The port manager is built from getSupportedPortTypes, so only USB and file output can be
		// chosen for this model.
		this.portManager = new PortManager(this,getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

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

	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		// Unlike the GX models, no serial port is offered. A new list is returned on each call.
		Collection<PortType> data = new LinkedList<PortType>();
		data.add(PortType.USB);
		data.add(PortType.FILE);
		return data;
	}

	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		Collection<CutAlignmentMethod> methods = new LinkedList<CutAlignmentMethod>();
		methods.add(CutAlignmentMethod.AUTOMATIC);
		methods.add(CutAlignmentMethod.NONE);
		return methods;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation()
	{
		Collection<CutRotation> data = new LinkedList<CutRotation>();
		data.add(CutRotation.ROTATE_0);
		data.add(CutRotation.ROTATE_90);
		data.add(CutRotation.ROTATE_180);
		data.add(CutRotation.ROTATE_270);
		return data;
	}

	public ICutterDriver createDriver()
	{
		// The active port and settings are read here and fixed in the driver. The driver writes
		// HPGL2 to that port and divides every coordinate by 2.5, truncating, so 1000 is sent as
		// 400.
		return new CAMM1ProCXCutterDriver(portManager.getActivePort(),getCutterSetting(),getDefaultCutJobSetting(),getCutLayerSettings());
	}

	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutJobSetting> getCutJobSettings()
	{
		Collection<ICutJobSetting> settings = new LinkedList<ICutJobSetting>();
		// A fresh manual entry always comes first, ahead of the manager's stored job settings, so
		// the list is never empty.
		settings.add(new ManualCutJobSetting());
		settings.addAll(jobSettingManager.getCutJobSettings());
		return settings;
	}

	@Override
	public Collection<ICutLayerSetting> getCutLayerSettings()
	{
		Collection<ICutLayerSetting> settings = new LinkedList<ICutLayerSetting>();
		settings.add(new ManualCutLayerSetting());
		settings.addAll(layerSettingManager.getCutLayerSettings());
		return settings;
	}
}

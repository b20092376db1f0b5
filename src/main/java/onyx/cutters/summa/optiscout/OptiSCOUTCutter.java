/*
 * Describes an OptiSCOUT cutter: the constructor wires a proxy manager, a port manager and the
 * three setting managers, and the create methods act as factories for the matching setting types
 * and the driver. createDriver gathers the active port, cutter setting, default job setting, layer
 * settings and auto-cut flag into a new driver. Capabilities are fixed lists: folder output only,
 * automatic alignment only, and rotations of 0 and 180.
 */
package onyx.cutters.summa.optiscout;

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

public class OptiSCOUTCutter extends AbstractCutter
{	
	public OptiSCOUTCutter(String description, File store, ICutterType type)
	{
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = type;

		// Calls getSupportedPortTypes during construction, so the port manager is limited to the
		// single Folder type.
		portManager = new PortManager(this, getSupportedPortTypes());
		
		// Each manager receives this cutter and is created last, after description, store and type
		// are set.
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}
	
	@Override
	public ICutterSetting createCutterSetting()
	{
		return new OptiSCOUTCutterSetting();
	}
	
	@Override
	public ICutJobSetting createCutJobSetting()
	{
		return new OptiSCOUTCutJobSetting();
	}
	
	@Override
	public ICutLayerSetting createCutLayerSetting()
	{
		return new OptiSCOUTCutLayerSetting();
	}
	
	@Override
	public ICutterSetting getCutterSetting()
	{
		return cutterSettingManager.getCutterSettings();
	}
	
	@Override
	public Collection<ICutJobSetting> getCutJobSettings()
	{
		// Copies the manager's settings into a fresh list, so callers can change the returned
		// collection without altering the manager's own.
		LinkedList<ICutJobSetting> list = new LinkedList<ICutJobSetting>();
		list.addAll(jobSettingManager.getCutJobSettings());
		
		return list;
	}
	
	@Override
	public Collection<ICutLayerSetting> getCutLayerSettings()
	{
		LinkedList<ICutLayerSetting> list = new LinkedList<ICutLayerSetting>();
		list.addAll(layerSettingManager.getCutLayerSettings());
		
		return list;
	}
	
	@Override
	public ICutterDriver createDriver()
	{
		// Layer settings come through getCutLayerSettings, so the driver receives a copied list
		// rather than the manager's collection.
		return new OptiSCOUTCutterDriver(portManager.getActivePort(), 
				getCutterSetting(), getDefaultCutJobSetting(), getCutLayerSettings(),
				portManager.isAutoCutEnabled());
	}
	
	@Override
	public Collection<PortType> getSupportedPortTypes()
	{
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.Folder);
		
		return list;
	}
	
	@Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
	{
		LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		list.add(CutAlignmentMethod.AUTOMATIC);
		
		return list;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation()
	{
		LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		list.add(CutRotation.ROTATE_0);
		list.add(CutRotation.ROTATE_180);
		
		return list;
	}	
}

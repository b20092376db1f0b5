/*
 * Models one cutter of this kind: it makes its job, layer and cutter setting objects, hands out
 * lists of the stored settings, and builds the driver. The constructor wires the port, proxy and
 * setting managers. The managers receive the cutter itself. The tool index given at construction
 * is passed to every new layer setting.
 */
package onyx.cutters.comagrav;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/comagrav")
public class ComagravCutter extends AbstractCutter {
	
	/**
	 * Zero-based tool index copied into each layer setting made by createCutLayerSetting.
	 */
	private int toolSelected;

	public ComagravCutter(String description, File store, ICutterType type, int toolSelected) {
		this.description = description;
		this.store = store;
		this.cutterType = type;
		this.toolSelected = toolSelected;
		
        // Receives the list from getSupportedPortTypes, so only a folder port is offered.
        this.portManager = new PortManager(this, getSupportedPortTypes());
		this.proxyManager = new VisualProxyManager();
	    this.cutterSettingManager = new CutterSettingManager(this);
	    this.jobSettingManager = new CutJobSettingManager(this);
	    this.layerSettingManager = new CutLayerSettingManager(this);
	}
	
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> list = new LinkedList<PortType>();
    	list.add(PortType.Folder);
    	return list;
	}

	public ICutterSetting createCutterSetting() {
		return new ComagravCutterSetting();
	}

	public ICutJobSetting createCutJobSetting() {
		return new ComagravCutJobSetting();
	}

	public ICutLayerSetting createCutLayerSetting() {
		return new ComagravCutLayerSetting(toolSelected);
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	/**
	 * Returns a new list on each call, so adding or removing items leaves the manager's collection
	 * as it is, though the setting objects themselves are shared.
	 */
	public Collection<ICutJobSetting> getCutJobSettings() {
		LinkedList<ICutJobSetting> list = new LinkedList<ICutJobSetting>();
		list.addAll(jobSettingManager.getCutJobSettings());
		return list;
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		LinkedList<ICutLayerSetting> list = new LinkedList<ICutLayerSetting>();
		list.addAll(layerSettingManager.getCutLayerSettings());
		return list;
	}

	public ICutterDriver createDriver() {
		// The driver gets the port active at this moment and fresh lists of the current job and
		// layer settings.
		return new ComagravCutterDriver(portManager.getActivePort(), getCutJobSettings(), getCutLayerSettings());
	}

    protected static String getString(String key) {
        // Looks keys up against ComagravCutter.class; both setting classes call this, so the whole
        // package shares one resource set.
        return ResourceProvider.Factory.getInstance().getString(ComagravCutter.class, key);
    }

}

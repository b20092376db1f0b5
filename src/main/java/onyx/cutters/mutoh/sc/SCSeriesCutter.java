/*
 * Describes one cutter model to the framework. The constructor builds the visual proxy, port and
 * setting managers around the given description, store and type. The three create methods each
 * return a new settings object built with speed 100, force 60 and acceleration 4, then widened to
 * speed 1–1000 and force 0–500. createDriver wraps the port that the port manager reports as
 * active when it is called. The model offers serial and file ports, and automatic or no alignment.
 */
package onyx.cutters.mutoh.sc;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutfile.CutAlignmentMethod;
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

@LanguageResourceKey("cutters/mutoh/sc")
public class SCSeriesCutter extends AbstractCutter {
	public SCSeriesCutter(String description, File store, ICutterType type) {
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.cutterType = type;
		this.store = store;
		// getSupportedPortTypes is called from the constructor, so the port manager is given the
		// serial and file port types as soon as the cutter exists.
		portManager = new PortManager(this, getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}
	
	/**
	 * Strings are looked up under this class, which carries the language resource key above; the
	 * setting proxy uses this for all its labels.
	 */
	protected static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(SCSeriesCutter.class, key);
	}
	
	public ICutterSetting createCutterSetting() {
		SCSeriesCutterSetting set = new SCSeriesCutterSetting(100, 60, 4);
		// The setting constructor's own limits (speed 100–600, force 20–250) are replaced here
		// with speed 1–1000 and force 0–500, each with step 1; the acceleration limits stay at
		// their 1–8 default.
		set.setSpeedConstraints(1, 1000, 1);
		set.setForceConstraints(0, 500, 1);
		return set;
	}

	public ICutJobSetting createCutJobSetting() {
		// Same starting values and constraint calls as createCutterSetting, applied to a job
		// setting.
		SCSeriesCutJobSetting setting = new SCSeriesCutJobSetting(100, 60, 4);
		setting.setSpeedConstraints(1, 1000, 1);
		setting.setForceConstraints(0, 500, 1);
		return setting;
	}

	public ICutLayerSetting createCutLayerSetting() {
		SCSeriesCutLayerSetting setting = new SCSeriesCutLayerSetting(100, 60, 4);
		setting.setSpeedConstraints(1, 1000, 1);
		setting.setForceConstraints(0, 500, 1);
		return setting;
	}
	
	public Collection<PortType> getSupportedPortTypes() {
		Collection<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.FILE);
		return types;
	}
	
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}
	
	public Collection<ICutJobSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();		
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		return layerSettingManager.getCutLayerSettings();		
	}
	
	public ICutterDriver createDriver() {
		// Every call builds a new driver around the port that is active at that moment, and the
		// driver wraps it in a buffered port.
		return new SCSeriesCutterDriver(portManager.getActivePort());
	}
	
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		Collection<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
		types.add(CutAlignmentMethod.AUTOMATIC);
		types.add(CutAlignmentMethod.NONE);
		return types;
	}
}

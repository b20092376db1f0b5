/*
 * Plugs the Elitron cutter into the framework's cutter model. It wires up the proxy, port and
 * setting managers and supplies Elitron-specific setting objects. createDriver hands
 * ElitronCutterDriver the active port, the cutter setting, the default job setting, a copy of the
 * layer settings and the auto-cut flag.
 */
package onyx.cutters.elitron;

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
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

/**
 * Implementation class for making Elitron Cutters work in
 * Onyx.
 */
@LanguageResourceKey("cutters/icut")
public class ElitronCutter extends AbstractCutter {
	

	public ElitronCutter(String cutterName, File settingsPath, ICutterType cutterType) {
		super();
		super.proxyManager = new VisualProxyManager();
		super.description = cutterName;
		super.store = settingsPath;
		super.cutterType = cutterType;
		// getSupportedPortTypes is called during construction, so the port manager is given file,
		// folder and TCP/IP port types.
		super.portManager = new PortManager(this, getSupportedPortTypes());
		super.cutterSettingManager = new CutterSettingManager(this);
		super.jobSettingManager = new CutJobSettingManager(this);
		super.layerSettingManager = new CutLayerSettingManager(this);
		String path = OnyxApp.getProperty("onyx_home_dir");
		StringBuilder builder = new StringBuilder(path);
		builder.append(File.separator).append("cutter").append(
				File.separator);
		builder.append(super.cutterType.getPShopID());
	}

	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.FILE);
		types.add(PortType.Folder);
		types.add(PortType.TCPIP);
		return types;
	}

	public ICutterSetting createCutterSetting() {
		return new ElitronCutterSetting();
	}

	public ICutJobSetting createCutJobSetting() {
		return new ElitronCutJobSetting();
	}

	public ICutLayerSetting createCutLayerSetting() {
		return new ElitronCutLayerSetting();
	}

	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutJobSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		// Copies the manager's entries into a new list, so callers can add or remove items without
		// changing the manager's collection.
		LinkedList<ICutLayerSetting> settings = new LinkedList<ICutLayerSetting>();
		settings.addAll(layerSettingManager.getCutLayerSettings());
		return settings;
	}

	public ICutterDriver createDriver() {

		// The layer settings passed here are the copy made by getCutLayerSettings, so the driver's
		// list is separate from the manager's.
		return new ElitronCutterDriver(this.portManager.getActivePort(), getCutterSetting(),
				getDefaultCutJobSetting(), getCutLayerSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Resolves keys against ElitronCutter.class; the job and layer setting panels call this for
	 * their labels.
	 */
	protected static String getString(String key) {
		ResourceProvider provider = ResourceProvider.Factory.getInstance();
		return provider.getString(ElitronCutter.class, key);
	}
}

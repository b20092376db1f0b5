/*
 * Cutter entry point that builds its port manager and its cutter, job and layer setting managers,
 * then acts as the factory for this cutter's settings and driver. Settings are read through the
 * three managers. createDriver bundles the active port, all settings and the auto-cut flag into a
 * new driver. getString supplies the package's panels with localized text.
 */
package onyx.cutters.icut;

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

@LanguageResourceKey("cutters/icut")
public class ZCCCutter extends AbstractCutter {

	public ZCCCutter(String nameDescription, File store, ICutterType type) {

		proxyManager = new VisualProxyManager();
		description = nameDescription;
		this.store = store;

		// cutterType must be assigned before the StringBuilder below reads getPShopID from it; a
		// null type throws NullPointerException there.
		cutterType = type;
		// The port manager is given the port types that getSupportedPortTypes lists.
		portManager = new PortManager(this, getSupportedPortTypes());

		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);

		StringBuilder bldr = new StringBuilder();
		bldr.append(OnyxApp.getProperty("onyx_home_dir"));
		bldr.append(File.separator);
		bldr.append("cutter");
		bldr.append(File.separator);
		bldr.append(cutterType.getPShopID());

	}

	/**
	 * Builds a new list on each call, in the order file, folder, TCP/IP.
	 */
	public Collection<PortType> getSupportedPortTypes() {
		LinkedList<PortType> ports = new LinkedList<PortType>();
		ports.add(PortType.FILE);
		ports.add(PortType.Folder);
		ports.add(PortType.TCPIP);

		return ports;
	}

	/**
	 * Each create method returns a new object; for a layer setting, that is one named Default in
	 * standard mode.
	 */
	public ICutterSetting createCutterSetting() {
		return new ZCCCutterSetting();

	}

	public ICutJobSetting createCutJobSetting() {
		return new ZCCCutJobSetting();
	}

	public ICutLayerSetting createCutLayerSetting() {
		return new ZCCCutLayerSetting();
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

	/**
	 * Makes a new driver on each call, passing the port that is active at that moment.
	 */
	public ICutterDriver createDriver() {
		return new ZCCCutterDriver(portManager.getActivePort(),
				getAllSettings(), portManager.isAutoCutEnabled());
	}

	/**
	 * Looks up a localized string keyed to ZCCCutter.class; it is protected static so classes in
	 * this package, such as the layer setting panel, can use it without an instance.
	 */
	protected static String getString(String string) {
		return ResourceProvider.Factory.getInstance().getString(
				ZCCCutter.class, string);
	}

}

/*
 * Builds a generic cutter and hands out its settings and driver. The constructor stores the
 * description, store file and type, then creates a port manager over the supported port types, a
 * visual proxy manager, and cutter, job and layer setting managers, each bound to this cutter. The
 * create methods make generic setting objects tied to the port manager. The getters read from the
 * setting managers. createDriver combines the active port with the current cutter setting.
 * getString gives localized text to the rest of the package.
 */
package onyx.cutters.generic;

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

@LanguageResourceKey("cutters/generic")
public class GenericCutter extends AbstractCutter {
	
	public GenericCutter(String description, File store,
			ICutterType cutterType) {
		super();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		// portManager is assigned before the setting managers are built, so a create method that
		// runs during their construction passes on a non-null manager.
		portManager = new PortManager(this, getSupportedPortTypes());
		proxyManager = new VisualProxyManager();
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		// A new list is built on each call, in the order USB, RS232, LPT, TCPIP, FILE, so a caller
		// may change it without affecting the cutter.
		LinkedList<PortType> list = new LinkedList<PortType>();
		list.add(PortType.USB);
		list.add(PortType.RS232);
		list.add(PortType.LPT);
		list.add(PortType.TCPIP);
		list.add(PortType.FILE);
		return list;
	}

	@Override
	public ICutterSetting createCutterSetting() {
		return new GenericCutterSetting(portManager);
	}
	
	public ICutJobSetting createCutJobSetting() {
		return new GenericCutJobSetting(portManager);
	}
	
	public ICutLayerSetting createCutLayerSetting() {
		return new GenericCutLayerSetting(portManager);
	}

	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutJobSetting> getCutJobSettings() {
		// The result is a separate LinkedList, so adding to or removing from it does not change
		// the list the job setting manager holds; the same holds for layer settings below.
		LinkedList<ICutJobSetting> list = new LinkedList<ICutJobSetting>();
		list.addAll(jobSettingManager.getCutJobSettings());
		return list;
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		LinkedList<ICutLayerSetting> list = new LinkedList<ICutLayerSetting>();
		list.addAll(layerSettingManager.getCutLayerSettings());
		return list;
	}

	@Override
	public ICutterDriver createDriver() {
		// The driver gets the setting held by the setting manager.
		return new GenericCutterDriver(portManager.getActivePort(), getCutterSetting());
	}

	/**
	 * Small routine to get a string from the resource bundle.
	 * 
	 * @param key The key for the string
	 * @return The localized string
	 */
	protected static String getString(String key) {
		// The key is looked up in the resource bundle bound to GenericCutter, which the calibrator
		// dialog uses for all of its labels and messages.
		return ResourceProvider.Factory.getInstance().getString(
				GenericCutter.class, key);
	}

}

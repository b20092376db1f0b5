/*
 * Defines a cutter that only offers folder ports, builds its setting managers and port manager
 * when it is constructed, and hands them to an AXYZCutterDriver on demand. Factory methods create
 * the default cutter, job and layer settings. The job and layer getters put a fresh manual entry
 * ahead of the managers' entries. The driver later reads the localized manual-setting name through
 * getString.
 */
package onyx.cutters.axyz;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.core.cutter.ManualCutJobSetting;
import onyx.core.cutter.ManualCutLayerSetting;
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

@LanguageResourceKey("cutters/axyz")
public class AXYZCutter extends AbstractCutter
{	
	//----------------------------------------------------------------------------------- constructors
	
	public AXYZCutter(final String description, final File store, final ICutterType cutterType)
	{
		this.description = description;
		this.store = store;
		this.proxyManager = new VisualProxyManager();
		this.cutterType = cutterType;
		// Each manager receives this cutter. The port manager is built last so it can take its
		// port types from getSupportedPortTypes, which yields only Folder.
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
		this.layerSettingManager = new CutLayerSettingManager(this);
		this.portManager = new PortManager(this, getSupportedPortTypes());
	}
	
	//----------------------------------------------------------------------------------- public methods
	
	public Collection<PortType> getSupportedPortTypes() {
		// A new list is built on each call, so a caller can change it without affecting later
		// calls.
		Collection<PortType> portTypes = new LinkedList<PortType>();
		portTypes.add(PortType.Folder);
		return portTypes;
	}
	
	public ICutterSetting createCutterSetting() {
		LinkedList elements = new LinkedList();
		// The cutter and job defaults use identical force and velocity arguments but are separate
		// objects, so changing one does not change the other.
		elements.add(new AXYZForceSetting(1, 30, 20, 1));
		elements.add(new AXYZVelocitySetting(1, 60, 30, 1));
		return new AXYZCutterSetting(elements);
	}
	
	public ICutJobSetting createCutJobSetting() {
		LinkedList elements = new LinkedList();
		elements.add(new AXYZForceSetting(1, 30, 20, 1));
		elements.add(new AXYZVelocitySetting(1, 60, 30, 1));
		return new AXYZCutJobSetting(elements);
	}
	
	public ICutLayerSetting createCutLayerSetting() {
		return new AXYZCutLayerSetting();
	}
	
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	public Collection<ICutJobSetting> getCutJobSettings() {
		Collection<ICutJobSetting> cutJobSettings = new LinkedList<ICutJobSetting>();
		// A new ManualCutJobSetting always comes first, followed by the manager's entries in their
		// order, so the result is never empty.
		cutJobSettings.add(new ManualCutJobSetting());
		cutJobSettings.addAll(jobSettingManager.getCutJobSettings());
		return cutJobSettings;
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
		Collection<ICutLayerSetting> cutLayerSettings = new LinkedList<ICutLayerSetting>();
		// Same layout as getCutJobSettings: the manual layer entry comes first, and the driver
		// matches layer names against this whole collection.
		cutLayerSettings.add(new ManualCutLayerSetting());
		cutLayerSettings.addAll(layerSettingManager.getCutLayerSettings());
		return cutLayerSettings;
	}
	
	public ICutterDriver createDriver() {
		// The driver is bound to the port that is active at this moment, so choosing another port
		// later needs a new driver.
		return new AXYZCutterDriver(portManager.getActivePort(), 
				this.getCutterSetting(), this.getDefaultCutJobSetting(), this.getCutLayerSettings(), portManager.isAutoCutEnabled());
	}
	
	//---------------------------------------------------------------------------------------------- protected static methods
	protected static String getString(String key) {
		// Lookups are keyed by this class, which carries the cutters/axyz resource key.
		return ResourceProvider.Factory.getInstance().getString(AXYZCutter.class, key);
	}
}

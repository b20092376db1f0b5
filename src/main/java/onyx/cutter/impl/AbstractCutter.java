/*
 * Base cutter plugin that ties a cutter to its setting managers, port manager and driver. Setting
 * lookups delegate to three managers held in fields and return null when a manager is absent,
 * while createProxy picks a UI panel by property. Capability checks each build a fresh driver
 * through createDriver and ask it about one feature, so they all answer false while createDriver
 * returns null as it does here. Port-related state is read from the port manager only after
 * getPortManager has lazily created it.
 */
package onyx.cutter.impl;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.PortManager;
import onyx.cutfile.CutAlignmentMethod;
import onyx.cutfile.CutRotation;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterConfigurationProxy;
import onyx.cutter.CutterPlugin;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutter.SupportedOperation;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterDriver.SupportedFeature;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.framework.repository.NamedNode;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.repository.CutterRepository;

public abstract class AbstractCutter extends CutterPlugin implements
		ICutter {
	protected String description;
	/**
	 * Single folder returned as the root for cutter, job and layer settings alike.
	 */
	protected File store;
	protected ICutterType cutterType;
	protected PortManager portManager;
	/**
	 * The three manager fields feed every setting lookup below; the manager getters further down
	 * build new instances and do not assign these fields.
	 */
	protected CutterSettingManager cutterSettingManager;
	protected CutJobSettingManager jobSettingManager;
	protected CutLayerSettingManager layerSettingManager;
	protected VisualProxyManager proxyManager;

	public String getDescription() {
		return description;
	}

	public ICutterType getCutterType() {
		return cutterType;
	}

	/**
	 * Compares the property against the ICutter constants by identity; setting panels depend on
	 * driver support and yield null when unsupported, port panels come from the lazily created
	 * port manager, and any other property gets an empty JPanel.
	 */
	public JComponent createProxy(UIProperty property , UIType type) {
		// Only the configuration panel is registered with proxyManager; the others are returned
		// unregistered.
		if (property == ICutter.CONFIGURATION_UI)
			return proxyManager.addProxy(new CutterConfigurationProxy(this));
		if (property == ICutter.CUTTER_SETTINGS_UI) {
		    if (supportsDeviceOptions()) return cutterSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
		    else return null;
		}
		if (property == ICutter.CUT_JOB_SETTINGS_UI) {
		    if (supportsJobOptions()) return jobSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
			else return null;
		}
		if (property == ICutter.CUT_LAYER_SETTINGS_UI) {
			if (supportsLayerOptions()) return layerSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
			else return null;
		}
		if (property == ICutter.DEVICE_UI)
			return getPortManager().createProxy(PortManager.DEVICE_UI ,
					UIType.UI_NORMAL);
		if (property == ICutter.PORT_SETUP_UI)
			return getPortManager().createProxy(PortManager.CONFIGURATION_UI ,
					UIType.UI_NORMAL);
		if (property == ICutter.AUTO_FORWARD_UI)
			return getPortManager().createProxy(
					PortManager.AUTOFORWARD_UI, UIType.UI_NORMAL);
		if (property == ICutter.ROLL_SERVER_UI)
			return getPortManager().createProxy(
					PortManager.ROLLSERVER_UI, UIType.UI_NORMAL);
		return new JPanel();
	}

	/**
	 * Gathers the single cutter setting first, then every layer setting, then every job setting,
	 * into one new list.
	 */
	public Collection<ICutterSetting> getAllSettings() {
		Collection<ICutterSetting> allSettings = new LinkedList<ICutterSetting>();
		allSettings.add(this.getCutterSetting());
		allSettings.addAll(this.getCutLayerSettings());
		allSettings.addAll(this.getCutJobSettings());
		return allSettings;
	}

	/**
	 * A null name means the default setting; otherwise the lookup returns null when no cutter
	 * setting manager is present. The job and layer lookups below follow the same order.
	 */
	public ICutterSetting getCutterSetting(String name) {
		if(name == null) return this.getDefaultCutterSetting();
		if(this.cutterSettingManager == null) return null;
		else return this.cutterSettingManager.getCutterSetting(name);
	}

	public ICutJobSetting getCutJobSetting(String name) {
		if(name == null) return this.getDefaultCutJobSetting();
		if(this.jobSettingManager == null) return null;
		else return this.jobSettingManager.getCutJobSetting(name);
	}

	public ICutLayerSetting getCutLayerSetting(String name) {
		if(name == null) return this.getDefaultCutLayerSetting();
		if(this.layerSettingManager == null) return null;
		else return this.layerSettingManager.getCutLayerSetting(name);
	}

	/**
	 * Default lookups return null rather than failing when the matching manager field is unset.
	 */
	public ICutterSetting getDefaultCutterSetting() {
		if(this.cutterSettingManager == null) return null;
		else return this.cutterSettingManager.getDefaultCutterSetting();
	}

	public ICutJobSetting getDefaultCutJobSetting() {
		if(this.jobSettingManager == null) return null;
		else return this.jobSettingManager.getDefaultCutJobSetting();
	}

	public ICutLayerSetting getDefaultCutLayerSetting() {
		if(this.layerSettingManager == null) return null;
		else return this.layerSettingManager.getDefaultCutLayerSetting();
	}

	/**
	 * All three roots return the same store folder, so the managers share one location.
	 */
	public File getCutterSettingsRoot() {
		return this.store;
	}

	public File getCutJobSettingsRoot() {
		return this.store;
	}

	public File getCutLayerSettingsRoot() {
		return this.store;
	}

	/**
	 * Each call builds a new manager bound to this cutter; callers get no shared instance and the
	 * fields above stay unchanged.
	 */
	public CutterSettingManager getCutterSettingManager() {
		return new CutterSettingManager(this);
	}

	public CutJobSettingManager getCutJobSettingManager() {
		return new CutJobSettingManager(this);
	}

	public CutLayerSettingManager getCutLayerSettingManager() {
		return new CutLayerSettingManager(this);
	}
	
	/**
	 * No operation is reported as supported here.
	 */
	public boolean isSupported(SupportedOperation op) {
		return false;
	}

	/**
	 * Creates the port manager on first use from the supported port types and reuses it after; the
	 * accessors below read the field directly, so before this first call they return false, an
	 * empty string or do nothing.
	 */
	public PortManager getPortManager() {
		if(this.portManager == null)
			this.portManager = new PortManager(this, this.getSupportedPortTypes());
		return this.portManager;
	}
	
	public boolean isAutoCutEnabled() {
		if(this.portManager != null)
			return this.portManager.isAutoCutEnabled();
		else return false;
	}
	
	public void disableAutoCut() {
		if(this.portManager != null)
			this.portManager.disableAutoCut();		
	}
	
	public boolean getFilterByInstanceEnabled() {
		if(this.portManager != null)
			return this.portManager.getFilterByInstanceEnabled();
		else return false;
	}
	
	public String getActiveInstance() {
		if(this.portManager != null)
			return this.portManager.getActiveInstance();
		else return "";
	}
	
	public boolean isRollServerEnabled() {
		if(this.portManager != null)
			return this.portManager.isRollServerEnabled();
		else return false;
	}
	
	/**
	 * Asks a freshly created driver to stop the roll server, then the port manager if one exists;
	 * the result is true whatever the driver returns.
	 */
	public boolean disableRollServer() {
		ICutterDriver driver = this.createDriver();
		if (driver != null) {
			driver.disableRollServer();
		}
		if(this.portManager != null)
		  this.portManager.disableRollServer();		
		return true;
	}
	
	public boolean isInstanceFilterDirty() {
		if(this.portManager != null)
			return this.portManager.isInstanceFilterDirty();
		else return false;
	}
	
	public void setInstanceFilterDirty(boolean dirty) {
		if(this.portManager != null)
			this.portManager.setInstanceFilterDirty(dirty);			
	}	
	
	/**
	 * Returns a new list holding only automatic alignment, so each call gives a separate list.
	 */
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		Collection<CutAlignmentMethod> al = new LinkedList<CutAlignmentMethod>();
		al.add(CutAlignmentMethod.AUTOMATIC);
		return al;
	}
	
	/**
	 * Likewise reports only the unrotated cut.
	 */
	public Collection<CutRotation> getSupportedCutRotation() {
		Collection<CutRotation> rotations = new LinkedList<CutRotation>();
		rotations.add(CutRotation.ROTATE_0);
		return rotations;
	}	
	
	
	/**
	 * Every supports method below creates a new driver per call and returns false when
	 * createDriver yields null.
	 */
	public boolean supportsLayers() {
	    boolean value = false;
        ICutterDriver driver = this.createDriver();
        if (driver != null )
        {
            value = driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS);
        }
        return value;
	}

    public boolean supportsLayerOptions() {
        boolean value = false;
        ICutterDriver driver = this.createDriver();
        if (driver != null )
        {
            value = driver.driverSupports(SupportedFeature.LAYEROPTIONS);
        }
        return value;
    }
    
    public boolean supportsJobOptions() {
        boolean value = false;
        ICutterDriver driver = this.createDriver();
        if (driver != null )
        {
            value = driver.driverSupports(SupportedFeature.JOBOPTIONS);
        }
        return value;
    }
    
    public boolean supportsDeviceOptions() {
        boolean value = false;
        ICutterDriver driver = this.createDriver();
        if (driver != null )
        {
            value = driver.driverSupports(SupportedFeature.DEVICEOPTIONS);
        }
        return value;
    }

    public boolean supportsRollServer() {
        boolean value = false;
        ICutterDriver driver = this.createDriver();
        if (driver != null )
        {
            value = driver.driverSupports(SupportedFeature.ROLLSERVER);
        }
        return value;
    }
	
	/**
	 * The name is the description field, so a null description gives a null name.
	 */
	public String getName() {
	  return this.getDescription();
	}
	
	/**
	 * The node, driver and repository methods are inert here: getters return null and setters
	 * ignore their argument.
	 */
	public Collection<NamedNode> getCutterNodes() {
	  return null;
	}
	
	public void setCutterNodes(Collection<NamedNode> nodes) {
	}
	
	public ICutterDriver createDriver() {
	  return null;
	}
	
	public CutterRepository getRepository() {
	  return null;
	}
	
	public void setRepository(CutterRepository repository) {
	}

	/**
	 * These getters return null, not an empty result, when their manager is unset.
	 */
	public ICutterSetting getCutterSetting() {
	  if(this.cutterSettingManager != null)
	    return this.cutterSettingManager.getCutterSettings();
	  else return null;
	}
	
	public Collection<ICutJobSetting> getCutJobSettings() {
	  if(this.jobSettingManager != null)
	    return this.jobSettingManager.getCutJobSettings();
	  else return null;
	}
	
	public Collection<ICutLayerSetting> getCutLayerSettings() {
	  if(this.layerSettingManager != null)
	    return this.layerSettingManager.getCutLayerSettings();
	  else return null;
	}
}

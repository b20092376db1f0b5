/*
 * Sets up an Ultima cutter: it wires a VisualProxyManager, a PortManager and the three setting
 * managers. It creates default cutter, job and layer settings with fixed start values and bounds,
 * and builds an UltimaCutterDriver from the active port and current settings. getString looks up
 * localized text under this class's resource key and supplies the layer settings panel's labels.
 * The port, alignment and rotation lists are built fresh on each call.
 */
package onyx.cutters.mutoh.ultima;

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
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/mutoh/ultima")
public class UltimaCutter extends AbstractCutter {
    
    /**
     * getSupportedPortTypes builds a constant list without reading fields, so calling it during
     * construction is fine.
     */
    public UltimaCutter(String name, File store, ICutterType type) {
        this.proxyManager = new VisualProxyManager();
		this.description = name;
		this.store = store;
		this.cutterType = type;
		this.portManager = new PortManager(this, getSupportedPortTypes());
		this.cutterSettingManager = new CutterSettingManager(this);
		this.jobSettingManager = new CutJobSettingManager(this);
        this.layerSettingManager = new CutLayerSettingManager(this);
	}

	@Override
	public ICutterSetting createCutterSetting() {
		// The same defaults and bounds are used for cutter, job and layer settings; force bounds
		// become 20..600, and speed 100 sits at the speed maximum of 100.
		UltimaCutterSetting cutterSetting = new UltimaCutterSetting(false, false, 100, 60, 2.5);
		cutterSetting.setSpeedConstraints(10, 100, 1);
		cutterSetting.setForceConstraints(20, 600, 1);
		return cutterSetting;
	}

	@Override
	public ICutJobSetting createCutJobSetting() {
		UltimaCutJobSetting defaultJobSetting =new UltimaCutJobSetting(false, false, 100, 60, 2.5);
		defaultJobSetting.setSpeedConstraints(10, 100, 1);
		defaultJobSetting.setForceConstraints(20, 600, 1);
		return defaultJobSetting;
	}
	
	/**
	 * For the layer setting the arguments map to manualTargeting false, laserPlotting false, speed
	 * 100, force 60 and acceleration 2.5.
	 */
	public ICutLayerSetting createCutLayerSetting() {
		UltimaCutLayerSetting defaultJobSetting =new UltimaCutLayerSetting(false, false, 100, 60, 2.5);
		defaultJobSetting.setSpeedConstraints(10, 100, 1);
		defaultJobSetting.setForceConstraints(20, 600, 1);
		return defaultJobSetting;
	}


	@Override
	public ICutterSetting getCutterSetting() {
		return cutterSettingManager.getCutterSettings();
	}

	@Override
	public Collection<ICutJobSetting> getCutJobSettings() {
		return jobSettingManager.getCutJobSettings();
	}

	public Collection<ICutLayerSetting> getCutLayerSettings() {
	    return layerSettingManager.getCutLayerSettings();
	}
	
	@Override
	public ICutterDriver createDriver() {
		// Everything is gathered at call time: the active port, the cutter setting, the default
		// job setting, all layer settings and the auto-cut flag.
		return new UltimaCutterDriver(portManager.getActivePort(), getCutterSetting(), getDefaultCutJobSetting(), getCutLayerSettings(), portManager.isAutoCutEnabled());
	}

	@Override
	public Collection<PortType> getSupportedPortTypes() {
		// A new list is built per call, so a caller changing it cannot affect other callers.
		LinkedList<PortType> types = new LinkedList<PortType>();
		types.add(PortType.RS232);
		types.add(PortType.FILE);
		types.add(PortType.Folder);
		
		return types;
	}
	
	/**
	 * Resolves the key through the ResourceProvider factory, keyed by UltimaCutter.class.
	 */
	protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(UltimaCutter.class, key);
    }

    @Override
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
        types.add(CutAlignmentMethod.AUTOMATIC);
        types.add(CutAlignmentMethod.MANUAL);
        types.add(CutAlignmentMethod.NONE);
        
        return types;
    }

    @Override
    public Collection<CutRotation> getSupportedCutRotation() {
        LinkedList<CutRotation> types = new LinkedList<CutRotation>();
        types.add(CutRotation.ROTATE_0);
        types.add(CutRotation.ROTATE_180);
        
        return types;
    }

}

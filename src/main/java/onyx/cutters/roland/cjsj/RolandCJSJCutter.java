package onyx.cutters.roland.cjsj;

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
import onyx.cutters.roland.RolandCutLayerSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * The Roland CJ and SC print-and-cut devices, which take the cut job with the print over the
 * network.
 */
@LanguageResourceKey("cutters/roland/cjsj")
public class RolandCJSJCutter extends AbstractCutter {
    public RolandCJSJCutter(String description, File store, ICutterType type) {
        super();
        this.description = description;
        this.store = store;
        this.proxyManager = new VisualProxyManager();
        this.cutterType = type;
        this.cutterSettingManager = new CutterSettingManager(this);
        this.jobSettingManager = new CutJobSettingManager(this);
        this.layerSettingManager = new CutLayerSettingManager(this);
        // Must be last: it calls getSupportedPortTypes on this instance.
        this.portManager = new PortManager(this,getSupportedPortTypes());
    }
    
    @Override
    public Collection<PortType> getSupportedPortTypes() {
    	LinkedList<PortType> ports = new LinkedList<PortType>();
    	ports.add(PortType.TCPIP);
    	ports.add(PortType.FILE);
    	return ports;
    }
    
    @Override
    public ICutterSetting createCutterSetting() {
        return new RolandCJSJCutterSetting();
    }

    @Override
    public ICutJobSetting createCutJobSetting() {
        return new RolandCJSJCutJobSetting();
    }

    @Override
    public ICutLayerSetting createCutLayerSetting() {
        return new RolandCutLayerSetting();
    }

    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    /**
     * A new ManualCutJobSetting is always placed first, ahead of the stored job settings, on each
     * call.
     */
    public Collection<ICutJobSetting> getCutJobSettings() {
    	LinkedList<ICutJobSetting> settings = new LinkedList<ICutJobSetting>();
    	settings.add(new ManualCutJobSetting());
    	settings.addAll(jobSettingManager.getCutJobSettings());
        return settings;
    }
    
    /**
     * A new ManualCutLayerSetting is always placed first, so the collection is never empty even
     * with no stored layers.
     */
    public Collection<ICutLayerSetting> getCutLayerSettings() {
    	LinkedList<ICutLayerSetting> settings = new LinkedList<ICutLayerSetting>();
    	settings.add(new ManualCutLayerSetting());
    	settings.addAll(layerSettingManager.getCutLayerSettings());
        return settings;
    }
    
    public ICutterDriver createDriver() {
    	// The driver gets the active port and setting snapshots taken at this call, including the
    	// manual layer entry at the head of the list.
        return new RolandCJSJCutterDriver(portManager.getActivePort(),getCutterSetting(),getDefaultCutJobSetting(),getCutLayerSettings());
    }

    protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(RolandCJSJCutter.class, key);
    }
    
    @Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		 LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		 list.add(CutAlignmentMethod.AUTOMATIC);
		 list.add(CutAlignmentMethod.NONE);
		 return list;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation() {
		 LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		 list.add(CutRotation.ROTATE_0);
		 list.add(CutRotation.ROTATE_90);
		 list.add(CutRotation.ROTATE_180);
		 list.add(CutRotation.ROTATE_270);
		 return list;
	}
}

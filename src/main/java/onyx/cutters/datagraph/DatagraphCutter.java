package onyx.cutters.datagraph;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * The Allen Datagraph cutters: HP-GL/2 with the force and speed of the job; the cutter finds the registration marks when the user asks it to.
 */
@LanguageResourceKey("cutters/datagraph")
public class DatagraphCutter extends AbstractCutter {
    public DatagraphCutter(String description, File store, ICutterType type) {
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
    	ports.add(PortType.RS232);
    	ports.add(PortType.USB);
    	ports.add(PortType.TCPIP);
    	ports.add(PortType.FILE);
    	return ports;
    }
    
    @Override
    public ICutterSetting createCutterSetting() {
        return new DatagraphCutterSetting();
    }

    @Override
    public ICutJobSetting createCutJobSetting() {
        LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
        settings.add(HPGLSettingFactory.FORCE(5, 600, 30, 5, true));
        settings.add(HPGLSettingFactory.VELOCITY(1, 30, 20, true));
        return new DatagraphCutJobSetting(settings);
    }

    @Override
    public ICutLayerSetting createCutLayerSetting() {
        return null;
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
        return new DatagraphCutterDriver(portManager.getActivePort(), getCutterSetting());
    }

    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(DatagraphCutter.class, key);
    }
    
    @Override
	public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
		 LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
		 list.add(CutAlignmentMethod.AUTOMATIC);
		 return list;
	}

	@Override
	public Collection<CutRotation> getSupportedCutRotation() {
		 LinkedList<CutRotation> list = new LinkedList<CutRotation>();
		 list.add(CutRotation.ROTATE_0);
		 return list;
	}
}

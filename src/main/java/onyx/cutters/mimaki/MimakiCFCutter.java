/*
 * Describes the Mimaki CF cutter to the framework. The constructor wires a port manager, a proxy
 * manager and the cutter, job and layer setting managers. The three factory methods each build a
 * default setting seeded with a force and a velocity HPGL setting. Stored settings are read
 * through the managers and returned in new lists, and createDriver pairs the active port with a
 * freshly built default job setting.
 */
package onyx.cutters.mimaki;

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
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.cutters.languages.hpgl2.HPGLSettingFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/mimaki")
public class MimakiCFCutter extends AbstractCutter {

    public MimakiCFCutter(String description, File store, ICutterType cutterType) {
        this.description = description;
        this.store = store;
        this.cutterType = cutterType;
        // getSupportedPortTypes is called here during construction, so it must not rely on state
        // set later in this constructor.
        this.portManager = new PortManager(this, getSupportedPortTypes());
        proxyManager = new VisualProxyManager();
        this.cutterSettingManager = new CutterSettingManager(this);
        this.jobSettingManager = new CutJobSettingManager(this);
        this.layerSettingManager = new CutLayerSettingManager(this);
    }

    public Collection<PortType> getSupportedPortTypes() {
        // A new list on each call, in the order USB, RS232, FILE.
        LinkedList<PortType> ports = new LinkedList<PortType>();
        ports.add(PortType.USB);
        ports.add(PortType.RS232);
        ports.add(PortType.FILE);
        return ports;
    }

    public ICutterSetting createCutterSetting() {
        // Each call builds its own list, with the same force and velocity arguments used by the
        // job and layer factories below.
        LinkedList<HPGLSetting> sets = new LinkedList<HPGLSetting>();
        sets.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
        sets.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
        return new MimakiCFCutterSetting(sets);
    }

    public ICutJobSetting createCutJobSetting() {
        LinkedList<HPGLSetting> sets = new LinkedList<HPGLSetting>();
        sets.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
        sets.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
        return new MimakiCFCutJobSetting(sets);
    }

    public ICutLayerSetting createCutLayerSetting() {
        LinkedList<HPGLSetting> sets = new LinkedList<HPGLSetting>();
        sets.add(HPGLSettingFactory.FORCE(1, 47, 15, true));
        sets.add(HPGLSettingFactory.VELOCITY(1, 100, 20, true));
        return new MimakiCFCutLayerSetting(sets);
    }

    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    public Collection<ICutJobSetting> getCutJobSettings() {
        // Copies into a new list, so callers can add or remove entries without touching the
        // manager's collection. The setting objects themselves are shared.
        LinkedList<ICutJobSetting> fss = new LinkedList<ICutJobSetting>();
        fss.addAll(jobSettingManager.getCutJobSettings());
        return fss;
    }

    public Collection<ICutLayerSetting> getCutLayerSettings() {
        LinkedList<ICutLayerSetting> fss = new LinkedList<ICutLayerSetting>();
        fss.addAll(layerSettingManager.getCutLayerSettings());
        return fss;
    }

    public ICutterDriver createDriver() {
        // The driver gets a default job setting from createCutJobSetting, not one taken from
        // jobSettingManager.
        return new MimakiCFCutterDriver(portManager.getActivePort(), createCutJobSetting());
    }

    protected static String getString(String key) {
        // Looks keys up against MimakiCutter.class rather than this class.
        return ResourceProvider.Factory.getInstance().getString(MimakiCutter.class, key);
    }

    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes() {
        // Only AUTOMATIC and NONE are offered, in that order.
        LinkedList<CutAlignmentMethod> types = new LinkedList<CutAlignmentMethod>();
        types.add(CutAlignmentMethod.AUTOMATIC);
        types.add(CutAlignmentMethod.NONE);
        return types;
    }
}

/*
 * Models a folder-output cutter: it wires its port, cutter, job and layer setting managers and
 * creates this package's setting objects and driver. The constructor must build portManager after
 * cutterType and description are set. It takes the port types from getSupportedPortTypes. Each
 * create*Setting method returns a new setting with force limits of 20 to 450 in steps of 1.
 * createDriver hands the active port to a new AmeidaCutterDriver, which then reads the rotation
 * and job options from the setting classes. getString resolves UI text for the setting panels
 * through the resource provider, keyed by this class.
 */
package onyx.cutters.jingwei;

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
import onyx.cutter.impl.basic.BasicCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/jingwei")
public class AmeidaCutter extends BasicCutter {
    
    public AmeidaCutter(String name, File path, ICutterType cutterType) {
        super(name);
        proxyManager = new VisualProxyManager();
        
        this.description = name;
        this.store = path;
        this.cutterType = cutterType;
        
        // getSupportedPortTypes is called during construction, so the port manager receives a list
        // holding only PortType.Folder.
        portManager = new PortManager(this, getSupportedPortTypes());
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
        
        String homeDir = OnyxApp.getProperty("onyx_home_dir");
        StringBuilder sb = new StringBuilder(homeDir).append(File.separator).append(
                "cutter").append(File.separator).append(cutterType.getPShopID());
        
    }
    
    /**
     * Only folder output is supported.
     */
    public Collection<PortType> getSupportedPortTypes() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        Collection<PortType> pTypes = new LinkedList<PortType>();
        
        pTypes.add(PortType.Folder);
        
        return pTypes;
    }
    
    public ICutterSetting createCutterSetting() {
        AmeidaCutterSetting setting = new AmeidaCutterSetting();
        
        // The same limits (minimum 20, maximum 450, step 1) are used for cutter, job and layer
        // settings.
        setting.setForceConstraints(
                20,
                450, 1);
        
        return setting;
    }
    
    public ICutJobSetting createCutJobSetting() {
        AmeidaCutJobSetting setting = new AmeidaCutJobSetting();
        
        setting.setForceConstraints(
                20,
                450, 1);
        
        return setting;
    }
    
    public ICutLayerSetting createCutLayerSetting() {
        AmeidaCutLayerSetting setting = new AmeidaCutLayerSetting();
        
        setting.setForceConstraints(
                20,
                450, 1);
        
        return setting;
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
        // No cutter settings collection is passed. The driver's open reads the rotation and job
        // options through the inherited getCutterSetting and getJobSetting.
        return new AmeidaCutterDriver(portManager.getActivePort(), null, portManager.isAutoCutEnabled());
    }
    
    /**
     * Looks up the key in the resource bundle tied to this class, under the "cutters/jingwei" key
     * from the class annotation.
     */
    protected static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(AmeidaCutter.class,
        key);
    }
    
}

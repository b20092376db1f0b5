package onyx.cutters.summa.gerber;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.core.cutter.ManualCutJobSetting;
import onyx.core.cutter.ManualCutLayerSetting;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterConfigurationProxy;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.cutters.summa.P2CCutJobSetting;
import onyx.cutters.summa.P2CCutLayerSetting;
import onyx.cutters.summa.P2CCutterDriver;
import onyx.cutters.summa.P2CCutterSetting;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

public class P2C1600TCutter 
    extends AbstractCutter 
{
			
    /**
     * @param description User defined cutter description
     * @param store Persistent store
     * @param cutterType Type that created this cutter
     */
    public P2C1600TCutter(String description, File store, ICutterType cutterType) {
        // Stored unchecked in inherited fields, so null values are kept as given.
        this.description = description;
        this.store = store;
        this.cutterType = cutterType;
		
        proxyManager = new VisualProxyManager();
		
        // The managers get this object before construction ends, so they hold a reference to a
        // partly built cutter.
        cutterSettingManager
            = new CutterSettingManager(this);
        jobSettingManager 
            = new CutJobSettingManager(this);
        layerSettingManager 
            = new CutLayerSettingManager(this);
        // The port manager is created last and is given the port list from getSupportedPortTypes.
        portManager 
            = new PortManager(this, getSupportedPortTypes());
    }
	
    public Collection<PortType> getSupportedPortTypes() {
        // A new list on each call, always in the order RS232, USB, FILE.
        LinkedList<PortType> result = new LinkedList<PortType>();
        result.add(PortType.RS232);
        result.add(PortType.USB);
        result.add(PortType.FILE);
        return result;
    }
	
    public ICutterSetting createCutterSetting() {
        return new P2CCutterSetting();
    }
	
    public ICutJobSetting createCutJobSetting() {
        // Each call makes a separate job setting, built with false as its only argument.
        return new P2CCutJobSetting(false);
    }
	
    public ICutLayerSetting createCutLayerSetting() {
        // Each layer setting gets its own new tool array from getSupportedTools and the number
        // 400, passed unchanged.
        return new P2CCutLayerSetting(getSupportedTools(), 400);
    }
	
    private static DMPLTool[] getSupportedTools() {
        // DMPLTool.getTools maps these three Type values to tool objects; editing this array
        // changes the tool choices of every layer setting that createCutLayerSetting creates.
        return DMPLTool.getTools(new DMPLTool.Type[] { 
            DMPLTool.Type.BALLPOINT,
            DMPLTool.Type.DRAG_KNIFE, 
            DMPLTool.Type.POUNCER 
        });
    }
	

    //----------------------------------------------------------
    // Default settings access
    //----------------------------------------------------------
	
    public ICutterSetting getCutterSetting() {
        // Reads straight through to the cutter setting manager on each call; nothing is cached in
        // this class.
        return cutterSettingManager.getCutterSettings();
    }
	
    public Collection<ICutJobSetting> getCutJobSettings() {
        // With no managed job settings, the result still has one entry, the manual setting; with
        // three managed settings it has four, and the manual one comes first.
        LinkedList<ICutJobSetting> result = new LinkedList<ICutJobSetting>();
		
        // The manual cut job setting comes first.
        result.add(new ManualCutJobSetting());
		
        // Followed by the managed cut job settings.
        result.addAll(jobSettingManager.getCutJobSettings());
        return result;
    }
	
    public Collection<ICutLayerSetting> getCutLayerSettings() {
        // The manual layer setting leads the list, then the managed ones follow in the order the
        // layer manager returns them.
        LinkedList<ICutLayerSetting> result = new LinkedList<ICutLayerSetting>();
		
        // The manual cut layer setting comes first.
        result.add(new ManualCutLayerSetting());
		
        // Followed by the managed cut layer settings.
        result.addAll(layerSettingManager.getCutLayerSettings());
        return result;
    }
	
    public ICutterDriver createDriver() {
        // The arguments are read at call time, so a driver made before the active port or the
        // auto-cut flag changes keeps the old values.
        return new P2CCutterDriver(
                portManager.getActivePort(),
                getCutterSetting(),						
                getDefaultCutJobSetting(),
                getCutLayerSettings(),
                portManager.isAutoCutEnabled());
    }
	
    public JComponent createProxy(UIProperty mode, UIType type) {
        // The mode is compared by identity with ==, so an equal but separate UIProperty falls
        // through to the empty panel; the type parameter plays no part.
        if (mode == ICutter.CONFIGURATION_UI) {
            // The configuration proxy is the only one added to the visual proxy manager.
            return proxyManager.addProxy(new CutterConfigurationProxy(this));
        } 
        else if (mode == ICutter.CUTTER_SETTINGS_UI) {
            // no cutter settings UI
            return null;
        } 
        else if (mode == ICutter.CUT_JOB_SETTINGS_UI) {
            // return the jobset UI
            return jobSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
        } 
        else if (mode == ICutter.CUT_LAYER_SETTINGS_UI) {
            // return the layer UI
            return layerSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
        }
        else if (mode == ICutter.PORT_SETUP_UI) {
            // Port setup and auto-forward both come from the port manager, told apart by its own
            // mode constants.
            return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
        }
        else if (mode == ICutter.AUTO_FORWARD_UI) {
            return portManager.createProxy(PortManager.AUTOFORWARD_UI, UIType.UI_NORMAL);
        }
        else {
            // Unknown modes get an empty panel rather than null; only CUTTER_SETTINGS_UI returns
            // null.
            return new JPanel();
        }
    }

}

/*
 * Describes one cutter model to the application. It creates the managers for cutter, job and layer
 * settings and for ports, lists the port types and tools it supports, and builds a driver from the
 * active port and current settings. The job and layer lists always lead with a manual entry before
 * the managed ones. createProxy routes each UI property to the manager responsible for that part
 * of the configuration.
 */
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

public class P2C1400Cutter extends AbstractCutter {

    /**
     * The inherited fields are filled first, and the setting managers are created next. The port
     * manager comes last and receives this cutter and the supported port list.
     */
    public P2C1400Cutter(String description, File store, ICutterType cutterType) {
        this.description = description;
        this.store = store;
        this.cutterType = cutterType;

        proxyManager = new VisualProxyManager();
        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);

        portManager = new PortManager(this, getSupportedPortTypes());
    }

    /**
     * Each call produces a new list ordered RS232, USB, FILE.
     */
    public Collection<PortType> getSupportedPortTypes() {
        LinkedList<PortType> portTpyes = new LinkedList<PortType>();
        portTpyes.add(PortType.RS232);
        portTpyes.add(PortType.USB);
        portTpyes.add(PortType.FILE);

        return portTpyes;
    }

    @Override
    public ICutterSetting createCutterSetting() {
        return new P2CCutterSetting();
    }

    @Override
    public ICutJobSetting createCutJobSetting() {
        return new P2CCutJobSetting(false);
    }

    @Override
    public ICutLayerSetting createCutLayerSetting() {
        // Each layer setting receives the tools from getSupportedTools and the value 400 as given.
        return new P2CCutLayerSetting(getSupportedTools(), 400);
    }

    private static DMPLTool[] getSupportedTools() {
        DMPLTool.Type[] types = new DMPLTool.Type[] {
           DMPLTool.Type.BALLPOINT,
           DMPLTool.Type.DRAG_KNIFE,
           DMPLTool.Type.POUNCER
        };

        // The three listed types, ballpoint, drag knife and pouncer, become tool objects through
        // DMPLTool.getTools.
        return DMPLTool.getTools(types);
    }

    @Override
    public ICutterSetting getCutterSetting() {
        return cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutJobSetting> getCutJobSettings() {
        // The list is new on every call, so changing it leaves the manager's own collection
        // intact. A new manual job setting is always placed first.
        LinkedList<ICutJobSetting> cutJobSettings = new LinkedList<ICutJobSetting>();
        cutJobSettings.add(new ManualCutJobSetting());
        cutJobSettings.addAll(jobSettingManager.getCutJobSettings());

        return cutJobSettings;
    }

    @Override
    public Collection<ICutLayerSetting> getCutLayerSettings() {
        // Built like the job list: one new manual layer setting, then all layer settings from the
        // manager.
        LinkedList<ICutLayerSetting> cutLayerSettings = new LinkedList<ICutLayerSetting>();
        cutLayerSettings.add(new ManualCutLayerSetting());
        cutLayerSettings.addAll(layerSettingManager.getCutLayerSettings());

        return cutLayerSettings;
    }

    @Override
    public ICutterDriver createDriver() {
        // Each argument is read when the driver is created. The layer list is a copy made just for
        // this driver, so later additions to the manager do not reach it.
        return new P2CCutterDriver(
                portManager.getActivePort(),
                getCutterSetting(),
                getDefaultCutJobSetting(),
                getCutLayerSettings(),
                portManager.isAutoCutEnabled());

    }

   public JComponent createProxy(UIProperty type, UIType uiType) {
        // The comparison is by reference against the ICutter constants. uiType is ignored, because
        // UI_NORMAL is passed in every branch.
        if (type == ICutter.CONFIGURATION_UI)
           return proxyManager.addProxy(new CutterConfigurationProxy(this));
        else if (type == ICutter.CUTTER_SETTINGS_UI) {
            // For the cutter settings property the result is null, not a component.
            return null;
        } else if (type == ICutter.CUT_JOB_SETTINGS_UI) {
            return jobSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
        } else if (type == ICutter.CUT_LAYER_SETTINGS_UI) {
            return layerSettingManager.createProxy(CutterSettingManager.MANAGEMENT_UI, UIType.UI_NORMAL);
        } else if (type == ICutter.PORT_SETUP_UI) {
            return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
        } else if (type == ICutter.AUTO_FORWARD_UI) {
            return portManager.createProxy(PortManager.AUTOFORWARD_UI, UIType.UI_NORMAL);
        }
        // Unrecognised properties fall through to an empty panel.
        return new JPanel();
    }
}

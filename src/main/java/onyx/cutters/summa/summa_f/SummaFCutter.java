/*
 * Describes one cutter model by wiring its port manager and its three setting managers to itself,
 * naming the Summa F setting and driver classes those managers and callers need, and reporting the
 * ports, alignment and rotations it offers. createDriver gathers the current port and settings
 * into a new driver at the time it is called.
 */
package onyx.cutters.summa.summa_f;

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
import onyx.framework.ui.VisualProxyManager;

public class SummaFCutter extends AbstractCutter
{
    /**
     * getSupportedPortTypes is called during construction, so it must not depend on fields set
     * after this point; it only builds a fixed list.
     */
    public SummaFCutter(String description, File folder, ICutterType type)
    {
        proxyManager = new VisualProxyManager();

        this.description = description;
        this.store = folder;
        this.cutterType = type;

        portManager = new PortManager(this, getSupportedPortTypes());

        cutterSettingManager = new CutterSettingManager(this);
        jobSettingManager = new CutJobSettingManager(this);
        layerSettingManager = new CutLayerSettingManager(this);
    }

    public ICutterSetting createCutterSetting()
    {
        return new SummaFCutterSetting();
    }

    public ICutJobSetting createCutJobSetting()
    {
        return new SummaFCutJobSetting();
    }

    public ICutLayerSetting createCutLayerSetting()
    {
        return new SummaFCutLayerSetting();
    }

    public ICutterSetting getCutterSetting()
    {
        return cutterSettingManager.getCutterSettings();
    }

    /**
     * The managers' settings are copied into a new list, so a caller that changes the returned
     * list leaves the manager's collection unchanged.
     */
    public Collection<ICutJobSetting> getCutJobSettings()
    {
        LinkedList<ICutJobSetting> cutJobSettingList = new LinkedList<ICutJobSetting>();
        cutJobSettingList.addAll(jobSettingManager.getCutJobSettings());
        return cutJobSettingList;
    }

    /**
     * Same copying as for job settings, so each caller gets its own list of layer settings.
     */
    public Collection<ICutLayerSetting> getCutLayerSettings()
    {
        LinkedList<ICutLayerSetting> cutLayerSettingList = new LinkedList<ICutLayerSetting>();
        cutLayerSettingList.addAll(layerSettingManager.getCutLayerSettings());
        return cutLayerSettingList;
    }

    /**
     * Captures the active port, the cutter setting, the default job setting, a fresh copy of all
     * layer settings and the auto-cut flag as they are at this call.
     */
    public ICutterDriver createDriver()
    {
        return new SummaFCutterDriver(portManager.getActivePort(), getCutterSetting(), getDefaultCutJobSetting(), getCutLayerSettings(), portManager.isAutoCutEnabled());
    }

    /**
     * Folder is the only port type, and the constructor hands this list to the port manager.
     */
    public Collection<PortType> getSupportedPortTypes()
    {
        LinkedList<PortType> list = new LinkedList<PortType>();
        list.add(PortType.Folder);
        return list;
    }

    /**
     * Automatic alignment is the only method offered.
     */
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
    {
        LinkedList<CutAlignmentMethod> list = new LinkedList<CutAlignmentMethod>();
        list.add(CutAlignmentMethod.AUTOMATIC);
        return list;
    }

    public Collection<CutRotation> getSupportedCutRotation()
    {
	      // Only 0 and 180 degree rotations are offered.
	      LinkedList<CutRotation> l = new LinkedList<CutRotation>();
	      l.add(CutRotation.ROTATE_0);
	      l.add(CutRotation.ROTATE_180);
	      return l;
    }
}

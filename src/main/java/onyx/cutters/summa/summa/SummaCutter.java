package onyx.cutters.summa.summa;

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
import onyx.cutters.languages.dmpl.DMPLTool;
import onyx.cutters.summa.SummaCutJobSetting;
import onyx.cutters.summa.SummaCutLayerSetting;
import onyx.cutters.summa.SummaCutterDriver;
import onyx.cutters.summa.SummaCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/summa/summa")
public class SummaCutter extends AbstractCutter
{
    private int maxPressure;
    private boolean tangentialKnifeSupported;
    private boolean cutOffMediaSupported;

    /**
     * Fields are assigned before the setting and port managers are created, because each manager
     * is handed this cutter.
     */
    public SummaCutter(String description, File cutterFolder, ICutterType cutterType, int maxPressure, int cuttingSpeed, boolean tangentialKnifeSupported, boolean cutOffMediaSupported)
    {
        super();
        this.description = description;
        this.store = cutterFolder;
        this.proxyManager = new VisualProxyManager();
        this.cutterType = cutterType;
        this.maxPressure = maxPressure;
        this.tangentialKnifeSupported = tangentialKnifeSupported;
        this.cutOffMediaSupported = cutOffMediaSupported;

        this.cutterSettingManager = new CutterSettingManager(this);
        this.jobSettingManager= new CutJobSettingManager(this);
        this.layerSettingManager = new CutLayerSettingManager(this);
        this.portManager = new PortManager(this,getSupportedPortTypes());
    }
    
    /**
     * A new list is built on every call, so callers may change it freely. The constructor passes
     * it to the PortManager.
     */
    public Collection<PortType> getSupportedPortTypes()
    {
        LinkedList<PortType> result=new LinkedList<PortType>();
        result.add(PortType.RS232);
        result.add(PortType.SUMMAUSB);
        result.add(PortType.TCPIP);
        result.add(PortType.Folder);
        return result;
    }
    
    @Override
    public ICutterSetting createCutterSetting()
    {
        return new SummaCutterSetting();
    }

    @Override
    public ICutJobSetting createCutJobSetting()
    {
        // Only the cut-off-media capability is passed on. The job setting uses it to decide what
        // it offers.
        return new SummaCutJobSetting(cutOffMediaSupported);
    }

    @Override
    public ICutLayerSetting createCutLayerSetting()
    {
        // Every new layer setting gets the tool list that matches the knife capability, with
        // pressure capped at maxPressure.
        return new SummaCutLayerSetting(getSupportedTools(), maxPressure);
    }

    private DMPLTool[] getSupportedTools()
    {
        // Tangential-knife models get a T_DRAG_KNIFE in place of DRAG_KNIFE. Both lists end with
        // ballpoint, pouncer and flex cut. A new array is built on every call, so no two layer
        // settings share tool objects.
        if (tangentialKnifeSupported)
            return new DMPLTool[]{
                    new DMPLTool(DMPLTool.Type.TANGENTIAL_KNIFE),
                    new DMPLTool(DMPLTool.Type.T_DRAG_KNIFE),
                    new DMPLTool(DMPLTool.Type.BALLPOINT),
                    new DMPLTool(DMPLTool.Type.POUNCER),
                    new DMPLTool(DMPLTool.Type.FLEX_CUT)
            };
        else
            return new DMPLTool[]{
                    new DMPLTool(DMPLTool.Type.DRAG_KNIFE),
                    new DMPLTool(DMPLTool.Type.BALLPOINT),
                    new DMPLTool(DMPLTool.Type.POUNCER),
                    new DMPLTool(DMPLTool.Type.FLEX_CUT)
            };
    }

    @Override
    public ICutterSetting getCutterSetting()
    {
        return this.cutterSettingManager.getCutterSettings();
    }

    @Override
    public Collection<ICutJobSetting> getCutJobSettings()
    {
        LinkedList<ICutJobSetting> result=new LinkedList<ICutJobSetting>();
          // A fresh manual job setting is always listed first, ahead of the stored settings from
          // the manager.
          result.add(new ManualCutJobSetting());
          result.addAll(this.jobSettingManager.getCutJobSettings());
          return result;
    }

    @Override
    public Collection<ICutLayerSetting> getCutLayerSettings()
    {
        LinkedList<ICutLayerSetting> result=new LinkedList<ICutLayerSetting>();
        // As with job settings, a new manual layer setting always comes first, followed by the
        // stored ones.
        result.add(new ManualCutLayerSetting());
        result.addAll(this.layerSettingManager.getCutLayerSettings());
        return result;
    }

    @Override
    public ICutterDriver createDriver()
    {
        // The driver takes the active port, the current settings and the auto-cut flag at the
        // moment it is built. Changes made afterwards only reach a driver created later.
        return new SummaCutterDriver(this.portManager.getActivePort(),this.getCutterSetting(),this.getDefaultCutJobSetting(),this.getCutLayerSettings(),this.portManager.isAutoCutEnabled());
    }

    public static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(SummaCutter.class, key);
    }

    @Override
    public Collection<CutAlignmentMethod> getSupportedAlignmentTypes()
    {
        LinkedList<CutAlignmentMethod> result = new LinkedList<CutAlignmentMethod>();
        result.add(CutAlignmentMethod.AUTOMATIC);
        result.add(CutAlignmentMethod.NONE);
        return result;
    }
    
    @Override
    public Collection<CutRotation> getSupportedCutRotation()
    {
        LinkedList<CutRotation> result=new LinkedList<CutRotation>();
        result.add(CutRotation.ROTATE_0);
        result.add(CutRotation.ROTATE_90);
        result.add(CutRotation.ROTATE_180);
        result.add(CutRotation.ROTATE_270);
        return result;
    }
}

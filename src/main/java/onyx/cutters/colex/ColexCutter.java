package onyx.cutters.colex;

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
import onyx.cutter.impl.AbstractCutter;
import onyx.cutters.summa.optiscout.OptiSCOUTCutLayerSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter for the Colex SharpCut, writing Colex XML or OXF files to a folder port.
 */
@LanguageResourceKey("cutters/colex")
public class ColexCutter extends AbstractCutter
{
	
	public ColexCutter(String description, File store, ICutterType cutterType)
	{
		super();
		proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;
		portManager = new PortManager(this, getSupportedPortTypes());
      cutterSettingManager = new CutterSettingManager(this);
      jobSettingManager = new CutJobSettingManager(this);
      layerSettingManager = new CutLayerSettingManager(this);
	}
	
	/**
	 * Only folder output is offered; ColexCutterDriver.open names the output file of the folder
	 * port.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
	   LinkedList<PortType> list = new LinkedList<PortType>();
	   list.add(PortType.Folder);
	   return list;
	}

   public ICutterSetting createCutterSetting()
   {
      return new ColexCutterSetting();
   }

   public ICutJobSetting createCutJobSetting()
   {
	   return new ColexCutJobSetting();
   }

   /**
    * Layers are written as OXF, whose tools are those of the OptiSCOUT layer setting.
    */
   public ICutLayerSetting createCutLayerSetting()
   {
	   return new OptiSCOUTCutLayerSetting();
   }

   public ICutterSetting getCutterSetting()
   {
      return cutterSettingManager.getCutterSettings();
   }

   public Collection<ICutJobSetting> getCutJobSettings()
   {
      return jobSettingManager.getCutJobSettings();
   }

   public Collection<ICutLayerSetting> getCutLayerSettings()
   {
      return layerSettingManager.getCutLayerSettings();
   }

	/**
	 * Each call makes a new driver from the port active at that moment and a snapshot of all
	 * settings.
	 */
	public ICutterDriver createDriver()
	{

		return new ColexCutterDriver(portManager.getActivePort(), getAllSettings(), portManager.isAutoCutEnabled());
	}
   
   /**
    * Looks up localized text under the "cutters/colex" key given on this class.
    */
   public static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(ColexCutter.class, key);
   }

}

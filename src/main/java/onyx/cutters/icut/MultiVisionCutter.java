package onyx.cutters.icut;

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
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter for the MultiCam tables with the MultiVision camera, writing MultiCam cut-list XML to a
 * folder port.
 */
@LanguageResourceKey("cutters/icut")
public class MultiVisionCutter extends AbstractCutter
{
	
	public MultiVisionCutter(String description, File store, ICutterType cutterType)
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
	 * Only folder output is offered; the driver names the output file of the folder port.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
	   LinkedList<PortType> list = new LinkedList<PortType>();
	   list.add(PortType.Folder);
	   return list;
	}

   /**
    * Each new setting gets the same bounds of 20 to 450 in steps of 1.
    */
   public ICutterSetting createCutterSetting()
   {
      MultiVisionCutterSetting setting = new MultiVisionCutterSetting();
      setting.setForceConstraints(20, 450, 1);
      return setting;
   }

   public ICutJobSetting createCutJobSetting()
   {
	   return null;
   }

   public ICutLayerSetting createCutLayerSetting()
   {
	   return null;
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
	 * Each call makes a new driver from the port active at that moment and the cutter setting.
	 */
	public ICutterDriver createDriver()
	{
		ICutterSetting setting = getCutterSetting();
		return new MultiVisionCutterDriver(portManager.getActivePort(),
				setting instanceof MultiVisionCutterSetting ? (MultiVisionCutterSetting) setting : null);
	}
   
   /**
    * Looks up localized text under the "cutters/icut" key given on this class.
    */
   public static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(MultiVisionCutter.class, key);
   }

}

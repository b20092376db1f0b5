/*
 * Defines the Trotec cutter: it sets up a port manager limited to folder output and the three
 * setting managers, and it creates the Trotec setting objects and the driver that writes a job.
 * Every new cutter, job or layer setting is given the same force constraints, 20 to 450 in steps
 * of 1, before it is returned. createDriver hands the active port, all settings and the auto-cut
 * flag to TrotecCutterDriver.
 */
package onyx.cutters.dxf;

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
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.VisualProxyManager;

@LanguageResourceKey("cutters/dxf")
public class TrotecCutter extends AbstractCutter
{
	
	/**
	 * The port manager and the three setting managers are created after description, store and
	 * type are assigned, and each of them is handed this cutter.
	 */
	public TrotecCutter(String description, File store, ICutterType cutterType)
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
		
		StringBuilder path = new StringBuilder(OnyxApp.getProperty("onyx_home_dir"));
		path.append(File.separator);
		path.append("cutter");
		path.append(File.separator);
		path.append(this.cutterType.getPShopID());
	}
	
	/**
	 * Returns a single-entry list, so folder output is the only port type offered to the port
	 * manager.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
	   LinkedList<PortType> list = new LinkedList<PortType>();
	   list.add(PortType.Folder);
	   return list;
	}

   public ICutterSetting createCutterSetting()
   {
      TrotecCutterSetting setting = new TrotecCutterSetting();
      setting.setForceConstraints(20, 450, 1);
      return setting;
   }

   public ICutJobSetting createCutJobSetting()
   {
	   TrotecCutJobSetting setting = new TrotecCutJobSetting();
      setting.setForceConstraints(20, 450, 1);
      return setting;
   }

   public ICutLayerSetting createCutLayerSetting()
   {
	   TrotecCutLayerSetting setting = new TrotecCutLayerSetting();
      setting.setForceConstraints(20, 450, 1);
      return setting;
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
	 * Builds a new driver on each call from the active port, the full settings list and the
	 * auto-cut flag; the driver later casts the job and cutter settings to their Trotec types.
	 */
	public ICutterDriver createDriver()
	{

		return new TrotecCutterDriver(portManager.getActivePort(), getAllSettings(), portManager.isAutoCutEnabled());
	}
   
   /**
    * Looks up localized text under the cutters/dxf resource key declared on this class; the
    * setting panels use it for their labels.
    */
   protected static String getString(String key)
   {
      return ResourceProvider.Factory.getInstance().getString(TrotecCutter.class, key);
   }

}

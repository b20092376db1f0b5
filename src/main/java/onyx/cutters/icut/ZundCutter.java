package onyx.cutters.icut;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.cutter.CutJobSettingManager;
import onyx.cutter.CutLayerSettingManager;
import onyx.cutter.CutterSettingManager;
import onyx.cutter.ICutCutterConfigurationProxy;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Cutter implementation provides functionality in supporting multiple Zund cutters.
 * A cutter type corresponds to a specific cutter model.
 */
@LanguageResourceKey("cutters/icut")
public class ZundCutter extends AbstractCutter
{
	/**
	 * Construct interface to the table port
	 * @param description
	 * @param store
	 * @param cutterType
	 */
	public ZundCutter(String description, File store, ICutterType cutterType)
	{
		// initialize variables
		this.proxyManager = new VisualProxyManager();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;

		// The supported port types are read while the object is still being built; a subclass
		// override would run before its own fields are set.
		portManager = new PortManager(this, getSupportedPortTypes());
		cutterSettingManager = new CutterSettingManager(this);
		jobSettingManager = new CutJobSettingManager(this);
		layerSettingManager = new CutLayerSettingManager(this);
	}

	/**
	 * Create new instance of settings
	 * @return an instance of a new cutter setting
	 */
	public ICutterSetting createCutterSetting()
	{
		// All three factories return null, so callers have to cope with the setting being absent.
		return null;
	}

	/**
	 * Create new instance of job setting object
	 * @return an instance of a new cut job setting
	 */
	public ICutJobSetting createCutJobSetting()
	{
		return null;
	}

	/**
	 * Create a layer setting for this cutter
	 * @return an instance of a new cut layer
	 */
	public ICutLayerSetting createCutLayerSetting()
	{
		return null;
	}

	/**
	 * Create cutter engine object
	 * @return an instance of a new cutter engine
	 */
	public ICutterDriver createDriver()
	{
		// Uses whatever port is active when this is called; the second argument is passed as null.
		return new ZundCutterDriver(portManager.getActivePort(), null);
	}

	/**
	 * Get type of port supported by this cutter
	 * @return the supported ports type
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		Collection<PortType> portTypeList = new LinkedList<PortType>();
		// Folder is the only port type offered.
		portTypeList.add(PortType.Folder);

		return portTypeList;
	}
	
	/**
	 * Create UI of the different types of this cutter 
	 * @param desiredUI the desired GUI type 
	 * @param uiType the desired component type
	 * @return the created GUI
	 */
	public JComponent createProxy(UIProperty desiredUI, UIType uiType)
	{
		// Matching is by identity against the ICutter constants; any other request gets an empty
		// panel.
		if (desiredUI == ICutter.CONFIGURATION_UI)
		{
			return proxyManager.addProxy(new ICutCutterConfigurationProxy(this));
		}
		else if (desiredUI == ICutter.PORT_SETUP_UI)
		{
			return portManager.createProxy(PortManager.CONFIGURATION_UI, UIType.UI_NORMAL);
		}
		else
		{
			return new JPanel();
		}
	}

    /**
     * Get a string from the resource bundle.
     * @param key the key to retrieve
     * @return the string for the key, possibly null
     */
    protected static String getString(String key)
    {
        // Strings are looked up in the resource bundle of ICutCutter, not of this class.
        return ResourceProvider.Factory.getInstance().getString(ICutCutter.class, key);
    }
}

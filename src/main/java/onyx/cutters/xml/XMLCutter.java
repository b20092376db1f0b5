/*
 * Defines a cutter whose driver writes each cut job to an XML file in a per-cutter folder. The
 * folder is onyx_home_dir/cutter/<PShopID of the cutter type>, fixed at construction and handed to
 * every driver the cutter creates. Cutter, job and layer settings use the manual setting types,
 * the configuration UI is only a label, and no port types are offered.
 */
package onyx.cutters.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.comm.PortType;
import onyx.core.cutter.ManualCutJobSetting;
import onyx.core.cutter.ManualCutLayerSetting;
import onyx.core.cutter.ManualCutterSetting;
import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterSetting;
import onyx.cutter.ICutterType;
import onyx.cutter.impl.AbstractCutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/icut")
public class XMLCutter extends AbstractCutter
{
    private final File outputFolder;
	public XMLCutter(String description, File store, ICutterType cutterType)
	{
		super();
		this.description = description;
		this.store = store;
		this.cutterType = cutterType;

		// For example, a home of /data/onyx and a PShopID of 42 give /data/onyx/cutter/42.
		StringBuilder sb = new StringBuilder(OnyxApp.getProperty("onyx_home_dir"));
		sb.append(File.separator);
		sb.append("cutter");
		sb.append(File.separator);
		sb.append(cutterType.getPShopID());
		outputFolder = new File(sb.toString());
	}

	@Override
	public ICutterSetting createCutterSetting()
	{
		return new ManualCutterSetting();
	}

	@Override
	public ICutJobSetting createCutJobSetting()
	{
		return new ManualCutJobSetting();
	}

	@Override
	public ICutLayerSetting createCutLayerSetting()
	{
		return new ManualCutLayerSetting();
	}

	@Override
	public ICutterDriver createDriver()
	{
		return new XMLCutterDriver(outputFolder);
	}

	@Override
	public JComponent createProxy(UIProperty requestedProperty, UIType requestedUIType)
	{
		// Properties are compared by identity with the ICutter constants. The port setup panel is
		// transparent and empty, and any other request gets a plain empty panel.
		if(requestedProperty == ICutter.CONFIGURATION_UI)
		{
			return new JLabel(getString("no_configuration_options"));
		}
		if(requestedProperty == ICutter.PORT_SETUP_UI)
		{
			JPanel jp = new JPanel();
			jp.setOpaque(false);
			return jp;
		}
		return new JPanel();
	}

	protected static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(XMLCutter.class, key);
	}

	/**
	 * Returns a new empty list on each call, so no port type is offered.
	 */
	public Collection<PortType> getSupportedPortTypes()
	{
		return new ArrayList<PortType>();
	}
}

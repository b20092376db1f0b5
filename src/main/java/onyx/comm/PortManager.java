package onyx.comm;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.thoughtworks.xstream.XStream;

import onyx.cutter.ICutter;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.ErrorLog;

/**
 * Holds the port a cutter talks through, chosen among the port types the cutter supports, and the
 * cutter's forwarding options: auto cut ("auto forward" of the jobs that arrive for it), the roll
 * server, and the filter that shows only the jobs of one printer instance. All of it is kept in the
 * cutter's settings folder and stays after a restart.
 */
@LanguageResourceKey("comm")
public class PortManager implements IVisualProxyProvider
{
	public static final UIProperty CONFIGURATION_UI = new UIProperty("onyx.comm.PortManager.CONFIGURATION_UI");
	public static final UIProperty DEVICE_UI = new UIProperty("onyx.comm.PortManager.DEVICE_UI");
	public static final UIProperty AUTOFORWARD_UI = new UIProperty("onyx.comm.PortManager.AUTOFORWARD_UI");
	public static final UIProperty ROLLSERVER_UI = new UIProperty("onyx.comm.PortManager.ROLLSERVER_UI");

	private static final String DATA_FILE = "Port Manager.xml";

	/* Saved */
	private IPort activePort;
	private boolean autoCutEnabled;
	private boolean rollServerEnabled;
	private boolean filterByInstanceEnabled;
	private String activeInstance = "";

	/* Not saved */
	private transient ICutter cutter;
	private transient Collection<PortType> supportedTypes;
	private transient File dataFile;
	private transient XStream xstream;
	private transient VisualProxyManager proxyManager;
	private transient boolean instanceFilterDirty;

	public PortManager(ICutter cutter, Collection<PortType> supportedTypes)
	{
		this.cutter = cutter;
		this.supportedTypes = (supportedTypes != null) ? supportedTypes : new LinkedList<PortType>();
		this.proxyManager = new VisualProxyManager();

		xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { PortManager.class });
		xstream.allowTypeHierarchy(IPort.class);
		xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		xstream.alias("PortManager", PortManager.class);

		if (cutter != null && cutter.getCutterSettingsRoot() != null)
		{
			dataFile = new File(cutter.getCutterSettingsRoot(), DATA_FILE);
		}
		load();
	}

	public static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(PortManager.class, key);
	}

	/**
	 * @return the port the cutter talks through; the first supported type until one is chosen
	 */
	public synchronized IPort getActivePort()
	{
		if (activePort == null || !supportedTypes.contains(activePort.type()))
		{
			if (supportedTypes.isEmpty())
			{
				return activePort;
			}
			activePort = IPort.Factory.getPort(supportedTypes.iterator().next(), "");
		}
		return activePort;
	}

	public Collection<PortType> getSupportedPortTypes()
	{
		return supportedTypes;
	}

	/**
	 * Replaces the active port by a new port of the given type.
	 */
	public synchronized void setActivePortType(PortType type)
	{
		if (activePort != null && activePort.type() == type)
		{
			return;
		}
		IPort port = IPort.Factory.getPort(type, "");
		if (port == null)
		{
			return;
		}
		activePort = port;
		save();
		proxyManager.updateProxies();
	}

	public boolean isAutoCutEnabled()
	{
		return autoCutEnabled;
	}

	public void setAutoCutEnabled(boolean enabled)
	{
		autoCutEnabled = enabled;
		save();
		proxyManager.updateProxies();
	}

	public void disableAutoCut()
	{
		setAutoCutEnabled(false);
	}

	public boolean isRollServerEnabled()
	{
		return rollServerEnabled;
	}

	public void setRollServerEnabled(boolean enabled)
	{
		rollServerEnabled = enabled;
		save();
		proxyManager.updateProxies();
	}

	public void disableRollServer()
	{
		setRollServerEnabled(false);
	}

	public boolean getFilterByInstanceEnabled()
	{
		return filterByInstanceEnabled;
	}

	public void setFilterByInstanceEnabled(boolean enabled)
	{
		if (filterByInstanceEnabled != enabled)
		{
			filterByInstanceEnabled = enabled;
			instanceFilterDirty = true;
			save();
			proxyManager.updateProxies();
		}
	}

	public String getActiveInstance()
	{
		return activeInstance;
	}

	public void setActiveInstance(String instance)
	{
		if (instance == null)
		{
			instance = "";
		}
		if (!instance.equals(activeInstance))
		{
			activeInstance = instance;
			instanceFilterDirty = true;
			save();
			proxyManager.updateProxies();
		}
	}

	public boolean isInstanceFilterDirty()
	{
		return instanceFilterDirty;
	}

	public void setInstanceFilterDirty(boolean dirty)
	{
		instanceFilterDirty = dirty;
	}

	/**
	 * Writes the port and the options to the cutter's settings folder.
	 */
	public synchronized void save()
	{
		if (dataFile == null)
		{
			return;
		}
		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(dataFile, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xstream.toXML(this, writer);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(e.toString());
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}
	}

	private void load()
	{
		if (dataFile == null || !dataFile.exists())
		{
			return;
		}
		InputStreamReader reader = null;
		try
		{
			reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
			PortManager saved = (PortManager) xstream.fromXML(reader);
			if (saved != null)
			{
				activePort = saved.activePort;
				if (activePort != null)
				{
					activePort.initTransients();
				}
				autoCutEnabled = saved.autoCutEnabled;
				rollServerEnabled = saved.rollServerEnabled;
				filterByInstanceEnabled = saved.filterByInstanceEnabled;
				activeInstance = (saved.activeInstance != null) ? saved.activeInstance : "";
			}
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(e.toString());
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					// Ignore
				}
			}
		}
	}

	public JComponent createProxy(UIProperty property, UIType type)
	{
		if (property == CONFIGURATION_UI)
		{
			return proxyManager.addProxy(new PortProxy(IPort.EDITABLE_UI, true, type));
		}
		if (property == DEVICE_UI)
		{
			return proxyManager.addProxy(new PortProxy(IPort.IPORT_READONLY_UI, false, type));
		}
		if (property == AUTOFORWARD_UI)
		{
			return proxyManager.addProxy(new AutoForwardProxy());
		}
		if (property == ROLLSERVER_UI)
		{
			return proxyManager.addProxy(new RollServerProxy());
		}
		return new JPanel();
	}

	/**
	 * The port of the cutter: with the type chooser, the port's own panel in edit mode; without, the
	 * port's read-only panel. The settings are saved when the panel is taken down.
	 */
	private class PortProxy extends JPanel implements IVisualProxy, ActionListener, HierarchyListener
	{
		private static final long serialVersionUID = -2384469733166617519L;

		private final UIProperty portUI;
		private final UIType uiType;
		private JComboBox<PortType> typeBox;
		private final JPanel portPanel = new JPanel();
		private IPort shownPort;

		PortProxy(UIProperty portUI, boolean chooser, UIType uiType)
		{
			super();
			this.portUI = portUI;
			this.uiType = uiType;
			setOpaque(false);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			if (chooser)
			{
				typeBox = new JComboBox<PortType>(supportedTypes.toArray(new PortType[supportedTypes.size()]));
				typeBox.setRenderer(new DefaultListCellRenderer()
				{
					private static final long serialVersionUID = 1L;

					public Component getListCellRendererComponent(JList<?> list, Object value, int index,
							boolean isSelected, boolean cellHasFocus)
					{
						Object text = (value instanceof PortType) ? ((PortType) value).toFancyString() : value;
						return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
					}
				});
				typeBox.addActionListener(this);
				JPanel typePanel = new JPanel();
				typePanel.setOpaque(false);
				typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
				typePanel.add(new JLabel(getString("port_type_label")));
				typePanel.add(Box.createHorizontalStrut(5));
				typePanel.add(typeBox);
				add(typePanel);
				add(Box.createVerticalStrut(5));
				addHierarchyListener(this);
			}
			portPanel.setOpaque(false);
			portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.Y_AXIS));
			portPanel.setBorder(BorderFactory.createEmptyBorder());
			add(portPanel);
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object message)
		{
			IPort port = getActivePort();
			if (typeBox != null && port != null && typeBox.getSelectedItem() != port.type())
			{
				typeBox.removeActionListener(this);
				typeBox.setSelectedItem(port.type());
				typeBox.addActionListener(this);
			}
			if (port != shownPort)
			{
				shownPort = port;
				portPanel.removeAll();
				if (port != null)
				{
					JComponent c = port.createProxy(portUI, uiType);
					if (c != null)
					{
						portPanel.add(c);
					}
				}
				portPanel.revalidate();
				portPanel.repaint();
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			PortType type = (PortType) typeBox.getSelectedItem();
			if (type != null)
			{
				setActivePortType(type);
			}
		}

		public void hierarchyChanged(HierarchyEvent e)
		{
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !isDisplayable())
			{
				save();
			}
		}
	}

	/**
	 * Auto cut of the arriving jobs and the printer instance whose jobs the cutter lists.
	 */
	private class AutoForwardProxy extends JPanel implements IVisualProxy, ActionListener
	{
		private static final long serialVersionUID = 5018207127658227093L;

		private final JCheckBox autoCutBox = new JCheckBox(getString("auto_forward_enable"));
		private final JCheckBox instanceBox = new JCheckBox(getString("filter_by_instance"));
		private final JTextField instanceField = new JTextField(15);

		AutoForwardProxy()
		{
			super();
			setOpaque(false);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			autoCutBox.setOpaque(false);
			instanceBox.setOpaque(false);
			autoCutBox.addActionListener(this);
			instanceBox.addActionListener(this);
			instanceField.addActionListener(this);
			instanceField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					setActiveInstance(instanceField.getText().trim());
				}
			});
			JPanel instancePanel = new JPanel();
			instancePanel.setOpaque(false);
			instancePanel.setLayout(new BoxLayout(instancePanel, BoxLayout.X_AXIS));
			instancePanel.add(instanceBox);
			instancePanel.add(Box.createHorizontalStrut(5));
			instancePanel.add(instanceField);
			autoCutBox.setAlignmentX(LEFT_ALIGNMENT);
			instancePanel.setAlignmentX(LEFT_ALIGNMENT);
			add(autoCutBox);
			add(instancePanel);
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object message)
		{
			autoCutBox.setSelected(isAutoCutEnabled());
			instanceBox.setSelected(getFilterByInstanceEnabled());
			if (!instanceField.getText().trim().equals(getActiveInstance()))
			{
				instanceField.setText(getActiveInstance());
			}
			instanceField.setEnabled(instanceBox.isSelected());
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == autoCutBox)
			{
				setAutoCutEnabled(autoCutBox.isSelected());
			}
			else if (e.getSource() == instanceBox)
			{
				setFilterByInstanceEnabled(instanceBox.isSelected());
			}
			else
			{
				setActiveInstance(instanceField.getText().trim());
			}
		}
	}

	/**
	 * Switches the roll server of the cutter on and off.
	 */
	private class RollServerProxy extends JPanel implements IVisualProxy, ActionListener
	{
		private static final long serialVersionUID = -6652313387441874003L;

		private final JCheckBox rollServerBox = new JCheckBox(getString("roll_server_enable"));

		RollServerProxy()
		{
			super();
			setOpaque(false);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			rollServerBox.setOpaque(false);
			rollServerBox.addActionListener(this);
			add(rollServerBox);
		}

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object message)
		{
			rollServerBox.setSelected(isRollServerEnabled());
		}

		public void actionPerformed(ActionEvent e)
		{
			setRollServerEnabled(rollServerBox.isSelected());
		}
	}
}

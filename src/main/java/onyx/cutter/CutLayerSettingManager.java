package onyx.cutter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * This XStreamable class is a container for all of the cut layer settings loaded/configured for a cutter.
 * 
 */
@XStreamAlias("CutLayerSettingManager")
public class CutLayerSettingManager implements IVisualProxyProvider
{
	public static final UIProperty MANAGEMENT_UI = new UIProperty(
			"onyx.core.cutter.CutLayerSettingManager.MANAGEMENT_UI");
	private static final String DATA_FILE = "Cut Layer Setting Manager.xml";

	private VisualProxyManager proxyManager;
	private IActiveObjectDelegate activeDelegate;
	ICutter cutter;
	File dataFile;
	private XStream xstream;
	LinkedList<ICutLayerSetting> cutLayerSettings;
	
	static class ManagementProxy extends JPanel implements ActionListener, ListSelectionListener, IVisualProxy
	{
		/**
		 * The versioning element for Serializable
		 */
		private static final long serialVersionUID = 654562861424278304L;
		private boolean constructed = false;
		private JButton moveUpButton;
		private JButton moveDownButton;
		private JButton addCutLayerSettingButton;
		private JButton removeCutLayerSettingButton;
		private JButton configCutLayerSettingButton;
		private JButton setDefaultCutLayerSettingButton;
		JList<ICutLayerSetting> cutLayerSettingList;
		private DefaultListModel<ICutLayerSetting> listModel = new DefaultListModel<ICutLayerSetting>();
		private CutLayerSettingManager owner;
		
		/**
		 * Constructor 
		 */
		public ManagementProxy(CutLayerSettingManager owner)
		{
			super();
			this.owner = owner;
		}

		/**
		 * @see onyx.framework.ui.IVisualProxy#getComponent()
		 */
		@Override
		public JComponent getComponent()
		{
			return this;
		}

		/**
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		@Override
		public void updateProxy(Object object)
		{
			if (!constructed)
			{
				this.setOpaque(false);
				this.setLayout(new StackedBorderLayout(5, 5));
			
				// Create a list of cut layer settings surrounded by a panel with margins.
				cutLayerSettingList = new JList<ICutLayerSetting>();
				cutLayerSettingList.setModel(listModel);
				JScrollPane listPane = new JScrollPane(cutLayerSettingList);
			
				cutLayerSettingList.addMouseListener(new MouseAdapter() {
		            public void mouseClicked(MouseEvent e) {
		                if (e.getClickCount() == 2) 
		                {
		            		configCutLayerSetting(cutLayerSettingList.getSelectedValue());
		                }
		            }
		        });
				cutLayerSettingList.addListSelectionListener(this);
			
				// Create buttons for manipulating the list
				moveUpButton = createButton(ImageUtil.createImageIcon(CutLayerSettingManager.class, "images/up.png"), getString("move_up"));
				moveUpButton.setEnabled(false);
				moveDownButton = createButton(ImageUtil.createImageIcon(CutLayerSettingManager.class, "images/down.png"), getString("move_down"));
				moveDownButton.setEnabled(false);
				addCutLayerSettingButton = createButton(getString("add"), getString("cutter_setting_add_tip"));
				removeCutLayerSettingButton = createButton(getString("delete"), getString("cutter_setting_delete_tip"));
				setDefaultCutLayerSettingButton = createButton(getString("set_default"), getString("cutter_setting_default_tip"));
				configCutLayerSettingButton = createButton(getString("config"), getString("cutter_setting_config_tip"));
			
				// Add the buttons to the side of the list panel.
				JPanel rightPanel = new JPanel();
				rightPanel.setOpaque(false);
				rightPanel.setBorder(BorderFactory.createEmptyBorder());
				rightPanel.setLayout(new StackedBorderLayout(5, 5));
				rightPanel.add(moveUpButton, "North");
				rightPanel.add(moveDownButton, "North");
			
				JPanel buttonPanel = new JPanel();
				buttonPanel.setOpaque(false);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
				buttonPanel.add(addCutLayerSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(removeCutLayerSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(setDefaultCutLayerSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(configCutLayerSettingButton);
			
				JPanel listAndButtonPanel = new JPanel();
				listAndButtonPanel.setOpaque(false);
				listAndButtonPanel.setLayout(new StackedBorderLayout(5, 5));
				listAndButtonPanel.add(listPane);
				listAndButtonPanel.add(buttonPanel, "South");
			
				this.add(listAndButtonPanel);
				this.add(rightPanel, "WestTop");
			
				constructed = true;
			}
			
			loadSettings();
			
			updateSelectionButtons();
		}

		/**
		 * This function carefully loads the list of cut layer settings from the parent
		 * class into this proxy without screwing up the selection state. The parent owner
		 * of this proxy can call this when the settings get changed.
		 */
		public void loadSettings()
		{
			// The selection is kept by index, not by value, so after a reorder or removal it may
			// point at a different setting or past the end of the list.
			int selectedIndex = cutLayerSettingList.getSelectedIndex();
			listModel.clear();
			
			for (ICutLayerSetting cutLayerSetting : owner.cutLayerSettings)
			{
				listModel.addElement(cutLayerSetting);
			}
			
			if (selectedIndex != -1)
			{
				cutLayerSettingList.setSelectedIndex(selectedIndex);
			}
		}
		
		/**
		 * Create the buttons with the given caption and tip and place them in the panel.
		 * 
		 * @param caption caption to be placed in the button
		 * @param tip tip displayed when the mouse cursor is over the button
		 * @return the button that was created
		 */
		private JButton createButton(String caption, String tip)
		{
			JButton button = new JButton(caption);
			button.setFocusable(false);
			button.setToolTipText(tip);
			button.setOpaque(false);
			button.addActionListener(this);
			return button;
		}

		/**
		 * Create the buttons with the given caption and tip and place them in the panel.
		 * 
		 * @param image image to be placed in the button
		 * @param tip tip displayed when the mouse cursor is over the button
		 * @return the button that was created
		 */
		private JButton createButton(ImageIcon image, String tip)
		{
			JButton button = new JButton(image);
			button.setFocusable(false);
			button.setToolTipText(tip);
			button.setOpaque(false);
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.addActionListener(this);
			return button;
		}

		/**
		 * Show the UI to edit the cut layers settings.
		 * 
		 * @return true if the user clicked "OK", false otherwise
		 */
		final boolean configCutLayerSetting(Object selectedObject)
		{
			CutLayerSettingConfigDialog configDialog = null;
			
			// A String selection means an existing setting is being edited by name, and the dialog
			// is opened in edit mode with no Cancel button. A setting object opens in add mode.
			if (selectedObject instanceof String)
			{
				ICutLayerSetting cutLayerSettingToConfig = owner.getCutLayerSetting((String) selectedObject);
				configDialog = new CutLayerSettingConfigDialog(owner, cutLayerSettingToConfig, this, true);
			}
			else if (selectedObject instanceof ICutLayerSetting)
			{
				ICutLayerSetting cutLayerSettingToConfig = (ICutLayerSetting) selectedObject;
				configDialog = new CutLayerSettingConfigDialog(owner, cutLayerSettingToConfig, this, false);
			}

			if (configDialog != null)
			{
				configDialog.showDialog(true);
				if (configDialog.okClicked())
				{
					owner.activeSave();
					return true;
				}
				else
				{
					// Reload in case the user clicked and edit button and modified preferences but chose not to save them.
					owner.load();
				}
			}
			return false;
		}
		
		/**
		 * Update the state of the selection buttons based on the current selection. 
		 */
		private void updateSelectionButtons()
		{
			if (owner.cutLayerSettings.isEmpty() || cutLayerSettingList.isSelectionEmpty())
			{
				configCutLayerSettingButton.setEnabled(false);
				removeCutLayerSettingButton.setEnabled(false);
				setDefaultCutLayerSettingButton.setEnabled(false);
				addCutLayerSettingButton.requestFocus();
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
			}
			else
			{
				configCutLayerSettingButton.setEnabled(true);
				removeCutLayerSettingButton.setEnabled(true);
				setDefaultCutLayerSettingButton.setEnabled(true);
				int size = cutLayerSettingList.getModel().getSize();
				int selected = cutLayerSettingList.getSelectedIndex();
				// Up is enabled only off the first row and Down only off the last; with one row
				// both stay disabled.
				moveUpButton.setEnabled(selected > 0 && size > 1);
				moveDownButton.setEnabled(selected < size - 1 && size > 1);
			}
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == addCutLayerSettingButton)
			{
				ICutLayerSetting newCutLayerSetting = owner.cutter.createCutLayerSetting();
				
				if (configCutLayerSetting(newCutLayerSetting))
				{
					owner.addCutLayerSetting(newCutLayerSetting);
				}
				return;
			}
			
			if (e.getSource() == setDefaultCutLayerSettingButton)
			{
				Object selectedObject = cutLayerSettingList.getSelectedValue();
				
				if (selectedObject != null && selectedObject instanceof ICutLayerSetting)
				{
					owner.setDefaultSetting((ICutLayerSetting) selectedObject);
				}
				return;
			}
						
			if (e.getSource() == configCutLayerSettingButton)
			{
				Object selectedObject = cutLayerSettingList.getSelectedValue();
				
				if (selectedObject != null)
				{
					configCutLayerSetting(selectedObject);
				}
				return;
			}
			
			if (e.getSource() == removeCutLayerSettingButton)
			{
				String message;
				List<ICutLayerSetting> values = cutLayerSettingList.getSelectedValuesList();
				
				if (values.size() > 0)
				{
					if (values.size() == 1)
					{
						message = getString("delete_cutter_setting_warning");
					}
					else
					{
						message = getString("delete_cutter_settings_warning");
					}
					
					ConfirmDialog dialog = new ConfirmDialog(true, getString("delete_cutter_setting_title"), message, false);
					dialog.showDialog(true);
					if (dialog.yesPressed())
					{
						for (Object value : values)
						{
							if (value instanceof String)
							{
								owner.removeCutLayerSetting((String) value);
							}
							else if (value instanceof ICutLayerSetting)
							{
								owner.removeCutLayerSetting((ICutLayerSetting) value);
							}
						}
					}
				}
				return;
			}

			if (e.getSource().equals(moveUpButton))
			{
				// Save selected index
				int selectedIndex = cutLayerSettingList.getSelectedIndex();

				// Verify that they could actually press the button.
				if (selectedIndex <= 0)
				{
					return;
				}

				ICutLayerSetting currentCutLayer = owner.cutLayerSettings.get(selectedIndex);
				owner.cutLayerSettings.remove(selectedIndex);
				owner.cutLayerSettings.add(selectedIndex - 1, currentCutLayer);

				// Reload the list
				updateProxy(null);
				cutLayerSettingList.setSelectedIndex(selectedIndex - 1);
				owner.save();
			}
			else if (e.getSource().equals(moveDownButton))
			{
				// Save selected index
				int selectedIndex = cutLayerSettingList.getSelectedIndex();
								
				// Verify that they could actually press the button.
				if (selectedIndex == -1)
				{
					return;
				}
				else if (selectedIndex >= cutLayerSettingList.getModel().getSize() - 1)
				{
					return;
				}

				ICutLayerSetting currentCutLayer = owner.cutLayerSettings.get(selectedIndex);		
				owner.cutLayerSettings.remove(selectedIndex);
				owner.cutLayerSettings.add(selectedIndex + 1, currentCutLayer);

				// Reload the list
				updateProxy(null);
				cutLayerSettingList.setSelectedIndex(selectedIndex + 1);
				owner.save();
			}
		}
		
		/**
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			updateSelectionButtons();
		}
	} // end "ManagementProxy" class

	/**
	 * Converter that marshals and unmarshals the cut layer settings of the manager.
	 */
	static class CutLayerSettingManagerConverter implements Converter
	{
		private CutLayerSettingManager owner;
		
		CutLayerSettingManagerConverter(CutLayerSettingManager owner)
		{
			this.owner = owner;
		}
		
		/**
		 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
		 */
		public void marshal(Object object, HierarchicalStreamWriter writer,	MarshallingContext context)
		{
			CutLayerSettingManager manager = (CutLayerSettingManager)object; 
			
			if (manager.cutLayerSettings != null)
			{
				for (ICutterSetting cutLayerSetting : manager.cutLayerSettings)
				{
					writer.startNode(cutLayerSetting.getClass().getName());   
					context.convertAnother(cutLayerSetting);
					writer.endNode();  
				}
			}
		}

		/**
		 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
		 */
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			CutLayerSettingManager manager = null;
			Collection<ICutLayerSetting> cutLayerSettings = new LinkedList<ICutLayerSetting>();
			String old = "onyx.core.cutter";
			String neww = "onyx.cutter";
			String defaultSettingName = "";
			
			try
			{
				String qualifiedClassName = reader.getNodeName();
				
				if (qualifiedClassName.contains(old))
				{
					// String.replaceFirst returns a new string, so qualifiedClassName is left
					// unchanged here and is not read after this block.
					qualifiedClassName.replaceFirst(old, neww);
				}

				// The converter builds a fresh manager rather than filling the registered owner,
				// copying the owner's data file and cutter so the loaded copy can save to the same
				// place.
				manager = new CutLayerSettingManager();
				manager.dataFile = this.owner.dataFile;
				manager.cutter = this.owner.cutter;
				
				while (reader.hasMoreChildren())
				{
					reader.moveDown();
					
					// Each child element's name is taken as a fully qualified class name, with the
					// old package name mapped to the new one, matching how marshal writes one
					// element per setting named by its runtime class. A name that does not
					// resolve is skipped, so the settings after it are still read.
					Object unmarshalledObject;
					try
					{
						unmarshalledObject = context.convertAnother(manager, Class.forName(reader.getNodeName().replaceFirst(old, neww)));
					}
					catch (ClassNotFoundException e)
					{
						ErrorLog.getInstance().logError(e.getMessage());
						reader.moveUp();
						continue;
					}
					ICutLayerSetting cutLayerSetting;
					
					if (unmarshalledObject instanceof ICutLayerSetting)
					{
						if ((cutLayerSetting = (ICutLayerSetting) unmarshalledObject) != null)
						{
							cutLayerSetting.initTransients();
							cutLayerSettings.add(cutLayerSetting);
						}
					}
					else if (unmarshalledObject instanceof String)
					{
						defaultSettingName = (String) unmarshalledObject;
					}

					reader.moveUp();	
				}
			}			
			catch (Exception e)
			{
				ErrorLog.getInstance().logError(e.getMessage());
				// Without a cutter the partly read copy does not save, so the file stays intact.
				if (manager != null)
				{
					manager.cutter = null;
				}
			}
			
			// Even after a failure part way through, the manager built before the failure is still
			// filled with whatever settings were read, and a default is still chosen.
			if (manager != null)
			{
				// Add the cut layer settings that were unmarshalled from the data.
				for (ICutLayerSetting cutLayerSetting : cutLayerSettings)
				{
					// Settings go in through addCutLayerSetting, which skips duplicates, then
					// refreshes proxies and saves the file once per setting unless the read failed.
					manager.addCutLayerSetting(cutLayerSetting);
				}
				
				// If no child yielded a String, the name stays empty and the lookup falls back to
				// the setting flagged as default, or else the first setting in file order. An
				// empty list leaves the default null, and
				// setDefaultSetting then changes no flags.
				ICutLayerSetting defaultSetting = manager.getCutLayerSetting(defaultSettingName);
				if (defaultSetting == null)
				{
					// Make sure we default to something if possible.
					Collection<ICutLayerSetting> cutLayerSettingCollection = manager.getCutLayerSettings();
					if (cutLayerSettingCollection.size() > 0)
					{
						defaultSetting = manager.getDefaultCutLayerSetting();
					}
				}
				
				manager.setDefaultSetting(defaultSetting);
			}
			
			return manager;
		}

		/**
		 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
		 */
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
		{
			if (type != null)
			{
				if (CutLayerSettingManager.class.equals(type))
				{
					return true;
				}
			}

			return false;
		}
	} // end "CutLayerSettingManagerConverter" class
	
	/**
	 * This dialog configures each cut layer in the list.
	 */
	static class CutLayerSettingConfigDialog extends BasicDialog implements DialogListener
	{
		private ICutLayerSetting cutLayerSetting;
		private CutLayerSettingManager owner;
		private boolean okClicked = false;
			
		/**
		 * Constructor for cutLayerSetting configuration
		 */
		public CutLayerSettingConfigDialog(CutLayerSettingManager owner, ICutLayerSetting cutLayerSetting, Component parentComponent, boolean editDialog)
		{
			super(parentComponent, true);
			this.owner = owner;
			this.cutLayerSetting = cutLayerSetting;
			
			if (editDialog)
			{
				setTitle(getString("edit_cutter_setting"));
			}
			else
			{
				setTitle(getString("add_cutter_setting"));
			}
			
			setPosition(WindowPosition.CENTERWINDOW);
			// Accept must not close the dialog on its own, because validateName keeps it open
			// until the name passes the checks.
			setDisposeOnAction(false);
			setAcceptVisible(true);
			setAcceptText(getString("ok"));
			setDefaultButton(0);
			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
			
			if (!editDialog)
			{
				setCancelVisible(true);
				setCancelText(getString("cancel"));
			}
			
			setListener(this);

			// Build the cutLayerSetting's configuration UI from the interface.
			JComponent cutLayerSettingConfiguration = this.cutLayerSetting.createProxy(ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);

			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
																   BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			mainPanel.setOpaque(false);
			mainPanel.add(cutLayerSettingConfiguration);
			setView(mainPanel);
			
			Dimension panelSize = mainPanel.getPreferredSize();
			// Narrow configuration panels are widened to 300 pixels, with 75 pixels added to the
			// height for the title and buttons; for example, a 200 by 150 panel gives a 300 by 225
			// dialog.
			if (panelSize.width < 300)
			{
				setSize(new Dimension(300, panelSize.height + 75));
			}
		}
		
		/**
		 * @return the value of okClicked
		 */
		public boolean okClicked()
		{
			return this.okClicked;
		}
		
		/**
		 * Verifies the name against the list of names we have created and saves
		 * the setting if the name is valid.
		 */
		private void validateName()
		{
			String name = cutLayerSetting.getName();
			
			// When validation fails the dialog stays open because dispose is not called, yet
			// okClicked is already true from accept.
			if (name.length() == 0)
			{
				MessageDialog msg = new MessageDialog(getString("invalid_name"), "", MessageDialog.ERROR_MESSAGE);
				msg.showDialog(true);
				return;
			}
			
			// Verify that all cut layer settings have a unique name
			for (ICutLayerSetting existingCutLayerSetting : owner.cutter.getCutLayerSettings())
			{
				// Names are compared with case ignored across the cutter's settings, so "Fast" and
				// "fast" count as a conflict. The edited setting's own entry is skipped through
				// equals.
				if (existingCutLayerSetting.getName().compareToIgnoreCase(name) == 0)
				{
					// A match with the setting being edited itself is not a conflict
					if (!cutLayerSetting.equals(existingCutLayerSetting))
					{
						MessageDialog msg = new MessageDialog(getString("unique_name_error"), "", MessageDialog.ERROR_MESSAGE, true);
						msg.setVisible(true);
						return;
					}
				}
			}
			
			if (!owner.cutLayerSettings.contains(cutLayerSetting))
			{
				// An accepted new setting is added here without a save, and activeSave follows.
				// The Add action later calls addCutLayerSetting, which finds it already present
				// and does nothing.
				owner.cutLayerSettings.add(cutLayerSetting);
			}
			
			owner.activeSave();
			
			dispose();
		}
		
		/**
		 * @see onyx.framework.ui.BasicDialog.DialogListener#accept()
		 */
		public void accept()
		{
			this.okClicked = true;
			validateName();
		}

		/**
		 * @see onyx.framework.ui.BasicDialog.DialogListener#cancel()
		 */
		public void cancel()
		{
			this.okClicked = false;
			dispose();
		}

		/**
		 * @see onyx.framework.ui.BasicDialog.DialogListener#help()
		 */
		public void help()
		{
			// Not currently used
		}
	} // end "CutLayerSettingConfigDialog" class

	/**
	 * The constructor 
	 */
	protected CutLayerSettingManager()
	{
		xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		// Both the old package-qualified root name and the short alias map to this class, so data
		// files written under either root element name still load.
		xstream.alias("onyx.core.cutter.CutLayerSettingManager", CutLayerSettingManager.class);
		xstream.alias("CutLayerSettingManager", CutLayerSettingManager.class);
		xstream.autodetectAnnotations(true);
		xstream.registerConverter(new CutLayerSettingManagerConverter(this));

		cutLayerSettings = new LinkedList<ICutLayerSetting>();
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	/**
	 * Constructor that loads the settings of the given cutter, or the default values
	 * if there is no cutter.
	 * 
	 * @param cutter the cutter owning these settings
	 */
	public CutLayerSettingManager(ICutter cutter)
	{
		this();
		this.cutter = cutter;
		
		if (cutter != null)
		{			
			// Locate the data file associated with this cutter
			this.dataFile = new File(cutter.getCutLayerSettingsRoot(), DATA_FILE);
			
			load();
		}
		else
		{
			loadDefaultValues();
		}
	}
	
	public Collection<ICutLayerSetting> getCutLayerSettings()
	{
		return this.cutLayerSettings;
	}
	
	/**
	 * Returns the cutter setting with the given setting name.
	 */
	public ICutLayerSetting getCutLayerSetting(String settingName)
	{
		for (ICutterSetting cutLayerSetting : this.cutLayerSettings)
		{
			if (cutLayerSetting instanceof ICutLayerSetting)
			{
				if (cutLayerSetting.getName().equals(settingName))
				{
					return (ICutLayerSetting)cutLayerSetting;
				}
			}
		}
		
		return null;
	}
	
	public ICutLayerSetting getDefaultCutLayerSetting()
	{
		for (ICutLayerSetting cutLayerSetting : this.cutLayerSettings)
		{
			if (cutLayerSetting.isDefault())
			{
				return cutLayerSetting;
			}
		}
		
		// When no setting is flagged as default, the first setting in list order is returned. An
		// empty list makes next() throw NoSuchElementException.
		return getCutLayerSettings().iterator().next();
	}
	
	public void setDefaultSetting(ICutLayerSetting defaultSetting)
	{
		// A default that is null or not in the list leaves every flag unchanged, but proxies are
		// still refreshed and the file is still saved.
		if (defaultSetting != null && this.cutLayerSettings.contains(defaultSetting))
		{
			for (ICutLayerSetting cutLayerSetting : this.cutLayerSettings)
			{
				// Identity is compared here, while contains above uses equals, so an equal but
				// distinct instance passes the check and yet is cleared along with all the others.
				if (cutLayerSetting == defaultSetting)
				{
					cutLayerSetting.setDefault(true);
				}
				else
				{
					cutLayerSetting.setDefault(false);
				}
			}
		}

		proxyManager.updateProxies();
		save();
	}
	
	final void addCutLayerSetting(ICutLayerSetting cutLayerSetting)
	{
		if (!this.cutLayerSettings.contains(cutLayerSetting))
		{
			this.cutLayerSettings.add(cutLayerSetting);
			proxyManager.updateProxies();
			save();
		}
	}

	/**
	 * Remove the given cut layer setting
	 */
	private void removeCutLayerSetting(final ICutLayerSetting cutLayerSetting)
	{
		// When the active delegate accepts the message, the removal runs later on its thread and
		// this call returns at once. The message calls this same method again, and it then goes on
		// to the direct path below.
		IActiveMessage msg = new IActiveMessage() 
		{
			public void performAction()
			{
				removeCutLayerSetting(cutLayerSetting);
			}
		};
		
		if (activeDelegate.queueActiveMethod(msg))
		{
			return;
		}
		
		this.cutLayerSettings.remove(cutLayerSetting);
		
		proxyManager.updateProxies();
		save();
	}

	/**
	 * Remove the setting with the given setting name.
	 */
	private void removeCutLayerSetting(final String settingName)
	{
		IActiveMessage msg = new IActiveMessage() 
		{
			public void performAction()
			{
				removeCutLayerSetting(settingName);
			}
		};
		
		if (activeDelegate.queueActiveMethod(msg))
		{
			return;
		}

		// The name must match exactly, case included, unlike the unique-name check in the config
		// dialog, which ignores case.
		ICutLayerSetting cutLayerSetting = getCutLayerSetting(settingName);
		
		if (cutLayerSetting != null)
		{
			removeCutLayerSetting(cutLayerSetting);
		}
	}
	
	final void activeSave()
	{
		IActiveMessage msg = new IActiveMessage() 
		{
			public void performAction()
			{ 
				activeSave();
			}
		};
		
		if (activeDelegate.queueActiveMethod(msg))
		{
			return;
		}

		// Save the settings
		save();
		
		proxyManager.updateProxies();
	}
	
	/**
	 * Save the settings.
	 */
	final void save()
	{
		// If we have no owner, then we're not able to save.
		if (this.cutter == null)
		{
			return;
		}
		
		// Write using XStream
		PrintWriter pw = null;
		try
		{
			// PrintWriter truncates the file when it opens it, so a failure in toXML leaves a
			// partial or empty file that the next load will treat as unreadable.
			pw = new PrintWriter(dataFile, "UTF-8");
			
			// Output the XML heading
			String xmlheading = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			pw.write(xmlheading);
			xstream.toXML(this, pw);
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError(e.getMessage());
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
	}
	
	/**
	 * Load the settings from the data file of the owner cutter.
	 * 
	 */
	final void load()
	{	
		// Read the cut layer settings
		if (dataFile != null && dataFile.exists())
		{
			CutLayerSettingManager loader = null;
			FileInputStream fis = null;
			InputStreamReader isr = null;
			
			try
			{
				// Read the settings using XStream
				fis = new FileInputStream(dataFile);
				isr = new InputStreamReader(fis, "UTF-8");
				loader = (CutLayerSettingManager)xstream.fromXML(isr);
				
				if (loader != null)
				{
					// Only the list is copied over from the freshly read manager; this instance
					// keeps its own xstream, proxies and data file.
					this.cutLayerSettings = new LinkedList<ICutLayerSetting>(loader.cutLayerSettings);
				}
				else
				{
					this.cutLayerSettings = new LinkedList<ICutLayerSetting>();
				}
			}
			catch (Exception e)
			{
				// Any read or parse failure replaces the settings with the cutter's single default
				// setting, and that also rewrites the file through save.
				ErrorLog.getInstance().logError(e.toString());
				loadDefaultValues();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
				}
				
				if (isr != null)
				{
					try
					{
						isr.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			// The file is read again with xstream, so the converter's unmarshal runs and may
			// itself save once per setting through addCutLayerSetting.
			proxyManager.updateProxies();
		}
		else
		{
			loadDefaultValues();
		}
	}

	/**
	 * Load the default cut layer setting from the cutter.
	 */
	private void loadDefaultValues()
	{
		this.cutLayerSettings.clear();
		
		if (cutter != null)
		{
			ICutLayerSetting defaultCutLayerSetting = cutter.createCutLayerSetting();
			if (defaultCutLayerSetting != null)
			{
				// flagged as the default, as a loaded file's first setting is
				defaultCutLayerSetting.setDefault(true);
				this.cutLayerSettings.add(defaultCutLayerSetting);
				save();
			}
		}
	}
	
	/**
	 * @see onyx.framework.ui.IVisualProxyProvider#createProxy(UIProperty, UIType)
	 */
	@Override
	public JComponent createProxy(UIProperty key, UIType type)
	{		
		// Create a new management proxy to manage the interface.
		ManagementProxy proxy = new ManagementProxy(this);
		return this.proxyManager.addProxy(proxy);
	}
	
	/**
	 * Helper function that returns the value of the given key from
	 * the cut provider's properties.
	 * 
	 * @param key the key of a property.
	 * @return the string associated with key.
	 */
	static String getString(String key)
	{
		return CutProvider.getString(key);
	}
}

/*
 * Keeps the ordered list of cut job settings for one cutter and records which one is the default,
 * by name. It saves both to an XML file under the cutter's cut job settings root and offers a
 * Swing panel for editing them. XStream writes and reads the manager through the inner converter:
 * each setting becomes a child node named by its class, and the default name becomes a String
 * node. Loading builds a temporary manager from the file and copies its list and default name.
 * Changes to the list are followed by a save and a refresh of the list view. Removal and active
 * saving go through the active object delegate, which may queue the call instead of running it at
 * once.
 */
package onyx.cutter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.BorderLayout;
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
import java.util.Iterator;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageUtil;

/**
 * Cut job setting manager
 * 
 */
@SuppressWarnings("unused")
@XStreamAlias("CutJobSettingManager")
public class CutJobSettingManager implements IVisualProxyProvider {
	/**
	 * The management UI property
	 */
	public static final UIProperty MANAGEMENT_UI = new UIProperty("onyx.core.cutter.CutJobSettingManager.MANAGEMENT_UI");
	/**
	 * File name of the XML store, placed under the cutter's cut job settings root by the public
	 * constructor.
	 */
	private static final String DATA_FILE = "Cut Job Setting Manager.xml";
	// The visual proxy manager for this cutter setting manager
	private VisualProxyManager proxyManager;
	/**
	 * Taken from ActiveObjectDelegate in the no-arg constructor; removeCutJobSetting and
	 * activeSave hand their work to it first.
	 */
	private IActiveObjectDelegate activeDelegate;
	// The cutter using this setting manager
	ICutter cutter;
	// The data file
	File dataFile;
	/**
	 * Each manager has its own XStream, set up in the constructor with a converter bound to this
	 * instance.
	 */
	private XStream xstream = new XStream();
	// The list of cut job settings
	LinkedList<ICutJobSetting> cutJobSettings;
	/**
	 * Name of the default setting, not the setting itself, matched by getCutJobSetting; null means
	 * no default has been chosen yet.
	 */
	String defaultJobSetting;

	/**
	 * Creates a new cut job setting manager
	 */
	protected CutJobSettingManager() {
		// Permits deserialization of types under onyx packages; the two aliases map both the old
		// qualified name and the short name to this class.
		xstream.allowTypesByWildcard(new String[] { "onyx.**" });
		xstream.alias("onyx.core.cutter.CutJobSettingManager", CutJobSettingManager.class);
		xstream.alias("CutJobSettingManager", CutJobSettingManager.class);
		xstream.autodetectAnnotations(true);
		// The converter keeps this manager so unmarshal can copy its cutter and data file into the
		// manager it builds.
		xstream.registerConverter(new CutJobSettingManagerConverter(this));
		cutJobSettings = new LinkedList<>();
		proxyManager = new VisualProxyManager();
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}

	/**
	 * Creates a new cut job setting manager
	 */
	public CutJobSettingManager(ICutter cutter) {
		// Runs the shared setup first so the list, proxy manager and XStream exist before load or
		// loadDefaultValues uses them.
		this();
		this.cutter = cutter;
		if (cutter != null) {
			// With a cutter, settings come from the file, or from defaults when the file is
			// missing or unreadable; without one, save never writes.
			dataFile = new File(cutter.getCutJobSettingsRoot(), DATA_FILE);
			load();
		} else {
			loadDefaultValues();
		}
	}

	/**
	 * Returns a collection of cut job settings
	 * 
	 * @return A collection of cut job settings
	 */
	public Collection<ICutJobSetting> getCutJobSettings() {
		// Returns the live list rather than a copy; changes made through it skip the save and
		// proxy refresh.
		return cutJobSettings;
	}

	/**
	 * Get a cut job setting with the specified name
	 * 
	 * @param name
	 *            The name of the cut job setting
	 * @return A cut job setting
	 */
	public ICutJobSetting getCutJobSetting(String name) {
		// Linear search by exact, case-sensitive name; the first match wins, and null is returned
		// when nothing matches, including for a null name.
		for (ICutterSetting setting : cutJobSettings) {
			if (setting instanceof ICutJobSetting) {
				if (setting.getName().equals(name)) {
					return ((ICutJobSetting) setting);
				}
			}
		}
		return null;
	}

	/**
	 * Gets the default cut job setting
	 * 
	 * @return A cut job setting
	 */
	public ICutJobSetting getDefaultCutJobSetting() {
		// With no stored default, setDefaultJobSetting(null) picks the first setting's name and
		// saves; on an empty list the name stays null and null is returned.
		if (defaultJobSetting == null) {
			setDefaultJobSetting(null);
		}
		return getCutJobSetting(defaultJobSetting);
	}

	/**
	 * Sets the default cut job setting
	 * 
	 * @param cutJobSetting
	 *            The default cut job setting
	 */
	public void setDefaultJobSetting(ICutJobSetting cutJobSetting) {
		// A setting is taken only when the list holds an equal one; contains calls the argument's
		// equals, so a DefaultCutJobSetting wrapper matches the setting it wraps. Otherwise the
		// current default is kept.
		if (cutJobSetting != null) {
			if (cutJobSettings.contains(cutJobSetting)) {
				this.defaultJobSetting = cutJobSetting.getName();
			}
		}
		// Fallback when no default exists yet: the first setting in list order becomes the
		// default, e.g. list [A, B] gives "A".
		if (defaultJobSetting == null) {
			Collection<ICutJobSetting> settings = getCutJobSettings();
			if (settings != null && settings.size() > 0) {
				defaultJobSetting = getCutJobSettings().iterator().next().getName();
			}
		}
		// Proxies are refreshed and the file saved even when the default did not change.
		proxyManager.updateProxies();
		save();
	}

	/**
	 * Adds a cut job setting
	 * 
	 * @param setting
	 *            The cut job setting
	 */
	final void addCutJobSetting(ICutJobSetting setting) {
		// A setting equal to one already present is ignored and causes no save.
		if (!cutJobSettings.contains(setting)) {
			cutJobSettings.add(setting);
			proxyManager.updateProxies();
			save();
		}
	}

	/**
	 * Removes a cut job setting
	 * 
	 * @param setting
	 *            The cut job setting to remove
	 */
	final void removeCutJobSetting(final ICutJobSetting setting) {
		// The body below runs only when queueActiveMethod returns false; when it returns true, the
		// message re-enters this method later with the same setting.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				removeCutJobSetting(setting);
			}
		})) {
			return;
		}
		// remove uses the argument's equals, so passing a list row wrapper removes the wrapped
		// setting.
		cutJobSettings.remove(setting);
		// Clearing a removed default lets getDefaultCutJobSetting pick the first remaining setting
		// next time.
		if (setting != null && setting.getName() != null && setting.getName().equals(defaultJobSetting)) {
			defaultJobSetting = null;
		}
		proxyManager.updateProxies();
		save();
	}

	// Saves and refreshes the proxies, queued on the active object when required
	final void activeSave() {
		// Same queuing pattern as removeCutJobSetting: saving and refreshing happen only on a call
		// the delegate does not queue.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				activeSave();
			}
		})) {
			return;
		}
		save();
		proxyManager.updateProxies();
	}

	/**
	 * Writes the whole manager through the converter. Only a manager with a cutter writes, so a
	 * copy whose cutter was cleared after a read error leaves the file untouched. Failures are
	 * logged, not thrown.
	 */
	final void save() {
		if (cutter != null) {
			PrintWriter output = null;
			try {
				output = new PrintWriter(dataFile, "UTF-8");
				// XStream's toXML writes only the element tree, so the declaration matching the
				// UTF-8 writer is added first.
				output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				xstream.toXML(this, output);
			} catch (Exception e) {
				ErrorLog.getInstance().logError(e.getMessage());
			} finally {
				if (output != null) {
					output.close();
				}
			}
		}
	}

	/**
	 * Reads the file into a separate manager built by the converter, then takes over its list and
	 * default name. The proxies are refreshed afterwards, whether or not reading succeeded.
	 */
	final void load() {
		if (dataFile != null && dataFile.exists()) {
			InputStreamReader input = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(dataFile);
				input = new InputStreamReader(fis, "UTF-8");
				xstream.alias("onyx.core.cutter.CutJobSettingManager", CutJobSettingManager.class);
				// Take over the settings of the loaded manager
				CutJobSettingManager loadedCutJobSettingManager = (CutJobSettingManager) xstream.fromXML(input);
				if (loadedCutJobSettingManager != null) {
					// Copies the loaded list so this manager does not share it with the temporary
					// manager.
					cutJobSettings = new LinkedList<>(loadedCutJobSettingManager.cutJobSettings);
					defaultJobSetting = loadedCutJobSettingManager.defaultJobSetting;
				}
				else {
					cutJobSettings = new LinkedList<>();
				}
			} catch (Exception e) {
				// Any read or parse error replaces the settings with defaults, which also writes a
				// fresh file when the cutter supplies a setting.
				ErrorLog.getInstance().logError(e.toString());
				loadDefaultValues();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ignored) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			}
			proxyManager.updateProxies();
		} else {
			loadDefaultValues();
		}
	}

	/**
	 * Clears the list, then seeds it with one new setting from the cutter and saves. Without a
	 * cutter, or when the cutter returns null, the list stays empty. The default name is not reset
	 * here.
	 */
	private void loadDefaultValues() {
		cutJobSettings.clear();
		if (cutter != null) {
			ICutJobSetting setting = cutter.createCutJobSetting();
			if (setting != null) {
				cutJobSettings.add(setting);
				save();
			}
		}
	}

	/**
	 * From IVisualProxyProvider
	 */
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		// The property and type are not examined: each call creates a new management panel and
		// registers it with the proxy manager so later updateProxies calls reach it.
		return proxyManager.addProxy(new ManagementProxy(this));
	}

	/**
	 * Localized text lookup is delegated to CutProvider; the dialog and panel use it for titles,
	 * labels and messages.
	 */
	static String getString(String key) {
		return CutProvider.getString(key);
	}

	/**
	 * Dialog that shows a setting's configuration UI and closes on accept only after the name
	 * passes validateName.
	 */
	class CutJobSettingConfigDialog extends BasicDialog implements BasicDialog.DialogListener {
		private ICutJobSetting cutJobSetting;
		private boolean okClicked = false;
		final CutJobSettingManager owner;

		/**
		 * isRename true gives the edit title and no cancel button; false gives the add title and a
		 * cancel button.
		 */
		public CutJobSettingConfigDialog(CutJobSettingManager owner, ICutJobSetting setting, Component parent, boolean isRename) {
			super(parent, true);
			this.owner = owner;
			this.cutJobSetting = setting;
			if (isRename) {
				setTitle(getString("edit_cutter_setting"));
			} else {
				setTitle(getString("add_cutter_setting"));
			}
			setPosition(WindowPosition.CENTERWINDOW);
			// Accept does not close the dialog on its own; validateName disposes it only after the
			// name is accepted.
			setDisposeOnAction(false);
			setAcceptVisible(true);
			setAcceptText(CutJobSettingManager.getString("ok"));
			setDefaultButton(0);
			setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
			if (!isRename) {
				setCancelVisible(true);
				setCancelText(getString("cancel"));
			}
			setListener(this);
			// The configuration UI belongs to the setting passed in, so edits reach that object
			// while the dialog is open.
			JComponent nameUI = this.cutJobSetting.createProxy(ICutterSetting.CONFIGURATION_UI, UIType.UI_NORMAL);
			JPanel content = new JPanel();
			content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			content.setOpaque(false);
			content.add(nameUI);
			setView(content);
			Dimension psize = content.getPreferredSize();
			// Narrow content is widened to 300 pixels with 75 pixels added to its height, e.g.
			// preferred 220x140 gives a 300x215 dialog; wider content keeps the dialog's own size.
			if (psize.width < 300) {
				setSize(new Dimension(300, psize.height + 75));
			}
		}

		public boolean okClicked() {
			return okClicked;
		}

		/**
		 * Rejects an empty name, or one equal, ignoring case, to another setting of the cutter:
		 * "Fast" clashes with an existing "fast". The setting itself is skipped through equals. On
		 * success the setting is added to the owner's list if absent, then saved through the
		 * active delegate, and the dialog closes.
		 */
		private void validateName() {
			String name = cutJobSetting.getName();
			if (name.length() == 0) {
				new MessageDialog(getString("invalid_name"), "", MessageDialog.ERROR_MESSAGE).showDialog(true);
				return;
			}
			// Uniqueness is checked against the cutter's settings collection, not the manager's
			// list.
			for (ICutterSetting setting : owner.cutter.getCutJobSettings()) {
				if (setting.getName().compareToIgnoreCase(name) == 0) {
					if (!cutJobSetting.equals(setting)) {
						MessageDialog dlg = new MessageDialog(getString("unique_name_error"), 
								"", MessageDialog.ERROR_MESSAGE, true);
						dlg.setVisible(true);
						return;
					}
				}
			}
			if (!owner.cutJobSettings.contains(cutJobSetting)) {
				owner.cutJobSettings.add(cutJobSetting);
			}
			owner.activeSave();
			dispose();
		}

		@Override
		public void accept() {
			okClicked = true;
			validateName();
		}

		@Override
		public void cancel() {
			okClicked = false;
			dispose();
		}

		@Override
		public void help() {

		}
	}

	class CutJobSettingManagerConverter implements Converter {
		final CutJobSettingManager owner;

		/**
		 * Constructs a new CutJobSettingManagerConverter
		 */
		CutJobSettingManagerConverter(CutJobSettingManager owner) {
			this.owner = owner;
		}

		/**
		 * Matches only the exact manager class; subclasses and null are refused.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public boolean canConvert(Class type) {
			if (type != null) {
				if (CutJobSettingManager.class.equals(type)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			// Writes one child node per setting in list order, then the default name; unmarshal
			// tells the two apart by the type each node yields.
			CutJobSettingManager csm = (CutJobSettingManager) source;
			if (csm.cutJobSettings != null) {
				for (ICutterSetting setting : csm.cutJobSettings) {
					// Node needed to tell unmarshal what the next data type is
					writer.startNode(setting.getClass().getName());
					context.convertAnother(setting);
					writer.endNode();
				}
			}
			// Pass the name of the default
			if (csm.defaultJobSetting != null) {
				// The default name is a String, so its node is named after String's class and
				// reads back as a String.
				writer.startNode(owner.defaultJobSetting.getClass().getName());
				context.convertAnother(owner.defaultJobSetting);
				writer.endNode();
			}
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			// Rebuilds a manager from child nodes: setting nodes become settings and a String node
			// becomes the default name. Unknown classes are skipped, and any other error stops
			// reading but keeps what was read so far.
			CutJobSettingManager retVal = null;
			String defaultName = "";
			Collection<ICutJobSetting> loadedSettings = new LinkedList<ICutJobSetting>();
			try {
				String nodeName = reader.getNodeName();
				// Files written under the older package name are read as the current one; the
				// child nodes are mapped the same way below.
				if (nodeName.contains("onyx.core.cutter")) {
					nodeName = nodeName.replaceFirst("onyx.core.cutter", "onyx.cutter");
				}
				// The no-arg constructor gives the copy its own list and proxies; copying the
				// owner's cutter means each addCutJobSetting below also saves the file.
				retVal = new CutJobSettingManager();
				retVal.dataFile = owner.dataFile;
				retVal.cutter = owner.cutter;
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					Object o;
					try {
						// The node name is the class to read, with the old package prefix
						// rewritten before Class.forName; retVal is passed as the parent object.
						o = context.convertAnother(retVal, Class.forName(reader.getNodeName().replaceFirst("onyx.core.cutter", "onyx.cutter")));
					} catch (ClassNotFoundException e) {
						// A setting whose class is gone is skipped, so the settings after it are still read.
						ErrorLog.getInstance().logError(e.getMessage());
						reader.moveUp();
						continue;
					}
					if (o instanceof ICutJobSetting) {
						ICutJobSetting setting = (ICutJobSetting) o;
						if (setting != null) {
							// initTransients restores state that the XML does not carry before the
							// setting is kept.
							setting.initTransients();
							loadedSettings.add(setting);
						}
					}
					else if (o instanceof String){
						defaultName = (String) o;
					}
					reader.moveUp();
				}
			} catch (Exception e) {
				ErrorLog.getInstance().logError(e.getMessage());
				// Without a cutter the partly read copy does not save, so the file stays intact.
				if (retVal != null) {
					retVal.cutter = null;
				}
			}
			// Add loaded cut job settings to settings
			for (ICutJobSetting setting : loadedSettings) {
				// Settings equal to one already added are skipped.
				retVal.addCutJobSetting(setting);
			}
			// Look up the default among the loaded settings by name
			ICutJobSetting defaultSetting = retVal.getCutJobSetting(defaultName);
			if (defaultSetting == null) {
				// The owner's first setting only sticks if retVal holds an equal one; otherwise
				// setDefaultJobSetting ignores it and falls back to retVal's first setting.
				Collection<ICutJobSetting> settings = owner.getCutJobSettings();
				if (settings.size() > 0) {
					defaultSetting = settings.iterator().next();
				}
			}
			if (defaultSetting == null) {
				Collection<ICutJobSetting> settings = retVal.getCutJobSettings();
				if (settings.size() > 0) {
					defaultSetting = settings.iterator().next();
				}
			}
			// Stores the chosen name on retVal and, while it still has a cutter, saves it.
			retVal.setDefaultJobSetting(defaultSetting);
			return retVal;
		}
	}

	/**
	 * A list entry wrapping a cut job setting
	 */
	class DefaultCutJobSetting implements ICutJobSetting {
		ICutterSetting setting;
		final CutJobSettingManager owner;

		/**
		 * Creates a new list entry for the given cut job setting
		 */
		public DefaultCutJobSetting(CutJobSettingManager owner, ICutJobSetting setting) {
			this.owner = owner;
			this.setting = setting;
		}

		@Override
		public String getName() {
			return setting.getName();
		}

		@Override
		public void initTransients() {
			setting.initTransients();
		}

		@Override
		public void setName(String name) {
			setting.setName(name);
		}

		@Override
		public JComponent createProxy(UIProperty type, UIType location) {
			return setting.createProxy(type, location);
		}

		@Override
		public boolean equals(Object obj) {
			// Forwards to the wrapped setting's equals, so list lookups that start from the
			// wrapper, such as contains and remove, find the stored setting.
			return setting.equals(obj);
		}

		public ICutterSetting getBase() {
			return setting;
		}

		@Override
		public String toString() {
			// getDefaultCutJobSetting may choose and save a default as a side effect of drawing a
			// row.
			ICutJobSetting setting = owner.getDefaultCutJobSetting();
			String text = this.setting.toString();
			if (setting != null && setting.equals(this.setting)) {
				// Produces row text such as "Fine [default]", using the localized word.
				text += " [" + getString("default") + "]";
			}
			return text;
		}
	}

	/**
	 * The cut job setting management proxy
	 */
	class ManagementProxy extends JPanel implements ActionListener, ListSelectionListener, IVisualProxy {

		private static final long serialVersionUID = 1966114442788336497L;

		/**
		 * Guards the one-time widget build in updateProxy.
		 */
		private boolean constructed = false;

		private JButton moveUpButton, moveDownButton, addCutJobSettingButton, removeCutJobSettingButton,
				configCutJobSettingButton, setDefaultCutJobSettingButton;

		JList<ICutJobSetting> cutJobSettingList;
		// JList model
		private DefaultListModel<ICutJobSetting> listModel = new DefaultListModel<ICutJobSetting>();
		// Owner of UI
		final CutJobSettingManager owner;

		/**
		 * Creates a new settings management proxy
		 */
		public ManagementProxy(CutJobSettingManager owner) {
			super();
			this.owner = owner;
		}

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object context) {
			// Widgets are built on the first call only; every call then rebuilds the rows and
			// recomputes the button states.
			if (!constructed) {
				setOpaque(false);
				setLayout(new StackedBorderLayout(5, 5));
				cutJobSettingList = new JList<>();
				cutJobSettingList.setModel(listModel);
				final JScrollPane scroller = new JScrollPane(cutJobSettingList);
				cutJobSettingList.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							// The selected value is a row wrapper, so the dialog opens in its add
							// form with a cancel button.
							configCutJobSetting(cutJobSettingList.getSelectedValue());
						}
					}
				});
				cutJobSettingList.addListSelectionListener(this);
				moveUpButton = createButton(ImageUtil.createImageIcon(CutJobSettingManager.class, "images/up.png"), getString("move_up"));
				moveUpButton.setEnabled(false);
				moveDownButton = createButton(ImageUtil.createImageIcon(CutJobSettingManager.class, "images/down.png"), getString("move_down"));
				moveDownButton.setEnabled(false);
				addCutJobSettingButton = createButton(getString("add"), getString("cutter_setting_add_tip"));
				removeCutJobSettingButton = createButton(getString("delete"), getString("cutter_setting_delete_tip"));
				setDefaultCutJobSettingButton = createButton(getString("set_default"), getString("cutter_setting_default_tip"));
				configCutJobSettingButton = createButton(getString("config"), getString("cutter_setting_config_tip"));
				JPanel upDownPanel = new JPanel();
				upDownPanel.setOpaque(false);
				upDownPanel.setBorder(BorderFactory.createEmptyBorder());
				upDownPanel.setLayout(new StackedBorderLayout(5, 5));
				upDownPanel.add(moveUpButton, BorderLayout.NORTH);
				upDownPanel.add(moveDownButton, BorderLayout.NORTH);
				JPanel buttonPanel = new JPanel();
				buttonPanel.setOpaque(false);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
				buttonPanel.add(addCutJobSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(removeCutJobSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(setDefaultCutJobSettingButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(configCutJobSettingButton);
				JPanel listPanel = new JPanel();
				listPanel.setOpaque(false);
				listPanel.setLayout(new StackedBorderLayout(5, 5));
				listPanel.add(scroller);
				listPanel.add(buttonPanel, BorderLayout.SOUTH);
				add(listPanel);
				constructed = true;
			}
			loadSettings();
			updateSelectionButtons();
		}

		public void loadSettings() {
			// Selection is kept by position: after the rebuild the same index is reselected. Rows
			// are fresh wrappers in owner list order, so a row index equals the list index that
			// the move buttons use.
			int selectedIndex = cutJobSettingList.getSelectedIndex();
			listModel.clear();
			for (ICutJobSetting setting : owner.cutJobSettings) {
				listModel.addElement(new DefaultCutJobSetting(owner, setting));
			}
			if (selectedIndex != -1) {
				cutJobSettingList.setSelectedIndex(selectedIndex);
			}
		}

		private JButton createButton(String name, String tip) {
			JButton retVal = new JButton(name);
			retVal.setFocusable(false);
			retVal.setToolTipText(tip);
			retVal.setOpaque(false);
			retVal.addActionListener(this);
			return retVal;
		}

		/**
		 * Icon buttons are drawn without border, fill or margin; text buttons keep the default
		 * look.
		 */
		private JButton createButton(ImageIcon icon, String tip) {
			JButton retVal = new JButton(icon);
			retVal.setFocusable(false);
			retVal.setToolTipText(tip);
			retVal.setOpaque(false);
			retVal.setBorderPainted(false);
			retVal.setContentAreaFilled(false);
			retVal.setMargin(new Insets(0, 0, 0, 0));
			retVal.addActionListener(this);
			return retVal;
		}

		/**
		 * A String is looked up by name and opens the edit form; a setting opens the add form. OK
		 * saves through the active delegate, while cancel reloads the file to undo edits made
		 * through the live UI. Returns whether OK was clicked, or false for any other argument.
		 */
		final boolean configCutJobSetting(Object obj) {
			CutJobSettingConfigDialog dlg = null;
			if (obj instanceof String) {
				ICutJobSetting setting = owner.getCutJobSetting((String) obj);
				dlg = new CutJobSettingConfigDialog(owner, setting, this, true);
			} else if (obj instanceof ICutJobSetting) {
				ICutJobSetting setting = (ICutJobSetting) obj;
				dlg = new CutJobSettingConfigDialog(owner, setting, this, false);
			}
			if (dlg != null) {
				dlg.showDialog(true);
				if (dlg.okClicked()) {
					owner.activeSave();
				} else {
					// Discard the changes by reloading the saved settings
					owner.load();
				}
				return dlg.okClicked();
			} else {
				return false;
			}
		}

		/**
		 * E.g. three rows with index 0 selected enables only move down; index 2 enables only move
		 * up; a single row enables neither.
		 */
		private void updateSelectionButtons() {
			if (owner.cutJobSettings.isEmpty() || cutJobSettingList.isSelectionEmpty()) {
				configCutJobSettingButton.setEnabled(false);
				removeCutJobSettingButton.setEnabled(false);
				setDefaultCutJobSettingButton.setEnabled(false);
				// With nothing selected, focus moves to the add button as the only useful action.
				addCutJobSettingButton.requestFocus();
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
			} else {
				configCutJobSettingButton.setEnabled(true);
				removeCutJobSettingButton.setEnabled(true);
				setDefaultCutJobSettingButton.setEnabled(true);
				int size = cutJobSettingList.getModel().getSize();
				int index = cutJobSettingList.getSelectedIndex();
				moveUpButton.setEnabled(index > 0 && size > 1);
				moveDownButton.setEnabled(index < size - 1 && size > 1);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == addCutJobSettingButton) {
				// The new setting is configured before it joins the list; on OK validateName has
				// already added it, so addCutJobSetting only acts if it is still missing.
				ICutJobSetting setting = owner.cutter.createCutJobSetting();
				if (configCutJobSetting(setting)) {
					owner.addCutJobSetting(setting);
				}
			} else if (e.getSource() == setDefaultCutJobSettingButton) {
				ICutJobSetting setting = cutJobSettingList.getSelectedValue();
				if (setting != null) {
					owner.setDefaultJobSetting(setting);
				}
			} else if (e.getSource() == configCutJobSettingButton) {
				ICutJobSetting setting = cutJobSettingList.getSelectedValue();
				if (setting != null) {
					configCutJobSetting(setting);
				}
			} else if (e.getSource() == removeCutJobSettingButton) {
				// Several rows may be selected; the message is singular or plural to match.
				List<ICutJobSetting> list = cutJobSettingList.getSelectedValuesList();
				if (list.size() > 0) {
					String message;
					if (list.size() == 1) {
						message = getString("delete_cutter_setting_warning");
					} else {
						message = getString("delete_cutter_settings_warning");
					}
					ConfirmDialog inquireDlg = new ConfirmDialog(true, getString("delete_cutter_setting_title"), message,
							false);
					inquireDlg.showDialog(true);
					if (inquireDlg.yesPressed()) {
						Iterator<ICutJobSetting> itr = list.iterator();
						while (itr.hasNext()) {
							Object obj = itr.next();
							if (obj instanceof ICutJobSetting) {
								// Each removal may be queued on the active object, and each one
								// saves and refreshes the proxies.
								owner.removeCutJobSetting((ICutJobSetting) obj);
							} 
						}
					}
				}
			} else if (e.getSource().equals(moveUpButton)) {
				// Moves the setting in the owner's list, rebuilds this panel's rows with
				// updateProxy(null), reselects the moved row and saves; other proxies are not
				// refreshed here.
				int index = cutJobSettingList.getSelectedIndex();
				if (index > 0) {
					ICutJobSetting setting = owner.cutJobSettings.get(index);
					owner.cutJobSettings.remove(index);
					owner.cutJobSettings.add(index - 1, setting);
					updateProxy(null);
					cutJobSettingList.setSelectedIndex(index - 1);
					owner.save();
				}
			} else if (e.getSource().equals(moveDownButton)) {
				int index = cutJobSettingList.getSelectedIndex();
				// E.g. three rows with index 1 selected moves that setting to index 2; the last
				// row cannot move down.
				if (index != -1 && index < cutJobSettingList.getModel().getSize() - 1) {
					ICutJobSetting setting = owner.cutJobSettings.get(index);
					owner.cutJobSettings.remove(index);
					owner.cutJobSettings.add(index + 1, setting);
					updateProxy(null);
					cutJobSettingList.setSelectedIndex(index + 1);
					owner.save();
				}
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Any selection change re-evaluates which buttons are enabled.
			updateSelectionButtons();
		}
	}
}

/*
 * Builds the appearance page of the admin dialog by reading application properties into cached
 * fields, showing them in Swing controls and writing back the values the user changed. The
 * constructor calls load() first so every control can start from the cached fields, then
 * subscribes to admin-dialog update messages. save() compares each control with its cached field,
 * writes each difference through OnyxApp.setProperty, commits all properties once and reports
 * whether anything, and the language in particular, changed. revert() pushes the cached fields
 * back into the controls. Unit and precision edits reach the grid options panel and the owning
 * dialog at once, before any save.
 */
package onyx.preflight.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.admin.AdminDialog;
import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.framework.controls.comboboxes.ColorSelectionComboBox;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ColorStrings;
import onyx.framework.utils.ImageUtil;

/**
 * The listener interfaces serve distinct controls: ActionListener receives the two unit radio
 * buttons, ChangeListener receives the precision spinner, and ISubscriber receives admin-dialog
 * update messages.
 */
@LanguageResourceKey("preflight/admin")
public class AppearanceTab implements ActionListener, ChangeListener, AdminTab, ISubscriber {

	/**
	 * Root of the tab, built once in the constructor and handed out unchanged by getUI().
	 */
	private JPanel mainPanel;
	private JRadioButton metricRadio, englishRadio;
	private JCheckBox showMaximumImageCheckBox;
	private JCheckBox rulerCheckBox;
	private JCheckBox removeWarningButton;
	private JCheckBox removeAllWarningButton;
	private JCheckBox resetWarningButton;
	private JCheckBox showTileOutlinesCheckBox;
	private JCheckBox animateCutPathsCheckBox;
	private JCheckBox useDefaultBrowserCheckBox;
	private ColorSelectionComboBox pathColorCombo;
	private IntegerEdit precisionSpinner;
	private LanguageComboBox languageCombo;
	
	/**
	 * Keeps its own settings, saved through saveOptions() and restored through reloadSettings();
	 * this tab only keeps its units and precision in step with the radios and spinner.
	 */
	private GridOptionsPanel gridOptions;

	/**
	 * Cached values as last loaded or saved; save() treats a control as changed only when it
	 * differs from its field, and revert() copies these fields back into the controls.
	 */
	private boolean metric;
	private boolean showMaximumImage;
	private boolean rulerEnabled;
	private boolean displayRemoveWarning;
	private boolean displayRemoveAllWarning;
	private boolean displayResetWarning;
	private boolean showTileOutlines;
	private boolean animateCutPaths;
	private boolean useDefaultBrowser;
	private Color pathColor;
	private int precision;
	/**
	 * Defaults to "system_default" in load(); save() calls equals on it, so it must be non-null
	 * before the first save.
	 */
	private String language;
	
	/**
	 * Receives every unit or precision change through setDisplayUnits(), whether or not the tab is
	 * later saved.
	 */
	private AdminDialog adminDialog;

	public AppearanceTab(AdminDialog adminDialog) {
		// Must run before any control is built, because every control below is initialised from
		// the fields that load() fills.
		load();
		this.adminDialog = adminDialog;

		//***************************************************************************
		// General Group
		//***************************************************************************
		JPanel general = new JPanel(new StackedBorderLayout(15, 0));
		general.setBorder(BorderFactory.createTitledBorder(getString("general")));

		// language selection and option check boxes
		languageCombo = new LanguageComboBox(language);
		languageCombo.setFocusable(false);
		languageCombo.setMaximumRowCount(6);
		// Pinning the size to the preferred size keeps the combo from being stretched to the full
		// width by the BoxLayout row.
		Dimension comboBoxSize = languageCombo.getPreferredSize();
		languageCombo.setSize(comboBoxSize);
		languageCombo.setMaximumSize(comboBoxSize);
		languageCombo.setMinimumSize(comboBoxSize);
		JPanel languagePanel = new JPanel();
		languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.X_AXIS));
		languagePanel.add(new JLabel(getString("language_colon")));
		languagePanel.add(Box.createHorizontalStrut(15));
		languagePanel.add(languageCombo);
		
		showMaximumImageCheckBox = new JCheckBox(getString("show_image_size_dialog"));
		showMaximumImageCheckBox.setFocusable(false);
		showMaximumImageCheckBox.setSelected(showMaximumImage);
		
		useDefaultBrowserCheckBox = new JCheckBox(getString("use_default_browser"));
		useDefaultBrowserCheckBox.setFocusable(false);
		useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);

		// units radio buttons
		metricRadio = new JRadioButton(getString("metric"));
		// Both radios report to actionPerformed, so switching units updates the grid panel and the
		// dialog immediately.
		metricRadio.addActionListener(this);
		metricRadio.setFocusable(false);
		// The two conditions are complementary, so exactly one radio starts selected, and the
		// ButtonGroup below keeps the choice exclusive.
		if (metric)
			metricRadio.setSelected(true);
		englishRadio = new JRadioButton(getString("english_in"));
		englishRadio.addActionListener(this);
		englishRadio.setFocusable(false);
		if (!metric)
			englishRadio.setSelected(true);

		ButtonGroup unitRadioGroup = new ButtonGroup();
		unitRadioGroup.add(metricRadio);
		unitRadioGroup.add(englishRadio);

		precisionSpinner = new IntegerEdit();
		precisionSpinner.setValue(precision);
		// Precision is limited to 1 through 4; the default of "1" in load() falls inside this
		// range.
		precisionSpinner.setMinimum(1);
		precisionSpinner.setMaximum(4);
		precisionSpinner.addChangeListener(this);
		Dimension size = precisionSpinner.getPreferredSize();
		// Only the width is fixed; the height keeps the spinner's own preferred value, and min,
		// max and size are pinned so BoxLayout cannot resize it.
		size.width = 100;
		precisionSpinner.setPreferredSize(size);
		precisionSpinner.setSize(size);
		precisionSpinner.setMaximumSize(size);
		precisionSpinner.setMinimumSize(size);

		JPanel precisionPanel = new JPanel();
		precisionPanel.setLayout(new BoxLayout(precisionPanel, BoxLayout.X_AXIS));
		precisionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		precisionPanel.add(new JLabel(getString("precision")));
		precisionPanel.add(Box.createHorizontalStrut(5));
		precisionPanel.add(precisionSpinner);
		
		JPanel units = new JPanel(new StackedBorderLayout());
		units.setAlignmentY(Component.TOP_ALIGNMENT);
		units.setBorder(BorderFactory.createTitledBorder(getString("units")));
		units.add(metricRadio, "North");
		units.add(englishRadio, "North");
		units.add(Box.createVerticalStrut(5), "North");
		units.add(precisionPanel, "North");
		
		// Fixing the units box at its preferred size keeps it compact in the East slot while the
		// options panel takes the remaining width.
		Dimension unitsPanelSize = units.getPreferredSize();
		units.setSize(unitsPanelSize);
		units.setMaximumSize(unitsPanelSize);
		units.setMinimumSize(unitsPanelSize);

		JPanel options = new JPanel(new StackedBorderLayout());
		options.add(languagePanel, "North");
		options.add(showMaximumImageCheckBox, "North");
		options.add(useDefaultBrowserCheckBox, "NorthLeft");
		
		general.add(options, "Center");
		general.add(units, "East");

		//***************************************************************************
		// Arrangement Preview Group
		//***************************************************************************
		JPanel arrangementPreview = new JPanel();
		arrangementPreview.setBorder(BorderFactory.createTitledBorder(getString("preview")));
		arrangementPreview.setLayout(new BoxLayout(arrangementPreview, BoxLayout.Y_AXIS));

		// member check boxes
		rulerCheckBox = new JCheckBox(getString("ruler_enabled"));
		rulerCheckBox.setFocusable(false);
		rulerCheckBox.setSelected(rulerEnabled);

		gridOptions = new GridOptionsPanel();
		gridOptions.setMetric(metric);
		gridOptions.setControlPrecision(precision);

		showTileOutlinesCheckBox = new JCheckBox(getString("show_tile_outlines"));
		showTileOutlinesCheckBox.setFocusable(false);
		showTileOutlinesCheckBox.setSelected(showTileOutlines);

		animateCutPathsCheckBox = new JCheckBox(getString("animate_cut_paths"));
		animateCutPathsCheckBox.setFocusable(false);
		animateCutPathsCheckBox.setSelected(animateCutPaths);

		JPanel pathColorPanel = new JPanel();
		pathColorPanel.setOpaque(false);
		pathColorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		pathColorPanel.setLayout(new BoxLayout(pathColorPanel, BoxLayout.X_AXIS));

		// The combo offers exactly these five colours.
		Color[] colors = new Color[] {Color.BLUE, Color.RED, new Color(190,190,190), Color.GREEN, Color.BLACK};
		Vector<Color> colorVector = new Vector<Color>();
		for (int i = 0; i < colors.length; i++) {
			colorVector.add(colors[i]);
		}

		pathColorCombo = new ColorSelectionComboBox(colorVector);
		pathColorCombo.setFocusable(false);
		comboBoxSize = pathColorCombo.getPreferredSize();
		pathColorCombo.setMaximumSize(comboBoxSize);
		pathColorCombo.setMinimumSize(comboBoxSize);
		// java.awt.Color equality compares the packed RGBA value, so a stored colour equal to one
		// of the five entries selects that entry.
		pathColorCombo.setSelectedItem(pathColor);

		pathColorPanel.add(new JLabel(getString("path_color")));
		pathColorPanel.add(Box.createHorizontalStrut(5));
		pathColorPanel.add(pathColorCombo);

		// assemble
		arrangementPreview.add(rulerCheckBox);
		arrangementPreview.add(gridOptions);
		arrangementPreview.add(showTileOutlinesCheckBox);
		// The two cut-path controls exist and take part in save() and revert() either way; when
		// the feature is unsupported they are only left off the panel and keep their loaded
		// values.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT)) {
			arrangementPreview.add(animateCutPathsCheckBox);
			arrangementPreview.add(pathColorPanel);
		}

		//***************************************************************************
		// Warnings Group
		//***************************************************************************
		JPanel warnings = new JPanel();
		warnings.setBorder(BorderFactory.createTitledBorder(getString("warnings")));
		warnings.setLayout(new BoxLayout(warnings, BoxLayout.Y_AXIS));

		removeWarningButton = new JCheckBox(getString("display_remove_warning"));
		removeWarningButton.setFocusable(false);
		removeWarningButton.setSelected(displayRemoveWarning);
		removeAllWarningButton = new JCheckBox(getString("display_remove_all_warning"));
		removeAllWarningButton.setFocusable(false);
		removeAllWarningButton.setSelected(displayRemoveAllWarning);
		resetWarningButton = new JCheckBox(getString("display_reset_warning"));
		resetWarningButton.setFocusable(false);
		resetWarningButton.setSelected(displayResetWarning);

		warnings.add(removeWarningButton);
		warnings.add(removeAllWarningButton);
		warnings.add(resetWarningButton);

		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		mainPanel.add(general, "North");
		mainPanel.add(arrangementPreview, "North");
		mainPanel.add(warnings, "North");

		// From here on, each admin-dialog update message makes receiveMessage re-read several
		// properties into this tab.
		Messenger.subscribe(this, AdminDialogUpdateMessage.MESSAGE_ADMIN_DIALOG_UPDATE);
	} //AppearanceTab

	/**
	 * Looks the key up through the shared resource provider, passing this class so the lookup is
	 * scoped to it.
	 */
	private String getString(String key) {
		return Factory.getInstance().getString(getClass(), key);
	}

	public String getName() {
		return getString("appearance_options");
	}

	public ImageIcon getImageIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/Appearance.png");
	}

	public JComponent getUI() {
		return mainPanel;
	}

	/**
	 * Each block follows one pattern: compare control with cache, and on difference update the
	 * cache, write the property and mark the tab changed. Unchanged values are never written.
	 */
	public TabState save() {
		boolean languageChanged = false;
		boolean changed = false;
		if (metric != metricRadio.isSelected()) {
			metric = metricRadio.isSelected();
			OnyxApp.setProperty("metric", Boolean.toString(metric));
			changed = true;
		}

		// An empty language string is not written as a property, yet it still counts as a change
		// and sets languageChanged, so the caller still sees a language change.
		if (!language.equals(languageCombo.getLanguage())) {
			language = languageCombo.getLanguage();
			if (!language.equals("")) {
				OnyxApp.setProperty("language", language);
			}
			changed = true;
			languageChanged = true;
		}

		if (rulerEnabled != rulerCheckBox.isSelected()) {
			rulerEnabled = rulerCheckBox.isSelected();
			OnyxApp.setProperty("rulervisible", Boolean.toString(rulerEnabled));
			changed = true;
		}

		if (showMaximumImage != showMaximumImageCheckBox.isSelected()) {
			showMaximumImage = showMaximumImageCheckBox.isSelected();
			OnyxApp.setProperty("show_maximum_image_dialog", Boolean.toString(showMaximumImage));
			changed = true;
		}

		if (displayRemoveWarning != removeWarningButton.isSelected()) {
			displayRemoveWarning = removeWarningButton.isSelected();
			OnyxApp.setProperty("display_remove_warning", Boolean.toString(displayRemoveWarning));
			changed = true;
		}

		if (displayRemoveAllWarning != removeAllWarningButton.isSelected()) {
			displayRemoveAllWarning = removeAllWarningButton.isSelected();
			OnyxApp.setProperty("display_remove_all_warning", Boolean.toString(displayRemoveAllWarning));
			changed = true;
		}

		if (displayResetWarning != resetWarningButton.isSelected()) {
			displayResetWarning = resetWarningButton.isSelected();
			OnyxApp.setProperty("display_reset_warning", Boolean.toString(displayResetWarning));
			changed = true;
		}

		if (showTileOutlines != showTileOutlinesCheckBox.isSelected()) {
			showTileOutlines = showTileOutlinesCheckBox.isSelected();
			OnyxApp.setProperty("show_tile_outlines", Boolean.toString(showTileOutlines));
			changed = true;
		}

		if (animateCutPaths != animateCutPathsCheckBox.isSelected()) {
			animateCutPaths = animateCutPathsCheckBox.isSelected();
			OnyxApp.setProperty("animate_cut_paths", Boolean.toString(animateCutPaths));
			changed = true;
		}

		Color selectedColor = (Color) pathColorCombo.getSelectedItem();
		// Comparing getRGB() values rather than object identity means a freshly built Color equal
		// to the cached one, for example new Color(190,190,190) against a loaded grey of the same
		// value, is not seen as a change.
		if (pathColor.getRGB() != selectedColor.getRGB()) {
			pathColor = selectedColor;
			OnyxApp.setProperty("path_color", ColorStrings.getColorString(pathColor));
			changed = true;
		}

		if (useDefaultBrowser != useDefaultBrowserCheckBox.isSelected()) {
			useDefaultBrowser = useDefaultBrowserCheckBox.isSelected();
			OnyxApp.setProperty("use_default_browser", Boolean.toString(useDefaultBrowser));
			changed = true;
		}

		// Grid settings persist themselves; a true return only marks this tab as changed.
		if (gridOptions.saveOptions()) {
			changed = true;
		}
		// commitEdit moves any typed text into the spinner value before it is read; a parse
		// failure is ignored, so the last committed value is compared instead.
		try {
			precisionSpinner.commitEdit();
		} catch (ParseException e) {}

		if (precision != precisionSpinner.getValue().intValue()) {
			precision = precisionSpinner.getValue();
			OnyxApp.setProperty("precision", Integer.toString(precision));
			changed = true;
		}

		// All setProperty calls above are committed together here in one step, even when nothing
		// changed.
		OnyxApp.commitProperties();

		// The caller learns whether anything changed and, separately, whether the language
		// changed.
		return new TabState(changed, languageChanged);
	} //save

	/**
	 * Each flag is true only when its property reads "true" in any letter case; any other text
	 * yields false. A non-numeric precision property makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void load() {
		language = OnyxApp.getProperty("language", "system_default");
		metric = OnyxApp.getProperty("metric", "false").equalsIgnoreCase("true");
		rulerEnabled = OnyxApp.getProperty("rulervisible", "false").equalsIgnoreCase("true");
		showMaximumImage = OnyxApp.getProperty("show_maximum_image_dialog", "true").equalsIgnoreCase("true");
		displayRemoveWarning = OnyxApp.getProperty("display_remove_warning", "true").equalsIgnoreCase("true");
		displayRemoveAllWarning = OnyxApp.getProperty("display_remove_all_warning", "true").equalsIgnoreCase("true");
		displayResetWarning = OnyxApp.getProperty("display_reset_warning", "true").equalsIgnoreCase("true");
		showTileOutlines = OnyxApp.getProperty("show_tile_outlines", "false").equalsIgnoreCase("true");
		animateCutPaths = OnyxApp.getProperty("animate_cut_paths", "false").equalsIgnoreCase("true");
		useDefaultBrowser = OnyxApp.getProperty("use_default_browser", "true").equalsIgnoreCase("true");
		pathColor = ColorStrings.getColor(OnyxApp.getProperty("path_color", ColorStrings.getColorString(Color.BLUE)));
		precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
	}

	/**
	 * Restores controls from the cached fields without touching properties, so edits made since
	 * the last load or save are discarded.
	 */
	public void revert() {
		metricRadio.setSelected(metric);
		// Both radios are set explicitly so the pair matches the cached unit choice.
		englishRadio.setSelected(!metric);

		rulerCheckBox.setSelected(rulerEnabled);
		showMaximumImageCheckBox.setSelected(showMaximumImage);
		removeWarningButton.setSelected(displayRemoveWarning);
		removeAllWarningButton.setSelected(displayRemoveAllWarning);
		resetWarningButton.setSelected(displayResetWarning);
		showTileOutlinesCheckBox.setSelected(showTileOutlines);
		animateCutPathsCheckBox.setSelected(animateCutPaths);
		useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);
		pathColorCombo.setSelectedItem(pathColor);
		precisionSpinner.setValue(precision);
		languageCombo.setLanguage(language);

		// Reloading the grid panel first and then reapplying units and precision ensures the
		// cached values win over whatever the reload set.
		gridOptions.reloadSettings();
		gridOptions.setMetric(metric);
		gridOptions.setControlPrecision(precision);
	} //revert
	
	/**
	 * Left empty: this tab refreshes itself through load(), revert() and receiveMessage instead.
	 */
	public void reload() {}

	/**
	 * Only the two unit radios are registered with this listener, so any click on them recomputes
	 * display units.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(metricRadio) || event.getSource().equals(englishRadio)) {
			setDisplayUnits();
		}
	}

	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == precisionSpinner) {
			// Intermediate spinner states are skipped, so the grid panel and the dialog see only
			// settled precision values.
			if (precisionSpinner.isChanging()) {
				return;
			}
			setDisplayUnits();
		}
	}

	/**
	 * Re-reads six properties and overwrites both the cached fields and the controls, so a
	 * following save() does not treat these values as user changes. Units, precision, language,
	 * colour, outlines and animation are left as they are.
	 */
	public void receiveMessage(Object source, Message message) {
		displayRemoveWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_remove_warning", "true"));
		removeWarningButton.setSelected(displayRemoveWarning);
		displayRemoveAllWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_remove_all_warning", "true"));
		removeAllWarningButton.setSelected(displayRemoveAllWarning);
		displayResetWarning = Boolean.parseBoolean(OnyxApp.getProperty("display_reset_warning", "true"));
		resetWarningButton.setSelected(displayResetWarning);
		rulerEnabled = Boolean.parseBoolean(OnyxApp.getProperty("rulervisible", "false"));
		rulerCheckBox.setSelected(rulerEnabled);
		showMaximumImage = Boolean.parseBoolean(OnyxApp.getProperty("show_maximum_image_dialog", "true"));
		showMaximumImageCheckBox.setSelected(showMaximumImage);
		useDefaultBrowser = Boolean.parseBoolean(OnyxApp.getProperty("use_default_browser", "false"));
		useDefaultBrowserCheckBox.setSelected(useDefaultBrowser);
	}

	/**
	 * The locals shadow the fields, so the cached metric and precision stay unchanged and save()
	 * still sees the difference and writes it.
	 */
	private void setDisplayUnits() {
		boolean metric = metricRadio.isSelected();
		int precision = precisionSpinner.getValue();

		gridOptions.setMetric(metric);
		gridOptions.setControlPrecision(precision);

		// Sends the pending, unsaved values to the dialog, which is responsible for passing them
		// on to other tabs.
		adminDialog.updateUnitsAndPrecision(metric, precision);
	}

	/**
	 * Deliberately empty: this tab is the source of unit and precision updates, so it has nothing
	 * to apply when they arrive.
	 */
	public void updateUnitsAndPrecision(boolean metric, int precision) {}
} //AppearanceTab

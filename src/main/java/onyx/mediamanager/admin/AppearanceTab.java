/*
 * Builds the admin settings panel for measurement units, decimal precision, language, the default
 * print method and image-label printing, and keeps those settings in application properties. The
 * constructor first calls load() to cache the stored values in fields, then initialises every
 * control from that cache. save() compares each control with its cached field, writes only the
 * values that differ, and refreshes the cache. revert() pushes the cached values back into the
 * controls, discarding edits made since the last load or save.
 */
package onyx.mediamanager.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.ParseException;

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

import onyx.core.admin.AdminTab;
import onyx.core.admin.TabState;
import onyx.core.printer.PrintMethod;
import onyx.core.printer.PrintMethodComboBox;
import onyx.framework.controls.comboboxes.LanguageComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * This tab controls the appearance of OnyxMediaManagerApp.
 */
@LanguageResourceKey("mediamanager/admin")
public class AppearanceTab implements AdminTab {
	/**
	 * Root component handed out by getUI; every other control below is nested inside it.
	 */
	private JPanel mainPanel;
	private JRadioButton metricRadio;
	private JRadioButton englishRadio;
	private IntegerEdit precisionSpinner;
	private LanguageComboBox languageCombo;
	private JCheckBox printLabelsCB;
	private PrintMethodComboBox printMethodCombo;

	/**
	 * Last loaded or saved values: save() detects changes by comparing the controls against these
	 * fields, and revert() restores the controls from them.
	 */
	private boolean metric;
	private int precision;
	private String language;
	private boolean printLabels;
	private PrintMethod currentPrintMethod;
	
	/**
	 * Creates an object of type AppearanceTab, which does the following: <br>
	 * <br>
	 * 1. Load preferences <br>
	 * 2. Generate units and precision options <br>
	 * 3. Generate language options <br>
	 * 4. Generate the default print method and image label options
	 */
	public AppearanceTab() {
		// load properties
		load();

		// metric radio button
		metricRadio = new JRadioButton(getString("metric"));
		metricRadio.setFocusable(false);
		if (metric)
			metricRadio.setSelected(true);

		// English radio button
		englishRadio = new JRadioButton(getString("english_in"));
		englishRadio.setFocusable(false);
		if (!metric)
			englishRadio.setSelected(true);

		// The group makes the two radios mutually exclusive, which is why save() can read the unit
		// choice from metricRadio alone.
		ButtonGroup group = new ButtonGroup();
		group.add(metricRadio);
		group.add(englishRadio);

		precisionSpinner = new IntegerEdit();
		precisionSpinner.setValue(precision);
		// Entries are limited to 1 through 4, while load() falls back to 1 when no precision
		// property exists.
		precisionSpinner.setMinimum(1);
		precisionSpinner.setMaximum(4);
		// Setting the preferred, current, minimum and maximum sizes to the same 100-pixel width
		// keeps BoxLayout from stretching or shrinking the spinner.
		Dimension size = precisionSpinner.getPreferredSize();
		size.width = 100;
		precisionSpinner.setPreferredSize(size);
		precisionSpinner.setSize(size);
		precisionSpinner.setMaximumSize(size);
		precisionSpinner.setMinimumSize(size);

		JPanel precisionPanel = new JPanel();
		precisionPanel.setLayout(new BoxLayout(precisionPanel,
				BoxLayout.X_AXIS));
		precisionPanel.setAlignmentX(0);
		precisionPanel.add(new JLabel(getString("precision")));
		precisionPanel.add(Box.createHorizontalStrut(5));
		precisionPanel.add(precisionSpinner);

		JPanel unitsPanel = new JPanel();
		unitsPanel.setAlignmentY(0.0f);
		unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.Y_AXIS));
		unitsPanel.setBorder(BorderFactory.createTitledBorder(getString("units")));
		unitsPanel.add(metricRadio);
		unitsPanel.add(englishRadio);
		unitsPanel.add(Box.createVerticalStrut(5));
		unitsPanel.add(precisionPanel);

		// Fix the units panel to its preferred size
		size = unitsPanel.getPreferredSize();
		// Pinning all size hints to the preferred size stops the enclosing X-axis BoxLayout from
		// resizing the units box.
		unitsPanel.setSize(size);
		unitsPanel.setMaximumSize(size);
		unitsPanel.setMinimumSize(size);

		// The property is read again here rather than taken from the field load() set; a missing
		// value falls back to "system_default", the same default load() uses.
		language = OnyxApp.getProperty("language");
		if (language == null)
			language = "system_default";

		languageCombo = new LanguageComboBox(language);
		languageCombo.setAlignmentX(0.0f);
		languageCombo.setMaximumRowCount(6);
		size = languageCombo.getPreferredSize();
		languageCombo.setSize(size);
		languageCombo.setMaximumSize(size);
		languageCombo.setMinimumSize(size);

		JPanel languagePanel = new JPanel();
		languagePanel.setAlignmentY(0.0f);
		languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.Y_AXIS));
		languagePanel.setBorder(BorderFactory.createTitledBorder(getString("language")));
		languagePanel.add(languageCombo);
		languagePanel.add(Box.createVerticalStrut(5));
		languagePanel.setPreferredSize(new Dimension(30, 10));

		JPanel unitsLanguagePanel = new JPanel();
		unitsLanguagePanel.setAlignmentX(0.0f);
		unitsLanguagePanel.setLayout(new BoxLayout(unitsLanguagePanel, BoxLayout.X_AXIS));
		unitsLanguagePanel.add(unitsPanel);
		unitsLanguagePanel.add(Box.createHorizontalStrut(10));
		unitsLanguagePanel.add(languagePanel);

		// default print handler
		printMethodCombo = new PrintMethodComboBox();
		// Sizing from the language combo's preferred size gives both combo boxes the same
		// dimensions.
		Dimension comboSize = languageCombo.getPreferredSize();
		printMethodCombo.setSize(comboSize);
		printMethodCombo.setMaximumSize(comboSize);
		printMethodCombo.setMinimumSize(comboSize);
		// Starts on the method cached by load(), so an untouched combo compares equal to it in
		// save().
		printMethodCombo.setSelectedItem(currentPrintMethod);

		JPanel printMethodPanel = new JPanel();
		JLabel printMethodLabel = new JLabel(getString("print_method"));
		
		printMethodPanel.setLayout(new BoxLayout(printMethodPanel,
				BoxLayout.X_AXIS));
		printMethodPanel.add(printMethodLabel);
		printMethodPanel.add(Box.createHorizontalStrut(10));
		printMethodPanel.add(printMethodCombo);
		printMethodPanel.add(Box.createHorizontalGlue());

		// print image labels
		printLabelsCB = new JCheckBox(getString("print_image_labels"), printLabels);
		printLabelsCB.setFocusable(false);

		// Put everything together
		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout(0, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(printLabelsCB, BorderLayout.NORTH);
		mainPanel.add(printMethodPanel, BorderLayout.NORTH);
		mainPanel.add(unitsLanguagePanel, BorderLayout.NORTH);
	}

	private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
     }
	
	/*
	 * Brief: Returns the name of the tab (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#getName()
	 */
	public String getName() {
		return getString("appearance_options");
	}

	/*
	 * Brief: Returns the image icon of the tab (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#getImageIcon()
	 */
	public ImageIcon getImageIcon() {
		return ImageUtil.createImageIcon(this.getClass(),
				"images/Appearance.png");
	}

	/*
	 * Brief: Returns the JPanel associated with this tab (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#getUI()
	 */
	public JComponent getUI() {
		return mainPanel;
	}

	/*
	 * Brief: Saves the current state (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#save()
	 */
	public TabState save() {
		// save becomes true when any setting changed; saveLanguage becomes true only when the
		// language did. Both are reported through the returned TabState.
		boolean save = false;
		boolean saveLanguage = false;
		// check metric/english
		if (metric != metricRadio.isSelected()) {
			metric = metricRadio.isSelected();
			// Written as "true" or "false", the text load() reads back with Boolean.parseBoolean.
			OnyxApp.setProperty("metric", Boolean.toString(metric));
			save = true;
		}

		// check language
		if (!language.equals(languageCombo.getLanguage())) {
			language = languageCombo.getLanguage();
			// An empty language string still updates the field and reports a language change, but
			// no property is written. For example, after switching to "" the stored value stays as
			// it was and the next load() returns it.
			if (!language.equals(""))
				OnyxApp.setProperty("language", language);
			save = true;
			saveLanguage = true;
		}

		// check precision
		try {
			// Commits text typed into the spinner but not yet committed, so the comparison below
			// sees it; on a ParseException the last committed value is used instead.
			precisionSpinner.commitEdit();
		} catch (ParseException e1) {
		}

		if (precision != precisionSpinner.getValue().intValue()) {
			precision = precisionSpinner.getValue();
			OnyxApp.setProperty("precision", Integer.toString(precision));
			save = true;
		}

		// check label printing
		if (printLabels != printLabelsCB.isSelected()) {
			printLabels = printLabelsCB.isSelected();
			OnyxApp.setProperty("print_image_labels", Boolean
					.toString(printLabels));
			save = true;
		}

		// Compared by reference, not equals, and saved through PrintMethod.setAppPrintMethod
		// rather than a property key.
		if (currentPrintMethod != printMethodCombo.getSelectedMethod()) {
			currentPrintMethod = printMethodCombo
					.getSelectedMethod();
			PrintMethod.setAppPrintMethod(currentPrintMethod);
			save = true;
		}

		return new TabState(save, saveLanguage);
	}

	/*
	 * Brief: Loads the current set properties (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#load()
	 */
	public void load() {
		// Missing properties default to "system_default", imperial units, precision 1 and label
		// printing on. A stored precision that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		language = OnyxApp.getProperty("language", "system_default");
		metric = Boolean.parseBoolean(OnyxApp.getProperty("metric", "false"));
		precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));

		currentPrintMethod = PrintMethod.getAppPrintMethod();
		printLabels = Boolean.parseBoolean(OnyxApp.getProperty(
				"print_image_labels", "true"));
	}

	/*
	 * Brief: Reload function (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#reload()
	 */
	public void reload() {
	}

	/*
	 * Brief: Revert changes action (non-Javadoc)
	 * 
	 * @see onyx.core.admin.AdminTab#revert()
	 */
	public void revert() {
		// Both radios are set explicitly so the display matches the cached unit choice either way.
		metricRadio.setSelected(metric);
		englishRadio.setSelected(!metric);
		precisionSpinner.setValue(precision);

		languageCombo.setLanguage(language);

		printLabelsCB.setSelected(printLabels);
		
		printMethodCombo.setSelectedItem(currentPrintMethod);
	}

	/* (non-Javadoc)
	 * @see onyx.core.admin.AdminTab#updateUnitsAndPrecision(boolean, int)
	 */
	@Override
	public void updateUnitsAndPrecision(boolean metric, int precision) {
		// Nothing to update
	}
}

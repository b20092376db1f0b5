/*
 * Holds one job's cutter settings: sheet cut-off, media rewind, a load-mode index, and flex-cut
 * pressures and lengths. It also builds a Swing panel that edits these values in place.
 * createProxy hands out the panel for the configuration property. The panel's updateProxy builds
 * its widgets once and then copies the current field values into them. Widget listeners write
 * every change straight back into the enclosing object's public fields, so the panel and the
 * setting share one state. Cut-off and rewind disable each other, and the flex checkbox enables or
 * disables the four spinners.
 */
package onyx.cutters.summa;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.cutters.languages.dmpl.DMPL;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
@XStreamAlias("HPLatexCutJobSetting")
public class HPLatexCutJobSetting extends AbstractCutJobSetting {
	
	public boolean			cutOffSheetValue;
	public boolean			rewindMediaValue;
	public int				fullPressure;
	public int				cutLength;
	public int				flexPressure;
	public int				flexLength;
	public int				parameterValues;
	public boolean			flexCutValue;
	/**
	 * Index into the five load-mode entries of the combo box, so 0 selects "OPOS" and 4 selects
	 * "OPOS_XY".
	 */
	public int				OPOSValue;
	/**
	 * Decides whether the cut-off row is shown at all; the no-argument constructor leaves it
	 * false.
	 */
	public boolean			supportsSheetCutOff;
	public boolean			UseCutterDefault; // force using the cutter's default
												// settings

	public HPLatexCutJobSetting() {
		initTransients();
		cutOffSheetValue = false;
		settingName = "Job Default";
		flexCutValue = false;
		// These defaults equal the initial values of the matching spinner models (70, 30, 144,
		// 19).
		fullPressure = 70;
		flexPressure = 30;
		cutLength = 144;
		flexLength = 19;
		rewindMediaValue = false;
		parameterValues = 1;
		OPOSValue = 0;
	}

	/**
	 * Applies every default through this() first, then records whether sheet cut-off is offered.
	 */
	public HPLatexCutJobSetting(boolean supportsSheetCutOff) {
		this();
		this.supportsSheetCutOff = supportsSheetCutOff;
	}

	public void initTransients() {
		super.initTransients();
	}

	/**
	 * Each call for the configuration property builds a new editing panel and registers it with
	 * proxyManager; any other property gets an empty panel.
	 */
	public JComponent createProxy(UIProperty property, UIType hint) {
		if (property == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}

	/**
	 * Looks up text under HPLatexCutterSetting's resources, not this class's.
	 */
	private static String getString(String resource) {
		return ResourceProvider.Factory.getInstance().getString(HPLatexCutterSetting.class, resource);
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

		private static final long serialVersionUID = -8954671851452747361L;

		/**
		 * constructed guards the one-time widget build; updating mutes spinner change events
		 * caused by the code's own setValue calls.
		 */
		boolean			constructed	= false;
		private boolean	updating	= false;

		JTextField		nameField;

		JCheckBox		cutOffCheckBox;
		JCheckBox		flexCutCheckBox;
		JCheckBox		mediaRewindCheckBox;

		private JLabel			cutOffLabel;
		private JSpinner		fullPressureSpinner;
		private JSpinner		cutLengthSpinner;
		private JSpinner		flexPressureSpinner;
		private JSpinner		flexLengthSpinner;
		/**
		 * Lets only the first focus on the name field select its whole text.
		 */
		boolean					firstTime	= true;
		private JComboBox<String> oposCombo;
		private JLabel			flexLabel;
		private JLabel			oposLabel;
		private JLabel			cutLengthLabel;
		private JLabel			flexLengthLabel;
		private JLabel			flexPressureLabel;
		private JLabel			fullPressureLabel;
		private JLabel			mediaRewindLabel;

		public JComponent getComponent() {
			return this;
		}

		/**
		 * The argument is ignored; all values come from the enclosing setting's fields.
		 */
		public void updateProxy(Object content) {
			updating = true;
			if (constructed == false) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(Box.CENTER_ALIGNMENT);

				JLabel nameLabel = new JLabel(getString("name"));

				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				add(namePanel);
				add(Box.createVerticalStrut(10));

				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());
				// Counts the label/control rows in settingsPanel for the grid: 3 when sheet
				// cut-off is supported (load mode, cut-off, rewind), otherwise 2.
				int settings = 0;
				
				JPanel flexPanel = new JPanel();
				flexPanel.setLayout(new SpringLayout());
				flexPanel.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
				flexPanel.setOpaque(false);
				
				flexCutCheckBox = new JCheckBox();
				
				flexLabel = new JLabel();
				flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));
				
				oposCombo = new JComboBox<String>();
				oposLabel = new JLabel();
				oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));
				
				oposCombo.addItem("OPOS");
				oposCombo.addItem("XY_ADJUST");
				oposCombo.addItem("XY_ALIGN");
				oposCombo.addItem("X_ALIGN");
				oposCombo.addItem("OPOS_XY");
				oposCombo.setEditable(false);
				// The index is set before the listener is attached, so building the combo does not
				// fire actionPerformed.
				oposCombo.setSelectedIndex(OPOSValue);
				oposCombo.addActionListener(this);
				
				settingsPanel.add(oposLabel);
				settingsPanel.add(oposCombo);
				settings++;
				
				// The cut-off widgets are created even when they are not added, so later
				// setEnabled calls on them work without null checks.
				cutOffLabel = new JLabel(getString("cut_off_media_name"));
				cutOffCheckBox = new JCheckBox();
				cutOffCheckBox.addActionListener(this);
				if (supportsSheetCutOff) {
					settingsPanel.add(cutOffLabel);
					settingsPanel.add(cutOffCheckBox);
					// Cut-off and rewind exclude each other: when either is true, the other
					// control starts disabled.
					cutOffCheckBox.setEnabled(!rewindMediaValue);
					cutOffLabel.setEnabled(!rewindMediaValue);
					settings++;
				}

				mediaRewindLabel = new JLabel(getString("rewind_media_name"));
				mediaRewindCheckBox = new JCheckBox();
				mediaRewindCheckBox.addActionListener(this);
				settingsPanel.add(mediaRewindLabel);
				settingsPanel.add(mediaRewindCheckBox);
				mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
				mediaRewindLabel.setEnabled(!cutOffSheetValue);
				settings++;
				
				JLabel flexCutOverrideLabel = new JLabel(DMPL.getString("dmpl_flex_cut_override"));
				flexCutCheckBox = new JCheckBox();
				flexCutCheckBox.addActionListener(this);
				flexCutCheckBox.setSelected(flexCutValue);
								
				// Arguments are initial value, minimum, maximum and step. The arrows add or
				// subtract 10, so a stored 19 steps up to 29.
				SpinnerNumberModel cutLengthModel = new SpinnerNumberModel(144, 10, 10000, 10);
				cutLengthSpinner = new JSpinner(cutLengthModel);
				cutLengthSpinner.addChangeListener(this);
				cutLengthLabel = new JLabel(DMPL.getString("dmpl_setting_cut_length_name"));
				cutLengthSpinner.setValue(cutLength);
				
				SpinnerNumberModel flexLengthModel = new SpinnerNumberModel(19, 10, 10000, 10);
				flexLengthSpinner = new JSpinner(flexLengthModel);
				flexLengthSpinner.addChangeListener(this);
				flexLengthLabel = new JLabel(DMPL.getString("dmpl_setting_flex_length_name"));
				flexLengthSpinner.setValue(flexLength);
									
				SpinnerNumberModel flexPressureModel = new SpinnerNumberModel(30, 0, 600, 10);
				flexPressureSpinner = new JSpinner(flexPressureModel);
				flexPressureSpinner.addChangeListener(this);
				flexPressureLabel = new JLabel(DMPL.getString("dmpl_setting_flex_pressure_name"));
				flexPressureSpinner.setValue(flexPressure);
				
				SpinnerNumberModel fullPressureModel = new SpinnerNumberModel(70, 0, 600, 10);
				fullPressureSpinner = new JSpinner(fullPressureModel);
				fullPressureSpinner.addChangeListener(this);
				fullPressureLabel = new JLabel(DMPL.getString("dmpl_setting_full_pressure_name"));
				fullPressureSpinner.setValue(fullPressure);
				

				flexPanel.add(flexCutOverrideLabel);
				flexPanel.add(flexCutCheckBox);
				flexPanel.add(fullPressureLabel);
				flexPanel.add(fullPressureSpinner);
				flexPanel.add(cutLengthLabel);
				flexPanel.add(cutLengthSpinner);
				flexPanel.add(flexPressureLabel);
				flexPanel.add(flexPressureSpinner);
				flexPanel.add(flexLengthLabel);				
				flexPanel.add(flexLengthSpinner);
								
				// Five rows by two columns matches the five label/control pairs added just above.
				LayoutUtil.makeCompactGrid(flexPanel, 5, 2, 5, 5, 3, 3);
				
				LayoutUtil.makeCompactGrid(settingsPanel, settings, 2, 5, 5, 3, 3);

				settingsPanel.setOpaque(false);
				JPanel columnsPanel = new JPanel();
				columnsPanel.setLayout(new SpringLayout());
				columnsPanel.setOpaque(false);
				columnsPanel.add(settingsPanel);
				columnsPanel.add(flexPanel);
				// Stacks the general settings above the flex-cut group in one column.
				LayoutUtil.makeCompactGrid(columnsPanel,2, 1, 5, 5, 3, 3);
								
				JPanel centerPanel = new JPanel();
				centerPanel.setOpaque(false);
				centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
				centerPanel.add(Box.createHorizontalGlue());
				centerPanel.add(columnsPanel);
				centerPanel.add(Box.createHorizontalGlue());

				// Give the settings panel and the name field the same width.
				int width = Math.max(settingsPanel.getPreferredSize().width, nameField.getPreferredSize().width);

				// Pinning minimum, maximum and size to the shared width keeps BoxLayout from
				// stretching or shrinking these components.
				Dimension prefSize = settingsPanel.getPreferredSize();
				prefSize.width = width;
				settingsPanel.setSize(prefSize);
				settingsPanel.setMaximumSize(prefSize);
				settingsPanel.setMinimumSize(prefSize);

				prefSize = nameField.getPreferredSize();
				prefSize.width = width;
				nameField.setSize(prefSize);
				nameField.setMaximumSize(prefSize);
				nameField.setMinimumSize(prefSize);
				add(centerPanel);
				// Runs only after all four spinners and labels exist, and gives them their
				// starting enabled state from flexCutValue.
				enableFlexControls();
				constructed = true;
			}

			// Runs on every call and refreshes the name and the checkboxes from the fields. The
			// spinners and the combo are set only while building. Setting the text also fires
			// LabelListener, which writes the same name back.
			nameField.setText(settingName);
			if (cutOffCheckBox != null) {
				cutOffCheckBox.setSelected(cutOffSheetValue);
			}
			mediaRewindCheckBox.setSelected(rewindMediaValue);
			updating = false;
		}

		/**
		 * Selecting the text on first focus lets typing replace the default name.
		 */
		public void focusGained(FocusEvent e) {
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {

		}

		/**
		 * Dispatches by event source; each branch copies its widget's state into the matching
		 * field.
		 */
		public void actionPerformed(ActionEvent ae) {
			if (ae.getSource() == cutOffCheckBox && cutOffCheckBox != null) {
				cutOffSheetValue = cutOffCheckBox.isSelected();
				mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
				mediaRewindLabel.setEnabled(!cutOffSheetValue);
			}
			if (ae.getSource() == mediaRewindCheckBox) {
				rewindMediaValue = mediaRewindCheckBox.isSelected();
				// Re-enables cut-off only when it is supported, so a checkbox that was never shown
				// stays disabled.
				cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
				cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}
			if (ae.getSource() == flexCutCheckBox) {
				flexCutValue = flexCutCheckBox.isSelected();
				enableFlexControls();
				// Toggling flex cut copies all four spinners into the fields, so the fields match
				// what is shown.
				flexLength = (Integer) flexLengthSpinner.getValue();
				flexPressure = (Integer) flexPressureSpinner.getValue();
				cutLength = (Integer) cutLengthSpinner.getValue();
				fullPressure = (Integer) fullPressureSpinner.getValue();
			}
			if (ae.getSource() == oposCombo) {
				OPOSValue = oposCombo.getSelectedIndex();
			}
		}

		/**
		 * Returns early while updateProxy is running, so the setValue calls made during the build
		 * do not write back.
		 */
		public void stateChanged(ChangeEvent ce) {
			if (updating) {
				return;
			}
			if (ce.getSource() == flexLengthSpinner) {
				flexLength = (Integer) flexLengthSpinner.getValue();
			}
			if (ce.getSource() == flexPressureSpinner) {
				flexPressure = (Integer) flexPressureSpinner.getValue();
			}
			if (ce.getSource() == cutLengthSpinner) {
				cutLength = (Integer) cutLengthSpinner.getValue();
			}
			if (ce.getSource() == fullPressureSpinner) {
				fullPressure = (Integer) fullPressureSpinner.getValue();
			}
		}

		private Border getTitledBorder(String title) {
			// An etched, lowered, titled border with 5 pixels of inner padding on each side.
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Enables the four spinners and their labels only while flexCutValue is true; the flex
		 * checkbox itself stays enabled.
		 */
		private void enableFlexControls() {
			cutLengthSpinner.setEnabled(flexCutValue);
			flexPressureSpinner.setEnabled(flexCutValue);
			flexLengthSpinner.setEnabled(flexCutValue);
			fullPressureSpinner.setEnabled(flexCutValue);
			cutLengthLabel.setEnabled(flexCutValue);
			flexPressureLabel.setEnabled(flexCutValue);
			flexLengthLabel.setEnabled(flexCutValue);
			fullPressureLabel.setEnabled(flexCutValue);
		}

		/**
		 * Every insert, removal or attribute change copies the whole field text into settingName,
		 * so the name stays current without waiting for focus loss.
		 */
		private class LabelListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

		}
	}
}

/*
 * Holds the per-job settings for a Summa cutter and builds the Swing panel that edits them. The
 * public fields carry the values; `createProxy` hands out a `ConfigurationProxy` panel that reads
 * them when it is built and writes them back as the user changes controls. `updateProxy` must run
 * before any listener fires, because it creates every control the listeners touch. Sheet cut-off
 * and media rewind exclude each other, and the four flex spinners are enabled only while the
 * flex-cut override is checked.
 */
package onyx.cutters.summa;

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
public class SummaCutJobSetting extends AbstractCutJobSetting {
	/**
	 * When true, the cut-off checkbox is checked and the rewind checkbox is disabled.
	 */
	public boolean cutOffSheetValue;
	public boolean rewindMediaValue;
	public int fullPressure;
	public int cutLength;
	public int flexPressure;
	public int flexLength;
	public int parameterValues;
	public boolean flexCutValue;
	/**
	 * Index into the special-load combo: 0 is OPOS, 1 XY_ADJUST, 2 XY_ALIGN, 3 X_ALIGN, 4 OPOS_XY.
	 */
	public int OPOSValue;
	/**
	 * Decides whether the cut-off row appears in the panel; the no-argument constructor leaves it
	 * false.
	 */
	public boolean supportsSheetCutOff;
	public boolean UseCutterDefault;

	public SummaCutJobSetting() {
		// Runs before the defaults below, so these assignments win over anything the superclass
		// sets there.
		initTransients();

		cutOffSheetValue = false;
		settingName = "Job Default";
		flexCutValue = false;
		fullPressure = 70;
		flexPressure = 30;
		cutLength = 144;
		flexLength = 19;
		rewindMediaValue = false;
		parameterValues = 1;
		OPOSValue = 0;
	}

	public SummaCutJobSetting(boolean supportsSheetCutOff) {
		this();
		// The flag is set after `this()` has applied the defaults; it only takes effect when the
		// panel is first built.
		this.supportsSheetCutOff = supportsSheetCutOff;
	}

	@Override
	public void initTransients() {
		super.initTransients();
	}

	public JComponent createProxy(UIProperty uiPropertyObject, UIType uiTypeObject) {
		// Only the configuration UI gets a real editor, registered with `proxyManager`; any other
		// property gets an empty panel.
		if(uiPropertyObject == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
		return new JPanel();
	}

	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = -8673731739157438305L;
		/**
		 * Guards the one-time construction in `updateProxy`; later calls only push the current
		 * values into the controls.
		 */
		boolean constructed = false;
		/**
		 * True while `updateProxy` runs, so `stateChanged` ignores spinner events raised by
		 * programmatic `setValue` calls.
		 */
		private boolean updating = false;
		JTextField nameField;
		JCheckBox cutOffCheckBox;
		JCheckBox flexCutCheckBox;
		JCheckBox mediaRewindCheckBox;
		private JLabel cutOffLabel;
		private JSpinner fullPressureSpinner;
		private JSpinner cutLengthSpinner;
		private JSpinner flexPressureSpinner;
		private JSpinner flexLengthSpinner;
		/**
		 * Lets `focusGained` select the whole name only on the first focus.
		 */
		boolean firstTime = true;
		private JComboBox<String> oposCombo;
		private JLabel flexLabel;
		private JLabel oposLabel;
		private JLabel cutLengthLabel;
		private JLabel flexLengthLabel;
		private JLabel flexPressureLabel;
		private JLabel fullPressureLabel;
		private JLabel mediaRewindLabel;

		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object model) {
			// Set before construction because the `setValue` calls below fire change events that
			// would otherwise be written back.
			updating = true;

			if(constructed == false) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(CENTER_ALIGNMENT);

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

				JPanel jobOptionsPanel = new JPanel();
				jobOptionsPanel.setLayout(new SpringLayout());
				// Counts label/control rows in `jobOptionsPanel` for the grid: OPOS plus rewind
				// give 2, or 3 when sheet cut-off is supported.
				int numberOfOptions = 0;

				JPanel flexEditor = new JPanel();
				flexEditor.setLayout(new SpringLayout());

				flexEditor.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
				flexEditor.setOpaque(false);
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
				// Selected before the listener is added, so restoring `OPOSValue` causes no
				// write-back.
				oposCombo.setSelectedIndex(OPOSValue);
				oposCombo.addActionListener(this);
				jobOptionsPanel.add(oposLabel);
				jobOptionsPanel.add(oposCombo);

				numberOfOptions++;
				cutOffLabel = new JLabel(getString("cut_off_media_name"));
				// Always created, even when not shown, so `actionPerformed` can call `setEnabled`
				// on it from the rewind branch.
				cutOffCheckBox = new JCheckBox();
				cutOffCheckBox.addActionListener(this);
				if(supportsSheetCutOff) {
					jobOptionsPanel.add(cutOffLabel);
					jobOptionsPanel.add(cutOffCheckBox);
					// Starts disabled when rewind is already on, keeping the two options mutually
					// exclusive.
					cutOffCheckBox.setEnabled(!rewindMediaValue);
					cutOffLabel.setEnabled(!rewindMediaValue);
					numberOfOptions++;
				}

				mediaRewindLabel = new JLabel(getString("rewind_media_name"));
				mediaRewindCheckBox = new JCheckBox();
				mediaRewindCheckBox.addActionListener(this);
				jobOptionsPanel.add(mediaRewindLabel);
				jobOptionsPanel.add(mediaRewindCheckBox);

				mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
				mediaRewindLabel.setEnabled(!cutOffSheetValue);
				numberOfOptions++;

				// This local label shadows the field of the same name; it is the one added to
				// `flexEditor`.
				final JLabel flexLabel = new JLabel(DMPL.getString("dmpl_flex_cut_override"));
				flexCutCheckBox = new JCheckBox();
				flexCutCheckBox.addActionListener(this);
				flexCutCheckBox.setSelected(flexCutValue);

				// The model starts at 144 within 10 to 10000 in steps of 10; `setValue` below then
				// loads the stored `cutLength`.
				SpinnerNumberModel cutModel = new SpinnerNumberModel(144, 10, 10000, 10);
				cutLengthSpinner = new JSpinner(cutModel);
				cutLengthSpinner.addChangeListener(this);

				cutLengthLabel = new JLabel(DMPL.getString("dmpl_setting_cut_length_name"));
				cutLengthSpinner.setValue(cutLength);

				SpinnerNumberModel flexLengthModel = new SpinnerNumberModel(19, 10, 10000, 10);
				flexLengthSpinner = new JSpinner(flexLengthModel);
				flexLengthSpinner.addChangeListener(this);

				flexLengthLabel = new JLabel(DMPL.getString("dmpl_setting_flex_length_name"));
				flexLengthSpinner.setValue(flexLength);

				// Pressures use 0 to 600 in steps of 10; flex pressure starts at 30, full pressure
				// at 70.
				SpinnerNumberModel flexModel = new SpinnerNumberModel(30, 0, 600, 10);
				flexPressureSpinner = new JSpinner(flexModel);
				flexPressureSpinner.addChangeListener(this);

				flexPressureLabel = new JLabel(DMPL.getString("dmpl_setting_flex_pressure_name"));
				flexPressureSpinner.setValue(flexPressure);

				SpinnerNumberModel fullModel = new SpinnerNumberModel(70, 0, 600, 10);
				fullPressureSpinner = new JSpinner(fullModel);
				fullPressureSpinner.addChangeListener(this);

				fullPressureLabel = new JLabel(DMPL.getString("dmpl_setting_full_pressure_name"));
				fullPressureSpinner.setValue(fullPressure);

				flexEditor.add(flexLabel);
				flexEditor.add(flexCutCheckBox);

				flexEditor.add(fullPressureLabel);
				flexEditor.add(fullPressureSpinner);

				flexEditor.add(cutLengthLabel);
				flexEditor.add(cutLengthSpinner);

				flexEditor.add(flexPressureLabel);
				flexEditor.add(flexPressureSpinner);

				flexEditor.add(flexLengthLabel);
				flexEditor.add(flexLengthSpinner);

				// Five label/control pairs make a 5-row, 2-column grid with 5-pixel padding and
				// 3-pixel gaps.
				LayoutUtil.makeCompactGrid(flexEditor, 5, 2, 5, 5, 3, 3);

				LayoutUtil.makeCompactGrid(jobOptionsPanel, numberOfOptions, 2, 5, 5, 3, 3);
				jobOptionsPanel.setOpaque(false);

				JPanel dummyPanel = new JPanel();
				dummyPanel.setLayout(new SpringLayout());
				dummyPanel.setOpaque(false);
				dummyPanel.add(jobOptionsPanel);
				dummyPanel.add(flexEditor);
				// Stacks the options grid above the flex editor in one column; the glue in `p`
				// then centres that column.
				LayoutUtil.makeCompactGrid(dummyPanel, 2, 1, 5, 5, 3, 3);

				JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
				p.add(Box.createHorizontalGlue());
				p.add(dummyPanel);
				p.add(Box.createHorizontalGlue());

				// Give the options panel and the name field the same width
				int w = Math.max(jobOptionsPanel.getPreferredSize().width, nameField.getPreferredSize().width);

				// `getPreferredSize` returns a fresh `Dimension`, so widening it here leaves the
				// panel's own preferred size unchanged.
				Dimension sz = jobOptionsPanel.getPreferredSize();
				sz.width = w;
				jobOptionsPanel.setSize(sz);
				jobOptionsPanel.setMaximumSize(sz);
				jobOptionsPanel.setMinimumSize(sz);

				sz = nameField.getPreferredSize();
				sz.width = w;
				nameField.setSize(sz);
				nameField.setMaximumSize(sz);
				nameField.setMinimumSize(sz);

				add(p);

				// Must run after all four spinners and labels exist, since it dereferences each of
				// them.
				enableFlexControls();

				constructed = true;
			}

			// Runs on every update; `setText` fires `LabelListener`, which writes the same text
			// back into `settingName`.
			nameField.setText(settingName);
			if(cutOffCheckBox != null)
				cutOffCheckBox.setSelected(cutOffSheetValue);
			// `setSelected` raises no `ActionEvent`, so it cannot trigger the exclusion logic in
			// `actionPerformed`.
			mediaRewindCheckBox.setSelected(rewindMediaValue);

			updating = false;
		}

		@Override
		public void focusGained(FocusEvent e) {
			if(firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Checking the cut-off box greys out media rewind, and clearing it re-enables it.
			if(e.getSource() == cutOffCheckBox) {
				if(cutOffCheckBox != null) {
					cutOffSheetValue = cutOffCheckBox.isSelected();
					mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
					mediaRewindLabel.setEnabled(!cutOffSheetValue);
				}
			}

			if(e.getSource() == mediaRewindCheckBox) {
				rewindMediaValue = mediaRewindCheckBox.isSelected();
				// Cut-off stays disabled when the cutter lacks sheet cut-off, even after rewind is
				// cleared.
				cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
				cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}

			if(e.getSource() == flexCutCheckBox) {
				flexCutValue = flexCutCheckBox.isSelected();
				// After the spinners are toggled, all four spinner values are copied into the
				// fields, so they match what the panel shows.
				enableFlexControls();
				flexLength = (Integer) flexLengthSpinner.getValue();
				flexPressure = (Integer) flexPressureSpinner.getValue();
				cutLength = (Integer) cutLengthSpinner.getValue();
				fullPressure = (Integer) fullPressureSpinner.getValue();
			}

			if(e.getSource() == oposCombo)
				OPOSValue = oposCombo.getSelectedIndex();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Skips the events raised while `updateProxy` loads values, so only user edits reach
			// the fields.
			if(updating)
				return;

			if(e.getSource() == flexLengthSpinner) {
				flexLength = ((Integer) flexLengthSpinner.getValue());
			}

			if(e.getSource() == flexPressureSpinner) {
				flexPressure = ((Integer) flexPressureSpinner.getValue());
			}

			if(e.getSource() == cutLengthSpinner) {
				cutLength = ((Integer) cutLengthSpinner.getValue());
			}

			if(e.getSource() == fullPressureSpinner) {
				fullPressure = ((Integer) fullPressureSpinner.getValue());
			}
		}

		private Border getTitledBorder(String title) {
			// Wraps the titled, lowered etched border in a 5-pixel empty border, which pads the
			// content inside the title frame.
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		private void enableFlexControls() {
			// The flex-cut checkbox itself stays enabled, so the user can always turn the override
			// back on.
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
		 * Each kind of document change writes the whole field text to `settingName`, so the
		 * setting name updates on every keystroke.
		 */
		private class LabelListener implements DocumentListener {
			@Override
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
	}

	private static String getString(String key) {
		// Looks up keys against `SummaCutterSetting.class`, not this class, so both classes share
		// one set of strings.
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
}

/*
 * Holds the job-level cut settings for a Summa cutter as public fields and builds a Swing editor
 * that changes them in place. createProxy hands out the editor only for the configuration UI
 * property and registers it with the proxy manager. updateProxy builds the controls on its first
 * call, then on every call pushes the current name and media flags into them. The editor's
 * listeners write each control change straight back into the enclosing object's fields. The
 * cut-off and rewind options disable each other, and the four flex-cut spinners are enabled only
 * while flex cut is on.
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

/**
 * Cut job settings for a Summa cutter
 * 
 * 
 */
@LanguageResourceKey("cutters/summa")
public class P2CCutJobSetting extends AbstractCutJobSetting {

	// OPOS Configuration
	public int OPOSValue;

	// Cut-Off Media
	public boolean cutOffSheetValue;

	// rewindMediaValue
	public boolean rewindMediaValue;

	// supportsSheetCutOff
	public boolean supportsSheetCutOff;
	
	// UseCutterDefault
	public boolean UseCutterDefault;

	// Flex Cut
	public int fullPressure;
	/**
	 * The editor's spinners bound these values: lengths run from 10 to 10000 and pressures from 0
	 * to 600, both in steps of 10. They can only be edited while flexCutValue is true.
	 */
	public int cutLength;
	public int flexPressure;
	public int flexLength;
	public boolean flexCutValue;

	//
	// AdvancedCutting
	//
	public int parameterValues;

	/**
	 * Constructs a new job setting
	 */
	public P2CCutJobSetting() {
		super();
		initTransients();
		// These defaults are no cut-off, no rewind, flex cut off and the first OPOS entry (index
		// 0), with pressures 70/30 and lengths 144/19. supportsSheetCutOff stays false, so this
		// form of the setting never shows the cut-off row.
		this.cutOffSheetValue = false;
		this.settingName = "Job Default";
		this.flexCutValue = false;
		this.fullPressure = 70;
		this.flexPressure = 30;
		this.cutLength = 144;
		this.flexLength = 19;
		this.rewindMediaValue = false;
		this.parameterValues = 1;
		this.OPOSValue = 0;
	}

	/**
	 * Constructs a new job setting
	 */
	public P2CCutJobSetting(boolean oSupportsSheetCutOff) {
		// Runs the default constructor first so that every default applies before the capability
		// flag is recorded. The flag has to be set before the first updateProxy, because that call
		// alone decides whether the cut-off row is added.
		this();
		this.supportsSheetCutOff = oSupportsSheetCutOff;
	}

	@Override
	public void initTransients() {
		super.initTransients();
	}

	@Override
	public JComponent createProxy(UIProperty uio, UIType type) {
		// Only the configuration UI gets a real editor. Any other property or type gets an empty
		// panel that is not registered with proxyManager.
		if (uio == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());

		return new JPanel();
	}

	/**
	 * Keys are resolved against SummaCutterSetting, not this class. Labels such as "name"
	 * therefore come from that class's resources.
	 */
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(
				SummaCutterSetting.class, key);
	}

	/**
	 * As an inner class, this panel reads and writes the enclosing setting's fields directly. One
	 * instance acts as listener for the combo, the check boxes, the spinners and the name field's
	 * focus, and it tells them apart by event source.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = 5216233373395576126L;
		/**
		 * Set once the full build finishes, so later updateProxy calls only refresh values.
		 */
		boolean constructed = false;
		/**
		 * True while updateProxy runs. stateChanged ignores spinner events in that window, so the
		 * setValue calls made during the build do not write back into the fields.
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
		 * Makes sure the name text is selected only on the first focus gain, so later clicks can
		 * place the caret normally.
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

		@Override
		public JComponent getComponent() {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		@Override
		public void updateProxy(Object data) {
			updating = true;

			if (!constructed) {
				// set up the layout;
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); // javax.swing.BoxLayout.Y_AXIS
				this.setAlignmentX(0.5f);

				JLabel nameLabel = new JLabel(getString("name")); // $NON-NLS-1$
				nameField = new JTextField();
				// Every edit to the name, including the setText done on each refresh, is mirrored
				// into settingName.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel nameRow = new JPanel();
				nameRow.setLayout(new BoxLayout(nameRow, BoxLayout.X_AXIS));
				nameRow.add(nameLabel);
				nameRow.add(Box.createHorizontalStrut(5));
				nameRow.add(nameField);

				add(nameRow);
				add(Box.createVerticalStrut(10));

				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new SpringLayout());

				// Counts the label/control pairs actually added to settingsPanel, so
				// makeCompactGrid gets a matching row count: 2 without sheet cut-off and 3 with
				// it.
				int rows = 0;

				// The Flex-Cut Group
				JPanel flexGroupPanel = new JPanel();
				flexGroupPanel.setLayout(new SpringLayout());
				flexGroupPanel.setBorder(getTitledBorder(DMPL
						.getString("dmpl_flex_cut_settings"))); // $NON-NLS-1$
				flexGroupPanel.setOpaque(false);

				flexCutCheckBox = new JCheckBox();
				flexLabel = new JLabel();
				flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name")); // $NON-NLS-1$

				oposCombo = new JComboBox<>();

				oposLabel = new JLabel();
				oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name")); // $NON-NLS-1$

				// The item order defines OPOSValue, which stores the selected index: "XY_ALIGN" is
				// stored as 2. Reordering or inserting items changes what existing values mean.
				oposCombo.addItem("OPOS");
				oposCombo.addItem("XY_ADJUST");
				oposCombo.addItem("XY_ALIGN");
				oposCombo.addItem("X_ALIGN");
				oposCombo.addItem("OPOS_XY");

				oposCombo.setEditable(false);
				// The selection is made before the listener is attached, so the initial selection
				// does not fire actionPerformed.
				oposCombo.setSelectedIndex(OPOSValue);
				oposCombo.addActionListener(this);

				settingsPanel.add(oposLabel);
				settingsPanel.add(oposCombo);
				++rows;

				cutOffLabel = new JLabel(getString("cut_off_media_name")); // $NON-NLS-1$
				cutOffCheckBox = new JCheckBox();
				// The box is created and wired even when it is not shown, so later code that reads
				// or enables cutOffCheckBox never sees null.
				cutOffCheckBox.addActionListener(this);

				if (supportsSheetCutOff) {
					settingsPanel.add(cutOffLabel);
					settingsPanel.add(cutOffCheckBox);
					// Cut-off and rewind are mutually exclusive, so cut-off starts disabled when
					// rewind is already on.
					cutOffCheckBox.setEnabled(!rewindMediaValue);
					cutOffLabel.setEnabled(!rewindMediaValue);
					++rows;
				}

				mediaRewindLabel = new JLabel(getString("rewind_media_name")); // $NON-NLS-1$
				mediaRewindCheckBox = new JCheckBox();
				mediaRewindCheckBox.addActionListener(this);

				settingsPanel.add(mediaRewindLabel);
				settingsPanel.add(mediaRewindCheckBox);
				// This is the mirror of the rule above: rewind starts disabled when cut-off is
				// already selected.
				mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
				mediaRewindLabel.setEnabled(!cutOffSheetValue);
				++rows;

				// Flex-Cut
				JLabel flexCutLabel = new JLabel("Enable Flex-Cut");
				flexCutCheckBox = new JCheckBox();
				flexCutCheckBox.addActionListener(this);
				flexCutCheckBox.setSelected(flexCutValue);

				// Spinners
				SpinnerNumberModel booleanModel = new SpinnerNumberModel(144,
						10, 10000, 10);
				// The model's initial 144 is replaced by the field value below. Steps move by 10
				// from whatever value is current, so a flex length of 19 steps up to 29.
				cutLengthSpinner = new JSpinner(booleanModel);
				cutLengthSpinner.addChangeListener(this);
				cutLengthLabel = new JLabel("Cut Length");

				// This fires a change event, but updating is true, so stateChanged ignores it.
				cutLengthSpinner.setValue(cutLength);

				booleanModel = new SpinnerNumberModel(19, 10, 10000, 10);
				flexLengthSpinner = new JSpinner(booleanModel);
				flexLengthSpinner.addChangeListener(this);
				flexLengthLabel = new JLabel("Flex Length");

				flexLengthSpinner.setValue(flexLength);

				booleanModel = new SpinnerNumberModel(30, 0, 600, 10);
				flexPressureSpinner = new JSpinner(booleanModel);
				flexPressureSpinner.addChangeListener(this);
				flexPressureLabel = new JLabel("Flex Pressure");

				flexPressureSpinner.setValue(flexPressure);

				booleanModel = new SpinnerNumberModel(70, 0, 600, 10);
				fullPressureSpinner = new JSpinner(booleanModel);
				fullPressureSpinner.addChangeListener(this);
				fullPressureLabel = new JLabel("Full Pressure");

				fullPressureSpinner.setValue(fullPressure);

				// Create the panel for cut-setting
				JPanel fullCutPanel = new JPanel();
				fullCutPanel.setLayout(new SpringLayout());
				fullCutPanel.setOpaque(false);

				fullCutPanel.add(fullPressureLabel);
				fullCutPanel.add(fullPressureSpinner);
				fullCutPanel.add(cutLengthLabel);
				fullCutPanel.add(cutLengthSpinner);

				// One row, four columns: the label, spinner, label, spinner sequence is laid out
				// horizontally.
				onyx.framework.utils.LayoutUtil.makeCompactGrid(fullCutPanel, 1,
						4, 5, 5, // initX, initY
						3, 3); // xPad, yPad

				// Create the panel for flex-cut settings
				JPanel flexValuesPanel = new JPanel();
				flexValuesPanel.setLayout(new SpringLayout());
				flexValuesPanel.setOpaque(false);

				flexValuesPanel.add(flexPressureLabel);
				flexValuesPanel.add(flexPressureSpinner);
				flexValuesPanel.add(flexLengthLabel);
				flexValuesPanel.add(flexLengthSpinner);

				onyx.framework.utils.LayoutUtil.makeCompactGrid(flexValuesPanel,
						1, 4, 5, 5, // initX, initY
						3, 3); // xPad, yPad

				// Create the panel for the flex-cut switch
				JPanel flexCutPanel = new JPanel();
				flexCutPanel.setLayout(new SpringLayout());
				flexCutPanel.setOpaque(false);

				flexCutPanel.add(flexCutLabel);
				flexCutPanel.add(flexCutCheckBox);

				onyx.framework.utils.LayoutUtil.makeCompactGrid(flexCutPanel, 1,
						2, 5, 5, // initX, initY
						3, 3); // xPad, yPad

				// Put all the Flex stuff together
				flexGroupPanel.add(flexCutPanel);
				flexGroupPanel.add(fullCutPanel);
				flexGroupPanel.add(flexValuesPanel);

				// Three rows in one column stack the flex switch, the full-cut values and the flex
				// values.
				onyx.framework.utils.LayoutUtil.makeCompactGrid(flexGroupPanel,
						3, 1, 5, 5, // initX, initY
						3, 3); // xPad, yPad

				// rows must equal the number of pairs added above, or the grid layout will not
				// match the components.
				onyx.framework.utils.LayoutUtil.makeCompactGrid(settingsPanel,
						rows, 2, // rows, cols
						5, 5, // initX, initY
						3, 3); // xPad, yPad

				settingsPanel.setOpaque(false);

				// Put together the settings
				JPanel finalPanel = new JPanel();
				finalPanel.setLayout(new SpringLayout());
				finalPanel.setOpaque(false);

				finalPanel.add(settingsPanel);
				finalPanel.add(flexGroupPanel);

				onyx.framework.utils.LayoutUtil.makeCompactGrid(finalPanel, 2, 1,
						5, 5, // initX, initY
						3, 3); // xPad, yPad
				// Display Everything
				JPanel borderlayoutPanel = new JPanel();
				borderlayoutPanel.setOpaque(false);
				borderlayoutPanel.setLayout(new BoxLayout(borderlayoutPanel,
						BoxLayout.X_AXIS));
				borderlayoutPanel.add(Box.createHorizontalGlue());
				borderlayoutPanel.add(finalPanel);
				borderlayoutPanel.add(Box.createHorizontalGlue());

				// make the settings panel and the name field the same width
				int tvpW = settingsPanel.getPreferredSize().width;
				int tvpest = nameField.getPreferredSize().width;
				tvpW = Math.max(tvpW, tvpest);

				Dimension dTVP = settingsPanel.getPreferredSize();
				dTVP.width = tvpW;
				settingsPanel.setSize(dTVP);
				settingsPanel.setMaximumSize(dTVP);
				settingsPanel.setMinimumSize(dTVP);

				dTVP = nameField.getPreferredSize();
				dTVP.width = tvpW;
				nameField.setSize(dTVP);
				nameField.setMaximumSize(dTVP);
				nameField.setMinimumSize(dTVP);

				add(borderlayoutPanel);

				// set enabled status
				enableFlexControls();

				constructed = true;
			}

			// Refresh step, run on every call: setSelected does not fire ActionEvent, so only the
			// selections change here. The enabled states come from the build and from
			// actionPerformed.
			nameField.setText(settingName);

			if (cutOffCheckBox != null)
				cutOffCheckBox.setSelected(cutOffSheetValue);

			mediaRewindCheckBox.setSelected(rewindMediaValue);

			updating = false;

		}

		@Override
		public void focusGained(FocusEvent e) {
			// Selects the whole default name once, so the first typing replaces it.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		
		@Override
		public void actionPerformed(ActionEvent event) {
			// Each branch checks the event source. Unrelated sources fall through without touching
			// any field.
			if (event.getSource() == cutOffCheckBox) {
				if (cutOffCheckBox != null) {
					cutOffSheetValue = cutOffCheckBox.isSelected();
					mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
					mediaRewindLabel.setEnabled(!cutOffSheetValue);
				}
			}

			if (event.getSource() == mediaRewindCheckBox) {
				rewindMediaValue = mediaRewindCheckBox.isSelected();
				// Re-enabling also requires supportsSheetCutOff, so turning rewind off never
				// enables a cut-off box that was not shown.
				cutOffCheckBox
						.setEnabled(!rewindMediaValue && supportsSheetCutOff);
				cutOffLabel
						.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}

			if (event.getSource() == flexCutCheckBox) {
				flexCutValue = flexCutCheckBox.isSelected();
				enableFlexControls();

				// Toggling flex cut copies all four spinner values into the fields. The fields
				// then match what is displayed even if no spinner event was recorded.
				flexLength = (Integer) flexLengthSpinner.getValue();
				flexPressure = (Integer) flexPressureSpinner.getValue();
				cutLength = (Integer) cutLengthSpinner.getValue();
				fullPressure = (Integer) fullPressureSpinner.getValue();
			}

			if (event.getSource() == oposCombo) {
				// Stores the index, not the item text; see the item order above.
				OPOSValue = oposCombo.getSelectedIndex();
			}

		}

		@Override
		public void stateChanged(ChangeEvent event) {
			// Skips the events caused by updateProxy's own setValue calls.
			if (updating)
				return;

			if (event.getSource() == flexLengthSpinner) {
				flexLength = (Integer) flexLengthSpinner.getValue();
			}

			if (event.getSource() == flexPressureSpinner) {
				flexPressure = (Integer) flexPressureSpinner.getValue();
			}

			if (event.getSource() == cutLengthSpinner) {
				cutLength = (Integer) cutLengthSpinner.getValue();
			}

			if (event.getSource() == fullPressureSpinner) {
				fullPressure = (Integer) fullPressureSpinner.getValue();
			}

		}

		/**
		 * An etched titled frame with a 5-pixel inner margin on every side.
		 */
		private Border getTitledBorder(String title) {
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(
					EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}

		/**
		 * Labels and spinners follow flexCutValue together, so the fields and the enabled state
		 * stay in step whenever the checkbox changes.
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
		 * All three callbacks copy the whole current text, so settingName tracks every insertion,
		 * removal or attribute change.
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

}

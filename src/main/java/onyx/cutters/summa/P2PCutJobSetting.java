/*
 * Holds the job-level parameters for a Summa P2P cutter (sheet cut-off, media rewind, an OPOS
 * load-mode index and four flex-cut numbers) as public fields, with defaults set in the
 * constructor, and edits them through a Swing panel. createProxy hands out that panel for the
 * configuration UI property. The panel builds its widgets only on the first updateProxy call, and
 * on every call copies the name and the two checkbox states into the controls. User edits go
 * straight back into the enclosing setting's fields through action, change and document listeners,
 * so the panel and the setting share one set of state.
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

/**
 * Cut job setting for the Summa P2P cutters.
 * It provides the configuration UI where a user can set the parameters of the setting.
 */
@LanguageResourceKey("cutters/summa")
public class P2PCutJobSetting extends AbstractCutJobSetting {


	/////// Variables //////////

	// Setting parameters
	public boolean cutOffSheetValue, rewindMediaValue;
    /**
     * Defaults 70, 144, 30 and 19 match the initial values of the spinner models built in
     * updateProxy; these fields change only through the flex-cut controls.
     */
    public int fullPressure, cutLength, flexPressure, flexLength;
    public int parameterValues;
    public boolean flexCutValue;
    /**
     * Index into the five-entry load-mode combo (0 to 4, 0 meaning "OPOS"); it goes to
     * setSelectedIndex, so a value outside -1..4 makes building the panel throw
     * IllegalArgumentException.
     */
    public int OPOSValue;

    // Whether the cutter supports sheet cut off
    public boolean supportsSheetCutOff;

	public boolean UseCutterDefault;


	///////// Constructors //////////////

	
	public P2PCutJobSetting()
	{
		// Runs first so the inherited transient state exists before the defaults below are
		// assigned; here it only delegates to the superclass.
		this.initTransients();
		this.cutOffSheetValue = false;
        // settingName is inherited; the panel's name field displays it and writes every edit back
        // into it.
        this.settingName = "Job Default";

        this.flexCutValue = false;
        fullPressure = 70;
        flexPressure = 30;
        cutLength = 144;
        flexLength = 19;

		rewindMediaValue = false;
        this.parameterValues = 1;
        OPOSValue = 0;
	}
	
	/**
	 * With the no-arg constructor supportsSheetCutOff stays false, so the cut-off row is only
	 * shown when this constructor is given true.
	 */
	public P2PCutJobSetting(boolean supportsSheetCutOff)
	{
		this();
		this.supportsSheetCutOff = supportsSheetCutOff;
	}



    //////// Serialization stuff //////////////
	@Override
	public void initTransients()
	{
		super.initTransients();
	}




    /////// UI //////////////////

	public JComponent createProxy(UIProperty property, UIType type)
	{
		// Compared by identity with the constant; only the configuration UI gets a
		// ConfigurationProxy registered with the inherited proxy manager, while every other
		// property gets a new empty panel, and type is never consulted.
		if (property == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());

		return new JPanel();

	
	}
	
	/**
	 * The panel acts as its own listener for the combo, checkboxes, name-field focus and spinners,
	 * and each handler works out which control fired by comparing the event source.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{

        private static final long serialVersionUID = -6778424990243542987L;
        boolean constructed = false;
		/**
		 * True for the whole of updateProxy, so ChangeEvents caused by programmatic spinner
		 * setValue calls are not written back into the fields.
		 */
		private boolean updating = false;
		JTextField nameField;
		JCheckBox cutOffCheckBox, flexCutCheckBox, mediaRewindCheckBox;
        private JLabel cutOffLabel;
        private JSpinner fullPressureSpinner, cutLengthSpinner,
                flexPressureSpinner, flexLengthSpinner;
		
		boolean firstTime = true;
        private JComboBox<String> oposCombo;
        private JLabel flexLabel;
        private JLabel oposLabel;
        private JLabel cutLengthLabel;
        private JLabel flexLengthLabel;
        private JLabel flexPressureLabel;
        private JLabel fullPressureLabel;
        private JLabel mediaRewindLabel;


		public JComponent getComponent()
		{
			return this;
		}

		@Override
		public void updateProxy(Object context)
		{

            // Ignore spinner state changes while updating

            updating = true;
			
			// One-time build; later calls skip it and only refresh the name and checkbox states
			// below.
			if (constructed == false)
			{
				
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(.5f);
				
				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				// Every change to the text, whether typed or set by updateProxy, is copied into
				// settingName.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel labelPanel = new JPanel();
				labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
				labelPanel.add(nameLabel);
				labelPanel.add(Box.createHorizontalStrut(5));
				labelPanel.add(nameField);
				this.add(labelPanel);
				this.add(Box.createVerticalStrut(10));

                // Counts the label/control pairs added to settings: 2 without cut-off support, 3
                // with it; it is passed with 2 columns when the grid is laid out.
                int counter=0;   //use counter to make sure the grid is correct
                //Instantiate Panel
                JPanel settings = new JPanel();
                settings.setLayout(new SpringLayout());

                JPanel flexSettings = new JPanel();
                flexSettings.setLayout(new SpringLayout());
                flexSettings.setBorder(getTitledBorder(DMPL.getString("dmpl_flex_cut_settings")));
                flexSettings.setOpaque(false);
                //Enable Flex Cut
                flexCutCheckBox = new JCheckBox();
                flexLabel = new JLabel();
                flexLabel.setText(DMPL.getString("dmpl_setting_flex_cut_name"));

                oposCombo = new JComboBox<>();
                oposLabel = new JLabel();
                oposLabel.setText(DMPL.getString("dmpl_setting_special_load_name"));

                // The order of these items defines what each OPOSValue index means.
                oposCombo.addItem("OPOS");
                oposCombo.addItem("XY_ADJUST");
                oposCombo.addItem("XY_ALIGN");
                oposCombo.addItem("X_ALIGN");
                oposCombo.addItem("OPOS_XY");

                oposCombo.setEditable(false);
                // Selected before the listener is attached, so the initial selection does not
                // reach actionPerformed.
                oposCombo.setSelectedIndex(OPOSValue);
                oposCombo.addActionListener(this);

                settings.add(oposLabel);
                settings.add(oposCombo);

                counter+=1;

				//Enable Cut Off sheet
				cutOffLabel = new JLabel(getString("cut_off_media_name"));
				cutOffCheckBox = new JCheckBox();
                cutOffCheckBox.addActionListener(this);

				// The cut-off controls are always created, so they are never null later, but they
				// are only added to the grid when the cutter supports sheet cut-off.
				if (supportsSheetCutOff)
				{
                    settings.add(cutOffLabel);
                    settings.add(cutOffCheckBox);
                    // Cut-off and rewind exclude each other: whichever one is stored as selected
                    // disables the other's checkbox and label.
                    cutOffCheckBox.setEnabled(!rewindMediaValue);
                    cutOffLabel.setEnabled(!rewindMediaValue);
                    counter+=1;
                }

				//Rewind Media
				mediaRewindLabel = new JLabel(getString("rewind_media_name"));		
				mediaRewindCheckBox = new JCheckBox();
				mediaRewindCheckBox.addActionListener(this);

                settings.add(mediaRewindLabel);
                settings.add(mediaRewindCheckBox);
                mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
                mediaRewindLabel.setEnabled(!cutOffSheetValue);

                counter+=1;
                //Enable Flex Cut
                JLabel flexCutLabel = new JLabel("Enable Flex-Cut");
                // This instance replaces the one created above and is the one that is listened to
                // and placed in flexCutPanel.
                flexCutCheckBox = new JCheckBox();
                flexCutCheckBox.addActionListener(this);
                flexCutCheckBox.setSelected(flexCutValue);



                //Cut Length Spinner
                SpinnerNumberModel cutLengthSpinnerModel = new SpinnerNumberModel(144,10, 10000,10);
                cutLengthSpinner = new JSpinner(cutLengthSpinnerModel);
                cutLengthSpinner.addChangeListener(this);
                cutLengthLabel = new JLabel("Cut Length");
                //Set Initial Value
                cutLengthSpinner.setValue(cutLength);

                //Flex Length Spinner
                SpinnerNumberModel flexLengthSpinnerModel = new SpinnerNumberModel(19, 10, 10000, 10);
                flexLengthSpinner = new JSpinner(flexLengthSpinnerModel);
                flexLengthSpinner.addChangeListener(this);
                flexLengthLabel = new JLabel("Flex Length");
                //Set the Initial Value
                flexLengthSpinner.setValue(flexLength);

                //Flex Pressure Spinner
                SpinnerNumberModel flexPressureSpinnerModel = new SpinnerNumberModel(30,0,600,10);
                flexPressureSpinner = new JSpinner(flexPressureSpinnerModel);
                flexPressureSpinner.addChangeListener(this);
                flexPressureLabel = new JLabel("Flex Pressure");
                //Set Initial Value
                flexPressureSpinner.setValue(flexPressure);

                //Full Pressure Spinner
                SpinnerNumberModel fullPressureSpinnerModel = new SpinnerNumberModel(70,0,600,10);
                fullPressureSpinner = new JSpinner(fullPressureSpinnerModel);
                fullPressureSpinner.addChangeListener(this);
                fullPressureLabel = new JLabel("Full Pressure");
                fullPressureSpinner.setValue(fullPressure);

                JPanel fullPressurePanel = new JPanel();
                fullPressurePanel.setLayout(new SpringLayout());
                fullPressurePanel.setOpaque(false);

                fullPressurePanel.add(fullPressureLabel);
                fullPressurePanel.add(fullPressureSpinner);
                fullPressurePanel.add(cutLengthLabel);
                fullPressurePanel.add(cutLengthSpinner);

                // One row of four cells: pressure label, pressure spinner, length label, length
                // spinner.
                LayoutUtil.makeCompactGrid(fullPressurePanel,1,4,5,5,3,3);

                JPanel flexPressurePanel = new JPanel();
                flexPressurePanel.setLayout(new SpringLayout());
                flexPressurePanel.setOpaque(false);

                flexPressurePanel.add(flexPressureLabel);
                flexPressurePanel.add(flexPressureSpinner);
                flexPressurePanel.add(flexLengthLabel);
                flexPressurePanel.add(flexLengthSpinner);

                LayoutUtil.makeCompactGrid(flexPressurePanel,1,4,5,5,3,3);

                JPanel flexCutPanel = new JPanel();
                flexCutPanel.setLayout(new SpringLayout());
                flexCutPanel.setOpaque(false);

                flexCutPanel.add(flexCutLabel);
                flexCutPanel.add(flexCutCheckBox);

                LayoutUtil.makeCompactGrid(flexCutPanel,1,2,5,5,3,3);

                flexSettings.add(flexCutPanel);
                flexSettings.add(fullPressurePanel);
                flexSettings.add(flexPressurePanel);

                // Stacks three rows in one column: the enable checkbox, full pressure with cut
                // length, then flex pressure with flex length.
                LayoutUtil.makeCompactGrid(flexSettings,3,1,5,5,3,3);

                // The row count must equal the pairs actually added, which is why counter tracks
                // the optional cut-off row.
                LayoutUtil.makeCompactGrid(settings,counter,2, 5,5,3,3);
                settings.setOpaque(false);

                JPanel paramPanel = new JPanel();
                paramPanel.setLayout(new SpringLayout());
                paramPanel.setOpaque(false);
                paramPanel.add(settings);
                paramPanel.add(flexSettings);

                LayoutUtil.makeCompactGrid(paramPanel,2,1,5,5,3,3);

                JPanel centerPanel = new JPanel();
                centerPanel.setOpaque(false);
                centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));   //add in glue for centering
                centerPanel.add(Box.createHorizontalGlue());
                centerPanel.add(paramPanel);
                centerPanel.add(Box.createHorizontalGlue());

                // Both the settings grid and the name field are pinned to the wider of their two
                // preferred widths; for example, 220 and 150 make both 220 wide.
                int setWidth = Math.max (settings.getPreferredSize().width, //find the panel with biggest preferred size so that they all accommodate
                        nameField.getPreferredSize().width);//current size of the panels (widest component)

                Dimension settingsDim = settings.getPreferredSize(); //create dimension to force settings panel to max width
                settingsDim.width = setWidth;
                settings.setSize(settingsDim);
                settings.setMaximumSize(settingsDim);
                settings.setMinimumSize(settingsDim);

                Dimension nameFieldDim = nameField.getPreferredSize(); //create dimension to force panel to max width
                nameFieldDim.width = setWidth;
                nameField.setSize(nameFieldDim);
                nameField.setMaximumSize(nameFieldDim);
                nameField.setMinimumSize(nameFieldDim);

                this.add(centerPanel);

				// Applies the initial enabled state from flexCutValue before construction is
				// marked complete.
				enableFlexControls();
				constructed = true;
			}
						
			// Runs on every call; setText fires LabelListener, which stores the same name back
			// into settingName.
			nameField.setText(P2PCutJobSetting.this.settingName);

			if (cutOffCheckBox != null)
				cutOffCheckBox.setSelected(cutOffSheetValue);

			// setSelected does not fire an ActionEvent, so the cut-off/rewind enable states are
			// not recomputed here.
			mediaRewindCheckBox.setSelected(rewindMediaValue);

            updating = false;
		}

		@Override
		public void focusGained(FocusEvent e) 
		{
			// Selects the whole name only on the first focus gain for this panel instance.
			if (firstTime == true)
			{
				nameField.selectAll();
				firstTime = false;
			}
			
		}

		@Override
		public void focusLost(FocusEvent e) {
			

		}

		@Override
		public void actionPerformed(ActionEvent source)
		{
			// Checking cut-off stores it and disables rewind; unchecking re-enables rewind.
			if (source.getSource() == cutOffCheckBox && cutOffCheckBox != null)
			{
				cutOffSheetValue = cutOffCheckBox.isSelected();

                mediaRewindCheckBox.setEnabled(!cutOffSheetValue);
                mediaRewindLabel.setEnabled(!cutOffSheetValue);
			}
				
				
			// Cut-off is re-enabled only when rewind is cleared and the cutter supports cut-off,
			// so an unsupported row never becomes active.
			if (source.getSource() == mediaRewindCheckBox)
			{
				rewindMediaValue = mediaRewindCheckBox.isSelected();

                //if Rewind selected then cutoffsheet must be disabled and vice-versa
                cutOffCheckBox.setEnabled(!rewindMediaValue && supportsSheetCutOff);
                cutOffLabel.setEnabled(!rewindMediaValue && supportsSheetCutOff);
			}

            // Toggling flex cut refreshes the spinners' enabled state and copies all four spinner
            // values into the fields, so the fields hold the shown values even if no spinner event
            // arrived.
            if (source.getSource() == flexCutCheckBox)
            {
                flexCutValue = flexCutCheckBox.isSelected();
                enableFlexControls();

                flexLength = (Integer) flexLengthSpinner.getValue();
                flexPressure = (Integer) flexPressureSpinner.getValue();
                cutLength = (Integer) cutLengthSpinner.getValue();
                fullPressure = (Integer) fullPressureSpinner.getValue();

            }
            if (source.getSource() == oposCombo)
            {
                // Stores the selected position, 0 to 4, matching the item order above.
                OPOSValue = oposCombo.getSelectedIndex();
            }

		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
            // Drops events raised while updateProxy is setting values.
            if (updating == true)
                return;

			// The casts hold because SpinnerNumberModel built from int arguments stores Integer
			// values.
			if (e.getSource() == flexLengthSpinner)
				flexLength = (Integer) flexLengthSpinner.getValue();
			if (e.getSource() == flexPressureSpinner)
				flexPressure = (Integer) flexPressureSpinner.getValue();
			if (e.getSource() == cutLengthSpinner)
				cutLength = (Integer) cutLengthSpinner.getValue();
			if(e.getSource() == fullPressureSpinner)
				fullPressure = (Integer) fullPressureSpinner.getValue();
		}


        /**
         * Used for the flex-cut group; the empty border adds a 5-pixel gap inside the etched title
         * frame.
         */
        private Border getTitledBorder(String title)   //etched titled border with an inner margin
        {
            return BorderFactory.createCompoundBorder(
                    new TitledBorder(
                            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                            title),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)
            );
        }

        /**
         * All four spinners and their labels follow flexCutValue together; the checkbox itself
         * stays enabled so it can turn them back on.
         */
        private void enableFlexControls()
        {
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
		 * Each callback copies the full text, so inserts, removals and attribute changes all leave
		 * settingName equal to what the field shows.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e) 
			{
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) 
			{
				
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) 
			{
				settingName = nameField.getText();
			}
		
		}
	
	}
	
	/**
	 * Resolves localized text through the ResourceProvider factory, keyed on the
	 * SummaCutterSetting class; the flex-cut and load-mode labels come from DMPL.getString
	 * instead.
	 */
	private static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(SummaCutterSetting.class, key);
	}
	
}

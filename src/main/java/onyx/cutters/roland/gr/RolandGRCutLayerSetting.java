/*
 * Holds a named set of cutter layer values (offset, force, speed, and perforation half length,
 * half force and deep length), each with its allowed range, plus flags for the layer kind and
 * whether device settings apply. It also builds the Swing panels that edit them. createProxy
 * registers each new ConfigurationProxy with the inherited proxyManager. updateProxy builds the
 * panel's widgets on its first call, and on every call copies the fields into them. Edits flow
 * straight back into the outer fields: spinners write the values, radios and check boxes write the
 * flags, and typing writes settingName. setName instead passes through the inherited
 * activeDelegate and then asks proxyManager to refresh.
 */
package onyx.cutters.roland.gr;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandGRCutLayerSetting extends AbstractCutLayerSetting {
	
	/**
	 * Each quantity has a private min and max, used only to bound its spinner model, and a public
	 * current value that the spinner writes back. For example, half force ranges from 1 to 80 and
	 * starts at 1.
	 */
	private int halfForceMin;		private int halfForceMax;		public int halfForceValue;
	private int halfLengthMin;		private int halfLengthMax;	public int halfLengthValue;
	private int deepLengthMin;		private int deepLengthMax;	public int deepLengthValue;
	private int forceMin;			private int forceMax;			public int forceValue;
	private int speedMin;			private int speedMax;			public int speedValue;
	private double offsetMin;		private double offsetMax;		public double offsetValue;
	
	/**
	 * True when the perforation radio is selected and false for the cut radio. The perforation
	 * check box and perforation spinners can only be enabled while it is true.
	 */
	public boolean perfLayer;
	
	/**
	 * When a flag is true, its group of spinners and labels is disabled. deviceSettingsCut governs
	 * offset, force and speed; deviceSettingsPerf governs half length, half force and deep length.
	 */
	public boolean deviceSettingsCut;
	public boolean deviceSettingsPerf;
	
	public RolandGRCutLayerSetting() {
		initTransients();
		// The display name starts as the localized "default" string, looked up through getString
		// at the end of the class.
		settingName = getString("default");
		
		halfForceMin = 1;
		halfForceMax = 80;
		halfForceValue = 1;
		
		halfLengthMin = 1;
		halfLengthMax = 1200;
		halfLengthValue = 5;

		deepLengthMin = 1;
		deepLengthMax = 1200;
		deepLengthValue = 200;
		
		forceMin = 1;
		forceMax = 300;
		forceValue = 60;
		
		speedMin = 1;
		speedMax = 100;
		speedValue = 30;
		
		offsetMin = 0.0;
		offsetMax = 1.5;
		offsetValue = 0.25;
		
		perfLayer = false;
		
		deviceSettingsCut = true;
		deviceSettingsPerf = true;
	}
	
	/**
	 * If activeDelegate queues the call, this returns at once, and the queued message calls
	 * setName again with the same name. Only a call the delegate does not queue assigns
	 * settingName and asks proxyManager to update its proxies.
	 */
	public void setName(final String name) {
		
		if(activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				RolandGRCutLayerSetting.this.setName(name);
			}
		})) {
			return;
		}
		
		settingName = name;
		proxyManager.updateProxies();
	}
	
	/**
	 * property and type are not read. Every call makes a new panel and registers it, so several
	 * panels can edit the same fields at once.
	 */
	public JComponent createProxy(final UIProperty property, final UIType type) {		
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	/**
	 * The panel is its own listener for the spinners, radios, check boxes and name-field focus,
	 * and it reads and writes the outer instance's fields directly as its model.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = -7031078759327004852L;
		boolean constructed = false;
		JSpinner halfLengthSpinner;
		SpinnerNumberModel halfLengthModel;
		JSpinner halfForceSpinner;
		SpinnerNumberModel halfForceModel;
		JSpinner deepLengthSpinner;
		SpinnerNumberModel deepLengthModel;
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		JLabel halfLengthLabel;
		JLabel halfForceLabel;
		JLabel deepLengthLabel;
		JLabel offsetLabel;
		JLabel forceLabel;
		JLabel speedLabel;
		JLabel deviceSettingsCutLabel;
		JLabel deviceSettingsPerfLabel;
		JCheckBox deviceSettingsCutCheck;
		JCheckBox deviceSettingsPerfCheck;
		JTextField nameField;
		/**
		 * Kept per panel, so only the first focus on its name field selects the text.
		 */
		private boolean firstTime = true;
		/**
		 * Set for the whole of updateProxy, so the ChangeEvents that spinners fire when their
		 * models are set from code are not written back by stateChanged.
		 */
		private boolean updating;
		private JRadioButton cutLayerRadio;
		private JRadioButton perfLayerRadio;
		
		public JComponent getComponent() {
			return this;
		}

		/**
		 * Builds the layout once, guarded by constructed, then on every call copies the name and
		 * six values into the widgets and recomputes what is enabled. The value argument is not
		 * read.
		 */
		public void updateProxy(Object value) {
			updating = true;
			
			if(!constructed) {
				setLayout(new BorderLayout());
				setOpaque(false);
		
				JLabel nameLabel = new JLabel(getString("name"));
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				halfLengthLabel = new JLabel(getString("halflength"));
				// SpinnerNumberModel's constructor throws IllegalArgumentException when the start
				// value lies outside min..max. So setting a public value such as halfLengthValue =
				// 0 before the first updateProxy fails here, while later setValue calls do no
				// bounds check. The int constructor also makes getValue return Integer, which
				// stateChanged relies on.
				halfLengthModel = new SpinnerNumberModel(halfLengthValue, halfLengthMin, halfLengthMax, 1);
				halfLengthSpinner = new JSpinner(halfLengthModel);
				halfLengthSpinner.addChangeListener(this);
				
				halfForceLabel = new JLabel(getString("halfforce"));
				halfForceModel = new SpinnerNumberModel(halfForceValue, halfForceMin, halfForceMax, 1);
				halfForceSpinner = new JSpinner(halfForceModel);
				halfForceSpinner.addChangeListener(this);
				
				deepLengthLabel = new JLabel(getString("deeplength"));
				deepLengthModel = new SpinnerNumberModel(deepLengthValue, deepLengthMin, deepLengthMax, 1);
				deepLengthSpinner = new JSpinner(deepLengthModel);
				deepLengthSpinner.addChangeListener(this);
				
				offsetLabel = new JLabel(getString("offset"));
				// The step here is small against the 0.0 to 1.5 range, so an arrow click from
				// the default 0.25 moves the offset finely instead of jumping to 1.25 or beyond.
				offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 0.01);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				
				forceLabel = new JLabel(getString("force"));
				forceModel = new SpinnerNumberModel(forceValue, forceMin, forceMax, 1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				
				speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				deviceSettingsCutLabel = new JLabel(getString("device_settings"));
				deviceSettingsPerfLabel = new JLabel(getString("device_settings"));
				
				// All six field labels and the cut radio take the deep length label's preferred
				// size, so the spinners after them start at the same offset in both columns.
				Dimension d = deepLengthLabel.getPreferredSize();
				d.width = Math.max(d.width, deepLengthLabel.getPreferredSize().width);
				halfLengthLabel.setPreferredSize(d);
				halfLengthLabel.setMinimumSize(d);
				halfLengthLabel.setMaximumSize(d);
				halfLengthLabel.setSize(d);
				
				halfForceLabel.setPreferredSize(d);
				halfForceLabel.setMinimumSize(d);
				halfForceLabel.setMaximumSize(d);
				halfForceLabel.setSize(d);
				
				deepLengthLabel.setPreferredSize(d);
				deepLengthLabel.setMinimumSize(d);
				deepLengthLabel.setMaximumSize(d);
				deepLengthLabel.setSize(d);
				
				offsetLabel.setPreferredSize(d);
				offsetLabel.setMinimumSize(d);
				offsetLabel.setMaximumSize(d);
				offsetLabel.setSize(d);
				
				forceLabel.setPreferredSize(d);
				forceLabel.setMinimumSize(d);
				forceLabel.setMaximumSize(d);
				forceLabel.setSize(d);
				
				speedLabel.setPreferredSize(d);
				speedLabel.setMinimumSize(d);
				speedLabel.setMaximumSize(d);
				speedLabel.setSize(d);
				
				cutLayerRadio = new JRadioButton(getString("cut"));
				cutLayerRadio.setSize(d);
				cutLayerRadio.setPreferredSize(d);
				cutLayerRadio.setMinimumSize(d);
				cutLayerRadio.setMaximumSize(d);
				// Alignment 0 left-aligns each radio inside its vertical box, like the box panels
				// set the same way below.
				cutLayerRadio.setAlignmentX(0);
				perfLayerRadio = new JRadioButton(getString("perf"));
				perfLayerRadio.setAlignmentX(0);
				
				// Every spinner is given the deep length spinner's preferred size, so all six have
				// the same width.
				d = deepLengthSpinner.getPreferredSize();
				d.width = Math.max(d.width, deepLengthSpinner.getPreferredSize().width);
				halfLengthSpinner.setPreferredSize(d);
				halfLengthSpinner.setMinimumSize(d);
				halfLengthSpinner.setMaximumSize(d);
				halfLengthSpinner.setSize(d);
				
				halfForceSpinner.setPreferredSize(d);
				halfForceSpinner.setMinimumSize(d);
				halfForceSpinner.setMaximumSize(d);
				halfForceSpinner.setSize(d);
				
				deepLengthSpinner.setPreferredSize(d);
				deepLengthSpinner.setMinimumSize(d);
				deepLengthSpinner.setMaximumSize(d);
				deepLengthSpinner.setSize(d);
				
				offsetSpinner.setPreferredSize(d);
				offsetSpinner.setMinimumSize(d);
				offsetSpinner.setMaximumSize(d);
				offsetSpinner.setSize(d);
				
				forceSpinner.setPreferredSize(d);
				forceSpinner.setMinimumSize(d);
				forceSpinner.setMaximumSize(d);
				forceSpinner.setSize(d);
				
				speedSpinner.setPreferredSize(d);
				speedSpinner.setMinimumSize(d);
				speedSpinner.setMaximumSize(d);
				speedSpinner.setSize(d);
				
				// Check boxes start from the flags and, like the radios, report through
				// actionPerformed.
				deviceSettingsCutCheck = new JCheckBox();
				deviceSettingsCutCheck.setSelected(deviceSettingsCut);
				deviceSettingsCutCheck.addActionListener(this);
				
				deviceSettingsPerfCheck = new JCheckBox();
				deviceSettingsPerfCheck.setSelected(deviceSettingsPerf);
				deviceSettingsPerfCheck.addActionListener(this);
				
				JPanel halfLengthPanel = new JPanel();
				halfLengthPanel.setLayout(new BoxLayout(halfLengthPanel, BoxLayout.X_AXIS));
				halfLengthPanel.add(halfLengthLabel);
				halfLengthPanel.add(Box.createHorizontalStrut(5));
				halfLengthPanel.add(halfLengthSpinner);
				halfLengthPanel.add(Box.createHorizontalGlue());
				
				JPanel halfForcePanel = new JPanel();
				halfForcePanel.setLayout(new BoxLayout(halfForcePanel, BoxLayout.X_AXIS));
				halfForcePanel.add(halfForceLabel);
				halfForcePanel.add(Box.createHorizontalStrut(5));
				halfForcePanel.add(halfForceSpinner);
				halfForcePanel.add(Box.createHorizontalGlue());
				
				JPanel deepLengthPanel = new JPanel();
				deepLengthPanel.setLayout(new BoxLayout(deepLengthPanel, BoxLayout.X_AXIS));
				deepLengthPanel.add(deepLengthLabel);
				deepLengthPanel.add(Box.createHorizontalStrut(5));
				deepLengthPanel.add(deepLengthSpinner);
				deepLengthPanel.add(Box.createHorizontalGlue());
				
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
				offsetPanel.add(offsetLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());
				
				JPanel forcePanel = new JPanel();
				forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
				forcePanel.add(forceLabel);
				forcePanel.add(Box.createHorizontalStrut(5));
				forcePanel.add(forceSpinner);
				forcePanel.add(Box.createHorizontalGlue());
				
				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());
				
				JPanel deviceCutPanel = new JPanel();
				deviceCutPanel.setLayout(new BoxLayout(deviceCutPanel, BoxLayout.X_AXIS));
				deviceCutPanel.add(deviceSettingsCutCheck);
				deviceCutPanel.add(Box.createHorizontalStrut(5));
				deviceCutPanel.add(deviceSettingsCutLabel);
				deviceCutPanel.add(Box.createHorizontalGlue());
				
				JPanel devicePerfPanel = new JPanel();
				devicePerfPanel.setLayout(new BoxLayout(devicePerfPanel, BoxLayout.X_AXIS));
				devicePerfPanel.add(deviceSettingsPerfCheck);
				devicePerfPanel.add(Box.createHorizontalStrut(5));
				devicePerfPanel.add(deviceSettingsPerfLabel);
				devicePerfPanel.add(Box.createHorizontalGlue());
				
				// The group allows only one selected radio. Since exactly one of the two
				// setSelected calls passes true, one radio is selected. setSelected fires no
				// ActionEvent, so the initial enabled states come from the block after
				// construction rather than from actionPerformed. Radio and check selections are
				// set only here; later updateProxy calls refresh only their enabled state.
				ButtonGroup bg = new ButtonGroup();
				bg.add(cutLayerRadio);
				bg.add(perfLayerRadio);
				cutLayerRadio.addActionListener(this);
				cutLayerRadio.setSelected(!perfLayer);
				perfLayerRadio.addActionListener(this);
				perfLayerRadio.setSelected(perfLayer);
				
				// Left column: the cut radio over a bordered box holding the cut device-settings
				// check, then offset, force and speed.
				JPanel cutPanel = new JPanel();
				cutPanel.setLayout(new BoxLayout(cutPanel, BoxLayout.Y_AXIS));
				Border lowBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				cutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), lowBorder));
				
				cutPanel.add(Box.createVerticalGlue());
				cutPanel.add(deviceCutPanel);
				cutPanel.add(Box.createVerticalGlue());
				cutPanel.add(offsetPanel);
				cutPanel.add(Box.createVerticalStrut(5));
				cutPanel.add(forcePanel);
				cutPanel.add(Box.createVerticalStrut(5));
				cutPanel.add(speedPanel);
				cutPanel.add(Box.createVerticalGlue());
				
				JPanel bevelOptionsPanel = new JPanel();
				bevelOptionsPanel.setLayout(new BoxLayout(bevelOptionsPanel, BoxLayout.Y_AXIS));
				bevelOptionsPanel.setAlignmentX(0);
				bevelOptionsPanel.add(Box.createVerticalGlue());
				bevelOptionsPanel.add(cutLayerRadio);
				bevelOptionsPanel.add(Box.createVerticalStrut(5));
				bevelOptionsPanel.add(cutPanel);
				bevelOptionsPanel.add(Box.createVerticalGlue());
				
				// Right column: the perforation radio over a bordered box holding the perforation
				// device-settings check, then half length, half force and deep length.
				JPanel layerPanel = new JPanel();
				layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.Y_AXIS));
				lowBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				layerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), lowBorder));
				
				layerPanel.add(Box.createVerticalGlue());
				layerPanel.add(devicePerfPanel);
				layerPanel.add(Box.createVerticalGlue());
				layerPanel.add(halfLengthPanel);
				layerPanel.add(Box.createVerticalStrut(5));
				layerPanel.add(halfForcePanel);
				layerPanel.add(Box.createVerticalStrut(5));
				layerPanel.add(deepLengthPanel);
				layerPanel.add(Box.createVerticalGlue());
				
				JPanel bevelLayerPanel = new JPanel();
				bevelLayerPanel.setLayout(new BoxLayout(bevelLayerPanel, BoxLayout.Y_AXIS));
				bevelLayerPanel.setAlignmentX(0);
				bevelLayerPanel.add(Box.createVerticalGlue());
				bevelLayerPanel.add(perfLayerRadio);
				bevelLayerPanel.add(Box.createVerticalStrut(5));
				bevelLayerPanel.add(layerPanel);
				bevelLayerPanel.add(Box.createVerticalGlue());
				
				// Both columns sit side by side in the titled settings box, with the name row
				// above them at NORTH.
				JPanel settingsPanel = new JPanel();
				settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.X_AXIS));
				lowBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), lowBorder));
				
				settingsPanel.add(Box.createHorizontalGlue());
				settingsPanel.add(bevelOptionsPanel);
				settingsPanel.add(Box.createHorizontalStrut(5));
				settingsPanel.add(bevelLayerPanel);
				settingsPanel.add(Box.createHorizontalGlue());
				
				add(namePanel, BorderLayout.NORTH);
				add(settingsPanel, BorderLayout.CENTER);
				
				constructed = true;
			}

			// setText replaces the document, so LabelListener briefly writes the empty text and
			// then the full text to settingName. The argument is read before the call, so
			// settingName ends with its original value.
			nameField.setText(settingName);
			// Each setValue makes its spinner fire a ChangeEvent, which stateChanged ignores while
			// updating is true.
			halfForceModel.setValue(halfForceValue);
			deepLengthModel.setValue(deepLengthValue);
			halfLengthModel.setValue(halfLengthValue);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			// Example: with perfLayer false and deviceSettingsCut true, the perforation check, its
			// label and all six spinners and labels are disabled. Unchecking the cut check enables
			// only offset, force and speed. The same rules are repeated in actionPerformed and
			// must stay identical in both places.
			deviceSettingsPerfCheck.setEnabled(perfLayer);
			deviceSettingsPerfLabel.setEnabled(perfLayer);
			halfLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			halfForceSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			deepLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
			offsetSpinner.setEnabled(!deviceSettingsCut);
			forceSpinner.setEnabled(!deviceSettingsCut);
			speedSpinner.setEnabled(!deviceSettingsCut);
			halfLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			halfForceLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			deepLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
			offsetLabel.setEnabled(!deviceSettingsCut);
			forceLabel.setEnabled(!deviceSettingsCut);
			speedLabel.setEnabled(!deviceSettingsCut);
			
			updating = false;
		}
		
		public void focusGained(FocusEvent e) {
			if(firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}

		/**
		 * Any of the four toggles re-reads all three flags from the widgets, not just the clicked
		 * one, and reapplies the enable rules. Nothing here refreshes other panels, so their
		 * widgets keep their old state.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == cutLayerRadio || e.getSource() == perfLayerRadio || e.getSource() == deviceSettingsCutCheck || e.getSource() == deviceSettingsPerfCheck) {
				perfLayer = perfLayerRadio.isSelected();
				deviceSettingsCut = deviceSettingsCutCheck.isSelected();
				deviceSettingsPerf = deviceSettingsPerfCheck.isSelected();
				
				deviceSettingsPerfCheck.setEnabled(perfLayer);
				deviceSettingsPerfLabel.setEnabled(perfLayer);
				
				halfLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				halfForceSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				deepLengthSpinner.setEnabled(perfLayer && !deviceSettingsPerf);
				
				offsetSpinner.setEnabled(!deviceSettingsCut);
				forceSpinner.setEnabled(!deviceSettingsCut);
				speedSpinner.setEnabled(!deviceSettingsCut);
				
				halfLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				halfForceLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				deepLengthLabel.setEnabled(perfLayer && !deviceSettingsPerf);
				
				offsetLabel.setEnabled(!deviceSettingsCut);
				forceLabel.setEnabled(!deviceSettingsCut);
				speedLabel.setEnabled(!deviceSettingsCut);
			}
		}

		/**
		 * When not updating, copies the changed spinner's value into its field. The casts match
		 * the model types: int constructors give Integer and the offset's double constructor gives
		 * Double, so an offset model built from int arguments would make the Double cast throw
		 * ClassCastException.
		 */
		public void stateChanged(ChangeEvent e) {
			if(updating) return;
			
			if(e.getSource() == halfForceSpinner) {
				halfForceValue = (Integer)halfForceModel.getValue();
			} else if(e.getSource() == deepLengthSpinner) {
				deepLengthValue = (Integer)deepLengthModel.getValue();
			} else if(e.getSource() == halfLengthSpinner) {
				halfLengthValue = (Integer)halfLengthModel.getValue();
			} else if(e.getSource() == forceSpinner) {
				forceValue = (Integer)forceModel.getValue();
			} else if(e.getSource() == speedSpinner) {
				speedValue = (Integer)speedModel.getValue();
			} else if(e.getSource() == offsetSpinner) {
				offsetValue = (Double)offsetModel.getValue();
			}
		}
		
		/**
		 * Every document change copies the whole field text into settingName directly. It bypasses
		 * setName, so there is no queuing through activeDelegate and no proxy refresh.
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
	};
	
	/**
	 * Looks up a localized string keyed by the runtime class (getClass, not a fixed class
	 * literal), through the instance that ResourceProvider.Factory returns.
	 */
	private String getString(String name) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), name);
	}
}

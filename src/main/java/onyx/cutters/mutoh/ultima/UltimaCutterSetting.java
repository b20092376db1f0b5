/*
 * Holds one cutter setting and supplies a Swing panel to edit it. The setting covers targeting,
 * laser plotting, speed, force and acceleration with their ranges, plus pattern and tool fields.
 * Each value setter first offers itself to activeDelegate.queueActiveMethod; when that call
 * returns true the work is queued as a message that calls the same setter again, and otherwise the
 * field is assigned and proxyManager.updateProxies refreshes the panels. ConfigurationProxy builds
 * its widgets on its first updateProxy call and copies the current values and ranges into them on
 * every call, with an updating flag that stops its own listeners from writing those values back.
 */
package onyx.cutters.mutoh.ultima;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class UltimaCutterSetting extends AbstractCutterSetting {
	public boolean manualTargeting;
	public boolean laserPlotting;
	public int speed;
	private int speedMin;
	private int speedMax;
	private int speedIncrement;
	public int force;
	private int forceMin;
	private int forceMax;
	private int forceIncrement;
	public double acceleration;
	private double accelMin;
	private double accelMax;
	private double accelIncrement;
	public boolean Pattern;			// true when a custom pattern is used
	public double[] PatternDef;			// custom pattern definition, 20 values
	public int Tool;
	public boolean PatternSpreading;
	public boolean UseCutterDefault;

	/**
	 * Sets the default ranges used by the spinners: speed 10 to 100, force 20 to 450 and
	 * acceleration 0.1 to 2.5, stepping by 1, 1 and 0.1.
	 */
	private UltimaCutterSetting() {
		super();
		initTransients();
		settingName = "Default";
		speedMin = 10;
		speedMax = 100;
		speedIncrement = 1;
		forceMin = 20;
		forceMax = 450;
		forceIncrement = 1;
		accelMin = .1;
		accelMax = 2.5;
		accelIncrement = .1;
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}
	public UltimaCutterSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force,
			double acceleration) {
		// this() supplies the name, the ranges and the pattern defaults before the given values
		// are assigned.
		this();
		this.manualTargeting = manualTargeting;
		this.laserPlotting = laserPlotting;
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
		PatternDef = new double[20];
		Pattern = false;
		Tool = 0;
		PatternSpreading = false;
		UseCutterDefault = false;
	}
	private void setManualTargeting(final boolean manualTargetingIn) {
		// The queued message calls this same method again; the field is assigned only on a call
		// where queueActiveMethod returns false, and that call also refreshes every registered
		// panel.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setManualTargeting(manualTargetingIn);
			}
		})) return;
		manualTargeting = manualTargetingIn;
		proxyManager.updateProxies();
	}
	private void setLaserPlotting(final boolean laserPlottingIn) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setLaserPlotting(laserPlottingIn);
			}
		})) return;
		laserPlotting = laserPlottingIn;
		proxyManager.updateProxies();
	}
	private void setSpeed(final int speedIn) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeed(speedIn);
			}
		})) return;
		speed = speedIn;
		proxyManager.updateProxies();
	}
	/**
	 * The new range and step are applied to the speed spinner's model on the next updateProxy; the
	 * stored speed is not clamped to them here.
	 */
	public void setSpeedConstraints(final int min, final int max, final int increment) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeedConstraints(min, max, increment);
			}
		})) return;
		this.speedMin = min;
		this.speedMax = max;
		this.speedIncrement = increment;
		proxyManager.updateProxies();
	}
	private void setForce(final int forceIn) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForce(forceIn);
			}
		})) return;
		force = forceIn;
		proxyManager.updateProxies();
	}
	public void setForceConstraints(final int min, final int max, final int increment) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForceConstraints(min, max, increment);
			}
		})) return;
		this.forceMin = min;
		this.forceMax = max;
		this.forceIncrement = increment;
		proxyManager.updateProxies();
	}
	private void setAcceleration(final double accelerationIn) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAcceleration(accelerationIn);
			}
		})) return;
		acceleration = accelerationIn;
		proxyManager.updateProxies();
	}
	/**
	 * Unlike the value setters, this assigns the name at once and does not pass through the active
	 * queue.
	 */
	public void setName(String nameIn) {
		this.settingName = nameIn;
		proxyManager.updateProxies();
	}

	/**
	 * Both arguments are ignored; each call builds a new panel and registers it with proxyManager,
	 * so later updateProxies calls reach it as well.
	 */
	public JComponent createProxy(UIProperty p, UIType t) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener,
			ChangeListener, IVisualProxy {
		private static final long serialVersionUID = -1676811680261187282L;
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		private JCheckBox manualTargetBox;
		private JCheckBox laserBox;
		private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;
		private boolean firstTime = true;
		private JButton calibrateButton;
		private JCheckBox patternCheck;

		public JComponent getComponent() {
			return this;
		}
		/**
		 * The flag stays true for the whole method, because setSelected and the spinner setValue
		 * calls fire the same listeners that would otherwise call the setters and trigger another
		 * round of updates.
		 */
		public void updateProxy(Object data) {
			updating = true;
			if (!constructed) {
				// construct the panel
				setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
				setOpaque(false);

				// create name field
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(UltimaCutter
						.getString("name"));
				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				add(namePanel);

				JPanel settingsPanel = new JPanel();
				settingsPanel.setBorder(getTitledBorder(UltimaCutter
						.getString("settings")));
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setOpaque(false);

				JPanel layoutPanel = new JPanel();
				layoutPanel.setLayout(new SpringLayout());
				layoutPanel.setOpaque(false);

				JPanel patternPanel = new JPanel();
				patternPanel.setLayout(new SpringLayout());
				Border temp = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
				patternPanel.setBorder(temp);


				// create setting components
				manualTargetBox = new JCheckBox();
				manualTargetBox.addActionListener(this);
				JLabel manualTargetLabel = new JLabel(UltimaCutter
						.getString("setting_manualtargeting_name"));

				laserBox = new JCheckBox();
				laserBox.addActionListener(this);
				JLabel laserLabel = new JLabel(UltimaCutter
						.getString("setting_laserbeamplotting_name"));

				// This starting model, like the ones for force and acceleration, only supplies the
				// value type. The real minimum, maximum and step replace it at the end of this
				// same call. Speed and force hold Integer values and acceleration holds Double
				// values, which the casts in stateChanged depend on.
				SpinnerNumberModel model = new SpinnerNumberModel(100, 1, 1000, 1);
				speedSpinner = new JSpinner(model);
				speedSpinner.addChangeListener(this);
				JLabel speedLabel = new JLabel(UltimaCutter.getString("setting_speed_name"));

				model = new SpinnerNumberModel(20, 20, 600, 1);
				forceSpinner = new JSpinner(model);
				forceSpinner.addChangeListener(this);
				JLabel forceLabel = new JLabel(UltimaCutter.getString("setting_force_name"));

				SpinnerNumberModel model2 = new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0);
				accelSpinner = new JSpinner(model2);
				accelSpinner.addChangeListener(this);
				JLabel accelLabel = new JLabel(UltimaCutter.getString("setting_acceleration_name"));

				calibrateButton = new JButton(UltimaCutter.getString("setting_configure_patterns"));
				calibrateButton.addActionListener(this);

				patternCheck = new JCheckBox( UltimaCutter.getString("setting_custom_pattern") );
				patternCheck.addActionListener(this);
				patternCheck.setToolTipText(UltimaCutter.getString("setting_custom_pattern_tip") );

				// The checkbox and the button read Pattern only here while the panel is built, so
				// later updateProxy calls do not refresh them.
				patternCheck.setSelected(Pattern);
				calibrateButton.setEnabled(Pattern);
				patternPanel.add(patternCheck);
				patternPanel.add(calibrateButton);
				LayoutUtil.makeCompactGrid(patternPanel, 2, 1, 5, 5, 3, 3);

				// add components to the settings panel
				settingsPanel.add(manualTargetLabel);
				settingsPanel.add(manualTargetBox);
				settingsPanel.add(laserLabel);
				settingsPanel.add(laserBox);
				settingsPanel.add(speedLabel);
				settingsPanel.add(speedSpinner);
				settingsPanel.add(forceLabel);
				settingsPanel.add(forceSpinner);
				settingsPanel.add(accelLabel);
				settingsPanel.add(accelSpinner);
				// The grid arguments 5 and 2 match the ten components, added as a label followed
				// by its control.
				LayoutUtil.makeCompactGrid(settingsPanel, 5, 2, 5, 5, 3, 3);

				// add panels to the layout panel
				layoutPanel.add(settingsPanel);
				layoutPanel.add(patternPanel);
				LayoutUtil.makeCompactGrid(layoutPanel, 2, 1, 5, 5, 3, 3);

				// add the layout panel to the ConfigurationProxy
				add(Box.createVerticalStrut(5));
				add(layoutPanel);

				constructed = true;
			}
			// set values to correspond to setting values
			nameField.setText(settingName);
			manualTargetBox.setSelected(manualTargeting);
			laserBox.setSelected(laserPlotting);
			SpinnerNumberModel circle = (SpinnerNumberModel) speedSpinner.getModel();
			// The value is set before the bounds change; SpinnerNumberModel.setValue does not
			// check the bounds, so a stored speed outside the new range is still shown.
			circle.setValue(speed);
			circle.setMinimum(speedMin);
			circle.setMaximum(speedMax);
			circle.setStepSize(speedIncrement);
			circle = (SpinnerNumberModel) forceSpinner.getModel();
			circle.setValue(force);
			circle.setMinimum(forceMin);
			circle.setMaximum(forceMax);
			circle.setStepSize(forceIncrement);
			SpinnerNumberModel secondModel = (SpinnerNumberModel) accelSpinner.getModel();
			secondModel.setValue(acceleration);
			secondModel.setMinimum(accelMin);
			secondModel.setMaximum(accelMax);
			secondModel.setStepSize(accelIncrement);

			updating = false;
		}
		/**
		 * The two checks are separate if chains because no source belongs to both. The pattern
		 * checkbox writes Pattern directly, without the queue or a panel refresh, so other open
		 * panels keep their old checkbox state.
		 */
		public void actionPerformed(ActionEvent e) {
			if (updating) return;
			if (e.getSource() == manualTargetBox) {
				setManualTargeting(manualTargetBox.isSelected());
			} else
				if (e.getSource() == laserBox) {
					setLaserPlotting(laserBox.isSelected());
				}
			if (e.getSource() == calibrateButton) {
				(new UltimaLineTypeDialog(this, true, UltimaCutterSetting.this)).setVisible(true);
			} else
				if (e.getSource() == patternCheck) {
					Pattern = patternCheck.isSelected();
					calibrateButton.setEnabled(Pattern);
				}
		}

		/**
		 * Each spinner's value goes through the queued setter, so the field may change later, when
		 * the queued message runs.
		 */
		public void stateChanged(ChangeEvent e) {
			if (updating) return;
			if (e.getSource() == speedSpinner) {
				setSpeed((Integer) speedSpinner.getValue());
			} else
				if (e.getSource() == forceSpinner) {
					setForce((Integer) forceSpinner.getValue());
				} else
					if (e.getSource() == accelSpinner) {
						setAcceleration((Double) accelSpinner.getValue());
					}
		}
		public void focusGained(FocusEvent event) {
			if (event.getSource() == nameField) {
				// Only this panel's first focus on the name field selects the whole text; later
				// focus changes leave the caret as it is.
				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}
		public void focusLost(FocusEvent event) {
		}
		private Border getTitledBorder(String title) {
			Border titled = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory
					.createEmptyBorder(5, 5, 5, 5));
			return titled;
		}
		/**
		 * These listeners ignore the updating flag, so the setText in updateProxy also fires them.
		 * A replace removes the old text and then inserts the new text, so settingName passes
		 * through the shortened text and ends equal to the text just set.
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

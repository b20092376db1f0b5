/*
 * Holds one job's cut settings (manual targeting, laser plotting, speed, force, acceleration and
 * pattern flags) and shows them in a Swing panel. Every setter except setName first offers
 * activeDelegate.queueActiveMethod a message that repeats the same call. Only when that returns
 * false does the setter write the field and call proxyManager.updateProxies. ConfigurationProxy
 * builds its widgets on its first updateProxy call, then on each call copies the fields and their
 * min/max/step limits into the controls. User edits flow back through the listener methods into
 * the setters, and an updating flag keeps the proxy's own refresh from being read back as edits.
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

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class UltimaCutJobSetting extends AbstractCutJobSetting {
	public boolean manualTargeting;
	public boolean laserPlotting;
	public int speed;
	/**
	 * Bounds and step pushed into the speed spinner model on each updateProxy; they default to 10
	 * through 100 in steps of 1 and are changed through setSpeedConstraints.
	 */
	private int speedMin;
	private int speedMax;
	private int speedIncrement;

	public int force;
	/**
	 * Force spinner limits, defaulting to 20 through 450 in steps of 1 and changed through
	 * setForceConstraints.
	 */
	private int forceMin;
	private int forceMax;
	private int forceIncrement;
        	
	public double acceleration;
	/**
	 * Acceleration spinner limits, set to 0.1 through 2.5 in steps of 0.1 by the constructor.
	 */
	private double accelMin;
	private double accelMax;
	private double accelIncrement;

  /**
   * Mirrored by patternCheck, and also enables or disables calibrateButton; actionPerformed writes
   * it directly rather than through a queued setter.
   */
  public boolean  Pattern;
  /**
   * Twenty entries, all 0.0 until assigned.
   */
  public double[] PatternDef;
	public int      Tool;
	public boolean  PatternSpreading;
	public boolean  UseCutterDefault;
			
	/**
	 * Reached only through this(...) in the public constructor; it calls initTransients before
	 * anything else and fills in the default name and limits.
	 */
	private UltimaCutJobSetting() {
		// timers and others get initialized
		initTransients();

		// set defaults
		settingName= "Default";
		speedMin= 10;
		speedMax= 100;
		speedIncrement= 1;

		forceMin= 20;
		forceMax= 450;
		forceIncrement= 1;

		accelMin= 0.1;
		accelMax= 2.5;
		accelIncrement= 0.1;
  	PatternDef = new double[20];
		Pattern= false;
		Tool = 0;
  	PatternSpreading = false;
  	UseCutterDefault = false;
	}
	
	/**
	 * Stores the given values as they are, without checking them against the default limits that
	 * this() sets first.
	 */
	public UltimaCutJobSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force, double acceleration) {
		this();
		this.manualTargeting= manualTargeting;
		this.laserPlotting= laserPlotting;
		this.speed= speed;
		this.force= force;
		this.acceleration= acceleration;
  	PatternDef = new double[20];
		Pattern= false;
		Tool = 0;
  	PatternSpreading = false;
  	UseCutterDefault = false;
	}

	/*
	** Set methods
	*/
	private void setManualTargeting(final boolean value) {
		// If queueActiveMethod accepts the message, the field is written later, when performAction
		// repeats this call; only a false return lets this call write the field and refresh the
		// proxies directly.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setManualTargeting(value);
			}
		})) {
			return;
		}
		manualTargeting= value;
		proxyManager.updateProxies();
	}

	private void setLaserPlotting(final boolean value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setLaserPlotting(value);
			}
		})) {
			return;
		}
		laserPlotting= value;
		proxyManager.updateProxies();
	}

	private void setSpeed(final int value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeed(value);
			}
		})) {
			return;
		}
		speed= value;
		proxyManager.updateProxies();
	}
	
	/**
	 * Stores all three limits in one step, so a proxy refresh never sees a mix of old and new
	 * speed limits; the spinner picks them up when updateProxies runs here.
	 */
	public void setSpeedConstraints(final int min, final int max, final int step) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setSpeedConstraints(min, max, step);
			}
		})) {
			return;
		}
		speedMin= min;
		speedMax= max;
		speedIncrement= step;
		proxyManager.updateProxies();
	}	
	
	private void setForce(final int value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForce(value);
			}
		})) {
			return;
		}
		force= value;
		proxyManager.updateProxies();
	}
	
	/**
	 * Same pattern as setSpeedConstraints, applied to the force spinner's bounds and step.
	 */
	public void setForceConstraints(final int min, final int max, final int step) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setForceConstraints(min, max, step);
			}
		})) {
			return;
		}
		forceMin= min;
		forceMax= max;
		forceIncrement= step;
		proxyManager.updateProxies();
	}
	
	private void setAcceleration(final double value) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setAcceleration(value);
			}
		})) {
			return;
		}
		acceleration= value;
		proxyManager.updateProxies();
	}

	/*
	** Public methods
	*/	
	public void setName(String settingName) {
		// Unlike the setters above, this writes the name at once without queueing.
		this.settingName= settingName;
		proxyManager.updateProxies();
	}
	
	/*
	** IVisualComponent interface
	*/
	public JComponent createProxy(UIProperty property, UIType type) {
		// property and type are not used; each call makes a new panel and registers it with
		// proxyManager, so every later updateProxies call refreshes it too.
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

		private static final long serialVersionUID= 5107261785788079217L;
		
		/**
		 * constructed makes the widget tree get built once; updating is true while updateProxy
		 * pushes values, so the listener methods ignore the events this causes.
		 */
		private boolean constructed= false;
		private boolean updating= false;
		private JTextField nameField;
                private JCheckBox manualTargetBox;
		private JCheckBox laserBox;
    private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;

	/**
	 * Lets the name text be selected in full only on the first focus gain, so later clicks keep
	 * the caret where the user put it.
	 */
	private boolean firstTime = true;
	private JButton calibrateButton;
	private JCheckBox patternCheck;
                
                
		public JComponent getComponent() {
			return this;
		}
		
		public void updateProxy(Object o) {
			// Set before any setValue call, because SpinnerNumberModel.setValue fires change
			// events that would otherwise reach stateChanged and queue a setter.
			updating= true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				
				setOpaque(false);
				nameField= new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel label= new JLabel(UltimaCutter.getString("name"));
				JPanel namePanel= new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(label, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				add(namePanel);
			
				// properties
				JPanel propPanel= new JPanel();
				propPanel.setBorder(getTitledBorder(UltimaCutter.getString("settings")));
				propPanel.setLayout(new SpringLayout());
				propPanel.setOpaque(false);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new SpringLayout());
		controlPanel.setOpaque(false);
				
		JPanel patternBox = new JPanel();
		patternBox.setLayout(new SpringLayout());
		patternBox.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));	
				
				// manual targeting
                                manualTargetBox= new JCheckBox();
				manualTargetBox.addActionListener(this);
				
				JLabel manualLabel= new JLabel(UltimaCutter.getString("setting_manualtargeting_name"));

				// laser plotting
				laserBox= new JCheckBox();
				laserBox.addActionListener(this);
				
				JLabel laserLabel= new JLabel(UltimaCutter.getString("setting_laserbeamplotting_name"));

				// speed
				SpinnerNumberModel speedModel= new SpinnerNumberModel(100, 1, 1000, 1);
				speedSpinner= new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				JLabel speedLabel= new JLabel(UltimaCutter.getString("setting_speed_name"));
				
				// force
				SpinnerNumberModel forceModel= new SpinnerNumberModel(20, 20, 600, 1); // TODO - FIX MAXIMUM
				forceSpinner= new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				
				JLabel forceLabel= new JLabel(UltimaCutter.getString("setting_force_name"));
				
				// acceleration
				SpinnerNumberModel accelModel= new SpinnerNumberModel(1.0, 1.0, 8.0, 1.0); // TODO - FIX MAXIMUM
				accelSpinner= new JSpinner(accelModel);
				accelSpinner.addChangeListener(this);
				
				JLabel accelLabel= new JLabel(UltimaCutter.getString("setting_acceleration_name"));
				
		// Pattern calibration
		    calibrateButton = new JButton(UltimaCutter.getString ("setting_configure_patterns"));
		    calibrateButton.addActionListener(this);
		
		patternCheck = new JCheckBox(UltimaCutter.getString("setting_custom_pattern"));
		patternCheck.addActionListener(this);
		patternCheck.setToolTipText(UltimaCutter.getString("setting_custom_pattern_tip"));
		// Pattern is read only here while building, so later updateProxy calls do not refresh
		// patternCheck or calibrateButton.
		patternCheck.setSelected(Pattern);
		calibrateButton.setEnabled(Pattern);
		patternBox.add(patternCheck);
		patternBox.add(calibrateButton);
		LayoutUtil.makeCompactGrid(patternBox,2,1,5,5,3,3);

				// layout in panel
				propPanel.add(manualLabel);
				propPanel.add(manualTargetBox);
				propPanel.add(laserLabel);
				propPanel.add(laserBox);
				propPanel.add(speedLabel);
				propPanel.add(speedSpinner);
				propPanel.add(forceLabel);
				propPanel.add(forceSpinner);
				propPanel.add(accelLabel);
				propPanel.add(accelSpinner);
			
				// make grid
				LayoutUtil.makeCompactGrid(propPanel, 5, 2, 5, 5, 3, 3);
				
				controlPanel.add(propPanel);
				controlPanel.add(patternBox);
				LayoutUtil.makeCompactGrid(controlPanel, 2,1,5,5,3,3);	
				add(Box.createVerticalStrut(5));
				add(controlPanel);
				constructed= true;
			}
			
			// set initial values
			nameField.setText(settingName);
			manualTargetBox.setSelected(manualTargeting);
			laserBox.setSelected(laserPlotting);
			
			// speed spinner
			SpinnerNumberModel speedModel= (SpinnerNumberModel)speedSpinner.getModel();
			// The value is set before the bounds; SpinnerNumberModel does not check the value
			// against them, so a speed of 200 with speedMax 100 is still shown as 200.
			speedModel.setValue(speed);
			speedModel.setMinimum(speedMin);
			speedModel.setMaximum(speedMax);
			speedModel.setStepSize(speedIncrement);
			
			// force spinner
			SpinnerNumberModel forceModel= (SpinnerNumberModel)forceSpinner.getModel();
			forceModel.setValue(force);
			forceModel.setMinimum(forceMin);
			forceModel.setMaximum(forceMax);
			forceModel.setStepSize(forceIncrement);
			
			// acceleration spinner
			SpinnerNumberModel accelModel= (SpinnerNumberModel)accelSpinner.getModel();
			accelModel.setValue(acceleration);
			accelModel.setMinimum(accelMin);
			accelModel.setMaximum(accelMax);
			accelModel.setStepSize(accelIncrement);
			
			updating= false;
		}
		
		/*
		** ActionListener interface
		*/
		public void actionPerformed(ActionEvent e) {
			// Drops events fired while updateProxy is pushing values into the controls.
			if (updating) {return;}
			if (e.getSource() == manualTargetBox) {
				setManualTargeting(manualTargetBox.isSelected());
			} else if (e.getSource() == laserBox) {
				setLaserPlotting(laserBox.isSelected());
			}
			// A separate if rather than another else branch; Pattern is written directly and
			// updateProxies is not called, so other open proxies keep their old checkbox state.
			if (e.getSource() == patternCheck){
			  Pattern = patternCheck.isSelected();
			  calibrateButton.setEnabled(Pattern);
			} 
		}
		
		/*
		** ChangeListener interface
		*/
		public void stateChanged(ChangeEvent e) {
			if (updating) {return;}
			if (e.getSource() == speedSpinner) {
				// The casts hold because the speed and force models were built from int arguments
				// and receive autoboxed ints, while the acceleration model uses doubles.
				setSpeed(((Integer)speedSpinner.getValue()).intValue());
			} else if (e.getSource() == forceSpinner) {
				setForce(((Integer)forceSpinner.getValue()).intValue());
			} else if (e.getSource() == accelSpinner) {
				setAcceleration(((Double)accelSpinner.getValue()).doubleValue());
			}
			
		}
	
		/*
		** FocusListener interface
		*/
		public void focusGained(FocusEvent e) {
			// Only the name field is registered for focus events, and it selects all its text on
			// the first gain only.
			if (e.getSource() == nameField) {
				if (firstTime) {
					nameField.selectAll();
					firstTime= false;
				}
			}
		}
		
		public void focusLost(FocusEvent e) {
		}

		/*
		** General methods
		*/
		private Border getTitledBorder(String title) {
			// Combines a lowered etched titled border with 5 pixels of empty padding inside it, so
			// the controls do not touch the title line.
			TitledBorder titledBorder= BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title);
			return BorderFactory.createCompoundBorder(titledBorder,
					BorderFactory.createEmptyBorder(5,5,5,5));
		}
	
		/**
		 ** Listener classes
		 **/
		private class LabelListener implements DocumentListener {
	                        
			public void insertUpdate(DocumentEvent e) {
				// Writes settingName on every edit without queueing or calling updateProxies, so
				// other proxies show the new name only at their next refresh.
				settingName= nameField.getText();
			}
	                        
			public void removeUpdate(DocumentEvent e) {
				settingName= nameField.getText();
			}
	                
			public void changedUpdate(DocumentEvent e){
				settingName= nameField.getText();
			}
		}
	}
}

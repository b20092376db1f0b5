/*
 * Holds one set of cut-layer parameters (manual targeting, laser plotting, speed, force,
 * acceleration, plus pattern and tool fields) and builds Swing panels that edit them. Each private
 * setter first offers itself to activeDelegate.queueActiveMethod and returns if it was queued; the
 * queued message calls the same setter again, and only then is the field stored and
 * proxyManager.updateProxies called so open panels can refresh. ConfigurationProxy builds its
 * widgets on the first updateProxy call, then copies fields into them on every call. While it
 * copies, the updating flag makes the listeners ignore the change events this fires. User edits
 * flow back through the setters, except the name and pattern checkbox, which write their fields
 * directly.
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

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class UltimaCutLayerSetting extends AbstractCutLayerSetting {
    
    /**
     * Public flags set by the constructor or by the queued setters below, and mirrored by the two
     * checkboxes.
     */
    public boolean manualTargeting;
    public boolean laserPlotting;
    
	public int speed;
    /**
     * Spinner bounds pushed into the speed model on every updateProxy; the constructor defaults to
     * 10..100 step 1, and setSpeedConstraints replaces them.
     */
    private int speedMin;
    private int speedMax;
    private int speedIncrement;
    
    /**
     * The constructor defaults the bounds to 20..450; UltimaCutter.createCutLayerSetting widens
     * them to 20..600.
     */
    public int force;
    private int forceMin;
    private int forceMax;
    private int forceIncrement;
    
    public double acceleration;
    /**
     * No setter exists for these, so the constructor's 0.1..2.5 step 0.1 is what every panel uses.
     */
    private double accelMin;
    private double accelMax;
    private double accelIncrement;

    /**
     * Toggled straight from patternCheck, without the queue or updateProxies; it also enables the
     * pattern button.
     */
    public boolean Pattern;
    public double [] PatternDef;
    public int Tool;
    public boolean PatternSpreading;
    public boolean UseCutterDefault;
    
	/**
	 * Sets the name and all constraint ranges; the public constructor reaches it through this()
	 * before overwriting the parameter values.
	 */
	private UltimaCutLayerSetting() {
		super();
		initTransients();
		settingName = "Default";
        
		speedMin = 10;
        speedMax = 100;
        speedIncrement = 1;
        
        forceMin = 20;
        forceMax = 450;
        forceIncrement = 1;
        
        accelMin = 0.1;
        accelMax = 2.5;
        accelIncrement = 0.1;
        
        PatternDef = new double [20];
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
        
	}
	
	/**
	 * Values are stored as given, without being checked against the constraint ranges; e.g.
	 * UltimaCutter passes force 60, which lies inside 20..450. The pattern fields are reset to the
	 * same defaults the private constructor already set.
	 */
	public UltimaCutLayerSetting(boolean manualTargeting, boolean laserPlotting, int speed, int force, double acceleration) {
		this();
		this.manualTargeting = manualTargeting;
		this.laserPlotting = laserPlotting;
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
		
		PatternDef = new double [20];
        Pattern = false;
        Tool = 0;
        PatternSpreading = false;
        UseCutterDefault = false;
        
    }
	
	/**
	 * If queueActiveMethod returns true, the call was handed off as a message carrying the
	 * captured final argument, and this run stops. The assignment happens only on a run where it
	 * returns false.
	 */
	private void setManualTargeting(final boolean manualTargeting) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setManualTargeting(manualTargeting);
            }
        })){return;}
        
		// The field is written before updateProxies so refreshed panels read the new value.
		this.manualTargeting = manualTargeting;
        proxyManager.updateProxies();
	}
	
	private void setLaserPlotting(final boolean laserPlotting) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setLaserPlotting(laserPlotting);
            }
        })){return;}
        
		this.laserPlotting = laserPlotting;
        proxyManager.updateProxies();
	}
	
	private void setSpeed(final int speed) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setSpeed(speed);
            }
        })){return;}
        
		this.speed = speed;
        proxyManager.updateProxies();
	}
	
    
	/**
	 * Public and queued like the setters; the new bounds reach a spinner only when its panel is
	 * next updated.
	 */
	public void setSpeedConstraints(final int speedMin, final int speedMax, final int speedIncrement) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setSpeedConstraints(speedMin, speedMax, speedIncrement);
            }
        })){return;}
        
		this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.speedIncrement = speedIncrement;
        proxyManager.updateProxies();
	}
	
	private void setForce(final int force) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setForce(force);
            }
        })){return;}
        
		this.force = force;
        proxyManager.updateProxies();
	}
	
	public void setForceConstraints(final int forceMin, final int forceMax, final int forceIncrement) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setForceConstraints(forceMin, forceMax, forceIncrement);
            }
        })){return;}
        
		this.forceMin = forceMin;
        this.forceMax = forceMax;
        this.forceIncrement = forceIncrement;
        proxyManager.updateProxies();
	}
	
	private void setAcceleration(final double acceleration) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {  
            @Override
            public void performAction() {
                setAcceleration(acceleration);
            }
        })){return;}
        
		this.acceleration = acceleration;
        proxyManager.updateProxies();
	}
	
	/**
	 * Unlike the other setters this is not queued, so it runs on the caller's thread.
	 */
	public void setName(String name) {
		settingName = name;
        proxyManager.updateProxies();
	}

	/**
	 * property and type are ignored; each call registers a new ConfigurationProxy with
	 * proxyManager and returns what addProxy gives back.
	 */
	@Override
	public JComponent createProxy(UIProperty property, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy()); 
	}
	
	/**
	 * Inner class, so it reads and writes the outer setting's fields directly.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy{
		private static final long serialVersionUID = -8382333090897641934L;
		private boolean constructed = false;
		/**
		 * True only inside updateProxy, so listener callbacks caused by programmatic widget
		 * changes are skipped.
		 */
		private boolean updating = false;
		
		private JTextField nameField;
		
		private JCheckBox manualTargetBox;
		private JCheckBox laserBox;
		
		private JSpinner speedSpinner;
		private JSpinner forceSpinner;
		private JSpinner accelSpinner;
		
		/**
		 * Lets only the first focus on the name field select its whole text.
		 */
		private boolean firstTime = true;
		
		private JButton calibrateButton;
		private JCheckBox patternCheck;

	
		@Override
		public JComponent getComponent() {
			return this;
		}
		
		@Override
		public void updateProxy(Object displayObject) {
			// Set before construction as well, because the later setSelected and setValue calls
			// fire action and change events.
			updating = true;
			if(!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);
				
				{//NameField
					nameField = new JTextField();
					// Copies the text into settingName on every edit; this listener does not check
					// updating.
					nameField.getDocument().addDocumentListener(new LabelListener());
					nameField.addFocusListener(this);
					
					JLabel nameLabel = new JLabel(UltimaCutter.getString("name"));
					
					JPanel p = new JPanel();
                    p.setOpaque(false);
					p.setLayout(new BorderLayout());
					p.add(nameLabel, BorderLayout.WEST);
					p.add(nameField, BorderLayout.CENTER);
					
					this.add(p);
				}

				
				{//cuttersettings stuff
					JPanel settingsPanel = new JPanel();
					settingsPanel.setBorder(getTitledBorder(UltimaCutter.getString("settings")));
					settingsPanel.setLayout(new SpringLayout());
					settingsPanel.setOpaque(false);
					
					{
						manualTargetBox = new JCheckBox();
						manualTargetBox.addActionListener(this);
						JLabel manualTargetLabel = new JLabel(UltimaCutter.getString("setting_manualtargeting_name"));

						laserBox = new JCheckBox();
						laserBox.addActionListener(this);
						JLabel laserLabel = new JLabel(UltimaCutter.getString("setting_laserbeamplotting_name"));
						
						// These starting ranges are replaced by the setting's own bounds at the
						// end of every update, so 1..1000 only lasts until then.
						SpinnerNumberModel speedSpinnerModel = new SpinnerNumberModel(100, 1, 1000, 1);
						speedSpinner = new JSpinner(speedSpinnerModel);
						speedSpinner.addChangeListener(this);
						JLabel speedLabel = new JLabel(UltimaCutter.getString("setting_speed_name"));
						
						SpinnerNumberModel forceSpinnerModel = new SpinnerNumberModel(20, 20, 600, 1);
						forceSpinner = new JSpinner(forceSpinnerModel);
						forceSpinner.addChangeListener(this);
						JLabel forceLabel = new JLabel(UltimaCutter.getString("setting_force_name"));
						
						// Double values are used so the model yields Double, matching the cast in
						// stateChanged.
						SpinnerNumberModel accelSpinnerModel = new SpinnerNumberModel(1d, 1d, 8d, 1d);
						accelSpinner = new JSpinner(accelSpinnerModel);
						accelSpinner.addChangeListener(this);
						JLabel accelLabel = new JLabel(UltimaCutter.getString("setting_acceleration_name"));

						calibrateButton = new JButton(UltimaCutter.getString("setting_configure_patterns"));
						calibrateButton.addActionListener(this);

						patternCheck = new JCheckBox(UltimaCutter.getString("setting_custom_pattern"));
						patternCheck.addActionListener(this);
						patternCheck.setToolTipText(UltimaCutter.getString("setting_custom_pattern_tip"));
						
						// Pattern is copied into the checkbox and button only here at
						// construction; later updates do not refresh them.
						patternCheck.setSelected(Pattern);

						calibrateButton.setEnabled(Pattern);

						JPanel p2 = new JPanel();
						p2.setLayout(new SpringLayout());
						p2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

						p2.add(patternCheck);
						p2.add(calibrateButton);

						// Two rows by one column for the checkbox and button.
						LayoutUtil.makeCompactGrid(p2, 2, 1, 5, 5, 3, 3);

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

						// Five rows by two columns, matching the five label/control pairs added
						// above; adding a setting means adding a pair and raising the row count.
						LayoutUtil.makeCompactGrid(settingsPanel, 5, 2, 5, 5, 3, 3);

						JPanel lnPanel = new JPanel();
						lnPanel.setLayout(new SpringLayout());
						lnPanel.setOpaque(false);
						lnPanel.add(settingsPanel);

						lnPanel.add(p2);

						LayoutUtil.makeCompactGrid(lnPanel, 2, 1, 5, 5, 3, 3);


						this.add(Box.createVerticalStrut(5));
						this.add(lnPanel);

					}
				
				}
				constructed = true;
			}
			{
				// setText fires the LabelListener as a removal then an insertion, so settingName
				// briefly becomes empty and then ends equal to the new text.
				nameField.setText(settingName);
				
				manualTargetBox.setSelected(manualTargeting);
				laserBox.setSelected(laserPlotting);
				
				{//speed spinner
					SpinnerNumberModel speedSpinnerModel = (SpinnerNumberModel)speedSpinner.getModel();
					// SpinnerNumberModel.setValue does not check the bounds, so a speed outside
					// speedMin..speedMax is still shown. The resulting change events are ignored
					// because updating is true.
					speedSpinnerModel.setValue(speed);
					speedSpinnerModel.setMinimum(speedMin);
					speedSpinnerModel.setMaximum(speedMax);
					speedSpinnerModel.setStepSize(speedIncrement);
				}
				
				{//force spinner
					SpinnerNumberModel forceSpinnerModel = (SpinnerNumberModel)forceSpinner.getModel();
					forceSpinnerModel.setValue(force);
					forceSpinnerModel.setMinimum(forceMin);
					forceSpinnerModel.setMaximum(forceMax);
					forceSpinnerModel.setStepSize(forceIncrement);
				}
				
				{//acceleration spinner
					SpinnerNumberModel accelSpinnerModel = (SpinnerNumberModel)accelSpinner.getModel();
					// acceleration is boxed as Double, keeping the model's value type consistent
					// with the Double cast at 398.
					accelSpinnerModel.setValue(acceleration);
					accelSpinnerModel.setMinimum(accelMin);
					accelSpinnerModel.setMaximum(accelMax);
					accelSpinnerModel.setStepSize(accelIncrement);
					
				}
			}
			updating = false;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Ignores events fired while updateProxy writes the widgets.
			if(updating)
				return;
			if(e.getSource() == manualTargetBox) {
				setManualTargeting(manualTargetBox.isSelected());
			}else if(e.getSource() == laserBox) {
				setLaserPlotting(laserBox.isSelected());
			}
			
			// A separate if rather than else-if; the pattern flag is set here without a setter,
			// and the button follows it.
			if(e.getSource() == patternCheck) {
				Pattern = patternCheck.isSelected();
				calibrateButton.setEnabled(Pattern);
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			if(updating)
				return;
			if(e.getSource() == speedSpinner) {
				// The casts rely on the models holding Integer values, which holds because
				// updateProxy boxes the int fields.
				setSpeed((Integer)speedSpinner.getValue());
			}
			else if(e.getSource() == forceSpinner) {
				setForce((Integer)forceSpinner.getValue());
			}
			else if(e.getSource() == accelSpinner) {
				setAcceleration((Double)accelSpinner.getValue());
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			// Only the first focus selects the text, so later clicks can place the caret normally.
			if((e.getSource() == nameField) && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
		
		/**
		 * Lowered etched titled border with 5 pixels of empty padding inside it.
		 */
		private Border getTitledBorder(String title){
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		
		/**
		 * All three callbacks copy the whole current text into settingName, so inserts, removals
		 * and attribute changes all leave it equal to the field.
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

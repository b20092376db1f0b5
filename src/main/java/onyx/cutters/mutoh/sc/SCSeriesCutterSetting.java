/*
 * Holds a named speed, force and acceleration, each with a minimum, maximum and step, and edits
 * them in a Swing panel. Each setter first hands itself to the active delegate. If the delegate
 * queues the call, the setter returns and runs again later; otherwise it stores the value and
 * refreshes every registered proxy. The panel is built on its first update. Later updates copy the
 * current values and limits into its spinners, with a flag that stops those copies from calling
 * the setters again.
 */
package onyx.cutters.mutoh.sc;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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

public class SCSeriesCutterSetting extends AbstractCutterSetting {
	/** Speed of cut */
	public int speed;
	/** Minimum speed allowed by cutter settings */
	private int speedMin;
	/** Maximum speed allowed by cutter settings */
	private int speedMax;
	/** Increment for speed settings */
	private int speedIncrement;
		
	
	/** Force of cut */
	public int force;
	/** Minimum force allowed by cutter settings */
	private int forceMin;
	/** Maximum force allowed by cutter settings */
	private int forceMax;	
	/** Increment for force settings */
	private int forceIncrement;	
	
	
	/** Acceleration of cutter */
	public int acceleration;
	/** Minimum acceleration allowed by cutter settings */
	private int accelMin;
	/** Maximum acceleration allowed by cutter settings */
	private int accelMax;	
	/** Increment for acceleration settings */
	private int accelIncrement;	
		
	
	/**
	 * Private, so every setting is made through the three-value constructor, which runs this first
	 * so the transients, name and default limits exist before the values are stored.
	 */
	private SCSeriesCutterSetting() {
		initTransients();
		settingName = "Default";
		
		// Default limits only: SCSeriesCutter overwrites the speed and force limits right after
		// construction through setSpeedConstraints and setForceConstraints.
		speedMin = 100;
		speedMax = 600;
		speedIncrement = 1;
		
		forceMin = 20;
		forceMax = 250;
		forceIncrement = 1;
		
		accelMin = 1;
		accelMax = 8;
		accelIncrement = 1;
	}
	
	/**
	 * The values are stored as given and are not checked against the limits.
	 */
	public SCSeriesCutterSetting(int speed, int force, int acceleration) {
		this();
		this.speed = speed;
		this.force = force;
		this.acceleration = acceleration;
	}
		
	private void setSpeed(final int _speed) {
		// When queueActiveMethod returns true, the call has been queued as a message that calls
		// setSpeed again with the same value, so this run stops before changing anything.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {	setSpeed(_speed);	}
		})) return;
		
		this.speed = _speed;
		proxyManager.updateProxies();
	}
	
	public void setSpeedConstraints(final int min, final int max, final int inc) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {	setSpeedConstraints(min, max, inc);	}
		})) return;
		
		speedMin = min;
		speedMax = max;
		speedIncrement = inc;
		
		proxyManager.updateProxies();
	}
	
	private void setForce(final int _force) {		
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {	setForce(_force);	}
		})) return;
		
		this.force = _force;		
		proxyManager.updateProxies();
	}

	public void setForceConstraints(final int min, final int max, final int inc) {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {	setForceConstraints(min, max, inc);	}
		})) return;
		
		forceMin = min;
		forceMax = max;
		forceIncrement = inc;
		
		proxyManager.updateProxies();
	}
	
	
	private void setAcceleration(final int _accel) {		
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {	setAcceleration(_accel);	}
		})) return;
		
		this.acceleration = _accel;
		proxyManager.updateProxies();
	}
	
	/**
	 * Unlike the other setters, this one does not go through the active delegate.
	 */
	public void setName(String name) {
		this.settingName = name;
		proxyManager.updateProxies();
	}
	
	/** 
	 * CutterSetting proxy
	 */	
	public JComponent createProxy(UIProperty type, UIType mode) {
		// Each call registers another proxy with the manager, so every panel created this way is
		// refreshed by updateProxies.
		return proxyManager.addProxy(new ConfigurationProxy());
	}	
	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = 672170218763983705L;
		 /**
		  * Set after the first updateProxy builds the components, so later calls only refresh the
		  * text, values and limits.
		  */
		 private boolean constructed = false;
		 /** Set while the proxy pushes values into its components */
		 private boolean updating = false;
		
		/** UI Components for configuration */
		 private JTextField nameField;
		 private JSpinner speedSpinner;
		 private JSpinner forceSpinner;
		 private JSpinner accelSpinner;
		
		public JComponent getComponent() {
			return this;
		}
		
		public void updateProxy(Object o) {
			// Raised first so that the setValue calls below, which fire stateChanged, do not call
			// back into the setters.
			updating = true;
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);
							
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(SCSeriesCutter.getString("name"));
				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				add(namePanel);
				
				JPanel settingsPanel = new JPanel();
				settingsPanel.setBorder(getTitledBorder(SCSeriesCutter.getString("settings")));
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setOpaque(false);			
				
				// The starting model values are placeholders; the end of every update replaces
				// them with the setting's own value and limits.
				SpinnerNumberModel model = new SpinnerNumberModel(100, 100, 1000, 1);	
				speedSpinner = new JSpinner(model);
				speedSpinner.addChangeListener(this);
				JLabel l = new JLabel(SCSeriesCutter.getString("setting_speed_name"));
				
				model = new SpinnerNumberModel(20, 20, 600, 1);	
				forceSpinner = new JSpinner(model);
				forceSpinner.addChangeListener(this);
				JLabel l1 = new JLabel(SCSeriesCutter.getString("setting_force_name"));
				
				model = new SpinnerNumberModel(1, 1, 8, 1);	
				accelSpinner = new JSpinner(model);
				accelSpinner.addChangeListener(this);
				JLabel l2 = new JLabel(SCSeriesCutter.getString("setting_acceleration_name"));
				
				settingsPanel.add(l);
				settingsPanel.add(speedSpinner);
				settingsPanel.add(l1);
				settingsPanel.add(forceSpinner);
				settingsPanel.add(l2);
				settingsPanel.add(accelSpinner);
				
				// Lays the three label and spinner pairs out as three rows of two columns.
				LayoutUtil.makeCompactGrid(settingsPanel, 3, 2, 5, 5, 3, 3);
					
				add(Box.createVerticalStrut(5));
				add(settingsPanel);
				
				constructed = true;
			}
			
			// Setting the text fires the document listener, which writes the same name back into
			// settingName.
			nameField.setText(settingName);
			
			SpinnerNumberModel model = (SpinnerNumberModel)speedSpinner.getModel();
			// The value is set before the new limits, and SpinnerNumberModel does not reject a
			// value outside its range, so this order does not throw.
			model.setValue(speed);
			model.setMinimum(speedMin);
			model.setMaximum(speedMax);
			model.setStepSize(speedIncrement);
			
			model = (SpinnerNumberModel)forceSpinner.getModel();
			model.setValue(force);
			model.setMinimum(forceMin);
			model.setMaximum(forceMax);
			model.setStepSize(forceIncrement);
			
			model = (SpinnerNumberModel)accelSpinner.getModel();
			model.setValue(acceleration);
			model.setMinimum(accelMin);
			model.setMaximum(accelMax);
			model.setStepSize(accelIncrement);
			
			updating = false;
		}
		
		public void stateChanged(ChangeEvent e) {
			// Ignores change events caused by updateProxy itself.
			if (updating) return;
			if (e.getSource() == speedSpinner) {
				// setSpeed refreshes all proxies, which runs updateProxy on this panel again; the
				// updating flag keeps that from looping back here.
				setSpeed((Integer)speedSpinner.getValue());
			} else if (e.getSource() == forceSpinner) {
				setForce((Integer)forceSpinner.getValue());
			} else if (e.getSource() == accelSpinner) {
				setAcceleration((Integer)accelSpinner.getValue());
			}
		}
		
		private class LabelListener implements DocumentListener {
			
			public void insertUpdate(DocumentEvent e) {
				// Each edit to the name goes straight into settingName, without the active
				// delegate and without refreshing other proxies.
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}
		 /**
		  * Only the first focus on the name field selects its text; later focus leaves the
		  * selection alone.
		  */
		 private boolean firstTime = true;
		 public void focusGained(FocusEvent e) {	if (e.getSource() == nameField && firstTime) { nameField.selectAll(); firstTime = false;}	}
		 public void focusLost(FocusEvent e) { }
		 /**
		  * An etched, titled border with 5 pixels of empty space inside it.
		  */
		 private Border getTitledBorder(String title) {
			 return BorderFactory.createCompoundBorder(
					 new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
					 BorderFactory.createEmptyBorder(5, 5, 5, 5));
	   }
	}	
}

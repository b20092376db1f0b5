/*
 * Holds a layer-level speed, force and acceleration, each with its own min, max and step, and
 * shows them in a Swing panel for editing. Setters pass through activeDelegate.queueActiveMethod,
 * then ask proxyManager to update its views. Each ConfigurationProxy builds its widgets on its
 * first updateProxy call and afterwards copies the current values and ranges into them. Spinner
 * edits flow back through the private setters, while typing in the name field writes settingName
 * directly. The updating flag keeps these two directions from feeding each other.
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

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class SCSeriesCutLayerSetting extends AbstractCutLayerSetting {
  
  /**
   * speedMin, speedMax and speedIncrement only shape the editing spinner; they are never applied
   * when this field is assigned.
   */
  public int speed;
  private int speedMin;
  private int speedMax;
  private int speedIncrement;
  
  public int force;
  private int forceMin;
  private int forceMax;
  private int forceIncrement;
  
  public int acceleration;
  private int accelMin;
  private int accelMax;
  private int accelIncrement;
  
  /**
   * Reached only through this() from the public constructor. It runs initTransients first, names
   * the setting Default, and sets the default ranges: speed 100 to 600, force 20 to 250,
   * acceleration 1 to 8, all in steps of 1.
   */
  private SCSeriesCutLayerSetting() {
    initTransients();
    settingName = "Default";
    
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
   * Stores the three values as given, with no clamping; speed 50 is kept even though the default
   * speedMin is 100.
   */
  public SCSeriesCutLayerSetting(int speed, int force, int acceleration) {
    this();
    this.speed = speed;
    this.force = force;
    this.acceleration = acceleration;
  }
  
  /**
   * If queueActiveMethod returns true, the call has been wrapped in a message whose performAction
   * calls setSpeed again with the same captured value, so this invocation returns without changing
   * state. On false it assigns and refreshes the proxies. setForce and setAcceleration follow the
   * same pattern.
   */
  private void setSpeed(final int speed) {
    if(activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() { setSpeed(speed); }
    })) return;
    
    this.speed = speed;
    proxyManager.updateProxies();
  }
  
  /**
   * Replaces all three speed bounds together through the same queueing pattern. Values are not
   * checked, so a min above max is stored as given. The new range reaches the spinner on the next
   * updateProxy.
   */
  public void setSpeedConstraints(final int min, final int max, final int increment) {
    if(activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() { setSpeedConstraints(min, max, increment); }
    })) return;
    
    speedMin = min;
    speedMax = max;
    speedIncrement = increment;
    proxyManager.updateProxies();
  }
  
  private void setForce(final int force) {
    if(activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() { setForce(force); }
    })) return;
    
    this.force = force;
    proxyManager.updateProxies();
  }
  
  /**
   * Same pattern as setSpeedConstraints, for the force bounds.
   */
  public void setForceConstraints(final int min, final int max, final int increment) {
    if(activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() { setForceConstraints(min, max, increment); }
    })) return;
    
    forceMin = min;
    forceMax = max;
    forceIncrement = increment;
    proxyManager.updateProxies();
  }
  
  private void setAcceleration(final int acceleration) {
    if(activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() { setAcceleration(acceleration); }
    })) return;
    
    this.acceleration = acceleration;
    proxyManager.updateProxies();
  }
  
  /**
   * Unlike the other setters, this assigns at once without going through queueActiveMethod, then
   * refreshes the proxies.
   */
  public void setName(String settingName) {
    this.settingName = settingName;
    proxyManager.updateProxies();
  }
  
  /**
   * Ignores property and type. Each call hands a new, separate panel to proxyManager.addProxy and
   * returns what that gives back.
   */
  public JComponent createProxy(UIProperty property, UIType type) {
    return proxyManager.addProxy(new ConfigurationProxy());
  }
  
  /**
   * Reads the enclosing setting's fields in updateProxy and writes edits back through the
   * enclosing private setters and settingName.
   */
  private class ConfigurationProxy 
  extends JPanel
  implements FocusListener, ChangeListener, IVisualProxy { 
    private static final long serialVersionUID = -3000018838152993815L;
    
    /**
     * constructed makes the widgets get built once. updating stays true while updateProxy writes
     * values and bounds into the spinners, so stateChanged ignores the change events those writes
     * fire.
     */
    private boolean  constructed  = false;
    private boolean  updating     = false;
    
    private JTextField nameField;
    private JSpinner speedSpinner;
    private JSpinner forceSpinner;
    private JSpinner accelSpinner;
    
    /**
     * Lets focusGained select the name text on the first focus only.
     */
    private boolean    firstTime  = true;
    
    public ConfigurationProxy() {
    }
    
    public javax.swing.JComponent getComponent() {
      return this;
    }
    
    /**
     * The property argument is unused. The first call lays out a name row above a titled grid of
     * three label and spinner pairs. Every call then copies settingName, the three values and
     * their ranges into the widgets.
     */
    public void updateProxy(Object property) {
      updating = true;
      
      if(!constructed) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        
        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(new LabelListener());
        nameField.addFocusListener(this);
        JLabel label = new JLabel(SCSeriesCutter.getString("name"));
        JPanel namePanel = new JPanel();
        namePanel.setOpaque(false);
        namePanel.setLayout(new BorderLayout());
        namePanel.add(label, BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        add(namePanel);
        
        JPanel settings = new JPanel();
        settings.setBorder(getTitledBorder(SCSeriesCutter.getString("settings")));
        SpringLayout layout = new SpringLayout();
        settings.setLayout(layout);
        settings.setOpaque(false);
        
        // These model bounds are overwritten below on every call; with the default ranges the
        // speed spinner ends up 100 to 600, not 100 to 1000.
        SpinnerNumberModel speedSpinnerModel = new SpinnerNumberModel(100, 100, 1000, 1);
        speedSpinner = new JSpinner(speedSpinnerModel);
        speedSpinner.addChangeListener(this);
        JLabel speedLabel = new JLabel(SCSeriesCutter.getString("setting_speed_name"));
        
        SpinnerNumberModel forceSpinnerModel = new SpinnerNumberModel(20, 20, 600, 1);
        forceSpinner = new JSpinner(forceSpinnerModel);
        forceSpinner.addChangeListener(this);
        JLabel forceLabel = new JLabel(SCSeriesCutter.getString("setting_force_name"));
        
        SpinnerNumberModel accelSpinnerModel = new SpinnerNumberModel(1, 1, 8, 1);
        accelSpinner = new JSpinner(accelSpinnerModel);
        accelSpinner.addChangeListener(this);
        JLabel accelLabel = new JLabel(SCSeriesCutter.getString("setting_acceleration_name"));
        
        settings.add(speedLabel);
        settings.add(speedSpinner);
        settings.add(forceLabel);
        settings.add(forceSpinner);
        settings.add(accelLabel);
        settings.add(accelSpinner);
        
        // Places the six children into 3 rows of 2 in the order they were added, so reordering the
        // adds would pair labels with the wrong spinners.
        LayoutUtil.makeCompactGrid(settings, 3, 2, 5, 5, 3, 3);
        
        add(Box.createVerticalStrut(5));
        add(settings);
        
        constructed = true;
      }
      
      // setText fires document events, so LabelListener copies the field text back into
      // settingName while this runs.
      nameField.setText(settingName);
      
      SpinnerNumberModel spinnerModel;
      spinnerModel = (SpinnerNumberModel)speedSpinner.getModel();
      // The int is autoboxed to Integer, matching the Integer models built above, which the casts
      // in stateChanged rely on.
      spinnerModel.setValue(speed);
      spinnerModel.setMinimum(speedMin);
      spinnerModel.setMaximum(speedMax);
      spinnerModel.setStepSize(speedIncrement);
      
      spinnerModel = (SpinnerNumberModel)forceSpinner.getModel();
      spinnerModel.setValue(force);
      spinnerModel.setMinimum(forceMin);
      spinnerModel.setMaximum(forceMax);
      spinnerModel.setStepSize(forceIncrement);
      
      spinnerModel = (SpinnerNumberModel)accelSpinner.getModel();
      spinnerModel.setValue(acceleration);
      spinnerModel.setMinimum(accelMin);
      spinnerModel.setMaximum(accelMax);
      spinnerModel.setStepSize(accelIncrement);
      
      updating = false;
    }
    
    /**
     * Matches the event source to its spinner and forwards the new value to the matching private
     * setter.
     */
    public void stateChanged(ChangeEvent evt) {
      if(updating) return;
      
      if(evt.getSource() == speedSpinner) {
        setSpeed(((Integer)speedSpinner.getValue()).intValue());
      } else if(evt.getSource() == forceSpinner) {
        setForce(((Integer)forceSpinner.getValue()).intValue());
      } else if(evt.getSource() == accelSpinner) {
        setAcceleration(((Integer)accelSpinner.getValue()).intValue());
      }
    }
    
    /**
     * Selecting all on the first focus lets the user overwrite the default name by typing; later
     * focus gains leave the selection alone.
     */
    public void focusGained(FocusEvent evt) {
      if(evt.getSource() == nameField) {
        if(firstTime) {
          nameField.selectAll();
          firstTime = false;
        }
      }
    }
    
    /**
     * The name needs no commit here, since LabelListener copies it on every edit.
     */
    public void focusLost(FocusEvent evt) {
    }
    
    /**
     * Wraps a lowered etched titled border in a 5-pixel empty border, so the grid sits inset from
     * the frame.
     */
    private Border getTitledBorder(String title) {
      return BorderFactory.createCompoundBorder(
          new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
          BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * Copies the whole field text into settingName on every insert, removal or attribute change.
     * It assigns directly rather than through setName, so no proxy refresh is requested.
     */
    private class LabelListener implements DocumentListener {
      
      public void insertUpdate(DocumentEvent evt) {
        settingName = nameField.getText();
      }
      
      public void removeUpdate(DocumentEvent evt) {
        settingName = nameField.getText();
      }
      
      public void changedUpdate(DocumentEvent evt) {
        settingName = nameField.getText();
      }
      
    }
    
  }
  
}

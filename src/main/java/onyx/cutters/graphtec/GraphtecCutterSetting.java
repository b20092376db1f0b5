/*
 * Holds one named Graphtec cutter setting: pen condition, speed, acceleration and force, each kept
 * in a range-checked GraphtecSettingValue, plus a flag that chooses whether the condition or the
 * three explicit values apply. The public setters validate through those value objects and then
 * call proxyManager.updateProxies so every open editor redraws. createProxy registers a
 * CutterSettingProxy panel. Its updateProxy builds the widgets on the first call and copies the
 * model into them on every call. Its listeners write edits from the name field, spinners and radio
 * buttons straight back into the enclosing setting's fields.
 */
package onyx.cutters.graphtec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class GraphtecCutterSetting extends AbstractCutterSetting {

  /**
   * Each value carries its own minimum, maximum and step, and the proxy's spinner models are built
   * from them, so changing a range here also changes what the editor allows.
   */
  private GraphtecSettingValue condition;
  private GraphtecSettingValue speed;
  private GraphtecSettingValue acceleration;
  private GraphtecSettingValue force;
  /**
   * When true, the pen condition applies and the speed, force and acceleration editors are
   * disabled; when false, the reverse. The proxy's radio buttons write this field directly.
   */
  public boolean useCondition;

  /**
   * Defaults are condition 1 of 1 to 8, speed 400 of 10 to 1050 in steps of 10, acceleration 1.0
   * of 0.5 to 4.0 in steps of 0.5, and force 15 of 1 to 48.
   */
  public GraphtecCutterSetting() {
    initTransients();
    settingName = "Default";
    condition = new GraphtecSettingValue(1, 1, 8);
    speed = new GraphtecSettingValue(400, 10, 1050, 10);
    acceleration = new GraphtecSettingValue(1.0, 0.5, 4.0, 0.5);
    force = new GraphtecSettingValue(15, 1, 48);
    useCondition = true;
  }

  /**
   * Notifying the proxies lets an open editor's name field pick up the new name.
   */
  public void setName(String name) {
    settingName = name;
    proxyManager.updateProxies();
  }

  /**
   * Rejects values outside 1 to 8 with its own message before condition.setValue, which would
   * throw for the same range. Proxies are refreshed only after a successful set.
   */
  public void setCondition(int c) {
    if (c <= 0 || c > 8) { throw new IllegalArgumentException("Cannot set condition to " + c
        + ": The Pen Condition must be between 1 and 8."); }
    condition.setValue(c);
    proxyManager.updateProxies();
  }

  /**
   * Values are stored as doubles, so the cast truncates; a stored 3.0 returns 3.
   */
  public int getCondition() {
    return (int) condition.getValue();
  }

  /**
   * An out-of-range speed, for example 5 against the minimum of 10, throws
   * IllegalArgumentException from GraphtecSettingValue and leaves the proxies untouched. The step
   * of 10 is not enforced, so 405 is stored as given.
   */
  public void setSpeed(int s) {
    speed.setValue(s);
    proxyManager.updateProxies();
  }

  public int getSpeed() {
    return (int) speed.getValue();
  }

  public void setForce(int f) {
    force.setValue(f);
    proxyManager.updateProxies();
  }

  public int getForce() {
    return (int) force.getValue();
  }

  /**
   * Same range check as the int setters but without truncation, so 1.25 is accepted even though
   * the editor steps by 0.5.
   */
  public void setAcceleration(double a) {
    acceleration.setValue(a);
    proxyManager.updateProxies();
  }

  public double getAcceleration() {
    return acceleration.getValue();
  }

  /**
   * property and uiType are ignored. Each call creates a fresh panel and returns whatever
   * proxyManager.addProxy gives back for it.
   */
  public JComponent createProxy(UIProperty property, UIType uiType) {
    return proxyManager.addProxy(new CutterSettingProxy());
  }

  /**
   * The panel is its own listener for the radio buttons, spinners and name-field focus, so each
   * handler tells sources apart by comparing the event source with the widget fields.
   */
  private class CutterSettingProxy extends JPanel implements ActionListener, FocusListener,
      ChangeListener, IVisualProxy {

    private static final long serialVersionUID = -9114857135966469761L;
    /**
     * Set once updateProxy has built the widgets; until then every widget field is null.
     */
    boolean constructed = false;
    JTextField nameField;
    JSpinner conditionSpinner;
    JSpinner speedSpinner;
    JSpinner forceSpinner;
    JSpinner accelerationSpinner;

    JLabel conditionLabel;
    JLabel speedLabel;
    JLabel accelerationLabel;
    JLabel forceLabel;

    JRadioButton useConditionRadio;
    JRadioButton useSettingsRadio;

    public CutterSettingProxy() {

    }

    /**
     * Lets focusGained select the name text only on the first focus.
     */
    private boolean firstTime = true;

    /**
     * Builds the UI lazily on the first call, then copies the model into the widgets on every
     * call; the value argument is not used.
     */
    @Override
    public void updateProxy(Object value) {
      if (!constructed) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setAlignmentX(0.5f);

        JLabel nameCaption = new JLabel(GraphtecCutter.getString("name"));
        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(new LabelListener());
        nameField.addFocusListener(this);

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.add(nameCaption);
        namePanel.add(Box.createHorizontalStrut(5));
        namePanel.add(nameField);

        this.add(namePanel);
        this.add(Box.createVerticalStrut(10));

        JPanel settingPanel = new JPanel();
        settingPanel.setLayout(new SpringLayout());

        JPanel settingGroupPanel = new JPanel();
        settingGroupPanel.setLayout(new SpringLayout());
        settingGroupPanel.setBorder(getTitledBorder(""));

        JPanel conditionPanel = new JPanel();
        conditionPanel.setLayout(new SpringLayout());
        conditionPanel.setBorder(getTitledBorder(""));

        useConditionRadio = new JRadioButton(GraphtecCutter.getString("setting_use_condition"));
        useSettingsRadio = new JRadioButton(GraphtecCutter.getString("setting_use_settings"));
        ButtonGroup settingGroup = new ButtonGroup();
        settingGroup.add(useConditionRadio);
        settingGroup.add(useSettingsRadio);
        useConditionRadio.addActionListener(this);
        useSettingsRadio.addActionListener(this);
        // ButtonGroup.setSelected only acts when passed true, so when useCondition is false
        // nothing is selected here; the block after construction selects the right button.
        settingGroup.setSelected(useConditionRadio.getModel(), useCondition);

        conditionLabel = new JLabel(GraphtecCutter.getString("condition"));
        speedLabel = new JLabel(GraphtecCutter.getString("speed"));
        accelerationLabel = new JLabel(GraphtecCutter.getString("acceleration"));
        forceLabel = new JLabel(GraphtecCutter.getString("force"));

        // The models are built from the double getters, so the spinners hold Double values, which
        // the casts in stateChanged rely on.
        conditionSpinner = new JSpinner(new SpinnerNumberModel(condition.getValue(), condition
            .getMinimum(), condition.getMaximum(), condition.getStep()));
        conditionSpinner.addChangeListener(this);
        speedSpinner = new JSpinner(new SpinnerNumberModel(speed.getValue(),
            speed.getMinimum(), speed.getMaximum(), speed.getStep()));
        speedSpinner.addChangeListener(this);
        forceSpinner = new JSpinner(new SpinnerNumberModel(force.getValue(), force
            .getMinimum(), force.getMaximum(), force.getStep()));
        forceSpinner.addChangeListener(this);
        accelerationSpinner = new JSpinner(new SpinnerNumberModel(acceleration
            .getValue(), acceleration.getMinimum(), acceleration.getMaximum(),
            acceleration.getStep()));
        accelerationSpinner.addChangeListener(this);

        conditionPanel.add(conditionLabel);
        conditionPanel.add(conditionSpinner);
        // Lays out the condition label and spinner side by side.
        LayoutUtil.makeCompactGrid(conditionPanel, 1, 2, 5, 5, 3, 3);

        settingGroupPanel.add(speedLabel);
        settingGroupPanel.add(speedSpinner);
        settingGroupPanel.add(forceLabel);
        settingGroupPanel.add(forceSpinner);
        settingGroupPanel.add(accelerationLabel);
        settingGroupPanel.add(accelerationSpinner);
        // Lines up the three label and spinner pairs in a grid.
        LayoutUtil.makeCompactGrid(settingGroupPanel, 3, 2, 5, 5, 3, 3);

        settingPanel.add(useConditionRadio);
        settingPanel.add(conditionPanel);
        settingPanel.add(useSettingsRadio);
        settingPanel.add(settingGroupPanel);
        // Stacks radio, condition box, radio and settings box in one column, so each radio sits
        // directly above the group it enables.
        LayoutUtil.makeCompactGrid(settingPanel, 4, 1, 5, 5, 3, 3);

        settingPanel.setOpaque(false);

        // Horizontal glue on both sides centres settingPanel across the full width of this panel.
        JPanel pp = new JPanel();
        pp.setOpaque(false);
        pp.setLayout(new BoxLayout(pp, BoxLayout.X_AXIS));
        pp.add(Box.createHorizontalGlue());
        pp.add(settingPanel);
        pp.add(Box.createHorizontalGlue());
        // Give the settings panel and the name field the same fixed width
        int width = Math.max(settingPanel.getPreferredSize().width, nameField
            .getPreferredSize().width);
        // Pinning the size, minimum and maximum to the shared width stops the vertical BoxLayout
        // from stretching the name field or settings panel across the whole panel.
        Dimension d = settingPanel.getPreferredSize();
        d.width = width;
        settingPanel.setSize(d);
        settingPanel.setMaximumSize(d);
        settingPanel.setMinimumSize(d);
        d = nameField.getPreferredSize();
        d.width = width;
        nameField.setSize(d);
        nameField.setMaximumSize(d);
        nameField.setMinimumSize(d);
        this.add(pp);

        constructed = true;
      }
      // Setting the text and the spinner values fires the document and change listeners, which
      // write the same values back into the model, so a refresh leaves the model as it was.
      nameField.setText(settingName);
      speedSpinner.setValue(speed.getValue());
      conditionSpinner.setValue(condition.getValue());
      forceSpinner.setValue(force.getValue());
      accelerationSpinner.setValue(acceleration.getValue());

      // setSelected does not fire an ActionEvent, so the enabled states are applied here as well
      // as in actionPerformed, and the two blocks must stay in step.
      if (useCondition) {
        useConditionRadio.setSelected(true);
      } else {
        useSettingsRadio.setSelected(true);
      }
      conditionSpinner.setEnabled(useCondition);
      speedSpinner.setEnabled(!useCondition);
      accelerationSpinner.setEnabled(!useCondition);
      forceSpinner.setEnabled(!useCondition);
      conditionLabel.setEnabled(useCondition);
      speedLabel.setEnabled(!useCondition);
      accelerationLabel.setEnabled(!useCondition);
      forceLabel.setEnabled(!useCondition);
    }

    /**
     * Builds an etched, titled border with 5 pixels of padding inside it; both callers pass an
     * empty title.
     */
    private Border getTitledBorder(String name) {
      return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory
          .createEtchedBorder(EtchedBorder.LOWERED), name), BorderFactory
          .createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public JComponent getComponent() {
      return this;
    }

    /**
     * Selecting everything on the first focus means typing replaces the initial name, such as
     * "Default", instead of appending to it.
     */
    @Override
    public void focusGained(FocusEvent e) {
      if (firstTime) {
        nameField.selectAll();
        firstTime = false;
      }
    }

    @Override
    public void focusLost(FocusEvent e) {

    }

    /**
     * Copies the field text into settingName on every kind of document change without calling
     * updateProxies, so other open proxies keep showing the old name until something else
     * refreshes them.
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

    /**
     * Writes the edited spinner value into the matching model value.
     * GraphtecSettingValue.setValue(double) range-checks it, though the spinner model already
     * confines it to the same range. Proxies are not notified.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
      if (e.getSource() == speedSpinner) {
        speed.setValue((Double) speedSpinner.getValue());
      } else if (e.getSource() == conditionSpinner) {
        condition.setValue((Double) conditionSpinner.getValue());
      } else if (e.getSource() == accelerationSpinner) {
        acceleration.setValue((Double) accelerationSpinner.getValue());
      } else if (e.getSource() == forceSpinner) {
        force.setValue((Double) forceSpinner.getValue());
      }
    }

    /**
     * useCondition follows whichever button is now selected. For example, choosing the settings
     * radio sets it false, which disables the condition spinner and label and enables speed, force
     * and acceleration.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == useConditionRadio || e.getSource() == useSettingsRadio) {
        useCondition = useConditionRadio.isSelected();
        conditionSpinner.setEnabled(useCondition);
        speedSpinner.setEnabled(!useCondition);
        accelerationSpinner.setEnabled(!useCondition);
        forceSpinner.setEnabled(!useCondition);
        conditionLabel.setEnabled(useCondition);
        speedLabel.setEnabled(!useCondition);
        accelerationLabel.setEnabled(!useCondition);
        forceLabel.setEnabled(!useCondition);
      }
    }
  }
}

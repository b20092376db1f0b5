/*
 * Holds a setting name and the X and Y offsets, each bounded to -10000..10000 and starting at 0,
 * that the driver adds into its alignment translation, and offers a Swing panel to edit the
 * offsets. createProxy registers a ConfigurationProxy with the proxy manager. Its updateProxy
 * builds the panel on the first call and after that only copies the current offsets into the
 * spinners, while spinner changes write straight back into the public fields. setName goes through
 * the active delegate before it changes the name and refreshes the registered proxies.
 */
package onyx.cutters.roland.cjsj;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandCJSJCutterSetting extends AbstractCutterSetting {
  private int xOffsetMin;
  private int xOffsetMax; 
  /**
   * SpinnerNumberModel's constructor rejects a start value outside min..max, so these public
   * fields must stay within bounds before a panel is built.
   */
  public int xOffsetValue;
  private int yOffsetMin;
  private int yOffsetMax; 
  public int yOffsetValue;

  public RolandCJSJCutterSetting() {
    initTransients();
    this.settingName = this.getString("default");
    xOffsetMin = -10000;
    xOffsetMax = 10000;
    xOffsetValue = 0;
    yOffsetMin = -10000;
    yOffsetMax = 10000;
    yOffsetValue = 0;
  } //end constructor

  public void setName(final String name) {
    // When queueActiveMethod returns true the method returns at once and the queued message calls
    // setName again; only a call for which it returns false changes the name and refreshes the
    // proxies.
    if(activeDelegate.queueActiveMethod(
      new IActiveMessage() { public void performAction() {
        setName(name);
      } } // end IActiveMessage instance
    )) return; // end if
    
    this.settingName = name;
    proxyManager.updateProxies();
  } //end setName
  
  @Override
  public JComponent createProxy(UIProperty category, UIType hint) 
  {
    return proxyManager.addProxy(new ConfigurationProxy());
  } //end createProxy

  private String getString(String key)
  {
    // Uses the runtime class, not the literal class, as the lookup key.
    return ResourceProvider.Factory.getInstance().getString(RolandCJSJCutterSetting.this.getClass(), key);
  } //end getString

  private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy {
    private static final long serialVersionUID = 6401053361724310928L;
    /**
     * Set once the widgets exist, so later updateProxy calls only refresh the values.
     */
    boolean constructed = false;
    JSpinner xOffsetSpinner;
    SpinnerNumberModel xOffsetModel;
    JSpinner yOffsetSpinner;
    SpinnerNumberModel yOffsetModel;
    /**
     * True while updateProxy pushes values into the models, so the change events that setValue
     * fires are not written back into the fields.
     */
    private boolean updating;
    
    public JComponent getComponent() {
      return this;
    } //end getComponent

    @Override
    public void updateProxy(Object data) {
      updating = true;
      
      if (!constructed) {
        
        setLayout(new BorderLayout());
        setOpaque(false);
        
        // X Offset Components
        JLabel xOffsetLabel = new JLabel("X Offset");
        xOffsetModel
          = new SpinnerNumberModel(xOffsetValue, xOffsetMin, xOffsetMax, 1);
        xOffsetSpinner = new JSpinner(xOffsetModel);
        xOffsetSpinner.addChangeListener(this);
        
        // Y Offset Components
        final JLabel yOffsetLabel = new JLabel("Y Offset");
        yOffsetModel
          = new SpinnerNumberModel(yOffsetValue, yOffsetMin, yOffsetMax, 1);
        yOffsetSpinner = new JSpinner(yOffsetModel);
        yOffsetSpinner.addChangeListener(this);
        
        // Align label widths
        Dimension labelSize = xOffsetLabel.getPreferredSize();
        // Both labels take the wider of the two preferred widths, so the two spinners line up.
        labelSize.width =
          Math.max(
            labelSize.width,
            yOffsetLabel.getPreferredSize().width
          );
        xOffsetLabel.setPreferredSize(labelSize);
        xOffsetLabel.setMinimumSize(labelSize);
        xOffsetLabel.setMaximumSize(labelSize);
        xOffsetLabel.setSize(labelSize);
        yOffsetLabel.setPreferredSize(labelSize);
        yOffsetLabel.setMinimumSize(labelSize);
        yOffsetLabel.setMaximumSize(labelSize);
        yOffsetLabel.setSize(labelSize);
        
        // Lay them out horizontally
        JPanel xOffset = new JPanel();
        xOffset.setLayout(new BoxLayout(
          xOffset,
          BoxLayout.X_AXIS));
        xOffset.add(xOffsetLabel);
        xOffset.add(Box.createHorizontalStrut(5));
        xOffset.add(xOffsetSpinner);
        xOffset.add(Box.createHorizontalGlue());
        JPanel yOffset = new JPanel();
        yOffset.setLayout(new BoxLayout(
          yOffset,
          BoxLayout.X_AXIS));
        yOffset.add(yOffsetLabel);
        yOffset.add(Box.createHorizontalStrut(5));
        yOffset.add(yOffsetSpinner);
        yOffset.add(Box.createHorizontalGlue());
 
        // Stack and border each block vertically
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(
          content,
          BoxLayout.Y_AXIS));
        final Border margin = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        content.setBorder(
          BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(getString("settings")),
              margin
            )
          );
        content.add(Box.createVerticalGlue());
        content.add(xOffset);
        content.add(Box.createVerticalGlue());
        content.add(yOffset);
        content.add(Box.createVerticalStrut(5));
        
        // Add content to the proxy and set constructed
        add(content, BorderLayout.CENTER);
        constructed = true;
      } //end if
      
      // Runs on every update, including the first, so the spinners show the fields' current values
      // even if those changed after the panel was built.
      xOffsetModel.setValue(xOffsetValue);
      yOffsetModel.setValue(yOffsetValue);

      updating = false;
    } //end updateProxy

    @Override
    public void focusGained(FocusEvent e) {

    } //end focusGained

    @Override
    public void focusLost(FocusEvent e) {
    } //end focusLost

    @Override
    public void stateChanged(ChangeEvent e) {
      if (updating)
        return;

      if (e.getSource() == xOffsetSpinner) {
        // The models were built from int arguments, so their values are Integers; edits go
        // straight into the outer fields, without the active delegate that setName uses.
        xOffsetValue = (Integer) xOffsetModel.getValue();
      }
      else if (e.getSource() == yOffsetSpinner) {
        yOffsetValue = (Integer) yOffsetModel.getValue();
      }
    } //end stateChanged
  } //end ConfigurationProxy
} //end RolandCJSJCutterSetting

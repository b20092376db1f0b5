/*
 * Holds a named Mimaki CJV layer setting made of an ordered list of HPGL settings, with a Swing
 * editor for it. The no-argument constructor runs transient initialization before the list exists,
 * then creates the list and sets a localized default name; the list constructor copies given
 * settings in afterwards. createProxy returns a ConfigurationProxy registered with the inherited
 * proxy manager only for the configuration property. The proxy lays out a name field above a grid
 * of label and editor pairs for the user-configurable settings, and keeps settingName in step with
 * the field in both directions.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCJVCutLayerSetting extends AbstractCutLayerSetting {

  /**
   * Ordered HPGL settings edited through the panel; it is null while the no-argument constructor's
   * first initTransients call runs.
   */
  private LinkedList<HPGLSetting> settings;

  public MimakiCJVCutLayerSetting() {
    // At this point settings is still null, so initTransients runs only the superclass part and
    // skips the per-setting loop.
    this.initTransients();
    this.settings = new LinkedList<HPGLSetting>();
    // The default name comes from MimakiCutter's resources under the key "default".
    this.settingName = MimakiCutter.getString("default");
  }

  public MimakiCJVCutLayerSetting(LinkedList<HPGLSetting> settings) {
    this();
    // The elements are copied into this object's own list; later changes to the caller's list do
    // not reach it, but the setting objects are shared.
    this.settings.addAll(settings);
  }

  @Override
  public void initTransients() {
    super.initTransients();
    // Covers the constructor call made before the list exists; once filled, every HPGL setting in
    // the list has its own initTransients called.
    if (this.settings != null) {
      for (HPGLSetting setting : this.settings) {
        setting.initTransients();
      }
    }
  }

  public Collection<HPGLSetting> getSettings() {
    // Hands out the live list rather than a copy, so callers that change it change this layer
    // setting.
    return this.settings;
  }

  public JComponent createProxy(UIProperty property, UIType hint) {
    // An identity check on the property; any other property yields an empty panel that the proxy
    // manager does not track.
    if (property == ICutterSetting.CONFIGURATION_UI) {
      return this.proxyManager.addProxy(new ConfigurationProxy());
    } else {
      return new JPanel();
    }
  }

  /**
   * Proxy object useful for representing setting names
   */
  private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
    private static final long serialVersionUID = 5552360422209439124L;

    /** Whether the panel has been initialized */
    boolean constructed = false;

    /** name Text field */
    JTextField nameField;

    /** Selection hack: select the name text on first focus only */
    boolean firstTime = true;

    /** Whether updates are currently being made from the underlying model */
    private boolean updating = false;

    /**
     * Default constructor
     */
    public ConfigurationProxy() {
      // updateProxy does not use its argument; this call builds the components and loads the
      // current name.
      this.updateProxy(new Object());
    }

    public JComponent getComponent() {
      return this;
    }

    public void updateProxy(Object obj) {
      this.updating = true;
      // Building happens only on the first call; later calls just reload the name into the field.
      if (!this.constructed) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        // Name field panel
        JLabel nameLabel = new JLabel(MimakiCutter.getString("name"));
        this.nameField = new JTextField();
        // Attached before the setText at the end of updateProxy, so loading the name also goes
        // through LabelListener.
        this.nameField.getDocument().addDocumentListener(new LabelListener());
        this.nameField.addFocusListener(this);

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.X_AXIS));
        left.add(nameLabel);
        left.add(Box.createHorizontalStrut(5));
        left.add(this.nameField);

        this.add(left);

        this.add(Box.createVerticalStrut(10));

        // Create settings panel
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new SpringLayout());
        {
          int settingCount = 0;

          // Only user-configurable settings get a row, in list order.
          for (Iterator<HPGLSetting> iter = MimakiCJVCutLayerSetting.this.settings.iterator(); iter.hasNext();) {
            HPGLSetting setting = iter.next();
            if (setting.isUserConfigurable()) {
              JLabel label = new JLabel();
              label.setText(setting.getName());
              JComponent proxy = setting.createProxy(HPGLSetting.CONFIGURATION_UI, null);
              // Since proxy is declared as JComponent, this test is false only for null.
              if (proxy instanceof JComponent) {
                proxy.setOpaque(false);
              }
              settingsPanel.add(label);
              settingsPanel.add(proxy);
              settingCount++;
            }
          }
          // The row count equals the pairs added and the two columns follow the label-then-editor
          // order; two configurable settings give four children in a two-row grid.
          LayoutUtil.makeCompactGrid(settingsPanel, settingCount, 2, 5, 5, 3, 3);
        }
        settingsPanel.setOpaque(false);

        JPanel container = new JPanel();
        container.setOpaque(false);
        container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
        // The glue on each side keeps the settings panel centred and absorbs extra width.
        container.add(Box.createHorizontalGlue());
        container.add(settingsPanel);
        container.add(Box.createHorizontalGlue());

        // Make sure that name field and settings panels line up
        int maxWidth = Math.max(settingsPanel.getPreferredSize().width, this.nameField.getPreferredSize().width);

        // The larger preferred width is applied to both components; a settings panel of 180 and a
        // name field of 90 both become 180 wide at their own preferred heights. The maximum size
        // keeps the vertical BoxLayout from widening them further.
        Dimension prefSize = settingsPanel.getPreferredSize();
        prefSize.width = maxWidth;
        settingsPanel.setSize(prefSize);
        settingsPanel.setMaximumSize(prefSize);
        settingsPanel.setMinimumSize(prefSize);

        prefSize = this.nameField.getPreferredSize();
        prefSize.width = maxWidth;
        this.nameField.setSize(prefSize);
        this.nameField.setMaximumSize(prefSize);
        this.nameField.setMinimumSize(prefSize);

        // Add the whole thing to the UI
        this.add(container);

        // Marked only after all components are added, so later calls take the refresh path.
        this.constructed = true;
      }

      // The name is read before setText executes; the text replacement fires LabelListener, which
      // may store an empty name for a moment before storing the full text, so the value ends up
      // unchanged.
      this.nameField.setText(MimakiCJVCutLayerSetting.this.settingName);

      this.updating = false;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
      if (this.updating) {
        return;
      }
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
      // The whole name is selected on the first focus gain of this panel only; later focus gains
      // leave the selection as it is.
      if (this.firstTime) {
        this.nameField.selectAll();
        this.firstTime = false;
      }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Name field Listener
     */
    private class LabelListener implements DocumentListener {

      /*
       * (non-Javadoc)
       * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
       */
      public void insertUpdate(DocumentEvent e) {
        // Every edit writes the complete field text into the outer layer setting's name right
        // away; the updating flag plays no part here.
        MimakiCJVCutLayerSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
      }

      /*
       * (non-Javadoc)
       * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
       */
      public void removeUpdate(DocumentEvent e) {
        MimakiCJVCutLayerSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
      }

      /*
       * (non-Javadoc)
       * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
       */
      public void changedUpdate(DocumentEvent e) {
        // Attribute changes are handled like inserts and removals, so the name always matches the
        // field after any document event.
        MimakiCJVCutLayerSetting.this.settingName = ConfigurationProxy.this.nameField.getText();
      }

    }

  }

}

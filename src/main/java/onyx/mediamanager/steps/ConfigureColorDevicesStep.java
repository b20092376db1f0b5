package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.jcip.annotations.GuardedBy;

import onyx.core.colorprocess.ColorDeviceManager;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

/**
 * Presents the UI to the user for configuring the color sampling
 * devices.
 */
public class ConfigureColorDevicesStep extends BasicStep implements ActionListener {

  /**
   * The button that opens the color device management.
   */
  private JButton configureButton;

  /** Groups the radio buttons of the configured devices. */
  private ButtonGroup buttonGroup;

  /** A panel to hold the set of radio buttons */
  private JPanel devicesPanel;

  /**
   * Holds the radio buttons in display order so the saved active device can be matched by label
   * and the first one used as a fallback; cleared and refilled together with devicesPanel.
   */
  private ArrayList<JRadioButton> deviceButtons;

  /**
   * Guarded by the class lock because getInstance is static synchronized.
   */
  @GuardedBy("ConfigureColorDevicesStep.class")
  private static ConfigureColorDevicesStep instance;

  /**
   * Returns the singleton instance of this step, creating it on first use.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   */
  public static synchronized ConfigureColorDevicesStep getInstance(
      IWizard wizard, IStep parentStep) {
    // If the instance is null then this is the first time that the class is
    // being loaded.
    if (instance == null) {
      // The parent step is fixed by the first caller; later calls with another parent step leave
      // it unchanged.
      instance = new ConfigureColorDevicesStep(wizard, parentStep);

      // Initialize the UI.
      instance.initUI();
    }
    else {
      // Later calls only rebind the wizard, so the UI built on first use and the device list are
      // kept.
      instance.wizard = wizard;
    }

    return instance;
  }

  /**
   * Keep the constructor private to ensure that this class is a singleton.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   */
  private ConfigureColorDevicesStep(IWizard wizard, IStep parentStep) {
    super(wizard, parentStep);
  }

  /**
   * Initialize the UI.
   */
  private void initUI() {

    // Clear the help topics.
    topics.clear();

    // Create the main panel.
    stepUI = new TransPanel(new StackedBorderLayout(20, 5));

    // Create the buttons panel.
    ButtonPanel buttonPanel = new ButtonPanel(this,
                                              0,
                                              0,
                                              5);
    // Buttons stack vertically and align to the top so the manage button does not stretch across
    // the panel.
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
    buttonPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);

    // Create the manage button.
    configureButton = createButton(StepUtils.getString("manage"));
    buttonPanel.addButton(configureButton);

    // Create the device list panel.
    devicesPanel = new TransPanel();
    devicesPanel.setLayout(new BoxLayout(devicesPanel, BoxLayout.Y_AXIS));

    // The list and group must exist before createRadioButton runs, because it adds every button to
    // both.
    deviceButtons = new ArrayList<JRadioButton>();
    buttonGroup = new ButtonGroup();
    String[] portNames = null;
    try {
      // A ColorProcessException is swallowed and leaves portNames null, so the step opens with an
      // empty list instead of failing.
      portNames =ColorDeviceManager.getInstance().getDevices();
    }
    catch (ColorProcessException e) {
    }
    if (portNames != null) {
      for (String port : portNames) {
        devicesPanel.add(createRadioButton(port));
      }
    }

    // Selecting here does not fire the buttons' action listeners, so the stored property is not
    // rewritten during setup.
    boolean buttonSelected = false;
    String activeDevice = OnyxApp.getProperty("ActiveColorDevice");
    if (activeDevice != null) {
      for (JRadioButton button : deviceButtons) {
        if (button.getText().equals(activeDevice)) {
          button.setSelected(true);
          buttonSelected = true;
          break;
        }
      }
    }

    // If no previous device has been selected, try to default to the first in the list.
    if (!buttonSelected && deviceButtons.size() > 0) {
      (deviceButtons.get(0)).setSelected(true);
    }

    // Create the scroll pane containing the port names.
    JScrollPane scrollPane = new JScrollPane(devicesPanel);
    // The viewport is made opaque with a list's background so the transparent radio buttons look
    // like a list.
    scrollPane.getViewport().setOpaque(true);
    scrollPane.getViewport().setBackground(new JList().getBackground());
    scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
    scrollPane.setPreferredSize(new Dimension(400, 300));

    // Create the steps panel.
    JPanel stepsPanel = new JPanel();
    stepsPanel.setOpaque(false);
    stepsPanel.setLayout(new StackedBorderLayout(5, 10));
    stepsPanel.add(configureButton, "WestTop");
    stepsPanel.add(scrollPane, "West");

    // Create the settings panel.
    Icon icon = getLargeIcon();
    // This replaces the TransPanel created above, which is never displayed.
    stepUI = new MainMenuPanel(stepsPanel,
                               getName(),
                               StepUtils.getString("color_sampling_devices_description"),
                               icon);
  }

  /**
   * Creates and returns a new non-opaque button with the specified text.
   * @return The new button.
   * @param text The text on the button.
   */
  private JButton createButton(String text) {
    JButton button = new JButton(text);
    button.setOpaque(false);
    return button;
  }

  /**
   * This method will update all the data in the list.
   */
  private void updateList() {
    // Check to see if there are any devices configured and if so add each
    // one to the devices list.
    String[] portNames = null;

    try {
      portNames = ColorDeviceManager.getInstance().getDevices();
    }
    catch (ColorProcessException e) {
    }

    // On a failed query the old buttons are kept; an empty array clears them all.
    if (portNames != null) {
      deviceButtons.clear();
      devicesPanel.removeAll();
      for (String port : portNames) {
        devicesPanel.add(createRadioButton(port));
      }
    }

    boolean buttonSelected = false;
    String activeDevice = OnyxApp.getProperty("ActiveColorDevice");
    if (activeDevice != null) {
      for (JRadioButton button : deviceButtons) {
        if (button.getText().equals(activeDevice)) {
          button.setSelected(true);
          buttonSelected = true;
          break;
        }
      }
    }

    // If no previous device has been selected, try to default to the first in the list.
    if (!buttonSelected && deviceButtons.size() > 0) {
      (deviceButtons.get(0)).setSelected(true);
      // Marks the fallback selection so the property below is cleared only when there are no
      // devices at all.
      buttonSelected = true;
    }

    // If no devices are available, clear the 'active color device' property as well.
    if (!buttonSelected) {
      // An empty string, not removal, marks that no device is active; it is committed right away.
      OnyxApp.setProperty("ActiveColorDevice", "");
      OnyxApp.commitProperties();
    }

    // Forces the panel to redraw after its children were replaced outside normal layout.
    devicesPanel.updateUI();
  }


  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getUI()
   */
  @Override
  public JComponent getUI() {
    return stepUI;
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.BasicStep#getName()
   */
  @Override
  public String getName() {
    return StepUtils.getString("configure_color_sampling_devices");
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getSmallIcon()
   */
  @Override
  public Icon getSmallIcon() {
    return ImageUtil.createImageIcon(getClass(),
                                     "images/configure_color_devices_small.png");
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
   */
  @Override
  public Icon getLargeIcon() {
    return ImageUtil.createImageIcon(getClass(),
                                     "images/configure_color_devices_large.png");
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == configureButton) {
      try {
        // Any failure in the management dialog is ignored; the list is still rebuilt so it shows
        // whatever devices now exist.
        ColorDeviceManager.getInstance().manageDevices();
      }
      catch (ColorProcessException cpe) {
      }
      // Regenerate the button list and update the UI.
      updateList();
    }
  }

  /**
   * Create a new radio button for the specified device name.
   * @param name The name of the device.
   * @return The new RadioButton.
   */
  private JRadioButton createRadioButton(String name) {
    final String deviceName = name;
    final JRadioButton button = new JRadioButton(name);
    button.setOpaque(false);
    button.setFocusPainted(false);
    button.addActionListener(new ActionListener() {
      /*
       * (non-Javadoc)
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
      public void actionPerformed(ActionEvent e) {
        // Only a user action on a button that ends up selected persists the choice; setSelected
        // calls in code never reach this listener.
        if (e.getSource() == button && button.isSelected()) {
          OnyxApp.setProperty("ActiveColorDevice", deviceName);
          OnyxApp.commitProperties();
        }
      }
    });
    // The shared group keeps at most one device selected.
    buttonGroup.add(button);
    deviceButtons.add(button);
    return button;
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
   */
  @Override
  public void prepareForDisplay() {
    super.prepareForDisplay();
    // Rebuilds the list on every display so devices changed elsewhere appear.
    updateList();
  }
}

package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuButtonInfo;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;

/**
 * This step is the parent step for configuring both the printer's capabilities
 * and the color devices.
 */
public class ConfigureDevicesStep extends BasicStep implements ActionListener {

  /** This is the command sent by the printer capabilities button. */
  private static final String PRINTER_CAPABILITIES = "PRINTER_CAPABILITIES";

  /** This is the command sent by the color devices button. */
  private static final String COLOR_DEVICES = "COLOR_DEVICES";

  /** The button that leads the printer capabilities step. */
  private MainMenuButtonInfo printerButton;

  /** The button that leads to the color device step. */
  private MainMenuButtonInfo colorDeviceButton;

  /** The step that configures the printer capabilities. */
  private IStep configurePrinterCapabilitiesStep;

  /** The step that configures the color devices. */
  private IStep configureColorDevicesStep;

  /** The list of substeps. */
  private ArrayList<IStep> substeps;

  /**
   * Guarded by the class lock because getInstance is static synchronized.
   */
  @GuardedBy("ConfigureDevicesStep.class")
  private static ConfigureDevicesStep instance;

  /**
   * Returns the singleton instance of this step, creating it on first use.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   */
  public static synchronized ConfigureDevicesStep getInstance(IWizard wizard) {

    // If the instance is null then this is the first time that the class is
    // being loaded.
    if (instance == null) {
      // This is the top-level step, so it has no parent step.
      instance = new ConfigureDevicesStep(wizard, null);

      // Initialize the UI.
      instance.initUI();
    }
    else {
      // Later calls only rebind the wizard; the substeps keep the wizard they were given when
      // first built.
      instance.wizard = wizard;
    }

    return instance;
  }

  /**
   * Keep the constructor private to ensure that this class is a singleton.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   */
  private ConfigureDevicesStep(IWizard wizard, IStep parentStep) {
    super(wizard, parentStep);
  }

  /**
   * Initialize the UI.
   */
  private void initUI() {

    // Clear the help topics.
    topics.clear();

    // Create the substeps.
    configurePrinterCapabilitiesStep = ConfigurePrinterCapabilitiesStep.getInstance(wizard, this);
    // The substeps are singletons whose parent is set by their first caller, so if they were
    // created elsewhere first, their parent is not this step.
    configureColorDevicesStep = ConfigureColorDevicesStep.getInstance(wizard, this);
    // The order here sets the order in which getSteps returns the substeps.
    substeps = new ArrayList<IStep>();
    substeps.add(configurePrinterCapabilitiesStep);
    substeps.add(configureColorDevicesStep);

    // The button order sets the order in which MainMenuPanel shows them: printer capabilities
    // first, then color devices.
    ArrayList<MainMenuButtonInfo> buttons = new ArrayList<MainMenuButtonInfo>();

    // Create the printer capabilities button.
    printerButton = new MainMenuButtonInfo(configurePrinterCapabilitiesStep.getLargeIcon(),
                                           configurePrinterCapabilitiesStep.getName(),
                                           PRINTER_CAPABILITIES);

    // Create the color device button.
    colorDeviceButton = new MainMenuButtonInfo(configureColorDevicesStep.getLargeIcon(),
                                               configureColorDevicesStep.getName(),
                                               COLOR_DEVICES);

    // Add both buttons to the list.
    buttons.add(printerButton);
    // Each button carries an action command that actionPerformed maps back to its substep.
    buttons.add(colorDeviceButton);

    // Construct the field defining this step's UI.
    stepUI = new MainMenuPanel(buttons, this.getName(), getHeadline(), getLargeIcon(), this);
  }


  /**
   * Return this step's name.
   * @return The step's name or null if this step has no name.
   */
  @Override
  public String getName() {
    // The name and the short name use the same resource key.
    return StepUtils.getString("configure_devices");
  }

  /**
   * Return this step's short name. This will be displayed in the navigation panel.
   * @return The step's name or null if this step has no name.
   */
  @Override
  public String getShortName() {
    return StepUtils.getString("configure_devices");
  }

  /**
   * Return the name of the headline to display on the UI panel.
   * @return The headline or null if this step does not have a headline.
   */
  @Override
  public String getHeadline() {
    return StepUtils.getString("configure_devices_headline");
  }

  /**
   * Returns the substeps of this step.
   */
  @Override
  public ArrayList<IStep> getSteps() {
    // Returns the internal list itself, so callers that change it change this step's substeps.
    return substeps;
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
   */
  @Override
  public Icon getLargeIcon() {
    return ImageUtil.createImageIcon(getClass(), "images/configure_devices.png");
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Commands other than these two are ignored.
    if (e.getActionCommand().equals(PRINTER_CAPABILITIES)) {
      wizard.stepClicked(configurePrinterCapabilitiesStep);
    }
    else if (e.getActionCommand().equals(COLOR_DEVICES)) {
      wizard.stepClicked(configureColorDevicesStep);
    }
  }

}

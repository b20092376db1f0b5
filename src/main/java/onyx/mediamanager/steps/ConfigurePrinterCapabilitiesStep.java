package onyx.mediamanager.steps;

import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MainMenuPanel;
import onyx.mediamanager.updates.IPrinterUpdateListener;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IPrinter;

/**
 * Presents the UI to the user for configuring the capabilities exposed by each
 * printer.
 */
public class ConfigurePrinterCapabilitiesStep extends BasicStep
    implements ISubscriber, IPrinterUpdateListener {

  /**
   * The currently selected printer.
   */
  private IPrinter printer;

  /** The printer capabilities configuration panel. */
  private ConfigurePrinterCapabilitiesPanel capabilitiesPanel;

  /**
   * Guarded by the class lock because getInstance is static synchronized.
   */
  @GuardedBy("ConfigurePrinterCapabilitiesStep.class")
  private static ConfigurePrinterCapabilitiesStep instance;

  /**
   * Returns the singleton instance of this step, creating it on first use.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   * @param parentStep The parent step of this step.
   */
  public static synchronized ConfigurePrinterCapabilitiesStep getInstance(IWizard wizard, IStep parentStep) {

    // If the instance is null then this is the first time that the class is
    // being loaded.
    if (instance == null) {
      // Registration happens in the constructor, so the single instance is subscribed once and
      // never unsubscribed.
      instance = new ConfigurePrinterCapabilitiesStep(wizard, parentStep);

      // Initialize the UI.
      instance.initUI();
    }
    else {
      // Later calls only rebind the wizard; the parent step stays the first caller's.
      instance.wizard = wizard;
    }

    return instance;
  }

  /**
   * Keep the constructor private to ensure that this class is a singleton.
   * @param wizard The wizard through which this step will be presented to the
   *        user.
   * @param parentStep The parent step of this step.
   */
  private ConfigurePrinterCapabilitiesStep(IWizard wizard, IStep parentStep) {
    super(wizard, parentStep);

    // Subscribe to messages that are significant to this class.
    Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    // Printer-change notifications can come before the step is displayed; they need
    // capabilitiesPanel, which initUI creates right after construction.
    PrinterUpdateManager.addListener(this);
  }

  /**
   * Initialize the UI.
   */
  private void initUI() {

    // Create the capabilities panel.
    capabilitiesPanel = new ConfigurePrinterCapabilitiesPanel(null);

    // Clear the help topics.
    topics.clear();

    // Create the main panel.
    JPanel displayPanel = new JPanel();
    displayPanel.setOpaque(false);
    displayPanel.setLayout(new StackedBorderLayout(5, 10));
    // A zero-width empty border keeps any default border off the panel.
    displayPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    // Add all of the panels to the panel.
    displayPanel.add(capabilitiesPanel);

    // Create the UI.
    stepUI = new MainMenuPanel(displayPanel,
        getName(),
        StepUtils.getString("config_printer_capabilities_desc"),
        getLargeIcon());
  }

  /**
   * Return this step's name.
   * @return The step's name or null if this step has no name.
   */
  @Override
  public String getName() {
    return StepUtils.getString("configure_printer_capabilities");
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getSmallIcon()
   */
  @Override
  public Icon getSmallIcon() {
    return ImageUtil.createImageIcon(getClass(), "images/configure_devices.png");
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.IStep#getLargeIcon()
   */
  @Override
  public Icon getLargeIcon() {
    return ImageUtil.createImageIcon(getClass(), "images/configure_devices.png");
  }

  /**
   * Called when ever the user selects a new printer.
   * @param sender The sender of this message.
   * @param newActivePrinter The newly activated printer.
   */
  @Override
  public void processPrinterChange(Object sender, IPrinter newActivePrinter) {
    // This keeps the printer that saveChanges saves; it stays null until a printer change arrives.
    this.printer = newActivePrinter;
    this.capabilitiesPanel.setPrinter(newActivePrinter);
  }

  /*
   * (non-Javadoc)
   * @see onyx.framework.messenger.ISubscriber#receiveMessage(java.lang.Object, onyx.framework.messenger.Message)
   */
  public void receiveMessage(Object sender, Message message) {

    // If the admin settings have changed then update the UI.
    if (message instanceof AdminSettingsChangedMessage) {
      // Depends on initUI having run; getInstance makes sure of that before returning.
      this.capabilitiesPanel.updateAdminSettings();
    }
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
   */
  @Override
  public void prepareForDisplay() {
    // Does not call super.prepareForDisplay, so any base-class preparation is skipped here.
    this.capabilitiesPanel.prepareForDisplay();
  }

  /*
   * (non-Javadoc)
   * @see onyx.mediamanager.wizard.BasicStep#saveChanges()
   */
  @Override
  public boolean saveChanges() {

    // Change the cursor to indicate that we are saving data.
    Cursor oldCursor = stepUI.getCursor();
    // The wait cursor is shown only while save runs; if save throws, the old cursor is not put
    // back.
    stepUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Save the data.
    if (this.printer != null) {
      this.printer.save();
    }

    // Change the cursor back.
    stepUI.setCursor(oldCursor);

    // Always reports success; no failure from save is passed on here.
    return true;
  }

}

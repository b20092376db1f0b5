/*
 * Runs a three-step recalibration of a printer mode: print a swatch, read it back, then build a
 * relinearization and store the calibration as the mode's default data. The constructor loads the
 * linearization, calibration and media model entries before building the UI, because createUI
 * reads the calibration's swatch. The print and read steps are handed to Worker objects, whose
 * work messages enable the next section when they succeed. The relinearization step runs inside
 * actionPerformed and enables Accept only after saveChanges succeeds. The hasPrinted flag is
 * shared between the print work and the no-print checkbox handler.
 */
package onyx.preflight.job;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.impl.basic.BasicPrinterFactory;

public class RecalibrateModeDialog extends BasicDialog implements ActionListener,
    BasicDialog.DialogListener
{
  /**
   * Left package-visible so the nested work classes can read the mode and its calibration data.
   */
  IMode mode;
  IModeData calibration;
  private IModeData linearization;
  private IModeData mediaModel;
  JButton printButton;
  JButton readButton;
  JButton linearizationButton;
  JCheckBox noPrintCheckBox;
  JLabel readLabel;
  JPanel readPanel;
  TitledBorder readPanelBorder;
  JLabel linearizationLabel;
  JPanel linearizationPanel;
  TitledBorder linearizationPanelBorder;
  /**
   * The titled borders do not grey out when their panel is disabled, so the code switches each
   * title between these two label colors itself.
   */
  Color fg = UIManager.getDefaults().getColor("Label.foreground");
  private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
  /**
   * Set only after a successful print; from then on the no-print checkbox no longer changes the
   * read section.
   */
  boolean hasPrinted = false;

  public RecalibrateModeDialog(boolean isModal, IMode mode)
  {
    super(OnyxApp.getOwningFrame(), isModal);
    setTitle(RecalibrateModeDialog.getString("recalibrate_title"));
    this.mode = mode;

    // Must run before createUI, which calls calibration.getSwatch(); getCalibration falls back to
    // creating an entry when the mode has none.
    initialize();
    setView(createUI());
    setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

    setAcceptVisible(true);
    // Accept stays disabled until a relinearization has been built and saved.
    enableAcceptButton(false);

    setCancelVisible(true);
    setDefaultButton(1);

    // Closing the window goes through cancel, which disposes the dialog.
    setWindowListener(new WindowCloseHandler(this));

    setListener(this);
    setPosition(BasicDialog.WindowPosition.CENTERWINDOW);

    setMinimumSize(new Dimension(300, 300));
  }

  /**
   * Stacks three titled sections from top to bottom: print, read and linearization. The read and
   * linearization sections start disabled with greyed titles and are enabled later by the work
   * messages or the checkbox.
   */
  private JPanel createUI()
  {
    JPanel recalibratePanel = new JPanel();
    recalibratePanel.setLayout(new StackedBorderLayout(5, 5));
    recalibratePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    recalibratePanel.setAlignmentX(Component.CENTER_ALIGNMENT);

    JLabel printLabel = new JLabel(
        RecalibrateModeDialog.getString("recalibrate_print_message"));
    printLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

    readLabel = new JLabel(RecalibrateModeDialog.getString("recalibrate_read_message"));
    readLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    readLabel.setEnabled(false);

    linearizationLabel = new JLabel(RecalibrateModeDialog.getString("recalibrate_linearization_message"));
    linearizationLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    linearizationLabel.setEnabled(false);

    printButton = new JButton(RecalibrateModeDialog.getString("recalibrate_print"));
    printButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    printButton.setFocusable(false);
    printButton.addActionListener(this);

    readButton = new JButton(RecalibrateModeDialog.getString("recalibrate_read"));
    readButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    readButton.setFocusable(false);
    readButton.addActionListener(this);
    readButton.setEnabled(false);

    linearizationButton = new JButton(RecalibrateModeDialog.getString("recalibrate_linearization"));
    linearizationButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    linearizationButton.setFocusable(false);
    linearizationButton.addActionListener(this);
    linearizationButton.setEnabled(false);

    noPrintCheckBox = new JCheckBox(RecalibrateModeDialog.getString("recalibrate_no_print"));
    noPrintCheckBox.setAlignmentX(Component.CENTER_ALIGNMENT);
    noPrintCheckBox.setFocusable(false);
    noPrintCheckBox.addActionListener(this);

    JPanel printLabelPanel = new JPanel();
    printLabelPanel.setLayout(new BoxLayout(printLabelPanel, BoxLayout.Y_AXIS));
    printLabelPanel.add(printLabel);
    JPanel readLabelPanel = new JPanel();
    readLabelPanel.setLayout(new BoxLayout(readLabelPanel, BoxLayout.Y_AXIS));
    readLabelPanel.setEnabled(false);
    readLabelPanel.add(readLabel);
    JPanel linearizationLabelPanel = new JPanel();
    linearizationLabelPanel.setLayout(new BoxLayout(linearizationLabelPanel, BoxLayout.Y_AXIS));
    linearizationLabelPanel.setEnabled(false);
    linearizationLabelPanel.add(linearizationLabel);

    JPanel printButtonPanel = new JPanel();
    printButtonPanel.setLayout(new BoxLayout(printButtonPanel, BoxLayout.Y_AXIS));
    printButtonPanel.add(printButton);
    // The skip-printing checkbox is offered only when the calibration already holds a valid
    // swatch, so the user can read an existing swatch instead of printing a new one.
    if (calibration.getSwatch().isValid()) printButtonPanel.add(noPrintCheckBox);
    JPanel readButtonPanel = new JPanel();
    readButtonPanel.setLayout(new BoxLayout(readButtonPanel, BoxLayout.Y_AXIS));
    readButtonPanel.add(readButton);
    JPanel linearizationButtonPanel = new JPanel();
    linearizationButtonPanel.setLayout(new BoxLayout(linearizationButtonPanel, BoxLayout.Y_AXIS));
    linearizationButtonPanel.add(linearizationButton);

    JPanel printSeparator = new JPanel();
    printSeparator.setBackground(Color.GRAY.brighter());
    printSeparator.setPreferredSize(new Dimension(2, 2));
    JPanel readSeparator = new JPanel();
    readSeparator.setBackground(Color.GRAY.brighter());
    readSeparator.setPreferredSize(new Dimension(2, 2));
    JPanel linearizationSeparator = new JPanel();
    linearizationSeparator.setBackground(Color.GRAY.brighter());
    linearizationSeparator.setPreferredSize(new Dimension(2, 2));

    JPanel printSwatchPanel = new JPanel();
    printSwatchPanel.setLayout(new StackedBorderLayout(5, 5));
    printSwatchPanel.setBorder(BorderFactory.createTitledBorder(RecalibrateModeDialog.getString("recalibrate_print_swatch")));
    printSwatchPanel.add(printLabelPanel, "North");
    printSwatchPanel.add(printSeparator, "North");
    printSwatchPanel.add(printButtonPanel, "North");

    // The read panel, its label and its border are kept in fields so the checkbox handler and
    // PrintSwatchWork can enable them later.
    readPanel = new JPanel(new StackedBorderLayout(5, 5));
    readPanelBorder = BorderFactory.createTitledBorder(RecalibrateModeDialog.getString("recalibrate_read_swatch"));
    readPanelBorder.setTitleColor(fgd);
    readPanel.setBorder(readPanelBorder);
    readPanel.setEnabled(false);
    readPanel.add(readLabelPanel, "North");
    readPanel.add(readSeparator, "North");
    readPanel.add(readButtonPanel, "North");

    linearizationPanel = new JPanel(new StackedBorderLayout(5, 5));
    linearizationPanelBorder = BorderFactory.createTitledBorder(RecalibrateModeDialog.getString("recalibrate_build_linearization"));
    linearizationPanelBorder.setTitleColor(fgd);
    linearizationPanel.setBorder(linearizationPanelBorder);
    linearizationPanel.setEnabled(false);
    linearizationPanel.add(linearizationLabelPanel, "North");
    linearizationPanel.add(linearizationSeparator, "North");
    linearizationPanel.add(linearizationButtonPanel, "North");

    recalibratePanel.add(printSwatchPanel, "North");
    recalibratePanel.add(readPanel, "North");
    recalibratePanel.add(linearizationPanel, "North");
    return recalibratePanel;
  }

  /**
   * The linearization and media model may end up null if the mode has no such entries; the
   * calibration is created if missing.
   */
  private void initialize()
  {
    linearization = getLinearization(mode);
    calibration = getCalibration(mode);
    mediaModel = getMediaModel(mode);
  }

  /**
   * Returns true only when the mode is non-null and the calibration exists and is valid; in that
   * case the calibration becomes the mode's default data and the mode is saved. Any other case
   * returns false and saves nothing.
   */
  public boolean saveChanges()
  {
    if (mode != null)
    {
      if (calibration == null)
        return false;
      else if (calibration.isValid())
      {
        mode.setDefaultModeData(calibration);
        mode.save();
        return true;
      }
    }

    return false;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == printButton)
    {
      // User clicked Print Mode Swatch...
      new Worker(new PrintSwatchWork(this), new PrintSwatchResponse(this));
    } else if (e.getSource() == readButton)
    {
      // User clicked Read Mode Swatch...
      new Worker(new ReadSwatchWork(this), new ReadSwatchResponse(this));
    } else if (e.getSource() == linearizationButton)
    {
      // User clicked Build Linearization Curve...
      if (mediaModel == null || linearization == null || !mediaModel.isValid() || !linearization.isValid())
      {
        // Builds nothing when either input is missing or invalid; only the error message is shown.
        new MessageDialog(RecalibrateModeDialog.getString("recalibrate_invalid_message"), RecalibrateModeDialog.getString("recalibrate_failed_title"), MessageDialog.ERROR_MESSAGE)
            .showDialog(true);
        return;
      }

      // The three profiles are disposed in the finally block on every path, including the return
      // after a caught exception.
      Profile myLinearization = new Profile(linearization, mode, true);
      Profile myModel = new Profile(mediaModel, mode, true);
      Profile myCalibration = new Profile(calibration, mode, true);

      try
      {
        // Afterwards saveChanges decides from the calibration's validity whether to store it, and
        // Accept is enabled or disabled to match.
        Profiler.processRelinearization(myLinearization, myModel,
            myCalibration);
        
        if (saveChanges())
          enableAcceptButton(true);
        else
        {
          enableAcceptButton(false);
          new MessageDialog(RecalibrateModeDialog.getString("recalibrate_failed_save"), RecalibrateModeDialog.getString("recalibrate_failed_title"), MessageDialog.ERROR_MESSAGE)
            .showDialog(true);
        }
      }
      catch (ColorProcessException cpe)
      {
        // A cancelled operation returns quietly; any other color-process failure shows an error,
        // and Accept keeps its previous state.
        if (!cpe.getType().equals(CMSStatus.CANCEL))
        {
          new MessageDialog(RecalibrateModeDialog.getString("recalibrate_failed_message"), RecalibrateModeDialog.getString("recalibrate_failed_title"), MessageDialog.ERROR_MESSAGE)
              .showDialog(true);
        }
        
        return;
      }
      finally
      {
        myLinearization.dispose();
        myModel.dispose();
        myCalibration.dispose();
      }
    } else if (e.getSource() == noPrintCheckBox)
    {
      // User clicked No Printing requested...
      boolean enabled = noPrintCheckBox.isSelected();
      // Before anything has been printed, checking the box enables the read section and unchecking
      // disables it again. After a print the section stays enabled.
      if (!hasPrinted)
      {
        readButton.setEnabled(enabled);
        readLabel.setEnabled(enabled);
        readPanel.setEnabled(enabled);
        readPanelBorder.setTitleColor(enabled ? fg : fgd);
      }
    } else
    {
      // Sources other than the four controls are passed to BasicDialog.
      super.actionPerformed(e);
    }
  }

  /**
   * Accept and cancel both just close the dialog. A default that was already saved during the
   * linearization step is not rolled back by cancel.
   */
  public void accept()
  {
    dispose();
  }

  public void cancel()
  {
    dispose();
  }

  public void help()
  {
    return;
  }

  /**
   * Shared by the nested work classes for their error messages.
   */
  static String getString(String key)
  {
    return JobUtil.getString(key);
  }

  /**
   * Picks the first LINEAR entry unless an entry is marked default, in which case the last default
   * wins. For entries A, B (default) and C (default), the result is C; with no entries it is null.
   */
  private static IModeData getLinearization(IMode mode)
  {
    IModeData retValue = null;

    for (IModeData data : mode.getModeData(CMSType.LINEAR))
    {
      if (retValue == null)
        retValue = data;

      if (data.isDefault())
        retValue = data;
    }

    return retValue;
  }

  /**
   * A default LNCALB entry always wins, and the last default wins over earlier ones. Without a
   * default, the first entry named like the mode is used, and failing that a new entry with the
   * mode's name is created. For [X named like the mode, Y default], the result is Y.
   */
  private static IModeData getCalibration(IMode mode)
  {
    IModeData retValue = null;

    for (IModeData data : mode.getModeData(CMSType.LNCALB))
    {
      boolean def = data.isDefault();

      if (def)
        retValue = data;

      if (retValue == null && data.getName().equals(mode.getName()))
        retValue = data;
    }

    if (retValue == null)
      retValue = mode.createModeData(CMSType.LNCALB, mode.getName());

    return retValue;
  }

  /**
   * Uses the same rule as getLinearization for LNMODEL entries: the last default, else the first
   * entry, else null.
   */
  private static IModeData getMediaModel(IMode mode)
  {
    IModeData retValue = null;

    for (IModeData data : mode.getModeData(CMSType.LNMODEL))
    {
      if (retValue == null)
        retValue = data;

      if (data.isDefault())
        retValue = data;
    }

    return retValue;
  }

  /**
   * A mode without SETTINGS support is replaced by one the repository creates for the same media
   * through BasicPrinterFactory. The result is true only when both the media model and the
   * linearization exist and are valid; the calibration is not checked.
   */
  public static boolean canRecalibrate(IMode mode)
  {
    if (!mode.isSupported(IMode.SupportedOperation.SETTINGS))
    {
      mode = mode.getRepository().createMode(new BasicPrinterFactory(),
          mode.getMedia());
    }

    boolean retValue = false;
    IModeData model = RecalibrateModeDialog.getMediaModel(mode);
    IModeData linearization = RecalibrateModeDialog.getLinearization(mode);

    if (model != null && linearization != null)
      retValue = model.isValid() && linearization.isValid();

    return retValue;
  }

  static class WindowCloseHandler extends WindowAdapter
  {
    final RecalibrateModeDialog dialog;

    WindowCloseHandler(RecalibrateModeDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e)
    {
      dialog.cancel();
    }
  }

  /**
   * Print and the checkbox are disabled while printing and re-enabled in finally whatever the
   * outcome. Only a successful print enables the read section and sets hasPrinted.
   */
  static class PrintSwatchWork implements IWorkMessage
  {
    final RecalibrateModeDialog dialog;

    PrintSwatchWork(RecalibrateModeDialog dialog)
    {
      this.dialog = dialog;
    }

    public void performWork(Worker worker)
    {
      Profile mySwatch = new Profile(dialog.calibration, dialog.mode, true);

      try
      {
        dialog.printButton.setEnabled(false);
        dialog.noPrintCheckBox.setEnabled(false);
      
        Profiler.printSwatch(mySwatch);

        dialog.readButton.setEnabled(true);
        dialog.readLabel.setEnabled(true);
        dialog.readPanel.setEnabled(true);
        dialog.readPanelBorder.setTitleColor(dialog.fg);
        dialog.hasPrinted = true;
      }
      catch (ColorProcessException cpe)
      {
        if (!cpe.getType().equals(CMSStatus.CANCEL))
        {
          new MessageDialog(RecalibrateModeDialog.getString("recalibrate_failed_message"), RecalibrateModeDialog.getString("recalibrate_failed_title"), MessageDialog.ERROR_MESSAGE)
              .showDialog(true);
        }
      
        return;
      }
      finally
      {
        mySwatch.dispose();
        dialog.printButton.setEnabled(true);
        dialog.noPrintCheckBox.setEnabled(true);
      }
    }
  }

  /**
   * respond does nothing; every UI change is made inside the work message.
   */
  static class PrintSwatchResponse implements IResponse
  {
    final RecalibrateModeDialog dialog;

    PrintSwatchResponse(RecalibrateModeDialog dialog)
    {
      this.dialog = dialog;
    }

    public void respond()
    {
      return;
    }
  }

  /**
   * On success it enables the linearization section. The read button stays enabled, so the read
   * can be repeated.
   */
  static class ReadSwatchWork implements IWorkMessage
  {
    final RecalibrateModeDialog dialog;

    ReadSwatchWork(RecalibrateModeDialog dialog)
    {
      this.dialog = dialog;
    }

    public void performWork(Worker worker)
    {
      Profile mySwatch = new Profile(dialog.calibration, dialog.mode, true);

      try
      {
        Profiler.processTable(mySwatch);

        dialog.linearizationButton.setEnabled(true);
        dialog.linearizationLabel.setEnabled(true);
        dialog.linearizationPanel.setEnabled(true);
        dialog.linearizationPanelBorder.setTitleColor(dialog.fg);
      }
      catch (ColorProcessException cpe)
      {
        if (!cpe.getType().equals(CMSStatus.CANCEL))
        {
          new MessageDialog(RecalibrateModeDialog.getString("recalibrate_failed_message"), RecalibrateModeDialog.getString("recalibrate_failed_title"), MessageDialog.ERROR_MESSAGE)
              .showDialog(true);
        }
      
        return;
      }
      finally
      {
        mySwatch.dispose();
      }
    }
  }

  /**
   * respond does nothing; ReadSwatchWork makes the UI changes itself.
   */
  static class ReadSwatchResponse implements IResponse
  {
    final RecalibrateModeDialog dialog;

    ReadSwatchResponse(RecalibrateModeDialog dialog)
    {
      this.dialog = dialog;
    }

    public void respond()
    {
      return;
    }
  }
}

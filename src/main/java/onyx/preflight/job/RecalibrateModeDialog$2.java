package onyx.preflight.job;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;

/**
 * Prints the calibration swatch. Print and the no-print checkbox are disabled while printing runs,
 * and always re-enabled afterwards.
 */
class RecalibrateModeDialog$2 implements IWorkMessage
{
  final RecalibrateModeDialog dialog;

  RecalibrateModeDialog$2(RecalibrateModeDialog dialog)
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
      // hasPrinted keeps the read step unlocked after this point, even if the no-print checkbox is
      // later toggled.
      dialog.hasPrinted = true;
    }
    catch (ColorProcessException cpe)
    {
      // A user cancel is silent. Other failures leave the read step locked and show an error.
      if (!cpe.getType().equals(CMSStatus.CANCEL))
      {
        new MessageDialog(RecalibrateModeDialog.getString("recalibrate_failed_message"), RecalibrateModeDialog.getString("recalibrate_failed_title"), 0)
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

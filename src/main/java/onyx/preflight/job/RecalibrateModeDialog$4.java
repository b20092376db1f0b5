package onyx.preflight.job;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;

/**
 * Reads the printed swatch into the calibration table. On success it unlocks the linearization
 * step. On failure the linearization step stays locked.
 */
class RecalibrateModeDialog$4 implements IWorkMessage
{
  final RecalibrateModeDialog dialog;

  RecalibrateModeDialog$4(RecalibrateModeDialog dialog)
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
      // A user cancel shows no error message.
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
    }
  }
}

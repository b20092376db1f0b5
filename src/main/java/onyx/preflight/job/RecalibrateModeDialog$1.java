package onyx.preflight.job;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RecalibrateModeDialog$1 extends WindowAdapter
{
  final RecalibrateModeDialog dialog;

  RecalibrateModeDialog$1(RecalibrateModeDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  /**
   * Routes the window close button to cancel(), which disposes the dialog.
   */
  public void windowClosing(WindowEvent e)
  {
    dialog.cancel();
  }
}

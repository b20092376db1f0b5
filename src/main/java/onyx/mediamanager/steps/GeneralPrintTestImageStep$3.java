package onyx.mediamanager.steps;

class GeneralPrintTestImageStep$3
  implements Runnable
{
  final GeneralPrintTestImageStep step;
  
  GeneralPrintTestImageStep$3(GeneralPrintTestImageStep step)
  {
    this.step = step;
  }
  
  /**
   * Shows the status panel when the job starts.
   */
  public void run()
  {
    step.statusPanel.setVisible(true);
  }
}

package onyx.mediamanager.steps;

class GeneralPrintTestImageStep$4
  implements Runnable
{
  final GeneralPrintTestImageStep step;
  
  GeneralPrintTestImageStep$4(GeneralPrintTestImageStep step)
  {
    this.step = step;
  }
  
  /**
   * Restores both this step and the owner step and hides the status panel once the job is over.
   */
  public void run()
  {
    step.setBusy(false);
    step.enableComponents(true);
    step.ownerStep.enableComponents(true);
    step.statusPanel.setVisible(false);
  }
}

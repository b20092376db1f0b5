package onyx.mediamanager.steps;

import onyx.framework.utils.SwingExecutor;

class GeneralPrintTestImageStep$1
  extends SwingExecutor
{
  final GeneralPrintTestImageStep step;
  
  GeneralPrintTestImageStep$1(GeneralPrintTestImageStep step)
  {
    super();
    this.step = step;
  }
  
  /**
   * Controls stay disabled while busy is cleared, so the step is left locked.
   */
  public void performOnSwingThread()
  {
    step.enableComponents(false);
    step.setBusy(false);
  }
}

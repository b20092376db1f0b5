package onyx.mediamanager.steps;

import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.process.PrintImageState;
import onyx.mediamanager.wizard.StepState;

class GeneralPrintTestImageStep$2
  extends SwingExecutor
{
  final PrintImageState state;
  final GeneralPrintTestImageStep step;
  
  GeneralPrintTestImageStep$2(GeneralPrintTestImageStep step, PrintImageState state)
  {
    super();
    this.step = step;
    this.state = state;
  }
  
  /**
   * CANCEL is the last case, so no break is needed; any other state leaves the step state
   * unchanged.
   */
  public void performOnSwingThread()
  {
    switch (state)
    {
    case SUCCESS: 
      step.setState(StepState.COMPLETED);
      break;
    case FAIL: 
      step.setState(StepState.FAILED);
      break;
    case CANCEL: 
      step.setState(StepState.INCOMPLETE);
    }
    
    // Controls are re-enabled and busy is cleared for every outcome.
    step.enableComponents(true);
    step.setBusy(false);
  }
}

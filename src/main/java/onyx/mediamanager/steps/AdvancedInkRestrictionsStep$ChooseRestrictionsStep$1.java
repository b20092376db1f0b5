/*
 * An action listener that ignores its event and asks the choose-restrictions step to load its
 * OEMDP configure dialog each time the action fires.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedInkRestrictionsStep$ChooseRestrictionsStep$1
  implements ActionListener
{
  final AdvancedInkRestrictionsStep outerStep;
  final AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep;
  
  AdvancedInkRestrictionsStep$ChooseRestrictionsStep$1(AdvancedInkRestrictionsStep$ChooseRestrictionsStep restrictionsStep, AdvancedInkRestrictionsStep outerStep)
  {
    this.restrictionsStep = restrictionsStep;
    this.outerStep = outerStep;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    restrictionsStep.loadOEMDPConfigureDialog();
  }
}

package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedInkRestrictionsStep$ChooseImageStep$1
  implements ActionListener
{
  final AdvancedInkRestrictionsStep outerStep;
  final AdvancedInkRestrictionsStep$ChooseImageStep imageStep;
  
  AdvancedInkRestrictionsStep$ChooseImageStep$1(AdvancedInkRestrictionsStep$ChooseImageStep imageStep, AdvancedInkRestrictionsStep outerStep)
  {
    this.imageStep = imageStep;
    this.outerStep = outerStep;
  }
  
  /**
   * The default swatch button is wired to the image step's handler; the outer step is kept but not
   * used here.
   */
  public void actionPerformed(ActionEvent e)
  {
    imageStep.handleUseDefaultSwatchClick();
  }
}

/*
 * Defines the revised ICC feature of a custom workflow. It adds its swatch step only when the
 * licence checks below pass, and it always reports the ID "ICCRevised" and a localized
 * description.
 */
package onyx.mediamanager.editor.features;

import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.steps.ICCRevisedSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class ICCRevisedFeature extends Feature
{
  public ICCRevisedFeature(CustomWorkflow cw)
  {
    super(cw);
    // Both conditions must hold: the application must be supported and its remaining days must be
    // above zero. For example, a supported application with 0 days left still gets no step.
    boolean isAccuboostSupported = 
      (OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_ACCUBOOST) && 
      (OnyxSecurityManager.getProvider().getRemainingDaysForFeature(Definitions.Application.APPLICATION_ACCUBOOST, false) > 0));

    if (isAccuboostSupported)
      steps.add(new StepInfo(ICCRevisedSwatchStep.getInstance(cw).getID()));
  }
    
  @Override
  public String getDescription()
  { 
    return getString("icc_revised_feature_desc");
  }
   
  @Override
  public String getID()
  { 
    return "ICCRevised";
  }
}

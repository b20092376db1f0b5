/*
 * Defines the ICC feature of a custom workflow. It adds one step, recorded by the ID of that
 * workflow's ICCSwatchStep, and supplies a localized description and the ID "ICC".
 */
package onyx.mediamanager.editor.features;

import onyx.mediamanager.steps.ICCSwatchStep;
import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;
import onyx.mediamanager.workflow.StepInfo;

//##################################################################################################
public class ICCFeature extends Feature
{
  public ICCFeature(CustomWorkflow cw)
  {
    super(cw);
    steps.add(new StepInfo(ICCSwatchStep.getInstance(cw).getID()));
  }
    
  @Override
  public String getDescription()
  { 
    return getString("icc_feature_desc");
  }
   
  @Override
  public String getID()
  { 
    return "ICC";
  }
}

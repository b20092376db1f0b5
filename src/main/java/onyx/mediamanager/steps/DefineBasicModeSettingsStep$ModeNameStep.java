/*
 * Builds the wizard step where the user types a name for the mode. The text field is stored on the
 * owning step, so the owner can read it. The step counts as completed only when the owner's
 * nameIsValid accepts the trimmed text for the current media.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;

import javax.swing.Box;

import onyx.framework.controls.textfields.FileNameTextField;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

/** Enter a name for the mode. */
class DefineBasicModeSettingsStep$ModeNameStep extends BasicStep
   {
   /**
    * Outer step that holds the state shared by its sub-steps; this constructor writes the modeName
    * field on it.
    */
   final DefineBasicModeSettingsStep owner;

   DefineBasicModeSettingsStep$ModeNameStep(DefineBasicModeSettingsStep step)
      {
      super(step.wizard, step);
      owner = step;

      // The owner's modeName stays unset until this constructor runs, so the owner cannot read it
      // before then.
      owner.modeName = new FileNameTextField(80);
      owner.modeName.addKeyListener(new DefineBasicModeSettingsStep$ModeNameStep$1(this, owner));

      //Make the UI a little wider so that long mode names can be more visible.
      Dimension dimension = owner.modeName.getPreferredSize();
      // Only the width is overridden; the height stays at the field's own preferred height.
      dimension.width = 300;
      owner.modeName.setPreferredSize(dimension);

      // The first argument is the number shown for this step; the vardot step changes such numbers
      // through setStepNumber.
      StepProgressPanel panel = new StepProgressPanel(1, StepUtils.getString("mode_name_type"));
      panel.addTop(owner.modeName);
      panel.addTop(Box.createHorizontalStrut(20));

      stepUI = panel;

      focusableComponents.add(owner.modeName);
      }

   @Override
   public String getName()
      {
      return StepUtils.getString("mode_name");
      }

   @Override
   public StepState getState()
      {
      // The text is trimmed so that leading or trailing spaces don't decide validity; a null text
      // is passed on to nameIsValid unchanged.
      String name = owner.modeName.getText();
      if (name != null)
         {
         name = name.trim();
         }
      if (owner.nameIsValid(owner.media, name, false))
         {
         return StepState.COMPLETED;
         }
      return StepState.INCOMPLETE;
      }

   }

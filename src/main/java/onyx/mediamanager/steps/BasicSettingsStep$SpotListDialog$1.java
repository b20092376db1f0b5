/*
 * Opens the spot editor on a double click in the spot list by calling the shared settings step
 * given at construction.
 */
package onyx.mediamanager.steps;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for the spotList - double click to edit a spot
 */
class BasicSettingsStep$SpotListDialog$1 extends MouseAdapter
{
   final BasicSettingsStep settingsStep;

   BasicSettingsStep$SpotListDialog$1(BasicSettingsStep$SpotListDialog dialog, BasicSettingsStep settingsStep)
   {
      this.settingsStep = settingsStep;
   }

   @Override
   public void mouseClicked(MouseEvent me)
   {
      // Any count of two or more edits, so a triple click also opens the editor.
      if (me.getClickCount() >= 2)
      {
         settingsStep.editSpot();
      }
   }
}

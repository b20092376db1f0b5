/*
 * Keeps the dialog's edit, remove and move buttons in step with the spot list selection, enabling
 * all four together when a row is selected.
 */
package onyx.mediamanager.steps;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the spot edit buttons only while a spot is selected in the spot list.
 */
class BasicSettingsStep$SpotListDialog$2 implements ListSelectionListener
{
   final BasicSettingsStep settingsStep;
   final BasicSettingsStep$SpotListDialog dialog;

   BasicSettingsStep$SpotListDialog$2(BasicSettingsStep$SpotListDialog dialog, BasicSettingsStep settingsStep)
   {
      this.dialog = dialog;
      this.settingsStep = settingsStep;
   }

   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      // Skips events fired while the selection is still changing, so the buttons update once per
      // finished change.
      if (e.getValueIsAdjusting()) return;

      // Index -1 means no row is selected, which disables all four buttons.
      boolean enable = (settingsStep.spotList.getSelectedIndex() != -1);
      dialog.editSpotBtn.setEnabled(enable);
      dialog.removeSpotBtn.setEnabled(enable);
      dialog.moveUpBtn.setEnabled(enable);
      dialog.moveDownBtn.setEnabled(enable);
   }
}

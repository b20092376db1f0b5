/*
 * Builds the optional print-mode step and reacts when a print mode is chosen. Its action handler
 * fills in the mode name, refreshes the resolutions, and then selects the dot pattern and
 * resolution named in the owner's modeDataList for the chosen entry. When a new mode id is chosen,
 * it saves pending changes, applies the printer's automatic options for that mode and records the
 * index so the same choice isn't processed twice. All shared state (combos, skipValidation,
 * lastPrintModeProcessed) lives on the owner.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

import onyx.core.printer.SPPrinter;
import onyx.framework.controls.comboboxes.ExpandingComboBox;
import onyx.framework.controls.comboboxes.PromptComboBoxRenderer;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IDotPattern;
import onyx.printer.ResData;

class DefineBasicModeSettingsStep$PrintModeStep extends BasicStep implements ActionListener
   {
   final DefineBasicModeSettingsStep owner;

   DefineBasicModeSettingsStep$PrintModeStep(DefineBasicModeSettingsStep step)
      {
      super(step.wizard, step);
      owner = step;

      // The combo is stored on the owner so the owner's methods can fill it and read its
      // selection.
      owner.printModeCombo = new ExpandingComboBox();

      String title = StepUtils.getString("select_mode_step_title");

      // The step title doubles as the combo's prompt text.
      owner.printModeCombo.setRenderer(new PromptComboBoxRenderer(title));

      Dimension d = owner.printModeCombo.getPreferredSize();
      d.width = 300;
      owner.printModeCombo.setPreferredSize(d);

      // Unlike the other steps, this panel gets -1 instead of a positive step number; it is
      // optional and starts hidden.
      owner.printModePanel = new StepProgressPanel(-1, title);
      owner.printModePanel.setOptional(true, null);
      owner.printModePanel.setVisible(false);

      owner.printModePanel.addTop(owner.printModeCombo);
      owner.printModePanel.addTop(Box.createHorizontalStrut(20));

      stepUI = owner.printModePanel;

      focusableComponents.add(owner.printModeCombo);
      }

   @Override
   public StepState getState()
      {
      // Optional step; always reported as completed.
      return StepState.COMPLETED;
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      // The index is read once and reused for every modeDataList lookup below.
      int index = owner.printModeCombo.getSelectedIndex();

      owner.autoFillName(owner.printModeCombo.getSelectedItemString(),true);

      // Resolutions are refreshed before the search below, so it scans the current list.
      owner.updateResolutions();
      if (owner.modeDataList == null)
         {
         //No print modes available
         return;
         }
      // Custom2 holds a dot pattern name, matched by exact name; the first match is selected, and
      // a null, empty or unmatched value leaves the pattern selection unchanged.
      String pattern = owner.modeDataList.getCustom2(index);
      if (pattern != null && !pattern.isEmpty())
         {
         for (int i=0; i<owner.patternCombo.getItemCount(); i++)
            {
            IDotPattern p = (IDotPattern)owner.patternCombo.getItemAt(i);
            if (p.getName().equals(pattern))
               {
               owner.patternCombo.setSelectedIndex(i);
               break;
               }
            }
         }
      // Custom1 is first compared with each resolution's alias and, only if nothing matches, with
      // each entry's name; if neither matches, the resolution selection stays unchanged.
      String res = owner.modeDataList.getCustom1(index);
      boolean found = false;
      if (res != null && !res.isEmpty())
         {
         for (int i=0; i<owner.resolutionCombo.getItemCount(); i++)
            {
            String resStr = ((ResData)owner.resolutionCombo.getItemAt(i)).getResolution().getAlias();
            if (resStr != null && resStr.equals(res))
               {
               owner.resolutionCombo.setSelectedIndex(i);
               found = true;
               break;
               }
            }

         // If a matching resolution is not found, compare against the resolution name
         for (int i=0; !found && i<owner.resolutionCombo.getItemCount(); i++)
            {
            String resStr = ((ResData)owner.resolutionCombo.getItemAt(i)).getName();
            if (resStr.equals(res))
               {
               owner.resolutionCombo.setSelectedIndex(i);
               break;
               }
            }
         }

      String newModeId = owner.modeDataList.getId(index);
      // Applies only when the entry has an id, something is selected, and the index differs from
      // the last one processed.
      if ( (newModeId != null) && (index >= 0) && (owner.lastPrintModeProcessed != index) )
         {
         // Validation is suppressed while saving and applying options, then restored below.
         owner.skipValidation = true;

         // The current cursor is kept so it can be restored after the wait cursor.
         Cursor cursor = this.stepUI.getCursor();
         stepUI.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         // Options are applied only when nothing needs saving or the save succeeds; the index is
         // still recorded below even if the save fails.
         if (!owner.needsSaving() || owner.saveChanges())
            {
            SPPrinter.autoModeOptions(MediaManagerApp.getActivePrinter().getName(),
               owner.media.getNameWithMediaGroup(), owner.mode.getName(), newModeId);
            // Reloads the mode's printer settings after the printer has changed them.
            owner.mode.getRepository().updatePrinterSettings(owner.mode);
            }

         owner.skipValidation = false;

         //Set to prevent duplicate processing of same mode data selection.
         owner.lastPrintModeProcessed = index;

         // Check to see if this is a vardot dotpattern.
         owner.checkSPDefaultVardot();

         stepUI.setCursor(cursor);
         }
      }
   }

package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComboBox;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.IDotPattern;
import onyx.printer.InkConfig;
import onyx.printer.VarDotFile;

/**
 * Step for choosing a variable dot file. It hides itself when the selected pattern is OEM or when
 * there is at most one usable file.
 */
class DefineBasicModeSettingsStep$VardotUsageStep extends BasicStep
   {
   /**
    * Stores the position this step had in steps when it was hidden, so showing it again puts it
    * back in the same place.
    */
   private int stepIndex = -1;
   private boolean drawInTree = false;
   private StepProgressPanel stepPanel;
   final DefineBasicModeSettingsStep owner;

   DefineBasicModeSettingsStep$VardotUsageStep(DefineBasicModeSettingsStep step)
      {
      super(step.wizard, step);
      owner = step;

      owner.varDotCombo = new GenericComboBox();
      owner.varDotCombo.setOpaque(false);

      stepPanel = new StepProgressPanel(4, StepUtils.getString("vardot_usage_colon"));

      stepPanel.addTop(owner.varDotCombo);

      stepUI = stepPanel;

      // Set the selected index to a variable dot file based on the selected
      // dot pattern and media/mode setting.
      populateVarDotCombo();

      focusableComponents.add(owner.varDotCombo);

      setEnabled(false);
      }

   @Override
   public String getName()
      {
      return StepUtils.getString("vardot_usage");
      }

   @Override
   public StepState getState()
      {
      return StepState.COMPLETED;
      }

   /**
    * A request to show has no effect while the step is disabled. Options step numbering moves
    * between 5 and 4 depending on whether this step is visible.
    */
   public void show(boolean show)
      {
      show = show & enabled;
      stepPanel.setVisible(show);
      if (owner.printerModeOptionsStep != null)
         {
         owner.printerModeOptionsStep.stepPanel.setStepNumber(show ? 5 : 4);
         }
      owner.stepUI.validate();
      owner.stepUI.repaint();

      drawInTree(show);
      if (!show)
         {
         // Only the index is recorded here; this code does not remove the step from steps.
         stepIndex = steps.indexOf(this);
         }
      else if (stepIndex >= 0)
         {
         // The step is inserted again at its recorded index, which can add a duplicate entry if it
         // is already in steps.
         steps.add(stepIndex, this);
         }
      }

   @Override
   public void drawInTree(boolean draw)
      {
      this.drawInTree = draw;
      }

   @Override
   public boolean isDrawnInTree()
      {
      return this.drawInTree;
      }

   // Rebuilds the vardot list and enables/disables the vardot combo box.  If the
   // selected dot pattern is an OEM pattern, the vardot file is ignored.
   public void populateVarDotCombo()
      {
      boolean hidden                = false; // Whether or not to hide vardot stuff.
      IDotPattern selectedDotPattern   = null;  // Currently selected dot pattern.
      JComboBox tempCombo                               // Temp list of vardot files
                     = new JComboBox();                 // when the dot patterns aren't OEM.

      // Remove all the VarDot combo box items.
      owner.varDotCombo.removeAllItems();

      // Determines if the chosen selected definition is OEM.
      boolean oemData = false;
      if (owner.patternCombo != null)
         {
         // Gets the currently selected dot pattern.
         selectedDotPattern = (IDotPattern)owner.patternCombo.getSelectedItem();

         if (selectedDotPattern != null)
            {
            if (selectedDotPattern instanceof OEMDotPattern)
               oemData = true;
            }
         }

      // Enables the vardot combo box.
      setEnabled(true);

      // Get the list of var dot files.
      List<VarDotFile> allVarDotFiles = MediaManagerApp.getInstance().getVardotFiles();

      // With one or no vardot files there is nothing to choose, so the step is hidden.
      if (oemData || allVarDotFiles.size() <= 1)
         {
         // OEM data, hide the vardot combo.
         // OR only one vardot file in the list...hide the vardot files combo.
         setEnabled(false);
         show(false);
         hidden = true;
         }
      else
         {
         // Find out which varDot Files can be used with this media.
         if (owner.media != null)
            {
            // Populates the vardot list with vardot files compatible with the current media.
            InkConfig mediaInkConfig = owner.media.getInkConfig();

            // Populates the tempCombo with all compatible vardot files.
            for (VarDotFile vdf : allVarDotFiles)
               {
               if ( vdf.isCompatible(mediaInkConfig) )
                  {
                  owner.varDotCombo.addItem(vdf);
                  tempCombo.addItem(vdf);
                  }
               }

            // If the count is 1 (or less) hide stuff
            if (owner.varDotCombo.getItemCount() <= 1)
               {
               setEnabled(false);
               show(false);
               hidden = true;
               }
            }

         // Set the defaultVarDotFileId; with no media the combo is empty and has nothing to select
         if (owner.mode != null && owner.varDotCombo.getItemCount() > 0)
            {
            // If the mode's vardot file is not in the compatible list, the first entry is
            // selected.
            int index = 0;
            String defaultId = owner.mode.getCustomVardotFile();

            // Select the current default var dot file
            int cnt = owner.varDotCombo.getItemCount();
            for (int i=0; i<cnt; i++)
               {
               VarDotFile vdf = (VarDotFile)owner.varDotCombo.getItemAt(i);
               if( vdf.getName().equals(defaultId))
                  {
                  index = i;
                  break;
                  }
               }

            // Set the combo box to the default item
            owner.varDotCombo.setSelectedIndex(index);
            }
         }

      // The width comes from tempCombo, which holds the same compatible files as the real combo,
      // with the width forced to 300.
      Dimension dimension = tempCombo.getPreferredSize();
      dimension.width = 300;
      owner.varDotCombo.setPreferredSize(dimension);

      // The step is shown at the end only if neither hiding condition above applied.
      if(!hidden)
         {
         // Show the vardot step.
         this.show(true);
         }
      }
   }

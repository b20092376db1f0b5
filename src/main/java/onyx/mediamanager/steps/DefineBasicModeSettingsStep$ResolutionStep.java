/*
 * Builds the resolution step. When a printer is active, it fills the owner's resolution combo and
 * appends the mode's own resolution if the printer list lacks it. It also adds a hidden
 * ink-restriction message, a hidden legacy-restrictions checkbox and a setup button that opens the
 * printer capabilities dialog on its resolutions tab. After that dialog it rebuilds resolutions,
 * patterns, combos, warning and test image. A new selection refreshes this step's and the owner's
 * state and rechecks the resolution against the dot pattern.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.MessagePanel;
import onyx.mediamanager.controls.PrinterCapabilitiesDialog;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ResData;

class DefineBasicModeSettingsStep$ResolutionStep extends BasicStep implements ActionListener
   {
   final DefineBasicModeSettingsStep owner;

   DefineBasicModeSettingsStep$ResolutionStep(DefineBasicModeSettingsStep step)
      {
      super(step.wizard, step);
      owner = step;

      owner.resolutionCombo = new GenericComboBox();
      owner.resolutionCombo.setOpaque(false);

      // With no mode, res is null; equals then matches nothing, and nothing is appended either.
      Resolution res = owner.mode == null ? null : owner.mode.getResolution();
      boolean contains = false;
      // With no active printer the combo stays empty, and the mode's resolution is not added.
      if (MediaManagerApp.getActivePrinter() != null)
         {
         owner.updateResolutions();
         int count = owner.resolutionCombo.getItemCount();
         for (int i=0; i<count; i++)
            {
            ResData data = (ResData)owner.resolutionCombo.getItemAt(i);
            if (data.getResolution().equals(res))
               {
               contains = true;
               break;
               }
            }

         // If the mode uses a resolution the printer doesn't list, it is appended at the end, so
         // the current setting remains selectable.
         if (res != null && !contains)
            {
            owner.resolutionCombo.addItem(new ResData(res));
            }
         }

      // The listener is attached only after the initial fill, so the adds above never run this
      // step's handler.
      owner.resolutionCombo.addActionListener(this);

      // The message and checkbox start hidden, each with 24 pixels of empty space on the right.
      owner.inkRestrictionLabel = new MessagePanel(DefineBasicModeSettingsStep.getString("no_new_ink_restrictions_resolution"), 1);
      owner.inkRestrictionLabel.setVisible(false);
      owner.inkRestrictionLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,24));

      owner.useLegacyInkRestrictions = new JCheckBox(DefineBasicModeSettingsStep.getString("use_legacy_ink_restrictions"));
      owner.useLegacyInkRestrictions.setVisible(false);
      owner.useLegacyInkRestrictions.setOpaque(false);
      owner.useLegacyInkRestrictions.setBorder(BorderFactory.createEmptyBorder(0,0,0,24));

      // The icons are loaded relative to this class.
      final JButton button = new JButton(ImageUtil.createImageIcon(this.getClass(),"images/setup.png"));
      button.setPressedIcon(ImageUtil.createImageIcon(this.getClass(),"images/setupPressed.png"));
      button.setContentAreaFilled(false);
      button.setBorderPainted(false);
      button.setFocusPainted(false);
      button.setBorder( BorderFactory.createEmptyBorder());
      button.setToolTipText(StepUtils.getString("configure_resolutions"));
      button.addActionListener(new ActionListener()
         {
         @Override
         public void actionPerformed(ActionEvent ev)
            {
            new PrinterCapabilitiesDialog(button, MediaManagerApp.getActivePrinter(), ConfigurePrinterCapabilitiesPanel.TAB.RESOLUTIONS).setVisible(true);
            // Both combo listeners are detached during the rebuild, so repopulating the combos
            // does not fire the step handlers halfway through; they are re-added once everything
            // has been refreshed.
            owner.resolutionCombo.removeActionListener(owner.resolutionStep);
            owner.patternCombo.removeActionListener(owner.dotPatternStep);
            owner.updateResolutions();
            owner.dotPatternStep.updatePatterns();
            owner.updateCombos();
            owner.updateInkRestrictionsWarning();
            owner.updateTestImage();
            owner.resolutionCombo.addActionListener(owner.resolutionStep);
            owner.patternCombo.addActionListener(owner.dotPatternStep);
            }
         });

      // Make the UI a little wider so that long resolution names will fit in the combo box.
      Dimension dimension = owner.resolutionCombo.getPreferredSize();
      // The same fixed width of 300 is used as for the other step combos.
      dimension.width = 300;
      owner.resolutionCombo.setPreferredSize(dimension);

      // Numbered as step 2.
      StepProgressPanel panel = new StepProgressPanel(2, StepUtils.getString("resolution_select"));
      panel.addTop(owner.resolutionCombo);
      panel.addTop(button);
      // The checkbox and the ink message share the panel's "NorthRight" region.
      panel.add(owner.useLegacyInkRestrictions,"NorthRight");
      panel.add(owner.inkRestrictionLabel, "NorthRight");

      stepUI = panel;

      focusableComponents.add(owner.resolutionCombo);
      focusableComponents.add(button);
      }

   @Override
   public String getName()
      {
      return StepUtils.getString("resolution");
      }

   @Override
   public StepState getState()
      {
      // Incomplete only when nothing is selected, for example when no printer is active and the
      // mode has no resolution.
      if (owner.resolutionCombo.getSelectedItem() == null)
         {
         return StepState.INCOMPLETE;
         }
      return StepState.COMPLETED;
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      // This step's state is refreshed first, then the owner's overall state, and then the pattern
      // step checks the new resolution against the chosen dot pattern.
      setState(getState());
      owner.setState(owner.getState());
      owner.dotPatternStep.validateResDotPattern();
      }
   }

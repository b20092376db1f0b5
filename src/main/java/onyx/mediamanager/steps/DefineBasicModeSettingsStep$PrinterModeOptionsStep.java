/*
 * Builds the step whose button opens the printer's mode settings for the current media and mode. A
 * click disables the button, marks the step busy and sets the owner's skipValidation. A
 * SwingWorker then saves pending changes if needed, opens the settings, reloads the printer
 * settings and rechecks the default vardot. When the worker ends, done() clears the flag,
 * re-enables the button and shows any exception thrown by the background work. The step is always
 * reported as completed.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.SwingWorker;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

class DefineBasicModeSettingsStep$PrinterModeOptionsStep extends BasicStep
   {
   JButton optionsButton;
   /**
    * The vardot step reaches this panel to renumber it.
    */
   StepProgressPanel stepPanel;
   final DefineBasicModeSettingsStep owner;

   DefineBasicModeSettingsStep$PrinterModeOptionsStep(DefineBasicModeSettingsStep step)
      {
      super(step.wizard, step);
      owner = step;
      stepUI = new TransPanel(new StackedBorderLayout(5,3));
      stepUI.setBorder(null);

      // Numbered 5; the vardot step switches it to 4 while the vardot step is hidden.
      stepPanel = new StepProgressPanel(5, DefineBasicModeSettingsStep.getString("mode_options_description"));

      optionsButton = new JButton(DefineBasicModeSettingsStep.getString("mode_options"));
      optionsButton.setOpaque(false);

      focusableComponents.add(optionsButton);

      optionsButton.addActionListener(new ActionListener()
         {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // The button stays disabled while the worker runs, so a second click cannot start a
            // second worker.
            optionsButton.setEnabled(false);
            setBusy(true);
            // skipValidation is set here and cleared in done(), both on the event thread.
            owner.skipValidation = true;
            new SwingWorker<Boolean, Object>()
            {
            @Override
            public Boolean doInBackground()
               {
                  // If saving is needed and fails, nothing is opened, but the worker still
                  // finishes normally.
                  if (!owner.needsSaving() || owner.saveChanges())
                  {
                     owner.openModeSettings(MediaManagerApp.getActivePrinter(),
                        owner.media,
                        owner.mode);
                     owner.mode.getRepository().updatePrinterSettings(owner.mode);
                     owner.checkSPDefaultVardot();
                     }

               // The result itself is unused; get() below is called only to surface exceptions.
               return true;
               }

            @Override
            protected void done()
            {
            // done() runs on the event thread, so the flag is cleared and the button re-enabled
            // there.
            owner.skipValidation = false;
            setBusy(false);
               optionsButton.setEnabled(true);
               // get() rethrows a background failure wrapped in another exception, which is why
               // the message shows its cause.
               try
                  {
                  get();
                  }
               catch (Exception ex)
                  {
                  new MessageDialog(owner.getUI(), String.valueOf(ex.getCause()), "", MessageDialog.ERROR_MESSAGE).setVisible(true);
                  }
               }
            }.execute();
         }
         });

      // Starts disabled; enableComponents(true) turns it on.
      optionsButton.setEnabled(false);

      stepPanel.addTop(optionsButton);
      stepPanel.addTop(Box.createHorizontalStrut(18));
      stepUI = stepPanel;
      }

   @Override
   public String getHeadline()
      {
      // The headline and name both come from StepDefinition.MODE_SETTINGS_STEP instead of resource
      // strings.
      return StepDefinition.MODE_SETTINGS_STEP.getDescription();
      }

   @Override
   public String getName()
      {
      return StepDefinition.MODE_SETTINGS_STEP.getName();
      }

   @Override
   public StepState getState()
      {
      return StepState.COMPLETED;
      }

   @Override
   public void enableComponents(boolean enabled)
      {
      optionsButton.setEnabled(enabled);
      }
   }

package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.SwingWorker;

import onyx.core.printer.SPPrinter;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.StepState;

/**
 * The PrinterMediaOptionsStep class gives access to the printer's media options in the
 * media manager wizard.
 */
class BasicSettingsStep$PrinterMediaOptionsStep extends BasicStep
{
   /**
    * Stays true unless the printer reports no media options; the click handler re-enables the
    * button only when this is true.
    */
   JButton optionsButton;
   boolean hasOptions = true;
   final BasicSettingsStep settings;
   
   /**
    * Constructor for the PrinterMediaOptionsStep.
    */
   BasicSettingsStep$PrinterMediaOptionsStep(BasicSettingsStep settingsStep)
   {
      super(settingsStep.wizard, settingsStep);
      settings = settingsStep;
      
      StepProgressPanel panel =
         new StepProgressPanel(3,
                               BasicSettingsStep.getString("media_options_description")); // $NON-NLS-1$
      optionsButton = new JButton(BasicSettingsStep.getString("media_options")); // $NON-NLS-1$
      try {
         // If the native query fails, the step assumes options exist so the button stays enabled
         // and the user can still try the dialog.
         hasOptions = SPPrinter.hasMediaOptions(MediaManagerApp.getActivePrinter().getName());
      }
      catch(NativeException nex) {
         hasOptions = true;
      }
      optionsButton.setEnabled(hasOptions);
      optionsButton.setOpaque(false);
      focusableComponents.add(optionsButton);
      optionsButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Disabling the button while the dialog is open stops a second dialog from being
            // started by another click.
            if (hasOptions) {
               optionsButton.setEnabled(false);
            }

            new SwingWorker<Object, Object>() 
            {
               @Override
               public Object doInBackground() {
                  // Runs off the event dispatch thread so the wizard stays responsive while the
                  // printer's dialog is open; done() restores the button on the event thread.
                  MediaManagerApp.getActivePrinter().displayMediaOptionsDialog();
                  return null;
               }
               @Override
               public void done() {
                  if (hasOptions) {
                     optionsButton.setEnabled(true);
                  }
               }
            }.execute();
         }
      });
      panel.addTop(optionsButton);
      panel.addTop(Box.createHorizontalStrut(20));
      stepUI = panel;
   }

   @Override
   public String getHeadline()
   {
      return BasicSettingsStep.getString("media_options"); // $NON-NLS-1$
   }

   @Override
   public String getName()
   {
      return BasicSettingsStep.getString("media_options"); // $NON-NLS-1$
   }
   
   /**
    * This step always reports COMPLETED, whatever the user chooses.
    */
   public StepState getState()
   {
      return StepState.COMPLETED;
   }

   
}

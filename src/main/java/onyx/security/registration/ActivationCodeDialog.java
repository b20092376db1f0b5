/*
 * Collects an activation code in a modal dialog and passes it to the HASP SRM provider for
 * activation. The Accept button stays disabled until the field holds text that is not just spaces.
 * accept() then starts a background progress task that loads the provider when needed, activates,
 * unloads it again and records success in a shared flag. The task's done() step reads that flag to
 * choose the result message and then disposes the dialog. When built with shutdownOnClose,
 * cancelling or closing the window ends the process.
 */
package onyx.security.registration;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.framework.controls.HyperlinkPane;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.IndeterminateProgressDisplay;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.security.provider.haspsrm.HaspSrmProvider;

/**
 * Dialog for entry of an activation code.
 */
public class ActivationCodeDialog extends BasicDialog
   implements BasicDialog.DialogListener
{
   /**
    * Package-visible so the key listener and accept() read the same field; its trimmed text is the
    * code sent for activation.
    */
   JTextField activationField;
   private boolean shutdownOnClose;
   /**
    * Written by the background step and read in done(); accept() resets it to false before each
    * attempt so an earlier success cannot carry over.
    */
   boolean unlockResult;

   public ActivationCodeDialog(Component parent)
   {
      this(parent, false);
   }

   public ActivationCodeDialog(Component parent, boolean shutdownOnClose)
   {
      super(parent, true);

      this.shutdownOnClose = shutdownOnClose;

      setTitle(getString("product_activation"));
      setAcceptVisible(true);
      setCancelVisible(true);
      setDefaultButton(0);
      // Starts disabled because the field is empty; the key listener below turns it on once the
      // trimmed text is non-empty.
      enableAcceptButton(false);

      // Accept and Cancel do not close the dialog by themselves: accept() keeps it open on empty
      // input and closes it only in done(), and cancel() disposes it explicitly.
      setDisposeOnAction(false);

      JPanel instructionPanel = new TransPanel(new StackedBorderLayout(0, 20));
      instructionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      instructionPanel.add(new JLabel(getString("enter_activation")), "NorthCenter");

      activationField = new JTextField(20);
      activationField.addKeyListener(new KeyAdapter()
      {
         public void keyReleased(KeyEvent event)
         {
            super.keyReleased(event);

            // Re-evaluated on every key release, so typing only spaces keeps Accept disabled; for
            // example "   " trims to length 0.
            enableAcceptButton(activationField.getText().trim().length() > 0);
         }
      });
      instructionPanel.add(activationField, "NorthCenter");

      instructionPanel.add(new JLabel(getString("request_click")), "NorthCenter");

      try
      {
         HyperlinkPane linkPane = new HyperlinkPane("http://activate.product.example", null);
         instructionPanel.add(linkPane, "NorthCenter");
      }
      catch (IOException e)
      {
         // The link is optional; the dialog works without it.
      }

      setView(instructionPanel);
      setListener(this);

      // Only with shutdownOnClose does closing the window call System.exit(0).
      if (shutdownOnClose)
      {
         setWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               System.exit(0);
            }
         });
      }

      setPosition(WindowPosition.CENTER);
      setWindowPosition();
   }

   /**
    * Delegates localized text lookup to RegistrationApp.getString.
    */
   static String getString(String key)
   {
      return RegistrationApp.getString(key);
   }

   /**
    * The user clicked the Accept button.
    */
   public void accept()
   {
      // Validate activation code.
      String code = activationField.getText().trim();
      // Keeps a blank code from reaching the provider: an error is shown and the dialog stays open
      // for another try.
      if (code.isEmpty())
      {
         MessageDialog dlg = new MessageDialog(
            dialog.getRootPane(), getString("activation_missing"), null,
            JOptionPane.ERROR_MESSAGE, true, true);
         dlg.showDialog(true);
         return;
      }
      else
      {
         // Save the original cursor and set the wait cursor.
         final Cursor cursor = getCursor();
         // The original cursor is captured as final so done() can restore it after the background
         // work.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         unlockResult = false;

         new IndeterminateProgressDisplay(parent, getString("processing"))
         {
            protected Boolean doInBackground()
            {
               // If the HASP is not loaded, load it.
               boolean unload = HaspSrmProvider.load();

               // Runs off the event thread, so the field is not read here; the trimmed code
               // captured in accept() is passed instead.
               LicenseError err = ((HaspSrmProvider)HaspSrmProvider.getInstance()).activateLicense(code);

               // Unload HASP key if it was not loaded before.
               if (unload)
                  HaspSrmProvider.unload();

               // Only LICENSE_ERR_SUCCESS counts; any other error leaves unlockResult false and
               // leads to the error message.
               if (err == LicenseError.LICENSE_ERR_SUCCESS)
                  unlockResult = true;

               // The returned value is always TRUE and does not select the message; done() reads
               // unlockResult instead.
               return Boolean.TRUE;
            }

            protected void done()
            {
               super.done();
               // Restores the cursor saved before the task started, on both the success and the
               // failure path.
               ActivationCodeDialog.this.setCursor(cursor);

               // Show result dialog.
               if (unlockResult)
               {
                  MessageDialog dlg = new MessageDialog(
                     ActivationCodeDialog.this.dialog.getRootPane(), getString("register_success_restart"), null,
                     JOptionPane.INFORMATION_MESSAGE, true, true);
                  dlg.showDialog(true);
               }
               else
               {
                  MessageDialog dlg = new MessageDialog(
                     ActivationCodeDialog.this.dialog.getRootPane(), getString("activation_error"), null,
                     JOptionPane.ERROR_MESSAGE, true, true);
                  dlg.showDialog(true);
               }

               // Close dialog.
               ActivationCodeDialog.this.dispose();
            }
         };
      }

      if (shutdownOnClose)
         System.exit(0);
   }

   /**
    * The user clicked the Cancel button.
    */
   public void cancel()
   {
      // Disposes before the possible exit, so the dialog is gone even when shutdownOnClose is
      // false.
      dispose();

      if (shutdownOnClose)
         System.exit(0);
   }

   /**
    * The user clicked the Help button.
    */
   public void help()
   {
   }
}

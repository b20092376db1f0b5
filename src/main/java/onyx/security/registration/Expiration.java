/*
 * Decides, for a trial license, whether to warn about the time left or to block with an expired
 * notice. showWarning reads the trial flag from the HASP provider and the license expiration from
 * the security manager's current provider, turning the difference into seconds. The expired notice
 * offers Activate, which only disposes it, and Cancel or the close box, which end the process.
 */
package onyx.security.registration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TextLabel;
import onyx.framework.controls.TransPanel;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.haspsrm.HaspSrmProvider;

/**
 * Shows expiration warnings and dialogs.
 */
public abstract class Expiration
{
   public static void showWarning(FeatureDefinition defn)
   {
      IProvider provider = OnyxSecurityManager.getProvider();
      HaspSrmProvider haspSrmProvider = (HaspSrmProvider)HaspSrmProvider.getInstance();

      // A missing HASP instance or a non-trial license gets no dialog at all.
      if (haspSrmProvider != null && haspSrmProvider.isTrial())
      {
         // Get the expiration date (seconds since 1/1/70) and the time remaining until then.
         int remaining = (int)(provider.getLicenseExpirationDate() - System.currentTimeMillis() / 1000d);

         // The expiration is in seconds since the epoch, so the current milliseconds are divided
         // by 1000; for example an expiration of 1,000,500 at a current time of 1,000,000,000 ms
         // leaves 500 seconds, while zero or less means already expired.
         if (remaining <= 0)
         {
            ExpiredDialog expiredDlg = new Expiration.ExpiredDialog();
            expiredDlg.showDialog(true);
         }
         else
         {
            // Show the warning dialog.
            WarningDialog dlg = new WarningDialog(remaining);
            dlg.showDialog(true);
         }
      }
   }

   /**
    * Shows the expired notice directly, with no trial or date check.
    */
   public static void showExpiredDialog()
   {
      ExpiredDialog expiredDlg = new ExpiredDialog();
      expiredDlg.showDialog(true);
   }

   static String getString(String key)
   {
      return RegistrationApp.getString(key);
   }

   /**
    * Shows the remaining seconds through the demo_remaining_fmt pattern; it has only an Accept
    * button and sets no listener.
    */
   static class WarningDialog extends BasicDialog
   {
      WarningDialog(int remaining)
      {
         setTitle(getString("demo"));

         JPanel instructionPanel = new TransPanel();
         instructionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

         instructionPanel.add(new JLabel(String.format(getString(
            "demo_remaining_fmt"), remaining)));

         setAcceptVisible(true);
         setDefaultButton(0);
         setView(instructionPanel);
      }
   }

   static class ExpiredDialog extends BasicDialog
      implements DialogListener
   {
      ExpiredDialog()
      {
         // Created with a null parent, so it does not depend on any open window.
         super(null, true);

         setTitle(getString("demo_expired"));
         setAcceptText(getString("activate"));
         setAcceptVisible(true);
         setCancelVisible(true);
         setDefaultButton(0);

         JPanel instructionPanel = new TransPanel();
         instructionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

         TextLabel msgLabel = new TextLabel(getString("expired_text"), 5, 40);
         instructionPanel.add(msgLabel);

         setView(instructionPanel);
         setListener(this);

         // Closing the window goes through cancel(), so it ends the process just as Cancel does.
         setWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               cancel();
            }
         });

         setPosition(WindowPosition.CENTER);
         setWindowPosition();
      }

      /**
       * The user clicked the Accept button.
       */
      public void accept()
      {
         // Activate only disposes this notice and performs no activation itself.
         dispose();
      }

      /**
       * The user clicked the Cancel button.
       */
      public void cancel()
      {
         // Declining ends the whole application with status 0.
         System.exit(0);
      }

      /**
       * The user clicked the Help button.
       */
      public void help()
      {
      }
   }
}

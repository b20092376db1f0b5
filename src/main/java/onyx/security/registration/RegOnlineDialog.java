package onyx.security.registration;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JOptionPane;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.utils.StringUtils;
import onyx.jnit.NativeException;

/**
 * Online registration dialog. Invokes an offline dialog when it can't connect to the Online
 * Registration server.
 */
public class RegOnlineDialog extends UserInfoDialog
{
   private boolean isRegistered;

   /**
    * Constructor.
    *
    * @param parent         The parent component.
    * @param isRegistered   flag indicating whether or not this is an update (if already registered).
    */
   public RegOnlineDialog(Component parent, boolean isRegistered)
   {
      super(parent);

      this.isRegistered = isRegistered;

      setTitle(getString("registrationAppName"));

      String instruction = null;

        if(isRegistered)
            instruction = StringUtils.parseLineBreaks(getString("registered_instruction"));
        else
            instruction = getString("instruction");

      uiPanel = new UserInfoDialog$UserInfoDialogUI(this, this, instruction, true);
      setView(uiPanel);
      pack();

      // Runs from the constructor, so a failure here opens the offline dialog before this dialog
      // is shown.
      getUserInfo();
   }

   public void getUserInfo()
   {
      try
      {
         retrieveUserInfo(userInfo);
         uiPanel.loadData(userInfo);
      }
      catch (NativeException e)
      {
         // Registration failed.
         // Get the error message.
         String msg = e.getMessage();
         // Assumes the native message begins with a numeric code followed by a space; a message
         // without one makes parseInt throw.
         msg = msg.split(" ")[0];

         int errorCode = Integer.parseInt(msg);

         // Load Offline user info dialog.
         RegOfflineDialog offlineRegDlg = new RegOfflineDialog( (Component)
                 parent, userInfo.serialNumber, errorCode);
         offlineRegDlg.showDialog(true);
         // Marks online registration as unavailable for the code that checks isOnlineOK.
         isOnlineOK = false;
      }
      catch (UnsatisfiedLinkError e)
      {
         String msg = getString("no_native_lib") + '\n' + "OnxHttpDll";

         new MessageDialog(msg, "", JOptionPane.ERROR_MESSAGE).showDialog(true);
         isOnlineOK = false;
      }
   }

   /**
    * The user clicked the accept button.
    */
   public void accept()
   {
      // Set wait cursor.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Blocks the event thread while the request is sent, so the wait cursor may not repaint.
      boolean ret = submit();

      // Remove wait cursor.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      // On failure the dialog stays open; submit has already shown the reason.
      if (ret)
      {
         // Done.
         String msg;
         if (isRegistered)
            msg = StringUtils.parseLineBreaks(getString("update_sent"));
         else
            msg = StringUtils.parseLineBreaks(getString("request_sent"));

         new MessageDialog(msg, "", JOptionPane.INFORMATION_MESSAGE).showDialog(true);
         dispose();
      }
   }

   public boolean submit()
   {
      // Verify the user information.
      if (!verifyInfo())
      {
         String msg = StringUtils.parseLineBreaks(getString("please_correct"));
         new MessageDialog(msg, "", JOptionPane.WARNING_MESSAGE).showDialog(true);
         return false;
      }

      // Send user information and request to online registration server. Show results.
      uiPanel.showStatus(getString("connecting"));

      // Copies the edited fields into userInfo before sending.
      uiPanel.updateData(userInfo);

      try
      {
         sendRequestRegister(userInfo, isRegistered);
      }
      catch (Exception e)
      {
         String msg = e.getMessage();
         // Expects the message to start with a numeric code followed by a space; otherwise the
         // message is shown as it is.
         String code = (msg == null) ? "" : msg.split(" ")[0];

         if (code.matches("-?\\d{1,9}"))
            msg = String.format(getString("reg_error_fmt"), Integer.parseInt(code));
         else if (msg == null)
            msg = e.toString();
         new MessageDialog(msg, "", JOptionPane.ERROR_MESSAGE).showDialog(true);

         return false;
      }
      finally
      {
         // Remove status message.
         uiPanel.showStatus(null);
      }

      return true;
   }
}

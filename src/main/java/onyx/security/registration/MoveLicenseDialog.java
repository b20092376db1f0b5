package onyx.security.registration;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.controls.TextLabel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Dialog showing a warning about moving a license.
 */
public class MoveLicenseDialog extends BasicDialog
   implements DialogListener
{
   /**
    * Constructor.
    *
    * @param parent   The parent component to this dialog.
    */
   public MoveLicenseDialog(Component parent)
   {
      // A modal dialog; the caller blocks until it closes.
      super(parent, true);

      setAcceptVisible(true);
      setDefaultButton(0);
      setCancelVisible(true);
      setTitle(RegistrationApp.getString("manage_license"));

      // Add an empty border around the components.
      JPanel centerPanel = new TransPanel(new StackedBorderLayout());
      centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // The warning is laid out as a text label four rows by forty columns.
      centerPanel.add(new TextLabel(RegistrationApp.getString("move_warning"),
         4, 40), "NorthCenter");

      setView(centerPanel);
      setListener(this);
   }

   /**
    * The user clicked the Accept button.
    */
   public void accept()
   {
      // Accept and Cancel both just close the dialog; the caller cannot tell which one was
      // clicked.
      dispose();
   }

   /**
    * The user clicked the Cancel button.
    */
   public void cancel()
   {
      dispose();
   }

   /**
    * The user clicked the Help button.
    */
   public void help()
   {
   }
}

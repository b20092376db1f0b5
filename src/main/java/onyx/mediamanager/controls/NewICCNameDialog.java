/*
 * Asks for a new ICC options name, with OK enabled only while the name field has text. On accept
 * it refuses a name whose .xml file already exists in the ICC options folder, compared without
 * regard to case: it shows an error and selects the text so it can be typed over. Otherwise it
 * records the OK press and closes. Callers read okPressed and getICCName once the dialog has
 * closed.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.utils.ICCOptions;

/**
 * Dialog box to get a new IccOptions name
 */
@LanguageResourceKey("mediamanager/controls")
public class NewICCNameDialog extends BasicDialog implements DocumentListener, DialogListener 
{
   private boolean okPressed = false;
   private FileNameTextField nameField;
   
   public NewICCNameDialog(Component parent) 
   {
      super(parent, true);
      this.setTitle(getString("icc_options_name"));

      setIconsOnButtons(false);

      // Add ok and cancel button
      setAcceptVisible(true);
      // Starts disabled because the field starts empty; validateName turns it on once there is
      // text.
      this.enableAcceptButton(false);
      setCancelVisible(true);
      setDefaultButton(0);
      // Closing is left to accept and cancel, so a duplicate name can keep the dialog open.
      setDisposeOnAction(false);
      setListener(this);
      setResizable(false);

      // The name field and its label
      nameField = new FileNameTextField(25, 0);  
      nameField.getDocument().addDocumentListener(this);
         
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));  
      panel.setLayout(new StackedBorderLayout(3, 3));

      panel.add(new JLabel(getString("icc_name_instructions")), "North");         
      panel.add(nameField, "North");
      
      setView(panel);
   }

   public static String getString(String key)
   {
      // Text is looked up under OnyxICCOptionsDlg's resources, not this class's.
      return ResourceProvider.Factory.getInstance().getString(OnyxICCOptionsDlg.class, key);
   }   

   public String getICCName()
   {
      return nameField.getText();
   }   

   public boolean okPressed()
   {
      return okPressed;
   }   
   
   public void accept() 
   {
      // Check to see if name is a duplicate file name
      String iccName = nameField.getText() + ".xml";

      File iccDir = new File(ICCOptions.path);

      // If the folder does not exist, or listFiles returns null, no duplicate check is made and
      // the name is accepted.
      if (iccDir.exists())
      {
         // Example: typing Photo matches an existing photo.xml, since the comparison ignores case.
         File[] files = iccDir.listFiles();

         if (files != null)
         {
            for (int i = 0; i < files.length; i++)
            {
               // If we have a match, tell the user and don't let it proceed
               if (iccName.compareToIgnoreCase(files[i].getName()) == 0)
               {
                  MessageDialog dlg = new MessageDialog(getDialog(), getString("icc_name_duplicate"), "", MessageDialog.ERROR_MESSAGE);
                  dlg.setVisible(true);

                  // Select file name so that the user can immediately retype it
                  nameField.setSelectionStart(0);
                  nameField.setSelectionEnd((nameField.getText()).length());
                  nameField.requestFocus();
                  return;
               }
            }
         }
      }

      // Set only here, so okPressed stays false when the dialog is cancelled.
      okPressed = true;
      this.dispose();
   }

   public void cancel() 
   {
      this.dispose();
   }

   public void help() 
   {
      
   }   

   public void validateName()
   {
      // Only emptiness is checked here; duplicates are caught later in accept.
      this.enableAcceptButton((nameField.getText()).length() > 0);
   }
   
   public void changedUpdate(DocumentEvent e)
   {
      validateName();
   }
   
   public void insertUpdate(DocumentEvent e)
   {
      validateName();
   }
   
   public void removeUpdate(DocumentEvent e)
   {
      validateName();
   }   
}

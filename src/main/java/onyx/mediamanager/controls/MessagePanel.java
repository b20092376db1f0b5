/*
 * Shows a message as an HTML label next to the look-and-feel option-pane icon that matches the
 * message type given by the constants below.
 */
package onyx.mediamanager.controls;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A label showing a message with an option pane icon
 *
 */
public class MessagePanel extends JLabel
{
   private static final long serialVersionUID = -509878349554416319L;
   public static final int INFORMATION_MESSAGE = 1;
   public static final int WARNING_MESSAGE = 2;
   /**
    * Zero selects the error icon in setType.
    */
   public static final int ERROR_MESSAGE = 0;

   /**
    * @param text
    * @param type
    */
   public MessagePanel(String text, int type)
   {
      super();
      setText(text);
      setType(type);
   }
   
   
   @Override
   public void setText(String text)
   {
      super.setText("<html>"+text+"<html>");
   }
   
   /**
    * @param value
    */
   public void setType(int value)
   {
      // Values follow the constants above: 0 error, 1 information, 2 warning; any other value
      // leaves the current icon unchanged.
      switch (value)
      {
         case 0:
            setIcon(UIManager.getIcon("OptionPane.errorIcon"));
            break;
         case 1:
            setIcon(UIManager.getIcon("OptionPane.informationIcon"));
            break;
         case 2:
            setIcon(UIManager.getIcon("OptionPane.warningIcon"));
            break;
      }
   }
}

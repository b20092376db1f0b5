package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;

/**
 * This class is used to display a dialog box.
 * Three message text types can be displayed in this dialog box:
 * error, warning and information.  These help to dynamically set the
 * icon used in the dialog box.  This dialog doesn't imitate the Swing
 * JOptionPane but simply adds a new message dialog to the framework.
 *
 */
public class MessageDialog extends BasicDialog implements DialogListener {

    /**
     * Displays an information message.
     */
    public final static int INFORMATION_MESSAGE = 1;


    /**
     * Displays a warning message.
     */
    public final static int WARNING_MESSAGE = 2;


    /**
     * Displays an error message.
     */
    public final static int ERROR_MESSAGE = 0;


    /**
     * Displays a message with no icon
     */
    public final static int PLAIN_MESSAGE = -1;


    /** Told which button was pressed; null for none. */
    private MessageDialogListener messageListener;


    /**
     * Shows a dialog box with the specified message.  No new window is specified
     * so it will appear over the current window.  By default, this dialog box
     * is modal.
     *
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     */
    public MessageDialog(final String message,
                         final String title, final int messageType) {

        // With no parent given, the application's owning frame is used, and the dialog is modal.
        this(OnyxApp.getOwningFrame(), message, title, messageType, true);

    }


    /**
     * Shows a dialog box with the specified message.  No new window is specified
     * so it will appear over the current window.  You can specify if the dialog
     * is modal or not as well as if you want the button to have icons.
     *
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     * @param modal true if the dialog shall be modal and false otherwise.
     * @param iconsOnButtons true if the dialog buttons must have icons
     * and false otherwise.
     */
    public MessageDialog(final String message, final String title,
                         final int messageType, final boolean modal,
                         final boolean iconsOnButtons) {

        this(OnyxApp.getOwningFrame(), message,
                title, messageType, modal);

        // Applied after the delegated constructor, so it overrides the default button setting.
        setIconsOnButtons(iconsOnButtons);

    }


    /**
     * Shows a dialog box with the specified message.  No new window is specified
     * so it will appear over the current window.  You can specify if the dialog
     * is modal or not.
     *
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     * @param modal true if the dialog shall be modal and false otherwise.
     */
    public MessageDialog(final String message, final String title,
                         final int messageType, final boolean modal) {

        this(OnyxApp.getOwningFrame(), message,
                title, messageType, modal);
    }


    /**
     * Shows a modal dialog box with the specified message.
     *
     * @param parent the parent component that will show this dialog box.
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     */
    public MessageDialog(final Component parent,
                         final String message,
                         final String title,
                         final int messageType) {

        this(parent, message, title, messageType, true);
    }


    /**
     * Shows a dialog box with the specified message.
     *
     * @param parent the parent component that will show this dialog box.
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     * @param modal true if the dialog must be modal and false otherwise.
     * @param iconsOnButtons If true the buttons will have text and icons,
     * otherwise the default button setting will be used.
     */
    public MessageDialog(final Component parent, final String message,
                         final String title, final int messageType,
                         final boolean modal, final boolean iconsOnButtons) {

        this(parent, message, title, messageType, modal);
        setIconsOnButtons(iconsOnButtons);
    }


    /**
     * Shows a dialog box with the specified message.
     *
     * @param parent the parent component that will show this dialog box.
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     * @param modal true if the dialog must be modal and false otherwise.
     */
    public MessageDialog(final Component parent,
                         final String message,
                         final String title,
                         final int messageType,
                         final boolean modal) {

        // Runs first; everything below configures the dialog created here.
        super(parent, modal);

        // If there is no reference to the parent we should display
        // the dialog box in the middle of the screen.

        if (parent == null) {
            // Calls super directly; this class's own setPosition also only forwards to super.
            super.setPosition(WindowPosition.CENTER);
        }

        setTitle(title);

        // Split up the message into a number of lines.

        String[] lines;

        if (message != null) {
            // The message is split on newline characters, one label per line. For example
            // "Saved\nDone" gives two labels. Trailing empty lines are dropped by split, and an
            // empty string gives one empty label.
            lines = message.split("\\n");
        }
        else {
            // A null message shows no text lines, only the icon if any.
            lines = new String[] { };
        }

        JPanel pnl = new JPanel();
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
        pnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // ERROR_MESSAGE is 0, INFORMATION_MESSAGE 1 and WARNING_MESSAGE 2. PLAIN_MESSAGE (-1) and
        // any other value fall to default and get no icon or spacer.
        switch(messageType) {
            case ERROR_MESSAGE: {
                pnl.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")));
                pnl.add(Box.createHorizontalStrut(10));
                break;
            }
            case INFORMATION_MESSAGE: {
                pnl.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")));
                pnl.add(Box.createHorizontalStrut(10));
                break;
            }
            case WARNING_MESSAGE: {
                pnl.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")));
                pnl.add(Box.createHorizontalStrut(10));
                break;
            }
            default: {
                // We don't need an icon.
            }
        }

        JPanel msgPnl = new JPanel();
        msgPnl.setLayout(new BoxLayout(msgPnl, BoxLayout.Y_AXIS));
        // Centres the text column against the icon within the horizontal panel.
        msgPnl.setAlignmentX(Component.CENTER_ALIGNMENT);

        for (String line : lines) {
            msgPnl.add(new JLabel(line));
            // A 2-pixel gap follows every line, the last one included.
            msgPnl.add(Box.createVerticalStrut(2));
        }

        pnl.add(msgPnl);

        setView(pnl);

        // Default settings for this new dialog box.
        super.setAcceptVisible(true);
        // Button index 0 (accept) is the default, so Enter closes the dialog.
        setDefaultButton(0);
        // The dialog listens to itself, so its accept() disposes it.
        setListener(this);
        pack();
    }


    /**
     * Shows a dialog box with the specified message.
     *
     * @param message the message to be displayed.
     * @param title a title to be shown in the dialog's title bar.
     * @param messageType the message type to be displayed.
     * @param modal true if the dialog must be modal and false otherwise.
     * @param iconsOnButtons true if you want to display icons for the buttons.
     * @param cancelVisible indicates if the cancel button is displayed.  Sometimes
     * you need an acknowledgement from the user and the dialog shouldn't be
     * cancelled.
     */
    public MessageDialog(final String message,
                         final String title,
                         final int messageType,
                         final boolean modal,
                         final boolean iconsOnButtons,
                         final boolean cancelVisible) {

        this(message, title, messageType, modal, iconsOnButtons);
        // Calls super because this class's setCancelVisible is a no-op. The cancel button can
        // therefore be set only through this constructor.
        super.setCancelVisible(cancelVisible);
    }


    /**
     * A listener that should be informed when these events happen.
     *
     * @param listener The listener that will receive the dialog events.
     */
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }


    /**
     * A listener told which button was pressed; the dialog keeps handling its buttons itself.
     *
     * @param listener The listener that will receive the button events.
     */
    public void setListener(MessageDialogListener listener) {
        this.messageListener = listener;
    }


    /**
     * Sets the window position on the screen.
     *
     * @param position the position on the screen where this
     * message dialog shows.
     */
    public void setPosition(final WindowPosition position) {
        super.setPosition(position);
    }


    /**
     * The accept button is always visible, so this setter is ignored.
     *
     * @param visible true if the accept button is visible.  By
     * default it is always visible.
     */
    public void setAcceptVisible(final boolean visible) {
        // do nothing, use default setting.
    }


    /**
     * This message dialog is not able to change the visibility of the cancel button
     * after it has been created.  This is a no operation for this dialog.  To
     * show or hide the cancel button, use the constructor that allows this to
     * be set.
     *
     * @param visible true if the cancel button is made visible and false otherwise.
     */
    public void setCancelVisible(final boolean visible) {
        // do nothing
    }


    /**
     * Changes the visibility of the help button.  In this case
     * the help button is never displayed and hence, there is
     * nothing to do.
     *
     * @param visible true if the help button is visible and false otherwise.
     */
    public void setHelpVisible(final boolean visible) {
        // do nothing
    }


    /**
     * Called when the accept button is pressed.  The dialog
     * box disappears when this occurs.
     */
    public void accept() {
        // Accept is the only button that closes the dialog; cancel() leaves it open.
        dispose();
        notifyMessageListener(MessageDialogEvent.ACCEPT);
    }


    /**
     * Called when the cancel button is pressed.  Nothing is done here.
     */
    public void cancel() {
        notifyMessageListener(MessageDialogEvent.CANCEL);
    }


    /**
     * Called when the help button is pressed.
     */
    public void help() {
        // do nothing since the help button isn't shown.
        notifyMessageListener(MessageDialogEvent.HELP);
    }


    private void notifyMessageListener(int status) {
        if (messageListener != null) {
            messageListener.actionPerformed(new MessageDialogEvent(this, status));
        }
    }
}

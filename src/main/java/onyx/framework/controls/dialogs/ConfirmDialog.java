package onyx.framework.controls.dialogs;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

@LanguageResourceKey("framework/controls/dialogs")
public class ConfirmDialog extends BasicDialog implements DialogListener  {

    private JCheckBox dontShow;
    private boolean yesPressed = false;

    public static final int YES_NO_OPTION = 0;
    public static final int OK_CANCEL_OPTION = 2;

    /**
     * Any style other than OK_CANCEL_OPTION keeps the Yes/No labels set by the delegated
     * constructor.
     */
    public ConfirmDialog(boolean modal, String title, String message, final boolean showDontShow, final int style) {

        this(modal, title, message, showDontShow);

        // The labels are replaced only after the other constructor has run, so that its Yes/No
        // text is overwritten.
        if (style == OK_CANCEL_OPTION) {
            setAcceptText(getString("ok"));
            setCancelText(getString("cancel"));
        }
    }

    /**
     * Creates a new confirmation dialog.
     *
     * @param modal indicates if this dialog will block the parent while it is opened.
     */
    public ConfirmDialog(boolean modal, String title, String message, final boolean showDontShow) {

        super(modal);

        setTitle(title);

        JPanel pnl = new JPanel();
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
        pnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        pnl.setAlignmentX(Component.LEFT_ALIGNMENT);

        HTMLLabel lblMessage = new HTMLLabel(
                message, UIManager.getIcon("OptionPane.questionIcon"), SwingConstants.LEFT);

        lblMessage.setAlignmentX(Component.LEFT_ALIGNMENT);
        dontShow = new JCheckBox(getString("dont_show_again"));
        // Not focusable, so keyboard focus and the default button stay with the dialog buttons.
        dontShow.setFocusable(false);
        dontShow.setAlignmentX(Component.LEFT_ALIGNMENT);

        pnl.add(lblMessage);

        // The checkbox is always created, so dontShowSelected() can be called even when it is
        // hidden; it then reports false unless it was selected in code.
        if (showDontShow) {
            pnl.add(Box.createVerticalStrut(10));
            pnl.add(dontShow);
        }

        pnl.add(Box.createVerticalStrut(10));
        setView(pnl);

        // Calls super because this class overrides both setters as no-ops; these calls are the
        // only way the buttons become visible.
        super.setAcceptVisible(true);
        super.setCancelVisible(true);
        setDefaultButton(0);

        setAcceptText(getString("yes"));
        setCancelText(getString("no"));
        setIconsOnButtons(false);

        // The dialog is its own listener, so accept() and cancel() below record the answer and
        // close it.
        setListener(this);
        pack();
    }


    /**
     * Returns true if the yes option was pressed.
     */
    public boolean yesPressed() {
        return yesPressed;
    }


    /**
     * Returns true if the don't show again option was selected.
     */
    public boolean dontShowSelected() {
        // Valid only after the dialog has closed, when read together with yesPressed().
        return dontShow.isSelected();
    }


    /**
     * Called when the accept button is pressed.
     */
    public void accept() {
        // Closing with the accept button is the only path that sets this to true.
        yesPressed = true;
        dispose();
    }



    /**
     * Called when the cancel button is pressed.
     */
    public void cancel() {
        yesPressed = false;
        dispose();
    }


    /**
     * The help button is not shown.
     */
    public void help() { }


    /**
     * The accept button is always visible in this dialog.
     */
    public void setAcceptVisible(boolean visible) { }


    /**
     * The cancel button is always visible in this dialog.
     */
    public void setCancelVisible(boolean visible) { }


    /**
     * The help button is not used in this dialog.
     */
    public void setHelpVisible(boolean visible) { }


    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(ConfirmDialog.class, key);
    }
}

package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.CharLimitTextField;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.IModeData;

public class RenameModeDataDialog extends BasicDialog implements DialogListener {
    private IModeData modeData = null; // The mode data that is being renamed.
    CharLimitTextField textField;
    private boolean valid = true;
    private boolean okPressed = false;
    private String errorMessage;

    public RenameModeDataDialog(Component parent, IModeData modeData, String title, String label, String errorMessage) {
        super(parent, true);
        this.modeData = modeData;
        this.errorMessage = errorMessage;

        // The value 30 and the limit of 80 go to CharLimitTextField as given.
        textField = new CharLimitTextField(modeData.getName(), 30, 80);
        textField.addActionListener(this); // If enter is hit, accept is done.
        // Keeps accept disabled while the field is empty, so an empty name cannot be accepted from
        // the button.
        textField.getDocument().addDocumentListener(new Listener());
        textField.grabFocus();
        textField.selectAll();
        textField.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setLayout(new StackedBorderLayout(5, 3));

        JLabel lbl = new JLabel(label);
        lbl.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        panel.add(lbl, BorderLayout.NORTH);

        panel.add(textField, BorderLayout.NORTH);

        setTitle(title);
        setIconsOnButtons(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        // Dispose-on-action is off so accept can keep the dialog open when the name is rejected.
        setDefaultButton(0);
        setDisposeOnAction(false);
        setListener(this);

        setView(panel);
    }

    public boolean okPressed() {
        return okPressed;
    }
    
    public IModeData getModeData() {
        return modeData;
    }
    
    // Enables the accept button only while a name is entered.
    private class Listener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            enableAcceptButton(textField.getText().length() > 0);
        }

        public void removeUpdate(DocumentEvent e) {
            enableAcceptButton(textField.getText().length() > 0);
        }

        public void changedUpdate(DocumentEvent e) {
            enableAcceptButton(textField.getText().length() > 0);
        }
    }

    /** Overridden to handle accepting from the text field as well. */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(textField)) {
            if (textField.getText().length() > 0) {
                accept();
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Check to see whether the name typed in already exists on the list,
     * and it is not this mode data's name.  If it is a name already on the list,
     *  display a dialog to the user stating this and do not rename.  Otherwise,
     * set the name, and dispose this dialog.
     */
    public void accept() {
        // Set before validation, so it stays true even when the name is rejected and the dialog is
        // then cancelled.
        okPressed = true;
        String newName = textField.getText();
        valid = true;

        // Check for duplicate media name
        Collection modeDataCollection = modeData.getMode().getModeData(modeData.getType());
        // Only mode data of the same type on the same mode are checked for name clashes.
        if ((modeDataCollection != null) && (modeDataCollection.size() > 0)) {
            for (Object o : modeDataCollection) {
                IModeData theModeData = (IModeData) o;
                // Compared by identity to skip this item, and case-insensitively, so renaming to a
                // different case of its own name is allowed while "Matte" clashes with another
                // item named "matte".
                if (theModeData != modeData && theModeData.getName().compareToIgnoreCase(newName) == 0) {
                    valid = false;
                    break;
                }
            }
        }

        if (valid) {
            // Dispose dialog only if valid:
            modeData.rename(newName);
            dispose();
        } else {
            // Tell the user the name is already taken:
            new MessageDialog(errorMessage, "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);

            // leave dialog open, select name
            textField.selectAll();
        }
    }

    /* Cancels the dialog. */
    public void cancel() {
        valid = false;
        dispose();
    }

    public void help() {}
}

/*
 * Asks for a name and, on accept, creates a media group for the active printer, saves it and
 * announces it through MediaGroupUpdateManager. A key listener on the name field keeps validName
 * and the accept button in step. The accept callback calls saveChanges and closes the dialog only
 * when it returns true. saveChanges rejects blank names, names ending in a period, the reserved
 * _Ungrouped_ name and names matching an existing group's process name, showing an error for each.
 */
package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.printer.WorkflowMediaGroup;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

public class NewMediaGroupDialog extends BasicDialog {

    protected FileNameTextField nameField;
    protected IMediaGroup newGroup;

    /**
     * Updated on every key release in the name field; the accept callback does nothing while it is
     * false.
     */
    boolean validName = false;

    public NewMediaGroupDialog() {
        setAcceptVisible(true);
        setCancelVisible(true);
        setHelpVisible(false);
        setDefaultButton(0);
        setTitle(StepUtils.getString("media_group_name"));
        setSize(new Dimension(300, 150));
        setListener(new DialogListener() {
            // Closes and disposes only after a successful save; after a rejected name the dialog
            // stays open so the name can be corrected.
            public void accept() {
                if (validName) {
                    if (saveChanges()) {
                        setVisible(false);
                        dispose();
                    }
                }
            }

            public void cancel() {
            }

            public void help() {
            }
        });
        initUI();
    }

    /**
     * Create and layout the initial UI for the dialog.
     */
    private void initUI() {
        JPanel content = new TransPanel(new StackedBorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(StepUtils.getString("media_group_name")),
                "North");
        nameField = new FileNameTextField(20);
        nameField.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent event) {
        		String name = nameField.getText();
        		// A name of only spaces counts as empty, so "   " keeps the accept button
        		// disabled.
        		validName = name != null && name.trim().length() > 0;
        		enableAcceptButton(validName);
        	}
        });
        content.add(nameField, "North");
        setView(content);
        // Disabled until a keystroke produces a non-blank name.
        enableAcceptButton(false);
        nameField.requestFocusInWindow();
    }

    /**
     * Saves the entered name as a new media group.
     * 
     * @return true if there were not problems when saving, false otherwise.
     */
    public boolean saveChanges() {
    	String text = nameField.getText();
        // The blank check runs again here since saveChanges is public and does not rely on
        // validName.
        if (text == null || text.trim().length() == 0) {
            new MessageDialog(StepUtils.getString("no_name"), null,
                    MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
            return false;
        }
        // Later checks and the stored name use the trimmed text, so "  Gloss " becomes "Gloss".
        text = text.trim();
        if (text.endsWith(".")) {
        	MessageDialog messageDialog = new MessageDialog(StepUtils.getString("no_end_period"), null,
        			MessageDialog.ERROR_MESSAGE, true, false);
        	messageDialog.showDialog(true);
        	return false;
        }
        if (text.equalsIgnoreCase("_Ungrouped_")) {
        	MessageDialog messageDialog = new MessageDialog(StepUtils.getString("invalid_name"), null,
        			MessageDialog.ERROR_MESSAGE, true, false);
        	messageDialog.showDialog(true);
        	return false;
        }
        IPrinter printer = MediaManagerApp.getActivePrinter();
        // With no active printer the save ends with false and shows no message, leaving the dialog
        // open.
        if (printer == null) {
            return false;
        }
        Collection<? extends IMediaGroup> mediaGroups = printer.getMediaGroups();
        for (IMediaGroup mediaGroup : mediaGroups) {
            // Duplicates match case-insensitively against each group's process name: "gloss" is
            // rejected when "Gloss" exists.
            if (text.compareToIgnoreCase(mediaGroup.getProcessName()) == 0) {
                new MessageDialog(StepUtils.getString("media_group_name_error"), "",
                        MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
                return false;
            }
        }
        // The group is added to the printer and saved before the update is sent, so listeners
        // receive a group the printer already holds.
        WorkflowMediaGroup newGroup = new WorkflowMediaGroup(text, printer);
        printer.addMediaGroup(newGroup);
        newGroup.save();
        MediaGroupUpdateManager.setMediaGroup(this, newGroup);
        return true;
    }
}

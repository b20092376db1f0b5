/*
 * Shows a warning about deleting layers with accept and cancel buttons and records whether the
 * user accepted. The dialog is its own listener, so accept sets the flag that okPressed reports,
 * and the layers tool reads that flag right after the constructor returns.
 */
package onyx.cutserver;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

/** Dialog the user receives when deleting layers.
 */
class ConfirmDeletionDialog extends BasicDialog implements BasicDialog.DialogListener {
    final CutLayersTool cutLayersTool;
    /**
     * Stays false unless accept runs, so cancelling or closing the dialog any other way counts as
     * a refusal.
     */
    private boolean okPressed = false;

    /**
     * Constructor
     */
    public ConfirmDeletionDialog(CutLayersTool cutLayersTool) {
        super();
        this.cutLayersTool = cutLayersTool;
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setCloseOperation(2);
        setListener(this);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new StackedBorderLayout(3, 3));
        panel.add(new JLabel(cutLayersTool.getString("delete_layer_warning")), "NorthLeft");
        setView(panel);

        // Shown only after the view and the listener are in place.
        setVisible(true);
    }

    /**
     * Whether the user accepted the deletion.
     */
    public boolean okPressed() {
        return okPressed;
    }

    /**
     * Records that the user accepted the deletion.
     */
    public void accept() {
        okPressed = true;
    }

    /** @see BasicDialog.DialogListener */
    public void cancel() {
    }
    /** @see BasicDialog.DialogListener */
    public void help() {
    }
}

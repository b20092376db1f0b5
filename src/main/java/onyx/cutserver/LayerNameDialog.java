/*
 * Asks the user for a layer name and keeps the dialog open until the name passes its checks. The
 * dialog is its own listener and does not dispose on its own, so accept decides whether to close.
 * An empty name, or one matching an existing layer while ignoring case, shows an error and leaves
 * the dialog open for another try. Cancel clears the field before disposing, so getLayerName then
 * returns an empty string, which the layers tool treats as no name.
 */
package onyx.cutserver;

import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import onyx.cutfile.ICutLayer;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

/** Dialog the user uses to get a layer name.
 */
class LayerNameDialog extends BasicDialog implements BasicDialog.DialogListener {
    final CutLayersTool cutLayersTool;
    private JTextField nameField;
    /**
     * The existing layers that the new name is checked against; it may be null or empty.
     */
    private Collection<ICutLayer> layers;

    /**
     * Constructor
     */
    public LayerNameDialog(CutLayersTool cutLayersTool, String message, Collection layers) {
        super();
        this.cutLayersTool = cutLayersTool;
        this.layers = layers;
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // Closing is left to accept and cancel, which call dispose themselves.
        setDisposeOnAction(false);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new StackedBorderLayout(3, 3));
        panel.add(new JLabel(message), "NorthLeft");
        nameField = new JTextField(20);
        panel.add(nameField);
        setView(panel);
        setListener(this);
        setVisible(true);
    }

    /**
     * Get the name of the layer.
     */
    public String getLayerName() {
        return nameField.getText();
    }

    /**
     * Checks the name before closing the dialog.
     */
    public void accept() {
        // validate name
        String name = nameField.getText();
        if (name == null || name.length() == 0) {
            JOptionPane.showMessageDialog(getDialog(),
                                          cutLayersTool.getString("empty_name_error"),
                                          null, JOptionPane.ERROR_MESSAGE);
            return; // don't dispose
        }
        // check for duplicates
        boolean duplicate = false;
        if (layers != null && layers.size() != 0) {
            for (ICutLayer l : layers) {
                // Case is ignored, so "Cut" is rejected when a layer named "cut" exists.
                if (l.getName().compareToIgnoreCase(name) == 0) {
                    JOptionPane.showMessageDialog(getDialog(),
                                                  cutLayersTool.getString("duplicate_name_error"),
                                                  null, JOptionPane.ERROR_MESSAGE);
                    duplicate = true;
                    break;
                }
            }
        } else {
            // With no layers to compare against, any non-empty name is accepted.
            dispose();
        }
        if (!duplicate) {
             dispose();
        }
    }
    /** @see BasicDialog.DialogListener */
    public void cancel() {
        nameField.setText("");
        dispose();
    }
    /** @see BasicDialog.DialogListener */
    public void help() {
    }
}

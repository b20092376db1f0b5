/*
 * Prompts for a new name for a media group, media or mode and checks it before closing. The
 * constructor puts the node's current name and a type-specific length limit into a
 * FileNameTextField. accept, reached from the accept button or Enter in the field, rejects an
 * unchanged name on rename and any case-insensitive clash with sibling names. A valid name closes
 * the dialog, and a clash shows an error and keeps it open. Callers then read okPressed and
 * getValidatedName, which returns null when the name was rejected or the dialog cancelled.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.FileNameTextField;
import onyx.framework.ui.BasicDialog;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/**
 * A temporary dialog for creating a unique name for a media group,
 * media or mode
 */
@SuppressWarnings("serial")
class NewNameDialog extends BasicDialog implements BasicDialog.DialogListener {
	
	private Object node;
	private String originalName;
	/**
	 * Starts true; accept and cancel reset it, and getValidatedName returns null while it is
	 * false.
	 */
	private boolean valid = true;
	private boolean okPressed = false;
	private boolean copy;
	final ViewMediaLibraryStep step;
	
	/**
     * Constructor
     * @param u the node being renamed
     * @param t the dialog's title
     * @param m the dialog's message
     */
    public NewNameDialog(final ViewMediaLibraryStep s,final Object u,final String t,
    	final String m, final boolean isCopy) {
    	super(s.stepUI,true);
    	step = s;
    	
    	node = u;
		copy = isCopy;

        // Maximum name length for the text field: 20 for groups, 57 for medias, 80 for modes, and
        // 0 for any other node type.
        int fileNameLength = 0;
        
        if (u instanceof IMediaGroup) {
            originalName = ((IMediaGroup) u).getName();
        	fileNameLength = 20;
        } else if (u instanceof IMedia) {
            originalName = ((IMedia) u).getName();
        	fileNameLength = 57;
        } else if (u instanceof IMode) {
			originalName = ((IMode) u).getName();
        	fileNameLength = 80;
        }

        textField = new FileNameTextField(originalName,30,fileNameLength);
		textField.addActionListener(this);
		textField.getDocument().addDocumentListener(new Listener(this));
        textField.grabFocus();
        textField.selectAll();
        textField.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel infopanel = new JPanel();
        infopanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        infopanel.setLayout(new StackedBorderLayout(5,3));
		JLabel label = new JLabel(m);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        infopanel.add(label,"North");
		infopanel.add(textField,"North");

        this.setTitle(t);
        this.setIconsOnButtons(false);
        this.setAcceptVisible(true);
        this.setCancelVisible(true);
        this.setDefaultButton(0);
        // Dispose on action is off so accept can keep the dialog open after an error; accept and
        // cancel call dispose themselves.
        this.setDisposeOnAction(false);
        this.setListener(this);
        this.setView(infopanel);
    }
    
    public boolean okPressed() {
        return okPressed;
    }
    
    public String getValidatedName() {
    	if (valid) {
			return textField.getText().trim();
		}
		
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {
	    // Enter in the text field accepts only when the trimmed text is non-empty; other action
	    // sources go to the base dialog handling.
	    if (e.getSource().equals(textField)) {
	        if (textField.getText().trim().length() > 0) {
	            accept();
	        }
	    } else {
	        super.actionPerformed(e);
	    }
	}
    
    public void accept() {
        // okPressed stays true even when the name is then rejected, so callers also need
        // getValidatedName to tell success.
        okPressed = true;
        String newName = textField.getText().trim();
        valid = true;

		// A rename to the unchanged name is not valid
		if (!(copy) && newName.compareTo(originalName) == 0) {
		    valid = false;
		    dispose();
		    return;
		}
		
		if (node instanceof IMediaGroup) {
			// Check for the same names
			for (IMediaGroup g :
			(Collection<IMediaGroup>) (Collection)
				MediaManagerApp.getActivePrinter().getMediaGroups()) {
				// On a rename the node itself is skipped, so renaming "Photos" to "photos" is no
				// clash with itself; the other groups of the active printer are compared ignoring
				// case.
				if ((copy || !(g.equals(node))) &&
					g.getName().compareToIgnoreCase(newName) == 0) {
					valid = false;
					break;
				}
			}

			// Check for the reserved name
			if (newName.equalsIgnoreCase("_Ungrouped_")) {
				valid = false;
			}

		} else if (node instanceof IMedia) {
			// Check for the same names
			for (IMedia m :
				(Collection<IMedia>) (Collection)
					((IMedia) node).getMediaGroup().	
						getEditableMedias(false)) {
				
				// Siblings are the editable medias of the node's own media group; on a copy the
				// node itself also counts.
				if (copy || !m.equals(node)) {		
					if (m.getName().compareToIgnoreCase(newName) == 0) {
						valid = false;
						break;

					}
				}
			}
		} else if (node instanceof IMode) {
			//Check for the same name for mode
			for (IMode m : 
				(ArrayList<IMode>) (ArrayList)
					((IMode)node).getMedia().getEditableModes(false)) {
					
				// Modes are compared with the editable modes of the same media, in the same way as
				// medias.
				if (copy || !m.equals(node)) {		
					if (m.getName().compareToIgnoreCase(newName) == 0) {
						valid = false;
						break;
					}
				}			
			}
		}
			
        if (valid) {
		    dispose();
		    return;
        }

		// We need to popup an alert dialog
        new MessageDialog(ViewMediaLibraryStep.getString
			("name_already_exists"),ViewMediaLibraryStep.getString
			("invalid_name"),MessageDialog.ERROR_MESSAGE,true,false).
				showDialog(true);
		// After the error the dialog stays open with the text selected for retyping, and valid
		// stays false until the next accept.
		textField.selectAll();
    }

	/**
	 * Cancelling marks the name invalid so getValidatedName returns null; okPressed keeps whatever
	 * value it had.
	 */
	public void cancel() {
		valid = false;
		dispose();
	}
	
	public void help() {
	}

	FileNameTextField textField;
}

/*
 * Asks whether dragged medias are copied or moved. Two radio buttons in one ButtonGroup write the
 * choice into state through CopyOptionListener and MoveOptionListener. accept only disposes the
 * dialog and keeps that choice, while cancel overwrites it with CANCEL. Callers read the outcome
 * with getState after the dialog is closed.
 */
package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import onyx.framework.ui.BasicDialog;

/**
 * The prompt dialog that asks whether to move or copy the dragged medias
 */
class DragPromptDialog extends BasicDialog 
	implements BasicDialog.DialogListener  {

	/**
	 * Values of state as returned by getState; CANCEL is set only by cancel.
	 */
	public static final int COPY = 0;
	public static final int MOVE = 1;
	public static final int CANCEL = 2;

    /**
     * Starts as COPY to match the preselected copy button, so accepting without clicking yields
     * COPY.
     */
    int state = COPY;
    
	/**
	 * Constructor
	 * @param parent parent component
	 * @param num the number of medias being dragged
	 */
	public DragPromptDialog(final Component parent,final boolean showList,
		final int num) {
		super(parent,showList);
		
		setAcceptVisible(true);
		setCancelVisible(true);
		// The window close control is set to do nothing, leaving the accept and cancel buttons to
		// end the dialog.
		setCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setDefaultButton(0);
		setDisposeOnAction(true);
		setIconsOnButtons(false);
		setTitle(ViewMediaLibraryStep.
			getString("copy_move_medias"));
        setListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(15,15,10,15));
        
        JRadioButton copy = new JRadioButton();
        copy.setFocusable(false);
        copy.setSelected(true);
        copy.addActionListener(new CopyOptionListener(this)); 
        panel.add(copy);
        
        JRadioButton move = new JRadioButton();
        move.setFocusable(false);
        move.addActionListener(new MoveOptionListener(this)); 
        panel.add(move);
        
        ButtonGroup bg = new ButtonGroup();
        bg.add(copy);
        bg.add(move);
        
		// num picks singular or plural labels: 1 gives the one-media texts, and any other count,
		// including 0, gives the multiple-media texts.
		if (num == 1) {
		    copy.setText(ViewMediaLibraryStep.
            	getString("copy_one_media"));
		    move.setText(ViewMediaLibraryStep.
            	getString("move_one_media"));
		} else {
		    copy.setText(ViewMediaLibraryStep.
            	getString("copy_multiple_medias"));
		    move.setText(ViewMediaLibraryStep.
            	getString("move_multiple_medias"));
		}
		        
        setView(panel);
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * state is left as the radio buttons set it.
	 */
	public void accept() {
		dispose();
	}

	public void cancel() {
		state = CANCEL;
		dispose();
	}
	
	public void help() {
	}
}

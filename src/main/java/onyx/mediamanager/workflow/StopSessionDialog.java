package onyx.mediamanager.workflow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * BasicDialog for having the user select whether to save or discard modifications when the 
 * user tries to exit the dialog.
 */
public class StopSessionDialog extends BasicDialog implements ActionListener, DialogListener {

	public enum Selection
	{
		SAVE,
		DISCARD,
		CONTINUE
	}

	private JButton yesButton;
	private JButton noButton;
	private JButton cancelButton;
	private ButtonPanel buttons;
	/**
	 * Defaults to SAVE, so a selection read before any button or close event reports SAVE.
	 */
	Selection selection = Selection.SAVE;

	private JButton createButton (String text) {

		JButton b;
		b = new JButton (text);
		b.setOpaque(false);
		return b;
	}

	/**
	 * Create a dialog with Yes/No/Cancel buttons; the No button is left out when its text is null.
	 *
	 * @param owner Owning component.
	 * @param title Title of dialog.
	 * @param textOrImage Message text.
	 * @param yes Yes text.
	 * @param no No text.
	 * @param cancel Cancel text.
	 */
	public StopSessionDialog (Component owner, String title, String textOrImage, String yes, String no, String cancel) {

		// Modal, so setVisible(true) in the caller blocks until a selection is made.
		super(owner, true);

		buttons = new ButtonPanel(this);
		buttons.setLayout (new BoxLayout (buttons, BoxLayout.X_AXIS));

		yesButton = createButton(yes);

		// A null No text leaves noButton null; the No branch in actionPerformed then never
		// matches.
		if (no != null) noButton = createButton(no);

		cancelButton = createButton(cancel);

		// Add buttons to the ButtonPanel
		buttons.addButton(yesButton);

		if (no != null) buttons.addButton(noButton);

		buttons.addButton(cancelButton);

		// Add buttons and text to dialog
		JPanel panel;
		panel = new JPanel ();
		panel.setBorder (BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setLayout (new StackedBorderLayout (5,10));

		JLabel text;
		text = new JLabel(textOrImage);
		text.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		panel.add (text, "North");

		TransPanel buttonPanel = new TransPanel();
		buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder (BorderFactory.createEmptyBorder (0,5,0,5));
	    buttonPanel.add (Box.createHorizontalGlue());
	    buttonPanel.add (buttons);
	    buttonPanel.add (Box.createHorizontalGlue());

	    panel.add (text, "North");
	    panel.add (buttonPanel, "North");

	    setTitle (title);

	    setIconsOnButtons (false);
	    // The dialog only closes through accept(), after the selection has been recorded.
	    setDisposeOnAction (false);
		// The window close is routed to the listener below instead of the default close.
		setCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setWindowListener (new WindowAdapter() {
			@Override
		    public void windowClosing (WindowEvent e) {
		        // Closing the window counts as Cancel, keeping the session open.
		        selection = Selection.CONTINUE;
			    accept();
		    }
		});
	    setView (panel);
	}

	public Selection getSelection() {
		return selection;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == yesButton) {
			selection = Selection.SAVE;
		}
		else
			if (e.getSource() == noButton) {
			selection = Selection.DISCARD;
		}
		else
			if (e.getSource() == cancelButton) {
			selection = Selection.CONTINUE;
		}
		else {
			// Other sources go to the superclass but still fall through to accept(), which closes
			// the dialog.
			super.actionPerformed(e);
		}

		accept();
	}

	/**
	 * Only disposes; the caller reads the result through getSelection().
	 */
	public void accept() {
		dispose();
	}

	public void cancel() {
		// do nothing
	}

	public void help() {
		// do nothing
	}
}

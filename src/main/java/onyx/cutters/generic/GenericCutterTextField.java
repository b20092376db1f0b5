package onyx.cutters.generic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * A text field for the command strings of the generic cutter; the listener hears of every edit,
 * of Enter and of leaving the field.
 */
public class GenericCutterTextField extends JTextField implements FocusListener, KeyListener {

	private static final long serialVersionUID = 1L;
	private ActionListener notifyMe;

	public GenericCutterTextField(String initialValue, ActionListener listener) {
		super(initialValue);
		this.addActionListener(listener);
		this.notifyMe = listener;
		this.addKeyListener(this);
		this.addFocusListener(this);
	}

	public void doNotify() {
		this.notifyMe.actionPerformed(new ActionEvent(this, 0, ""));
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent ke) {
		if (ke.getSource() == this) {
			doNotify();
		}
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		if (fe.getSource() == this) {
			doNotify();
		}
	}
}

/*
 * Provides a text field for decimal numbers that reports to a single listener. The listener is
 * registered for the field's own Enter actions. It is also called directly on each key release
 * that leaves parsable text, on Enter, and when focus is lost. A key that leaves text which does
 * not parse as a Double removes the character before the caret and sends no notification.
 */
package onyx.cutters.generic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class GenericCutterNumberField extends JTextField implements FocusListener, KeyListener {

	private static final long serialVersionUID = 6674790689604091559L;
	private ActionListener notifyMe;
	
	public GenericCutterNumberField(Double initialValue, ActionListener listener) {
		super(Double.valueOf(initialValue).toString());
		this.addActionListener(listener);
		this.notifyMe = listener; 
		this.addKeyListener(this);
		this.addFocusListener(this);
	}
	
	public void doNotify() {
		this.notifyMe.actionPerformed(new ActionEvent(this,0,""));
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent ke) {
		if(ke.getSource() == this) {
			// Enter also fires the field's own action event to the same listener, so Enter reaches
			// the listener through both paths. Keys that change nothing, such as arrows, still
			// re-parse and notify.
			if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
				doNotify();
			} else {
				try{ 
					Double.valueOf(this.getText());
				} catch (NumberFormatException e) {
					// drop the character just typed before the caret
					try{ 
						int pos = this.getSelectionStart();
						// Removes the character just before the caret. For example, "1.2x" with
						// the caret at 4 becomes "1.2". With the caret at 0, substring throws, the
						// exception is caught, and the text is left unchanged.
						String before = this.getText().substring(0,pos-1);
						this.setText(before + this.getText().substring(pos));
					} catch (IndexOutOfBoundsException e1) {
					}
					return;
				}
				doNotify();
			}
		} 
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		if(fe.getSource() == this) {
			doNotify();
		}
	}

}

package onyx.framework.controls.checkboxes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A check box with a third state, DONT_CARE, shown as a dash: used where the box stands for
 * several objects whose settings differ. A click moves NOT_SELECTED to SELECTED, SELECTED to
 * DONT_CARE and DONT_CARE to NOT_SELECTED; with the default behaviour set, a click works as in a
 * plain check box (DONT_CARE goes to SELECTED).
 */
public class TristateCheckBox extends JCheckBox {

	private static final long serialVersionUID = -3328425396227281390L;

	public enum State {
		SELECTED,
		NOT_SELECTED,
		DONT_CARE
	}

	public static final State SELECTED = State.SELECTED;
	public static final State NOT_SELECTED = State.NOT_SELECTED;
	public static final State DONT_CARE = State.DONT_CARE;

	private State state = NOT_SELECTED;
	private boolean usingDefaultBehavior = false;
	/** True while a click of the user is being handled. */
	private boolean clicking = false;

	public TristateCheckBox() {
		this(null, NOT_SELECTED);
	}

	public TristateCheckBox(String text) {
		this(text, NOT_SELECTED);
	}

	public TristateCheckBox(String text, State initial) {
		super(text);
		setModel(new TristateModel());
		setIcon(new TristateIcon());
		setState(initial);
	}

	/**
	 * @param usingDefaultBehavior true for clicks to switch between selected and not selected only
	 */
	public void setUsingDefaultBehavior(boolean usingDefaultBehavior) {
		this.usingDefaultBehavior = usingDefaultBehavior;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		((TristateModel) getModel()).applyState(state);
	}

	private State nextState() {
		if (usingDefaultBehavior) return state == SELECTED ? NOT_SELECTED : SELECTED;
		switch (state) {
		case NOT_SELECTED:
			return SELECTED;
		case SELECTED:
			return DONT_CARE;
		default:
			return NOT_SELECTED;
		}
	}

	private class TristateModel extends JToggleButton.ToggleButtonModel {

		private static final long serialVersionUID = 1L;

		@Override
		public void setPressed(boolean b) {
			// Releasing an armed, pressed button is a click: it selects the next state.
			clicking = isPressed() && !b && isArmed();
			try {
				super.setPressed(b);
			} finally {
				clicking = false;
			}
		}

		@Override
		public void setSelected(boolean b) {
			applyState(clicking ? nextState() : (b ? State.SELECTED : State.NOT_SELECTED));
		}

		void applyState(State next) {
			if (next == null) next = State.NOT_SELECTED;
			if (next == state && super.isSelected() == (next == State.SELECTED)) return;
			state = next;
			boolean selected = next == State.SELECTED;
			// SELECTED here is the button model's selected bit.
			if (selected) stateMask |= SELECTED;
			else stateMask &= ~SELECTED;
			// Listeners are told of every change of state, also between NOT_SELECTED and
			// DONT_CARE.
			fireStateChanged();
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
					selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
			repaint();
		}
	}

	/**
	 * The look and feel's check box icon, with a dash over it in the DONT_CARE state.
	 */
	private class TristateIcon implements Icon {

		private Icon base() {
			return UIManager.getIcon("CheckBox.icon");
		}

		public int getIconWidth() {
			Icon b = base();
			return b != null ? b.getIconWidth() : 13;
		}

		public int getIconHeight() {
			Icon b = base();
			return b != null ? b.getIconHeight() : 13;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon b = base();
			if (b != null) b.paintIcon(c, g, x, y);
			if (state == DONT_CARE) {
				int w = getIconWidth();
				int h = getIconHeight();
				g.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
				g.fillRect(x + w / 4, y + h / 2 - 1, w / 2, 2);
			}
		}
	}
}

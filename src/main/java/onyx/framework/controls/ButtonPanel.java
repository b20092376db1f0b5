package onyx.framework.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A transparent row (or, with a vertical layout set by the caller, a column) of buttons of equal
 * size with a gap between them. Buttons added report to the panel's listener. The standard OK,
 * Cancel and Help buttons report with the panel as the event source and 0, 1 or 2 as the event
 * id.
 */
@LanguageResourceKey("framework/controls")
public class ButtonPanel extends TransPanel implements ActionListener {

	private static final long serialVersionUID = -1771525004851434163L;

	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int HELP = 2;

	private final ActionListener listener;
	private final float alignmentX;
	private final float alignmentY;
	private final int gap;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	public ButtonPanel(ActionListener listener) {
		this(listener, SwingConstants.CENTER, SwingConstants.CENTER, 5);
	}

	/**
	 * @param listener told of the clicks of every button in the panel
	 * @param horizontalAlignment SwingConstants alignment of the buttons in a column
	 * @param verticalAlignment SwingConstants alignment of the buttons in a row
	 * @param gap pixels between two buttons
	 */
	public ButtonPanel(ActionListener listener, int horizontalAlignment, int verticalAlignment, int gap) {
		this.listener = listener;
		this.gap = gap;
		switch (horizontalAlignment) {
		case SwingConstants.LEFT:
		case SwingConstants.LEADING:
			alignmentX = Component.LEFT_ALIGNMENT;
			break;
		case SwingConstants.RIGHT:
		case SwingConstants.TRAILING:
			alignmentX = Component.RIGHT_ALIGNMENT;
			break;
		default:
			alignmentX = Component.CENTER_ALIGNMENT;
		}
		switch (verticalAlignment) {
		case SwingConstants.TOP:
			alignmentY = Component.TOP_ALIGNMENT;
			break;
		case SwingConstants.BOTTOM:
			alignmentY = Component.BOTTOM_ALIGNMENT;
			break;
		default:
			alignmentY = Component.CENTER_ALIGNMENT;
		}
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	}

	/**
	 * Adds the OK, Cancel and Help buttons asked for, in that order.
	 */
	public void addStandardButtons(boolean ok, boolean cancel, boolean help) {
		if (ok) {
			okButton = new JButton(getString("ok"));
			addStandardButton(okButton);
		}
		if (cancel) {
			cancelButton = new JButton(getString("cancel"));
			addStandardButton(cancelButton);
		}
		if (help) {
			helpButton = new JButton(getString("help"));
			addStandardButton(helpButton);
		}
	}

	private void addStandardButton(JButton button) {
		button.addActionListener(this);
		addButtonComponent(button);
	}

	/**
	 * Adds a button after the others; its clicks go to the panel's listener.
	 */
	public void addButton(AbstractButton button) {
		if (listener != null) button.addActionListener(listener);
		addButtonComponent(button);
	}

	private void addButtonComponent(AbstractButton button) {
		if (getComponentCount() > 0) add(Box.createRigidArea(new Dimension(gap, gap)));
		button.setAlignmentX(alignmentX);
		button.setAlignmentY(alignmentY);
		add(button);
		equalizeButtons();
	}

	/**
	 * Gives every button the size of the largest.
	 */
	private void equalizeButtons() {
		Dimension max = new Dimension(0, 0);
		for (Component c : getComponents()) {
			if (c instanceof AbstractButton) {
				c.setPreferredSize(null);
				c.setMaximumSize(null);
				Dimension d = c.getPreferredSize();
				max.width = Math.max(max.width, d.width);
				max.height = Math.max(max.height, d.height);
			}
		}
		for (Component c : getComponents()) {
			if (c instanceof AbstractButton) {
				((AbstractButton) c).setPreferredSize(max);
				((AbstractButton) c).setMaximumSize(max);
			}
		}
		revalidate();
	}

	public JButton getOkButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public JButton getHelpButton() {
		return helpButton;
	}

	/**
	 * Passes a click of a standard button on with this panel as source and the button's index as
	 * id.
	 */
	public void actionPerformed(ActionEvent e) {
		if (listener == null) return;
		int id;
		if (e.getSource() == okButton) id = OK;
		else if (e.getSource() == cancelButton) id = CANCEL;
		else if (e.getSource() == helpButton) id = HELP;
		else return;
		listener.actionPerformed(new ActionEvent(this, id, e.getActionCommand()));
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ButtonPanel.class, key);
	}
}

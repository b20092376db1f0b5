package onyx.framework.ui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * The base of the applications' tool bars: a fixed bar of large buttons with the text under the
 * icon. One button at a time can be marked as the selected one.
 */
public abstract class AbstractToolBar extends JToolBar {

	/**
	 * A tool bar button: icon above text, no border until the mouse is over it.
	 */
	public static class ToolbarButton extends JButton {

		public ToolbarButton() {
			this(null);
		}

		public ToolbarButton(String text) {
			super(text);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setFocusable(false);
			setRolloverEnabled(true);
			setBorderPainted(false);
			setContentAreaFilled(false);
		}
	}

	public AbstractToolBar() {
		super(SwingConstants.HORIZONTAL);
		setFloatable(false);
		setRollover(true);
	}

	/**
	 * Creates a button and adds it to the tool bar.
	 */
	protected ToolbarButton createButton(String text, Icon icon, Icon pressedIcon, Icon rolloverIcon, String toolTip,
			ActionListener listener) {
		return createButton(text, icon, null, pressedIcon, rolloverIcon, toolTip, listener, true);
	}

	/**
	 * Creates a button; adds it to the tool bar when add is true (else the caller places it, e.g.
	 * with addButton).
	 */
	protected ToolbarButton createButton(String text, Icon icon, Icon pressedIcon, Icon rolloverIcon, String toolTip,
			ActionListener listener, boolean add) {
		return createButton(text, icon, null, pressedIcon, rolloverIcon, toolTip, listener, add);
	}

	protected ToolbarButton createButton(String text, Icon icon, Icon disabledIcon, Icon pressedIcon, Icon rolloverIcon,
			String toolTip, ActionListener listener, boolean add) {
		ToolbarButton button = new ToolbarButton();
		setupButton(button, text, icon, disabledIcon, pressedIcon, rolloverIcon, toolTip, listener);
		if (add) addButton(button);
		return button;
	}

	/**
	 * Styles a button made elsewhere (for example the undo manager's buttons) like the other tool
	 * bar buttons and adds it to the tool bar.
	 */
	protected ToolbarButton createButton(ToolbarButton button, String text, Icon icon, Icon pressedIcon,
			Icon rolloverIcon, String toolTip, ActionListener listener) {
		setupButton(button, text, icon, null, pressedIcon, rolloverIcon, toolTip, listener);
		addButton(button);
		return button;
	}

	private void setupButton(AbstractButton button, String text, Icon icon, Icon disabledIcon, Icon pressedIcon,
			Icon rolloverIcon, String toolTip, ActionListener listener) {
		button.setText(text);
		button.setIcon(icon);
		if (disabledIcon != null) button.setDisabledIcon(disabledIcon);
		if (pressedIcon != null) {
			button.setPressedIcon(pressedIcon);
			button.setSelectedIcon(pressedIcon);
		}
		if (rolloverIcon != null) button.setRolloverIcon(rolloverIcon);
		button.setToolTipText(toolTip);
		if (listener != null) button.addActionListener(listener);
	}

	/**
	 * Adds a button to the end of the tool bar, with a small gap before it.
	 */
	public void addButton(AbstractButton button) {
		if (getComponentCount() > 0) add(Box.createHorizontalStrut(4));
		add(button);
		revalidate();
	}

	/**
	 * Marks the given button as the selected one and every other button as not selected.
	 */
	public void setSelected(AbstractButton button) {
		for (Component c : getComponents()) {
			if (c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) c;
				b.setSelected(b == button);
				if (b instanceof ToolbarButton) ((ToolbarButton) b).setContentAreaFilled(b == button);
			}
		}
		repaint();
	}
}

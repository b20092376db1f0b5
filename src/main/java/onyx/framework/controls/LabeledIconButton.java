package onyx.framework.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * An icon button with a text label beside it. Action listeners are told of clicks on the button
 * or the label, with the inner button as the event source (its parent is this component).
 */
public class LabeledIconButton extends JPanel {

	private static final long serialVersionUID = 8021651813358301740L;

	private final JToggleButton button;
	private final JLabel label;
	private boolean drawOutline = false;
	private Color outlineColor = Color.BLACK;

	/**
	 * @param text the label
	 * @param icon the icon of the button
	 * @param gap the pixels between button and label
	 */
	public LabeledIconButton(String text, Icon icon, int gap) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		button = new JToggleButton(icon);
		label = new JLabel(text);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (button.isEnabled()) button.doClick();
			}
		});
		add(button);
		add(Box.createHorizontalStrut(gap));
		add(label);
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		button.removeActionListener(listener);
	}

	public void setSelected(boolean selected) {
		button.setSelected(selected);
		repaint();
	}

	/**
	 * @param draw true to draw a line of the given color around the component while it is selected
	 */
	public void drawSelectionOutline(boolean draw, Color color) {
		drawOutline = draw;
		if (color != null) outlineColor = color;
		repaint();
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		if (drawOutline && button.isSelected()) {
			g.setColor(outlineColor);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	public boolean isSelected() {
		return button.isSelected();
	}

	public void setMargin(Insets margin) {
		button.setMargin(margin);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		if (button != null) button.setFocusable(focusable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
		label.setEnabled(enabled);
	}
}

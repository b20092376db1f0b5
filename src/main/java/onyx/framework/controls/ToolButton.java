package onyx.framework.controls;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A full-width button for a tool in a tool list: the tool's icon and name, drawn highlighted while
 * selected. The list decides the selection (the button does not toggle itself). Each button owns
 * two menu items for the list's menu: whether the tool is shown in the list, and whether it floats
 * in a window of its own.
 */
@LanguageResourceKey("framework/controls")
public class ToolButton extends JButton {

	private static final long serialVersionUID = -2298218658937087917L;

	/**
	 * The menu item that shows or hides the tool in the list.
	 */
	public static class VisibleCheckBoxItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		private final ToolButton button;

		VisibleCheckBoxItem(ToolButton button) {
			super(getString("tool_visible"));
			this.button = button;
		}

		public ToolButton getToolButton() {
			return button;
		}
	}

	/**
	 * The menu item that puts the tool in a window of its own.
	 */
	public static class FloatingCheckBoxItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		private final ToolButton button;

		FloatingCheckBoxItem(ToolButton button) {
			super(getString("tool_floating"));
			this.button = button;
		}

		public ToolButton getToolButton() {
			return button;
		}
	}

	private VisibleCheckBoxItem visibleCheckBox;
	private FloatingCheckBoxItem floatingCheckBox;

	public ToolButton(String name, Icon icon) {
		super(name, icon);
		setHorizontalAlignment(SwingConstants.LEFT);
		setIconTextGap(6);
		setMargin(new Insets(3, 6, 3, 6));
		setFocusable(false);
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	/**
	 * Selected tool buttons are drawn filled.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setContentAreaFilled(selected);
		repaint();
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Short.MAX_VALUE, getPreferredSize().height);
	}

	public VisibleCheckBoxItem getVisibleCheckBox() {
		if (visibleCheckBox == null) visibleCheckBox = new VisibleCheckBoxItem(this);
		return visibleCheckBox;
	}

	public FloatingCheckBoxItem getFloatingCheckBox() {
		if (floatingCheckBox == null) floatingCheckBox = new FloatingCheckBoxItem(this);
		return floatingCheckBox;
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(ToolButton.class, key);
	}
}

package onyx.framework.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * A titled frame whose title is a component (for example a check box) placed in the top line of
 * the frame. Content goes into the content pane, which is laid out by a StackedBorderLayout.
 */
public class CompTitledPane extends JPanel {

	private static final long serialVersionUID = -6541283370093870466L;

	/** Distance of the title from the left edge of the frame. */
	private static final int TITLE_INDENT = 8;
	/** Gap between the frame line and the title on each side. */
	private static final int TITLE_GAP = 2;

	private JComponent titleComponent;
	private final TransPanel contentPane = new TransPanel(new StackedBorderLayout());
	private final Color borderColor;
	private Insets spacing = new Insets(5, 5, 5, 5);

	public CompTitledPane() {
		this(null, null);
	}

	public CompTitledPane(JComponent titleComponent) {
		this(titleComponent, null);
	}

	/**
	 * @param borderColor the color of the frame line; null for the look and feel's
	 */
	public CompTitledPane(Color borderColor) {
		this(null, borderColor);
	}

	private CompTitledPane(JComponent titleComponent, Color borderColor) {
		this.borderColor = borderColor;
		setOpaque(false);
		setLayout(new TitledLayout());
		add(contentPane);
		setTitleComponent(titleComponent);
	}

	public void setTitleComponent(JComponent component) {
		if (titleComponent != null) remove(titleComponent);
		titleComponent = component;
		if (component != null) add(component);
		revalidate();
		repaint();
	}

	public JComponent getTitleComponent() {
		return titleComponent;
	}

	public JPanel getContentPane() {
		return contentPane;
	}

	/**
	 * Sets the space between the frame line and the content.
	 */
	public void setBorderSpacing(int top, int left, int bottom, int right) {
		spacing = new Insets(top, left, bottom, right);
		revalidate();
	}

	/**
	 * Enables or disables the title and the content pane (the components in the content pane
	 * keep their own state).
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleComponent != null) titleComponent.setEnabled(enabled);
		contentPane.setEnabled(enabled);
		repaint();
	}

	private int titleHeight() {
		return titleComponent == null ? 0 : titleComponent.getPreferredSize().height;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color color = borderColor;
		if (color == null) color = UIManager.getColor("Separator.foreground");
		if (color == null) color = Color.GRAY;
		if (!isEnabled()) color = color.brighter();

		int th = titleHeight();
		int top = th / 2;
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g.setColor(color);
		g.drawLine(0, top, 0, h);
		g.drawLine(0, h, w, h);
		g.drawLine(w, top, w, h);
		if (titleComponent == null) {
			g.drawLine(0, top, w, top);
		} else {
			// The top line leaves a gap for the title.
			int titleStart = TITLE_INDENT - TITLE_GAP;
			int titleEnd = TITLE_INDENT + titleComponent.getPreferredSize().width + TITLE_GAP;
			g.drawLine(0, top, titleStart, top);
			g.drawLine(Math.min(titleEnd, w), top, w, top);
		}
	}

	/**
	 * Places the title in the top line and the content pane inside the frame.
	 */
	private class TitledLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		private Dimension size(Dimension content) {
			int th = Math.max(titleHeight(), 1);
			int width = content.width + spacing.left + spacing.right + 2;
			if (titleComponent != null)
				width = Math.max(width, titleComponent.getPreferredSize().width + 2 * TITLE_INDENT);
			Insets in = getInsets();
			return new Dimension(width + in.left + in.right,
					th + content.height + spacing.top + spacing.bottom + 1 + in.top + in.bottom);
		}

		public Dimension preferredLayoutSize(Container parent) {
			return size(contentPane.getPreferredSize());
		}

		public Dimension minimumLayoutSize(Container parent) {
			return size(contentPane.getMinimumSize());
		}

		public void layoutContainer(Container parent) {
			Insets in = getInsets();
			int th = Math.max(titleHeight(), 1);
			if (titleComponent != null) {
				Dimension d = titleComponent.getPreferredSize();
				titleComponent.setBounds(in.left + TITLE_INDENT, in.top, Math.min(d.width, getWidth() - 2 * TITLE_INDENT), d.height);
			}
			int x = in.left + 1 + spacing.left;
			int y = in.top + th + spacing.top;
			contentPane.setBounds(x, y, Math.max(0, getWidth() - in.right - 1 - spacing.right - x),
					Math.max(0, getHeight() - in.bottom - 1 - spacing.bottom - y));
		}
	}
}

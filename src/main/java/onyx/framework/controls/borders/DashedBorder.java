package onyx.framework.controls.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import onyx.framework.utils.ImageUtil;

/**
 * A one pixel dashed line around the component, in the component's foreground color.
 */
public class DashedBorder extends AbstractBorder {

	private static final long serialVersionUID = -3017937101209315489L;

	private final int dashLength;
	private final int gap;

	/**
	 * @param dashLength the length of each dash in pixels
	 * @param gap the length of each gap in pixels
	 */
	public DashedBorder(int dashLength, int gap) {
		this.dashLength = dashLength;
		this.gap = gap;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color color = c.getForeground() != null ? c.getForeground() : Color.BLACK;
		ImageUtil.drawDashedRectangle(g, x, y, x + width - 1, y + height - 1, dashLength, gap, color, null);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1, 1);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 1, 1, 1);
		return insets;
	}
}

package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel filled with a linear gradient from the start color to the end color: left to right
 * (HORIZONTAL) or top to bottom (VERTICAL, as in SwingConstants), optionally with rounded corners.
 */
public class GradientPanel extends JPanel {

	private static final long serialVersionUID = -5300414830187604402L;

	public static final int HORIZONTAL = SwingConstants.HORIZONTAL;
	public static final int VERTICAL = SwingConstants.VERTICAL;

	private static final int ARC = 12;

	protected int direction;
	protected Color startColor;
	protected Color endColor;
	protected boolean roundedCorners;

	public GradientPanel(int direction, Color startColor, Color endColor) {
		this(direction, startColor, endColor, false);
	}

	public GradientPanel(int direction, Color startColor, Color endColor, boolean roundedCorners) {
		this.direction = direction;
		this.startColor = startColor;
		this.endColor = endColor;
		this.roundedCorners = roundedCorners;
		// The gradient is the background; with rounded corners what is behind shows in the corners.
		setOpaque(!roundedCorners);
	}

	public void setColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		int w = getWidth();
		int h = getHeight();
		Graphics2D g2d = (Graphics2D) graphics.create();
		if (direction == VERTICAL) {
			g2d.setPaint(new GradientPaint(0, 0, startColor, 0, Math.max(h - 1, 1), endColor));
		} else {
			g2d.setPaint(new GradientPaint(0, 0, startColor, Math.max(w - 1, 1), 0, endColor));
		}
		if (roundedCorners) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.fillRoundRect(0, 0, w, h, ARC, ARC);
		} else {
			g2d.fillRect(0, 0, w, h);
		}
		g2d.dispose();
	}
}

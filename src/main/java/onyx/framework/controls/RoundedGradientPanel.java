/*
 * Fills a panel with two mirrored linear gradients, startColor at both edges blending to endColor
 * along the middle line, top to bottom for VERTICAL_PANEL and left to right for any other
 * direction value. setColors swaps the pair and repaints at once.
 */
package onyx.framework.controls;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Vertical / Horizontal gradient panel.<br>
 * To optionally change gradient's colors use setColors().
 */
public class RoundedGradientPanel extends JPanel {
	private static final long serialVersionUID = 2332455396257843770L;
	public static final int VERTICAL_PANEL = 0;
	public static final int HORIZONTAL_PANEL = 1;

	protected int direction;
	protected Color startColor;
	protected Color endColor;

	/**
	 * Any direction other than VERTICAL_PANEL gives a horizontal gradient.
	 */
	public RoundedGradientPanel(int direction, Color startColor, Color endColor) {
		this.direction = direction;
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public void setColors(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		repaint();
	}

	public void paintComponent(Graphics graphics) {
		int pWidth = getWidth();
		int pHeight = getHeight();

		Graphics2D g2d = (Graphics2D) graphics;
		if (direction == VERTICAL_PANEL) {
			g2d.setPaint(new GradientPaint(0, 0, startColor, 0, pHeight / 2,
					endColor));

			// The first half runs from start at the edge to end in the middle; the second half
			// mirrors it back to start.
			g2d.fillRect(0, 0, pWidth, pHeight / 2);
			g2d.setPaint(new GradientPaint(0, pHeight / 2, endColor, 0,
					pHeight - 1, startColor));

			// The second fill gets the rounding remainder, e.g. height 101 splits into 50 and 51
			// rows, so no row is left unpainted.
			g2d.fillRect(0, pHeight / 2, pWidth, pHeight - pHeight / 2);
		} else {
			g2d.setPaint(new GradientPaint(0, 0, startColor, pWidth / 2, 0,
					endColor));

			g2d.fillRect(0, 0, pWidth / 2, pHeight);
			g2d.setPaint(new GradientPaint(pWidth / 2, 0, endColor, pWidth - 1,
					0, startColor));

			g2d.fillRect(pWidth / 2, 0, pWidth - pWidth / 2, pHeight);
		}
	}
}

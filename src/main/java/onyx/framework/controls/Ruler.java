package onyx.framework.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;

import javax.swing.JComponent;

import onyx.framework.controls.PageScrollRuler.Orientation;

/**
 * One leg of the L-shaped ruler of a {@link PageScrollRuler}: ticks and labels in the selected
 * unit, counted from the ruler's origin, at the ruler's zoom and screen resolution. It also marks
 * the mouse position and the highlighted areas.
 */
public class Ruler extends JComponent implements RulerPart {

	private static final long serialVersionUID = -4407136908711218087L;

	/** Label steps in units, tried in this order times powers of ten. */
	private static final double[] NICE_STEPS = { 1, 2, 5 };

	private final PageScrollRuler ruler;
	private final Orientation orientation;

	public Ruler(PageScrollRuler ruler, Orientation orientation) {
		this.ruler = ruler;
		this.orientation = orientation;
		setOpaque(true);
		update();
	}

	public Orientation getOrientation() {
		return orientation;
	}

	private boolean isHorizontal() {
		return orientation == Orientation.tophorizontal || orientation == Orientation.bottomhorizontal;
	}

	/**
	 * Takes the ruler's current length and thickness and repaints.
	 */
	public void update() {
		Dimension size = ruler.rulerSize;
		int length = size == null ? 0 : (isHorizontal() ? size.width : size.height);
		int thickness = ruler.getThickness();
		Dimension d = isHorizontal() ? new Dimension(length, thickness) : new Dimension(thickness, length);
		setPreferredSize(d);
		revalidate();
		repaint();
	}

	/**
	 * @return the first step of 1, 2 or 5 times a power of ten whose length on screen is at least
	 *         the given pixels
	 */
	private static double labelStep(double pixelsPerUnit, int minPixels) {
		for (int exp = -4; exp <= 9; exp++) {
			for (double nice : NICE_STEPS) {
				double step = nice * Math.pow(10, exp);
				if (step * pixelsPerUnit >= minPixels) return step;
			}
		}
		return 1e10;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle clip = g.getClipBounds();
		if (clip == null) clip = new Rectangle(0, 0, getWidth(), getHeight());
		boolean horizontal = isHorizontal();
		int thickness = horizontal ? getHeight() : getWidth();

		g2.setColor(ruler.bgColor != null ? ruler.bgColor : Color.LIGHT_GRAY);
		g2.fillRect(clip.x, clip.y, clip.width, clip.height);

		// Highlighted areas are bands along the ruler.
		paintBand(g2, ruler.highlightArea, ruler.highlightColor, horizontal, thickness);
		paintBand(g2, ruler.highlightArea2, ruler.highlightColor2, horizontal, thickness);

		TickMarkDefinition unit = ruler.unitSystem == null ? null : ruler.unitSystem.getSelectedUnit();
		if (unit != null) paintTicks(g2, clip, unit, horizontal, thickness);

		// The mouse position.
		if (ruler.mouseActive && ruler.mousePoint != null) {
			g2.setColor(Color.RED);
			int p = horizontal ? ruler.mousePoint.x : ruler.mousePoint.y;
			if (horizontal) g2.drawLine(p, 0, p, thickness);
			else g2.drawLine(0, p, thickness, p);
		}

		// A darker line separates the ruler from the work area.
		g2.setColor(Color.GRAY);
		if (horizontal) g2.drawLine(clip.x, thickness - 1, clip.x + clip.width, thickness - 1);
		else g2.drawLine(thickness - 1, clip.y, thickness - 1, clip.y + clip.height);
	}

	private void paintBand(Graphics2D g2, Rectangle area, Color color, boolean horizontal, int thickness) {
		if (area == null || color == null) return;
		g2.setColor(color);
		if (horizontal) g2.fillRect(area.x, 0, area.width, thickness);
		else g2.fillRect(0, area.y, thickness, area.height);
	}

	private void paintTicks(Graphics2D g2, Rectangle clip, TickMarkDefinition unit, boolean horizontal, int thickness) {
		double pixelsPerUnit = ruler.getDPI() * ruler.getZoom() / unit.getUnitsPerInch();
		if (pixelsPerUnit <= 0) return;

		// The zero tick: the origin, counted from the active area's corner.
		int zero = horizontal ? ruler.origin.x : ruler.origin.y;
		if (ruler.activeArea != null) zero += horizontal ? ruler.activeArea.x : ruler.activeArea.y;

		double step = labelStep(pixelsPerUnit, PageScrollRuler.SMALLESTVALUESPACE);
		int subdivisions = 1;
		for (int n : unit.getSubdivisions()) {
			if (step * pixelsPerUnit / n >= PageScrollRuler.SMALLESTGAP) {
				subdivisions = n;
				break;
			}
		}
		double minor = step / subdivisions;

		Font font = ruler.rulerFont != null ? ruler.rulerFont : getFont().deriveFont(9f);
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		DecimalFormat format = new DecimalFormat(step >= 1 ? "0" : "0.##");

		int from = horizontal ? clip.x : clip.y;
		int to = from + (horizontal ? clip.width : clip.height);
		long first = (long) Math.floor((from - zero) / (minor * pixelsPerUnit)) - 1;
		long last = (long) Math.ceil((to - zero) / (minor * pixelsPerUnit)) + 1;

		g2.setColor(Color.BLACK);
		for (long i = first; i <= last; i++) {
			int p = zero + (int) Math.round(i * minor * pixelsPerUnit);
			boolean major = i % subdivisions == 0;
			boolean half = !major && subdivisions % 2 == 0 && i % (subdivisions / 2) == 0;
			int len = major ? thickness : (half ? thickness / 2 : thickness / 4);
			if (horizontal) g2.drawLine(p, thickness - len, p, thickness - 1);
			else g2.drawLine(thickness - len, p, thickness - 1, p);

			if (major) {
				String label = format.format(Math.abs(i / subdivisions * step));
				if (horizontal) {
					g2.drawString(label, p + 2, fm.getAscent());
				} else {
					// Vertical labels read bottom to top.
					AffineTransform old = g2.getTransform();
					g2.rotate(-Math.PI / 2, fm.getAscent(), p - 2);
					g2.drawString(label, fm.getAscent(), p - 2);
					g2.setTransform(old);
				}
			}
		}
	}
}

package onyx.framework.controls.sliders;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalSliderUI;

import onyx.framework.controls.spinners.OnyxSpinner;

/**
 * A slider whose track shows a color gradient: from one color to another (createPrimaryGradient)
 * or, with the spectrum gradient on, through a third color in the middle. It also follows a
 * spinner it listens to, so a slider and a spinner can edit one value together.
 */
public class ColorSlider extends JSlider implements ChangeListener {

	private static final long serialVersionUID = -2913467232140834251L;

	private Color startColor = Color.DARK_GRAY;
	private Color endColor = Color.LIGHT_GRAY;
	private Color spectrumColor = null;
	private boolean spectrumGradient = false;
	private boolean rectangleTrack = false;
	private Dimension thumbSize = null;
	private Color secondaryStartColor = Color.LIGHT_GRAY;
	private Color secondaryEndColor = Color.DARK_GRAY;
	private boolean secondaryGradient = false;
	private boolean customThumb = false;
	/** Triangle tracks: 0 none, 1 one wedge, 2 two opposed wedges. */
	private int triangles = 0;
	private int triangleSize = 7;
	private int triangleFirstStart = 0;
	private int triangleFirstEnd = 0;
	private int triangleSecondStart = 0;
	private boolean triangleInverted = false;

	public ColorSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
		setUI(new ColorSliderUI(this));
	}

	@Override
	public void updateUI() {
		// Keeps the gradient track when the look and feel changes.
		setUI(new ColorSliderUI(this));
	}

	/**
	 * Paints the track as a gradient from start (minimum end) to end (maximum end).
	 */
	public void createPrimaryGradient(Color start, Color end) {
		startColor = start;
		endColor = end;
		repaint();
	}

	/**
	 * Sets the middle color of the spectrum gradient.
	 */
	public void createSpectrumGradient(Color middle) {
		spectrumColor = middle;
		repaint();
	}

	/**
	 * @param use true to paint the track from the start color through the spectrum color to the end
	 *            color
	 */
	public void useSpectrumGradient(boolean use) {
		spectrumGradient = use;
		repaint();
	}

	/**
	 * Paints the track as a plain rectangle as high (or wide) as the thumb, instead of a thin
	 * rounded bar.
	 */
	public void useRectangleTrack() {
		rectangleTrack = true;
		repaint();
	}

	/**
	 * Paints the track as a wedge that widens from nothing at the minimum end to size pixels at
	 * the maximum end (the other way round when inverted).
	 */
	public void useIsoscelesTriangleTrack(int size, boolean inverted) {
		triangles = 1;
		triangleSize = size;
		triangleInverted = inverted;
		repaint();
	}

	/**
	 * Paints the track as two wedges along the slider's values: the first, in the primary
	 * gradient, from value firstStart to firstEnd, the second, in the secondary gradient when that
	 * is used, from secondStart to the maximum. Each widens towards its end (towards its start when
	 * inverted).
	 */
	public void use2TriangleTrack(int firstStart, int firstEnd, int secondStart, boolean inverted) {
		triangles = 2;
		triangleFirstStart = firstStart;
		triangleFirstEnd = firstEnd;
		triangleSecondStart = secondStart;
		triangleInverted = inverted;
		repaint();
	}

	/**
	 * @param use true to paint the second wedge of a two-wedge track in the secondary gradient
	 */
	public void useSecondaryGradient(boolean use) {
		secondaryGradient = use;
		repaint();
	}

	public void createSecondaryGradient(Color start, Color end) {
		secondaryStartColor = start;
		secondaryEndColor = end;
		repaint();
	}

	/**
	 * @param use true to paint the thumb as a plain pointer instead of the look and feel's thumb
	 */
	public void useCustomThumb(boolean use) {
		customThumb = use;
		repaint();
	}

	public void setThumbSize(int width, int height) {
		thumbSize = new Dimension(width, height);
		// The UI caches the thumb size when it lays out.
		setUI(new ColorSliderUI(this));
		revalidate();
	}

	/**
	 * Follows the value of a spinner this slider listens to. While the spinner's arrow is held the
	 * change is marked as adjusting.
	 */
	public void stateChanged(ChangeEvent e) {
		if (!(e.getSource() instanceof JSpinner)) return;
		Object value = ((JSpinner) e.getSource()).getValue();
		if (!(value instanceof Number)) return;
		int v = ((Number) value).intValue();
		boolean adjusting = e.getSource() instanceof OnyxSpinner && ((OnyxSpinner) e.getSource()).isChanging();
		if (v != getValue() || adjusting != getValueIsAdjusting()) {
			getModel().setRangeProperties(v, getExtent(), getMinimum(), getMaximum(), adjusting);
		}
	}

	private static class ColorSliderUI extends MetalSliderUI {

		private final ColorSlider slider;

		ColorSliderUI(ColorSlider slider) {
			super();
			this.slider = slider;
		}

		@Override
		protected Dimension getThumbSize() {
			if (slider.thumbSize != null) return new Dimension(slider.thumbSize);
			return super.getThumbSize();
		}

		@Override
		public void paintThumb(Graphics g) {
			if (!slider.customThumb) {
				super.paintThumb(g);
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Rectangle t = thumbRect;
			g2.setColor(slider.isEnabled() ? Color.WHITE : Color.LIGHT_GRAY);
			g2.fillRoundRect(t.x, t.y, t.width - 1, t.height - 1, 4, 4);
			g2.setColor(slider.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
			g2.drawRoundRect(t.x, t.y, t.width - 1, t.height - 1, 4, 4);
			// A line across the middle marks the value.
			if (slider.getOrientation() == HORIZONTAL) {
				g2.drawLine(t.x + t.width / 2, t.y + 3, t.x + t.width / 2, t.y + t.height - 4);
			} else {
				g2.drawLine(t.x + 3, t.y + t.height / 2, t.x + t.width - 4, t.y + t.height / 2);
			}
			g2.dispose();
		}

		/**
		 * The pixel position along the track of a slider value.
		 */
		private int position(int value) {
			return slider.getOrientation() == HORIZONTAL ? xPositionForValue(value) : yPositionForValue(value);
		}

		/**
		 * A wedge on the track between the values from and to, from thickness 0 at one end to size
		 * at the other (at to, or at from when inverted), centred across the track.
		 */
		private java.awt.Polygon wedge(int from, int to, int size, boolean inverted) {
			Rectangle r = trackRect;
			boolean horizontal = slider.getOrientation() == HORIZONTAL;
			int p1 = position(from), p2 = position(to);
			int center = horizontal ? r.y + r.height / 2 : r.x + r.width / 2;
			int a = inverted ? size : 0, b = inverted ? 0 : size;
			java.awt.Polygon p = new java.awt.Polygon();
			if (horizontal) {
				p.addPoint(p1, center + a / 2);
				p.addPoint(p2, center + b / 2);
				p.addPoint(p2, center - (b + 1) / 2);
				p.addPoint(p1, center - (a + 1) / 2);
			} else {
				p.addPoint(center + a / 2, p1);
				p.addPoint(center + b / 2, p2);
				p.addPoint(center - (b + 1) / 2, p2);
				p.addPoint(center - (a + 1) / 2, p1);
			}
			return p;
		}

		private Paint gradient(int from, int to, Color start, Color end) {
			int p1 = position(from), p2 = position(to);
			if (p1 == p2) p2 = p1 + 1;
			if (slider.getOrientation() == HORIZONTAL) return new GradientPaint(p1, 0, start, p2, 0, end);
			return new GradientPaint(0, p1, start, 0, p2, end);
		}

		private void paintTriangles(Graphics2D g2) {
			boolean inv = slider.triangleInverted;
			int min = slider.getMinimum(), max = slider.getMaximum();
			if (!slider.isEnabled()) g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
			if (slider.triangles == 1) {
				java.awt.Polygon p = wedge(min, max, slider.triangleSize, inv);
				g2.setPaint(gradient(min, max, slider.startColor, slider.endColor));
				g2.fill(p);
				g2.setColor(Color.GRAY);
				g2.draw(p);
				return;
			}
			// The wedges are as thick as the thumb leaves room for.
			Rectangle r = trackRect;
			int size = Math.max(4, (slider.getOrientation() == HORIZONTAL ? r.height : r.width) - 4);
			g2.setPaint(gradient(slider.triangleFirstStart, slider.triangleFirstEnd, slider.startColor, slider.endColor));
			g2.fill(wedge(slider.triangleFirstStart, slider.triangleFirstEnd, size, inv));
			Color s0 = slider.secondaryGradient ? slider.secondaryStartColor : slider.startColor;
			Color s1 = slider.secondaryGradient ? slider.secondaryEndColor : slider.endColor;
			g2.setPaint(gradient(slider.triangleSecondStart, max, s0, s1));
			g2.fill(wedge(slider.triangleSecondStart, max, size, inv));
		}

		@Override
		public void paintTrack(Graphics g) {
			if (slider.triangles > 0) {
				Graphics2D t2 = (Graphics2D) g.create();
				t2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				paintTriangles(t2);
				t2.dispose();
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Rectangle r = trackRect;
			boolean horizontal = slider.getOrientation() == HORIZONTAL;
			int thickness = slider.rectangleTrack ? (horizontal ? thumbRect.height : thumbRect.width) - 4 : 6;
			thickness = Math.max(thickness, 2);
			Rectangle bar;
			if (horizontal) {
				bar = new Rectangle(r.x, r.y + (r.height - thickness) / 2, r.width, thickness);
			} else {
				bar = new Rectangle(r.x + (r.width - thickness) / 2, r.y, thickness, r.height);
			}

			// Horizontal sliders run left to right, vertical ones bottom to top.
			float x1 = bar.x, y1 = horizontal ? bar.y : bar.y + bar.height;
			float x2 = horizontal ? bar.x + bar.width : bar.x, y2 = bar.y;
			if (slider.getInverted()) {
				float tx = x1, ty = y1;
				x1 = x2;
				y1 = y2;
				x2 = tx;
				y2 = ty;
			}
			Paint paint;
			if (slider.spectrumGradient && slider.spectrumColor != null && (x1 != x2 || y1 != y2)) {
				paint = new LinearGradientPaint(x1, y1, x2, y2, new float[] { 0f, 0.5f, 1f },
						new Color[] { slider.startColor, slider.spectrumColor, slider.endColor });
			} else {
				paint = new GradientPaint(x1, y1, slider.startColor, x2, y2, slider.endColor);
			}
			if (!slider.isEnabled()) g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.4f));
			g2.setPaint(paint);
			if (slider.rectangleTrack) {
				g2.fill(bar);
				g2.setColor(Color.GRAY);
				g2.draw(bar);
			} else {
				g2.fillRoundRect(bar.x, bar.y, bar.width, bar.height, thickness, thickness);
				g2.setColor(Color.GRAY);
				g2.drawRoundRect(bar.x, bar.y, bar.width, bar.height, thickness, thickness);
			}
			g2.dispose();
		}
	}
}

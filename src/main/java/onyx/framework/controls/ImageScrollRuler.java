package onyx.framework.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A {@link PageScrollRuler} around an image view, which can also show a dashed rectangle over the
 * view (for example while the user drags out an area to zoom to).
 */
public class ImageScrollRuler extends PageScrollRuler {

	private static final long serialVersionUID = 2190841163394862227L;

	private Rectangle dashRect;
	private boolean drawDashRect = false;

	public ImageScrollRuler(Component view) {
		super();
		setViewportView(view);
	}

	/**
	 * Takes the view's new size: the rulers, scroll bars and view are laid out and painted again.
	 */
	public void invalidateScrollerWindow() {
		getViewport().revalidate();
		setSize();
		update();
		revalidate();
		repaint();
	}

	@Override
	public void loadSettings() {
		super.loadSettings();
	}

	/**
	 * Sets the dashed rectangle, in viewport coordinates; width and height may be negative (the
	 * rectangle then reaches left of or above x and y).
	 */
	public void setDashRect(Rectangle rect) {
		dashRect = rect;
	}

	/**
	 * @param draw true to show the dashed rectangle
	 */
	public void drawDashRect(boolean draw) {
		drawDashRect = draw;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (!drawDashRect || dashRect == null) return;
		Rectangle r = new Rectangle(dashRect.x, dashRect.y, 0, 0);
		r.add(new Point(dashRect.x + dashRect.width, dashRect.y + dashRect.height));
		Point viewport = getViewport().getLocation();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.clip(getViewport().getBounds());
		g2.translate(viewport.x, viewport.y);
		g2.setColor(Color.WHITE);
		g2.drawRect(r.x, r.y, r.width, r.height);
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		g2.drawRect(r.x, r.y, r.width, r.height);
		g2.dispose();
	}
}

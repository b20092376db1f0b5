package onyx.core.page;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * This is the simple proxy used to present a registration mark onto the page
 * (for preview purposes). It is a simple JComponent that draws itself.
 * 
 */
class MarkProxy extends JComponent implements IVisualProxy {
	private static final long serialVersionUID = -1467503506264232479L;

	/**
	 * Reference back to the owning Mark
	 */
	final RegistrationMark mark;

	/**
	 * Sole constructor
	 * 
	 * @param mark
	 *            the mark to be represented.
	 */
	MarkProxy(RegistrationMark mark) {
		this.mark = mark;
	}

	/**
	 * @see IVisualProxy#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * @see IVisualProxy#updateProxy(Object)
	 */
	public void updateProxy(Object context) {
		// We don't need the arguments - render current State
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// Until the preview has been ripped and copied, the proxy shows a grey box of the mark's
		// size instead of the image.
		if (mark.displayImage == null) {
			drawBox(g2);
		} else {
			drawStub(g2);
		}
	}

	/**
	 * Draws a translucent box on the screen
	 * 
	 * @param g
	 *            Graphics2D object to draw with.
	 */
	private void drawBox(Graphics2D g) {
		ImageDimension dim = mark.getSizeImage();

		// The grey is at half alpha, so the page under the placeholder stays visible.
		g.setColor(new Color(128, 128, 128, 128));

		Resolution scaledRes = Resolution.getScreenResolution().getScaledInstance(mark.currentZoom, mark.currentZoom);

		int w = scaledRes.mm2PixelsX(dim.getWidthmm());
		int h = scaledRes.mm2PixelsY(dim.getHeightmm());

		// Width and height are reduced by one so the black outline stays inside the component's w
		// by h pixels.
		Rectangle r = new Rectangle(0, 0, w - 1, h - 1);
		g.fill(r);
		g.setColor(Color.BLACK);
		g.draw(r);
	}

	/**
	 * Draws the displayImage, scaled to the current zoom, if available.
	 * 
	 * @param g
	 *            Graphics2D object to draw with.
	 */
	protected void drawStub(Graphics2D g) {
		ImageDimension dim = mark.getSizeImage();

		Resolution scaledRes = Resolution.getScreenResolution().getScaledInstance(mark.currentZoom, mark.currentZoom);

		if (mark.displayImage != null) {
			// The image is rescaled on every paint to the mark's millimetre size at the current
			// zoom.
			Image preview = mark.displayImage.getScaledInstance(scaledRes.mm2PixelsX(dim.getWidthmm()),
					scaledRes.mm2PixelsY(dim.getHeightmm()), Image.SCALE_DEFAULT);
			g.drawImage(preview, 0, 0, null);
		}

	}

}

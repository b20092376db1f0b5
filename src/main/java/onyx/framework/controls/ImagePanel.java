package onyx.framework.controls;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel painted with an image over its background color: centred (NORMAL), stretched to the
 * panel (STRETCHED) or repeated from the top left corner (TILED), at the given opacity.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 3580823006418744375L;

	public enum DisplayType {
		NORMAL,
		STRETCHED,
		TILED
	}

	private Image image;
	private DisplayType type;
	private float transparency;

	/**
	 * @param image the image; null paints the background only
	 * @param type how the image fills the panel
	 * @param transparency the opacity of the image, 0 (invisible) to 1 (opaque)
	 */
	public ImagePanel(Image image, DisplayType type, float transparency) {
		this.image = image;
		this.type = type;
		this.transparency = transparency;
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) return;
		int w = getWidth();
		int h = getHeight();
		int imgWidth = image.getWidth(null);
		int imgHeight = image.getHeight(null);
		if (imgWidth <= 0 || imgHeight <= 0) return;

		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, transparency))));
		if (type == DisplayType.STRETCHED) {
			g2.drawImage(image, 0, 0, w, h, null);
		} else if (type == DisplayType.TILED) {
			for (int y = 0; y < h; y += imgHeight) {
				for (int x = 0; x < w; x += imgWidth) {
					g2.drawImage(image, x, y, null);
				}
			}
		} else {
			g2.drawImage(image, (w - imgWidth) / 2, (h - imgHeight) / 2, null);
		}
		g2.dispose();
	}
}

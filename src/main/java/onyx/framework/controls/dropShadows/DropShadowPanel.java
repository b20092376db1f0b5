package onyx.framework.controls.dropShadows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

import onyx.framework.controls.ImagePanel;
import onyx.framework.controls.ImagePanel.DisplayType;
import onyx.framework.utils.ImageUtil;

/**
 * Adds a drop shadow to the bottom and right edge of the component.
 */
public class DropShadowPanel extends JPanel {
	private static final long serialVersionUID = -1337597030036242099L;
	private Color shadowColor;

	private int xOffset;

	private int yOffset;

	/**
	 * Constructs a panel with a drop shadow on the bottom and right edges. Uses
	 * the default shadow color and size.
	 */
	public DropShadowPanel() {
		// The default is an opaque dark gray shadow 4 pixels wide on each edge.
		this(new Color(64, 64, 64, 255), 4, 4);
	}

	/**
	 * Allows the user to set the color and offset of the shadow.
	 */
	public DropShadowPanel(Color shadowColor, int xOffset,
			int yOffset) {
		this.shadowColor = shadowColor;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		setOpaque(false);
	}

	/**
	 * Override this so that the component fits in with layout managers.
	 */
	public Dimension getPreferredSize() {
		// Reserve room for the shadow: content preferring 100x30 asks for 104x34.
		Dimension d = super.getPreferredSize();
		d.width += xOffset;
		d.height += yOffset;
		return d;
	}

	/**
	 * Override this so that the component fits in with layout managers.
	 */
	public Dimension getSize() {
		// Reports only the panel area, without the shadow strip; getWidth and getHeight still
		// return the full bounds, which the painting below relies on.
		Dimension d = super.getSize();
		d.width -= xOffset;
		d.height -= yOffset;
		return d;
	}

	/**
	 * Set the shadow color.
	 * 
	 * @param c
	 *            the color of the shadow.
	 */
	public void setShadowColor(Color c) {
		shadowColor = c;
		repaint();
	}

	/**
	 * Set the shadow offset. This is the number of pixels the shadow will
	 * extent beyond the bottom and right edges.
	 * 
	 * @param x
	 *            The number of pixels to the right of the bottom edge that
	 *            the shadow will reach.
	 * @param y
	 *            The number of pixels below the right edge that the shadow
	 *            will reach.
	 */
	public void setShadowOffset(int x, int y) {
		xOffset = x;
		yOffset = y;
	}

	/**
	 * Paints the drop shadow.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// fill in the panel
		g2d.setColor(getBackground());
		// Only the panel area gets the background, leaving the shadow strip to be painted below.
		g2d.fillRect(0, 0, getWidth() - xOffset, getHeight() - yOffset);

		// fill in the shadow
		int width = getWidth();
		int height = getHeight();

		// draw the shadow along the right side
		g2d.setColor(shadowColor);
		int startX = width - xOffset;

		int alpha = shadowColor.getAlpha();
		// Both offsets must be nonzero or this division throws ArithmeticException. With the
		// default alpha 255 and offset 4 the step is 63, so the columns fade 255, 192, 129, 66.
		int dAlpha = alpha / xOffset;
		int r = shadowColor.getRed();
		int gr = shadowColor.getGreen();
		int b = shadowColor.getBlue();

		// Each column starts yOffset down and reaches one pixel further than the last, giving the
		// corner a diagonal edge; the outermost column is trimmed by a pixel at both ends.
		int xJ = 1;
		for (int x = startX; x < getWidth(); ++x) {
			g2d.setColor(new Color(r, gr, b, alpha));
			if (x == getWidth() - 1) {
				g2d.drawLine(x, yOffset + 1, x, height - yOffset - 2
						+ xJ);
			}
			else {
				g2d.drawLine(x, yOffset, x, height - yOffset - 1
						+ xJ);
			}

			alpha -= dAlpha;
			xJ++;
		}

		// dAlpha is the change in alpha per pixel.
		alpha = shadowColor.getAlpha();
		dAlpha = alpha / yOffset;

		int startY = height - yOffset;
		int yJ = 0;
		// The same fade for the bottom rows, starting xOffset in from the left.
		for (int y = startY; y < getHeight(); ++y) {
			g2d.setColor(new Color(r, gr, b, alpha));
			if (y == getHeight() - 1) {
				g2d.drawLine(xOffset + 1, y, width - xOffset - 1
						+ yJ, y);
			}
			else {
				g2d.drawLine(xOffset, y, width - xOffset - 1
						+ yJ, y);
			}

			alpha -= dAlpha;
			yJ++;
		}
	}

	/**
	 * Paints the border around the panel.
	 */
	public void paintBorder(Graphics g) {
		Border b = getBorder();
		if (b != null) {
			// The border wraps the panel area only, not the shadow.
			b.paintBorder(this, g, 0, 0, getWidth() - xOffset, getHeight()
					- yOffset);
		}
	}

	/**
	 * Test the drop shadow panel.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(400, 400);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		ImagePanel imagePanel = new ImagePanel(ImageUtil
				.createImageIcon(DropShadowPanel.class,
						"../images/brick_tile.jpg").getImage(),
						DisplayType.TILED, 0.25f);
		imagePanel
				.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setOpaque(false);

		DropShadowPanel dsPanel = new DropShadowPanel();
		dsPanel.setLayout(new BoxLayout(dsPanel, BoxLayout.X_AXIS));
		dsPanel
				.setBackground(Color.RED.brighter());
		dsPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		dsPanel.add(Box.createHorizontalGlue());
		JCheckBox removeTag = new JCheckBox("Test");
		removeTag.setOpaque(false);
		removeTag.setFocusable(false);
		dsPanel.add(removeTag);

		DropShadowPanel dsPanel2 = new DropShadowPanel();
		dsPanel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel.add(dsPanel);
		panel.add(Box.createVerticalStrut(5));
		panel.add(dsPanel2);
		imagePanel.add(panel);
		frame.setContentPane(imagePanel);
		frame.setVisible(true);
	}
}

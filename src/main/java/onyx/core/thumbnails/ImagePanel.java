package onyx.core.thumbnails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * panel inside a ThumbLabel that paints the label's image centered on a
 * raised background
 */
class ImagePanel extends JPanel{
	private static final long serialVersionUID = -4266613124064336110L;

Color tempColor = null;
final ThumbLabel label;

public ImagePanel(ThumbLabel label){
	super();

	this.label = label;

	setOpaque(false);
}

public Dimension getPreferredSize(){
	//room for spacing, selection border and active border on both sides
	int newSize =
		label.panel.thumbSize + 6 + 4 + 2;
	return new Dimension(newSize, newSize);
}

public void paint(Graphics g){
	super.paint(g);
	Graphics2D g2 = (Graphics2D)g;
	int width = getPreferredSize().width - 6;
	tempColor = g2.getColor();
	g2.setColor(ThumbnailPanel.panelColor);
	// The raised background leaves 2 pixels on each side. Example: 104 - 6 = 98 square starting at
	// (2, 2).
	g2.fill3DRect(2, 2, width, width, true);
	g2.setColor(tempColor);

	int effectiveSize = getPreferredSize().width - 2;

	// The image is centered within the preferred size minus 2; an image larger than that gets a
	// negative offset and is cropped.
	int xTrans =
		((effectiveSize - label.image.getWidth())/2);
	int yTrans =
		((effectiveSize - label.image.getHeight())/2);

	g2.drawRenderedImage(label.image,
			AffineTransform.getTranslateInstance
			(xTrans, yTrans));
}
};//end ImagePanel

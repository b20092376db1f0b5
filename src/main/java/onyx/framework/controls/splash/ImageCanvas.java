/*
 * An AWT canvas that paints one image at its top-left corner. It passes itself as the image
 * observer, so the canvas repaints as the image loads.
 */
package onyx.framework.controls.splash;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/** Canvas which displays the image. */
class ImageCanvas extends Canvas {
    private static final long serialVersionUID = 2612147346744894835L;

    Image image;

    ImageCanvas(Image image) {
        this.image = image;
    }

    @Override
    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}

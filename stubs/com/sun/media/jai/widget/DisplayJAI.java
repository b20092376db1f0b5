// Stand-in for the JAI display widget (com.sun.media.jai.widget.DisplayJAI): a Swing panel that paints a RenderedImage at its origin.
package com.sun.media.jai.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

public class DisplayJAI extends JPanel {

    private static final long serialVersionUID = 1L;

    protected RenderedImage source;

    public DisplayJAI() {
        setLayout(null);
    }

    public DisplayJAI(RenderedImage image) {
        this();
        set(image);
    }

    /** Shows another image and sizes the panel to it. */
    public void set(RenderedImage image) {
        this.source = image;
        if (image != null) {
            setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        }
        revalidate();
        repaint();
    }

    public RenderedImage getSource() {
        return source;
    }

    public synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (source != null) {
            ((Graphics2D) g).drawRenderedImage(source,
                    AffineTransform.getTranslateInstance(-source.getMinX(), -source.getMinY()));
        }
    }
}

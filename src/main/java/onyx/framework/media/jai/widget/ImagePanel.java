/*
 * Shows a rendered image in a scroll pane. The image goes into an ImageRenderingCanvas with the
 * high-resolution policy, and the canvas sits unstretched in the center of a StackedBorderLayout
 * panel inside the viewport. Both constructors run the same steps; the pane takes either the given
 * size or the image size clipped to the screen, then gets its scroll increments.
 */
package onyx.framework.media.jai.widget;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.ImageRenderingCanvas;
import onyx.framework.ui.ImageRenderingPolicy;

public class ImagePanel extends JScrollPane {

    private static final long serialVersionUID = -8847156152289695455L;
    ImageRenderingCanvas panel = new ImageRenderingCanvas("No Image");

    public ImagePanel(RenderedImage img, Dimension size) {
        // The canvas takes a PlanarImage, so other images are wrapped first.
        if (img instanceof PlanarImage)
            panel.setImage((PlanarImage) img);
        else
            panel.setImage(PlanarImage.wrapRenderedImage(img));

        panel.setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);

        final JPanel centerPanel = new JPanel(new StackedBorderLayout());
        centerPanel.setBorder(null);
        centerPanel.add(panel, "CenterNonStretched");
        getViewport().add(centerPanel);
        setSize(size);
        adjustScrollBars();
    }

    public ImagePanel(RenderedImage img) {
        if (img instanceof PlanarImage)
            panel.setImage((PlanarImage) img);
        else
            panel.setImage(PlanarImage.wrapRenderedImage(img));

        panel.setRenderPolicy(ImageRenderingPolicy.HIGHRES_POLICY);

        JPanel centerPanel = new JPanel(new StackedBorderLayout());
        centerPanel.setBorder(null);
        centerPanel.add(panel, "CenterNonStretched");
        getViewport().add(centerPanel);
        setSize(calculateSize(img));
        adjustScrollBars();
    }

    /**
     * Set the unit and block scrolling increments.
     */
    private void adjustScrollBars() {
        // One arrow step moves 50 pixels and one page step 250, on both bars.
        getVerticalScrollBar().setUnitIncrement(50);
        getVerticalScrollBar().setBlockIncrement(250);
        getHorizontalScrollBar().setUnitIncrement(50);
        getHorizontalScrollBar().setBlockIncrement(250);
    }

	private static Dimension calculateSize(RenderedImage img) {
        // Each side is the smaller of screen and image, so a 3000 by 800 image on a 1920 by 1080
        // screen gives 1920 by 800.
        final Dimension retVal = Toolkit.getDefaultToolkit().getScreenSize();
        retVal.width = Math.min(retVal.width, img.getWidth());
        retVal.height = Math.min(retVal.height, img.getHeight());
        return retVal;
    }
}

package onyx.core.sourceimage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import onyx.core.source.BufferedSourceImage;
import onyx.framework.utils.ImageUtil;

/**
 * Holds the source as a BufferedImage in memory; each planar getter wraps a fresh BufferedImage.
 */
public class MemoryRGBSourceImage extends SourceImageDecorator {

	/**
	 * Decorates an in-memory copy of the given source image.
	 * 
	 * @param src the source image
	 * @param keepCutFile whether the cut file of the source is kept
	 * @param hints the rendering hints
	 */
	public MemoryRGBSourceImage(final ISourceImage src, final boolean keepCutFile, final RenderingHints hints) {
		super(getSourceImage(src, keepCutFile),hints);
	}

	public PlanarImage getPlanarImage() {
		return PlanarImage.wrapRenderedImage(getBufferedImage());
	}
	
	public PlanarImage getPlanarImage(int x, int y, int w, int h) {
		return PlanarImage.wrapRenderedImage(getBufferedImage(x, y, w, h));
	}
	
	public static ISourceImage getSourceImage(final ISourceImage src, final boolean keepCutFile) {
		ISourceImage result;
		// Already in memory, so it is used as is and its cut file is kept even when keepCutFile is
		// false.
		if (src instanceof BufferedSourceImage) {
			result = src;
		} else {
			PlanarImage image = src.getPlanarImage();
	
			BufferedImage bimg = ImageUtil.createOnscreenImage(image.getWidth(), image.getHeight(), image.getColorModel().getTransparency());
			
			Graphics2D g2d = bimg.createGraphics();
			// Drawing through Graphics2D computes the whole image into the onscreen buffer.
			g2d.drawRenderedImage(image, new AffineTransform());
			g2d.dispose();
			result = new BufferedSourceImage(bimg, src.getSize(), keepCutFile ? src.getCutFile() : null);
		}
		return result;
	}
}

package onyx.framework.imagefilters;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Puts a soft drop shadow under an image with transparency: the shadow is the image's outline in
 * black, blurred by the radius, moved by the offsets and made as opaque as the given opacity; the
 * image is drawn over it.
 */
public class ShadowFilter {

	private final int radius;
	private final int xOffset;
	private final int yOffset;
	private final float opacity;

	/**
	 * @param radius the blur radius of the shadow in pixels
	 * @param xOffset how far right the shadow lies
	 * @param yOffset how far down the shadow lies
	 * @param opacity the opacity of the shadow, 0 to 1
	 */
	public ShadowFilter(int radius, int xOffset, int yOffset, float opacity) {
		this.radius = Math.max(0, radius);
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.opacity = Math.max(0f, Math.min(1f, opacity));
	}

	/**
	 * Draws the image with its shadow into dst (a new image of src's size when dst is null).
	 *
	 * @return dst
	 */
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (dst == null) dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		// The outline: black where the image is, as opaque as the image times the opacity.
		BufferedImage shadow = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			src.getRGB(0, y, w, 1, row, 0, w);
			for (int x = 0; x < w; x++) {
				int alpha = Math.round(((row[x] >>> 24) & 0xFF) * opacity);
				row[x] = alpha << 24;
			}
			shadow.setRGB(0, y, w, 1, row, 0, w);
		}
		if (radius > 0) shadow = blur(shadow, radius);

		Graphics2D g = dst.createGraphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, dst.getWidth(), dst.getHeight());
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(shadow, xOffset, yOffset, null);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}

	/**
	 * A box blur across and then down, done twice, which comes close to a Gaussian blur.
	 */
	private static BufferedImage blur(BufferedImage image, int radius) {
		int size = 2 * radius + 1;
		float[] weights = new float[size];
		java.util.Arrays.fill(weights, 1f / size);
		ConvolveOp across = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_ZERO_FILL, null);
		ConvolveOp down = new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_ZERO_FILL, null);
		for (int pass = 0; pass < 2; pass++) {
			image = down.filter(across.filter(image, null), null);
		}
		return image;
	}
}

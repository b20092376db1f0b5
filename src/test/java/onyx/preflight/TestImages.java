package onyx.preflight;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Input images made for the tests: a red PNG with a blue ellipse, a green TIFF. */
final class TestImages
{
	private TestImages() {
	}

	static File png(Path dir, String name) throws IOException {
		BufferedImage b = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 300, 200);
		g.setColor(Color.BLUE);
		g.fillOval(50, 30, 200, 140);
		g.dispose();
		File f = new File(dir.toFile(), name);
		ImageIO.write(b, "png", f);
		return f;
	}

	static File tif(Path dir, String name) throws IOException {
		BufferedImage b = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 200, 200);
		g.dispose();
		File f = new File(dir.toFile(), name);
		ImageIO.write(b, "tiff", f);
		return f;
	}
}

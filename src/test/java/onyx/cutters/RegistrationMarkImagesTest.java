package onyx.cutters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collection;

import javax.media.jai.PlanarImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.RipableCutterConstraints;
import onyx.core.process.IRipable;
import onyx.core.process.RipRequest;
import onyx.core.source.BufferedSourceImage;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.cutter.CutterConstraints;
import onyx.cutter.ICutRegMark;
import onyx.cutter.ICutterType;
import onyx.cutters.graphtec.GraphtecCE5000CutterType;
import onyx.cutters.roland.camm1.CAMM1CutterType;
import onyx.cutters.roland.camm1pro.CAMM1GX24CutterType;
import onyx.cutters.summa.hp.HPLatexCutterType;
import onyx.framework.media.ImageRead;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.TiffImageParser;
import onyx.framework.utils.TiffUtils;

/**
 * The cutter types of the shipped cutter plug-in build their constraints and marks as preflight
 * does, and every mark's image (the temporary copy of its resource) reads back through the
 * project's TIFF tag parser and image reader at the size and resolution the mark declares, dark at
 * the mark's registration point.
 */
public class RegistrationMarkImagesTest {

	@Test
	void shippedCutterMarksLoadTheirImages(@TempDir File temp) throws Exception {
		OnyxApp.getInstance().initialize(temp.getAbsolutePath(), temp.getAbsolutePath());
		OnyxApp.setProperty("temp_dir", temp.getAbsolutePath());
		ICutterType[] types = { new CAMM1CutterType(), new GraphtecCE5000CutterType(), new HPLatexCutterType() };
		for (ICutterType type : types) {
			RipableCutterConstraints constraints = (RipableCutterConstraints) type.createCutterConstraints("test");
			Collection<IRipable> ripables = constraints.getRipables();
			assertFalse(ripables.isEmpty(), type.getModelName());
			for (IRipable ripable : ripables) {
				CutterRegistrationMark mark = (CutterRegistrationMark) ripable;
				String name = mark.getClass().getSimpleName();
				File file = mark.getInputFile();
				assertNotNull(file, name);
				ImageDimension declared = mark.getRipSize();
				TiffImageParser tags = new TiffImageParser(file);
				assertEquals(declared.getWidthPixels(), tags.getImageWidth(), name);
				assertEquals(declared.getHeightPixels(), tags.getImageHeight(), name);
				int[] resX = tags.getResolutionX();
				int[] resY = tags.getResolutionY();
				assertEquals(declared.getResolution().getResX(), resX[0] / (double) resX[1], 0.01, name);
				assertEquals(declared.getResolution().getResY(), resY[0] / (double) resY[1], 0.01, name);
				BufferedImage pixels = ImageRead.read(file, null, null).getAsBufferedImage();
				assertEquals(declared.getSizePixels(), new Dimension(pixels.getWidth(), pixels.getHeight()), name);
				for (ICutRegMark regMark : mark.getCutData().getRegistrationMarks()) {
					Point p = declared.getResolution().mm2Pixels(regMark.getPoint());
					assertEquals(0, pixels.getRGB(Math.min(p.x, pixels.getWidth() - 1), Math.min(p.y, pixels.getHeight() - 1)) & 0xffffff, name + " at " + p);
				}
			}
		}
	}

	@Test
	void aRippedStubIsTheMarksStubImage(@TempDir File temp) throws Exception {
		OnyxApp.getInstance().initialize(temp.getAbsolutePath(), temp.getAbsolutePath());
		OnyxApp.setProperty("temp_dir", temp.getAbsolutePath());
		RipableCutterConstraints constraints = (RipableCutterConstraints) new CAMM1CutterType().createCutterConstraints("test");
		CutterRegistrationMark mark = (CutterRegistrationMark) constraints.getRipables().iterator().next();
		ImageDimension declared = mark.getRipSize();
		// the stub arrives before any preview is ripped
		mark.loadRipImages(new ISourceImage[] { new JAISourceImage(PlanarImage.wrapRenderedImage(new BufferedImage(declared.getWidthPixels(), declared.getHeightPixels(), BufferedImage.TYPE_BYTE_GRAY)), declared) }, mark.getRipPageNums(), RipRequest.Type.STUB);
		ISourceImage stub = mark.getStubImage(declared.getResolution(), null);
		assertNotNull(stub);
		assertEquals(declared.getWidthPixels(), stub.getPlanarImage().getWidth());
	}

	@Test
	void aPackedRgbMarkImageCountsItsThreeBands() {
		// one int holds all three bands of each pixel
		BufferedImage rgb = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ImageDimension size = new ImageDimension(new Resolution(300, 300), new Dimension(4, 4));
		assertEquals(3, new BufferedSourceImage(rgb, size).getNumSamples());
		assertEquals(3, new JAISourceImage(PlanarImage.wrapRenderedImage(rgb), size).getNumSamples());
	}

	@Test
	void theBottomMarksSitAsCloseAsTheTopMarks(@TempDir File temp) {
		OnyxApp.getInstance().initialize(temp.getAbsolutePath(), temp.getAbsolutePath());
		OnyxApp.setProperty("temp_dir", temp.getAbsolutePath());
		CutterConstraints constraints = new CAMM1GX24CutterType().createCutterConstraints("test");
		ArrayList<Point> at = new ArrayList<Point>();
		for (CutterConstraints.CutterMarkToPlace m : constraints.getMarks(new Rectangle(2000, 2000, 5000, 3000), null, null)) {
			at.add(m.location);
		}
		// a 10 mm mark just outside each corner, the bottom pair as close as the top pair
		assertEquals(Arrays.asList(new Point(1000, 1000), new Point(7000, 1000), new Point(1000, 5000), new Point(7000, 5000)), at);
	}

	@Test
	void aTiffWithItsResolutionPerCentimetreGivesItPerInch(@TempDir File temp) throws Exception {
		// a one-pixel grey TIFF at 118.11 by 59.06 pixels per centimetre (resolution unit 3)
		ByteBuffer b = ByteBuffer.allocate(175).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 12);
		int[][] tags = { { 256, 3, 1 }, { 257, 3, 1 }, { 258, 3, 8 }, { 259, 3, 1 }, { 262, 3, 1 }, { 273, 4, 174 },
				{ 277, 3, 1 }, { 278, 3, 1 }, { 279, 4, 1 }, { 282, 5, 158 }, { 283, 5, 166 }, { 296, 3, 3 } };
		for (int[] t : tags)
			b.putShort((short) t[0]).putShort((short) t[1]).putInt(1).putInt(t[2]);
		b.putInt(0).putInt(11811).putInt(100).putInt(5906).putInt(100).put((byte) 0);
		File file = new File(temp, "percm.tif");
		Files.write(file.toPath(), b.array());

		ImageDimension size = TiffUtils.getImageDimension(new TiffImageParser(file));
		assertEquals(300.0, size.getResolution().getResX(), 0.1);
		assertEquals(150.0, size.getResolution().getResY(), 0.1);
	}

	@Test
	void aMissingTiffReportsItsTagsAsMissing(@TempDir File temp) throws Exception {
		TiffImageParser tags = new TiffImageParser(new File(temp, "missing.tif"));
		assertEquals(-1, tags.getImageWidth());
		assertNull(tags.getResolutionX());
	}
}

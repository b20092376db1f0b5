package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Panel that paints a sample string in the font and color selected
 */
class TextEditDialog$TextEditPanel$PreviewPanel extends JPanel {
	/** Serial Version UID */
	private static final long serialVersionUID = 6497552804074735584L;

	/** Default maximum width and height of this panel */
	private static final int MAX_PREVIEW_WIDTH = 300;
	private static final int MAX_PREVIEW_HEIGHT = 200;

	/**
	 * Lock to handle all the changes made in the dialog. We don't just modify
	 * the image in case that the dialog paints while we are creating a new
	 * image, but we create the new image and put it in place once it finishes.
	 */
	private final Object updateLock = new Object();

	/** The resolution for this preview panel */
	private final Resolution previewRes;

	/** The current preview image to paint */
	@GuardedBy("updateLock")
	private BufferedImage previewImage;

	/** The edit panel holding the properties and the preview string */
	final TextEditDialog$TextEditPanel editPanel;

	/**
	 * Constructor, create the panel
	 * 
	 * @param panel The edit panel holding the properties to preview
	 */
	public TextEditDialog$TextEditPanel$PreviewPanel(TextEditDialog$TextEditPanel panel) {
		super();
		editPanel = panel;

		// Define my resolution based on the aspect ratio of the annotation.
		if (panel.myProperties.placement.getWidth() > 0
				&& panel.myProperties.placement.getHeight() > 0) {
			// Get the width of a potential preview and see if its height is not
			// exceeding 200 pixels.
			double scaleF = Math.min(
					MAX_PREVIEW_WIDTH
							/ UnitConvert.mm2inches(panel.myProperties.placement.width),
					MAX_PREVIEW_HEIGHT
							/ UnitConvert.mm2inches(panel.myProperties.placement.height));
			// Pixels per inch chosen so the placement fits both 300 wide and 200 high; e.g. a 60 x
			// 20 mm box is about 2.36 x 0.79 in, giving min(127, 254) = 127.
			previewRes = new Resolution(scaleF, scaleF);
		} else if (panel.myProperties.placement.getWidth() > 0) {
			double scaleF = MAX_PREVIEW_WIDTH
					/ UnitConvert.mm2inches(panel.myProperties.placement.width);
			previewRes = new Resolution(scaleF, scaleF);
		} else if (panel.myProperties.placement.getHeight() > 0) {
			double scaleF = MAX_PREVIEW_HEIGHT
					/ UnitConvert.mm2inches(panel.myProperties.placement.height);
			previewRes = new Resolution(scaleF, scaleF);
		} else {
			// Otherwise, show a point with the desired font size.
			previewRes = TextAnnotationProperties.pointResolution;
		}

		updatePreviewImage();
	}

	/**
	 * Update the internal image with a preview of the currently selected string.
	 * Does it in respect of the current resolution factor
	 */
	public void updatePreview() {
		updatePreviewImage();
		validate();
		repaint();
	}

	/**
	 * Update the internal image
	 */
	private void updatePreviewImage() {
		Collection<Annotation> annotations = new LinkedList<Annotation>();

		// Calculate the starting point of the original rectangle in this
		// resolution
		Rectangle origin = previewRes.mm2Pixels(editPanel.myProperties.placement);

		// Make sure the rectangle has no negative size
		if (origin.width < 0) {
			origin.width = 0;
		}
		if (origin.height < 0) {
			origin.height = 0;
		}

		// We place our string with the maximum placement, even though it is a
		// fixed one.
		Annotation strAnn = editPanel.myProperties.getAnnotation(editPanel.previewString,
				previewRes);
		Rectangle strRect = strAnn.getPlacement();

		// A placement with no area would give an empty crop, so the string's own placement is used
		// as the visible area instead.
		if (origin.width == 0 || origin.height == 0) {
			origin.x = strRect.x;
			origin.y = strRect.y;
			origin.width = strRect.width;
			origin.height = strRect.height;
		}

		annotations.add(strAnn);

		// Fix the image layout so the annotator can use it.
		ImageLayout iLayout = new ImageLayout();
		ColorModel cm = ColorModel.getRGBdefault();
		iLayout.setColorModel(cm);
		SampleModel sm = cm.createCompatibleSampleModel(64, 64);
		iLayout.setSampleModel(sm);
		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, iLayout);

		// Choose the background color.
		Number[] bColor = new Number[1];
		// Single-band fill value for the area around the annotation.
		bColor[0] = 0xff;
		rh.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

		ParameterBlockJAI pbjai = new ParameterBlockJAI("Annotator");
		// Put the annotation into a collection.
		pbjai.setParameter("annotations", annotations);
		pbjai.setParameter("fillColor", bColor);
		// The output must reach from 0,0 to the far corner of the visible area so the crop below
		// lies inside the image.
		pbjai.setParameter(
				"size",
				new Dimension(origin.x + origin.width, origin.y + origin.height));

		// do the annotation
		RenderedOp op = JAI.create("Annotator", pbjai, rh);

		// Get the resulting image size
		Rectangle res = op.getBounds();
		// Extends the crop by any offset of the result bounds from the origin, so a string larger
		// than the placement still shows in full.
		Dimension targetSize = new Dimension(res.width
				+ (res.x - origin.x), res.height + (res.y - origin.y));

		// Now crop by using the original rectangle calculated out of the
		// annotation, and put it at 0,0 to show everything
		previewImage = ImageUtil.planarToBufferedImage(JAICreator.moveOriginTo(
				JAICreator.createCropOp(op, new Rectangle(origin.getLocation(), targetSize), null),
				0, 0, null));
	}

	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		if (previewImage != null) {
			Insets ins = getInsets();

			int width = previewImage.getWidth() + ins.left + ins.right;
			// Never smaller than the default size, so a tiny preview does not shrink the dialog.
			if (width < MAX_PREVIEW_WIDTH) {
				width = MAX_PREVIEW_WIDTH;
			}

			int height = previewImage.getHeight() + ins.top + ins.bottom;
			if (height < MAX_PREVIEW_HEIGHT) {
				height = MAX_PREVIEW_HEIGHT;
			}

			return new Dimension(width, height);
		} else {
			return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
		}
	}

	/**
	 * @see javax.swing.JPanel#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;

		// Be nice with the insets
		Insets ins = getInsets();

		// Reads the image under the lock that guards it; it may be null.
		synchronized (updateLock) {
			// Check that we have a valid image. It might be null
			if (previewImage != null) {
				g2d.drawImage(previewImage, ins.left, ins.top, null);
			}
		}
	}
}

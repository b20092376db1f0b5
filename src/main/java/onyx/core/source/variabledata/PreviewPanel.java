/*
 * Renders the annotation produced by the edit panel's current properties into a BufferedImage and
 * paints it inside the panel border. The preview resolution is fixed in the constructor from the
 * placement size. Each update runs the JAI "Annotator" operation, crops the result to the
 * placement rectangle and moves it to the origin. updatePreview rebuilds the image and repaints,
 * and paint draws it under updateLock.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/** Shows a preview of how the current properties will look like for a given variable data item.
 * 
 */
class PreviewPanel extends JPanel
{
	private static final long serialVersionUID = 4204770108563340030L;

	/** Standard size of the preview page. */
	private static final int MAX_PREVIEW_WIDTH = 300;
	/**
	 * Together with MAX_PREVIEW_WIDTH, this bounds the rendered page and is the minimum preferred
	 * size.
	 */
	private static final int MAX_PREVIEW_HEIGHT = 200;

	// lock guarding the preview image
	private final Object updateLock = new Object();

	/**
	 * Chosen once in the constructor; placement changes made later do not change it.
	 */
	private final Resolution previewRes;

	// Current preview image
	@GuardedBy("updateLock")
	private BufferedImage previewImage;

	// The owning property editor panel
	final ImageEditPanel editPanel;

	public PreviewPanel(ImageEditPanel panel)
	{
		super();

		editPanel = panel;
		setBorder(BorderFactory.createEtchedBorder());

		// First compute a resolution that best matches a maximum preview page,
		// in order to avoid problems with very big documents
		if (panel.myProperties.placement.getWidth() > 0.0 && panel.myProperties.placement.getHeight() > 0.0)
		{
			// Placement is in millimetres; e.g. 254 mm wide is 10 inches, giving sx = 300/10 = 30,
			// and 50.8 mm high is 2 inches, giving sy = 200/2 = 100.
			final double sx = MAX_PREVIEW_WIDTH / UnitConvert.mm2inches(panel.myProperties.placement.width);
			final double sy = MAX_PREVIEW_HEIGHT / UnitConvert.mm2inches(panel.myProperties.placement.height);

			// The smaller factor makes the whole placement fit; with sx=30 and sy=100 the preview
			// is 30 per inch, i.e. 300x60 pixels.
			final double previewScale = Math.min(sx, sy);

			previewRes = new Resolution(previewScale, previewScale);
		}
		else
		{
			// A zero or negative placement size would divide by zero or invert the preview, so a
			// fixed resolution is used.
			previewRes = TextAnnotationProperties.pointResolution;
		}

		updatePreviewImage();
	}

	/** Request update of the preview. Needs to be called after parent updates */
	public void updatePreview()
	{
		updatePreviewImage();

		repaint();
		return;
	}

	private void updatePreviewImage()
	{

		final Collection<Annotation> annotations = new LinkedList<Annotation>();


		Rectangle annotationSize = previewRes.mm2Pixels(editPanel.myProperties.placement);
		// Negative sizes are clamped so the annotator size below cannot shrink below the placement
		// origin.
		if (annotationSize.width < 0) annotationSize.width = 0;
		if (annotationSize.height < 0) annotationSize.height = 0;

		// compute image
		Annotation annotation = editPanel.myProperties.getAnnotation(editPanel.previewRip, previewRes);            

		annotations.add(annotation);

		// Output uses the default RGB model in 64x64 tiles.
		ImageLayout tiledLayout = new ImageLayout();

		ColorModel cm = ColorModel.getRGBdefault();

		tiledLayout.setColorModel(cm);
		tiledLayout.setSampleModel(cm.createCompatibleSampleModel(64, 64));
		RenderingHints rendHints = new RenderingHints( JAI.KEY_IMAGE_LAYOUT, tiledLayout );
		// One fill value only.
		Number fillColor[] = new Number[] {Integer.valueOf(255)};

		rendHints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));

		ParameterBlockJAI aj = new ParameterBlockJAI("Annotator");
		aj.setParameter("annotations", annotations);
		aj.setParameter("fillColor", fillColor);
		// The canvas spans from 0 up to the far edge of the placement, so an annotation placed at
		// its offset fits.
		aj.setParameter("size", new Dimension(annotationSize.x + annotationSize.width,
				annotationSize.y + annotationSize.height));
		RenderedOp annotatedImg = JAI.create("Annotator", aj, rendHints);

		Rectangle actualImageBounds = annotatedImg.getBounds();

		// Extends the crop by how far the actual bounds start from the placement origin; when they
		// coincide it equals the bounds' size.
		final Dimension cropSize = new Dimension(
				actualImageBounds.width + (actualImageBounds.x-annotationSize.x), actualImageBounds.height + (actualImageBounds.y-annotationSize.y));		

		RenderedOp cropOp = JAICreator.createCropOp(
				annotatedImg, new Rectangle(annotationSize.getLocation(), cropSize), null);

		// Moving the crop to the origin lets paint draw it at the insets without an offset.
		final BufferedImage tempBI = ImageUtil.planarToBufferedImage(
				JAICreator.moveOriginTo(cropOp, 0, 0, null), BufferedImage.TYPE_INT_ARGB);

		previewImage = tempBI;
	}

	@Override
	public Dimension getPreferredSize()
	{
		if (previewImage != null)
		{
			final Insets insets = getInsets();

			int prefWidth = previewImage.getWidth() + insets.left + insets.right;

			// Larger previews grow the panel; smaller ones still get at least 300x200.
			if (prefWidth < MAX_PREVIEW_WIDTH){prefWidth = MAX_PREVIEW_WIDTH;}

			int prefHeight = previewImage.getHeight() + insets.top + insets.bottom;

			if (prefHeight < MAX_PREVIEW_HEIGHT){prefHeight = MAX_PREVIEW_HEIGHT;}

			return new Dimension(prefWidth, prefHeight);
		}
		else
		{
			return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
		}
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		Graphics2D g2d = (Graphics2D)g;

		final Insets insets = getInsets();

		// paint image
		synchronized(updateLock)
		{
			if (previewImage != null)
			{
				// Drawn at the insets so the image sits inside the etched border.
				g2d.drawImage(previewImage, insets.left, insets.top, null);
			}
		}
	}
}

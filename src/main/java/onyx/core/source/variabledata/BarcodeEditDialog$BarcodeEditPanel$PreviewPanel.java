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
import javax.media.jai.PlanarImage;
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

/**
 * Panel used for generating the Annotation for previewing the barcode
 * properties.
 */
class BarcodeEditDialog$BarcodeEditPanel$PreviewPanel extends JPanel {

	private static final long serialVersionUID = -1205948290852845112L;

	private static final int MAX_PREVIEW_WIDTH = 300;
	private static final int MAX_PREVIEW_HEIGHT = 200;
	
	@GuardedBy("updateLock")
	private BufferedImage previewImage;
	private final Object updateLock = new Object();

	private final Resolution previewRes;
	final private BarcodeEditDialog$BarcodeEditPanel owner;
	
	public BarcodeEditDialog$BarcodeEditPanel$PreviewPanel(BarcodeEditDialog$BarcodeEditPanel myOwner) {
		super();
		
		owner = myOwner;
		setBorder(BorderFactory.createEtchedBorder());
		// need to pick a resolution that will make the image fit within the
		// maximum sizes indicated above...
		if (owner.myProperties.getPlacement().getWidth() > 0
				&& owner.myProperties.getPlacement().getHeight() > 0) {
			// Picks a resolution in pixels per inch so the placement fills at most 300 x 200
			// pixels, e.g. a 2 x 1 inch placement gives min(150, 200) = 150.
			double scale = Math.min(MAX_PREVIEW_WIDTH
					/ UnitConvert.mm2inches(owner.myProperties.getPlacement().width),
					MAX_PREVIEW_HEIGHT
							/ UnitConvert.mm2inches(owner.myProperties.getPlacement().height));
			previewRes = new Resolution(scale, scale);
		}
		else {
			// Without a positive placement size there is nothing to fit, so a fixed point
			// resolution is used.
			previewRes = TextAnnotationProperties.pointResolution;
		}
		updatePreviewImage();
	}

	public void updatePreview() {
		updatePreviewImage();
		repaint();
	}

	private void updatePreviewImage() {
		Collection biList = new LinkedList();
		Rectangle placement;
		placement = previewRes.mm2Pixels(owner.myProperties.getPlacement());	
		// Negative sizes are clamped so the annotator canvas size below cannot go negative.
		if ( placement.width < 0 ) placement.width =0;
		if ( placement.height < 0 ) placement.height =0;

		// Aspect is ignored here because the preview resolution is always square.
		final Annotation a = owner.myProperties.getAnnotation(
				owner.previewString, previewRes, true);
		biList.add(a);
		ImageLayout il = new ImageLayout();
		ColorModel cm = ColorModel.getRGBdefault();
		il.setColorModel(cm);
		il.setSampleModel(cm.createCompatibleSampleModel(64, 64));
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
		final Number[] bgColor = new Number[1];
		bgColor[0] = 255;
		hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		pbj.setParameter("annotations", biList);
		pbj.setParameter("fillColor", bgColor);
		// The canvas spans from the origin to the placement's far corner so the annotation is
		// drawn at its real offset.
		pbj.setParameter("size", new Dimension( placement.x + placement.width, placement.y + placement.height ));
		RenderedOp boundingBox = JAI.create("Annotator", pbj, hints);
		Rectangle r = ((PlanarImage) boundingBox).getBounds();
		// Size of the rendered bounds measured from the placement origin; the crop then starts at
		// the placement corner.
		Dimension d = new Dimension( r.width + (r.x-placement.x), r.height+ (r.y -placement.y));
		// Cropped to the placement area and moved to 0,0 so paint can draw it at the insets.
		previewImage = ImageUtil.planarToBufferedImage(JAICreator.moveOriginTo(JAICreator.createCropOp(boundingBox, new Rectangle( placement.getLocation(), d
			), null), 0, 0, null),
			BufferedImage.TYPE_INT_ARGB);

	}

	@Override
	public Dimension getPreferredSize() {
		if (previewImage != null) {
			Insets insets = getInsets();
			int w, h;
			// The panel never shrinks below the maximum preview size, but grows with a larger
			// image.
			if ((w = previewImage.getWidth() + insets.left + insets.right) < MAX_PREVIEW_WIDTH) {
				w = MAX_PREVIEW_WIDTH;
			}
			if ((h = previewImage.getHeight() + insets.top + insets.bottom) < MAX_PREVIEW_HEIGHT) {
				h = MAX_PREVIEW_HEIGHT;
			}
			return new Dimension(w, h);

		}
		else {
			return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2d = (Graphics2D) g;
		Insets insets = getInsets();
		// Reads the image under the same lock that guards it.
		synchronized (updateLock) {

			if (previewImage != null) {
				g2d.drawImage(previewImage, insets.left, insets.top, null);
			}
		}
	}
}

package onyx.core.controls.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/** This class responsible for displaying a preview of the text font name/size etc.**/
@SuppressWarnings("serial")
class FontDialog$PreviewPanel extends JPanel implements ComponentListener {
    
    /** The lock used to update the preview panel image.**/
    private final Object updateLock = new Object();
	
    /** The rendered image used in the preview.**/
    @GuardedBy("updateLock")
	private BufferedImage previewImage;
	
    /** The resolution of the onscreen preview so the text shows at proper size.**/
    private final Resolution previewRes;
	final FontDialog owner;
   	
    /**
     * A constructor which computes the proper on-screen resolution and
     * creates an initial image for the image.
     */
	public FontDialog$PreviewPanel(FontDialog owner) {
		this.owner = owner;
		int res = Toolkit.getDefaultToolkit().getScreenResolution();
		this.previewRes = new Resolution(res, res);
		this.addComponentListener(this);
		// Called before the panel has a size, so the first image uses the annotation's own
		// placement through the zero-size branch in updatePreviewImage.
		updatePreviewImage();
	}

	/** 
	 * Updates the preview image and repaints the panel.
	 */
	public void updatePreview() {		
		// draw the annotation before repainting so the old painting sequence 
		// will clear the background and show the new preview
		updatePreviewImage();	
		
		repaint();
	}
	
	/**
	 * Updates the preview image with the selected text properties so the 
	 * instance variable in the paint method will be up to date.
	 */
	private void updatePreviewImage() {
		Collection<Annotation> annotations = new LinkedList<Annotation>();
		
		Rectangle rect = getBounds();
			
		// The annotation is built before the zero check, so it is placed at the panel bounds even
		// when those bounds are empty.
		if (rect.width < 0)
			rect.width = 0;
		
		if (rect.height < 0)
			rect.height = 0;
		
		// add coordinates setting for rendered operators to fit in the dimension of the panel
		Annotation ann = getAnnotation(owner.sampleText, previewRes);
		Rectangle annRect = ann.getPlacement();
		// With an empty panel, the annotation's placement sets the render area; otherwise the
		// panel bounds do.
		if (rect.width == 0 || rect.height == 0) {
			rect.x = annRect.x;
			rect.y = annRect.y;
			rect.width = annRect.width;
			rect.height = annRect.height;
		}
		
		annotations.add(ann);
	
		// set the image rendering hints
		ImageLayout imageLayout = new ImageLayout();
		ColorModel colorModel = ColorModel.getRGBdefault();
		ColorSpace colorSpace = colorModel.getColorSpace();
		imageLayout.setColorModel(colorModel);
		// The 64x64 sample model only fixes the band layout of the RGB default model; it does not
		// limit the image size.
		imageLayout.setSampleModel(colorModel.createCompatibleSampleModel(64, 64));
		RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
		Number[] background = new Number[1];
		// One fill value, 255 for an sRGB color space and 0 otherwise.
		background[0] = colorSpace.isCS_sRGB() ? 255 : 0;
		
		// add cache hint for onyx application
		rh.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		
		// param block for annotator
		ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
	    pb.setParameter("annotations", annotations);
		pb.setParameter("fillColor", background);
		// The canvas reaches from the origin to the far corner of rect, so content at rect.x,
		// rect.y is inside the image and can be cropped out below.
		pb.setParameter("size", new Dimension(rect.x + rect.width, rect.y + rect.height));

		// create the annotation and crop off the portion that is needed (do not
		// display the parts of the image that are to the left and above preview). 
		RenderedOp renderedOp = JAI.create("Annotator", pb, rh);
		Rectangle annotationBounds = renderedOp.getBounds();
		
		// Width and height are widened by the offset of the rendered bounds from rect; with the
		// bounds at the origin and rect at 5,5, a 100x50 image gives a 95x45 crop.
		Dimension cropBounds = new Dimension( annotationBounds.width + (annotationBounds.x - rect.x), annotationBounds.height + (annotationBounds.y - rect.y));

		RenderedOp cropOp = JAICreator.createCropOp( renderedOp, new Rectangle(rect.getLocation(), cropBounds), null);
		
		// move the cropped segment (which is no longer at origin to origin point on panel
		RenderedOp translateOp = JAICreator.moveOriginTo(cropOp, 0, 0, null);
		BufferedImage tempImage = ImageUtil.planarToBufferedImage(translateOp);
		// Assigned without holding updateLock, although paint reads the field under that lock.
		previewImage = tempImage;
	}

	/**
	 * Creates a ParagraphAnnotation for the given text using the settings
	 * currently selected in the dialog, placed at the bounds of this panel.
	 */
	public Annotation getAnnotation(String text, Resolution annotationRes) {	
		Rectangle placement = getBounds();
		
		// Only the family name is taken from the combo; FontUtil derives the actual size from the
		// spinner value at the preview resolution, so text shows at physical size.
		Font font = FontUtil.getFont(new Font(((FontDialog$FontLabel) owner.fontCombo.getSelectedItem()).font.getFontName(), Font.PLAIN, 12), 
				owner.sizeSpinner.getIntValue(), annotationRes);
		
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FONT, font);
		map.put(TextAttribute.FAMILY, font.getFamily());
		map.put(TextAttribute.FOREGROUND, owner.foregroundButton.color);
		map.put(TextAttribute.WEIGHT, this.owner.isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		map.put(TextAttribute.POSTURE, this.owner.isItalics() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        // SIZE is set from the resolution-scaled font size, not from the raw spinner value.
        map.put(TextAttribute.SIZE, Integer.valueOf(font.getSize())); 
    	map.put(TextAttribute.TRANSFORM, font.getTransform());
    	
		Font postAttrFont = new Font(map);

		return new ParagraphAnnotation(text, postAttrFont, placement, owner.backgroundButton.color, owner.getFit(), owner.getJustification());
	}
	
	/** Renders the preview panel and the sample text.**/
	@SuppressWarnings("restriction")
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		Graphics2D g2 = (Graphics2D)g;
		
		// get panel area
		Insets insets = this.getInsets();
		// The image may still be null when no preview has been built, and nothing is drawn then.
		synchronized (updateLock) {
			if (previewImage != null)
				g2.drawImage(previewImage, insets.left, insets.top, null);
		}
	}

	/**
	 * Listens for component resizing and updates the preview image based on
	 * the updated width and height.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		updatePreview();
	}

	@Override 
	public void componentMoved(ComponentEvent e) {}

	/**
	 * Updates the preview image when the component is shown.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		updatePreview();
	}

	@Override
	public void componentHidden(ComponentEvent e) {}
	
	private static final long serialVersionUID = 3486095288706295786L; 
}

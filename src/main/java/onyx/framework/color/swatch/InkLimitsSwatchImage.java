package onyx.framework.color.swatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.ImageAnnotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * Class to display an image of a CMYK Swatch
 * Has a left column of identifiers, followed by the CMYK Swatch, and the corresponding RGB
 * values for the same in the Swatch.
 */
public class InkLimitsSwatchImage implements ISwatchImage {
    
    private static final Dimension PATCH_SIZE = new Dimension(10, 10);
    
	private final ColorSpace cs;
	private SwatchImage cmykSwatch;
	private SwatchImage rgbSwatch;
	private final String[] identifiers;
	/**
	 * Construct a new swatch image using the given single identifier for the rows.
	 * @param cs the color space of the row swatches
	 * @param identifier the single row identifier
	 */
	public InkLimitsSwatchImage(ColorSpace cs, String identifier, final int numColumns) {
	    this.cs=cs;
		this.identifiers = new String[]{identifier};
		init(numColumns);
	}

	/**
	 * Create a new swatch image using the given row identifiers
	 * @param cs the color space of the row swatches
	 * @param identifiers the identifiers to use.
	 */
	public InkLimitsSwatchImage(ColorSpace cs, String[] identifiers, final int numColumns) {
		this.cs=cs;
		this.identifiers = identifiers;
		init(numColumns);
	}
	
	
	private void init(final int numColumns){
	    final String[] colHeaders = new String[numColumns];
		for(int i=0; i<numColumns; i++) {
		    // Headers run from 100/n up to 100 in whole percent; for example n=3 gives 33, 66 and
		    // 100, so no column is 0.
		    colHeaders[i] = Integer.valueOf((int) ((i+1)*(100/(double)numColumns))).toString();
		}

		//Create CMYK Swatch Image
		final ColorSpace cmykColorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);
		ColorSpaceSwatch cmykSwatch = new ColorSpaceSwatch(cmykColorSpace, numColumns, colHeaders);
		// The 1x1 dimension is passed to SwatchImage, and the actual patch size comes from
		// getImage.
		this.cmykSwatch=new SwatchImage(cmykSwatch, new Dimension(1,1));

		//Create RGB Swatch Image
		final ColorSpace rgbColorSpace = OnxColorSpace.getInstance(OnxColorSpace.CS_RGB);
		ColorSpaceSwatch rgbSwatch = new ColorSpaceSwatch(rgbColorSpace, numColumns, colHeaders);
		this.rgbSwatch=new SwatchImage(rgbSwatch, new Dimension(1,1));
	}
	
	@Override
	public PlanarImage getImage(Resolution resolution, PatchSize patchSize) {
		//Prepare all annotations	
		final LinkedList annotationsList = new LinkedList();
		final PlanarImage cmykSwatchImage = cmykSwatch.getImage(resolution, patchSize);
		final PlanarImage rgbSwatchImage = rgbSwatch.getImage(resolution, patchSize);
		//Get the Image Height and other widths and sizes
		final int space = resolution.inches2PixelsX(patchSize.getWidth());
		final int height = cmykSwatchImage.getHeight();
		final Point pt1 = new Point(0, 0);
		final Font origFont = FontUtil.getSystemFont();
		final Dimension maxId = new Dimension();
		//Create identifier rectangle and annotations
		//This rectangle size will be sized according to the identifiers
		Rectangle idRect = null;
		if (identifiers.length == 1) {
			final Font textFont = FontUtil.getFont(origFont, 72, resolution);
			// With a single identifier, the column width is based on the text "-10" instead of the
			// identifier, so width is fixed whatever the label.
			final Dimension textDim = FontUtil.getTextSize(textFont, "-10");
			idRect = new Rectangle(pt1.x, pt1.y, textDim.width + space, height);
			final TextAnnotation idAnno = TextAnnotation.createTextAnnotation(identifiers[0], idRect, textFont);
			annotationsList.add(idAnno);			
		} else {
			final double idfntSize = FontUtil.getFontSize(new Dimension(height,height), origFont, identifiers);
			// With several identifiers, the font is fitted so all of them stack within the swatch
			// height, one band per identifier.
			final Font textFont = FontUtil.getFont(new Dimension(height,height / identifiers.length), resolution, origFont.deriveFont((float) idfntSize), identifiers);
			for(int i=0; i<identifiers.length; i++) {
				final Dimension textDim = FontUtil.getTextSize(textFont, identifiers[i]);
				maxId.width = Math.max(maxId.width, textDim.width);
				maxId.height = Math.max(maxId.height, textDim.height);
			}
			idRect = new Rectangle(pt1.x, pt1.y, maxId.width + space, maxId.height);
			for(int rowNum = 0; rowNum < identifiers.length; rowNum++) {
				final TextAnnotation idAnno = TextAnnotation.createTextAnnotation(identifiers[rowNum], idRect, 0f, textFont, Color.BLACK, false);
				annotationsList.add(idAnno);		
				// The same rectangle is moved down for each identifier, so identifiers are laid
				// out top to bottom, one label height apart.
				idRect.y += maxId.height;
			}
		}
		// Swatches start right after the identifier column, including its spacing.
		pt1.x = idRect.width;

		//Create Swatch Images Annotations
		final Point pt2 = new Point(pt1.x + cmykSwatchImage.getWidth() + space, pt1.y);
		ImageAnnotation annotation1 = new ImageAnnotation(cmykSwatchImage, pt1.x, pt1.y);	
		ImageAnnotation annotation2 = new ImageAnnotation(rgbSwatchImage, pt2.x, pt2.y);	
		annotationsList.add(annotation1);
		annotationsList.add(annotation2);

		//Now assemble the Annotator Param block and render
		final ImageLayout layout = new ImageLayout();
		final int[] bits = new int[cs.getNumComponents()];
		for(int i=0; i < bits.length; i++) {
			bits[i] = 8;
		}
		// The output uses cs with 8 bits per component and no alpha, so the annotations are
		// rendered into cs and not into the swatch spaces.
		ComponentColorModel cm = new ComponentColorModel(cs, bits, false, true, Transparency.OPAQUE, java.awt.image.DataBuffer.TYPE_BYTE);
		// The sample model only sets the pixel layout; its 10x10 size does not limit the image
		// bounds.
		final SampleModel sampleModel = cm.createCompatibleSampleModel(PATCH_SIZE.width, PATCH_SIZE.height);
		layout.setColorModel(cm);
		layout.setSampleModel(sampleModel);
		final RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		final ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
		pb.setParameter("annotations", annotationsList);
		return JAI.create("Annotator", pb, hints);
	}
	
	public static void main(String[] args) {

		InkLimitsSwatchImage swatch = new InkLimitsSwatchImage(OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK), "2", 10);
		PlanarImage image = swatch.getImage(new Resolution(96.0,96.0), PatchSize.SMALL);
		image = JAICreator.convertToRGB(image, null);
		ImageUtil.displayImage(image, "Swatch");
	}
}

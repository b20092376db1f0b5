/*
 * A decorator that stamps the proof text across the source image with the JAI "Annotator" op. The
 * font is sized by FontUtil to fit the string within the image's pixel size at the source
 * resolution. The annotated image is built anew on every getPlanarImage call.
 */
package onyx.core.sourceimage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;

public class ProofSourceImage extends SourceImageDecorator {

	private String proofString; 
	
	public ProofSourceImage(final ISourceImage src, final String text) {
		super(src);
		proofString = text;
	}

	public ProofSourceImage(final ISourceImage src, final String text, final RenderingHints hints) {
		super(src,hints);
		proofString = text;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public PlanarImage getPlanarImage() {
		ArrayList textAnnots = new ArrayList();

		PlanarImage image = super.getSourceImage().getPlanarImage();
		
		Font font = FontUtil.getSystemFont();
		font = FontUtil.getFont(new Dimension(image.getWidth(), image.getHeight()), super.getSourceImage().getResolution(), font, new String[] { proofString });

		// Light grey with alpha 64 of 255, about 25% opacity, over the image's full bounds.
		textAnnots.add(TextAnnotation.createTextAnnotation(proofString, image.getBounds(), font, new Color(192, 192, 192, 64), true));

		ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
		pbj.setSource(image, 0);
		pbj.setParameter("annotations", textAnnots);
		pbj.setParameter("size", new Dimension(image.getWidth(), image.getHeight()));

		// The result's tiles go to the DEFAULT_CACHE hint, not to the hints held by the decorator.
		return (PlanarImage) JAI.create("Annotator", pbj, CacheManager.getCacheHint("DEFAULT_CACHE"));
	}
}

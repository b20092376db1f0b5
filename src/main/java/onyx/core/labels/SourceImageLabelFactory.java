package onyx.core.labels;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.TextAnnotation;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Contains helper methods to create image annotations based on
 * the {@link ISourceLabel} object.
 */
public class SourceImageLabelFactory {

	public static Collection<Annotation> getAnnotations(ISourceLabel label, ImageDimension size, Padding padding) {
		ArrayList<Annotation> annotations = new ArrayList<Annotation>();

		if (padding == null) {
			padding = new Padding(0, 0, 0, 0);
		}
		
		Resolution res = size.getResolution();
		// The font is scaled to the image resolution, so one point size gives the same physical
		// text height at any resolution.
		Font f = FontUtil.getFont(FontUtil.getSystemFont(), label.getFontSize(), res);
		String labelText = label.getLabelText(size);
		ISourceLabel.Location location = label.getLabelLocation();
		int x = 0;
		int y = 0;
		
		switch (location) {
		case BOTTOM:
		case RIGHT:
		case LEFT:
			x = res.mm2PixelsX(padding.getLeftPad());
			// Places the text below the image and its padding; every non-TOP location uses this
			// same bottom placement, and y uses the X-axis conversion.
			y = res.mm2PixelsX(padding.getTopPad()) + res.inches2PixelsX(label.getLabelDistance()) + size.getHeightPixels() + res.mm2PixelsX(padding.getBottomPad());
			break;
		case TOP:
			x = res.mm2PixelsX(padding.getLeftPad());
			y = 0;
			break;
		}
		
		// Text wraps or is placed within the full image width in pixels, from x to the right edge.
		annotations.add(getStringAnnotation(labelText, x, y, size.getWidthPixels(), 0, f));
		return annotations;
	}

	/**
	 * Calculates the image padding required for an annotation.
	 * @param label labeling information
	 * @param size the size of the image without labeling
	 * @return the padding taken up by the label
	 */
	public static Padding getPadding(ISourceLabel label, ImageDimension size) {
		Resolution res = size.getResolution();
		Font f = FontUtil.getFont(FontUtil.getSystemFont(), label.getFontSize(), res);

		// Measures the text at its real width to get the height it needs, then adds distance times
		// 2540 in the same units as the dimension.
		double padding = res.pixels2mmX(getStringAnnotation(label.getLabelText(size), 0, 0, size.getWidthPixels(), 0, f).getTextHeight()) + (label.getLabelDistance() * 2540.0);
		
		ISourceLabel.Location location = label.getLabelLocation();
		switch (location) {
			case TOP:
				// Cast truncates, so a fractional padding loses its remainder; for example 11.8
				// becomes 11.
				return new Padding((int)padding, 0, 0, 0);
			default:
				// Every location other than TOP reserves space in the second padding slot.
				return new Padding(0, (int)padding, 0 , 0);
		}
	}
	
	/**
	 * Creates a String Annotation with dynamic placement.
	 * @param text the text to be displayed.
	 * @param x1 the number of pixels from the left edge of the supplied image.
	 * @param y1 the number of pixels from the top edge of the supplied image.
	 * @param width the width in pixels of the supplied image.
	 * @param pos the position of the string.
	 * @param f the font of the text.
	 * @return a StringAnnotation that can be processed by the Annotator JAI Operator.
	 */
	private static TextAnnotation getStringAnnotation(String text, int x1, int y1, int width, int pos, Font f) {
		
		// Fractional metrics and antialiasing are both enabled; the measured height and the drawn
		// text share these hints so they agree.
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

		return new TextAnnotation(text, x1,  y1, width, pos, f, Color.black, Color.black, hints);
	}
}

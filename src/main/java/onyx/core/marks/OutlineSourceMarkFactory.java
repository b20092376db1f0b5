package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Builds an outline: a thin rectangle drawn just outside the edges of the image.
 */
public class OutlineSourceMarkFactory extends AbstractSourceMarkFactory {
    /** Line width, 1/4 mm. The padding leaves exactly this much room around the image. */
    private static final int LINE_WIDTH = 25;

    public OutlineSourceMarkFactory() {}

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding, boolean drawPreview, double previewScaleFactor) {
        ArrayList<Annotation> marks = new ArrayList<Annotation>();
        Resolution res = imageSize.getResolution();

        int left = res.mm2PixelsX(padding.getLeftPad());
        int top = res.mm2PixelsY(padding.getTopPad());
        int width = Math.max(1, res.mm2PixelsX(LINE_WIDTH));
        // The stroke is centred on the rectangle, so the rectangle is moved out by half a line
        // width to keep the whole line outside the image.
        double half = width / 2.0;
        Rectangle2D outline = new Rectangle2D.Double(left - half, top - half,
                imageSize.getWidthPixels() + width, imageSize.getHeightPixels() + width);
        marks.add(new ShapeAnnotation(outline, null, markColor, new BasicStroke(width), false, null));
        return marks;
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint) {
        return new Padding(LINE_WIDTH, LINE_WIDTH, LINE_WIDTH, LINE_WIDTH);
    }

    @Override
    public String toString() {
        return CustomMarkProvider.getString("outline_marks");
    }
}

package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Builds crop (trim) marks: at each corner of the image, one horizontal and one vertical line
 * that continue the image edges outward, starting a small gap away from the corner.
 */
public class CropSourceMarkFactory extends AbstractSourceMarkFactory {
    /** Gap between the image corner and the start of a mark, 1/8 inch. */
    private static final int OFFSET = 318;
    /** Length of a mark, 1/4 inch. */
    private static final int LENGTH = 635;
    /** Line width, 1/4 mm. */
    private static final int LINE_WIDTH = 25;

    public CropSourceMarkFactory() {}

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding, boolean drawPreview, double previewScaleFactor) {
        ArrayList<Annotation> marks = new ArrayList<Annotation>();
        Resolution res = imageSize.getResolution();

        // Image corners in pixels of the padded image.
        int left = res.mm2PixelsX(padding.getLeftPad());
        int top = res.mm2PixelsY(padding.getTopPad());
        int right = left + imageSize.getWidthPixels();
        int bottom = top + imageSize.getHeightPixels();

        int offsetX = res.mm2PixelsX(OFFSET);
        int offsetY = res.mm2PixelsY(OFFSET);
        int lengthX = res.mm2PixelsX(LENGTH);
        int lengthY = res.mm2PixelsY(LENGTH);
        BasicStroke stroke = new BasicStroke(Math.max(1, res.mm2PixelsX(LINE_WIDTH)));

        int[] xs = { left, right };
        int[] ys = { top, bottom };
        for (int x : xs) {
            // Horizontal marks point away from the image: left of the left edge, right of the
            // right edge.
            int dir = (x == left) ? -1 : 1;
            for (int y : ys) {
                marks.add(new ShapeAnnotation(new Line2D.Double(x + dir * offsetX, y, x + dir * (offsetX + lengthX), y),
                        null, markColor, stroke, false, null));
            }
        }
        for (int y : ys) {
            int dir = (y == top) ? -1 : 1;
            for (int x : xs) {
                marks.add(new ShapeAnnotation(new Line2D.Double(x, y + dir * offsetY, x, y + dir * (offsetY + lengthY)),
                        null, markColor, stroke, false, null));
            }
        }
        return marks;
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint) {
        int pad = OFFSET + LENGTH;
        return new Padding(pad, pad, pad, pad);
    }

    @Override
    public String toString() {
        return CustomMarkProvider.getString("crop_marks");
    }
}

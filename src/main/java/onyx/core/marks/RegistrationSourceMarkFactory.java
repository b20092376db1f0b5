package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Builds registration marks: a target (a circle with a cross through its centre) outside the
 * middle of each side of the image, used to line up printed layers.
 */
public class RegistrationSourceMarkFactory extends AbstractSourceMarkFactory {
    /** Gap between the image edge and a target, 1/8 inch. */
    private static final int OFFSET = 318;
    /** Diameter of a target, 1/4 inch. */
    private static final int DIAMETER = 635;
    /** Line width, 1/4 mm. */
    private static final int LINE_WIDTH = 25;

    public RegistrationSourceMarkFactory() {}

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding, boolean drawPreview, double previewScaleFactor) {
        ArrayList<Annotation> marks = new ArrayList<Annotation>();
        Resolution res = imageSize.getResolution();

        int left = res.mm2PixelsX(padding.getLeftPad());
        int top = res.mm2PixelsY(padding.getTopPad());
        int right = left + imageSize.getWidthPixels();
        int bottom = top + imageSize.getHeightPixels();
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;

        // Distance from the image edge to the centre of a target.
        int distX = res.mm2PixelsX(OFFSET + DIAMETER / 2);
        int distY = res.mm2PixelsY(OFFSET + DIAMETER / 2);
        BasicStroke stroke = new BasicStroke(Math.max(1, res.mm2PixelsX(LINE_WIDTH)));

        addTarget(marks, centerX, top - distY, res, stroke);
        addTarget(marks, centerX, bottom + distY, res, stroke);
        addTarget(marks, left - distX, centerY, res, stroke);
        addTarget(marks, right + distX, centerY, res, stroke);
        return marks;
    }

    private void addTarget(Collection<Annotation> marks, int x, int y, Resolution res, BasicStroke stroke) {
        double rx = res.mm2PixelsX(DIAMETER) / 2.0;
        double ry = res.mm2PixelsY(DIAMETER) / 2.0;
        marks.add(new ShapeAnnotation(new Ellipse2D.Double(x - rx, y - ry, 2 * rx, 2 * ry), null, markColor, stroke, false, null));
        marks.add(new ShapeAnnotation(new Line2D.Double(x - rx, y, x + rx, y), null, markColor, stroke, false, null));
        marks.add(new ShapeAnnotation(new Line2D.Double(x, y - ry, x, y + ry), null, markColor, stroke, false, null));
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint) {
        int pad = OFFSET + DIAMETER;
        return new Padding(pad, pad, pad, pad);
    }

    @Override
    public String toString() {
        return CustomMarkProvider.getString("registration_marks");
    }
}

package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Builds zero lines for tiles: on each side of a tile that overlaps its neighbour, a solid line
 * across the tile where the neighbouring tile begins (the overlap size in from that edge). The
 * lines lie on the image, so no padding is needed.
 */
public class ZeroLineTileMarkFactory implements ISourceMarkFactory {
    /** Line width, 1/4 mm. */
    private static final int LINE_WIDTH = 25;

    private Color markColor = Color.BLACK;

    public ZeroLineTileMarkFactory(Color markColor) {
        this.markColor = markColor;
    }

    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding, boolean drawPreview, double previewScaleFactor) {
        ArrayList<Annotation> marks = new ArrayList<Annotation>();
        if (overlap == null) {
            return marks;
        }
        Resolution res = imageSize.getResolution();

        int left = res.mm2PixelsX(padding.getLeftPad());
        int top = res.mm2PixelsY(padding.getTopPad());
        int right = left + imageSize.getWidthPixels();
        int bottom = top + imageSize.getHeightPixels();
        int overlapX = res.mm2PixelsX((int) overlap.getOverlapSize());
        int overlapY = res.mm2PixelsY((int) overlap.getOverlapSize());
        BasicStroke stroke = new BasicStroke(Math.max(1, res.mm2PixelsX(LINE_WIDTH)));

        if (overlap.isOverlapTop()) {
            marks.add(new ShapeAnnotation(new Line2D.Double(left, top + overlapY, right, top + overlapY), null, markColor, stroke, false, null));
        }
        if (overlap.isOverlapBottom()) {
            marks.add(new ShapeAnnotation(new Line2D.Double(left, bottom - overlapY, right, bottom - overlapY), null, markColor, stroke, false, null));
        }
        if (overlap.isOverlapLeft()) {
            marks.add(new ShapeAnnotation(new Line2D.Double(left + overlapX, top, left + overlapX, bottom), null, markColor, stroke, false, null));
        }
        if (overlap.isOverlapRight()) {
            marks.add(new ShapeAnnotation(new Line2D.Double(right - overlapX, top, right - overlapX, bottom), null, markColor, stroke, false, null));
        }
        return marks;
    }

    @Override
    public Padding getPadding(Resolution res, boolean forPrint) {
        return new Padding(0, 0, 0, 0);
    }

    @Override
    public void setMarkColor(Color c) {
        this.markColor = c;
    }

    @Override
    public ZeroLineTileMarkFactory clone() {
        try {
            return (ZeroLineTileMarkFactory) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public String toString() {
        return CustomMarkProvider.getString("zero_line");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return markColor.equals(((ZeroLineTileMarkFactory) o).markColor);
    }

    @Override
    public int hashCode() {
        return markColor.hashCode();
    }
}

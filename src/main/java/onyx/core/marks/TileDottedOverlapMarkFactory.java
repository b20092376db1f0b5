/*
 * Builds the dashed cut or overlap lines drawn around a tile image, one for each side switched on
 * by the four side flags, as vector annotations. getAnnotations lays each line out in the same
 * mm-based units as the image size and padding, then hands its two end points to getDashedLine,
 * which converts them to pixels and splits the line into dash and gap segments. getOverlapEndMarks
 * adds a solid tick beyond each end of the line, and getDashAnnotations wraps every segment in a
 * one-pixel ShapeAnnotation of the chosen color. getPadding reports how much margin those ticks
 * need, so the side flags should be set before either getPadding or getAnnotations is called.
 */
package onyx.core.marks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import onyx.core.padding.Padding;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.annotations.ShapeAnnotation;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class TileDottedOverlapMarkFactory implements ISourceMarkFactory {
    /**
     * Both the margin reserved on a side and the length each end tick reaches past a line, in the
     * same units as the area size and padding.
     */
    private static final int halfSize = 635;

    /**
     * Dash and gap lengths are measured in output pixels, because getDashedLine applies them only
     * after converting the end points with mm2Pixels.
     */
    private int dashlength = 10;
    private int spacelength = 5;

    private boolean topMark = false;
    private boolean leftMark = false;
    private boolean rightMark = false;
    private boolean bottomMark = false;

    private Color markColor = Color.BLACK;
    /**
     * Fully transparent white, so the gap segments of an overlap line are present as annotations
     * but draw nothing visible.
     */
    private Color spaceColor = new Color(255,255,255,0);

    public TileDottedOverlapMarkFactory() {}

    public TileDottedOverlapMarkFactory(Color markColor) {
        this.markColor = markColor;
    }


    @Override
    public Collection<Annotation> getAnnotations(ImageDimension imageSize, OverlapMarkInfo overlap,
            Padding padding,  boolean drawPreview, double previewScaleFactor) {
        // Collects the annotations for every enabled side in the order top, bottom, left, right.
        ArrayList<Annotation> align = new ArrayList<Annotation>();

        ArrayList<Point> points = new ArrayList<Point>();
        Dimension areaSize = new Dimension(imageSize.getWidthmm(), imageSize.getHeightmm());
        Resolution res = imageSize.getResolution();

        // Size of one pixel in the mm-based units, used to pull some lines back by one pixel so
        // they sit just outside the area edge.
        int pixelWidth = res.pixels2mmX(1);
        // Overlap size truncated to an int; on an overlapping side the line is moved this far
        // inward from the area edge.
        int xLeft = (int)overlap.getOverlapSize();

        int leftPad = 0;
        int topPad = 0;

        // Only padding beyond halfSize is kept, so the area origin is max(pad, halfSize): a left
        // pad of 1000 gives leftPad 365 and an origin of 1000, and a pad of 400 gives leftPad 0
        // and an origin of 635.
        if(padding.getLeftPad() > halfSize)
            leftPad = padding.getLeftPad() - halfSize;
        
        if(padding.getTopPad() > halfSize){
            topPad = padding.getTopPad() - halfSize;
        }

        if (isTopMark()) {
            if (overlap.isOverlapTop()) {
                // The line runs across the full area width, xLeft below the top edge and one pixel
                // above that.
                Point p1 = new Point(leftPad + halfSize, topPad + halfSize+ xLeft - pixelWidth);
                Point p2 = new Point(leftPad + areaSize.width + halfSize, topPad + halfSize+ xLeft - pixelWidth);
                points.add(p1);
                points.add(p2);

                // Index 0 holds the dash segments and index 1 the gap segments.
                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), spaceColor));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                // The list is shared by all four sides, and the helpers read only indexes 0 and 1,
                // so it must be emptied before the next side adds its points.
                points.clear();
            } else {
                // Without overlap the line sits one pixel above the area top, and its gaps use
                // transparent black instead of spaceColor.
                Point p1 = new Point(leftPad + halfSize, topPad + halfSize - pixelWidth);
                Point p2 = new Point(leftPad + areaSize.width + halfSize, topPad + halfSize - pixelWidth);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), new Color(0,0,0,0)));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            }
        }

        if (isBottomMark()) {
            // The top margin is only reserved when a top, left or right mark exists, the same rule
            // getPadding uses, so the area starts at 0 otherwise; taking the max with the real top
            // pad keeps the line below padding larger than that.
            int yOffset = isTopMark() || isLeftMark() || isRightMark() ? topPad + halfSize : 0;
            yOffset = Math.max(yOffset, padding.getTopPad());
            int xOffset;
            xOffset = leftPad + halfSize;

            if (overlap.isOverlapBottom()) {
                // The line is moved up by the overlap and by one more pixel from the bottom edge.
                Point p1 = new Point(xOffset, yOffset + areaSize.height - pixelWidth - xLeft);
                Point p2 = new Point(xOffset + areaSize.width, yOffset + areaSize.height - pixelWidth - xLeft);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), spaceColor));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            } else {
                // The non-overlap bottom line lies on the bottom edge itself, with no one-pixel
                // shift.
                Point p1 = new Point(xOffset, yOffset + areaSize.height);
                Point p2 = new Point(xOffset + areaSize.width, yOffset + areaSize.height);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), new Color(0,0,0,0)));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            }
        }

        if (isLeftMark()) {
            if (overlap.isOverlapLeft()) {
                // Vertical counterpart of the top mark: x is the left edge moved inward by the
                // overlap, less one pixel, and the line spans the full area height.
                Point p1 = new Point(leftPad + halfSize+ xLeft- pixelWidth, topPad + halfSize);
                Point p2 = new Point(leftPad + halfSize+ xLeft- pixelWidth, topPad + halfSize+ areaSize.height);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), spaceColor));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            } else {
                Point p1 = new Point(leftPad + halfSize- pixelWidth, topPad + halfSize);
                Point p2 = new Point(leftPad + halfSize- pixelWidth, topPad + halfSize+ areaSize.height);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), new Color(0,0,0,0)));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            }
        }

        if (isRightMark()) {
            int yOffset = topPad + halfSize;
            // Mirrors the bottom-mark offset: the left margin exists only when a left, top or
            // bottom mark is on, and the real left pad wins if larger.
            int xOffset = isLeftMark() || isTopMark() || isBottomMark() ? leftPad + halfSize : 0;
            xOffset = Math.max(xOffset, padding.getLeftPad());

            if (overlap.isOverlapRight()) {
                // The line sits xLeft inside the right edge, without the one-pixel shift used on
                // the left side.
                Point p1 = new Point(xOffset + areaSize.width - xLeft, yOffset);
                Point p2 = new Point(xOffset + areaSize.width - xLeft, yOffset + areaSize.height);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), spaceColor));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            } else {
                Point p1 = new Point(xOffset + areaSize.width, yOffset);
                Point p2 = new Point(xOffset + areaSize.width, yOffset + areaSize.height);
                points.add(p1);
                points.add(p2);

                ArrayList<Collection<Shape>> allDashes = getDashedLine(points, res, dashlength, spacelength);
                // add dash
                align.addAll(getDashAnnotations(allDashes.get(0), markColor));
                // add space
                align.addAll(getDashAnnotations(allDashes.get(1), new Color(0,0,0,0)));
                // add ends
                align.addAll(getDashAnnotations(getOverlapEndMarks(points, res), markColor));
                points.clear();
            }
        }

        return align;
    }

    @Override
    public Padding getPadding(Resolution res, boolean tempValueForPreviewValue) {
        // A side needs margin for its own line and for the end ticks of the two perpendicular
        // lines. With only topMark set, the result is top 635, bottom 0, left 635, right 635.
        int top = isTopMark() || isLeftMark() || isRightMark() ? halfSize : 0;
        int bottom = isBottomMark() || isLeftMark() || isRightMark() ? halfSize : 0;
        int left = isLeftMark() || isTopMark() || isBottomMark() ? halfSize : 0;
        int right = isRightMark() || isTopMark() || isBottomMark() ? halfSize : 0;
        return new Padding(top, bottom, left, right);
    }

    /**
     * Returns two collections in pixel space: dashes at index 0 and gaps at index 1. Dash length
     * dx and gap length sx are laid out along the line from p1 toward p2.
     */
    private ArrayList<Collection<Shape>> getDashedLine(ArrayList<Point> points, Resolution res, int dx, int sx) {
        LinkedList<Shape> dash = new LinkedList<Shape>();
        LinkedList<Shape> space = new LinkedList<Shape>();
        ArrayList<Collection<Shape>> allDashes = new ArrayList<Collection<Shape>>();

        Point p1 = res.mm2Pixels(points.get(0));
        Point p2 = res.mm2Pixels(points.get(1));

        // dashCount is the number of whole dash-plus-gap periods that fit, rounded down. A
        // zero-length line gives no periods and no remainder, so both collections come back empty.
        double length = Math.hypot(p2.x-p1.x, p2.y-p1.y);
        int dashCount = (int)(length / (dx+sx));
        // Each slice is the x or y part of one dash or gap along the line's direction. On a
        // horizontal line, the y slices are 0.
        double dxSlice = dx / length * (p2.x-p1.x);
        double sxSlice = sx / length * (p2.x-p1.x);
        double dySlice = dx / length * (p2.y-p1.y);
        double sySlice = sx / length * (p2.y-p1.y);

        // shorten each segment by one pixel
        double dxLength = dxSlice;
        // Pulling each nonzero slice one pixel toward zero leaves a one-pixel break between a dash
        // and the following gap; zero slices are left at zero.
        if(dxSlice > 0)
            dxLength = dxSlice - 1;
        else if(dxSlice < 0)
            dxLength = dxSlice + 1;

        double sxLength = sxSlice;
        if(sxSlice > 0)
            sxLength = sxSlice - 1;
        else if(sxSlice < 0)
            sxLength = sxSlice + 1;

        double dyLength = dySlice;
        if(dySlice > 0)
            dyLength = dySlice - 1;
        else if(dySlice < 0)
            dyLength = dySlice + 1;

        double syLength = sySlice;
        if(sySlice > 0)
            syLength = sySlice - 1;
        else if(sySlice < 0)
            syLength = sySlice + 1;

        // With a horizontal 100 px line, dx 10 and sx 5, dashCount is 6, and dashes run 0–9, 15–24
        // and so on up to 75–84.
        double currentX = p1.x;
        double currentY = p1.y;
        for (int i = 0; i < dashCount; ++ i) {

            Shape l = new Line2D.Double(
                    new Point((int)currentX, (int)currentY),
                    new Point((int)(currentX + dxLength), (int)(currentY + dyLength)));

            dash.add(l);
            currentX += (dxSlice + sxSlice);
            currentY += (dySlice + sySlice);
        }

        // Gaps start one dash slice after p1, so in that example they run 10–14, 25–29 and so on
        // up to 85–89.
        currentX = p1.x + dxSlice;
        currentY = p1.y + dySlice;
        for (int i = 0; i < dashCount; ++ i) {

            Shape l = new Line2D.Double(
                    new Point((int)currentX, (int)currentY),
                    new Point((int)(currentX + sxLength), (int)(currentY+ syLength)));

            space.add(l);
            currentX += (dxSlice + sxSlice);
            currentY += (dySlice + sySlice);
        }


        // The part left after the last whole period is 10 px in the 100 px example; with a 103 px
        // line it is 13 px.
        double dRemainder = length - dashCount*(dx+sx);
        if (dRemainder > 0){
            currentX = p1.x + dashCount*(dxSlice + sxSlice);
            currentY = p1.y + dashCount*(dySlice + sySlice);

            // A 13 px remainder is longer than one dash, so it gets a full dash from 90 to 99 and
            // then a gap from 100 to p2 at 103.
            if(dRemainder > dx){
                dash.add(new Line2D.Double(
                        new Point((int)currentX, (int)currentY),
                        new Point((int)(currentX + dxLength), (int)(currentY+ dyLength))));

                currentX += dxSlice;
                currentY += dySlice;
                if((dRemainder - dx) > 0)
                    space.add(new Line2D.Double(
                            new Point((int)currentX, (int)currentY), p2));
            }else{
                // A remainder no longer than one dash, such as 10 px, becomes a single dash ending
                // exactly at p2 (90 to 100).
                dash.add(new Line2D.Double(new Point((int)currentX, (int)currentY), p2));
            }
        }

        allDashes.add(dash);
        allDashes.add(space);
        return allDashes;
    }


    /**
     * Takes the end points in mm-based units, converts them to pixels itself, and returns two
     * solid ticks that extend the line halfSize beyond each end.
     */
    private Collection<Shape> getOverlapEndMarks(ArrayList<Point> points, Resolution res) {
        LinkedList<Shape> lines = new LinkedList<Shape>();
        Point p1 = points.get(0);
        Point p2 = points.get(1);
        int pixelWidth = res.pixels2mmX(1);

        // A vertical line gets ticks above p1, stopping one pixel short of it, and below p2.
        if (p1.x == p2.x) {
            Point startFrom = new Point(p1.x, p1.y - halfSize);
            Point startTo = new Point(p1.x, p1.y - pixelWidth);
            lines.add(new Line2D.Double(res.mm2Pixels(startFrom), res.mm2Pixels(startTo)));
            Point endFrom = new Point(p2.x, p2.y);
            Point endTo = new Point(p2.x, p2.y + halfSize);
            lines.add(new Line2D.Double(res.mm2Pixels(endFrom), res.mm2Pixels(endTo)));
        } else {
            // Any line that is not vertical is treated as horizontal, with its ticks to the left
            // of p1 and to the right of p2.
            Point startFrom = new Point(p1.x - halfSize, p1.y);
            Point startTo = new Point(p1.x - pixelWidth, p1.y);
            lines.add(new Line2D.Double(res.mm2Pixels(startFrom), res.mm2Pixels(startTo)));
            Point endFrom = new Point(p2.x, p2.y);
            Point endTo = new Point(p2.x + halfSize, p2.y);
            lines.add(new Line2D.Double(res.mm2Pixels(endFrom), res.mm2Pixels(endTo)));
        }
        return lines;
    }

    private Collection<Annotation> getDashAnnotations(Collection<Shape> dashes, Color color){
        LinkedList<Annotation> dash = new LinkedList<Annotation>();
        // One width-1 stroke is shared by all segments of a call.
        BasicStroke stroke = new BasicStroke(1);
        for (Shape l : dashes){
            Annotation a = new ShapeAnnotation(l, null, color, stroke, false,  null);
            dash.add(a);
        }
        return dash;
    }

    @Override
    public String toString() {
        // Display text is looked up by key through CustomMarkProvider.
        return CustomMarkProvider.getString("tile_dotted_overlap");
    }

    /**
     * The new value is used from the next getAnnotations call onward.
     */
    public void setDashLength(int dl) {
        this.dashlength = dl;
    }

    public void setSpaceLength(int sl) {
        this.spacelength = sl;
    }

    public int getDashLength(){
        return this.dashlength;
    }

    public int getSpaceLength(){
        return this.spacelength;
    }

    /**
     * The side flags drive both the lines drawn and the margins from getPadding, so change them
     * before asking for padding.
     */
    public void setBottomMark(boolean bottomMark) {
        this.bottomMark = bottomMark;
    }

    public void setLeftMark(boolean leftMark) {
        this.leftMark = leftMark;
    }

    public void setRightMark(boolean rightMark) {
        this.rightMark = rightMark;
    }

    public void setTopMark(boolean topMark) {
        this.topMark = topMark;
    }

    public boolean isBottomMark() {
        return bottomMark;
    }

    public boolean isLeftMark() {
        return leftMark;
    }

    public boolean isRightMark() {
        return rightMark;
    }

    public boolean isTopMark() {
        return topMark;
    }

    @Override
    public void setMarkColor(Color c) {
        this.markColor = c;
    }

    @Override
    public TileDottedOverlapMarkFactory clone() {
        try {
            TileDottedOverlapMarkFactory f = (TileDottedOverlapMarkFactory)super.clone();
            f.markColor = markColor;
            return f;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileDottedOverlapMarkFactory that = (TileDottedOverlapMarkFactory) o;

        if (bottomMark != that.bottomMark) return false;
        if (dashlength != that.dashlength) return false;
        if (leftMark != that.leftMark) return false;
        if (rightMark != that.rightMark) return false;
        if (spacelength != that.spacelength) return false;
        if (topMark != that.topMark) return false;
        if (!markColor.equals(that.markColor)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = dashlength;
        result = 31 * result + spacelength;
        result = 31 * result + (topMark ? 1 : 0);
        result = 31 * result + (leftMark ? 1 : 0);
        result = 31 * result + (rightMark ? 1 : 0);
        result = 31 * result + (bottomMark ? 1 : 0);
        result = 31 * result + markColor.hashCode();
        return result;
    }
}

package onyx.framework.utils;

import java.awt.geom.Point2D;

/**
 * This class is very similar to java.awt.Rectangle, but this class uses double values.
 */
public class DoubleRect {

    /** Used in equals() during rounding discrepancies. */
    public static final double DOUBLE_RECT_TOLERANCE = 0.0001;

    /** The left side of the rectangle. */
    public double   left;

    /** The top of the rectangle. */
    public double   top;

    /** The right side of the rectangle. */
    public double   right;

    /** The bottom of the rectangle. */
    public double   bottom;

    /**
     * Prepares an instance of a DoubleRect.
     * The default rectangle is (0, 0, 1, 1).
     */
    public DoubleRect() {
        this(0.0, 0.0, 1.0, 1.0);
    }

    /**
     * Prepares an instance of a DoubleRect.
     *
     * @param rectLeft The left limit of the rectangle.
     * @param rectTop The top limit of the rectangle.
     * @param rectRight The right limit of the rectangle.
     * @param rectBottom The bottom limit of the rectangle.
     */
    public DoubleRect(double rectLeft, double rectTop, double rectRight, double rectBottom) {
        // Inverted limits collapse to zero size at the right or bottom edge. For example, (5, 0,
        // 2, 1) becomes left 2, right 2. The public fields can still be assigned directly
        // afterwards, so getWidth and getHeight can be negative.
        if (rectLeft > rectRight) {
            rectLeft = rectRight;
        }
        if (rectTop > rectBottom) {
            rectTop = rectBottom;
        }
        this.left = rectLeft;
        this.top = rectTop;
        this.right = rectRight;
        this.bottom = rectBottom;
    }

    /**
     * Prepares an instance of a DoubleRect.
     *
     * @param rect The rectangle holding the desired coordinates.
     */
    public DoubleRect(DoubleRect rect) {
        this(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Gets the width of the rectangle.
     *
     * @return The width of the rectangle.
     */
    public double getWidth() {
        return right - left;
    }

    /**
     * Gets the height of the rectangle.
     *
     * @return The height of the rectangle.
     */
    public double getHeight() {
        return bottom - top;
    }

    /**
     * Gets the area of the rectangle.
     *
     * @return The area of the rectangle.
     */
    public double getArea() {
        // With a collapsed side the area is 0. If directly assigned fields make exactly one side
        // negative, the area is negative too.
        return getWidth() * getHeight();
    }

    /**
     * Calculates if the given Point is within this rectangle.
     *
     * @param pt The Point to test.
     * @return True if the Point is within the rectangle.
     */
    public boolean contains(Point2D pt) {
        double      x;
        double      y;

        if (pt == null) {
            return false;
        }
        x = pt.getX();
        y = pt.getY();
        // Edges are inclusive, so a point on the border is contained.
        if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
            return true;
        }
        return false;
    }

    /**
     * Compares two double values using a tolerance.
     * @param d1 The first double to compare.
     * @param d2 The second double to compare.
     * @return True if the two doubles are within the tolerance of each other.
     */
    private boolean equal(double d1, double d2) {
        // Values within 0.0001 of each other count as equal. For example, 1.00005 equals 1.0, but
        // 1.0002 does not.
        if (Math.abs(d1 - d2) <= DOUBLE_RECT_TOLERANCE) {
            return true;
        }
        return false;
    }

    /**
     * Determines whether or not two DoubleRects are equal.
     *
     * @param obj The Object to compare this DoubleRect against.
     * @return True if the values are equal. False otherwise.
     */
    public boolean equals(Object obj) {
        DoubleRect   rect;

        if (!(obj instanceof DoubleRect)) {
            // Anything that is not a DoubleRect, including null, falls back to identity
            // comparison, which is false.
            return super.equals(obj);
        }
        
        rect = (DoubleRect) obj;
        if (!equal(left, rect.left)) {
            return false;
        }
        if (!equal(top, rect.top)) {
            return false;
        }
        if (!equal(right, rect.right)) {
            return false;
        }
        if (!equal(bottom, rect.bottom)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hash code for this DoubleRect.
     *
     * @return The hash code for this DoubleRect.
     */
    public int hashCode() {
        int         hash = 17;
        long        bits;

        // Each field's exact bit pattern is folded into the 37-based hash in the usual way, XORing
        // the high and low 32 bits.
        bits = Double.doubleToLongBits(left);
        hash = 37 * hash + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(top);
        hash = 37 * hash + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(right);
        hash = 37 * hash + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(bottom);
        hash = 37 * hash + (int) (bits ^ (bits >>> 32));
        return hash;
    }

    /**
     * A string representation of this rectangle is returned.
     *
     * @return A string representation of this rectangle.
     */
    public String toString() {
        return getClass().getName() + "[left=" + left + ",top=" + top + ",right=" + right 
            + ",bottom=" + bottom + "]";
    }
}

package onyx.core.cutfile;

import Jama.Matrix;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Implements methods for creating different transforms quickly based on parameters.
 */
public class TransformBuilder
{
	/**
	 * Returns a new AffineTransform which maps a source image to a destination
	 * 
	 * This process works as follows:
	 * We have a source image. It has two corners, the 1st which we will map
	 * to a cutpoint and the 2nd which we will map to another cutpoint. If we
	 * take the distance from the 1st to the 2nd source point and compare it to
	 * the distance between the 1st and 2nd cutpoints, we find we have a scale.
	 * 
	 * By creating two vectors in the source image and the destination image: i.e.:
	 * 		srcBase->srcPointA 			destBase->destPointA
	 * and then subtracting these:
	 * 		srcVectorA -> srcPointA - srcBase
	 * 		srcVectorB -> srcPointB - srcBase
	 * 		destVectorA -> destPointA - destBase
	 * 		destVectorB -> destPointB - destBase
	 * 
	 * We can arrive at a 3x3 matrix which we can use to define a set of simultaneous
	 * equations which will map vectors in the source to vectors in the dest
	 * 
	 * @param srcBase Defines the start of the two vectors we use to define the linear coordinate mapping matrix
	 * @param srcPointA The end of the first vector, which in the source, determines unit length
	 * @param srcPointB The end of the second vector, which in the source, defines the scale of the second axis
	 * @param destBase Defines the start of the two vectors we use to define the linear coordinate mapping matrix
	 * @param destPointA The end of the first vector in the destination
	 * @param destPointB The end of the second vector in the destination
	 * 
	 * @return The transform to scale the source onto the destination
	 */
	public static AffineTransform threePoint(Point srcBase, Point srcPointA, Point srcPointB, Point destBase, Point destPointA, Point destPointB)
	{
		//do a little vector subtraction
		
		double srcLen = Point2D.distance(srcPointA.x, srcPointA.y, srcBase.x, srcBase.y);
		// Despite its name, this is the source length from the base to the second point, and it is
		// used as the second axis divisor.
		double destLen = Point2D.distance(srcPointB.x, srcPointB.y, srcBase.x, srcBase.y);
		
		Point unitSrcVector = new Point(destPointA.x-destBase.x, destPointA.y-destBase.y);
		Point flippedSrcVector = new Point(destPointB.x-destBase.x, destPointB.y-destBase.y);
		
		// Each dest vector is divided by the length of its source vector. For example, a source
		// length of 10 and a dest vector of (20, 0) give a = 2 and b = 0. A source length of zero
		// gives infinite or NaN entries.
		double a = unitSrcVector.x/srcLen;
		double b = unitSrcVector.y/srcLen;
		double c = flippedSrcVector.x/destLen;
		double d = flippedSrcVector.y/destLen;
		
		// The translation maps the source base point onto the destination base point.
		double e = destBase.x - (a * srcBase.x + c * srcBase.y);
		double f = destBase.y - (b * srcBase.x + d * srcBase.y);
		
		// The array order is m00, m10, m01, m11, m02, m12, so the vector (a, b) is the image of
		// the x axis and (c, d) is the image of the y axis.
		double[] matrixData = new double[6];
		matrixData[0] = a;
		matrixData[1] = b;
		matrixData[2] = c;
		matrixData[3] = d;
		matrixData[4] = e;
		matrixData[5] = f;
		
		return new AffineTransform(matrixData);
	}
	
	/**
	 * Computes an AffineTransform to rotate/scale/shear (i.e. NO PERSPECTIVE) a set of four points
	 * from source points to destination points. The corners are given in the order
	 * top-left, top-right, bottom-left, bottom-right.
	 * 
	 * The scale is taken from the distances between the midpoints of opposite edges.
	 * 
	 * @param srcTopLeft The top-left corner of the source bounding rectangle
	 * @param srcTopRight The top-right corner of the source bounding rectangle
	 * @param srcBottomLeft The bottom-left corner of the source bounding rectangle
	 * @param srcBottomRight The bottom-right corner of the source bounding rectangle
	 * 
	 * @param destTopLeft The destination location for the top-left corner of the source bounding rectangle
	 * @param destTopRight The destination location for the top-right corner of the source bounding rectangle
	 * @param destBottomLeft The destination location for the bottom-left corner of the source bounding rectangle
	 * @param destBottomRight The destination location for the bottom-right corner of the source bounding rectangle
	 * 
	 * @return The computed AffineTransform, which maps the source top-left corner onto the destination top-left corner
	 */
	public static AffineTransform fourPoint(Point srcTopLeft, Point srcTopRight, Point srcBottomLeft, Point srcBottomRight, Point destTopLeft, Point destTopRight, Point destBottomLeft, Point destBottomRight)
	{
		//midpoints of the source edges
		Point srcTopMid = calculateMidPoint(srcTopLeft, srcTopRight);
		// Midpoints use integer division, so odd spans lose half a unit.
		Point srcBottomMid = calculateMidPoint(srcBottomLeft, srcBottomRight);
		Point srcLeftMid = calculateMidPoint(srcTopLeft, srcBottomLeft);
		Point srcRightMid = calculateMidPoint(srcTopRight, srcBottomRight);
		
		//midpoints of the destination edges
		Point destTopMid = calculateMidPoint(destTopLeft, destTopRight);
		Point destBottomMid = calculateMidPoint(destBottomLeft, destBottomRight);
		Point destLeftMid = calculateMidPoint(destTopLeft, destBottomLeft);
		Point destRightMid = calculateMidPoint(destTopRight, destBottomRight);
		
		//calculate the distance between these midpoints
		double srcWidth = Point2D.distance(srcLeftMid.x, srcLeftMid.y, srcRightMid.x, srcRightMid.y);
		double srcHeight = Point2D.distance(srcTopMid.x, srcTopMid.y, srcBottomMid.x, srcBottomMid.y);
		
		Point destBaseVector = new Point((destRightMid.x-destLeftMid.x), (destRightMid.y-destLeftMid.y));
		Point destEdgeVector = new Point((destBottomMid.x-destTopMid.x), (destBottomMid.y-destTopMid.y));

		//determine scale gradient
		
		double a = destBaseVector.x/srcWidth;
		double b = destBaseVector.y/srcWidth;
		double c = destEdgeVector.x/srcHeight;
		double d = destEdgeVector.y/srcHeight;
		// The translation maps the source top-left corner onto the destination top-left corner.
		double e = destTopLeft.x - (a * srcTopLeft.x + c * srcTopLeft.y);
		double f = destTopLeft.y - (b * srcTopLeft.x + d * srcTopLeft.y);
		
		double[] matrixData = new double[6];
		matrixData[0] = a;
		matrixData[1] = b;
		matrixData[2] = c;
		matrixData[3] = d;
		matrixData[4] = e;
		matrixData[5] = f;
		return new AffineTransform(matrixData);
	}
	
	/**
	 * Solves the eight unknowns of a projective mapping that sends each src point to the dest
	 * point with the same index. Three collinear points, or duplicate points, make the system
	 * singular, and the solve then fails.
	 */
	public static PerspectivePointTransformer perspectiveQuad(Point src0, Point src1, Point src2, Point src3, Point dest0, Point dest1, Point dest2, Point dest3)
	{
		// Construct an array of the destination coordinates.
		double[] coordinates = new double[] {
				dest0.x, dest0.y,
				dest1.x, dest1.y,
				dest2.x, dest2.y,
				dest3.x, dest3.y };
		Matrix rectBasis = new Matrix(coordinates, 8);

		Matrix A = new Matrix(8, 8);

		// x1
		A.set(0, 0, src0.x);
		A.set(0, 1, src0.y);
		A.set(0, 2, 1);
		A.set(0, 3, 0);
		A.set(0, 4, 0);
		A.set(0, 5, 0);
		A.set(0, 6, (double)-dest0.x * src0.x);
		A.set(0, 7, (double)-dest0.x * src0.y);

		A.set(1, 0, 0);
		A.set(1, 1, 0);
		A.set(1, 2, 0);
		A.set(1, 3, src0.x);
		A.set(1, 4, src0.y);
		A.set(1, 5, 1);
		A.set(1, 6, (double)-dest0.y * src0.x);
		A.set(1, 7, (double)-dest0.y * src0.y);

		// x2
		A.set(2, 0, src1.x);
		A.set(2, 1, src1.y);
		A.set(2, 2, 1);
		A.set(2, 3, 0);
		A.set(2, 4, 0);
		A.set(2, 5, 0);
		A.set(2, 6, (double)-dest1.x * src1.x);
		A.set(2, 7, (double)-dest1.x * src1.y);

		A.set(3, 0, 0);
		A.set(3, 1, 0);
		A.set(3, 2, 0);
		A.set(3, 3, src1.x);
		A.set(3, 4, src1.y);
		A.set(3, 5, 1);
		A.set(3, 6, (double)-dest1.y * src1.x);
		A.set(3, 7, (double)-dest1.y * src1.y);

		// x3
		A.set(4, 0, src2.x);
		A.set(4, 1, src2.y);
		A.set(4, 2, 1);
		A.set(4, 3, 0);
		A.set(4, 4, 0);
		A.set(4, 5, 0);
		A.set(4, 6, (double)-dest2.x * src2.x);
		A.set(4, 7, (double)-dest2.x * src2.y);

		A.set(5, 0, 0);
		A.set(5, 1, 0);
		A.set(5, 2, 0);
		A.set(5, 3, src2.x);
		A.set(5, 4, src2.y);
		A.set(5, 5, 1);
		A.set(5, 6, (double)-dest2.y * src2.x);
		A.set(5, 7, (double)-dest2.y * src2.y);

		// x4
		A.set(6, 0, src3.x);
		A.set(6, 1, src3.y);
		A.set(6, 2, 1);
		A.set(6, 3, 0);
		A.set(6, 4, 0);
		A.set(6, 5, 0);
		A.set(6, 6, (double)-dest3.x * src3.x);
		A.set(6, 7, (double)-dest3.x * src3.y);

		A.set(7, 0, 0);
		A.set(7, 1, 0);
		A.set(7, 2, 0);
		A.set(7, 3, src3.x);
		A.set(7, 4, src3.y);
		A.set(7, 5, 1);
		A.set(7, 6, (double)-dest3.y * src3.x);
		A.set(7, 7, (double)-dest3.y * src3.y);

		// The right-hand side is the 8x1 dest vector built above, in x, y pairs that match the row
		// order.
		Matrix x = A.solve(rectBasis);

		assert (x.getRowDimension() == 8);
		assert (x.getColumnDimension() == 1);

		// Return a transformer built from the solved coefficients.
		return new PerspectivePointTransformer(x.get(0, 0), x.get(1, 0), x.get(2, 0), x.get(3, 0), x.get(4, 0), x.get(5, 0), x.get(6, 0), x.get(7, 0));
	}
	
	
	private static Point calculateMidPoint(Point start, Point end)
	{
		int vectorX = (end.x-start.x);
		int vectorY = (end.y-start.y);
		// The half is truncated toward zero. For example, from (0, 0) to (5, -5) gives (2, -2).
		return new Point(start.x + (int)((double)vectorX/2.0), start.y + (int)((double)vectorY/2.0));
	}
}

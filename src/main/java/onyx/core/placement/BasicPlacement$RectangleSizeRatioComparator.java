package onyx.core.placement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Comparator;

/**
 * Compares rectangles by the area left after trimming each to a given aspect ratio.
 */
public class BasicPlacement$RectangleSizeRatioComparator
  implements Comparator<Rectangle>
{
  double aspectRatio = 0.0D;
  boolean descending = false;

  public BasicPlacement$RectangleSizeRatioComparator(Dimension ratioDimension, boolean descending)
  {
    // A null dimension leaves the ratio at 0, which makes compare use the plain area.
    if (ratioDimension != null)
      this.aspectRatio = ((double) ratioDimension.width / ratioDimension.height);
    this.descending = descending;
  }

  public Rectangle adjustedRect(Rectangle r) {
    Rectangle result = new Rectangle(r);
    // Keeps the largest part with the target ratio. Example: ratio 2 on a 100x80 rectangle keeps
    // 100x50.
    if (result.width < result.height * this.aspectRatio) {
      result.height = (int)(result.width / this.aspectRatio);
    }
    else {
      result.width = (int)(result.height * this.aspectRatio);
    }
    return result;
  }

  public int compare(Rectangle o1, Rectangle o2)
  {
    // A ratio that is not positive, including NaN from a 0x0 dimension, falls back to plain area.
    if (this.aspectRatio > 0.0D) {
      Rectangle r1 = adjustedRect(o1); Rectangle r2 = adjustedRect(o2);

      double area1 = (double) r1.width * r1.height;
      double area2 = (double) r2.width * r2.height;

      if (area1 > area2) {
        if (this.descending) {
          return -1;
        }
        return 1;
      }

      if (area1 < area2) {
        if (this.descending) {
          return 1;
        }
        return -1;
      }
      return 0;
    }
    Rectangle r1 = new Rectangle(o1);
    Rectangle r2 = new Rectangle(o2);

    double area1 = (double) r1.width * r1.height;
    double area2 = (double) r2.width * r2.height;
    if (area1 > area2) {
      if (this.descending) {
        return -1;
      }
      return 1;
    }

    if (area1 < area2) {
      if (this.descending) {
        return 1;
      }
      return -1;
    }
    return 0;
  }
}

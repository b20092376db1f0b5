package onyx.cutters.graphtec;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * Registration mark for the Graphtec cutters.
 */
public class GraphtecRegistrationMark extends CutterRegistrationMark {

  /**
   * Thickness of the registration marks.
   * Half of it is the offset of the cut point
   * from the mark's edges.
   *
   * This value corresponds to .03 inches.
   */
  private static final int MARK_THICKNESS = UnitConvert.inches2mm(.03);

  /**
   * The first four constants are the corners (ordinals 0 to 3), then come the four edge midpoints.
   */
  public enum Type {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, //0,1,2,3
    TOP, RIGHT, BOTTOM, LEFT
  };

  public final Type markType;

  /**
   *
   * Creates a new Graphtec registration mark of
   * the supplied type.
   *
   * @param markType Mark type to create.
   * @param width Width of the marks.
   * @param height Height of the marks.
   */
  public GraphtecRegistrationMark(Type markType, int width, int height) {
    // The mark image is described at 2880 x 2880 resolution with the width and height passed in.
    // The file name comes from the mark type.
    super(getMarkFilename(markType),
        new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(width, height)),
        false);
    this.markType = markType;
  }

  /**
   * Return the path to the image for the given
   * cutter mark type.
   *
   * @param markType Mark type to use
   * @return Path to the preferred image.
   */
  private static String getMarkFilename(Type markType) {
    String path = "resources/";
    switch (markType) {
      case TOP_LEFT:
        path += "topleft.tiff";
        break;
      case TOP_RIGHT:
        path += "topright.tiff";
        break;
      case BOTTOM_LEFT:
        path += "bottomleft.tiff";
        break;
      case BOTTOM_RIGHT:
        path += "bottomright.tiff";
        break;
      case TOP:
        path += "top.tiff";
        break;
      case RIGHT:
        path += "right.tiff";
        break;
      case LEFT:
        path += "left.tiff";
        break;
      case BOTTOM:
        path += "bottom.tiff";
        break;
    }
    return path;
  }

  /**
   * Get cutting data for the current mark type.
   */
  public CutFile getCutData() {
    int x = 0;
    int y = 0;
    // The cut point sits half a mark thickness in from each outer edge. Integer truncation can
    // drop a fraction of a unit here.
    int offset = (int) (MARK_THICKNESS / 2.0);
    Dimension markSize = getSize();
    switch (markType) {
      case TOP_LEFT:
        x = offset;
        y = offset;
        break;
      case TOP_RIGHT:
        // For a right-hand mark the point is measured back from the full width. For example, a
        // width of 100 and an offset of 0 gives x = 100.
        x = markSize.width - offset;
        y = offset;
        break;
      case BOTTOM_LEFT:
        x = offset;
        y = markSize.height - offset;
        break;
      case BOTTOM_RIGHT:
        x = markSize.width - offset;
        y = markSize.height - offset;
        break;
      case TOP:
        // Edge marks put the point at the centre of their long side, using integer division, so a
        // width of 101 gives 50.
        x = markSize.width / 2;
        y = offset;
        break;
      case RIGHT:
        x = markSize.width - offset;
        y = markSize.height / 2;
        break;
      case BOTTOM:
        x = markSize.width / 2;
        y = markSize.height - offset;
        break;
      case LEFT:
        x = offset;
        y = markSize.height / 2;
        break;
    }
    // Returns a new cut file holding a single registration mark at the computed point.
    CutFile file = new CutFile();
    CutRegMark newMark = new CutRegMark(x, y, "Onyx");
    file.addRegistrationMark(newMark);
    return file;
  }
}

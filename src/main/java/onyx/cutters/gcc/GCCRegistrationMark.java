/*
 * Supplies one of eight registration mark images, chosen by Type, and the single registration
 * point a cutter should find on that mark. The constructor passes the Type's image file name to
 * the superclass, with an ImageDimension at resolution 2880 by 2880 holding the given width and
 * height. getCutData later reads that size back through getSize to place the point.
 */
package onyx.cutters.gcc;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class GCCRegistrationMark extends CutterRegistrationMark {
    /**
     * Stroke width of the printed mark; getCutData insets the point by half of it, truncated.
     */
    private static final int MARK_THICKNESS = 
        UnitConvert.inches2mm(0.03);
    
    public enum Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, RIGHT, BOTTOM, LEFT
    }

    public final Type markType;
    
    public GCCRegistrationMark(Type markType, int markWidth, int markHeight) {
        super(getMarkFilename(markType), 
              new ImageDimension(new Resolution(2880.0, 2880.0), 
                                 new Dimension(markWidth, markHeight)),
              false);
        this.markType = markType;
    }

    /**
     * Maps each Type to its own TIFF under "resources/"; every constant has a case, so the bare
     * prefix is never returned.
     */
    private static String getMarkFilename(Type markType) {
        String markFile = "resources/";
        switch (markType) {
        case TOP_LEFT:
            markFile += "topleft.tiff";
            break;
        case TOP_RIGHT:
            markFile += "topright.tiff";
            break;
        case BOTTOM_LEFT:
            markFile += "bottomleft.tiff";
            break;
        case BOTTOM_RIGHT:
            markFile += "bottomright.tiff";
            break;
        case TOP:
            markFile += "top.tiff";
            break;
        case RIGHT:
            markFile += "right.tiff";
            break;
        case LEFT:
            markFile += "left.tiff";
            break;
        case BOTTOM:
            markFile += "bottom.tiff";
            break;
        }
        return markFile;
    }
    
    /**
     * Returns a new CutFile holding one registration point on the center line of the mark's
     * stroke. Corner marks sit offset in from both edges, and side marks sit offset in from their
     * edge and centered on the other axis. With width 200, height 100 and offset 5, TOP_RIGHT
     * gives (195, 5) and LEFT gives (5, 50).
     */
    public CutFile getCutData() {
        int offset = (int)(MARK_THICKNESS/2.0);
        Dimension size = getSize();
        int x, y;
        switch (markType) {
        case TOP_LEFT:
            x = offset;
            y = offset;
            break;
        case TOP_RIGHT:
            x = size.width - offset;
            y = offset;
            break;
        case BOTTOM_LEFT:
            x = offset;
            y = size.height - offset;
            break;
        case BOTTOM_RIGHT:
            x = size.width - offset;
            y = size.height - offset;
            break;
        case TOP:
            x = size.width/2;
            y = offset;
            break;
        case RIGHT:
            x = size.width - offset;
            y = size.height/2;
            break;
        case LEFT:
            x = offset;
            y = size.height/2;
            break;
        case BOTTOM:
            x = size.width/2;
            y = size.height - offset;
            break;
        // Keeps x and y definitely assigned for the compiler; each Type constant has its own case
        // above.
        default:
            x = 0;
            y = 0;
            break;
        }
        CutFile cutFile = new CutFile();
        cutFile.addRegistrationMark(new CutRegMark(x, y, "Onyx"));
        return cutFile;
    }
}

package onyx.framework.media.jai.annotations;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

import javax.media.jai.PlanarImage;

/**
 * An annotation that places an image at a given location.
 */
public class ImageAnnotation extends Annotation {
    private PlanarImage image;
    private Point position;

    /**
     Construct an annotation using the image, at the
     given x,y location.
     */
    public ImageAnnotation(PlanarImage image, int x, int y) {
        // The annotation's bounds take their size from the image, so the image must be non-null
        // and its size is fixed at construction.
        super(new Rectangle(x, y, image.getWidth(), image.getHeight()));
        this.image = image;
        this.position = new Point(x,y);
    }

    /**
     @param dr Destination Rectangle in the coordinates of the entire drawn image--not this annotation.
     */
    public Raster getRaster(Rectangle dr) {
        return image.getData(mapDestRectToImageBounds(dr));
    }

    /**
     @return the color model of the local (unmerged) image.
     */
    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    /**
     @return The image wrapped up in this annotation.
     */
    public PlanarImage getImage() {
        return image;
    }
    
    public Point getPosition() {
    	return position;
    }

    /**
     @param dr is the destination rectangle in coordinates of the final
     rendered image--not the Annotation's local coordinates.
     @return the region of the underlying image to read the Raster from,
     or an empty rectangle if there is no overlap.
     */
    private Rectangle mapDestRectToImageBounds(Rectangle dr) {
        // the intersection of the image bounds and the offset destination
        if (dr == null) {
            // A null destination yields an empty region.
            return new Rectangle();
        }
        Rectangle ir = image.getBounds();
        Rectangle trd = new Rectangle(dr);
        // The destination is shifted by the image's own origin, so an image whose bounds start at
        // (10, 5) reads dr (0, 0, 4, 4) from (10, 5, 4, 4).
        trd.x += ir.x;
        trd.y += ir.y;
        // When there is no overlap an empty rectangle comes back, not a negative-sized
        // intersection.
        if (!ir.intersects(trd)) {
            return new Rectangle();
        }
        trd = ir.intersection(trd);
        return trd;
    }
}

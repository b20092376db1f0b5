package onyx.framework.media.jai.annotations;

import java.awt.Rectangle;

/**
 * Something drawn onto an image by the Annotator operation, within a placement rectangle given in
 * the coordinates of the annotated page.
 */
public abstract class Annotation {

    private Rectangle placement;

    /**
     @param placement where the annotation is drawn, in page coordinates.
     */
    protected Annotation(Rectangle placement) {
        this.placement = placement;
    }

    /**
     @return the rectangle the annotation covers, in page coordinates.
     */
    public Rectangle getPlacement() {
        return placement;
    }

    /**
     Sets the rectangle the annotation covers, in page coordinates.
     */
    protected void setPlacement(Rectangle placement) {
        this.placement = placement;
    }
}

package onyx.framework.media.jai.annotations;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An annotation that draws itself through Graphics2D. The Annotator operation translates the
 * graphics so that the annotation paints in page coordinates.
 */
public abstract class G2dAnnotation extends Annotation {

    protected G2dAnnotation(Rectangle placement) {
        super(placement);
    }

    /**
     Draws the annotation; the graphics state must be left as it was found.
     */
    public abstract void paint(Graphics2D graphics);
}

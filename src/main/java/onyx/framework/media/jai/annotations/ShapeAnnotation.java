package onyx.framework.media.jai.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * This is an annotation that can be added to any image.  It
 * can be used to add lines, shapes, or other Shape objects
 * to an image.
 * <p/>
 * The annotation may also include color, stroke or some RenderingHints
 * to modify the rendering on the image.
 */
public class ShapeAnnotation extends G2dAnnotation {
    private Color color;
    private BasicStroke stroke;
    private RenderingHints RH;
    private Paint paint;
    private boolean doFill; // fill(Shape) vs just draw(Shape)
    private Shape shape;

    /**
     Construct a new ShapeAnnotation object.  This object has everything needed
     to draw (paint) a new Shape object on to an output image, along with any
     other changes. 
     @param Shape The shape to paint.
     @param newPaint The paint to use, or null
     @param C Color of drawing object
     @param BS The BasicStroke object for size and rounding (thickness)
     @param Fill A switch turning on 'fill' mode.
     @param RH The rendering hints, antialiasing, for example, or null
     */
    public ShapeAnnotation(
            Shape Shape,
            Paint newPaint,
            Color C, BasicStroke BS, boolean Fill, RenderingHints RH) {

        super(Shape.getBounds());

        this.color = C;
        this.stroke = BS;
        // A missing stroke becomes a 1-pixel stroke, so the later checks on stroke width never see
        // null.
        this.stroke = (this.stroke == null ? new BasicStroke(1f) : this.stroke);
        this.RH = RH;
        this.paint = newPaint;
        // Lines will never be filled, no matter the request!
        this.doFill = (Shape instanceof Line2D ? false : Fill);
        this.shape = Shape;

        // the shape bounds alone are too small for the stroke,
        // so the drawing would get clipped
        this.setPlacement();
    } // constructor

    /**
     Draw the shape, using whatever attributes were saved along with it.
     If there are rendering hints in the annotation, turn them on.  If the
     BasicStroke was entered, use it.  If Color was provided, draw with it,
     then restore the previous graphics settings.
     */
    @Override
    public void paint(Graphics2D graphics) {
        // The graphics state is saved first and restored after drawing, so the caller's settings
        // are left as they were.
        Color walkbackColor = graphics.getColor();
        Stroke walkbackStroke = graphics.getStroke();
        RenderingHints walkbackRenderingHints = graphics.getRenderingHints();
        Paint walkbackPaint = graphics.getPaint();

        if (this.color != null) {
            graphics.setColor(this.color);
        }

        if (this.stroke != null) {
            graphics.setStroke(this.stroke);
        }

        if (RH != null) {
            graphics.addRenderingHints(RH);
        }

        if (this.paint != null) {
            graphics.setPaint(this.paint);
        }

        if (this.doFill) {
            graphics.fill(this.shape);
        } else {
            graphics.draw(this.shape);
        }

        // reset the parameters, since we don't know who owns them!
        graphics.setColor(walkbackColor);
        graphics.setStroke(walkbackStroke);
        graphics.setRenderingHints(walkbackRenderingHints);
        graphics.setPaint(walkbackPaint);
    }

    /** Grow the placement so that wide strokes and zero-sized lines are not clipped. */
    private void setPlacement() {

        // An outlined shape with a wide stroke grows by half the stroke on each side, rounded up;
        // a width of 5 adds 3 on every side.
        if (!this.doFill && stroke.getLineWidth() > 1) {
            Rectangle bounds = this.shape.getBounds();
            // half the stroke width on each side
            int lineWidth = (int) Math.ceil(stroke.getLineWidth() / 2f);
            bounds.x -= lineWidth;
            bounds.y -= lineWidth;
            bounds.width += 2 * lineWidth;
            bounds.height += 2 * lineWidth;
            super.setPlacement(bounds);
        }
        else if(this.doFill || stroke.getLineWidth() != 1.0) return; // no changes needed

        else // lineWidth == 1
        {
            Rectangle bounds = this.shape.getBounds();
            // this needs to include lines in a Shape that would be
            // width 0 or height 0, since they are really 1 in a graphics sense.
           
            if(bounds.width == 0) bounds.width = 1;
            if(bounds.height == 0) bounds.height = 1; 
            
            super.setPlacement(bounds);
        }


    } // setPlacement()
}

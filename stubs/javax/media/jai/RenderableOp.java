// Stand-in for Java Advanced Imaging (javax.media.jai.RenderableOp): a named operation in renderable (resolution-independent) mode; renderings come from the registered contextual factory or the built-in operation.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.util.Vector;

public class RenderableOp implements RenderableImage {

    protected String opName;
    protected ParameterBlock nodeSupport;
    protected RenderingHints hints;

    public RenderableOp(String opName, ParameterBlock pb, RenderingHints hints) {
        this.opName = opName;
        this.nodeSupport = pb;
        this.hints = hints;
    }

    public ParameterBlock getParameterBlock() {
        return nodeSupport;
    }

    public RenderingHints getRenderingHints() {
        return hints;
    }

    public void setRenderingHints(RenderingHints hints) {
        this.hints = hints;
    }

    private ContextualRenderedImageFactory crif() {
        return JAI.getDefaultInstance().getOperationRegistry().getCRIF(opName);
    }

    public Rectangle2D getBounds2D() {
        ContextualRenderedImageFactory crif = crif();
        if (crif != null) {
            return crif.getBounds2D(nodeSupport);
        }
        return Operations.renderableBounds(opName, nodeSupport);
    }

    public float getMinX() { return (float) getBounds2D().getMinX(); }
    public float getMinY() { return (float) getBounds2D().getMinY(); }
    public float getWidth() { return (float) getBounds2D().getWidth(); }
    public float getHeight() { return (float) getBounds2D().getHeight(); }

    public RenderedImage createRendering(RenderContext renderContext) {
        RenderContext rc = renderContext;
        if (hints != null) {
            RenderingHints h = new RenderingHints(null);
            JAI.putHints(h, hints);
            JAI.putHints(h, rc.getRenderingHints());
            rc = new RenderContext(rc.getTransform(), rc.getAreaOfInterest(), h);
        }
        ContextualRenderedImageFactory crif = crif();
        RenderedImage im = crif != null ? crif.create(rc, nodeSupport) : Operations.createRendering(opName, nodeSupport, rc);
        return im == null ? null : PlanarImage.wrapRenderedImage(im);
    }

    public RenderedImage createScaledRendering(int w, int h, RenderingHints hints) {
        Rectangle2D b = getBounds2D();
        if (w == 0 && h == 0) {
            throw new IllegalArgumentException("width and height are both 0");
        }
        double sy = h == 0 ? w / b.getWidth() : h / b.getHeight();
        double sx = w == 0 ? sy : w / b.getWidth();
        AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
        at.translate(-b.getMinX(), -b.getMinY());
        return createRendering(new RenderContext(at, hints));
    }

    public RenderedImage createDefaultRendering() {
        Rectangle2D b = getBounds2D();
        AffineTransform at = AffineTransform.getTranslateInstance(-b.getMinX(), -b.getMinY());
        return createRendering(new RenderContext(at, hints));
    }

    public Vector<RenderableImage> getSources() {
        Vector<RenderableImage> v = new Vector<RenderableImage>();
        for (Object o : nodeSupport.getSources()) {
            if (o instanceof RenderableImage) {
                v.add((RenderableImage) o);
            }
        }
        return v;
    }

    public Object getProperty(String name) {
        return java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public boolean isDynamic() {
        return false;
    }
}

// Stand-in for Java Advanced Imaging (javax.media.jai.CRIFImpl): a contextual factory whose renderable mode renders the sources for the context, then calls the rendered-mode create.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ContextualRenderedImageFactory;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;

public abstract class CRIFImpl implements ContextualRenderedImageFactory {

    protected String operationName;

    public CRIFImpl() {
    }

    public CRIFImpl(String operationName) {
        this.operationName = operationName;
    }

    public abstract RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints);

    public RenderContext mapRenderContext(int i, RenderContext renderContext, ParameterBlock paramBlock,
            RenderableImage image) {
        return renderContext;
    }

    /** Renders each renderable source for the context and creates the rendered result; a sourceless result is then mapped by the context's transform. */
    public RenderedImage create(RenderContext renderContext, ParameterBlock paramBlock) {
        ParameterBlock rendered = (ParameterBlock) paramBlock.shallowClone();
        boolean hadRenderable = false;
        for (int i = 0; i < rendered.getNumSources(); i++) {
            Object s = rendered.getSource(i);
            if (s instanceof RenderableImage) {
                RenderableImage ri = (RenderableImage) s;
                rendered.setSource(ri.createRendering(mapRenderContext(i, renderContext, paramBlock, ri)), i);
                hadRenderable = true;
            }
        }
        RenderedImage im = create(rendered, renderContext.getRenderingHints());
        AffineTransform at = renderContext.getTransform();
        if (!hadRenderable && im != null && at != null && !at.isIdentity()) {
            im = Operations.affine(im, at, Interpolation.getInstance(Interpolation.INTERP_NEAREST), null);
        }
        return im;
    }

    /** The union of the sources' bounds; without sources, the bounds of the default rendering. */
    public Rectangle2D getBounds2D(ParameterBlock paramBlock) {
        Rectangle2D r = null;
        for (int i = 0; i < paramBlock.getNumSources(); i++) {
            Object s = paramBlock.getSource(i);
            if (s instanceof RenderableImage) {
                Rectangle2D b = new Rectangle2D.Float(((RenderableImage) s).getMinX(), ((RenderableImage) s).getMinY(),
                        ((RenderableImage) s).getWidth(), ((RenderableImage) s).getHeight());
                r = r == null ? b : r.createUnion(b);
            }
        }
        if (r == null) {
            RenderedImage im = create(paramBlock, null);
            r = new Rectangle2D.Float(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
        }
        return r;
    }

    public Object getProperty(ParameterBlock paramBlock, String name) {
        return java.awt.Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        return null;
    }

    public boolean isDynamic() {
        return false;
    }
}

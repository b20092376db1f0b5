/*
 * Rendered counterpart of the renderable rotation: setSource chains a JAI Rotate node onto a
 * PlanarImage using the stored radian angle and optional interpolation, and getSink returns that
 * node, or null if setSource has not been called.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class RotateRenderedOperation implements IRenderedOperation {

    private float radian;
    private Interpolation interp;
    private RenderedOp chain;
    
    public RotateRenderedOperation(float radian, Interpolation interp) {
        this.radian = radian;
        this.interp = interp;
    }
    
    public void setSource(PlanarImage src) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Rotate");
        pb.setSource(src, 0);
        pb.setParameter("angle", this.radian);
        // Interpolation is only passed when one was given; otherwise Rotate uses its default.
        if (interp != null)
            pb.setParameter("Interpolation", this.interp);
        this.chain = JAI.create("Rotate", pb );
    }

    
    public RenderedOp getSink() {
        return this.chain;
    }

}

/*
 * Wraps JAI's renderable Rotate: the angle in radians and an optional interpolation are stored at
 * construction, and setSource builds the node that getSink returns, null before that call.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IRenderableOperation;

public class RotateOperation implements IRenderableOperation {

    private float radian;
    private Interpolation interp;
    private RenderableOp chain;
    
    public RotateOperation(float radian, Interpolation interp) {
        this.radian = radian;
        this.interp = interp;
    }
    
    public void setSource(RenderableOp src) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Rotate");
        pb.setSource(src, 0);
        pb.setParameter("angle", this.radian);
        // A null interpolation leaves the Rotate default in place.
        if (interp != null)
            pb.setParameter("Interpolation", this.interp);
        this.chain = JAI.createRenderable("Rotate", pb );
    }

    
    public RenderableOp getSink() {
        return this.chain;
    }

}

/*
 * Wraps JAI's renderable Transpose: the flip or rotation type is fixed at construction, and
 * setSource builds the node that getSink later returns.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;
import javax.media.jai.operator.TransposeType;

import onyx.framework.pipeline.IRenderableOperation;

public class TransposeOperation implements IRenderableOperation {

    private TransposeType type;
    private RenderableOp chain;
    
    public TransposeOperation(TransposeType type) {
        this.type = type;
    }
    
    public void setSource(RenderableOp src) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Transpose");
        pb.setSource(src, 0);
        // The type is passed unchecked, so the value given to the constructor goes straight to
        // Transpose.
        pb.setParameter("type", this.type);
        this.chain = JAI.createRenderable("Transpose", pb);
    }

    
    public RenderableOp getSink() {
        return this.chain;
    }

}

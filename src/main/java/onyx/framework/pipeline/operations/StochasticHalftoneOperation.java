/*
 * Implements the halftone operation contract with an empty constructor; setSource keeps nothing
 * and getSink returns null.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IHalftoneOperation;

public class StochasticHalftoneOperation implements IHalftoneOperation {

    public StochasticHalftoneOperation() {
    }
    
    public void setSource(PlanarImage src) {
    }

    public RenderedOp getSink() {
        return null;
    }

}

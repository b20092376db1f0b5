/*
 * Builds a JAI Scale node over a PlanarImage with stored x and y factors. Interpolation and
 * rendering hints are optional: whichever is null is left out, so JAI's defaults apply. setSource
 * must run before getSink, which returns null until then.
 */
package onyx.framework.pipeline.operations;

import java.awt.RenderingHints;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ScaleOperation implements IRenderedOperation {

    private float xScale, yScale;
    private RenderedOp op;
    private Interpolation interp;
    private RenderingHints hints;
    
    /**
     * Leaves interpolation and hints null, so Scale runs with its default interpolation and no
     * hints.
     */
    public ScaleOperation(float xScale, float yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
    }

    public ScaleOperation(float xScale, float yScale, Interpolation interp, RenderingHints hints) {
        this(xScale, yScale);
        this.hints = hints;
        this.interp = interp;        
    }
    
    public void setSource(PlanarImage src) {
        ParameterBlockJAI paramBlock = new ParameterBlockJAI("Scale");
        paramBlock.setSource(src, 0);
        paramBlock.setParameter("xScale", xScale);
        paramBlock.setParameter("yScale", yScale);
        if (this.interp != null)
            paramBlock.setParameter("interpolation", this.interp);
        // Hints pick the create overload; without them no RenderingHints are passed at all.
        if (this.hints != null)
            this.op = JAI.create("Scale", paramBlock, this.hints);
        else
            this.op = JAI.create("Scale", paramBlock);
    }

    public RenderedOp getSink() {
        return this.op;
    }

}

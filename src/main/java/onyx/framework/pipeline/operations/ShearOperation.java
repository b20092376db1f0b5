/*
 * Applies a JAI Shear to a PlanarImage. The shear amount is always set, while direction,
 * interpolation and background fill are each passed only when non-null, so any left null falls
 * back to the Shear defaults. getSink returns the node built by the latest setSource call, or null
 * before one.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.ShearDir;

import onyx.framework.pipeline.IRenderedOperation;

public class ShearOperation implements IRenderedOperation {

    private float shear;
    private ShearDir shearDir;
    private Interpolation interpolation;
    /**
     * Background values fill the area the shear exposes outside the source.
     */
    private double[] backgroundValues;
    
    private RenderedOp op;
    
    public ShearOperation(float shear, ShearDir shearDir, Interpolation interpolation, double[] backgroundValues) {
        this.shear = shear;
        this.shearDir = shearDir;
        this.interpolation = interpolation;
        this.backgroundValues = backgroundValues;
    }
    
    public void setSource(PlanarImage src) {
        ParameterBlockJAI pb = new ParameterBlockJAI("Shear");
        pb.setSource(src, 0);
        pb.setParameter("shear", this.shear);
        // Each optional parameter is skipped when null rather than set to null.
        if (this.shearDir != null)
            pb.setParameter("shearDir", this.shearDir);
        if (this.interpolation != null)
            pb.setParameter("interpolation", this.interpolation);
        if (this.backgroundValues != null)
            pb.setParameter("backgroundValues", this.backgroundValues);
        this.op = JAI.create("Shear", pb);
    }

    
    public RenderedOp getSink() {
        return this.op;
    }

}

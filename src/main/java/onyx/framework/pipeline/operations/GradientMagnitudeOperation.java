/*
 * Detects edges with JAI's 'GradientMagnitude' node, which combines the responses of two masks as
 * the square root of the sum of their squares; responses of 3 and 4 at a pixel give 5. The masks
 * are fixed at construction and each setSource replaces the node.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

/**
 * Operation for edge detection by the gradient magnitude of two masks
 * 
 */
public class GradientMagnitudeOperation implements IRenderedOperation {
	private KernelJAI mask1;
	private KernelJAI mask2;

	private RenderedOp op;

	/**
	 * Constructor
	 */
	public GradientMagnitudeOperation(final KernelJAI mask1, final KernelJAI mask2) {
		this.mask1 = mask1;
		this.mask2 = mask2;
	}

	@Override
	public void setSource(final PlanarImage source) {
		final ParameterBlockJAI pbjGradient = new ParameterBlockJAI("GradientMagnitude");
		pbjGradient.setSource(source, 0);
		pbjGradient.setParameter("mask1", mask1);
		pbjGradient.setParameter("mask2", mask2);

		op = JAI.create("GradientMagnitude", pbjGradient);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}

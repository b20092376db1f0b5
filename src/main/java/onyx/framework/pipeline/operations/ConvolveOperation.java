/*
 * Wraps a rendered source in a JAI 'Convolve' node using the kernel fixed at construction; getSink
 * returns null until setSource runs, and each setSource replaces the node, so one instance serves
 * one chain position at a time.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class ConvolveOperation implements IRenderedOperation {
	private KernelJAI kernel;
	private RenderedOp op;

	/**
	 * Constructor
	 */
	public ConvolveOperation(final KernelJAI kernel) {
		super();
		this.kernel = kernel;
	}

	@Override
	public void setSource(final PlanarImage source) {
		final ParameterBlockJAI pbjconvolve = new ParameterBlockJAI("Convolve");
		pbjconvolve.setSource(source, 0);
		pbjconvolve.setParameter("kernel", kernel);

		op = JAI.create("Convolve", pbjconvolve);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}

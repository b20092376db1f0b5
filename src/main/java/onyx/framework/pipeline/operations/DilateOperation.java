/*
 * Applies JAI's 'Dilate' morphology to a rendered source with the kernel given at construction;
 * setSource builds a new node each time and getSink returns the latest, or null before the first
 * call.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

public class DilateOperation implements IRenderedOperation {
	private KernelJAI kernel;
	private RenderedOp op;

	/**
	 * Constructor
	 */
	public DilateOperation(final KernelJAI kernel) {
		super();
		this.kernel = kernel;
	}

	@Override
	public void setSource(final PlanarImage source) {
		final ParameterBlockJAI pbjdilate = new ParameterBlockJAI("Dilate");
		pbjdilate.setSource(source, 0);
		pbjdilate.setParameter("kernel", kernel);

		op = JAI.create("Dilate", pbjdilate);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}
}

/*
 * Pads a rendered image with a JAI 'Border' node using four pad widths and an optional extender
 * fixed at construction; each setSource replaces the node that getSink returns.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.IRenderedOperation;

/**
 * Adding borders
 *
 */
public class BorderOperation implements IRenderedOperation {
	private int leftPad;
	private int rightPad;
	private int topPad;
	private int bottomPad;
	private BorderExtender type;

	private RenderedOp op;

	/**
	 * Constructor
	 */
	public BorderOperation(final int leftPad, final int rightPad, final int topPad, final int bottomPad,
			final BorderExtender type) {
		super();
		this.leftPad = leftPad;
		this.rightPad = rightPad;
		this.topPad = topPad;
		this.bottomPad = bottomPad;
		this.type = type;
	}

	@Override
	public void setSource(PlanarImage source) {
		final ParameterBlockJAI pbjBorder = new ParameterBlockJAI("Border");
		pbjBorder.setSource(source, 0);
		pbjBorder.setParameter("leftPad", leftPad);
		pbjBorder.setParameter("rightPad", rightPad);
		pbjBorder.setParameter("topPad", topPad);
		pbjBorder.setParameter("bottomPad", bottomPad);
		// A null extender leaves the 'type' parameter unset. The output grows by the pads: a
		// 100x80 source with pads 5, 5, 10, 0 gives 110x90.
		if (type != null) {
			pbjBorder.setParameter("type", type);
		}
		op = JAI.create("Border", pbjBorder);
	}

	@Override
	public RenderedOp getSink() {
		return op;
	}

}

/*
 * Inverts pixel values in renderable mode, so Pipeline can add it to its renderable chain and
 * render it at any scale; each setSource replaces the node getSink returns.
 */
package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IRenderableOperation;

public class InvertOperation implements IRenderableOperation {
	RenderableOp chain;

	@Override
	public void setSource(RenderableOp source) {
		ParameterBlockJAI pbjInvert = new ParameterBlockJAI("Invert");
		pbjInvert.setSource(source, 0);

		chain = JAI.createRenderable("Invert", pbjInvert);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}

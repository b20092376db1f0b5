package onyx.framework.pipeline.operations;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.pipeline.IPixelOperation;

/**
 * Adds two rasters: add(data[i][j], data[i][j])
 *
 */
public class AddOperation implements IPixelOperation {
	private RenderableOp chain;

	@Override
	public void setSource(RenderableOp source) {
		ParameterBlockJAI pbjAdd = new ParameterBlockJAI("Add");
		pbjAdd.setSource(source, 0);
		// Both sources are the same op, so every pixel value is doubled. For integer data the Add
		// operation clamps the result, so 200 gives 255 in a byte image.
		pbjAdd.setSource(source, 1); // add source with itself causing x2 for pixel info

		chain = JAI.createRenderable("Add", pbjAdd);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}

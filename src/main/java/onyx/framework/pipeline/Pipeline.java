package onyx.framework.pipeline;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderContext;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderableOp;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.operations.AnnotatorRenderedOperation;
import onyx.framework.utils.JAICreator;

/**
 * Encapsulates image processing pipeline
 * Consists of a source RenderedImage
 * Chain of IOps to process it
 * 
 */
public class Pipeline {
	private ArrayList<IRenderableOperation> renderableOperationList; // chain pipeline of renderable ops.
	private ArrayList<IRenderedOperation> processOperationList; // applied to the rendering in process()
	private ArrayList<IRenderedOperation> previewOperationList; // applied to the rendering in preview()

	/**
	 * Stays fixed for the pipeline's life; all renderable chains are rebuilt from the op wrapping
	 * this image.
	 */
	private final RenderedImage sourceImage;
	private final RenderableOp renderable;
	private RenderableOp chain;

	/**
	 * Constructor of pipeline for singular image processing (and not applying on
	 * list/group of images)
	 */
	public Pipeline(RenderedImage sourceImage) {
		this.sourceImage = sourceImage;
		processOperationList = new ArrayList<IRenderedOperation>();
		previewOperationList = new ArrayList<IRenderedOperation>();
		renderableOperationList = new ArrayList<IRenderableOperation>();
		// Wraps the source in a renderable op so geometry can be resolved at any output size
		// later.
		renderable = JAICreator.createRenderableOp(this.sourceImage, null);
		// With no renderable operations added, the chain is just the wrapped source.
		chain = renderable;
	}

	/**
	 * Constructor of pipeline for grouped image processing - such images which
	 * should be rendered simultaneously having single pipeline
	 */
	public Pipeline(LinkedList<RenderedImage> sources, AnnotatorRenderedOperation aRO) {
		// The annotator composes the grouped sources into one rendered image, which then acts as
		// the single source.
		aRO.setSource(sources);
		this.sourceImage = aRO.getSink();
		processOperationList = new ArrayList<IRenderedOperation>();
		previewOperationList = new ArrayList<IRenderedOperation>();
		renderableOperationList = new ArrayList<IRenderableOperation>();
		renderable = JAICreator.createRenderableOp(this.sourceImage, null);
		chain = renderable;
	}

	/**
	 * Getting affine transform based on required scale of the given dimension of
	 * image
	 */
	private AffineTransform getTransform(Dimension d) {
		// Create the AffineTransform required to scale the image
		return AffineTransform.getScaleInstance(d.getWidth() / chain.getWidth(), d.getHeight() / chain.getHeight());

	}

	/**
	 * Rendering the image (not for preview- to be written to file, sent to print
	 * queue, etc.. <br>
	 * <b>note:</b> <i>clients are responsible for caching the resulting
	 * RenderedOP</i>
	 */
	public PlanarImage process(Dimension dimension) {
		// Scale factors map the chain's renderable size to the requested pixel size. For example,
		// a chain 2.0 wide rendered at 800 pixels gives an x scale of 400.
		RenderContext rc = new RenderContext(getTransform(dimension));
		// A fresh rendering is made on every call, so rendered ops are rebound to new sources each
		// time.
		RenderedOp op = JAICreator.createNullOp(chain.createRendering(rc), null);

		// Each operation is rewired to the current op and its sink becomes the input of the next,
		// so list order is the order applied.
		for (IRenderedOperation iRO : processOperationList) {
			iRO.setSource(op);
			op = iRO.getSink();
		} // end for(...)

		return op;
	}

	/**
	 * Providing a preview rendering of the image- the rendering scaled according to
	 * the dimension and not to specified image resolution; to be used for screen
	 * purposes only
	 */
	public PlanarImage preview(Dimension dimension) {
		// Same rendering as process(), but only preview operations are applied afterward.
		RenderContext rc = new RenderContext(getTransform(dimension));
		RenderedOp op = JAICreator.createNullOp(chain.createRendering(rc), null);

		for (IRenderedOperation iRO : previewOperationList) {
			iRO.setSource(op);
			op = iRO.getSink();
		} // end for(...)

		return op;
	}

	/**
	 * Building the pipeline - connecting the differing operations to each other in
	 * specified order
	 */
	private void buildPipeline() {
		// Restarting from the untouched source keeps earlier operations from being chained twice
		// when the pipeline is rebuilt.
		chain = renderable;
		for (IRenderableOperation iRO : renderableOperationList) {
			iRO.setSource(chain);
			chain = iRO.getSink();
		} // end for(...)
	}

	/**
	 * Add operation at end of process operations list. The expected result is an
	 * operation to change pixel or to add pixel information (such as JAI.Convolve)
	 */
	public void addProcessOperation(IRenderedOperation op) {
		this.processOperationList.add(op);
	}

	/**
	 * Add operation at end of preview operations list. The expected result is an
	 * operation to change pixel or to add pixel information (such as JAI.Convolve)
	 */
	public void addPreviewOperation(IRenderedOperation op) {
		this.previewOperationList.add(op);
	}

	/**
	 * Add geometry operations at end of chain. The full chain of operations is
	 * rebuilt with each add.
	 */
	public void addRenderableOperation(IRenderableOperation op) {
		this.renderableOperationList.add(op);
		// The rebuild rewires every operation, so an op object shared between lists or pipelines
		// ends up bound to the latest source.
		buildPipeline();
	}
}

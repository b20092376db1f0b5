package onyx.framework.pipeline;

import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.pipeline.operations.AnnotatorRenderedOperation;
import onyx.framework.utils.JAICreator;

/**
 * Pipeline of Rendered Operations
 * <b>NOTE:</b> Geometric transformations should get their input from regular
 * and not Rendered pipeline, therefore not implemented
 * 
 */
public class PipelineRendered {
	private ArrayList<IRenderedOperation> renderedOperationList = new ArrayList<IRenderedOperation>(); // chain pipeline of rendered ops.
	private RenderedOp chain;


	/**
	 * Constructor of pipeline for singular in-mem images (and not applying on
	 * list/group of images)
	 */
	public PipelineRendered(RenderedImage sourceImage) {
		// Wrapping in a null op gives the chain a RenderedOp even for a plain RenderedImage.
		chain = JAICreator.createNullOp(sourceImage, null);
	}

	/**
	 * Constructor of pipeline for grouped image processing - such images which are
	 * rendered simultaneously having single pipeline
	 */
	public PipelineRendered(LinkedList<RenderedImage> sources, AnnotatorRenderedOperation aRO) {
		aRO.setSource(sources);
		chain = aRO.getSink();
	}


	/**
	 * Rendered ops only - need to keep adding operations to list
	 */
	public void addOperation(IRenderedOperation iROp) {
		renderedOperationList.add(iROp);
	}


	/**
	 * Build chain of Rendered Operations built on base chain which is base image or collection of single images
	 * Must be called after <b>all</b> rendered operations are added
	 */
	public void buildPipeline() {
		// Operations are applied in insertion order, each taking the previous sink.
		for (IRenderedOperation op: renderedOperationList) {
			op.setSource(chain);
			chain = op.getSink();
		} // end for(...)
		
		// Clearing the list means a second buildPipeline() only adds operations queued since the
		// last build, on top of the existing chain.
		renderedOperationList = new ArrayList<IRenderedOperation>();
	}

	
	/**
	 * Final image of the chain
	 * MUST BE CALLED AFTER buildPipeline();
	 */
	public PlanarImage getPlanarImage() {
		// Before buildPipeline(), this returns the unprocessed source chain.
		return chain;
	}


}

/*
 * Builds a renderable 'Annotator' JAI node from an ordered list of renderable sources, using the
 * fill color, size, tile size, annotations, placements and hints captured at construction. The
 * single-source setSource wraps its argument in a one-element list and delegates to the list form,
 * so both paths rebuild chain; getSink returns the last result, or null before any call.
 */
package onyx.framework.pipeline.operations;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.IRenderableOperation;

/**
 * DIFFERING from other IROps Accepts a variable LIST of sources; LinkedList
 * used for accuracy of order
 * 
 */
public class AnnotatorOperation implements IRenderableOperation {
	private RenderableOp chain;
	private Number[] fillColor;
	private Dimension size;
	private int tileSize;
	private Collection<Annotation> annotations;
	private Point[] sourcePlacements;
	private RenderingHints renderinghints;

	/**
	 * Constructor
	 */
	public AnnotatorOperation(final Number[] fillColor, final Dimension size, final int tileSize,
			final Collection<Annotation> annotations, final Point[] sourcePlacements,
			final RenderingHints renderinghints) {
		super();
		this.fillColor = fillColor;
		this.size = size;
		this.tileSize = tileSize;
		this.annotations = annotations;
		this.sourcePlacements = sourcePlacements;
		this.renderinghints = renderinghints;

		AnnotatorDescriptor.initialize();
	}

	public void setSource(final LinkedList<RenderableOp> sources) {
		final ParameterBlockJAI pbjAnnotator = new ParameterBlockJAI("Annotator");

		// List position i becomes source index i, so the order of the caller's list is the order
		// the operation sees.
		for (int i = 0; i < sources.size(); i++) {
			pbjAnnotator.setSource(sources.get(i), i);
		}

		// Each optional setting is applied only when present; a null field or a tileSize of 0
		// leaves the block's existing value for that name.
		if (fillColor != null) {
			pbjAnnotator.setParameter("fillColor", fillColor);
		}
		if (size != null) {
			pbjAnnotator.setParameter("size", size);
		}
		if (tileSize != 0) {
			pbjAnnotator.setParameter("tileSize", tileSize);
		}
		if (annotations != null) {
			pbjAnnotator.setParameter("annotations", annotations);
		}
		if (sourcePlacements != null) {
			pbjAnnotator.setParameter("sourcePlacements", sourcePlacements);
		}

		// RENDERING HINT of OP must be set in JAI at creation
		if (renderinghints != null) {
			// The cache hint is merged into the hints object given to the constructor, so that
			// caller-owned map gains it; with none given, the field itself becomes the cache hint
			// and later calls merge into that.
			renderinghints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
		} else {
			renderinghints = CacheManager.getCacheHint("DEFAULT_CACHE");
		}
		chain = JAI.createRenderable("Annotator", pbjAnnotator, renderinghints);
	}

	@Override
	public void setSource(RenderableOp source) {
		final LinkedList<RenderableOp> sources = new LinkedList<RenderableOp>();
		sources.add(source);

		this.setSource(sources);
	}

	@Override
	public RenderableOp getSink() {
		return chain;
	}

}

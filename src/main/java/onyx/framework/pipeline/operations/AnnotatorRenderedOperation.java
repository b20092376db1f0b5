/*
 * Builds a rendered 'Annotator' JAI node from an ordered list of images, with the settings
 * captured at construction; the pipeline constructors for image groups call the list form of
 * setSource and then use getSink as their base image. The PlanarImage form wraps one image in a
 * list and delegates, and each call replaces chain.
 */
package onyx.framework.pipeline.operations;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.pipeline.IRenderedOperation;

/**
 * DIFFERING from other IROps Accepts a variable LIST of sources; LinkedList
 * used for accuracy of order
 * 
 */
public class AnnotatorRenderedOperation implements IRenderedOperation {
	private RenderedOp chain;
	private Number[] fillColor;
	private Dimension size;
	private int tileSize;
	private Collection<Annotation> annotations;
	private Point[] sourcePlacements;
	private RenderingHints renderinghints;

	/**
	 * Constructor
	 */
	public AnnotatorRenderedOperation(final Number[] fillColor, final Dimension size, final int tileSize,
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

	public void setSource(final LinkedList<RenderedImage> sources) {
		final ParameterBlockJAI pbjAnnotator = new ParameterBlockJAI("Annotator");

		// List position i becomes source index i, so the caller's list order is the order the
		// operation sees.
		for (int i = 0; i < sources.size(); i++) {
			pbjAnnotator.setSource(sources.get(i), i);
		}

		// Absent settings (null, or a tileSize of 0) are not set and keep the block's existing
		// value for that name.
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
			// Unlike the renderable variant, no cache hint is added here: given hints are passed
			// as they are, and with none JAI.create uses its default hints.
			chain = JAI.create("Annotator", pbjAnnotator, renderinghints);
		} else {
			chain = JAI.create("Annotator", pbjAnnotator);
		}
	}

	@Override
	public void setSource(final PlanarImage source) {
		final LinkedList<RenderedImage> sources = new LinkedList<RenderedImage>();
		sources.add(source);

		this.setSource(sources);
	}

	@Override
	public RenderedOp getSink() {
		return chain;
	}

}

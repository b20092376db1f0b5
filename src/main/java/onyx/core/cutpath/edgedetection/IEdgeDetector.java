package onyx.core.cutpath.edgedetection;

import javax.media.jai.PlanarImage;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;

/**
 * Finds the edges in an image, either directly or as the work of a Worker.
 */
public interface IEdgeDetector extends IWorkMessage, IVisualProxyProvider {

	/** The detector that separates the image from its background colour. */
	public static final int BACKGROUND = 0;

	/** The property of the configuration panel of a detector. */
	public static final UIProperty UI_EDGE_DETECTOR_CONFIGURATION = new UIProperty("onyx.core.cutpath.edgedetection.UI_EDGE_DETECTOR_CONFIGURATION");

	/** Sets the image to find the edges in. */
	public void setImage(PlanarImage image);

	/**
	 * Finds the edges.
	 * @return the edge image
	 */
	public PlanarImage detectEdges();

	/** @return the edge image of the last detection, null before one */
	public PlanarImage getImage();

	/**
	 * Makes edge detectors.
	 */
	public static class Factory {

		/**
		 * @param type the kind of detector, e.g. BACKGROUND
		 * @return the background detector for BACKGROUND, else the Roberts cross detector
		 */
		public static IEdgeDetector getEdgeDetector(int type) {
			if (type == BACKGROUND)
				return new BackgroundEdgeDetector();
			return new RobertsEdgeDetector();
		}
	}
}

package onyx.core.placement;

import java.awt.Rectangle;

import onyx.core.source.ISource;

/**
 * What sources are placed on: the pages of a job.
 */
public interface IPlacementTarget
{
	/** @return the area of the page that tiles may be placed in (mm) */
	public Rectangle getPlacementAreaForPage(int pageNum);

	/** @return the zoom the pages are shown at */
	public double getZoom();

	/** Told when the pages of a source have been loaded for the first time. */
	public void sourcePagesLoaded(ISource source);
}

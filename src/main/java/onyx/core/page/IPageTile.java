package onyx.core.page;

import java.util.Collection;

import onyx.core.placement.IPlacementTile;
import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.utils.Resolution;

/**
 * A tile placed on a page: it can be selected and moved, and gives the images it is drawn and
 * printed with.
 */
public interface IPageTile extends IPlacementTile, IVisualProxyProvider
{
	public void setMoveable(boolean moveable);

	public boolean isSelectable();

	public boolean isSelected();

	public void setSelected(boolean selected);

	/** @return the mode the tile is drawn in */
	public PreviewMode getPreviewMode();

	/** @return the zoom the tile is drawn at */
	public double getCurrentZoom();

	/** @return a text describing the tile */
	public String getDescription();

	/** @return the small image drawn until the preview is ripped */
	public ISourceImage getStubSourceImage();

	/** @return the preview image */
	public ISourceImage getPreviewSourceImage();

	/** @return the image to print at the resolution */
	public ISourceImage getPrintSourceImage(Resolution printRes);

	/** @return what has to be ripped for the tile */
	public Collection<IRipable> getAllRipables();

	/** Releases what the tile holds. */
	public void cleanup();
}

package onyx.core.page;

/**
 * How the page preview draws its tiles.
 */
public enum PreviewMode
{
	/** The ripped images. */
	IMAGE_PREVIEW,
	/** The cut paths only. */
	CUT_PREVIEW,
	/** The outlines of the tiles. */
	WIREFRAME_PREVIEW,
	/** The ripped images with their cut paths. */
	CUT_IMAGE_PREVIEW,
	/** The layout of the tiles on the page. */
	LAYOUT_PREVIEW
}

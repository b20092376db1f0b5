package onyx.core.controls.dialogs;

/**
 * The sizes the image file browser shows thumbnails at, in pixels.
 */
enum ThumbnailSize
{
	SMALL(64),
	MEDIUM(128),
	LARGE(256);

	private final int size;

	ThumbnailSize(int size)
	{
		this.size = size;
	}

	/** @return the size of a thumbnail in pixels */
	public int getSize()
	{
		return size;
	}
}

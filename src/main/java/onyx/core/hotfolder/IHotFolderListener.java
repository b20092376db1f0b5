package onyx.core.hotfolder;

/**
 * Told about files appearing in and disappearing from hot folders.
 */
public interface IHotFolderListener {

	/** Files were created in the hot folder. */
	public void filesCreated(HotFolderChangeEvent event);

	/** Files were deleted from the hot folder. */
	public void filesDeleted(HotFolderChangeEvent event);
}

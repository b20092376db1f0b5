package onyx.cutserver;

/**
 * Told by a HotFolder when the files in the folder it watches have changed.
 */
public interface IHotFolderChangeListener {

	/**
	 * Called from the folder's scan, after its file list has been brought up to date.
	 * @param folder the folder whose contents changed
	 */
	public void folderContentsChanged(HotFolder folder);
}

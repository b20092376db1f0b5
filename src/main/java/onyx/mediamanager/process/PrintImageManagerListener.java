package onyx.mediamanager.process;

/**
 * Told of the results of a {@link PrintImageManager}'s processing, preview and print of its
 * images.
 */
public interface PrintImageManagerListener {

	public void printResult(PrintImageState state, String message);

	public void previewResult(PrintImageState state, String message);

	public void processResult(PrintImageState state, String message);
}

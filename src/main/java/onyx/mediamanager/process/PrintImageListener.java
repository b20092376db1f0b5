package onyx.mediamanager.process;

/**
 * Told of the results of a {@link PrintImage}'s processing, preview and print.
 */
public interface PrintImageListener {

	public void printResult(PrintImage image, PrintImageState state, String message);

	public void previewResult(PrintImage image, PrintImageState state, String message);

	public void processResult(PrintImage image, PrintImageState state, String message);

	/** Called before the image is sent to the printer. */
	public void prePrintEvent(PrintImage image);

	/** Called after the image was sent to the printer. */
	public void postPrintEvent(PrintImage image);
}

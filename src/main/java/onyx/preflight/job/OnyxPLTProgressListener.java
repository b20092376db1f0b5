package onyx.preflight.job;

/**
 * Told about the progress of a PLTConverter.
 */
public interface OnyxPLTProgressListener
{
	/** The conversion failed; the message says why. */
	public void onyxPLTFailed(String message);

	/** A message to show while the conversion runs. */
	public void onyxPLTDisplayMessage(String message);

	/** The message shown may be taken away. */
	public void onyxPLTClearMessage();

	/** The conversion has finished and the output file is written. */
	public void onyxPLTComplete();
}

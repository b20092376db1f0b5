package onyx.core.cutservice;

/**
 * A way for the {@link CutService} to cut a {@link CutRequest}.
 */
public interface ICutServicePlugin
{
	/**
	 * Cuts the request; blocks until done.
	 * @param listener told about progress and problems; may be null
	 * @return true when the request was cut
	 */
	public boolean doCut(CutRequest request, ICutStatusListener listener);

	/** Cancels the running cut. */
	public void cancelCut();
}

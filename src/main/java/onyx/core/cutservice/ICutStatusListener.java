package onyx.core.cutservice;

/**
 * Told about the progress and the problems of a cut.
 */
public interface ICutStatusListener
{
	/**
	 * @param percent the part of the cut done so far, 0..1
	 */
	public void cutStatusUpdated(float percent);

	/**
	 * @param e the problem met while cutting
	 */
	public void handleCutException(Exception e);
}

package onyx.core.source;

/**
 * Receives notice when a source changes.
 */
public interface SourceChangeListener {
	/**
	 * Called after the source has changed.
	 * 
	 * @param source the source that changed
	 * @param reloaded true when the pages of the source were (re)loaded
	 * @param relayoutNeeded true when the source must be laid out again
	 */
	public void sourceChanged(ISource source, boolean reloaded, boolean relayoutNeeded);
}

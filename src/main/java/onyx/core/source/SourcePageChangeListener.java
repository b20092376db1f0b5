package onyx.core.source;

/**
 * Receives notice when a source page changes.
 */
public interface SourcePageChangeListener {
	/**
	 * Called after the source page has changed.
	 * 
	 * @param sourcePage the page that changed
	 * @param layoutChanged true when the size or placement of the page changed
	 * @param imageContentChanged true when the rendered content of the page changed
	 */
	public void sourcePageChanged(ISourcePage sourcePage, boolean layoutChanged, boolean imageContentChanged);
}

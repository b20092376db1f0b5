package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the active source pages.
 */
public interface ISourcePageAccepter {
	/**
	 * Set the active source pages.
	 * 
	 * @param sourcePages the active source pages
	 */
	public void setSourcePages(Collection<ISourcePage> sourcePages);
}

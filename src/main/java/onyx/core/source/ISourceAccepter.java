package onyx.core.source;

import java.util.Collection;

/**
 * A tool that works on the active sources.
 */
public interface ISourceAccepter {
	/**
	 * Set the active sources.
	 * 
	 * @param sources the active sources
	 */
	public void setSources(Collection<ISource> sources);
}

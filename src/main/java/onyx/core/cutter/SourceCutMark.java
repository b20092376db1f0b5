package onyx.core.cutter;

import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImageProvider;

/**
 * Abstract cut mark that can be ripped and provides its images as
 * {@link ISourceImageProvider}.
 */
public abstract class SourceCutMark extends AbstractCutMark implements
		IRipable, ISourceImageProvider {
	
}

package onyx.core.cutter;

import onyx.cutter.ICutterMark;

/**
 * Base class for {@link ICutterMark} implementations.
 */
public abstract class AbstractCutMark implements ICutterMark {
	
}

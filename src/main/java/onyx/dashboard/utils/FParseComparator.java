/*
 * Supplies one shared comparator for FParseTreeSet nodes that reports the first argument as
 * smaller than the second, whatever the two values are.
 */
package onyx.dashboard.utils;

import java.io.Serializable;
import java.util.Comparator;

class FParseComparator implements Serializable, Comparator<Object>
{
	private static final long serialVersionUID = -5163414302080639931L;
	private static final FParseComparator comp = new FParseComparator();

	private FParseComparator()
	{
	}

	public static final FParseComparator getInstance()
	{
		return comp;
	}

	public int compare(Object o1, Object o2)
	{
		return -1;
	}
}

/*
 * Builds a list of DropAdjust values from a node's children. Each child with a non-empty value
 * attribute yields one DropAdjust named after the child, placed at its position attribute when one
 * is given and appended otherwise.
 */
package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.DropAdjust;

public abstract class DropAdjustParser {
    private static void addDropAdjust(Vector<DropAdjust> list, int index, DropAdjust dropAdjust) {
        if (list == null || dropAdjust == null) {
	        return;
        }

        // An equal entry already in the list is skipped; otherwise the list grows with null slots
        // up to the index, e.g. size 2 and index 5 give size 6 with nulls at 2 to 4, and that slot
        // is overwritten.
        if (!list.contains(dropAdjust)) {
            if (index >= list.size()) {
                if (index >= list.capacity()) {
	                list.ensureCapacity(index + 1);
                }
                // Now ensure list is large enough to hold the index
                list.setSize(index + 1);
            }
            list.set(index, dropAdjust);

        }
    }

    public static Vector<DropAdjust> load(NamedNode node) {	Vector<DropAdjust> result = new Vector<DropAdjust>();

        if (node != null) {
	        for (NamedNode da : (Collection<NamedNode>) (Collection) node.getChildren()) {
	            // -1 means no position, so the entry is appended; a child with an empty or missing
	            // value attribute is dropped.
	            int position = -1;
	            String str = da.getAttribute("position");
	            if (str != null && str.length() > 0) {
	                position = DefaultParser.parseInt(str);
	            }
	            str = da.getAttribute("value");
	            if (str != null && str.length() > 0) {
	                DropAdjust dropAdjust = new DropAdjust(da.getName(), DefaultParser.parseInt(str));
	                if (position >= 0) {
	                    addDropAdjust(result, position, dropAdjust);
	                } else {
	                    result.add(dropAdjust);
	                }
	            }
	        }
        }

        return result;
    }
}

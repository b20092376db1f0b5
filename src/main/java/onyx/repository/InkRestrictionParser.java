/*
 * Reads ink restrictions from the children of a node, pairing each child's element name with its
 * integer value attribute. Any stated position puts the entry at that slot of a Vector; children
 * lacking a value are skipped.
 */
package onyx.repository;

import java.util.Collection;
import java.util.Vector;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkRestriction;

// ========================================================================
// | Class:  InkRestrictionParser |
// ========================================================================
public abstract class InkRestrictionParser {
    //  Class methods
    private static void addRestriction(Vector<InkRestriction> array,int index,InkRestriction restriction)
    {
        // Does nothing for a null vector or restriction, or when an equal restriction is already
        // present; otherwise writes into the slot, replacing whatever an earlier child put there.
        if((array == null) || (restriction == null))
        	return;
        if(!array.contains(restriction))
        {
	        if(index >= array.size())
	        {
	            if(index >= array.capacity())
	                array.ensureCapacity(index + 1);
	            // Growing the size up to index fills the new slots with null, so the
	            // vector can keep null gaps between positioned entries.
	            array.setSize(index + 1);
	        }
	        array.set(index, restriction);
        }     
    }

    public static Vector<InkRestriction> load(NamedNode node) {
        Vector<InkRestriction> inkRestrictions = new Vector<InkRestriction>();

        if(node != null)
        {
	        String value;
	        InkRestriction restriction;
	        for (NamedNode childNode : (Collection<NamedNode>) (Collection) node.getChildren())
	        {
	        	// -1 marks no position, so the entry is appended. Example: child A with position
	        	// 2, then child B without one, gives [null, null, A, B]; appended entries skip the
	        	// duplicate check.
	        	int idx = -1;
	            value = childNode.getAttribute("position");
	            if(value != null && value.length() > 0)
	            	idx = DefaultParser.parseInt(value);

	            value = childNode.getAttribute("value");
	            if (value != null && value.length() > 0)
	            {
	            	restriction = new InkRestriction(childNode.getName(), DefaultParser.parseInt(value));
	            	if(idx >=0)
	            		addRestriction(inkRestrictions, idx, restriction);
	            	else
	            		inkRestrictions.add(restriction);
	            }
	        }
        }

        return inkRestrictions;
    }
}

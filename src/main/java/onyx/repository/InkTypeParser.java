/*
 * Converts an InkType to and from one element whose name is the type, with the ink name in the
 * value attribute and a durability number alongside it; load reads the same layout save writes.
 */
package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkType;

//  ========================================================================
//  | Class:  InkTypeParser |
//  ======================================================================== 
public abstract class InkTypeParser {

    //  Some constants
    public static final String TAG_DURABILITY = "durability";

    //  Class methods
    public static InkType load(NamedNode node) {
        if (node == null)
            return null;

        String value = node.getAttribute("value");
        // Both value and durability are required; a missing or empty one makes load return null
        // rather than a partial InkType.
        if (value == null || 0 == value.length())
            return null;

        String durabilityValue = node.getAttribute(TAG_DURABILITY);
        if (durabilityValue == null || 0 == durabilityValue.length())
            return null;

        double durability = DefaultParser.parseDouble(durabilityValue);
        return new InkType(node.getName(), value, durability);
    }

    public static void save(InkType inktype, NamedNode parent) {
        if (inktype != null && parent != null) {
            NamedNode node = parent.createNamedNode(inktype.getType());
            node.setAttribute("value", inktype.getName());
            // Durability goes through standardizeFloat before writing, the same helper
            // InkUnitParser uses for dot volume.
            node.setAttribute(TAG_DURABILITY, DefaultParser.standardizeFloat(String
                    .valueOf(inktype.getDurability())));
            node.addTo(parent);
        }
        else
            return;
    }
}

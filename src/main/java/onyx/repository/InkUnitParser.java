/*
 * Converts one ink unit between an InkUnit and an element holding Res, Channel, BaseCount,
 * DotVolume and Units children. load needs all five children to exist and returns null otherwise.
 * save always writes all five, under the unit's own name, or InkUnit when that name is blank.
 */
package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.InkUnit;

//  ========================================================================
//  | Class:  InkUnitParser |
//  ======================================================================== 
public abstract class InkUnitParser {
    //  Class methods
    public static InkUnit load(NamedNode node)
    {
        if(node == null)
            return null;

        //name
        String name = node.getName();

        String value;

        // These defaults apply only when a required child exists but its value is missing or
        // empty: "" for res and channel, 1 for base count, 50 for dot volume.
        String res = "";
        String channel = "";
        int baseCount = 1;
        double dotVolume = 50;
        
        //Res
        NamedNode resNode = node.getChild("Res");
        if(resNode != null)
        {
	        value = resNode.getAttribute("value");
	        if (value != null && value.length() > 0)
	                res = value;
        } else
        	return null;
        
        //Channel
        NamedNode channelNode = node.getChild("Channel");
        if(channelNode != null)
	    {
		    value = channelNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		            channel = value;
        } else
        	return null;
        
        //BaseCount
        NamedNode baseCountNode = node.getChild("BaseCount");
        if (baseCountNode != null)
        {
		    // BaseCount is parsed as a double and truncated toward zero, so "2.9" becomes 2 and
		    // "-1.5" becomes -1.
		    value = baseCountNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		            baseCount = (int)DefaultParser.parseDouble(value);
        } else
        	return null;
        
        //DotVolume
        NamedNode dotVolumeNode = node.getChild("DotVolume");
        if (dotVolumeNode != null)
        {
		    value = dotVolumeNode.getAttribute("value");
		    if (value != null && value.length() > 0)
		            dotVolume = DefaultParser.parseDouble(value);
        } else
        	return null;
        
        NamedNode unitsNode = node.getChild("Units");
        if(unitsNode != null)
	    {
	    	Map<String, String> map = unitsNode.getAttributes();
	    	// The array length is the number of attributes on Units, and slot i is read from
	    	// attribute U<i>. Example: U0="3" and U2="5" are two attributes, so units is [3, 0]:
	    	// U1 is absent and stays 0, and U2 lies past the length and is ignored.
	    	int[] units = new int[map.size()];
	    	for (int i=0; i<units.length; i++)
	    	{
	    		value = map.get("U" + i);
	    		if (value != null && value.length() > 0)
	    		    units[i] = DefaultParser.parseInt(value);
	    	}
	    	return new InkUnit(name, res, channel, baseCount, dotVolume, units);
        }
        else
        	return null;
    }
    
    public static void save(InkUnit inkUnit, NamedNode parent)
    {
        // save does no null checks, so inkUnit, parent and the unit's units array must all be
        // non-null.
        String name = inkUnit.getName();
        if(name == null || name.trim().isEmpty())
            name = "InkUnit";
        NamedNode unitNode = parent.createNamedNode(name);
        NamedNode node1;

        node1 = unitNode.createNamedNode("Res");
        node1.setAttribute("value", inkUnit.getRes());
        node1.addTo(unitNode);

        node1 = unitNode.createNamedNode("Channel");
        node1.setAttribute("value", inkUnit.getChannel());
        node1.addTo(unitNode);

        node1 = unitNode.createNamedNode("BaseCount");
        node1.setAttribute("value", String.valueOf(inkUnit.getBaseCount()));
        node1.addTo(unitNode);

        node1 = unitNode.createNamedNode("DotVolume");
        node1.setAttribute("value", DefaultParser
                .standardizeFloat(String.valueOf(inkUnit.getDotVolume())));
        node1.addTo(unitNode);

        node1 = unitNode .createNamedNode("Units");
        int[] units = inkUnit.getUnits();
        // Writing U0 to U(n-1) in order makes load's attribute count equal n, so every slot is
        // read back.
        for (int i = 0; i < units.length; i++)
            node1.setAttribute("U" + i, String.valueOf(units[i]));

        node1.addTo(unitNode);

        unitNode.addTo(parent);
    }
}

/*
 * Reads and writes a label channel number as the value attribute of a LabelChannel element, with 0
 * meaning no channel.
 */
package onyx.repository;

import onyx.framework.repository.NamedNode;

public class LabelChannelParser {

	public static final String TAG_LABELCHANNEL = "LabelChannel";
	
	//  Class methods
    public static int load(NamedNode node) {
    	if (node == null)
            return 0;

        // A missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(node.getAttribute("value"));
    }

    public static void save(int channel, NamedNode parent)
    {
        // 0 is never written, matching the 0 that load returns for a null node.
        if (channel == 0 || parent == null)
            return;

        //labelChannel
        NamedNode outputNode = parent.createNamedNode(TAG_LABELCHANNEL);
        outputNode.setAttribute("value", String.valueOf(channel));
        outputNode.addTo(parent);
    }
}

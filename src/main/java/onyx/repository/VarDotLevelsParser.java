package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;

/**
 * Reads and writes the variable dot levels of an ink config: one VarDotLvls node whose attributes
 * "L0", "L1", ... hold the levels in order.
 */
public abstract class VarDotLevelsParser {

	public static final String TAG_VARDOTLVLS = InkConfigParser.TAG_VARDOTLVLS;

	/**
	 * @return the levels, null when the node holds none
	 */
	public static int[] load(NamedNode node) {
		if (node == null)
			return null;
		Map<String, String> attributes = node.getAttributes();
		if (attributes == null || attributes.size() <= 0)
			return null;
		int count = 0;
		while (attributes.get("L" + count) != null)
			count++;
		if (count == 0)
			return null;
		int[] levels = new int[count];
		for (int i = 0; i < count; i++)
			levels[i] = DefaultParser.parseInt(attributes.get("L" + i));
		return levels;
	}

	/**
	 * Adds a VarDotLvls node holding the levels to the parent.
	 */
	public static void save(int[] levels, NamedNode parent) {
		if (levels == null || parent == null)
			return;
		NamedNode node = parent.createNamedNode(TAG_VARDOTLVLS);
		for (int i = 0; i < levels.length; i++)
			node.setAttribute("L" + i, String.valueOf(levels[i]));
		node.addTo(parent);
	}
}

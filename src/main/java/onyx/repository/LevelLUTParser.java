package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.Level;

public abstract class LevelLUTParser {

	public static final String TAG_LEVELLUT = "LevelLut";

	/**
	 * Load an ArrayList of levels from a NamedNode.
	 * @param node
	 * @return ArrayList
	 */
	public static ArrayList<Level> load(NamedNode node) {
		if (node == null) return null;
		ArrayList<Level> list = new ArrayList<Level>();
		Collection<NamedNode> levels = node.getChildren();
		int i = 0;
		for (NamedNode node2 : levels) {
			// Each child's attributes are read as one LUT row whose length equals the attribute
			// count.
			Map<String, String> mp = node2.getAttributes();
			if (mp == null || mp.size() <= 0) continue;
			// Load the values
			int len = mp.size();
			int[] values = new int[len];
			for (int j = 0; j < len; j++) {
				// Values are read by key "L0" to "L(n-1)"; an absent or empty key leaves that
				// entry at 0, so two attributes "L0" and "L5" give the array {value of L0, 0}.
				String s = mp.get("L" + j);
				if (s == null || s.length() <= 0) continue;
				values[j] = DefaultParser.parseInt(s);
			}
			// Levels are renamed "Lut0", "Lut1", ... by position, not by the child node's name.
			Level level = new Level("Lut" + i++, values);
			list.add(level);
		}
		return list;
	}

	/**
	 * Save an ArrayList of levels in a LevelLut node of a NamedNode.
	 * @param levelLuts
	 * @param node
	 */
	public static void save(ArrayList<Level> levelLuts, NamedNode node) {
		// An empty list still writes an empty LevelLut node, unlike a null list.
		if (node == null || levelLuts == null) return;
		NamedNode child = node.createNamedNode(TAG_LEVELLUT);
		for (Iterator<Level> i = levelLuts.iterator(); i.hasNext(); ) {
			Level lut = i.next();
			// Each level is stored under its own name, which load does not read back.
			NamedNode levelChild = child.createNamedNode(lut.getName());
			// Now save out to the body of the child
			int[] values = lut.getValues();
			for (int j = 0; j < values.length; j++) {
				// Entries are written as "L0", "L1", ... matching the keys load looks up.
				levelChild.setAttribute("L" + j, String.valueOf(values[j]));
			}
			levelChild.addTo(child);
		}
		child.addTo(node);
	}

}

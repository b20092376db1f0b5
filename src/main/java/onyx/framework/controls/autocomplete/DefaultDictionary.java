package onyx.framework.controls.autocomplete;

import java.util.TreeSet;

/**
 * A dictionary kept in alphabetical order; lookup gives the alphabetically first entry with the
 * prefix. Prefixes match regardless of case.
 */
public class DefaultDictionary implements AutoCompleteDictionary {

	private final TreeSet<String> entries = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	public void addEntry(String entry) {
		if (entry != null) entries.add(entry);
	}

	public boolean removeEntry(String entry) {
		return entries.remove(entry);
	}

	public String lookup(String prefix) {
		if (prefix == null || prefix.length() == 0) return null;
		String candidate = entries.ceiling(prefix);
		if (candidate != null && candidate.regionMatches(true, 0, prefix, 0, prefix.length())) return candidate;
		return null;
	}
}

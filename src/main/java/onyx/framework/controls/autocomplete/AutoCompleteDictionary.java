package onyx.framework.controls.autocomplete;

/**
 * The words an {@link AutoCompleteTextField} completes typed text to.
 */
public interface AutoCompleteDictionary {

	public void addEntry(String entry);

	public boolean removeEntry(String entry);

	/**
	 * @return the first entry that starts with the prefix, or null when none does
	 */
	public String lookup(String prefix);
}

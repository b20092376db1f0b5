/*
 * Wraps an item number kept within 0 to 63, creatable only through createIdentifier, and compares
 * by that number so equal identifiers can serve as map keys.
 */
package onyx.security.provider;

public class ItemIdentifier {
	private final int id;

	private ItemIdentifier(int id) { this.id = id; }

	public int getId() { return id; }

	/**
	 * For example, 63 is accepted, while 64 or -1 throws IllegalArgumentException.
	 */
	public static ItemIdentifier createIdentifier(int s) {
		if (s >= 0 && s <= 63)
			return new ItemIdentifier(s);
		else
			throw new IllegalArgumentException("Integer out of range for ItemIdentifier");
	}
	
	/**
	 * Depends only on id, matching equals.
	 */
	@Override public int hashCode() {
		return 31 + id;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ItemIdentifier other = (ItemIdentifier)obj;
		if (id != other.id) return false;
		return true;
	}
}
